/*
 * Keeps the app's shared state and settings in static fields and copies them to and from the
 * private "storage" SharedPreferences. load fills the fields from their keys, using a default when
 * a key is missing, and must run before the fields are read; save writes the same keys back and
 * commits. The domo item list is stored as one string: Java serialization turns it into bytes, and
 * each byte becomes two letters from 'a' to 'p'. A missing or unreadable list is replaced by a
 * two-row default.
 */
package it.melvenix.android.nicehs3;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TabHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class VarStorage {

    public static final int CONFIG_AUTOLAUNCH_VALUE_OFF = 0;
    public static final int CONFIG_AUTOLAUNCH_VALUE_MSG = 1;
    public static final int CONFIG_AUTOLAUNCH_VALUE_ON = 2;
    
	/**
	 * cenState holds one of these; load falls back to CEN_STATE_UNKNOWN when nothing is stored.
	 */
	public static final int CEN_STATE_UNKNOWN = 0;
	public static final int CEN_STATE_ON      = 1;
	public static final int CEN_STATE_PART    = 2;
	public static final int CEN_STATE_OFF     = 3;
	
    public static final int DOMO_MAX_RF_CNT   = 16;
    public static final int DOMO_MAX_SCEN_CNT = 10;
    public static final int DOMO_MAX_CEN_CNT = 2;
    /**
     * Delay before the splash screen opens the main activity: 3000 ms, that is three seconds.
     */
    public static final long SPLASH_SCREEN_TOUT_MILLISEC = 3000L;
	
	// Persistent variables
    
	public static TabHost volatileTab;
	
    public static int cenState;
    public static String cenZone;
    public static boolean cenDoorOpenKoFlg;
    public static boolean cenDoorOpenOkFlg;
    public static long cenUpdatedTimestamp;

    public static boolean pendingCommand;
    public static String pendingDomoItem;
    
    public static long smsRecvTimestamp;
    public static int smsRecvCount;
    public static long smsSentTimestamp;
    public static int smsSentCount;
    public static long smsStatsTimestamp;
    public static long passwordTimestamp;
    
    /**
     * The reference never changes; load refills this same instance with copyFrom, so code already
     * holding it sees the loaded items.
     */
    public static final DomoListViewItemList domoItemList;    
    
    // Persistent configuration variables
    
    public static String config_cenTelNumber;
    public static boolean config_smsConfirmFlg;
    public static boolean config_smsPopupFlg;
    public static int config_autoLaunch;
    public static int config_widgetSkin;
    public static boolean config_fxEnaFlg;
    public static boolean config_pswdEnaFlg;
    public static String config_pswd;
    public static int config_pswdTout;
    public static boolean config_notifyEnaFlg;
    public static boolean config_notifyEveEnaFlg;
    public static boolean config_notifySoundEnaFlg;
    public static boolean config_notifyLightEnaFlg;
    public static boolean config_notifyVibrateEnaFlg;

    static
    {
    	domoItemList = new DomoListViewItemList();    	
    }
	
    public static void load(Context context){

     	// load and save must use the same preferences name and keys, or saved values come back as
     	// defaults.
     	SharedPreferences statePrefs = context.getSharedPreferences("storage", Context.MODE_PRIVATE);

     	cenState             = statePrefs.getInt("cenState", CEN_STATE_UNKNOWN);
     	cenZone              = statePrefs.getString("cenZone", "");
     	cenDoorOpenKoFlg     = statePrefs.getBoolean("cenDoorOpenKoFlg", false);
     	cenDoorOpenOkFlg     = statePrefs.getBoolean("cenDoorOpenOkFlg", false);
     	cenUpdatedTimestamp  = statePrefs.getLong("cenUpdatedTimestamp", 0);
     	
     	pendingCommand       = statePrefs.getBoolean("pendingCommand", false);
     	pendingDomoItem      = statePrefs.getString("pendingDomoItem", "");
     	
     	smsRecvTimestamp     = statePrefs.getLong("smsRecvTimestamp", 0);
     	smsRecvCount         = statePrefs.getInt("smsRecvCount", 0);
     	smsSentTimestamp     = statePrefs.getLong("smsSentTimestamp", 0);
     	smsSentCount         = statePrefs.getInt("smsSentCount", 0);
     	// With no stored value, the statistics window starts at the current time rather than at 0.
     	smsStatsTimestamp    = statePrefs.getLong("smsStatsTimestamp", System.currentTimeMillis());
     	passwordTimestamp    = statePrefs.getLong("passwordTimestamp", 0);

     	// A missing key gives "", which deserialize turns into null, so a first run takes the
     	// default list.
     	String tmpStr        = statePrefs.getString("domoItemList", "");
    	
    	DomoListViewItemList tmpItemList = (DomoListViewItemList)ObjectSerializer.deserialize(tmpStr);
    	
     	if(tmpItemList == null){
     		// Unable to deserialize, load default compoments list
     		tmpItemList = getDefaultDomoItemList(context);
     	}

     	domoItemList.copyFrom(tmpItemList);
     	
     	config_cenTelNumber = statePrefs.getString("config_cenTelNumber", "");
     	config_smsConfirmFlg = statePrefs.getBoolean("config_smsConfirmFlg", true);
     	config_smsPopupFlg = statePrefs.getBoolean("config_smsPopupFlg", true);
     	config_autoLaunch = statePrefs.getInt("config_autoLaunch", CONFIG_AUTOLAUNCH_VALUE_OFF);
     	config_widgetSkin = statePrefs.getInt("config_widgetSkin", 1);
     	
     	// Effects are always enabled at startup
     	config_fxEnaFlg = true;
     	
     	config_pswdEnaFlg = statePrefs.getBoolean("config_pswdEnaFlg", true);
    	config_pswd = statePrefs.getString("config_pswd", "");
    	config_pswdTout = statePrefs.getInt("config_pswdTout", 30000);
    	
    	config_notifyEnaFlg = statePrefs.getBoolean("config_notifyEnaFlg", true);
    	config_notifyEveEnaFlg = statePrefs.getBoolean("config_notifyEveEnaFlg", false);
    	config_notifySoundEnaFlg  = statePrefs.getBoolean("config_notifySoundEnaFlg", true);
    	config_notifyLightEnaFlg = statePrefs.getBoolean("config_notifyLightEnaFlg", true);
    	config_notifyVibrateEnaFlg = statePrefs.getBoolean("config_notifyVibrateEnaFlg",true );
	}
    
    public static void save(Context context){

    	SharedPreferences statePrefs = context.getSharedPreferences("storage", Context.MODE_PRIVATE);

     	SharedPreferences.Editor ed = statePrefs.edit();
     	
     	ed.putInt("cenState", cenState);
     	ed.putString("cenZone", cenZone);
     	ed.putBoolean("cenDoorOpenKoFlg", cenDoorOpenKoFlg);
     	ed.putBoolean("cenDoorOpenOkFlg", cenDoorOpenOkFlg);
     	ed.putLong("cenUpdatedTimestamp", cenUpdatedTimestamp);
     	
     	ed.putBoolean("pendingCommand", pendingCommand);
     	ed.putString("pendingDomoItem", pendingDomoItem); 

     	ed.putLong("smsRecvTimestamp", smsRecvTimestamp);
     	ed.putInt("smsRecvCount", smsRecvCount);
     	ed.putLong("smsSentTimestamp", smsSentTimestamp);
     	ed.putInt("smsSentCount", smsSentCount);
     	ed.putLong("smsStatsTimestamp", smsStatsTimestamp);
     	ed.putLong("passwordTimestamp", passwordTimestamp);
     	
     	// serialize returns "" on failure, so a list that cannot be written is stored as empty and
     	// the next load falls back to the default list.
     	ed.putString("domoItemList", ObjectSerializer.serialize(domoItemList));
     	
     	ed.putString("config_cenTelNumber", config_cenTelNumber);
     	ed.putBoolean("config_smsConfirmFlg", config_smsConfirmFlg);
     	ed.putBoolean("config_smsPopupFlg", config_smsPopupFlg);
     	ed.putInt("config_autoLaunch", config_autoLaunch);
     	ed.putInt("config_widgetSkin", config_widgetSkin);
     	// Saved, but load never reads this key back.
     	ed.putBoolean("config_fxEnaFlg",config_fxEnaFlg);    	
     	
     	ed.putBoolean("config_pswdEnaFlg", config_pswdEnaFlg);
    	ed.putString("config_pswd",config_pswd);
    	ed.putInt("config_pswdTout",config_pswdTout);
    	
    	ed.putBoolean("config_notifyEnaFlg", config_notifyEnaFlg);
    	ed.putBoolean("config_notifyEveEnaFlg", config_notifyEveEnaFlg);
    	ed.putBoolean("config_notifySoundEnaFlg", config_notifySoundEnaFlg);
    	ed.putBoolean("config_notifyLightEnaFlg", config_notifyLightEnaFlg);
    	ed.putBoolean("config_notifyVibrateEnaFlg", config_notifyVibrateEnaFlg);
     	
    	// commit writes synchronously on the calling thread.
    	ed.commit();
	}
    
    /**
     * Used when the stored list is missing or unreadable. The first entry is a section with the domo
     * tab label, and the second is the add-new row with an empty label.
     */
    private static DomoListViewItemList getDefaultDomoItemList(Context context){
    	DomoListViewItemList domoList = new DomoListViewItemList();
    	DomoListViewItem domoListItem;
    	
    	// Domo tab 
    	
    	domoListItem = domoList.addItem(context.getString(R.string.app_tab_domo), 0, 0);
    	domoListItem.setType(DomoListViewItem.TYPE_SECTION);
 
    	// Domo item 
    	
    	domoListItem = domoList.addItem("", 0, 0);
    	domoListItem.setType(DomoListViewItem.TYPE_ADD_NEW);
    	
    	return domoList;    			
    }
    
    // encode/decode array of object in string based on Java Serializable interface 
    
	private static class ObjectSerializer {

		/**
		 * Returns "" both for null and for any failure while writing, so the result alone cannot
		 * tell the two apart.
		 */
		public static String serialize(Serializable obj) {
			
			String returnStr = "";
			
			if (obj == null){
				return "";
			}
			
			try {

				ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
				ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
				objStream.writeObject(obj);
				// Closing flushes the object stream's buffered data into serialObj before
				// toByteArray reads it; without it the byte array could be cut short.
				objStream.close();
				returnStr = encodeBytes(serialObj.toByteArray());

			} catch (Exception e) {
				// empty
			}

			return returnStr;
		}

		/**
		 * Returns null for null or empty input and for any failure while decoding or reading,
		 * including a string of odd length, whose last incomplete pair fails inside the try.
		 */
		public static Object deserialize(String encoded) {

			Object returnObj = null;
			
			if (encoded == null || encoded.length() == 0){
				return null;
			}
			
			try {

				ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(encoded));
				ObjectInputStream objStream = new ObjectInputStream(serialObj);
				returnObj = objStream.readObject();

			} catch (Exception e) {
				// empty
			}

			return returnObj;
		}

		/**
		 * Each byte becomes two letters, high nibble first, each nibble added to 'a': 0x3F gives
		 * 'd' (3), then 'p' (15). The & 0xF drops the sign bits that >> copies in for negative
		 * bytes, so 0xF0 gives 'p' then 'a'.
		 */
		private static String encodeBytes(byte[] bytes) {
			
			StringBuffer strBuf = new StringBuffer();

			for (int i = 0; i < bytes.length; i++) {
				strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ('a')));
				strBuf.append((char) (((bytes[i]) & 0xF) + ('a')));
			}

			return strBuf.toString();
		}

		/**
		 * Reverses encodeBytes: "dp" gives (3 << 4) + 15 = 63 = 0x3F. For "pa" the value 240 is
		 * cast to byte as -16, the same bits as 0xF0. Expects an even-length string of letters
		 * from 'a' to 'p'.
		 */
		private static byte[] decodeBytes(String encoded) {
			
			byte[] bytes = new byte[encoded.length() / 2];
			
			for (int i = 0; i < encoded.length(); i += 2) {
				char c = encoded.charAt(i);
				bytes[i / 2] = (byte) ((c - 'a') << 4);
				c = encoded.charAt(i + 1);
				bytes[i / 2] += (c - 'a');
			}

			return bytes;
		}
	}
	
}
