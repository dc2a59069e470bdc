/*
 * Checks how stored reminder rows are loaded and turned into display items: status text, colour,
 * and the detail list shown when details are asked for. Rows are written straight into the entries
 * table with the insert helper, so each case sets its delivery, ignore, reason and erase columns
 * exactly.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeliveredReminderTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    /**
     * Puts one row per reminder; null Long and String arguments store NULL in that column. Created
     * is always set one day before the trigger.
     */
    private void insert(SQLiteDatabase db, String uuid, long trigger, Long delivered, String by, int ignored, String reason, Long erased) {
        ContentValues row = new ContentValues();
        row.put("nuuid", DeliveredReminder.makeKey(uuid, trigger));
        row.put("message", "Papier - " + uuid);
        row.put("trigger", trigger);
        row.put("created", trigger - 86400000);
        row.put("delivered", delivered);
        row.put("delivered_by", by);
        row.put("ignored", ignored);
        row.put("missed_reason", reason);
        row.put("erased", erased);
        db.insert("entries", null, row);
    }

    @Test
    public void listAndStatusTexts() {
        long t = 1700000000000L;
        SQLiteDatabase db = new ReminderDbHelper(ctx).getWritableDatabase();
        // Inserted out of trigger order; the status array below expects loadReminders to return
        // them by trigger: ontime, ignored, late, erased, pending.
        insert(db, "late", t + 3000, t + 3000 + 600000, "BOOT", 0, "DVOF", null);
        insert(db, "pending", t + 5000, null, null, 0, null, null);
        insert(db, "ontime", t + 1000, t + 1000 + 60000, "ALRM", 0, null, null);
        insert(db, "ignored", t + 2000, t + 2000 + 600000, "LNCH", 1, "NOCR", null);
        insert(db, "erased", t + 4000, t + 4000, "ALRM", 0, null, t + 9000);
        db.close();

        List<DeliveredReminder> list = ReminderScheduler.loadReminders(ctx);
        String[] status = {"AUSGELIEFERT (", "IGNORIERT (", "NACHGELIEFERT (", "GELÖSCHT (", "AUSSTEHEND"};
        // A late delivery uses the same green as an on-time one; only the status text tells them
        // apart.
        int[] colors = {Color.parseColor("#00b200"), Color.RED, Color.parseColor("#00b200"), Color.DKGRAY, Color.BLUE};
        for (int i = 0; i < 5; i++) {
            // With false the item carries no details.
            DeliveredReminder.DisplayItem item = list.get(i).toDisplayItem(ctx, false);
            assertTrue(item.status, item.status.startsWith(status[i]));
            assertEquals(colors[i], item.color);
            assertTrue(item.details.isEmpty());
        }
        // Index 2 is the late row: BOOT shows as reboot and DVOF as device off; index 1 is the
        // ignored row, whose NOCR shows as not created.
        String late = list.get(2).toDisplayItem(ctx, false).status;
        assertTrue(late, late.endsWith("\nAuslöser: reboot\n Verspätungsgrund: device off"));
        assertTrue(list.get(1).toDisplayItem(ctx, false).status.contains("Verspätungsgrund: not created"));

        DeliveredReminder pending = ReminderScheduler.findReminder(DeliveredReminder.makeKey("pending", t + 5000), ctx);
        List<android.util.Pair<String, String>> details = pending.toDisplayItem(ctx, true).details;
        // Entries 4 and 5 read "-" for this undelivered row, and the last entry is the key, built
        // as uuid, "_._" and trigger.
        assertEquals(11, details.size());
        assertEquals("Papier - pending", details.get(1).second);
        assertEquals("-", details.get(4).second);
        assertEquals("-", details.get(5).second);
        assertEquals("1x", details.get(8).second);
        assertEquals("pending_._" + (t + 5000), details.get(10).second);
        // A key with no row gives null rather than an exception.
        assertNull(ReminderScheduler.findReminder("missing_._1", ctx));
    }
}
