/*
 * Delivers SMS from the central number and checks what the app does with each kind of text. State
 * replies set the central's state and zone, item replies set an item's state, any other text is
 * stored as an event message, and senders other than the central are ignored. The tests also check
 * which notifications are posted and whether the app is brought up, under the notification and
 * auto-launch settings.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class ReceivingTest extends AppTestBase {

    ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Opens and closes its own helper, and joins the texts newest first, each followed by '|'; an
     * empty table gives "".
     */
    static String storedMessages(android.content.Context context) {
        SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
        Cursor c = DbMessage.getAll(db);
        StringBuilder texts = new StringBuilder();
        while (c.moveToNext()) {
            texts.append(c.getString(1)).append('|');
        }
        c.close();
        db.close();
        return texts.toString();
    }

    @Test
    public void stateRepliesUpdateTheCentral() {
        startMain();
        tab("domo");
        // Saved, so the stored state shows a command pending before the reply.
        VarStorage.pendingCommand = true;
        VarStorage.save(app);
        // ON 123456 OK yields state ON with an empty zone, while ON 13 OK below yields PART with
        // zone 13.
        deliver("ON 123456 OK");
        // Loading reads back what the reply saved; the later checks read the static fields
        // directly.
        VarStorage.load(app);
        assertEquals(VarStorage.CEN_STATE_ON, VarStorage.cenState);
        assertEquals("", VarStorage.cenZone);
        assertFalse(VarStorage.pendingCommand);
        assertEquals("security", main.getTabHost().getCurrentTabTag());
        assertEquals(R.drawable.security_on_on,
                SecurityTest.image(main.getTabHost().getCurrentView(), R.id.securityButtonOn));
        deliver("ON 13 OK");
        assertEquals(VarStorage.CEN_STATE_PART, VarStorage.cenState);
        assertEquals("13", VarStorage.cenZone);
        deliver("OFF OK");
        assertEquals(VarStorage.CEN_STATE_OFF, VarStorage.cenState);
        // Each of the three replies counts as one received SMS.
        assertEquals(3, VarStorage.smsRecvCount);
    }

    @Test
    public void itemRepliesUpdateTheItem() {
        startMain();
        VarStorage.domoItemList.addItem("Lamp", DomoListViewItem.STATE_UNKNOWN, 0);
        VarStorage.save(app);
        deliver("Lamp ON OK");
        DomoListViewItem lamp = VarStorage.domoItemList.getItemByName("Lamp");
        assertEquals(DomoListViewItem.STATE_ON, lamp.getState());
        assertTrue(lamp.getUpdatedTimestamp() > 0);
        assertEquals("domo", main.getTabHost().getCurrentTabTag());
        // The item name matches regardless of case.
        deliver("lamp OFF OK");
        assertEquals(DomoListViewItem.STATE_OFF, VarStorage.domoItemList.getItemByName("Lamp").getState());
        tab("security");
        VarStorage.pendingCommand = true;
        VarStorage.save(app);
        // A KO reply leaves the state and the tab as they were, but still clears the pending
        // command.
        deliver("Lamp ON KO");
        assertEquals(DomoListViewItem.STATE_OFF, VarStorage.domoItemList.getItemByName("Lamp").getState());
        assertEquals("security", main.getTabHost().getCurrentTabTag());
        VarStorage.load(app);
        assertFalse(VarStorage.pendingCommand);
        assertEquals(3, VarStorage.smsRecvCount);
    }

    @Test
    public void otherTextIsStoredAsAnEvent() {
        startMain();
        deliver("Alarm zone 3");
        // The stored text gets a trailing space after the received one.
        assertEquals("Alarm zone 3 |", storedMessages(app));
        assertEquals("other", main.getTabHost().getCurrentTabTag());
        OtherActivity other = (OtherActivity) main.getLocalActivityManager().getCurrentActivity();
        LinearLayout list = other.findViewById(R.id.otherMsgContainer);
        assertEquals("Alarm zone 3 ", text(list.getChildAt(0), R.id.otherMessageMsg));
    }

    @Test
    public void onlyTheCentralIsHeard() {
        startMain();
        // A different sender and then an empty central number: neither changes state, counts or
        // stores anything.
        deliver("+390000000", "OFF OK");
        VarStorage.config_cenTelNumber = "";
        VarStorage.save(app);
        deliver("OFF OK");
        VarStorage.load(app);
        assertEquals(VarStorage.CEN_STATE_UNKNOWN, VarStorage.cenState);
        assertEquals(0, VarStorage.smsRecvCount);
        assertEquals("", storedMessages(app));
    }

    @Test
    public void eventNotificationOpensTheOtherTab() {
        startMain();
        deliver("Alarm zone 3");
        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        // The ticker is the title string followed by the message; sound, lights and vibration are
        // all on as stored, and no activity is started.
        assertEquals(app.getString(R.string.notify_message_title) + "Alarm zone 3 ", notification.tickerText.toString());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE,
                notification.defaults);
        assertNull(shadowOf(app).getNextStartedActivity());

        tab("security");
        // The notification's pending intent targets MainActivity, and handing it to onNewIntent
        // moves to the other tab.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        controller.newIntent(open);
        idle();
        assertEquals("other", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void notificationSettingsDecideWhatIsNotified() {
        startMain();
        VarStorage.config_notifySoundEnaFlg = false;
        VarStorage.config_notifyLightEnaFlg = false;
        VarStorage.save(app);
        // With event notifications off as stored, a state reply posts nothing, and with sound and
        // light off a message keeps only vibration.
        deliver("OFF OK");
        assertEquals(0, notifications().size());
        deliver("Door open");
        assertEquals(Notification.DEFAULT_VIBRATE, notifications().getNotification(0).defaults);

        app.getSystemService(NotificationManager.class).cancelAll();
        VarStorage.config_notifyEveEnaFlg = true;
        VarStorage.save(app);
        // Turning event notifications on makes a state reply notify under its own title.
        deliver("ON 123456 OK");
        assertEquals(app.getString(R.string.notify_new_eve_title), notifications().getNotification(0).tickerText.toString());

        app.getSystemService(NotificationManager.class).cancelAll();
        VarStorage.config_notifyEnaFlg = false;
        VarStorage.save(app);
        // With the master flag off, both kinds stay silent.
        deliver("Door closed");
        deliver("OFF OK");
        assertEquals(0, notifications().size());
    }

    @Test
    public void autoLaunchDecidesWhetherTheAppComesUp() {
        startMain();
        deliver("Door open");
        deliver("OFF OK");
        // By default, neither kind of SMS brings the app up.
        assertNull(shadowOf(app).getNextStartedActivity());

        VarStorage.config_autoLaunch = VarStorage.CONFIG_AUTOLAUNCH_VALUE_MSG;
        VarStorage.save(app);
        deliver("OFF OK");
        assertNull(shadowOf(app).getNextStartedActivity());
        deliver("Door open");
        // The message setting starts the app only for messages, moving to the other tab; the on
        // setting starts it for state replies too, with the security tab.
        assertEquals("updateOtherMoveTab", shadowOf(app).getNextStartedActivity().getStringExtra("BroadcastParam"));

        VarStorage.config_autoLaunch = VarStorage.CONFIG_AUTOLAUNCH_VALUE_ON;
        VarStorage.save(app);
        deliver("OFF OK");
        Intent up = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("updateSecurityMoveTab", up.getStringExtra("BroadcastParam"));
    }
}
