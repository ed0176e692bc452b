/*
 * Checks the other tab's event list, filled from DbMessage rows written before start. It covers
 * newest-first order with text and time, single and bulk deletion through confirmation dialogs,
 * the query button's SMS, and a fresh confirmation after rotation.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class OtherActivityTest extends AppTestBase {

    @Test
    public void messagesAreListedDeletedAndQueried() {
        long second = 1700000000000L;
        SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
        // Two messages one minute apart; the trailing spaces are kept as stored.
        DbMessage.insert(db, "First ", second - 60000);
        DbMessage.insert(db, "Second ", second);
        db.close();
        startMain();
        OtherActivity other = tab("other");
        LinearLayout list = other.findViewById(R.id.otherMsgContainer);
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        assertEquals("Second ", text(newest, R.id.otherMessageMsg));
        // The list shows time before date, while the delete confirmation below puts date before
        // time and the text after a blank line.
        assertEquals(new SimpleDateFormat("HH:mm, dd/MM/yy").format(new Date(second)), text(newest, R.id.otherMessageTimestamp));

        click(newest.findViewById(R.id.otherMessageDeleteButton));
        assertEquals(app.getString(R.string.other_eve_menu_delete) + " " + new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(second))
                + " ?\n\nSecond ", text(dialog().getWindow().getDecorView(), R.id.customAlertMsg));
        press(dialog(), "OK");
        assertEquals(1, list.getChildCount());
        assertEquals("First ", text(list.getChildAt(0), R.id.otherMessageMsg));

        // The left button empties the table after confirmation, and the right one sends "?" to the
        // central.
        click(other.findViewById(R.id.otherButtonLeft));
        assertEquals(app.getString(R.string.other_eve_msg_delete_all_confirm), text(dialog().getWindow().getDecorView(), R.id.customAlertMsg));
        press(dialog(), "OK");
        assertEquals(0, list.getChildCount());
        assertEquals("", ReceivingTest.storedMessages(app));

        click(other.findViewById(R.id.otherButtonRight));
        assertEquals("?", sentSms());

        // A rotation with the confirmation open: the new screen asks again.
        click(other.findViewById(R.id.otherButtonLeft));
        // Kept to compare with the dialog the recreated activity shows.
        Dialog asked = dialog();
        main = controller.recreate().get();
        click(((OtherActivity) tab("other")).findViewById(R.id.otherButtonLeft));
        assertNotSame(asked, dialog());
    }
}
