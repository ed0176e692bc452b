/*
 * A serializable ArrayList wrapper holding the domo rows. It offers lookups by index or by name,
 * inserts, removals, and a sort that puts section rows first, then normal rows, then "add new"
 * rows, each group by name.
 */
package it.melvenix.android.nicehs3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DomoListViewItemList implements Serializable 
{	
	private static final long serialVersionUID = 103400675402689033L;

	private ArrayList<DomoListViewItem> itemList;
	
	public DomoListViewItemList()
	{
		itemList = new ArrayList<DomoListViewItem>();
	}

	public int getCount()
	{
		return itemList.size();
	}
	
	public DomoListViewItem getItem(int position)
	{
		return itemList.get(position); 
	}
	
	public DomoListViewItem getItemByName(String name)
	{
		for (int i=0; i<itemList.size(); i++) {
			DomoListViewItem item = itemList.get(i);
			
			// Matching here ignores case, unlike getItemPosByName, which is exact.
			if(item.getName().toLowerCase().contentEquals(name.toLowerCase()))
				return item;
		}
		return null; 
	}
	
	public int getItemPosByName(String name)
	{
		for(int i=0; i<itemList.size(); i++){
			DomoListViewItem item = itemList.get(i);
			
			if(item.getName().contentEquals(name))
				return i;
		}
		// A result of -1 when nothing matches. Callers add 1 to it, so an insert then goes to the
		// front.
		return -1;
	}
	
	public DomoListViewItem addItem(String name, int state, int updatedTimestamp)
	{
		DomoListViewItem item = new DomoListViewItem();
		item.setName(name);
		item.setUpdatedTimestamp(updatedTimestamp);
		item.setState(state);
		item.setType(DomoListViewItem.TYPE_NORMAL);
		itemList.add(item);
		return item;
	}
	
	public void addItem(DomoListViewItem item)
	{
		itemList.add(item); 
	}
	
	public void addItem(DomoListViewItem item, int pos)
	{
		// Shifts the item at pos and those after it one place to the right.
		itemList.add(pos, item); 
	}
	
	public void removeItem(int position)
	{
		itemList.remove(position);
	}
	
	public void clear()
	{
		itemList.clear();
	}
	
	public void sort()
	{
		Collections.sort(itemList , new Comparator<DomoListViewItem>(){
			@Override
			public int compare(DomoListViewItem a, DomoListViewItem b) 
			{
				int[] weight = new int[2];

				byte type = 0;
				
				for(int i=0; i<2; i++) {
					
					if(i==0) {
						type = a.getType();
					}
					else if(i==1) {
						type = b.getType();
					}
					
					if(type==DomoListViewItem.TYPE_SECTION)
						weight[i] = 0;
					else if(type==DomoListViewItem.TYPE_NORMAL)
						weight[i] = 1000;
					else if(type==DomoListViewItem.TYPE_ADD_NEW)
						weight[i] = 2000;
				}

				// The comparator returns weightA - weightB = (typeA - typeB) + 2*compare(a,b). For
				// two normal items "A" and "B" that is 999 - 1001 = -2, so "A" comes first. A
				// section against a normal item gives about -1000, so the section comes first.
				// Group order holds while name differences stay well below 500.
				weight[0] += a.getName().compareTo(b.getName());
				weight[1] += b.getName().compareTo(a.getName());
				
				return weight[0]-weight[1];
			}});
	}
	
	/**
	 * Copies references, so both lists then share the same item objects. A null argument leaves
	 * this list unchanged. Passing this list itself empties it, because clear() runs before the
	 * count is read.
	 */
	public void copyFrom(DomoListViewItemList listItem)
	{
		if(listItem != null) {
			clear ();
			
			int size = listItem.getCount();

			// Salvo ITEM 
			for(int i=0; i<size; i++){
				
				DomoListViewItem item = listItem.getItem(i);
				
				addItem(item);
			}
		}
	}

}
