/*
 * Hosts the tabbed main screen of a controller that sends text commands by SMS to a stored central
 * number and turns the SMS replies into security, device and event state. All state lives in the
 * static VarStorage fields, which are loaded on resume and saved after each change. sendCommand
 * marks a command as pending and starts a one-minute alarm. receiveCommand clears that flag,
 * parses the reply, and then notifies, broadcasts or launches this screen. Refresh requests arrive
 * as APP_REFRESH intents, through the registered receiver or onNewIntent, and newIntent maps their
 * "BroadcastParam" extra to a tab switch, a status query or a reset of the pending command.
 * Opening the screen asks for a password after a configurable idle time.
 */
package it.melvenix.android.nicehs3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import it.melvenix.android.nicehs3.customdlg.CustomAlertDialog;
import it.melvenix.android.nicehs3.customdlg.CustomInputDialog;
import it.melvenix.android.nicehs3.customdlg.CustomPasswordDialog;

/**
 * Static helpers let receivers and the tab activities reach the shared dialogs and the SMS logic
 * without an instance; the dialog fields are static so that only one alert and one confirmation
 * are visible at a time.
 */
public class MainActivity extends TabActivity {

	// Command timeout (1 minutes)
    public static final int COMMAND_TIMEOUT = (60 * 1000);
    
    // Custom actions type
    public static final String INTENT_ACTION_APP_REFRESH="it.melvenix.android.nicehs3.intent.action.APP_REFRESH";
    /**
     * Passed to registerReceiver, so only broadcasters holding this permission reach
     * updateReceiver.
     */
    public static final String PERMISSION_APP_REFRESH="it.melvenix.android.nicehs3.permission.APP_REFRESH";
    
    // App font
    public static final String APP_FONT = "test.ttf";

    // Global variables
    private static CustomAlertDialog ad = null;
    /**
     * Yes/no dialog shared by the "busy" and "confirm SMS" prompts; when it is already showing, a
     * new prompt is not opened.
     */
    private static CustomAlertDialog ynd = null;
    /**
     * Command remembered for the yes/no dialog; a later sendCommand overwrites it while the dialog
     * is open, so OK sends the most recent command.
     */
    private static String yndCommand = "";
	/**
	 * Non-null while the unlock dialog exists; the check before creating it stops a second layout
	 * pass from stacking another dialog.
	 */
	private CustomInputDialog passwordDialog = null;
	/**
	 * Nothing here resets this field, so the new-password dialog is built at most once per
	 * activity instance.
	 */
	private CustomPasswordDialog newPasswordDialog = null;
    
    // This is triggered after notification update
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        // Receives APP_REFRESH broadcasts from updateActivity and from the pending-command alarm,
        // and handles them the same way as intents delivered to the activity.
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	newIntent(intent);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the platform throws.
        super.onCreate(savedInstanceState);

        // Header must be the first command
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Show main layout
        setContentView(R.layout.main_activity);

        // Define all tabs here
        Intent isec = new Intent().setClass(this, SecurityActivity.class);
        // Tab content activities are launched by the TabHost from these intents when their tab is
        // first selected.
        Intent isecm = new Intent().setClass(this, SecurityZoneActivity.class);
        Intent idom = new Intent().setClass(this, DomoActivity.class);
        Intent iother = new Intent().setClass(this, OtherActivity.class);
        Intent iset = new Intent().setClass(this, SettingActivity.class);

        // Tab management
        TabHost tabHost = getTabHost();
        
        // Store the tabhost
        VarStorage.volatileTab = tabHost;
        
        // Set tab divider
        tabHost.getTabWidget().setDividerDrawable(R.drawable.tabhost_bg_sep);

        // Add tabs (sec move)
        addTab(tabHost, "securityZone", 
        		getString(R.string.app_tab_security),
        		getResources().getDrawable(R.drawable.control_tabhost_security_selector), 
        		isecm);

        // Add tabs (sec)
        addTab(tabHost, "security", 
        		getString(R.string.app_tab_security),
        		getResources().getDrawable(R.drawable.control_tabhost_security_selector), 
        		isec);
       
        // Add tabs (other)
        addTab(tabHost, "other", 
         		getString(R.string.app_tab_security),
        		getResources().getDrawable(R.drawable.control_tabhost_security_selector), 
         		iother);

