/*
 * Keeps, per Source, a rolling list of timestamped lines joined by newlines in one private
 * preferences entry; record reads, appends, trims and writes it back.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The last lines of each source's run log, newest last. */
public final class RunLog {
    public enum Source {
        SERVICE_RUN
    }

    private static final String NAME = "run_log";

    private RunLog() {
    }

    /**
     * Synchronized so concurrent calls do not lose each other's line between read and write.
     */
    public static synchronized void record(Context ctx, Source source, long time, String message, int keep) {
        // Copied because lines may return a fixed-size list.
        List<String> lines = new ArrayList<>(lines(ctx, source));
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).format(new Date(time));
        // Newlines are replaced because lines splits the stored text on them.
        lines.add(stamp + " " + message.replace('\n', ' '));
        // Drops from the front, e.g. keep 3 with four lines leaves the newest three.
        while (lines.size() > keep)
            lines.remove(0);
        prefs(ctx).edit().putString(source.name(), String.join("\n", lines)).commit();
    }

    public static List<String> lines(Context ctx, Source source) {
        String text = prefs(ctx).getString(source.name(), "");
        return text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split("\n"));
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
