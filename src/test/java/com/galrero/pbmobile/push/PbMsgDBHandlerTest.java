/*
 * Adds two pushed messages through PbMsgDBHandler, one with key fields and one without, then opens
 * the database file directly, read-only, and checks each row's stored columns.
 */
package com.galrero.pbmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: pushed messages kept in the app's SQLite database (pbmsgs.db). */
@RunWith(RobolectricTestRunner.class)
public class PbMsgDBHandlerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the handler keeps the first context it gets; this test's Application is the process's one
        PbMsgDBHandler.mInstance = null;
    }

    @Test
    public void pushedMessagesAreStoredWithTheirKeyFields() {
        PbMsgDBHandler db = PbMsgDBHandler.getInstance(app);
        JSONObject keyed = new JSONObject();
        // The four comma-separated values of "k" land in msgid, typeid, mode and cut, in that
        // order (88, 2, 1717200000, 1).
        keyed.put("k", "88,2,1717200000,1");
        keyed.put("p", "24,88");
        assertTrue(db.addMsg("委托提醒", "您的委托已成交", keyed) > 0);
        assertTrue(db.addMsg("系统消息", "欢迎使用", new JSONObject()) > 0);

        // Read-only access through the file path, so the check does not use the handler's own
        // connection.
        SQLiteDatabase read = SQLiteDatabase.openDatabase(app.getDatabasePath(PbMsgDBHandler.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Ordering by _id makes the first row the first message added.
        try (Cursor c = read.rawQuery("SELECT title, cont, msgid, typeid, mode, cut, readed, time FROM hdpromsg ORDER BY _id", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("委托提醒", c.getString(0));
            assertEquals("您的委托已成交", c.getString(1));
            assertEquals(88, c.getLong(2));
            assertEquals(2, c.getInt(3));
            assertEquals(1717200000, c.getInt(4));
            assertEquals(1, c.getInt(5));
            // A new message is stored as not yet read.
            assertEquals(0, c.getInt(6));
            assertTrue(c.getString(7).matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{2}"));
            // without "k" the key fields stay empty
            c.moveToNext();
            assertEquals("系统消息", c.getString(0));
            // Without "k", msgid and typeid are left NULL.
            assertTrue(c.isNull(2) && c.isNull(3));
        } finally {
            read.close();
        }
    }
}
