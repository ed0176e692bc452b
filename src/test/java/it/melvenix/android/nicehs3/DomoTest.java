/*
 * Checks the home-automation tab: how DomoActivity's list shows stored items between a section row
 * and an add-new row, and how its dialogs add, rename and delete items and save them to
 * VarStorage. It also checks which SMS commands an item's menu sends, how replies change the
 * item's row, and how DomoListViewItemList sorts and looks up items. Row positions shift as items
 * are added, because the list is re-sorted by name after each change.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DomoTest extends AppTestBase {

    ListView list;

    void openDomo() {
        DomoActivity domo = tab("domo");
        list = domo.findViewById(R.id.domoList);
    }

    /**
     * Returns a fresh view from the adapter, not the one on screen, so it reflects the adapter's
     * data at the time of the call.
     */
    View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    void tapRow(int position) {
        list.performItemClick(row(position), position, 0);
        idle();
    }

    String names() {
        StringBuilder names = new StringBuilder();
        // Walks the stored list itself, so the section's name and the add-new row's empty name
        // appear too.
        for (int i = 0; i < VarStorage.domoItemList.getCount(); i++) {
            names.append(VarStorage.domoItemList.getItem(i).getName()).append('|');
        }
        return names.toString();
    }

    void addItem(String name, int state, long time) {
        // Loading first keeps the items already stored; sort and save put the new item where the
        // activity will read it.
        VarStorage.load(app);
        VarStorage.domoItemList.addItem(name, state, 0).setUpdatedTimestamp(time);
        VarStorage.domoItemList.sort();
        VarStorage.save(app);
    }

    @Test
    public void rowsShowNameStateAndTime() {
        long time = 1700000000000L;
        addItem("Lamp", DomoListViewItem.STATE_ON, time);
        addItem("Pump", DomoListViewItem.STATE_UPDATING, time);
        addItem("Vent", DomoListViewItem.STATE_OFF, time);
        startMain();
        openDomo();
        ListAdapter adapter = list.getAdapter();
        // Three items plus the section row at 0 and the add-new row at 4 make five, and only the
        // section row is disabled.
        assertEquals(5, adapter.getCount());
        assertEquals(app.getString(R.string.app_tab_domo), text(row(0), R.id.domoListViewAdapterItemName));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(4));
        assertEquals(app.getString(R.string.domo_menu_add_new), ((android.widget.TextView) row(4)).getText().toString());

        View lamp = row(1);
        assertEquals("Lamp", text(lamp, R.id.domoListViewAdapterItemName));
        assertEquals("State: on", text(lamp, R.id.domoListViewAdapterItemState));
        assertEquals(new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(time)), text(lamp, R.id.domoListViewAdapterItemUpdated));
        assertEquals(R.drawable.domo_st_on, icon(lamp));
        View pump = row(2);
        // An updating item shows no time, even though one was set, and gets the unknown icon.
        assertEquals("State: updating", text(pump, R.id.domoListViewAdapterItemState));
        assertEquals("", text(pump, R.id.domoListViewAdapterItemUpdated));
        assertEquals(R.drawable.domo_st_unknown, icon(pump));
        assertEquals(R.drawable.domo_st_off, icon(row(3)));
    }

    static int icon(View row) {
        // getCreatedFromResId is Robolectric's record of the resource the drawable was loaded
        // from.
        return shadowOf(((ImageView) row.findViewById(R.id.domoListViewAdapterItemIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void itemsAreAddedEditedAndDeleted() {
        startMain();
        openDomo();
        // On the empty list, row 1 is the add-new row; OK with an empty name keeps the dialog
        // open.
        tapRow(1);
        DomoEditDialog add = (DomoEditDialog) dialog();
        assertEquals(app.getString(R.string.domo_edit_dialog_title_add), text(add.getWindow().getDecorView(), R.id.domoEditTitle));
        press(add, "OK");
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.domoEditName)).setText("Lamp");
        press(add, "OK");
        // With Lamp added, the add-new row moves to 2, and Fan then sorts ahead of Lamp.
        tapRow(2);
        ((EditText) dialog().findViewById(R.id.domoEditName)).setText("Fan");
        press(dialog(), "OK");
        assertEquals("Home automation|Fan|Lamp||", names());
        VarStorage.load(app);
        assertEquals("Home automation|Fan|Lamp||", names());

        // Row 2 is now Lamp; renamed to Bell, it sorts first.
        tapRow(2);
        press(dialog(), "Edit");
        DomoEditDialog edit = (DomoEditDialog) dialog();
        assertEquals("Edit Lamp", text(edit.getWindow().getDecorView(), R.id.domoEditTitle));
        assertEquals("Lamp", text(edit.getWindow().getDecorView(), R.id.domoEditName));
        ((EditText) edit.findViewById(R.id.domoEditName)).setText("Bell");
        press(edit, "OK");
        assertEquals("Home automation|Bell|Fan||", names());

        // Row 2 is now Fan.
        tapRow(2);
        press(dialog(), "Delete");
        Dialog asked = dialog();
        // A rotation with the confirmation open: the new screen asks again.
        main = controller.recreate().get();
        openDomo();
        tapRow(2);
        press(dialog(), "Delete");
        assertNotSame(asked, dialog());
        assertEquals("Delete Fan?", text(dialog().getWindow().getDecorView(), R.id.customAlertMsg));
        press(dialog(), "OK");
        VarStorage.load(app);
        assertEquals("Home automation|Bell||", names());
        // The section, Bell and add-new rows remain.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void itemMenuSendsItsCommands() {
        addItem("Lamp", DomoListViewItem.STATE_OFF, 0);
        startMain();
        openDomo();
        tapRow(1);
        assertEquals("Lamp", text(dialog().getWindow().getDecorView(), R.id.customListTitle));
        press(dialog(), "Update state");
        // Update state sends the name followed by " ?", and shows the row as updating until the
        // reply arrives.
        assertEquals("Lamp ?", sentSms());
        assertEquals("State: updating", text(row(1), R.id.domoListViewAdapterItemState));
        // A reply of name, state and OK sets the item's state.
        deliver("Lamp OFF OK");
        tapRow(1);
        press(dialog(), "Switch ON");
        assertEquals("Lamp ON", sentSms());
        deliver("Lamp ON OK");
        assertEquals("State: on", text(row(1), R.id.domoListViewAdapterItemState));
        tapRow(1);
        press(dialog(), "Switch OFF");
        assertEquals("Lamp OFF", sentSms());
    }

    @Test
    public void listSortsByTypeThenNameAndFindsByName() {
        DomoListViewItemList items = new DomoListViewItemList();
        items.addItem("", 0, 0).setType(DomoListViewItem.TYPE_ADD_NEW);
        items.addItem("b", 0, 0);
        items.addItem("Z", 0, 0).setType(DomoListViewItem.TYPE_SECTION);
        items.addItem("a", 0, 0);
        items.addItem("A", 0, 0).setType(DomoListViewItem.TYPE_SECTION);
        items.sort();
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < items.getCount(); i++) {
            order.append(items.getItem(i).getName()).append(items.getItem(i).getType()).append('|');
        }
        // Sections come first, then plain items, then the add-new row, whatever the type numbers;
        // names set the order within each type.
        assertEquals("A1|Z1|a0|b0|2|", order.toString());

        // By name in any case: "a" first meets the section "A"; by position, only the exact name.
        assertSame(items.getItem(0), items.getItemByName("a"));
        assertEquals(2, items.getItemPosByName("a"));
        assertSame(items.getItem(3), items.getItemByName("B"));
        assertEquals(-1, items.getItemPosByName("B"));
        assertNull(items.getItemByName("c"));
    }
}
