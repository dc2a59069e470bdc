/*
 * Holds the five core columns of a reminder row (id, nuuid, message, trigger, created) as
 * immutable values read once from the cursor's current row. DeliveredReminder extends it with the
 * delivery columns.
 */
package app.reminder;

import android.database.Cursor;

class ReminderRecord {
    private final int id;
    private final String nuuid;
    private final String message;
    private final long trigger;
    private final long created;

    /**
     * The cursor must stand on a row; a missing column throws IllegalArgumentException, which is
     * rethrown as ReminderDbException.
     */
    ReminderRecord(Cursor cursor) throws ReminderDbException {
        try {
            id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            nuuid = cursor.getString(cursor.getColumnIndexOrThrow("nuuid"));
            message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
            trigger = cursor.getLong(cursor.getColumnIndexOrThrow("trigger"));
            created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));
        } catch (IllegalArgumentException e) {
            throw new ReminderDbException(e);
        }
    }

    /**
     * Used by findDue and findNextDue, whose queries select exactly these five columns.
     */
    static ReminderDatabase.RowMapper rowMapper() {
        return new ReminderDatabase.RowMapper() {
            @Override
            public ReminderRecord map(Cursor cursor) throws ReminderDbException {
                return new ReminderRecord(cursor);
            }
        };
    }

    public long getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getNuuid() {
        return nuuid;
    }

    public long getTrigger() {
        return trigger;
    }
}
