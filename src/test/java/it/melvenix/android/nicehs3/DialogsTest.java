/*
 * Drives the custom alert, input, list and menu dialogs on top of a started MainActivity and
 * records each callback in reports. The final list shows both what each press reported and which
 * presses reported nothing. The tests cover which parts hide when a text is null, how button
 * indexes map to reported values, and when a dialog closes after a press.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import it.melvenix.android.nicehs3.customdlg.CustomAlertDialog;
import it.melvenix.android.nicehs3.customdlg.CustomInputDialog;
import it.melvenix.android.nicehs3.customdlg.CustomListDialog;
import it.melvenix.android.nicehs3.customdlg.CustomMenuDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DialogsTest extends AppTestBase {

    final List<String> reports = new ArrayList<>();

    @Test
    public void alertHidesMissingTextsAndReportsMappedButtons() {
        startMain();
        // With values 7 and 8 for buttons A and B, pressing B reports 8 rather than its index 1.
        CustomAlertDialog alert = new CustomAlertDialog(main, null, "Message", new String[] { "A", "B" }, new int[] { 7, 8 },
                button -> reports.add("" + button));
        // Called before show, this returns false.
        assertFalse(alert.setButtonText(1, "Z"));
        alert.show();
        assertEquals(View.GONE, alert.findViewById(R.id.customAlertTitle).getVisibility());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.customAlertMsg).getVisibility());
        press(alert, "B");
        assertFalse(alert.isShowing());

        // Without a values array the index is reported, so Y gives 1; with auto-dismiss off, the
        // dialog stays open after the press.
        CustomAlertDialog kept = new CustomAlertDialog(main, "Title", null, new String[] { "X", "Y" }, null,
                button -> reports.add("" + button));
        kept.setAutoDismiss(false);
        kept.show();
        assertEquals(View.GONE, kept.findViewById(R.id.customAlertMsg).getVisibility());
        press(kept, "Y");
        assertTrue(kept.isShowing());
        assertEquals(List.of("8", "1"), reports);
    }

    @Test
    public void inputLimitsTheTextAndReportsItWithTheButton() {
        startMain();
        // The limit is 5 with start text abc; the same limit trims the later abcdefgh to abcde.
        CustomInputDialog input = new CustomInputDialog(main, "Title", "abc", 5, new String[] { "Cancel", "OK" }, null,
                (button, text) -> reports.add(button + ":" + text));
        assertFalse(input.setButtonPositive(1, true));
        input.show();
        input.getEditText().setText("abcdefgh");
        // Cancel is button 0 and still reports the current text.
        press(input, "Cancel");
        input = new CustomInputDialog(main, null, "xyz", 5, new String[] { "Cancel", "OK" }, null,
                (button, text) -> reports.add(button + ":" + text));
        input.show();
        // The keyboard's done action reports as button 1 with the text, and closes the dialog.
        input.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(input.isShowing());
        assertEquals(List.of("0:abcde", "1:xyz"), reports);
    }

    @Test
    public void listReportsRowsAtOnceOrTheChoiceWithAButton() {
        startMain();
        String[] rows = { "r0", "r1", "r2", "r3", "r4", "r5" };
        int[] values = { 10, 20, 30, 40, 50, 60 };
        // Six rows against a last argument of 5 fix the scroll container at 250dp, with content
        // taller than it; -1 selects no row.
        CustomListDialog plain = new CustomListDialog(main, "Title", new String[] { "Cancel" }, null, rows, values, -1, 5,
                (button, row) -> reports.add(button + ":" + row));
        plain.show();
        // Idling lets the layout pass run, so the heights can be compared.
        idle();
        ViewGroup scroll = plain.findViewById(R.id.customListItemScrollContainer);
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, app.getResources().getDisplayMetrics()),
                scroll.getLayoutParams().height);
        assertTrue(scroll.getChildAt(0).getHeight() > scroll.getHeight());
        // With no selection, a row press reports at once as button -1 with the row's value (20 for
        // r1) and closes the dialog.
        press(plain, "r1");
        assertFalse(plain.isShowing());

        // A start value of 30 checks r2, and with 6 the container wraps its content. A row press
        // here only moves the check, until OK reports button 1 with r0's value 10.
        CustomListDialog choice = new CustomListDialog(main, "Title", new String[] { "Cancel", "OK" }, null, rows, values, 30, 6,
                (button, row) -> reports.add(button + ":" + row));
        choice.show();
        assertTrue(SettingActivityTest.rowChecked(choice, "r2"));
        press(choice, "r0");
        assertTrue(choice.isShowing());
        assertFalse(SettingActivityTest.rowChecked(choice, "r2"));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, choice.findViewById(R.id.customListItemScrollContainer).getLayoutParams().height);
        press(choice, "OK");
        assertEquals(List.of("-1:20", "1:10"), reports);
    }

    @Test
    public void menuButtonsFillThePanelAndATapOutsideCloses() {
        startMain();
        CustomMenuDialog menu = new CustomMenuDialog(main, new String[] { "One", "Two" }, null, button -> reports.add("" + button));
        menu.show();
        LinearLayout panel = menu.findViewById(R.id.customMenuDialogContainer);
        assertEquals(2, panel.getChildCount());
        // Each of the two buttons takes weight 0.5 of the panel.
        assertEquals(0.5f, ((LinearLayout.LayoutParams) panel.getChildAt(1).getLayoutParams()).weight, 0f);
        press(menu, "Two");
        assertFalse(menu.isShowing());

        menu = new CustomMenuDialog(main, new String[] { "One" }, new int[] { 4 }, button -> reports.add("" + button));
        menu.show();
        // A click on the panel leaves the menu open, and a click on the window around it closes it
        // without a report, so reports ends with only Two's index.
        click(menu.findViewById(R.id.customMenuDialogContainer));
        assertTrue(menu.isShowing());
        click(menu.findViewById(R.id.customMenuDialogWindow));
        assertFalse(menu.isShowing());
        assertEquals(List.of("1"), reports);
    }
}