        // Add tabs (domo)
        addTab(tabHost, "domo", 
        		getString(R.string.app_tab_domo),
        		getResources().getDrawable(R.drawable.control_tabhost_domo_selector), 
        		idom);
        
        // Add tabs (setting)
        addTab(tabHost, "setting", 
        		getString(R.string.security_menu_setting),
        		getResources().getDrawable(R.drawable.control_tabhost_setting_selector), 
        		iset);
        
        // Hide tabs (see above)
        tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
        // Tabs 0 ("securityZone") and 2 ("other") are hidden from the tab bar but stay in the
        // host, so setCurrentTabByTag, as used by newIntent for "other", can still switch to them.
        tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);

        // Register receiver for Intents
        registerReceiver(updateReceiver, new IntentFilter(INTENT_ACTION_APP_REFRESH), PERMISSION_APP_REFRESH, null);
        
        // Set tab
        tabHost.setCurrentTabByTag("security");
        
    }
    
    // This function restore vars and manage password 
    // (deny access if password timeout expired)
    protected void onResume() {
        // Called on every return to the screen; the password decision below is taken here.
        super.onResume();
    	
        // Remove animation
        getWindow().setWindowAnimations(0);
        
        // Reload first, so that values saved by receivers or other activities while this screen
        // was paused are the ones checked.
        VarStorage.load(MainActivity.this);
        // An empty stored password means none has been set yet, so the user is asked to create
        // one.
        if ((VarStorage.config_pswd.length() == 0)) {
        	// The dialog is shown only after the first layout pass, when the window is attached;
        	// showing it earlier in onResume can fail.
        	getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressWarnings("deprecation")
				@Override
                public void onGlobalLayout()
                {
                    // removeGlobalOnLayoutListener is the only method available before Jelly Bean;
                    // both calls remove this listener so it fires only once per resume.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    if (newPasswordDialog == null)  {
                        newPasswordDialog = new CustomPasswordDialog(
                        		MainActivity.this, 
                        		false, 
                        		8,
                                new CustomPasswordDialog.CustomPasswordDialogListener() {
                                    @Override
                                    public void onClick(String passwordValue) {
                                        // A timestamp of 1 marks a freshly created password: the
                                        // unlock check is skipped for it, and onPause leaves it
                                        // unchanged.
                                        VarStorage.config_pswd = passwordValue;
                                        VarStorage.passwordTimestamp = 0x01;
                                        VarStorage.save(MainActivity.this);
                                    }
                                });
                        newPasswordDialog.show();
                    }                    
                }
            });

        }
        
        // Manage password 
        long curTimeStamp = System.currentTimeMillis();
        // Milliseconds since the timestamp was last refreshed by onPause or a successful unlock;
        // config_pswdTout is compared against it, so it is in milliseconds too.
        long diffTimeStamp = curTimeStamp-VarStorage.passwordTimestamp;
        // Asks for the password when one is set, the feature is on, the timestamp is not the
        // just-created marker 1, and either it is 0 (locked) or the idle gap exceeds the timeout.
        // For example, with a 300000 ms timeout, pausing at T and resuming at T+400000 gives a gap
        // of 400000, so the prompt is shown. Math.abs also prompts when the clock was moved back
        // by more than the timeout.
        if ((VarStorage.config_pswd.length() > 0) && (VarStorage.config_pswdEnaFlg) && 
        	(VarStorage.passwordTimestamp != 1) && 
        	((VarStorage.passwordTimestamp == 0) || (Math.abs(diffTimeStamp) > VarStorage.config_pswdTout))) {

            // Reset the timestamp
            VarStorage.passwordTimestamp = 0;
            // Saving 0 keeps the screen locked if the process is killed or the user leaves while
            // the prompt is open, because 0 forces the prompt and onPause does not overwrite it.
            VarStorage.save(MainActivity.this);
            
        	// Wait for valid view
        	getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressWarnings("deprecation")
				@Override
                public void onGlobalLayout()
                {
                    // Same self-removal as above, so the unlock dialog is built once per resume.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Show custom dialog if password timeout expired
                    if (passwordDialog == null)  {

                    	// Create button string
                		String titleStr = getString(R.string.pref_pswd_dialog_pswd);
                    	// Index 0 is cancel and index 1 is OK; the listener below relies on this
                    	// order.
                    	String buttonArray[] = {
                   			getString(R.string.app_cancel),
                   			getString(R.string.app_ok)
                    	};

                    	// Create the new dialog
                        passwordDialog = new CustomInputDialog(
                        		MainActivity.this, 
                				titleStr,
                				"",
                    			8,
                				buttonArray, 
                				null,
                				new CustomInputDialog.CustomInputDialogListener() {
                                    @Override
                                    public void onClick(int buttonInd, String textValue) {
                                    	// OK with a wrong password does nothing, and the dialog
                                    	// stays open because auto-dismiss is off; only a match
                                    	// stores the current time and unlocks.
                                    	if (buttonInd == 1) {
                                			if (textValue.contentEquals(VarStorage.config_pswd)) {
                                				VarStorage.passwordTimestamp = System.currentTimeMillis();
                                	            VarStorage.save(MainActivity.this);
                                	            passwordDialog.dismiss();
                                	            passwordDialog = null;
                                			}
                                    	} else {
                            	            // Cancel closes the activity, so the tabs are never
                            	            // usable without the password.
                            	            passwordDialog.dismiss();
                            	            passwordDialog = null;
                                    		finish();
                                    	}
                                    }
                                }
                        );

                        // Set dialog preperties
                          passwordDialog.setCancelable(false);
                          // With auto-dismiss off, the dialog closes only through the explicit
                          // dismiss calls in the listener.
                          passwordDialog.setAutoDismiss(false);
                          passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                          passwordDialog.show();
              			  // Called after show, presumably because the dialog's buttons exist only
              			  // once it is displayed.
              			  passwordDialog.setButtonPositive(1, true);
            			  EditText et = passwordDialog.getEditText();
              			  et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
              			  // Puts the cursor at the end of any preset text.
              			  et.setSelection(et.getText().length());
                    }
                }
            });

        	
        } else {
        	// With no prompt needed, the idle period starts now; this also replaces the marker 1
        	// with a real time on the first resume after a password is created.
        	VarStorage.passwordTimestamp= System.currentTimeMillis();
        }
        // Updates the spinner to match the pendingCommand value just loaded.
        refreshGui();
    }

    // This function save vars
    protected void onPause() {
        // Runs whenever the screen leaves the foreground; the time stored here starts the idle
        // period checked in onResume.
        super.onPause();
    	
        // Refresh the timestamp unless it holds a special value (0 or 1)
        if ((VarStorage.passwordTimestamp != 0) && (VarStorage.passwordTimestamp != 1))
        	VarStorage.passwordTimestamp = System.currentTimeMillis();
        
        // Saved on every pause so that the receivers and the other activities read the current
        // state.
        VarStorage.save(MainActivity.this);

    }

    // This function save vars
    protected void onStop() {
        // Saves again here in case the state was changed after onPause.
        super.onStop();

        VarStorage.save(MainActivity.this);
    }

    // This function save vars and destroy save object
    protected void onDestroy() {
        super.onDestroy();

        // Saved before the receiver is unregistered, so the final state survives the activity.
        VarStorage.save(MainActivity.this);
        
        // Destroy receiver
        unregisterReceiver(updateReceiver);

        // The shared dialogs belong to this screen's tabs: a recreated screen opens its own
        ad = null;
        // The static fields would otherwise keep dialogs of a destroyed window, and the isShowing
        // checks would then be run on them.
        ynd = null;
    }
    
    public void onAttachedToWindow() {
       // Sets a 32-bit window format, presumably for smoother gradients in the drawables.
       super.onAttachedToWindow();
       Window window = getWindow();
       window.setFormat(PixelFormat.RGBA_8888);
    }
    
    // Manage the "menu press" and "menu long press"
    public boolean onKeyDown(int keyCode, KeyEvent event)  {  
        // Consumes a long press on the menu key and the search key; everything else, including
        // back, falls through to the default handling.
        if (defaultOnKeyDown(keyCode, event)) {
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    
    // Manage intents
    @Override 
    protected void onNewIntent(Intent intent) {
    	// A notification or startActivity aimed at the running single-top instance arrives here
    	// rather than in onCreate.
    	newIntent(intent);
    }

    // Manage custom intent
    private void newIntent(Intent intent) {

        // Manage broadcast intent
    	String action = intent.getAction();
    	// Broadcasts from other senders reach updateReceiver only through the APP_REFRESH filter,
    	// but onNewIntent can deliver any action, so the check is needed here.
    	if (INTENT_ACTION_APP_REFRESH.equals(action)) {
            Bundle extras = intent.getExtras();
            if ( extras != null ) {
                String parameter = extras.getString("BroadcastParam");
                if ( parameter != null ) {
                	// The "...MoveTab" values come from receiveCommand and setNotification and
                	// select the tab that matches the reply.
                	if (parameter.contentEquals("updateSecurityMoveTab")) {
                		getTabHost().setCurrentTabByTag("security");
                	} else if (parameter.contentEquals("updateDomoMoveTab")) {
                		getTabHost().setCurrentTabByTag("domo");
                	} else if (parameter.contentEquals("updateOtherMoveTab")) {
                		getTabHost().setCurrentTabByTag("other");
                	} else if (parameter.contentEquals("sendCommandRefresh")) {
                		// Sends the status query without forcing, so the busy and confirmation
                		// prompts still apply.
                		sendCommand(MainActivity.this, "C?", false);
                	} else if (parameter.contentEquals("resetPendingCommand")) {
                		// Sent by the alarm COMMAND_TIMEOUT after a command with no reply. The
                		// state is reloaded, the pending flag and the device spinners are cleared,
                		// the alarm is cancelled and the tabs are told to redraw.
                		VarStorage.load(MainActivity.this);
                		VarStorage.pendingCommand = false;
                		clearPendingDomo();
                		setPendingCommandTimeout(MainActivity.this, false);
                		VarStorage.save(MainActivity.this);
                        updateActivity(MainActivity.this, "updateSecurity");
                        updateActivity(MainActivity.this, "updateDomo");
                        updateActivity(MainActivity.this, "updateOther");
                    	updateWidgets(MainActivity.this, "");
                	} 
                }
            }
            // Runs for every APP_REFRESH intent, even one without extras, so the spinner follows
            // pendingCommand.
            refreshGui();
        }
    }
    
    // Show or hide the loading indicator
    private void refreshGui() {

    	// Both views are in main_activity, so this must run after setContentView.
    	ImageView pb = (ImageView) findViewById(R.id.widgetLoading);
    	ImageView iv = (ImageView) findViewById(R.id.widgetButtonRefresh);
    	// While a command is pending, the refresh button is swapped for an animated spinner.
    	if (VarStorage.pendingCommand) { 
	    	iv.setVisibility(ImageView.INVISIBLE);
	    	pb.setVisibility(ImageView.VISIBLE);
	       	// A new drawable is set each time, and the cast below expects progress_spinner to be
	       	// an animation-list.
	       	pb.setImageDrawable(getResources().getDrawable(R.drawable.progress_spinner));
	        AnimationDrawable animation =(AnimationDrawable) pb.getDrawable();
	        animation.start();
    	} else {
	    	// No pending command: the spinner is hidden and the refresh button is shown again.
	    	pb.setVisibility(ImageView.INVISIBLE);
	        iv.setVisibility(ImageView.VISIBLE);
    	}

    }
    
    // Add a tab to the tab manager
    private void addTab(TabHost tabHost, String tag, String text, Drawable icon, Intent intent) 
    {
		// A custom indicator view replaces the default tab label, so the tab background and
		// separator come from the tabhost_bg layout.
		View tabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tabhost_bg, null);
		TextView tv = (TextView) tabview.findViewById(R.id.tabsText);
		tv.setText(text);
		ImageView iv = (ImageView) tabview.findViewById(R.id.tabsImage);
		// The icon is set as a background, so the tab selector state drawables are scaled to the
		// ImageView bounds.
		iv.setBackgroundDrawable(icon);
	    // The tag is the key later used by setCurrentTabByTag.
	    TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview);
	    setContent.setContent(intent);
	    tabHost.addTab(setContent);           	
	}
    
    // Generic alert
    public static boolean alert(final Activity context, String msg, String title){

    	// Returns true only when a new dialog was shown; if an alert is already visible, this
    	// message is dropped and false is returned.
    	boolean retcode = false;
    	
    	// A dialog that was dismissed stays referenced but is not showing, so a new one replaces
    	// it.
    	if ((ad == null) || (ad.isShowing() == false)) {
        	
        	String buttonArray[] = {
           			context.getString(R.string.app_ok),
            	};

        	// The listener is empty: the single OK button only closes the dialog.
        	ad = new CustomAlertDialog(context, null, msg, buttonArray, null, 
        							new CustomAlertDialog.CustomAlertDialogListener() {
        		                         @Override
        		                         public void onClick(int buttonNum) {
        		                        	 // do nothing
        		                         }
        							});
        	ad.show();

        	retcode = true;
      	 }
    	return retcode;
    }
    
    // Generic request to send command (this function manage phone number and confirmations dialog)
    public static void sendCommand(final Activity context, String command, boolean forceFlg) {

    	// Send command only if central number is registered
    	if (VarStorage.config_cenTelNumber.length() == 0) {

            // Alert, central number missing
            alert(context, context.getString(R.string.app_msg_cenTelNum_error), "");
 
     	// Check if other pending command(s) exist. If yes, ask confirm before sending
        } else if ((VarStorage.pendingCommand) && (forceFlg == false)) {

        	// Save command for processing
        	yndCommand = command;

        	// Create or recreate alert
            if ((ynd == null) || (ynd.isShowing() == false)) {
            	
            	// Cancel is at index 0 and OK at index 1, as the listener expects.
            	String buttonArray[] = {
               			context.getString(R.string.app_cancel),
               			context.getString(R.string.app_ok),
                };

            	// Create the new dialog
            	ynd = new CustomAlertDialog(
            			context, 
    			   		null, 
    			   		context.getString(R.string.app_msg_busy_confirm), 
    			   		buttonArray, 
    			   		null, 
    			   		new CustomAlertDialog.CustomAlertDialogListener() {
                    		@Override
                    		public void onClick(int buttonNum) {
                    			// Resends with force, reading yndCommand at click time, so a
                    			// command queued while the dialog was open is the one sent.
                    			if (buttonNum == 1) { 
                            		sendCommand(context, yndCommand, true);
                    			}
                    		}
    			   		}
    			   );
                ynd.show();
    			// Marks OK (index 1) as the positive button after the dialog is shown.
    			ynd.setButtonPositive(1, true);
            } 

        // Check if confirmation is enabled
        } else if ((VarStorage.config_smsConfirmFlg == true) && (forceFlg == false)) {

    		// Save command for processing
    		yndCommand = command;

    		// Create or recreate alert
            if ((ynd == null) || (ynd.isShowing() == false)) {

            	
            	String buttonArray[] = {
               			context.getString(R.string.app_cancel),
               			context.getString(R.string.app_ok),
                };

    			// Built the same way as the busy dialog; only the message differs.
    			ynd = new CustomAlertDialog(
				    	context, 
                        null, 
			   		    context.getString(R.string.app_msg_sms_confirm), 
			   		    buttonArray, 
			   		    null, 
			   		    new CustomAlertDialog.CustomAlertDialogListener() {
                    		@Override
                            public void onClick(int buttonNum) {
                            	// OK (index 1) resends with force, which skips both prompts.
                            	if (buttonNum == 1) { 
        	                		sendCommand(context, yndCommand, true);
                            	}
                            }
	    				});
                ynd.show();
    			ynd.setButtonPositive(1, true);
            }

    	// We finally good to send the command
        } else {
			
    		// Set command pending (and set timer to avoid hang with pending command)
			VarStorage.pendingCommand = true;
        	// Arms the alarm so that, with no reply, the pending state is cleared after
        	// COMMAND_TIMEOUT.
        	setPendingCommandTimeout(context, true);

        	// Set related domo state to waiting if it exists
    		DomoListViewItem item = VarStorage.domoItemList.getItemByName(VarStorage.pendingDomoItem);
    		if (item != null) {
    			item.setState(DomoListViewItem.STATE_UPDATING);
    		}
    		VarStorage.pendingDomoItem = "";
    	
    		// Save new var state and send update
    		VarStorage.save(context);
    		// Saved before the broadcasts so the tabs read the updated state.
    		updateActivity(context, "updateSecurity");
            updateActivity(context, "updateDomo");
            updateActivity(context, "updateOther");
        	updateWidgets(context, "");

            // Send sms
        	SmsSender.send(context, command, VarStorage.config_cenTelNumber, true, false, 
        				new SmsSender.SmsSenderListener() {
				    		// No needed
				    		@Override
							public void onDelivered(int retCode) {}
							@Override
							public void onSent(int retCode) {
								// 0 means the send succeeded; it bumps the sent counter and
								// timestamp. The pending flag stays set until a reply or the alarm
								// clears it.
								if (retCode == 0) {
				                    if (VarStorage.config_smsPopupFlg)  
						            	Toast.makeText(context, context.getString(R.string.app_msg_sms_sent_info), Toast.LENGTH_LONG).show();
					            	// The counter and timestamp are updated whether or not the
					            	// popup is enabled.
					            	VarStorage.smsSentCount++;
					            	VarStorage.smsSentTimestamp=System.currentTimeMillis();
					            	VarStorage.save(context);
								} else {
									
									// Reset pending command
									VarStorage.pendingCommand=false;
				        			setPendingCommandTimeout(context, false);
				        			VarStorage.save(context);
					            	MainActivity.updateWidgets(context, "");
								}
							}
        				}
    			);
        }
    }
    
    // Manage received command
    public static void receiveCommand(Context context, String buffer) {

    	// Reset pending command
		VarStorage.smsRecvCount++;
		// Any incoming reply ends the pending command and cancels its alarm, whatever the content.
		VarStorage.smsRecvTimestamp = System.currentTimeMillis();
		VarStorage.pendingCommand=false;
		setPendingCommandTimeout(context, false);
		
		// Stays empty for unrecognised device failures, in which case no notification, launch or
		// widget update follows.
		String action = "";
		
    	// Parse buffer
		String parseBuffer = buffer.replace("\n", " ").trim()+"\n";
    	// Tested first, so any reply starting with "ON " is handled as central state, never as a
    	// device.
    	if (parseBuffer.startsWith("ON ")) {
			
			// Update timestamp
			VarStorage.cenUpdatedTimestamp = System.currentTimeMillis();
			
			// Update central state and zone
			if (parseBuffer.contentEquals("ON 123456 OK\n")) {
				// Only this exact reply sets full arming with no zone.
				VarStorage.cenState = VarStorage.CEN_STATE_ON;
				VarStorage.cenZone = "";
			} else if (parseBuffer.endsWith(" OK\n")) {
				// Any other "ON ... OK" reply is partial arming. For example, "ON 2 3 OK\n" leaves
				// the zone "2 3" after both removals.
				VarStorage.cenState = VarStorage.CEN_STATE_PART;
				parseBuffer = parseBuffer.replace("ON ", "");
				parseBuffer = parseBuffer.replace(" OK\n", "");
				VarStorage.cenZone = parseBuffer;
			}
			// Set even when neither branch matched, so the security tab is refreshed for any reply
			// starting with "ON ".
			action = "updateSecurityMoveTab";
    	} else if (parseBuffer.contentEquals("OFF OK\n")) {
			
			// Update timestamp
			VarStorage.cenUpdatedTimestamp = System.currentTimeMillis();
			
			// Update central state and zone
			VarStorage.cenState = VarStorage.CEN_STATE_OFF;
			// A disarmed central has no zone.
			VarStorage.cenZone = "";
		
			// Send activity update
			action = "updateSecurityMoveTab";
    	} else if (parseBuffer.endsWith(" ON OK\n")) {
    		// What remains is the device name. For example, "Lamp ON OK\n" gives "Lamp", which is
    		// looked up by name; an unknown name changes no item.
    		parseBuffer = parseBuffer.replace(" ON OK\n", "");

    		DomoListViewItem item = VarStorage.domoItemList.getItemByName(parseBuffer);
    		if (item != null) {
        		
    			// Update timestamp
    			item.setUpdatedTimestamp(System.currentTimeMillis());
        		
    			// Set state
        		item.setState(DomoListViewItem.STATE_ON);
    		}
			// Any device still shown as updating returns to unknown, not only the one named in the
			// reply.
			clearPendingDomo();
			
			action = "updateDomoMoveTab";
    		
    	} else if (parseBuffer.endsWith(" OFF OK\n")) {
    		// Same as the ON case, with the item set to off.
    		parseBuffer = parseBuffer.replace(" OFF OK\n", "");
    		
    		DomoListViewItem item = VarStorage.domoItemList.getItemByName(parseBuffer);
    		if (item != null) {
        	    
        		// Update timestamp
        		item.setUpdatedTimestamp(System.currentTimeMillis());

        		// Set state
        		item.setState(DomoListViewItem.STATE_OFF);
    		}
			clearPendingDomo();
			action = "updateDomoMoveTab";
    	} else if (parseBuffer.endsWith(" ON KO\n") || parseBuffer.endsWith(" OFF KO\n")) {
    		// A failed device reply only clears the spinners and saves, because the final save is
    		// skipped while action is empty.
    		clearPendingDomo();
    		VarStorage.save(context);
    	} else {
    		// Any other text is treated as an event; the appended "\n" becomes a trailing space in
    		// the stored message.
    		parseBuffer = parseBuffer.replace("\n", " ");
    		// Write event sms to database
	        DbHelper databaseHelper=new DbHelper(context);
	        // The database is opened for this insert and closed right after.
	        SQLiteDatabase db=databaseHelper.getWritableDatabase();
			DbMessage.insert(db, parseBuffer, System.currentTimeMillis());
			db.close();
    		// Send activity update
			action = "updateOtherMoveTab";
    	}

		// Action is not empty, we need to move tab/launch app/refresh data
    	if (!action.contentEquals("")) {
    		
    		// Check which alert flag must be used
    		if (action.contentEquals("updateOtherMoveTab")) {

    			// If notification is enabled, show the notification
    			if (VarStorage.config_notifyEnaFlg) {
    				// Event messages use their own text as ticker and description, and notify
    				// whenever notifications are enabled.
    				setNotification(context, context.getString(R.string.notify_message_title)+parseBuffer, parseBuffer, action, 
    							VarStorage.config_notifySoundEnaFlg, VarStorage.config_notifyLightEnaFlg, VarStorage.config_notifyVibrateEnaFlg);
    			}

    			// If auto-lauch enabled
    			if (VarStorage.config_autoLaunch == VarStorage.CONFIG_AUTOLAUNCH_VALUE_OFF) {
    				updateActivity(context, action);
    			} else {
    				startActivity(context, action);
    			}

    		} else {
    			
    			// If notification is enabled, show the notification
    			if ((VarStorage.config_notifyEnaFlg) && (VarStorage.config_notifyEveEnaFlg)) {
    				// State replies notify only when the separate per-event flag is also enabled.
    				setNotification(context, 
    							context.getString(R.string.notify_new_eve_title), 
    							context.getString(R.string.notify_new_eve_description), 
    							action, 
    							VarStorage.config_notifySoundEnaFlg, 
    							VarStorage.config_notifyLightEnaFlg, 
    							VarStorage.config_notifyVibrateEnaFlg);
    			}

    			// If auto-lauch enabled
    			if (VarStorage.config_autoLaunch == VarStorage.CONFIG_AUTOLAUNCH_VALUE_ON) {
    				startActivity(context, action);
    			} else {
    				updateActivity(context, action);
    			}
    		}

    		// Save vars to memory
    		VarStorage.save(context);

    		// Update widgets if needed (after var save)
        	updateWidgets(context, "");
    	}
    }
    
    // This allow to clear all pending domo state  
	private static void clearPendingDomo()
	{
		// Resets every item still marked as updating to unknown, leaving items with a confirmed
		// state unchanged.
		for (int i = 0; i < VarStorage.domoItemList.getCount(); i++) {
	    	if (VarStorage.domoItemList.getItem(i).getState() == DomoListViewItem.STATE_UPDATING) {
	    		VarStorage.domoItemList.getItem(i).setState(DomoListViewItem.STATE_UNKNOWN);
	    	}
		}
	}

	// This function start this activity and refresh all tab data 
	public static void startActivity(Context context, String parameter) {

		// NEW_TASK is needed because the context may be a receiver, not an activity; SINGLE_TOP
		// sends the intent to onNewIntent when this screen is already on top.
		Intent in = new Intent(context, MainActivity.class);
        in.putExtra("BroadcastParam", parameter);
        in.setAction(INTENT_ACTION_APP_REFRESH);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(in);
	}

	// This function update this activity 
	public static void updateActivity(Context context, String parameter) {
        // An implicit broadcast caught by updateReceiver and by any other registered receiver with
        // the same action.
        Intent updateIntent = new Intent();
        updateIntent.setAction(INTENT_ACTION_APP_REFRESH);
        updateIntent.putExtra("BroadcastParam",parameter);
        context.sendBroadcast(updateIntent);
	}
	
	// Widget update hook (does nothing)
	public static void updateWidgets(Context context, String parameter) {
	}	
	
	// This set for notification that will manage click on it
	public static void setNotification(Context context, String tickerText, String description, String parameter, boolean soundEnable, boolean lightEnable, boolean vibrateEnable) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the legacy Notification constructor and setLatestEventInfo, as the rest of this
        // method does.
        Notification noti = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
        Intent in = new Intent(context, MainActivity.class);
        in.putExtra("BroadcastParam", parameter);
        in.setAction(INTENT_ACTION_APP_REFRESH);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 2 keeps this PendingIntent separate from the alarm's code 1, and
        // FLAG_UPDATE_CURRENT replaces the extras, so a tap delivers the latest parameter.
        PendingIntent pi = PendingIntent.getActivity(context, 2, in, PendingIntent.FLAG_UPDATE_CURRENT);

        // The defaults start empty and each enabled option adds its bit, so all three disabled
        // gives a silent notification.
        noti.defaults = 0;
        
        // Notification lights, sound and vibration
        if (lightEnable) {
        	noti.defaults |= Notification.DEFAULT_LIGHTS; 
        }
        if (soundEnable) {
        	noti.defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrateEnable) {
        	noti.defaults |= Notification.DEFAULT_VIBRATE; 
         }
        // The notification is removed from the status bar when tapped.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // Set intent
        noti.setLatestEventInfo(context, tickerText, description, pi);        
        // The fixed id 0 means each new notification replaces the previous one.
        nm.notify(0, noti);
    }
    
	// This set or remove timeout for pending command management
	public static void setPendingCommandTimeout(Context context, boolean setFlg) {

		// Send intet with parameter
		Intent updateIntent = new Intent();
        // Set and cancel build the same action with request code 1, and extras are not part of
        // PendingIntent matching, so cancel finds the alarm armed earlier.
        updateIntent.setAction(INTENT_ACTION_APP_REFRESH);
        updateIntent.putExtra("BroadcastParam","resetPendingCommand");
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set or delete the timeout
        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		if (setFlg) {
        	// RTC_WAKEUP wakes the device so the reset fires even while it sleeps; a second set
        	// replaces the first alarm.
        	am.set(AlarmManager.RTC_WAKEUP, 
        			System.currentTimeMillis()+COMMAND_TIMEOUT, pi);
	    } else {
	    	am.cancel(pi);
        }
	}
	
	// Default key manager: consume menu long press and search key
    public static boolean defaultOnKeyDown(int keyCode, KeyEvent event) {
        // Starts as handled, so only the cases below that clear it fall through.
        boolean retCode = true;
        switch (keyCode) {
	        // Key back -> not handled here
	        case KeyEvent.KEYCODE_BACK:
	        	retCode = false;
	            break;

        	// Menu button -> handled only on long press
	        case KeyEvent.KEYCODE_MENU:
	            // A short menu press is left to the default handling, and a long press is
	            // consumed.
	            if (!event.isLongPress()) {
	            	retCode = false;
	            }
	            break;

	        // Search key -> consumed
	        case KeyEvent.KEYCODE_SEARCH:
	            // The search key is always consumed, so it has no effect on this screen.
	            break;

	        default:
	        	// All other keys are left to the caller's default handling.
	        	retCode = false;
	            break;
        }
        return retCode;
    }

}
