/*
 * Exercises three screen helpers through the running main activity: GuiScaler sizing, the Fonts
 * typeface cache and its walk over the view tree, and the key handling shared by the main screen,
 * its tab screens and the custom dialogs. Every test calls startMain first and reaches tab screens
 * by tag, so the views being sized or keyed belong to a window that has already been laid out.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import it.melvenix.android.nicehs3.customdlg.CustomAlertDialog;
import it.melvenix.android.nicehs3.customdlg.CustomInputDialog;
import it.melvenix.android.nicehs3.customdlg.CustomListDialog;
import it.melvenix.android.nicehs3.customdlg.CustomMenuDialog;
import it.melvenix.android.nicehs3.customdlg.CustomPasswordDialog;

import org.junit.Test;

public class ScreenPartsTest extends AppTestBase {

    @Test
    public void guiScalerSizesNowOrAfterTheNextLayout() {
        startMain();
        SecurityActivity security = tab("security");
        View on = security.findViewById(R.id.securityButtonOn);
        View refresh = security.findViewById(R.id.securityButtonRefresh);
        View zone = security.findViewById(R.id.securityWidgetStatusParA);
        GuiScaler scaler = new GuiScaler(main);
        scaler.addAction(scaler.new GuiScalerAction(on).setSizeX(77));
        // Passing true applies the action at once, so the fixed 77-pixel width is in the layout
        // params right after the call.
        scaler.doActions(true);
        assertEquals(77, on.getLayoutParams().width);

        // Clearing matters here: without it, the second doActions would apply the fixed width to
        // the same view again.
        scaler.clearActions();
        // These sizes are read before the deferred pass because the expected values derive from
        // them. For example, a 480-pixel decor width would give a height of (int) (480 * 0.25f) =
        // 120.
        int window = main.getWindow().getDecorView().getWidth();
        int onHeight = on.getHeight();
        int row = ((View) zone.getParent()).getWidth();
        scaler.addAction(scaler.new GuiScalerAction(on).setSizeYpropActivityX(0.25f));
        scaler.addAction(scaler.new GuiScalerAction(refresh).setSizeXpropViewY(on, 2f));
        scaler.addAction(scaler.new GuiScalerAction(zone).setSizeYpropParentX(0.1f));
        // With false the actions wait for the next layout, so the assertion below still sees the
        // height that was in place before.
        scaler.doActions(false);
        assertEquals(onHeight, on.getLayoutParams().height);
        // Requesting a layout on the decor view and running the looper with idle starts the pass
        // in which the deferred actions run.
        main.getWindow().getDecorView().requestLayout();
        idle();
        assertEquals((int) (window * 0.25f), on.getLayoutParams().height);
        // The expected width is twice the height captured before the pass, not twice the new
        // quarter-window height.
        assertEquals(onHeight * 2, refresh.getLayoutParams().width);
        // The int cast truncates, so a 305-pixel row gives (int) 30.5 = 30.
        assertEquals((int) (row * 0.1f), zone.getLayoutParams().height);
    }

    @Test
    public void fontsLoadOnceAndApplyToTheTree() {
        startMain();
        Typeface font = Fonts.getTypeface(main, MainActivity.APP_FONT);
        assertNotNull(font);
        // A second lookup returns the same instance, so typefaces are loaded once and then cached
        // by name.
        assertSame(font, Fonts.getTypeface(main, MainActivity.APP_FONT));
        Fonts.setActivityFont(main, MainActivity.APP_FONT);
        assertSame(font, ((TextView) main.findViewById(R.id.tabsText)).getTypeface());
        // The walk goes on into the tab's own window, which findViewById does not search.
        View tab = main.getTabHost().getCurrentView();
        assertSame(font, ((TextView) tab.findViewById(R.id.securityButtonRefresh)).getTypeface());
    }

    /**
     * Builds a plain key-down event with no flags and no repeat, so only the key code varies
     * between checks.
     */
    static KeyEvent key(int code) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, code);
    }

    @Test
    public void menuAndSearchAreConsumedBackIsNot() {
        startMain();
        // changeFlags returns a copy with FLAG_LONG_PRESS set. That makes this event differ from
        // the plain menu press only in the flag that decides whether the press is consumed.
        KeyEvent longMenu = KeyEvent.changeFlags(key(KeyEvent.KEYCODE_MENU), KeyEvent.FLAG_LONG_PRESS);
        // The shared default consumes search and long-press menu, but it passes on a plain menu
        // press and back.
        assertTrue(MainActivity.defaultOnKeyDown(KeyEvent.KEYCODE_SEARCH, key(KeyEvent.KEYCODE_SEARCH)));
        assertTrue(MainActivity.defaultOnKeyDown(KeyEvent.KEYCODE_MENU, longMenu));
        assertFalse(MainActivity.defaultOnKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.KEYCODE_MENU)));
        assertFalse(MainActivity.defaultOnKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_SEARCH, key(KeyEvent.KEYCODE_SEARCH)));

        // Unlike the shared default, each tab screen also consumes a plain menu press, and it
        // still passes on back.
        for (String tag : new String[] { "security", "other", "domo" }) {
            Activity screen = tab(tag);
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.KEYCODE_MENU)));
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_SEARCH, key(KeyEvent.KEYCODE_SEARCH)));
            assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)));
        }

        // The single-label array serves as the button set of every dialog, and as the items and
        // labels of the list dialog too.
        String[] buttons = { "OK" };
        Dialog[] dialogs = {
                new CustomAlertDialog(main, null, "", buttons, null, null),
                new CustomInputDialog(main, null, "", 4, buttons, null, null),
                new CustomListDialog(main, null, buttons, null, buttons, null, -1, 1, null),
                new CustomPasswordDialog(main, true, 4, null),
                new CustomMenuDialog(main, buttons, null, null),
                new DomoEditDialog(main, -1, "", null) };
        // Each dialog is shown before it is keyed and dismissed afterwards, so the next dialog
        // does not stack on top of it.
        for (Dialog dialog : dialogs) {
            dialog.show();
            assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.KEYCODE_MENU)));
            assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_SEARCH, key(KeyEvent.KEYCODE_SEARCH)));
            dialog.dismiss();
        }
    }
}
