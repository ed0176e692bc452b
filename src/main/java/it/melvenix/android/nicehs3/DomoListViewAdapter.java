/*
 * Binds a DomoListViewItemList to a ListView and draws three row layouts: section headers, an "add
 * new" row and normal items. The constructor attaches the adapter to the list and sets a one-pixel
 * divider. Rows are read straight from the shared list on each call, so refresh only has to notify
 * the view after the list changes. A normal row shows the item's name, a state icon and label, and
 * the time of the last update when one is known.
 */
package it.melvenix.android.nicehs3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class DomoListViewAdapter extends BaseAdapter {

	private Activity context;
	private DomoListViewItemList itemList; 
	private LayoutInflater inflater;

	public DomoListViewAdapter(Activity context, ListView listView, DomoListViewItemList db) {

		this.context = context;
		this.itemList = db;		
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listView.setAdapter(this);

        // Renders the divider as a gradient
        Drawable d = new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {0xFF000000,0xFF000000,0xFF000000});
        listView.setDivider(d);
        listView.setDividerHeight(1);
    }

	@Override
	public int getCount() {
		return itemList.getCount();
	}

	@Override
	public Object getItem(int position) {
		return itemList.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0. DomoActivity works from positions instead.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		
		// Section headers return false, so they cannot be tapped. Normal and "add new" rows can be
		// tapped.
		byte type = itemList.getItem(position).getType();
		
		if(type == DomoListViewItem.TYPE_NORMAL || type == DomoListViewItem.TYPE_ADD_NEW)
			return true;
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		DomoListViewItem item = itemList.getItem(position);
		
		if(item.getType()==DomoListViewItem.TYPE_SECTION){
			// A new view is inflated for every row, and the view passed in for reuse is ignored.
			view = inflater.inflate(R.layout.domo_list_view_item_section, null);
			TextView textView = (TextView) view.findViewById(R.id.domoListViewAdapterItemName);
			textView.setText(item.getName());			
		}
		else if(item.getType()==DomoListViewItem.TYPE_ADD_NEW){
			view = inflater.inflate(R.layout.domo_list_view_item_add_new, null);			
		}
		else {
			view = inflater.inflate(R.layout.domo_list_view_item_normal, null);
			
			TextView textView = (TextView) view.findViewById(R.id.domoListViewAdapterItemName);
			textView.setText(item.getName());
			
			int state = item.getState();
			long timeStamp = item.getUpdatedTimestamp();
			
			// The unknown icon is the default, so STATE_UPDATING and any unlisted value show it as
			// well.
			int imageRes = R.drawable.domo_st_unknown;
			if(state==DomoListViewItem.STATE_OFF)
				imageRes = R.drawable.domo_st_off;
			else if(state==DomoListViewItem.STATE_ON)
				imageRes = R.drawable.domo_st_on;
			ImageView imageView = (ImageView) view.findViewById(R.id.domoListViewAdapterItemIcon);
			imageView.setImageResource(imageRes);

			String stateStr = view.getResources().getString(R.string.domo_item_state);

			if(state==DomoListViewItem.STATE_OFF)
				stateStr += " " + view.getResources().getString(R.string.domo_item_state_off);
			else if(state==DomoListViewItem.STATE_ON)
				stateStr += " " + view.getResources().getString(R.string.domo_item_state_on);
			else  if(state==DomoListViewItem.STATE_UPDATING){
				stateStr += " " + view.getResources().getString(R.string.domo_item_state_updating);
				// A zero timestamp hides the time for updating and unknown states, since the
				// stored time no longer describes the current state.
				timeStamp = 0;
			}
			else {
				stateStr += " " + view.getResources().getString(R.string.domo_item_state_unknown);
				timeStamp = 0;
			}
			
			TextView textViewState = (TextView) view.findViewById(R.id.domoListViewAdapterItemState);
			textViewState.setText(stateStr);
						
			String timeStampStr = "";
			// Shown in the device's default time zone. For example, an ON item updated at 14:05 on
			// 3 March 2021 shows "03/03/21 14:05" under "on".
			if(timeStamp>0) { // Format date and time
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
				timeStampStr = sdf.format(new Date(timeStamp));
			}
			
			TextView textViewTimeStamp = (TextView) view.findViewById(R.id.domoListViewAdapterItemUpdated);
			textViewTimeStamp.setText(timeStampStr);
		}

		return view;
	}

	public void refresh() {	
		notifyDataSetChanged();
	}
}
