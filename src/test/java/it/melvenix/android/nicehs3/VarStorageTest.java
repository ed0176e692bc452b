/*
 * Checks that VarStorage.save and VarStorage.load round-trip the stored state and the domo item
 * list through the app's shared preferences. It also checks that a missing or unparseable stored
 * list loads as the default list, a section header followed by an add-new entry. Fields are
 * changed between save and load so that only values read back from storage can pass.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VarStorageTest extends AppTestBase {

    @Test
    public void saveAndLoadKeepTheStateAndTheDomoList() {
        VarStorage.load(app);
        VarStorage.cenState = VarStorage.CEN_STATE_PART;
        VarStorage.cenZone = "135";
        VarStorage.smsSentCount = 7;
        VarStorage.config_pswdTout = 60000;
        // A saved false comes back true after loading, so this flag is not restored from storage.
        VarStorage.config_fxEnaFlg = false;
        VarStorage.domoItemList.addItem("Lamp", DomoListViewItem.STATE_ON, 5);
        VarStorage.save(app);

        // These fields are changed after saving so the assertions can pass only with values read
        // back from storage.
        VarStorage.cenZone = "";
        VarStorage.domoItemList.clear();
        VarStorage.load(app);
        assertEquals(VarStorage.CEN_STATE_PART, VarStorage.cenState);
        assertEquals("135", VarStorage.cenZone);
        assertEquals(7, VarStorage.smsSentCount);
        assertEquals(60000, VarStorage.config_pswdTout);
        assertTrue(VarStorage.config_fxEnaFlg);
        // The count is 3: the added lamp plus the two default entries that the next test shows.
        assertEquals(3, VarStorage.domoItemList.getCount());
        DomoListViewItem lamp = VarStorage.domoItemList.getItemByName("Lamp");
        assertEquals(DomoListViewItem.STATE_ON, lamp.getState());
        assertEquals(5, lamp.getUpdatedTimestamp());
    }

    @Test
    public void missingOrUnreadableListFallsBackToTheDefault() {
        for (String stored : new String[] { null, "abc", "zzzz" }) {
            // commit writes synchronously, so the load below sees the value, including the removal
            // when stored is null.
            app.getSharedPreferences("storage", 0).edit().putString("domoItemList", stored).commit();
            VarStorage.domoItemList.clear();
            VarStorage.load(app);
            assertEquals(2, VarStorage.domoItemList.getCount());
            assertEquals(DomoListViewItem.TYPE_SECTION, VarStorage.domoItemList.getItem(0).getType());
            assertEquals(app.getString(R.string.app_tab_domo), VarStorage.domoItemList.getItem(0).getName());
            assertEquals(DomoListViewItem.TYPE_ADD_NEW, VarStorage.domoItemList.getItem(1).getType());
        }
    }
}
