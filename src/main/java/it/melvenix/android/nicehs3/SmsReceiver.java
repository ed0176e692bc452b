package it.melvenix.android.nicehs3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver
{
    public static final String INTENT_ANDROID_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private static String  filterContainsNumber = "";
    private static Boolean abortBroadcast       = true;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(INTENT_ANDROID_SMS_RECEIVED.equals(intent.getAction()))
        {
            customPreAction(context);
            Bundle bundle = intent.getExtras();
            if(bundle == null || filterContainsNumber.length() == 0) return;
            SmsMessage[] msgs;
            Object[] pdus = (Object[])bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            // The parts of a long message come as several PDUs: their texts make one command.
            String number = null;
            String message = "";
            for(int i=0; i<msgs.length; i++){
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                if (msgs[i].getOriginatingAddress().contains(filterContainsNumber)) {
                    if (abortBroadcast) abortBroadcast();
                    number = msgs[i].getOriginatingAddress();
                    message += msgs[i].getMessageBody();
                }
            }
            if (number != null) customPostAction(context, number, message);
        }
    }

    private void customPreAction(Context context)
    {
        VarStorage.load(context);
        filterContainsNumber = VarStorage.config_cenTelNumber;
        abortBroadcast       = true;
    }

    private void customPostAction(Context context, String number, String message)
    {
        MainActivity.receiveCommand(context, message);
    }

}
