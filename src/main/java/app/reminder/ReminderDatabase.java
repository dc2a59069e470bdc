/*
 * Keeps pickup reminders in the SQLite entries table and the time of the last data change in the
 * one-row meta table. sync merges a DataSnapshot in one transaction. Every notification date of
 * every pickup becomes a row keyed by its nuuid: existing live rows get a fresh message, new keys
 * are inserted with any earlier delivery history kept, and live rows missing from the snapshot are
 * marked erased. The query methods read due, next-due or all rows through a RowMapper, and
 * markDelivered records the outcome. An instance holds its connection open until close.
 */
package app.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.config.DataSnapshot;
import app.util.AppLog;
import schedule.model.Pickup;

final class ReminderDatabase {
    private final ReminderDbHelper openHelper;
    private final SQLiteDatabase db;
    /**
     * Cached copy of meta.updated; it is read when the database opens and changed only after a
     * sync commits.
     */
    private long lastUpdated;

    public ReminderDatabase(Context context, boolean readOnly) throws ReminderDbException {
        try {
            openHelper = new ReminderDbHelper(context);
            if (readOnly)
                db = openHelper.getReadableDatabase();
            else
                db = openHelper.getWritableDatabase();
            // The open and the first read fail together as one ReminderDbException, so a
            // constructed instance always has its cache filled.
            lastUpdated = readLastUpdated();
        } catch (SQLiteException e) {
            throw new ReminderDbException(e);
        }
    }

    static boolean deleteDatabase(Context context) {
        return ReminderDbHelper.deleteDatabase(context);
    }

