/*
 * Checks the app's start-up path and MainActivity's shell: the splash delay, the tab bar and its
 * pending-command spinner, the tab-change animation, and the password dialogs that guard a first
 * run or a timed-out session. Lifecycle steps go through the ActivityController that AppTestBase
 * sets up. Stored settings are changed through VarStorage and saved before the activity is
 * restarted, so that it reads them.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabWidget;

import it.melvenix.android.nicehs3.customdlg.CustomInputDialog;
import it.melvenix.android.nicehs3.customdlg.CustomPasswordDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void splashStartsMainAfterThreeSecondsThenAtOnce() {
        // The activity is only created; its delay runs on the main looper, which advances only
        // when idleFor moves the clock.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        // Nothing starts at 2999 ms; the one extra millisecond reaches the three-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.INTENT_ACTION_APP_REFRESH, next.getAction());
        assertEquals("updateSecurityMoveTab", next.getStringExtra("BroadcastParam"));

        // The splash flag left from the first run makes this one start MainActivity at once, with
        // no clock moved.
        Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals("updateSecurityMoveTab", shadowOf(app).getNextStartedActivity().getStringExtra("BroadcastParam"));
    }

    @Test
    public void mainScreenShowsTabsAndPendingSpinner() {
        startMain();
        TabWidget tabs = main.getTabWidget();
        // There are five tab buttons, of which the first and third are hidden, and security is
        // shown first.
        assertEquals(5, tabs.getChildCount());
        assertEquals(View.GONE, tabs.getChildAt(0).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(2).getVisibility());
        assertEquals("security", main.getTabHost().getCurrentTabTag());
        assertNotNull(main.getTabHost().getCurrentView().findViewById(R.id.securityButtonOn));

        ImageView loading = main.findViewById(R.id.widgetLoading);
        ImageView refresh = main.findViewById(R.id.widgetButtonRefresh);
        // Sending a command marks it pending, so the next refresh shows the running spinner in
        // place of the refresh button.
        MainActivity.sendCommand(main, "C?", false);
        refresh(main, "updateDomoMoveTab");
        assertEquals("domo", main.getTabHost().getCurrentTabTag());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());

        // This parameter clears VarStorage.pendingCommand and swaps the two images back.
        refresh(main, "resetPendingCommand");
        assertFalse(VarStorage.pendingCommand);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh(main, "updateOtherMoveTab");
        assertEquals("other", main.getTabHost().getCurrentTabTag());
    }

    View switchTo(String tag) {
        // A second of looper time passes before each switch; the returned view is the newly shown
        // tab's, whose animation the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getTabHost().setCurrentTabByTag(tag);
        return main.getTabHost().getCurrentView();
    }

    @Test
    public void tabChangesAnimateWhileEffectsAreOn() {
        startMain();
        assertNotNull(switchTo("domo").getAnimation());
        assertNotNull(switchTo("security").getAnimation());
        assertNotNull(switchTo("securityZone").getAnimation());
        assertNotNull(switchTo("security").getAnimation());
        // Switching between other and security sets no animation, and turning the effects flag off
        // stops it for any switch; the flag is read from the static field without a save.
        assertNull(switchTo("other").getAnimation());
        assertNull(switchTo("security").getAnimation());
        VarStorage.config_fxEnaFlg = false;
        assertNull(switchTo("setting").getAnimation());
    }

    static void refresh(MainActivity main, String parameter) {
        MainActivity.updateActivity(main, parameter);
        idle();
    }

    @Test
    public void firstRunAsksForANewPassword() {
        // No password is stored, so the new-password dialog comes up.
        launchMain();
        CustomPasswordDialog dialog = (CustomPasswordDialog) dialog();
        assertTrue(dialog.isShowing());
        EditText a = dialog.findViewById(R.id.customPasswordEditA);
        a.setText("123456789");
        // Field A keeps at most 8 characters.
        assertEquals("12345678", a.getText().toString());

        // Cancel, back, mismatched and empty entries all leave the dialog open and store nothing.
        press(dialog, "Cancel");
        dialog.onBackPressed();
        submit(dialog, "1234", "4321");
        submit(dialog, "", "");
        assertTrue(dialog.isShowing());
        VarStorage.load(app);
        assertEquals("", VarStorage.config_pswd);

        // A matching pair stores the password with the value 1 as its timestamp, and closes the
        // dialog.
        submit(dialog, "1234", "1234");
        assertFalse(dialog.isShowing());
        VarStorage.load(app);
        assertEquals("1234", VarStorage.config_pswd);
        assertEquals(1, VarStorage.passwordTimestamp);
    }

    static void submit(Dialog dialog, String first, String second) {
        ((EditText) dialog.findViewById(R.id.customPasswordEditA)).setText(first);
        ((EditText) dialog.findViewById(R.id.customPasswordEditB)).setText(second);
        press(dialog, "OK");
    }

    @Test
    public void lockAsksForThePassword() {
        storeUnlocked();
        // Timestamp 0 makes the activity ask for the password on start.
        VarStorage.passwordTimestamp = 0;
        VarStorage.save(app);
        launchMain();
        CustomInputDialog first = (CustomInputDialog) dialog();
        // A rotation recreates the activity: the new one asks again.
        main = controller.recreate().get();
        idle();
        CustomInputDialog dialog = (CustomInputDialog) dialog();
        assertTrue(dialog != first && dialog.isShowing());
        dialog.getEditText().setText("9999");
        press(dialog, "OK");
        // A wrong password keeps the dialog open; the right one closes it and stamps a time later
        // than 1.
        assertTrue(dialog.isShowing());
        dialog.getEditText().setText("1234");
        press(dialog, "OK");
        assertFalse(dialog.isShowing());
        assertTrue(VarStorage.passwordTimestamp > 1);

        // Timed out again: Cancel closes the app.
        controller.pause().stop();
        // One second past config_pswdTout before now counts as timed out when the activity comes
        // back through restart and resume.
        VarStorage.passwordTimestamp = System.currentTimeMillis() - VarStorage.config_pswdTout - 1000;
        VarStorage.save(app);
        controller.restart().resume();
        idle();
        dialog = (CustomInputDialog) dialog();
        press(dialog, "Cancel");
        assertTrue(main.isFinishing());
    }

    @Test
    public void noLockWhenOffOrInsideTheTimeout() {
        storeUnlocked();
        VarStorage.passwordTimestamp = System.currentTimeMillis();
        VarStorage.save(app);
        launchMain();
        // A timestamp of now is within the timeout, so no dialog appears.
        assertNull(dialog());

        controller.pause().stop();
        VarStorage.config_pswdEnaFlg = false;
        VarStorage.passwordTimestamp = 0;
        VarStorage.save(app);
        controller.restart().resume();
        idle();
        Dialog shown = dialog();
        // With the password flag off, even timestamp 0 brings up no showing dialog.
        assertTrue(shown == null || !shown.isShowing());
    }
}
