/*
 * Shows a modal name editor for a home automation item, with a title, a text field and two
 * buttons, Cancel and OK, built at run time. The constructor stores the item's position, its name
 * and a listener. onCreate lays out the views. onClick passes the entered name to the listener
 * only when it is not empty. A negative position marks an addition rather than a rename, and that
 * flag is sent back with the name.
 */
package it.melvenix.android.nicehs3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DomoEditDialog extends Dialog implements View.OnClickListener {

	private DomoEditDialogListener listener;
	
	private Activity mContext;
	private int  position;
	private String mName;
	/**
	 * Set in onCreate from position; true for a new item.
	 */
	private boolean mNewflg;
	
	private TextView mTitle,  mButton[];
	/**
	 * The button labels. The index of each label is also its tag and its action: 0 cancels and 1
	 * confirms.
	 */
	private String mButtonStr[];
	
	public DomoEditDialog(Activity context, int position, String name, 
			DomoEditDialogListener listener) 
	{
		super(context, R.style.custom_dialog_style);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = context;
		this.position = position;
		mName = name;
		this.listener = listener;
		
		mButtonStr = new String[2]; 
		mButtonStr[0] = context.getString(R.string.app_cancel);
		mButtonStr[1] = context.getString(R.string.app_ok);
		mButton = new TextView[mButtonStr.length];
		
		// Asks for the soft keyboard to show as soon as the dialog opens.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		setContentView(R.layout.domo_edit_dialog);
		
		View item = findViewById(R.id.domoEditContainer);
		ViewGroup.LayoutParams params = item.getLayoutParams();
		// Stretches the dialog's container to the width of the owning activity's window.
		params.width = mContext.getWindow().getDecorView().getWidth();
		item.setLayoutParams(params);
		
		mTitle = (TextView) findViewById(R.id.domoEditTitle);
		mNewflg = (position<0);
		if(mNewflg)
			mTitle.setText(R.string.domo_edit_dialog_title_add);
			else mTitle.setText(mContext.getString(R.string.domo_edit_dialog_title_edit) + " " + mName);

		EditText txt = (EditText) findViewById(R.id.domoEditName);
		txt.setText(mName);

		LinearLayout container = (LinearLayout) findViewById(R.id.domoEditButtonContainer);
		container.removeAllViews();

		LayoutInflater inflator = LayoutInflater.from(mContext);

		for (int i = 0; i < mButtonStr.length; i++) {
			
			item = inflator.inflate(R.layout.custom_button_item, null);

			mButton[i] = (TextView) item.findViewById(R.id.customDialogButton);
			mButton[i].setOnClickListener(this);
			// The tag is the index as a string, so "0" or "1", which onClick compares against.
			mButton[i].setTag(i+"");

			mButton[i].setText(mButtonStr[i]);
			mButton[i].setClickable(true);
		
			// Only the OK button, index 1, gets the positive style.
			if(i==1)
				mButton[i].setBackgroundResource(R.drawable.custom_button_positive_selector);
			else mButton[i].setBackgroundResource(R.drawable.custom_button_negative_selector);

			// The inner container, not the inflated root, is added to the button row.
			item = item.findViewById(R.id.customDialogButtonContainer);
			container.addView(item);

			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mButton[i].getLayoutParams();
			// With two labels each button gets weight 0.5, so they split the row evenly.
			params2.weight = (float)(1.0/mButtonStr.length);
			item.setLayoutParams(params2);
		}

		findViewById(R.id.domoEditContainer).requestLayout();
	}

	@Override
	public void onClick(View view) {
		
		if (view.getTag() == null)
			return;

		if (view.getTag().toString().equals("0")) { // cancel button
			dismiss();
		} else if (view.getTag().toString().equals("1")) {

			EditText txt = (EditText) findViewById(R.id.domoEditName);
			mName = txt.getText().toString();
			// An empty name leaves the dialog open and does not call the listener.
			if(mName.length()>0){
				if (listener != null) 
					listener.onOkClick(position, mName, mNewflg);

				dismiss();
			}			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent event) 
	{
		boolean consumed = true;
		
		switch(keyCode)            
		{
		// Menu and search keys are swallowed. All other keys, including back, get the default
		// handling.
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:	
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	public interface DomoEditDialogListener {
		void onOkClick(int position, String name, boolean newFlg);
	}

}
