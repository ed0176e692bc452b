/*
 * No send ever fails on its own here, and a pending intent of any kind is answered with a
 * broadcast.
 */
package it.melvenix.android.nicehs3.stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Queue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device stand-in for the phone's SMS radio. A sent message stays readable through Robolectric's
 * ShadowSmsManager, and the radio answers through the message's PendingIntents as the phone does:
 * after the send returns, one answer at a time, each an ordered broadcast whose result code is the
 * radio's result (Activity.RESULT_OK unless a test sets another). deliver() hands an incoming SMS
 * to the app the way the phone does: the ordered broadcast SMS_RECEIVED with a "pdus" extra
 * holding a GSM SMS-DELIVER PDU.
 */
@Implements(SmsManager.class)
public class SmsRadioShadow extends ShadowSmsManager {

    private static int sentResult = Activity.RESULT_OK;
    private static int deliveredResult = Activity.RESULT_OK;
    private static final Queue<Runnable> answers = new ArrayDeque<>();

    /** A radio just switched on: no answer waiting, Activity.RESULT_OK for the next messages. */
    public static void reset() {
        answers.clear();
        setResults(Activity.RESULT_OK, Activity.RESULT_OK);
    }

    /** What the radio reports for the next messages: sent and delivered result codes. */
    public static void setResults(int sent, int delivered) {
        sentResult = sent;
        deliveredResult = delivered;
    }

    @Override
    @Implementation
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        report(sentIntent, sentResult);
        report(deliveryIntent, deliveredResult);
    }

    // An answer goes out once every receiver of the one before it has run.
    private static void report(PendingIntent pendingIntent, int resultCode) {
        if (pendingIntent != null) {
            Intent intent = new Intent(shadowOf(pendingIntent).getSavedIntent());
            BroadcastReceiver answered = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent ignored) {
                    answers.remove();
                    answerNext();
                }
            };
            // The saved intent is broadcast even when the PendingIntent was made for an activity
            // or a service, which the real send would start instead.
            answers.add(() -> context().sendOrderedBroadcast(intent, null, answered, null, resultCode, null, null));
            if (answers.size() == 1) {
                answerNext();
            }
        }
    }

    private static void answerNext() {
        if (!answers.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(answers.peek());
        }
    }

    /** An SMS from sender (digits, "+" first for an international number) with this text arrives. */
    public static void deliver(String sender, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // This always builds a single PDU, while a phone splits a text longer than 70 UCS-2
        // characters across several PDUs.
        intent.putExtra("pdus", new Object[] { deliverPdu(sender, text) });
        intent.putExtra("format", "3gpp");
        context().sendOrderedBroadcast(intent, null);
    }

    // GSM 03.40 SMS-DELIVER with no SMSC, the text in UCS-2.
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        boolean international = sender.startsWith("+");
        String digits = international ? sender.substring(1) : sender;
        pdu.write(0x00);                          // no SMSC address
        pdu.write(0x04);                          // SMS-DELIVER, no more messages to send
        pdu.write(digits.length());               // address length in digits
        pdu.write(international ? 0x91 : 0x81);   // type of address
        writeSemiOctets(pdu, digits);
        pdu.write(0x00);                          // protocol identifier
        pdu.write(0x08);                          // data coding: UCS-2
        Calendar now = Calendar.getInstance();
        // The trailing 00 sets the time zone to zero, while a network's timestamp carries its real
        // offset.
        writeSemiOctets(pdu, String.format("%02d%02d%02d%02d%02d%02d00",
                now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);                   // user data length in octets
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    // Two digits an octet, low digit first, an odd count padded with F.
    private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | low);
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
