/*
 * Checks the settings tab row by row. Each row is found by its fixed position in the item
 * container and tapped through its clickable area, then the result is checked both on the screen
 * and by reloading VarStorage from storage. Master switches for password and notifications
 * disable, grey out or hide the rows that depend on them, and dialogs opened from rows store their
 * choice only on OK.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.melvenix.android.nicehs3.customdlg.CustomInputDialog;
import it.melvenix.android.nicehs3.customdlg.CustomListDialog;
import it.melvenix.android.nicehs3.customdlg.CustomPasswordDialog;

import org.junit.Test;

public class SettingActivityTest extends AppTestBase {

    // Rows of the settings list, in the order SettingActivity adds them.
    static final int CEN_NUMBER = 1, SMS_CONFIRM = 3, SMS_POPUP = 4, AUTO_LAUNCH = 5;
    /**
     * The row numbers skip positions this class does not use. Any row added earlier in the list
     * shifts every number after it.
     */
    static final int PSWD_ENA = 7, PSWD = 8, PSWD_TOUT = 9, NOTIFY = 11, STATS = 17, DEVELOPER = 19;

    /**
     * openSettings sets this field. item, tap and toggle read it and so need openSettings to run
     * first.
     */
    LinearLayout items;

    LinearLayout openSettings() {
        SettingActivity settings = tab("setting");
        items = settings.findViewById(R.id.settingItemContainer);
        return items;
    }

    View item(int row) {
        return items.getChildAt(row);
    }

    void tap(int row) {
        click(item(row).findViewById(R.id.settingItemClickable));
    }

    boolean toggle(int row) {
        return ((ToggleButton) item(row).findViewById(R.id.settingItemToggle)).isChecked();
    }

    /**
     * Finds the view showing the row label and reads the toggle inside that view's parent. This
     * relies on the label and its toggle sharing one parent.
     */
    static boolean rowChecked(Dialog dialog, String row) {
        View container = (View) find(dialog.getWindow().getDecorView(), row).getParent();
        return ((ToggleButton) container.findViewById(R.id.customDialogRowToggleButton)).isChecked();
    }

    @Test
    public void centralNumberConfirmPopupAndAutoLaunchAreSaved() {
        startMain();
        openSettings();
        tap(CEN_NUMBER);
        CustomInputDialog input = (CustomInputDialog) dialog();
        // The input uses the phone keyboard class and opens prefilled with the stored number.
        assertEquals(InputType.TYPE_CLASS_PHONE, input.getEditText().getInputType());
        assertEquals(CENTRAL, input.getEditText().getText().toString());
        input.getEditText().setText("+39000");
        press(input, "OK");
        assertEquals("+39000", text(item(CEN_NUMBER), R.id.settingItemDesc));
        tap(CEN_NUMBER);
        ((CustomInputDialog) dialog()).getEditText().setText("");
        press(dialog(), "OK");
        assertEquals(app.getString(R.string.pref_cat_cen_cenTelNum_summary), text(item(CEN_NUMBER), R.id.settingItemDesc));

        // Each tap flips a toggle, so these results show that confirmation starts off and the
        // popup starts on.
        tap(SMS_CONFIRM);
        tap(SMS_POPUP);
        assertTrue(toggle(SMS_CONFIRM));
        assertFalse(toggle(SMS_POPUP));

        tap(AUTO_LAUNCH);
        CustomListDialog list = (CustomListDialog) dialog();
        // The list allows one choice: picking Always unchecks Off. It is stored as the ON value
        // only once OK is pressed.
        assertTrue(rowChecked(list, "Off"));
        press(list, "Always");
        assertTrue(rowChecked(list, "Always"));
        assertFalse(rowChecked(list, "Off"));
        press(list, "OK");

        // Reloading proves that the values were saved and not only shown.
        VarStorage.load(app);
        assertEquals("", VarStorage.config_cenTelNumber);
        assertTrue(VarStorage.config_smsConfirmFlg);
        assertFalse(VarStorage.config_smsPopupFlg);
        assertEquals(VarStorage.CONFIG_AUTOLAUNCH_VALUE_ON, VarStorage.config_autoLaunch);
    }

    @Test
    public void passwordItemsFollowTheirSwitch() {
        startMain();
        openSettings();
        // Turning password off makes the password and timeout rows unclickable and greys their
        // titles. It is also saved at once.
        tap(PSWD_ENA);
        assertFalse(item(PSWD).findViewById(R.id.settingItemClickable).isClickable());
        assertFalse(item(PSWD_TOUT).findViewById(R.id.settingItemClickable).isClickable());
        assertEquals(app.getColor(R.color.COLOR_PRIMARY_GREY),
                ((TextView) item(PSWD).findViewById(R.id.settingItemTitle)).getCurrentTextColor());
        VarStorage.load(app);
        assertFalse(VarStorage.config_pswdEnaFlg);
        tap(PSWD_ENA);
        assertTrue(item(PSWD_TOUT).findViewById(R.id.settingItemClickable).isClickable());

        tap(PSWD);
        // A new password is entered twice and becomes the stored password.
        MainActivityTest.submit((CustomPasswordDialog) dialog(), "5678", "5678");
        // Cancel on a second change dialog closes it and leaves the password as it was.
        tap(PSWD);
        press(dialog(), "Cancel");
        assertFalse(dialog().isShowing());

        // The timeout list opens on 30 seconds. Picking 2 minutes stores it in milliseconds, 2 *
        // 60 * 1000 = 120000.
        tap(PSWD_TOUT);
        assertTrue(rowChecked(dialog(), "30 seconds"));
        press(dialog(), "2 minutes");
        press(dialog(), "OK");
        VarStorage.load(app);
        assertTrue(VarStorage.config_pswdEnaFlg);
        assertEquals("5678", VarStorage.config_pswd);
        assertEquals(120000, VarStorage.config_pswdTout);
    }

    @Test
    public void notificationItemsFollowTheirSwitch() {
        startMain();
        openSettings();
        // With notifications off, the four rows after the switch are unclickable and their toggles
        // are hidden but keep their space.
        tap(NOTIFY);
        for (int row = NOTIFY + 1; row <= NOTIFY + 4; row++) {
            assertFalse(item(row).findViewById(R.id.settingItemClickable).isClickable());
            assertEquals(View.INVISIBLE, item(row).findViewById(R.id.settingItemToggle).getVisibility());
        }
        tap(NOTIFY);
        for (int row = NOTIFY + 1; row <= NOTIFY + 4; row++) {
            assertTrue(item(row).findViewById(R.id.settingItemClickable).isClickable());
            // Each of the four rows is tapped once. The stored result, with events on and sound,
            // light and vibrate off, shows that events started off and the other three started on.
            tap(row);
        }
        VarStorage.load(app);
        assertTrue(VarStorage.config_notifyEnaFlg);
        assertTrue(VarStorage.config_notifyEveEnaFlg);
        assertFalse(VarStorage.config_notifySoundEnaFlg);
        assertFalse(VarStorage.config_notifyLightEnaFlg);
        assertFalse(VarStorage.config_notifyVibrateEnaFlg);
    }

    @Test
    public void statisticsShowAndReset() {
        // Loading first means the save below writes the current stored values for every field not
        // set here.
        VarStorage.load(app);
        VarStorage.smsSentCount = 3;
        VarStorage.smsRecvCount = 2;
        VarStorage.smsSentTimestamp = 1700000000000L;
        VarStorage.save(app);
        startMain();
        openSettings();
        String stats = text(item(STATS), R.id.settingStatsText);
        // No receive time was stored, so the last-received line shows "?".
        assertTrue(stats, stats.contains("SMS sent: 3\nSMS received: 2\nLast sent: "));
        assertTrue(stats, stats.endsWith("Last received: ?"));

        // The reset zeroes both counts, shows "?" for the send time and stores the time of the
        // reset.
        long before = System.currentTimeMillis();
        tap(STATS);
        press(dialog(), "OK");
        stats = text(item(STATS), R.id.settingStatsText);
        assertTrue(stats, stats.contains("SMS sent: 0\nSMS received: 0\nLast sent: ?"));
        VarStorage.load(app);
        assertTrue(VarStorage.smsStatsTimestamp >= before);
    }

    @Test
    public void developerItemShowsVersionAndOpensThePage() {
        startMain();
        openSettings();
        // The developer row shows the app version and opens an http page through ACTION_VIEW.
        assertEquals("Version 1.0", text(item(DEVELOPER), R.id.settingDeveloperVersion));
        tap(DEVELOPER);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http", page.getData().getScheme());
    }
}
