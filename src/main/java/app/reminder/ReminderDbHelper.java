/*
 * Opens "apreminder.db" at schema version 3 and creates the entries and meta tables. Any version
 * change, up or down, drops both tables and recreates them, which discards all stored reminders.
 */
package app.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ReminderDbHelper extends SQLiteOpenHelper {
    ReminderDbHelper(Context context) {
        super(context, "apreminder.db", null, 3);
    }

    static boolean deleteDatabase(Context context) {
        return context.deleteDatabase("apreminder.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE nuuid is the conflict target for ReminderDatabase's INSERT OR REPLACE, and
        // the created_count default of 1 fills in for fresh rows.
        db.execSQL("CREATE TABLE entries (id INTEGER PRIMARY KEY AUTOINCREMENT,nuuid VARCHAR UNIQUE NOT NULL,message TEXT NOT NULL,trigger DATETIME NOT NULL,created DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,last_created DATETIME DEFAULT NULL,created_count INTEGER NOT NULL DEFAULT 1,delivered DATETIME DEFAULT NULL,delivered_by VARCHAR DEFAULT NULL,missed_reason VARCHAR DEFAULT NULL,erased DATETIME DEFAULT NULL,ignored BOOLEAN NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX entries_erased_idx ON entries(erased)");
        db.execSQL("CREATE INDEX entries_nuuid_idx ON entries(nuuid)");
        db.execSQL("CREATE TABLE meta (updated DATETIME DEFAULT CURRENT_TIMESTAMP)");
        // Seeds the single meta row that writeLastUpdated updates; it yields 0 before the first
        // sync.
        db.execSQL("INSERT INTO meta(updated) VALUES(0)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade goes through the same drop-and-recreate path as an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS entries");
        db.execSQL("DROP TABLE IF EXISTS meta");
        onCreate(db);
    }
}
