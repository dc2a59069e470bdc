/*
 * Holds one reminder row together with its delivery-tracking columns: creation times and count,
 * delivery time and trigger key, erasure time, ignored flag and missed reason. The constructor
 * reads the base columns through ReminderRecord, then its own columns. It also provides helpers
 * that build the "uuid_._trigger" key used as nuuid and split it again. toDisplayItem turns these
 * values into a German status line, a colour and an optional detail list for the UI.
 */
package app.reminder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.util.DateParser;

public final class DeliveredReminder extends ReminderRecord {
    private final long lastCreated;
    private final int createdCount;
    private final long deliveredAt;
    private final String deliveredBy;
    private final long erasedAt;
    private final boolean ignored;
    private final MissedReason missedReason;

    /**
     * The cursor must stand on a row that has every entries column; a missing column throws
     * IllegalArgumentException, which is rethrown as ReminderDbException.
     */
    DeliveredReminder(Cursor cursor) throws ReminderDbException {
        super(cursor);
        try {
            lastCreated = cursor.getLong(cursor.getColumnIndexOrThrow("last_created"));
            createdCount = cursor.getInt(cursor.getColumnIndexOrThrow("created_count"));
            deliveredAt = cursor.getLong(cursor.getColumnIndexOrThrow("delivered"));
            deliveredBy = cursor.getString(cursor.getColumnIndexOrThrow("delivered_by"));
            erasedAt = cursor.getLong(cursor.getColumnIndexOrThrow("erased"));
            // Only a stored value of exactly 1 counts as ignored.
            ignored = cursor.getInt(cursor.getColumnIndexOrThrow("ignored")) == 1;
            String missedReason = cursor.getString(cursor.getColumnIndexOrThrow("missed_reason"));
            // A NULL column stays null; any unknown code becomes UNSPECFIED through fromCode.
            if (missedReason == null) this.missedReason = null;
            else this.missedReason = MissedReason.fromCode(missedReason);
        } catch (IllegalArgumentException e) {
            throw new ReminderDbException(e);
        }
    }

    /**
     * Used by ReminderDatabase.loadAll and findByNuuid, whose queries select all columns.
     */
    static ReminderDatabase.RowMapper deliveredRowMapper() {
        return new ReminderDatabase.RowMapper() {
            @Override
            public DeliveredReminder map(Cursor cursor) throws ReminderDbException {
                return new DeliveredReminder(cursor);
            }
        };
    }

    /**
     * For uuid "abc" and trigger 1000 the key is "abc_._1000"; ReminderDatabase.sync uses it as
     * the nuuid of one notification date.
     */
    public static String makeKey(String uuid, long trigger) {
        return uuid + "_._" + trigger;
    }

    /**
     * "abc_._1000" yields "abc"; a key consisting only of the separator, such as "_._", splits
     * into an empty array and yields null.
     */
    public static String uuidFromKey(String key) {
        String[] pieces = key.split(Pattern.quote("_._"));
        if (pieces.length > 0) return pieces[0];
        else return null;
    }

    public int getCreatedCount() {
        return createdCount;
    }

    public long getDeliveredAt() {
        return deliveredAt;
    }

    public String getDeliveredBy() {
        return deliveredBy;
    }

    public String getDeliveredByName() {
        ReminderScheduler.TriggerType type = getDeliveredType();
        // An unknown or missing trigger key is shown as "-" (fromKey gives DEFAULT for it).
        if (type == ReminderScheduler.TriggerType.DEFAULT && !type.key.equals(getDeliveredBy())) return "-";
        // Known trigger keys show the description of their type.
        return type.description;
    }

    public ReminderScheduler.TriggerType getDeliveredType() {
        return ReminderScheduler.TriggerType.fromKey(getDeliveredBy());
    }

