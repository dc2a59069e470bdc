package app.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates of the server's plists ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", local time) and their display. */
public final class DateParser {
    private DateParser() {
    }

    /** Null when the text is neither form. */
    public static Date parse(String value) {
        if (value == null)
            return null;
        String text = value.trim();
        // Any text longer than 10 characters is read as a date with time.
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        // A new format is created per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing: impossible dates such as "2024-02-30" give null.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Date and time in the device's formats. */
    public static String format(Context ctx, long millis) {
        Date date = new Date(millis);
        return android.text.format.DateFormat.getDateFormat(ctx).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(ctx).format(date);
    }

    /** A list header such as "Montag, 05.02.2024". */
    public static String formatDate(Date date) {
        // Uses German day names regardless of the device language.
        return new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMANY).format(date);
    }

    /** The day of the date: its midnight in millis, the same for every time of that day. */
    public static long getTimeOfDay(Date date) {
        return startOfDay(date);
    }

    public static long startOfDay(Date date) {
        // Uses the default time zone, so the same instant can fall on a different day elsewhere.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long startOfToday() {
        return startOfDay(new Date());
    }

    /** Day of the month today, e.g. 17. */
    public static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day of the month tomorrow; on the 31st of January it is 1.
     */
    public static int tomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
