/*
 * Shows the home automation items kept in VarStorage.domoItemList and lets the user query, switch,
 * rename, add or delete them. A tap on an item opens a menu. Switching actions record the item in
 * VarStorage.pendingDomoItem and send "name ON", "name OFF" or "name ?" through
 * MainActivity.sendCommand. Edits change the shared list, save it and redraw the view. A broadcast
 * receiver registered in onCreate, and removed in onDestroy, reloads VarStorage and redraws
 * whenever MainActivity broadcasts a domo refresh.
 */
package it.melvenix.android.nicehs3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.melvenix.android.nicehs3.customdlg.CustomAlertDialog;
import it.melvenix.android.nicehs3.customdlg.CustomListDialog;

public class DomoActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * These fields are static, so every instance of this activity shares them, and each onCreate
	 * replaces them.
	 */
	private static ListView listView;
	private static DomoListViewAdapter listViewAdapter;

	private CustomAlertDialog ynd = null;

	/**
	 * The position of the last tapped row. Dialog callbacks read it later instead of capturing the
	 * position at the time of the tap.
	 */
	private int currentItemPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.domo_activity);

		listView = (ListView) findViewById(R.id.domoList);
		listViewAdapter = new DomoListViewAdapter(this, listView, VarStorage.domoItemList);

		listView.setOnItemClickListener(this);

		currentItemPosition = 0;

		IntentFilter intentFilter = new IntentFilter(MainActivity.INTENT_ACTION_APP_REFRESH);
		registerReceiver(updateReceiver, intentFilter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloading on every resume picks up changes saved while the activity was hidden.
		VarStorage.load(this);
		refreshGui();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		unregisterReceiver(updateReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		currentItemPosition = position;
		DomoListViewItem item = VarStorage.domoItemList.getItem(currentItemPosition);

		String titleStr = item.getName();

		if(item.getType()==DomoListViewItem.TYPE_ADD_NEW)
			addNew();
		else {
			// The display order differs from the action codes. For example, the first row, "update
			// status", reports rowInd 3 to the listener, which sends the "?" query.
			String rowArray[] = new String[5];
			int rowIndArray[] = new int[5];

			rowArray[0] = getString(R.string.domo_menu_update_st); 
			rowArray[1] = getString(R.string.domo_menu_set_on);
			rowArray[2] = getString(R.string.domo_menu_set_off);
			rowArray[3] = getString(R.string.domo_menu_edit);
			rowArray[4] = getString(R.string.domo_menu_delete);

			rowIndArray[0] = 3; 
			rowIndArray[1] = 1;
			rowIndArray[2] = 2;
			rowIndArray[3] = 4;
			rowIndArray[4] = 5;

			String buttonArray[] = new String[1];
			buttonArray[0] = getString(R.string.app_cancel);

			CustomListDialog dlg = new CustomListDialog(this, titleStr, buttonArray, null, rowArray, rowIndArray, -1, rowArray.length, new CustomListDialog.CustomListDialogListener() {

				@Override
				public void onClick(int buttonInd, int rowInd) {

					// Codes 1 to 3 build a command from the item name. For an item "Lamp", code 1
					// sends "Lamp ON" and stores "Lamp" as the pending item.
					if(rowInd==1) {
						DomoListViewItem item = VarStorage.domoItemList.getItem(currentItemPosition);
						String command = item.getName();
						VarStorage.pendingDomoItem = command;
						command += " ON";
						MainActivity.sendCommand(DomoActivity.this, command, false);
					}
					else if(rowInd==2) {
						DomoListViewItem item = VarStorage.domoItemList.getItem(currentItemPosition);
						String command = item.getName();
						VarStorage.pendingDomoItem = command;
						command += " OFF";
						MainActivity.sendCommand(DomoActivity.this, command, false);
					}
					else if(rowInd==3) {
						DomoListViewItem item = VarStorage.domoItemList.getItem(currentItemPosition);
						String command = item.getName();
						VarStorage.pendingDomoItem = command;
						command += " ?";
						MainActivity.sendCommand(DomoActivity.this, command, false);
					}
					else if(rowInd==4) {
						edit(currentItemPosition);
					}
					else if(rowInd==5){

						// This guard stops a second confirmation dialog from opening while one is
						// still showing.
						if(ynd == null || !ynd.isShowing()) {

							String buttonArray[] = new String[2];
							buttonArray[0] = getString(R.string.app_cancel);
							buttonArray[1] = getString(R.string.app_ok);

							String titleStr = getString(R.string.other_eve_menu_delete) + " " + VarStorage.domoItemList.getItem(currentItemPosition).getName() + "?";

							ynd = new CustomAlertDialog(DomoActivity.this, null, titleStr, buttonArray, null, new CustomAlertDialog.CustomAlertDialogListener(){

								@Override
								public void onClick(int buttonInd) {

									// Button index 1 is OK in buttonArray; index 0, cancel, does
									// nothing.
									if(buttonInd==1){
										delete(currentItemPosition);
										refreshGui();
									}
								}						
							});

							ynd.show();
							ynd.setButtonPositive(1, true);
						}
					}
				}						
			});	

			dlg.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent event) 
	{
		boolean consumed = true;

		// Menu and search keys are swallowed. Back is reported as not consumed.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			consumed = false;
			break;

		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:	
			break;

		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			newIntent(intent);
		}
	};

	private void addNew()
	{
		// Position -1 makes the dialog treat the entry as new.
		DomoEditDialog dialog = new DomoEditDialog(this, -1, "", new DomoEditDialog.DomoEditDialogListener() {

			public void onOkClick(int position, String name, boolean newFlg) {

				if(newFlg){

					// The new item goes just after the item named "-C-". If there is no such item,
					// the lookup gives -1 and the insert is at 0. The sort that follows then
					// decides the final place.
					int pos = VarStorage.domoItemList.getItemPosByName("-C-") + 1;

					DomoListViewItem item = new DomoListViewItem();
					item.setName(name);

					VarStorage.domoItemList.addItem(item, pos);
					VarStorage.domoItemList.sort();

					VarStorage.save(DomoActivity.this);
				}

				refreshGui();
			}

		});
		dialog.show();
	}

	private void edit(int position)
	{
		DomoListViewItem item = VarStorage.domoItemList.getItem(position);
		DomoEditDialog dialog = new DomoEditDialog(this, position, item.getName(), new DomoEditDialog.DomoEditDialogListener() {

			public void onOkClick(int position, String name, boolean newFlg) {

				if(newFlg){
					VarStorage.domoItemList.removeItem(position);

					int pos = VarStorage.domoItemList.getItemPosByName("-C-") + 1;

					DomoListViewItem item = new DomoListViewItem();
					item.setName(name);

					VarStorage.domoItemList.addItem(item, pos);
					VarStorage.domoItemList.sort();
				}
				else {
					// A rename keeps the item object, so its state and timestamp survive. The list
					// is re-sorted because the name sets its order.
					DomoListViewItem item = VarStorage.domoItemList.getItem(position);
					item.setName(name);
					VarStorage.domoItemList.sort();
				}

				VarStorage.save(DomoActivity.this);

				refreshGui();
			}

		});
		dialog.show();
	}

	private void delete(int position)
	{
		VarStorage.domoItemList.removeItem(position);
		VarStorage.save(this);
		refreshGui();
	}

	private void newIntent(Intent intent)
	{
		String action = intent.getAction();
		
		if(MainActivity.INTENT_ACTION_APP_REFRESH.equals(action)) {
			Bundle extras = intent.getExtras();
			if (extras != null) {

				String parameter = extras.getString("BroadcastParam");
				
				// Only these two parameter values trigger a reload. Other broadcasts with the same
				// action are ignored.
				if(parameter!=null && (parameter.contentEquals("updateDomo") || 
						parameter.contentEquals("updateDomoMoveTab"))) { 
					VarStorage.load(this);
					refreshGui();
				}
			}
		}
	}
	
	private void refreshGui()
	{
		// notifyDataSetChanged makes the list rebuild its rows from the shared item list.
		listViewAdapter.refresh();
		listView.invalidate();
	}
}
