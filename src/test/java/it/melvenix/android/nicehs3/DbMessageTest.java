/*
 * Runs DbMessage's insert, get, update and delete calls against a real database file, and checks
 * their return values and the newest-first order that getAll gives.
 */
package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class DbMessageTest extends AppTestBase {

    @Test
    public void messagesAreStoredReadUpdatedAndDeleted() {
        SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
        DbMessage.insert(db, "a", 10);
        DbMessage.insert(db, "b", 30);
        DbMessage.insert(db, "c", 20);
        // Timestamps 30, 20 and 10 give b, c, a, because getAll orders newest first.
        assertEquals("b|c|a|", ReceivingTest.storedMessages(app));

        Cursor all = DbMessage.getAll(db);
        all.moveToLast();
        long idA = all.getLong(0);
        all.close();
        Cursor one = DbMessage.get(db, idA);
        // No move is made before reading, so get returns its cursor on the row; column 1 is the
        // text and column 2 the timestamp.
        assertEquals("a", one.getString(1));
        assertEquals(10, one.getLong(2));
        one.close();
        Cursor none = DbMessage.get(db, 999);
        assertEquals(0, none.getCount());
        none.close();

        // Timestamp 40 moves the updated row to the front.
        assertTrue(DbMessage.update(db, idA, "a2", 40));
        assertFalse(DbMessage.update(db, 999, "x", 1));
        assertEquals("a2|b|c|", ReceivingTest.storedMessages(app));

        // Each call returns whether a row went away, so deleting twice or emptying an empty table
        // gives false.
        assertTrue(DbMessage.delete(db, idA));
        assertFalse(DbMessage.delete(db, idA));
        assertTrue(DbMessage.deleteAll(db));
        assertFalse(DbMessage.deleteAll(db));
        db.close();
    }
}
