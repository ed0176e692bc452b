/*
 * Tests SmsSender and the send path of MainActivity against the SMS radio shadow.
 * SmsRadioShadow.setResults sets the sent and delivered result codes that the radio reports for
 * later sends. Tests cover how those codes become status codes, how a send updates the stored
 * counters, the popup and the pending-command flag, and how the AlarmManager timeout or a failed
 * send clears that flag again.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.telephony.SmsManager;
import android.view.View;

import it.melvenix.android.nicehs3.stubs.SmsRadioShadow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class SmsSenderTest extends AppTestBase {

    /**
     * Robolectric's alarm shadow lets tests list the scheduled alarms and fire one by hand.
     */
    ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void sentReportCountsAndShowsThePopup() {
        startMain();
        long before = System.currentTimeMillis();
        MainActivity.sendCommand(main, "C?", false);
        idle();
        // With the popup flag on, a sent report shows the sent-info toast and raises the stored
        // sent count.
        assertEquals(app.getString(R.string.app_msg_sms_sent_info), ShadowToast.getTextOfLatestToast());
        VarStorage.load(app);
        assertEquals(1, VarStorage.smsSentCount);
        assertTrue(VarStorage.smsSentTimestamp >= before);
        assertTrue(VarStorage.pendingCommand);

        // Both fields are changed in memory. The pending flag is cleared so the second send starts
        // the same way the first did.
        VarStorage.config_smsPopupFlg = false;
        VarStorage.pendingCommand = false;
        MainActivity.sendCommand(main, "C?", false);
        idle();
        // With the popup off, the toast count stays at 1 while the sent count goes on to 2.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, VarStorage.smsSentCount);
    }

    @Test
    public void failedSendClearsThePendingCommand() {
        startMain();
        // The send fails with no service and delivery would succeed. A failed send must not count,
        // must clear the pending flag and must leave no timeout alarm.
        SmsRadioShadow.setResults(SmsManager.RESULT_ERROR_NO_SERVICE, Activity.RESULT_OK);
        MainActivity.sendCommand(main, "ON", false);
        idle();
        VarStorage.load(app);
        assertFalse(VarStorage.pendingCommand);
        assertEquals(0, VarStorage.smsSentCount);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void timeoutClearsThePendingCommand() {
        startMain();
        VarStorage.domoItemList.addItem("Lamp", DomoListViewItem.STATE_ON, 0);
        VarStorage.pendingDomoItem = "Lamp";
        MainActivity.sendCommand(main, "Lamp OFF", false);
        idle();
        // Firing the scheduled alarm stands in for the command timeout running out.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertFalse(VarStorage.pendingCommand);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.widgetLoading).getVisibility());
        // After the timeout the item becomes unknown instead of going back to its old state, and
        // the loading widget is hidden.
        assertEquals(DomoListViewItem.STATE_UNKNOWN, VarStorage.domoItemList.getItemByName("Lamp").getState());
    }

    @Test
    public void resultCodesMapToStatusCodes() {
        // Each pair gives a radio result code and the status code expected for it. The unlisted
        // code 99 falls back to the generic error.
        int[][] sent = {
                { Activity.RESULT_OK, SmsSender.SENT_STATUS_CODE_OK },
                { SmsManager.RESULT_ERROR_GENERIC_FAILURE, SmsSender.SENT_STATUS_CODE_ERR_GENERIC },
                { SmsManager.RESULT_ERROR_NO_SERVICE, SmsSender.SENT_STATUS_CODE_ERR_NO_SERVICE },
                { SmsManager.RESULT_ERROR_NULL_PDU, SmsSender.SENT_STATUS_CODE_ERR_NULL_PDU },
                { SmsManager.RESULT_ERROR_RADIO_OFF, SmsSender.SENT_STATUS_CODE_ERR_RADIO_OFF },
                { 99, SmsSender.SENT_STATUS_CODE_ERR_GENERIC } };
        int[][] delivered = {
                { Activity.RESULT_OK, SmsSender.DELIVERED_STATUS_CODE_DELIVERED },
                { Activity.RESULT_CANCELED, SmsSender.DELIVERED_STATUS_CODE_NOT_DELIVERED },
                { 99, SmsSender.DELIVERED_STATUS_CODE_ERR_GENERIC } };
        for (int i = 0; i < sent.length; i++) {
            // The delivered table is shorter, so it is reused in a cycle. For example, row 3 of
            // the sent table is paired with delivered row 0.
            int[] d = delivered[i % delivered.length];
            SmsRadioShadow.setResults(sent[i][0], d[0]);
            final List<Integer> reports = new ArrayList<>();
            SmsSender.send(app, "x", CENTRAL, true, true, new SmsSender.SmsSenderListener() {
                @Override
                public void onSent(int code) {
                    reports.add(code);
                }

                @Override
                public void onDelivered(int code) {
                    // Delivered codes are offset by 100 so that both reports fit in one list in
                    // order. Sent OK followed by delivered code d gives [OK, 100 + d].
                    reports.add(100 + code);
                }
            });
            idle();
            assertEquals(List.of(sent[i][1], 100 + d[1]), reports);
        }
    }

    @Test
    public void eachSendHearsItsOwnResult() {
        final List<Integer> reports = new ArrayList<>();
        SmsSender.SmsSenderListener listener = new SmsSender.SmsSenderListener() {
            @Override
            public void onSent(int code) {
                reports.add(code);
            }

            @Override
            public void onDelivered(int code) {
            }
        };
        // The first send runs before setResults, so it gets the default OK. The second gets no
        // service. Each report matches its own send even though both are waited for together.
        SmsSender.send(app, "a", CENTRAL, true, false, listener);
        SmsRadioShadow.setResults(SmsManager.RESULT_ERROR_NO_SERVICE, Activity.RESULT_OK);
        SmsSender.send(app, "b", CENTRAL, true, false, listener);
        idle();
        assertEquals(List.of(SmsSender.SENT_STATUS_CODE_OK, SmsSender.SENT_STATUS_CODE_ERR_NO_SERVICE), reports);
    }

    @Test
    public void sendWithoutListenerAsksForNoReport() {
        // With no listener, no sent or delivery intent is attached, even though both reports were
        // asked for.
        SmsSender.send(app, "x", CENTRAL, true, true, null);
        assertEquals("x", radio().getLastSentTextMessageParams().getText());
        assertNull(radio().getLastSentTextMessageParams().getSentIntent());
        assertNull(radio().getLastSentTextMessageParams().getDeliveryIntent());
    }
}
