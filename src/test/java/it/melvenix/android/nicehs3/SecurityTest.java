/*
 * Drives the security tab end to end: its buttons send SMS commands to the central number, partial
 * arming goes through a zone-picking tab, stored central state sets the button images and zone
 * colours, stored door flags become one-shot alerts, and the sending rules gate each command.
 * State goes through the static VarStorage fields and is saved to app storage. Tests therefore set
 * fields, save, and then refresh or revisit the tab before they check the screen.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

public class SecurityTest extends AppTestBase {

    /**
     * Both arrays run from zone A to F, so index i stands for zone digit i + 1. The check of a
     * stored "135" against the even indexes relies on this order.
     */
    static final int[] STATUS = { R.id.securityWidgetStatusParA, R.id.securityWidgetStatusParB, R.id.securityWidgetStatusParC,
            R.id.securityWidgetStatusParD, R.id.securityWidgetStatusParE, R.id.securityWidgetStatusParF };
    static final int[] ZONES = { R.id.securityZoneA, R.id.securityZoneB, R.id.securityZoneC,
            R.id.securityZoneD, R.id.securityZoneE, R.id.securityZoneF };

    /**
     * The colours are read from app resources on each call, so the comparisons use the same values
     * the views get.
     */
    int grey() {
        return app.getColor(R.color.COLOR_PRIMARY_GREY);
    }

    int orange() {
        return app.getColor(R.color.COLOR_PRIMARY_ORANGE);
    }

    static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Reads which resource the button's drawable was created from through the Robolectric shadow,
     * so button states are compared by resource id rather than by pixels.
     */
    static int image(View view, int id) {
        return shadowOf(((ImageButton) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buttonsSendOnOffAndStatus() {
        startMain();
        SecurityActivity security = tab("security");
        click(security.findViewById(R.id.securityButtonOn));
        // The first send also checks that the message went to the configured central number.
        assertEquals(CENTRAL, radio().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("ON", sentSms());
        // A reply is delivered before the next press. The busy test below shows that a second
        // command sent with no reply yet asks for confirmation first.
        deliver("ON 123456 OK");
        click(security.findViewById(R.id.securityButtonOff));
        assertEquals("OFF", sentSms());
        deliver("OFF OK");
        click(security.findViewById(R.id.securityButtonRefresh));
        assertEquals("C?", sentSms());
    }

    @Test
    public void partialArmPicksZones() {
        startMain();
        SecurityActivity security = tab("security");
        // Partial arming leaves the security tab for the zone tab and swaps which of the first two
        // tab widget children is visible. After a successful send, the swap is reversed.
        click(security.findViewById(R.id.securityButtonPar));
        assertEquals("securityZone", main.getTabHost().getCurrentTabTag());
        assertEquals(View.VISIBLE, main.getTabWidget().getChildAt(0).getVisibility());
        assertEquals(View.GONE, main.getTabWidget().getChildAt(1).getVisibility());
        SecurityZoneActivity zones = (SecurityZoneActivity) main.getLocalActivityManager().getCurrentActivity();
        for (int zone : ZONES) {
            assertEquals(grey(), color(zones.getWindow().getDecorView(), zone));
        }
        // OK with no zone selected sends nothing and stays on the zone tab.
        click(zones.findViewById(R.id.securityZoneOk));
        assertNull(sentSms());
        assertEquals("securityZone", main.getTabHost().getCurrentTabTag());

        click(zones.findViewById(R.id.securityZoneA));
        click(zones.findViewById(R.id.securityZoneC));
        // Zone F is clicked three times, and it still counts as selected in "ON 136". An odd
        // number of clicks leaves a zone on, and the digits follow zone order: A, C and F give 1,
        // 3 and 6.
        click(zones.findViewById(R.id.securityZoneF));
        click(zones.findViewById(R.id.securityZoneF));
        click(zones.findViewById(R.id.securityZoneF));
        assertEquals(orange(), color(zones.getWindow().getDecorView(), R.id.securityZoneC));
        click(zones.findViewById(R.id.securityZoneOk));
        assertEquals("ON 136", sentSms());
        assertEquals("security", main.getTabHost().getCurrentTabTag());
        assertEquals(View.GONE, main.getTabWidget().getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, main.getTabWidget().getChildAt(1).getVisibility());

        click(security.findViewById(R.id.securityButtonPar));
        click(zones.findViewById(R.id.securityZoneCancel));
        assertEquals("security", main.getTabHost().getCurrentTabTag());
        click(security.findViewById(R.id.securityButtonPar));
        // Back on the zone screen is consumed and, once the looper runs, returns to the security
        // tab just like Cancel.
        assertTrue(zones.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals("security", main.getTabHost().getCurrentTabTag());
    }

    /**
     * Writes the central state and its zone string, saves them, and then has the main screen
     * refresh through the updateSecurity action, so the screen shows exactly this state.
     */
    void showState(int state, String zone) {
        VarStorage.cenState = state;
        VarStorage.cenZone = zone;
        VarStorage.save(app);
        MainActivityTest.refresh(main, "updateSecurity");
    }

    @Test
    public void stateLightsButtonsZonesAndDoorAlerts() {
        startMain();
        SecurityActivity security = tab("security");
        View screen = security.getWindow().getDecorView();
        // Each state lights only its own button: ON shows the on image lit, OFF swaps the on and
        // off images, and PART lights the partial button.
        showState(VarStorage.CEN_STATE_ON, "");
        assertEquals(R.drawable.security_on_on, image(screen, R.id.securityButtonOn));
        showState(VarStorage.CEN_STATE_OFF, "");
        assertEquals(R.drawable.security_on_off, image(screen, R.id.securityButtonOn));
        assertEquals(R.drawable.security_off_on, image(screen, R.id.securityButtonOff));
        showState(VarStorage.CEN_STATE_PART, "135");
        assertEquals(R.drawable.security_off_off, image(screen, R.id.securityButtonOff));
        assertEquals(R.drawable.security_par_on, image(screen, R.id.securityButtonPar));
        // A stored zone string of "135" colours A, C and E orange, which are the even indexes 0, 2
        // and 4, and leaves the rest grey.
        for (int i = 0; i < STATUS.length; i++) {
            assertEquals(i % 2 == 0 ? orange() : grey(), color(screen, STATUS[i]));
        }

        // The alerts show on the screen's next layout: here, coming back to the tab.
        VarStorage.cenDoorOpenKoFlg = true;
        // Both door flags are set at once to check which message wins.
        VarStorage.cenDoorOpenOkFlg = true;
        VarStorage.save(app);
        // Leaving the tab and coming back causes the new layout in which the alerts appear.
        tab("domo");
        tab("security");
        Dialog alert = dialog();
        // With both flags set, only the KO message is shown.
        assertEquals(app.getString(R.string.security_msg_door_open_ko), text(alert.getWindow().getDecorView(), R.id.customAlertMsg));
        // Reloading from storage shows that both flags were cleared and saved when the alert
        // appeared, so one alert covers both and it does not come back.
        VarStorage.load(app);
        assertFalse(VarStorage.cenDoorOpenKoFlg);
        assertFalse(VarStorage.cenDoorOpenOkFlg);
        press(alert, "OK");

        // With only the OK flag set, the OK message appears on the next return to the tab.
        VarStorage.cenDoorOpenOkFlg = true;
        VarStorage.save(app);
        tab("domo");
        tab("security");
        assertEquals(app.getString(R.string.security_msg_door_open_ok), text(dialog().getWindow().getDecorView(), R.id.customAlertMsg));
    }

    @Test
    public void swipeMenuSwitchesSecurityAndOther() {
        startMain();
        SecurityActivity security = tab("security");
        ((ViewPager) security.findViewById(R.id.scrollMenu)).setCurrentItem(1);
        // Idling lets the page change go through. Page 1 of the security screen's pager switches
        // the host to the other tab.
        idle();
        assertEquals("other", main.getTabHost().getCurrentTabTag());
        OtherActivity other = (OtherActivity) main.getLocalActivityManager().getCurrentActivity();
        ViewPager otherPager = other.findViewById(R.id.scrollMenu);
        // The other screen's pager opens on page 1, matching the page the user swiped to, and page
        // 0 leads back.
        assertEquals(1, otherPager.getCurrentItem());
        otherPager.setCurrentItem(0);
        idle();
        assertEquals("security", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void sendRulesNumberConfirmAndBusy() {
        // The empty number is saved before the activity launches, so the screen starts with no
        // central number.
        storeUnlocked();
        VarStorage.config_cenTelNumber = "";
        VarStorage.save(app);
        launchMain();
        SecurityActivity security = tab("security");
        click(security.findViewById(R.id.securityButtonOn));
        // With no number, an error alert appears and no SMS goes out.
        assertEquals(app.getString(R.string.app_msg_cenTelNum_error), text(dialog().getWindow().getDecorView(), R.id.customAlertMsg));
        assertNull(sentSms());
        press(dialog(), "OK");

        // These fields are changed in memory only, and the next click already sees them.
        VarStorage.config_cenTelNumber = CENTRAL;
        VarStorage.config_smsConfirmFlg = true;
        click(security.findViewById(R.id.securityButtonOn));
        assertEquals(app.getString(R.string.app_msg_sms_confirm), text(dialog().getWindow().getDecorView(), R.id.customAlertMsg));
        // Cancelling the confirmation sends nothing.
        press(dialog(), "Cancel");
        assertNull(sentSms());
        click(security.findViewById(R.id.securityButtonOn));
        Dialog asked = dialog();
        // A rotation with the confirmation open: the new screen asks again.
        main = controller.recreate().get();
        security = tab("security");
        click(security.findViewById(R.id.securityButtonOn));
        // The recreated screen shows a new confirmation dialog rather than the one opened before
        // the rotation.
        assertNotSame(asked, dialog());
        press(dialog(), "OK");
        assertEquals("ON", sentSms());

        // No reply has arrived for ON, so OFF asks for a busy confirmation first. OK then sends
        // the command anyway.
        click(security.findViewById(R.id.securityButtonOff));
        assertEquals(app.getString(R.string.app_msg_busy_confirm), text(dialog().getWindow().getDecorView(), R.id.customAlertMsg));
        press(dialog(), "OK");
        assertEquals("OFF", sentSms());
    }

    @Test
    public void sendingMarksThePendingCommand() {
        startMain();
        // Naming the item as pending is what lets a send mark that item as updating.
        VarStorage.domoItemList.addItem("Lamp", DomoListViewItem.STATE_OFF, 0);
        VarStorage.pendingDomoItem = "Lamp";
        // The time is taken before sending. The alarm must fall at least COMMAND_TIMEOUT later,
        // with 5 seconds of slack for the test's own run time.
        long now = System.currentTimeMillis();
        MainActivity.sendCommand(main, "Lamp ON", false);
        idle();
        assertTrue(VarStorage.pendingCommand);
        assertEquals(DomoListViewItem.STATE_UPDATING, VarStorage.domoItemList.getItemByName("Lamp").getState());
        assertEquals(View.VISIBLE, main.findViewById(R.id.widgetLoading).getVisibility());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        long at = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(at >= now + MainActivity.COMMAND_TIMEOUT && at < now + MainActivity.COMMAND_TIMEOUT + 5000);
        // The alarm's pending intent carries resetPendingCommand as its BroadcastParam extra. That
        // is the action that ends the wait when no reply comes.
        assertEquals("resetPendingCommand", shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
                .getSavedIntent().getStringExtra("BroadcastParam"));
    }
}