    public DisplayItem toDisplayItem(Context ctx, boolean withDetails) {
        String timeText;
        String statusText;
        int statusColor;

        // Erasure takes precedence over delivery state; then comes delivered (ignored, late or on
        // time), and otherwise pending.
        if (0 < getErasedAt()) {
            statusText = "GELÖSCHT (" + DateParser.format(ctx, getErasedAt()) + ")";
            statusColor = Color.DKGRAY;
        } else {
            if (0 < getDeliveredAt()) {
                statusText = " (" + DateParser.format(ctx, getDeliveredAt()) + ")";
                if (isIgnored()) {
                    statusText = "IGNORIERT" + statusText;
                    statusColor = Color.RED;
                } else {
                    // mehr als 5 Minuten nach dem geplanten Zeitpunkt gilt als nachgeliefert
                    if (getDeliveredAt() > getTrigger() + 300000L) {
                        // With trigger 1,000,000 ms, a delivery at 1,300,001 is late, while one at
                        // exactly 1,300,000 still counts as delivered on time.
                        statusText = "NACHGELIEFERT" + statusText;
                    } else {
                        statusText = "AUSGELIEFERT" + statusText;
                    }
                    statusColor = Color.parseColor("#00b200");
                }
                // The trigger name and any missed reason are appended only for delivered
                // reminders.
                statusText += "\nAuslöser: " + getDeliveredByName();
                if (getMissedReason() != null) statusText += "\n Verspätungsgrund: " + getMissedReasonText();
            } else {
                statusText = "AUSSTEHEND";
                statusColor = Color.BLUE;
            }
        }

        timeText = DateParser.format(ctx, getTrigger());

        List<Pair<String, String>> items = new ArrayList<>();

        // Without details, items stays an empty list; with details it is wrapped as unmodifiable
        // after all eleven pairs are added.
        if (withDetails) {
            items.add(new Pair<>("Geplanter Zeitpunkt", DateParser.format(ctx, getTrigger())));
            items.add(new Pair<>("Nachricht", getMessage()));
            items.add(new Pair<>("Ignoriert", isIgnored() ? "Ja" : "Nein"));
            items.add(new Pair<>("Ausgeliefert am", DateParser.format(ctx, getDeliveredAt())));
            items.add(new Pair<>("Ausgeliefert von", getDeliveredByName()));
            items.add(new Pair<>("Verspätungsgrund", getMissedReasonText()));
            items.add(new Pair<>("Zuerst Erstellt am", DateParser.format(ctx, getCreated())));
            items.add(new Pair<>("Zuletzt Erstellt am", DateParser.format(ctx, getLastCreated())));
            items.add(new Pair<>("Anzahl der Erstellungen", getCreatedCount() + "x"));
            items.add(new Pair<>("Gelöscht am", DateParser.format(ctx, getErasedAt())));
            items.add(new Pair<>("NUUID", getNuuid()));
            items = Collections.unmodifiableList(items);
        }

        return new DisplayItem(timeText, statusText, statusColor, items);
    }

    public long getErasedAt() {
        return erasedAt;
    }

    public long getLastCreated() {
        return lastCreated;
    }

    /**
     * @return Beschreibung des Verspätungsgrunds
     */
    public String getMissedReasonText() {
        MissedReason reason = getMissedReason();
        // "-" stands in the UI for a reminder that has no recorded reason.
        if (reason == null) return "-";
        return reason.text;
    }

    public MissedReason getMissedReason() {
        return missedReason;
    }

    /**
     * @return true, wenn signalisiert wurde, dass die Erinnerung nicht registriert wurde,
     * sonst false
     */
    public boolean isIgnored() {
        return ignored;
    }

    /**
     * code is the four-letter value stored in the missed_reason column and matched by fromCode,
     * and text is the label shown to the user.
     */
    public enum MissedReason {
        NOT_CREATED("NOCR", "not created"),
        SERVICE_FAILURE("SVFL", "service failure"),
        DEVICE_OFF("DVOF", "device off"),
        UNSPECFIED("UNSP", "unspecified"),;

        public final String code;
        public final String text;

        private MissedReason(String code, String text) {
            this.code = code;
            this.text = text;
        }

        /**
         * Linear search over all constants; any code that matches none, including null, returns
         * UNSPECFIED.
         */
        public static MissedReason fromCode(String code) {
            MissedReason[] reasons = values();
            for (int i = 0; i < reasons.length; i++) {
                MissedReason reason = reasons[i];
                if (reason.code.equals(code)) return reason;
            }
            return UNSPECFIED;
        }
    }

    /**
     * Created only by toDisplayItem, because the constructor is private.
     */
    public static class DisplayItem {
        public final String time;
        public final String status;
        public final int color;
        public final List<Pair<String, String>> details;

        private DisplayItem(String time, String status, int color, List<Pair<String, String>> details) {
            this.time = time;
            this.status = status;
            this.color = color;
            this.details = details;
        }
    }
}
