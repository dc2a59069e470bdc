/*
 * Keeps, in one private preferences file, a time and an optional text for each Key, under
 * "<KEY>.time" and "<KEY>.text", so SERVICE_START uses "SERVICE_START.time". mark and setText
 * stamp the current clock, while setTime stores any given value.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Times and texts of the service's state markers, kept across runs. Writing a text stamps the
 * key's time as well.
 */
public final class StateStore {
    public enum Key {
        SERVICE_START,
        SERVICE_DESTROY,
        SERVICE_CANCELLED,
        SERVICE_CYCLE_RUN,
        SERVICE_CYCLE_RUN_WORKLOAD_BEGIN,
        SERVICE_CYCLE_RUN_WORKLOAD_END,
        SERVICE_CYCLE_CRASH_DETECTED,
        SERVICE_CYCLE_RECOVERY,
        NEXT_ALARM_EXPECTED,
        NEXT_REMINDER_ALARM_EXPECTED,
        ALARM_RESET,
        DEVICE_REBOOT,
        DEVICE_SHUTDOWN
    }

    private static final String NAME = "state_store";

    private StateStore() {
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void mark(Context ctx, Key key) {
        setTime(ctx, key, System.currentTimeMillis());
    }

    public static void setTime(Context ctx, Key key, long time) {
        // commit writes synchronously, so the time is on disk when this returns; an earlier time
        // simply overwrites a later one.
        prefs(ctx).edit().putLong(key.name() + ".time", time).commit();
    }

    /** 0 when the key was never written. */
    public static long getTime(Context ctx, Key key) {
        return prefs(ctx).getLong(key.name() + ".time", 0);
    }

    public static void setText(Context ctx, Key key, String text) {
        prefs(ctx).edit().putString(key.name() + ".text", text)
                .putLong(key.name() + ".time", System.currentTimeMillis()).commit();
    }

    public static String getText(Context ctx, Key key) {
        // null when no text was ever set, even if the key already has a time from mark or setTime.
        return prefs(ctx).getString(key.name() + ".text", null);
    }
}
