/*
 * Base for the Robolectric tests: before every test it clears the static state that outlives a
 * test. It gives helpers to store an unlocked configuration, start MainActivity, switch tabs,
 * deliver SMS from the central, read the last SMS sent and click dialog views by their text. Every
 * action helper ends by idling the main looper, so posted work has run before the test asserts.
 */
package it.melvenix.android.nicehs3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.melvenix.android.nicehs3.stubs.SmsRadioShadow;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** The tests' shared helper: a fresh process, MainActivity started past the password, the SMS radio. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Stored as the central's number by storeUnlocked and used as the sender by deliver(String).
     */
    static final String CENTRAL = "+393331234567";

    Application app;
    ActivityController<MainActivity> controller;
    MainActivity main;

    // Robolectric keeps static fields across tests: a new process starts without its dialogs,
    // and a new radio answers RESULT_OK with nothing sent yet.
    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SmsRadioShadow.reset();
        radio().clearLastSentTextMessageParams();
        // These private statics are set by reflection; a renamed field makes getDeclaredField
        // throw, and every test then fails in setup.
        for (String name : new String[] { "ad", "ynd" }) {
            setStatic(MainActivity.class, name, null);
        }
        // With splashDone left true, a later splash would start MainActivity at once.
        setStatic(SplashActivity.class, "splashDone", false);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stored state as a user left it: password "1234" just entered, the central's number set, no SMS confirmation. */
    void storeUnlocked() {
        VarStorage.load(app);
        VarStorage.config_pswd = "1234";
        // The first-run test shows that a new password stores 1 here as well; tests that start
        // this way see no lock dialog, while 0 brings one up.
        VarStorage.passwordTimestamp = 1;
        VarStorage.config_cenTelNumber = CENTRAL;
        VarStorage.config_smsConfirmFlg = false;
        VarStorage.save(app);
    }

    MainActivity startMain() {
        storeUnlocked();
        return launchMain();
    }

    MainActivity launchMain() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity of a tab, selecting it first. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T tab(String tag) {
        // Selecting the tab first makes the local activity manager hold its activity; the
        // unchecked cast fails at the caller if T does not match.
        main.getTabHost().setCurrentTabByTag(tag);
        idle();
        return (T) main.getLocalActivityManager().getActivity(tag);
    }

    static void deliver(String sender, String text) {
        SmsRadioShadow.deliver(sender, text);
        idle();
    }

    static void deliver(String text) {
        deliver(CENTRAL, text);
    }

    static SmsRadioShadow radio() {
        return Shadow.extract(SmsManager.getDefault());
    }

    /** The text of the last SMS sent, or null; clears it. */
    static String sentSms() {
        // Clearing after reading means each call sees only what was sent since the previous one.
        SmsRadioShadow.TextSmsParams last = radio().getLastSentTextMessageParams();
        radio().clearLastSentTextMessageParams();
        return last == null ? null : last.getText();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static Dialog dialog() {
        // This is the latest dialog created, which may already be dismissed, so tests check
        // isShowing.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view of a dialog that shows this text. */
    static void press(Dialog dialog, String text) {
        click(find(dialog.getWindow().getDecorView(), text));
    }

    /**
     * Searches depth-first in child order, and the first TextView whose text equals the string
     * exactly wins. Null comes back when none does, which makes press fail on the click.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