    /**
     * Maps rows in cursor order and closes the cursor; a query with no rows gives an empty list.
     */
    private List readAll(Cursor cursor, RowMapper mapper) throws ReminderDbException {
        List list = new ArrayList();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(mapper.map(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * @return Liste von eindeutigen Kennungen
     */
    private Set readNuuids() throws ReminderDbException {
        // Only rows that are not erased count, so sync treats a key of an erased row as new and
        // revives that row.
        Cursor cursor = db.query("entries", new String[]{"nuuid"}, "erased IS NULL", null, null, null, null);
        Set nuuids = new HashSet();
        if (cursor.moveToFirst()) {
            int nuuidIndex;
            try {
                nuuidIndex = cursor.getColumnIndexOrThrow("nuuid");
            } catch (IllegalArgumentException e) {
                throw new ReminderDbException(e);
            }
            while (!cursor.isAfterLast()) {
                String nuuid = cursor.getString(nuuidIndex);
                nuuids.add(nuuid);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return nuuids;
    }

    private String buildMessage(Pickup pickup) {
        // A complete notification message, when the pickup has one, is used verbatim.
        String message = pickup.getFullNotificationMessage();
        if (message != null) {
            return message;
        }
        String title = pickup.getCategory().getName();
        String detail = pickup.getNotificationMessage();
        // A hidden location is treated the same as a missing address.
        String address = pickup.isLocationHidden() ? null : pickup.getLocation().getFullAddress();
        if (address == null) {
            if (detail != null) {
                return title + " - " + detail;
            }
            return title;
        }
        // With an address the parts are joined by commas, e.g. "Title, Detail, Address"; without it
        // by " - ".
        return (detail != null ? title + ", " + detail : title) + ", " + address;
    }

    private long readLastUpdated() throws ReminderDbException {
        // Returns 0 when the connection is not open.
        if (null == db || !db.isOpen()) return 0;
        try {
            // Limit "1" reads a single meta row; an empty table also yields 0.
            Cursor cursor = db.query("meta", new String[]{"updated"}, null, null, null, null, null, "1");
            long updated;
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                updated = cursor.getLong(cursor.getColumnIndexOrThrow("updated"));
            } else {
                updated = 0;
            }
            cursor.close();
            return updated;
        } catch (SQLiteException e) {
            throw new ReminderDbException(e);
        }
    }

    /**
     * Markiert Einträge als gelöscht
     *
     * @param nuuids nuuids der Einträge
     * @param now    Zeitpunkt des Löschens
     * @return true, wenn Einträge gelöscht wurden, sonst false
     */
    private boolean eraseEntries(Collection nuuids, long now) {
        // The same values are applied to every key, and the result is true when at least one row
        // changed.
        ContentValues cv = new ContentValues();
        cv.put("erased", now);
        int count = 0;
        Iterator it = nuuids.iterator();
        while (it.hasNext()) {
            String nuuid = (String) it.next();
            String[] whereArgs = new String[]{nuuid};
            count += db.update("entries", cv, "nuuid=?", whereArgs);
        }
        return count > 0;
    }

    private boolean upsertEntry(Pickup pickup, String nuuid, long created, long trigger, boolean isNew) {
        String message = buildMessage(pickup);
        // INSERT OR REPLACE resolves through the UNIQUE nuuid column: the subqueries copy the old
        // row's id, delivery fields, ignored flag and first creation time, while message, trigger
        // and last_created are new. erased is not listed, so it returns to NULL. For a key with no
        // row, id NULL makes a new id, and the NULL count takes the column default of 1 under
        // REPLACE. An erased row with count 2 comes back live with count 3.
        if (isNew) {
            // Vorhandene Werte (id, Auslieferung, erste Erstellung) bleiben erhalten, der Zähler wird erhöht
            String separator = ",";
            // sqlEscapeString wraps the value in single quotes and doubles any embedded quote,
            // because these values are concatenated into raw SQL.
            String quotedNuuid = DatabaseUtils.sqlEscapeString(nuuid);
            String sql = "INSERT OR REPLACE INTO entries" +
                    "(id,message,nuuid,trigger,delivered,delivered_by,ignored,missed_reason,created,last_created,created_count)" +
                    " VALUES(" +
                    "COALESCE((SELECT id FROM entries WHERE nuuid = " + quotedNuuid + "), NULL)" + separator +
                    DatabaseUtils.sqlEscapeString(message) + separator +
                    quotedNuuid + separator + "'" + trigger + "'" + separator +
                    "COALESCE((SELECT delivered FROM entries WHERE nuuid = " + quotedNuuid + "), NULL)" + separator +
                    "COALESCE((SELECT delivered_by FROM entries WHERE nuuid = " + quotedNuuid + "), NULL)" + separator +
                    "COALESCE((SELECT ignored FROM entries WHERE nuuid = " + quotedNuuid + "), 0)" + separator +
                    "COALESCE((SELECT missed_reason FROM entries WHERE nuuid = " + quotedNuuid + "), NULL)" + separator +
                    "COALESCE((SELECT created FROM entries WHERE nuuid = " + quotedNuuid + "), '" + created + "')" +
                    separator + "'" + created + "'" + separator +
                    "COALESCE((SELECT created_count+1 FROM entries WHERE nuuid = " + quotedNuuid + "), NULL)" +
                    ")";
            db.execSQL(sql);
            return true;
        } else {
            // For known keys only the message is refreshed, and only while the row is undelivered,
            // so delivered rows keep the text they were delivered with.
            ContentValues cv = new ContentValues();
            cv.put("message", message);
            int count = db.update("entries", cv, "nuuid=? AND delivered IS NULL", new String[]{nuuid});
            return count > 0;
        }
    }

    private boolean writeLastUpdated(long timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("updated", timestamp);
        // No where clause, so every meta row is set; onCreate seeds exactly one.
        return db.update("meta", cv, null, null) > 0;
    }

    public void close() {
        try {
            openHelper.close();
        } catch (SQLiteException e) {
            AppLog.error(e);
        }
    }

    public List loadAll() throws ReminderDbException {
        // Returns null rather than an empty list when the connection is closed.
        if (null == db || !db.isOpen()) return null;
        try {
            // Includes erased and delivered rows, ordered by ascending trigger.
            return readAll(db.query("entries", null, null, null, null, null, "trigger ASC"), DeliveredReminder.deliveredRowMapper());
        } catch (SQLiteException e) {
            throw new ReminderDbException(e);
        }
    }

    /**
     * @param nuuid eindeutige Kennung des Eintrags
     * @return Eintrag mit der angegebenen Kennung, sofern vorhanden,
     * sonst {@code null}
     */
    public DeliveredReminder findByNuuid(String nuuid) throws ReminderDbException {
        if (null == db || !db.isOpen()) return null;
        try {
            // nuuid is unique, so the list holds at most one row.
            List list = readAll(db.query("entries", null, "nuuid=?", new String[]{nuuid},
                    null, null, null), DeliveredReminder.deliveredRowMapper());
            if (list.size() == 0) return null;
            return (DeliveredReminder) list.get(0);
        } catch (SQLiteException e) {
            throw new ReminderDbException(e);
        }
    }

    /**
     * @return Zeitpunkt, zu dem der Datensatz zuletzt aktualisiert wurde,
     * als Millisekunden seit 01.01.1970
     */
    long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Nächster Eintrag, der noch nicht ausgeliefert wurde und dessen Zeit nach dem
     * übergebenen Zeitpunkt liegt.
     *
     * @param now aktuelle Zeit als Millisekunden seit 01.01.1970
     */
    public ReminderRecord findNextDue(Context c, long now) throws ReminderDbException {
        if (null == db || !db.isOpen()) return null;
        try {
            // Strictly later than now, earliest first, limited to one row; only the five columns
            // ReminderRecord needs are selected.
            List list = readAll(db.query("entries",
                    new String[]{"id", "nuuid", "message", "trigger", "created"},
                    "erased IS NULL AND delivered IS NULL AND trigger >?", new String[]{now + ""},
                    null, null, "trigger ASC", "1"), ReminderRecord.rowMapper());
            if (list.size() == 0) return null;
            return (ReminderRecord) list.get(0);
        } catch (SQLiteException e) {
            throw new ReminderDbException(e);
        }
    }

    /**
     * Einträge, die noch nicht ausgeliefert wurden und deren Zeit vor und zum
     * übergebenen Zeitpunkt liegt.
     *
     * @param now aktuelle Zeit als Millisekunden seit 01.01.1970
     */
    public List findDue(Context c, long now) throws ReminderDbException {
        if (null == db || !db.isOpen()) return null;
        try {
            // trigger <= now, newest first; for the same now, a row at exactly now falls here and
            // not in findNextDue.
            return readAll(
                    db.query("entries", new String[]{"id", "nuuid", "message", "trigger", "created"},
                            "erased IS NULL AND delivered IS NULL AND trigger<=?", new String[]{now + ""},
                            null, null, "trigger DESC"), ReminderRecord.rowMapper());
        } catch (SQLiteException e) {
            throw new ReminderDbException(e);
        }
    }

    /**
     * Markiert einen Eintrag als ausgeliefert.
     */
    public boolean markDelivered(ReminderRecord reminder, long timestamp, String deliveredByKey, boolean ignored, String missedReason) throws ReminderDbException {
        try {
            ContentValues cv = new ContentValues();
            cv.put("delivered", timestamp);
            cv.put("delivered_by", deliveredByKey);
            // The boolean is stored as 1 or 0, which DeliveredReminder reads back by comparing
            // with 1.
            cv.put("ignored", ignored);
            // With a null reason the column keeps its current value.
            if (missedReason != null) {
                cv.put("missed_reason", missedReason);
            }
            // Matches by numeric id, not by nuuid.
            int count = db.update("entries", cv, "id=?", new String[]{reminder.getId() + ""});
            return count > 0;
        } catch (SQLiteException e) {
            throw new ReminderDbException(e);
        }
    }

    /**
     * Synchronisiert den Erinnerungsdatensatz anhand eines DataSnapshot
     *
     * @param snapshot Entpacktes Abholdaten, aus dem die neuen Erinnerungen entnommen
     *                 werden sollen
     * @return true nach erfolgreicher Synchronisierung, false wenn kein Snapshot
     * übergeben wurde
     */
    boolean sync(DataSnapshot snapshot) throws ReminderDbException {
        // A missing snapshot returns false, while a closed connection throws.
        if (null == snapshot) return false;
        if (null == db || !db.isOpen())
            throw new ReminderDbException("reminder database closed");

        // The stored time is the snapshot's change time, whereas now stamps the creation and
        // erasure of rows.
        long updated = snapshot.getLastChanged().getTime();
        long now = System.currentTimeMillis();
        Collection pickups = snapshot.getDates();

        try {
            db.beginTransaction();

            // Read inside the transaction, so the live-key set and the writes see the same rows.
            Set nuuids = readNuuids();

            Iterator it = pickups.iterator();
            while (it.hasNext()) {
                Pickup pickup = (Pickup) it.next();

                String uuid = pickup.getUuid();
                List notificationDates = pickup.getNotificationDates();
                Iterator jt = notificationDates.iterator();
                while (jt.hasNext()) {
                    Date date = (Date) jt.next();
                    long trigger = date.getTime();

                    String nuuid = DeliveredReminder.makeKey(uuid, trigger);
                    if (nuuids.contains(nuuid)) {
                        // Removing matched keys leaves only the keys the snapshot no longer
                        // contains. With stored A_1 and A_2 and a snapshot of A_2 and A_3, A_2 is
                        // updated, A_3 is inserted and A_1 is erased.
                        nuuids.remove(nuuid);
                        upsertEntry(pickup, nuuid, now, trigger, false);
                    } else {
                        upsertEntry(pickup, nuuid, now, trigger, true);
                    }
                }
            }

            eraseEntries(nuuids, now);
            writeLastUpdated(updated);

            // Any exception before this point leaves the transaction unmarked, and endTransaction
            // in finally then rolls back every change.
            db.setTransactionSuccessful();

            // The cache changes only after a successful commit, so a failed sync leaves the old
            // value.
            lastUpdated = updated;
            return true;
        } catch (SQLiteException e) {
            throw new ReminderDbException(e);
        } finally {
            try {
                // Errors from ending the transaction are logged instead of thrown, so they never
                // replace the exception from the try block.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (SQLiteException e) {
                AppLog.error(e);
            }
        }
    }

    /**
     * Lets one readAll build either base records or DeliveredReminder rows.
     */
    interface RowMapper {
        ReminderRecord map(Cursor cursor) throws ReminderDbException;
    }
}
