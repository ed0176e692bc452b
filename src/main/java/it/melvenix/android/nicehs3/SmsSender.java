/*
 * Sends one text message through the default SmsManager and, when asked, reports its sent and
 * delivered results to a listener. Each call numbers its send and builds broadcast PendingIntents
 * tagged with that number. It also registers a one-use receiver per requested report, which turns
 * the platform result code into this class's status codes. A receiver ignores broadcasts meant for
 * other sends, unregisters itself on its own result, then calls the stored listener. With a null
 * listener no receivers or PendingIntents are made, and the message goes out without reports.
 */
package it.melvenix.android.nicehs3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

public abstract class SmsSender {

	public static final String INTENT_ACTION_SMS_SENDER_SENT = "it.melvenix.android.nicehs3.intent.action.sms_sender_sent";
	public static final String INTENT_ACTION_SMS_SENDER_DELIVERED = "it.melvenix.android.nicehs3.intent.action.sms_sender_delivered";

	/**
	 * Each callback fires at most once per send, since its receiver unregisters itself on the
	 * first matching broadcast.
	 */
	public interface SmsSenderListener {
		abstract void onSent(int sentStatusCode);
		abstract void onDelivered(int deliveredStatusCode);
	}

	public static final int DELIVERED_STATUS_CODE_DELIVERED = 0;
	public static final int DELIVERED_STATUS_CODE_NOT_DELIVERED = 1;
	public static final int DELIVERED_STATUS_CODE_ERR_GENERIC = 2;

	public static final int SENT_STATUS_CODE_OK = 0;
	public static final int SENT_STATUS_CODE_ERR_GENERIC = 1;
	public static final int SENT_STATUS_CODE_ERR_NO_SERVICE = 2; 
	public static final int SENT_STATUS_CODE_ERR_NULL_PDU = 3;
	public static final int SENT_STATUS_CODE_ERR_RADIO_OFF = 4;
	
	/**
	 * Shared by all sends: each call with a non-null listener replaces it, and a receiver still
	 * waiting reports to whichever listener is stored when its result arrives.
	 */
	private static SmsSenderListener privListener = null;

	/** Numbers each send, so that its receivers answer only to the results of its own message. */
	private static final String EXTRA_SEND_ID = "it.melvenix.android.nicehs3.extra.sms_sender_id";
	/**
	 * Pre-incremented in send, so the first id is 1, and no id equals the 0 that getIntExtra
	 * returns when the extra is absent.
	 */
	private static int lastSendId = 0;
	
	public static void send(Context context, String msg, String number, 
			boolean sentNotificationFlg, boolean deliveryNotificationFlg, SmsSenderListener listener){
		
		BroadcastReceiver sentReceiver;
		BroadcastReceiver deliveredReceiver;
		
		PendingIntent sentPI = null; 
		PendingIntent deliveredPI = null;
		final int sendId = ++lastSendId;
		
		// Without a listener there is nobody to notify, so both reports are turned off and
		// sendTextMessage gets null PendingIntents.
		if (listener == null){
			sentNotificationFlg = false;
			deliveryNotificationFlg = false;
		}
		else {
			privListener = listener;
		}
		
		if (sentNotificationFlg){
			
		    // The send id doubles as the request code. Intent equality ignores extras, so with a
		    // shared request code and flags 0 a later send would get back the earlier
		    // PendingIntent, still carrying the old id.
		    sentPI = PendingIntent.getBroadcast(context, sendId, 
		    		new Intent(INTENT_ACTION_SMS_SENDER_SENT).putExtra(EXTRA_SEND_ID, sendId), 0);
		    
		    sentReceiver = new BroadcastReceiver(){
		    	public void onReceive(Context context, Intent intent) {
		    		
		    		int sentStatusCode;
		    		
		            // Every registered sent receiver sees every sent broadcast; the id check
		            // keeps, say, the receiver of send 3 from consuming the result of send 4.
		            if (intent.getAction().equals(INTENT_ACTION_SMS_SENDER_SENT) && intent.getIntExtra(EXTRA_SEND_ID, 0) == sendId){
		            	
		            	// Known platform codes map one to one; any other code is reported as
		            	// SENT_STATUS_CODE_ERR_GENERIC.
		            	switch (this.getResultCode())
		            	{
		            		case Activity.RESULT_OK:
		            			sentStatusCode = SENT_STATUS_CODE_OK;
		            			break; 
		            		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		            			sentStatusCode = SENT_STATUS_CODE_ERR_GENERIC;	                    		
		                		break;
		            		case SmsManager.RESULT_ERROR_NO_SERVICE:
		            			sentStatusCode = SENT_STATUS_CODE_ERR_NO_SERVICE;	                    		
		                		break;
		            		case SmsManager.RESULT_ERROR_NULL_PDU:
		            			sentStatusCode = SENT_STATUS_CODE_ERR_NULL_PDU;	                    		
		                		break;
		            		case SmsManager.RESULT_ERROR_RADIO_OFF:
		            			sentStatusCode = SENT_STATUS_CODE_ERR_RADIO_OFF;	                    		
		                		break;
		                	default:
		            			sentStatusCode = SENT_STATUS_CODE_ERR_GENERIC;	                    		
			                }
		            	
		            	// Unregistering before notifying means each receiver handles the one result
		            	// of its own message and does not outlive it.
		            	context.unregisterReceiver(this);
		            	
		    	        privListener.onSent(sentStatusCode);	                    
		            }
		        }
		    };
		    
		    context.registerReceiver(sentReceiver, new IntentFilter(INTENT_ACTION_SMS_SENDER_SENT));
		}
		    
		if (deliveryNotificationFlg){
			
		    deliveredPI = PendingIntent.getBroadcast(context, sendId, 
		    		new Intent(INTENT_ACTION_SMS_SENDER_DELIVERED).putExtra(EXTRA_SEND_ID, sendId), 0);
		    
		    deliveredReceiver = new BroadcastReceiver(){
		    	public void onReceive(Context context, Intent intent) {

		    		int deliveredStatusCode;
		    				    		
		            if (intent.getAction().equals(INTENT_ACTION_SMS_SENDER_DELIVERED) && intent.getIntExtra(EXTRA_SEND_ID, 0) == sendId){
		    	                
		            	// RESULT_OK means delivered and RESULT_CANCELED means not delivered; any
		            	// other code is reported as a generic error.
		            	switch (this.getResultCode())
		            	{
		            		case Activity.RESULT_OK:
		            			deliveredStatusCode = DELIVERED_STATUS_CODE_DELIVERED;	
		            			break; 
		            		case Activity.RESULT_CANCELED:
		            			deliveredStatusCode = DELIVERED_STATUS_CODE_NOT_DELIVERED;
		            			break;
		                	default:
		            			deliveredStatusCode = DELIVERED_STATUS_CODE_ERR_GENERIC;	                    		
			                }
		            	
		            	context.unregisterReceiver(this);
		            	
		    	        privListener.onDelivered(deliveredStatusCode);	                    
		            }
		        }
		    };
		    
		    context.registerReceiver(deliveredReceiver, new IntentFilter(INTENT_ACTION_SMS_SENDER_DELIVERED));
		}
		    		    
		SmsManager sms = SmsManager.getDefault();
		// Called only after the requested receivers are registered, so a result broadcast cannot
		// arrive before its receiver is listening.
		sms.sendTextMessage(number, null, msg, sentPI, deliveredPI);
	}
}
