/*
 * Static access to one private SharedPreferences file; writes use apply, so they return before the
 * change reaches disk.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences file (cached config, last seen news, switches, server domain). */
public final class AppPreferences {
    public static final String NAME = "app_preferences";

    private AppPreferences() {
    }

    /**
     * Package-private so other classes in app.util can read the same file.
     */
    static SharedPreferences get(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        return get(ctx).getString(key, defaultValue);
    }

    public static void putString(Context ctx, String key, String value) {
        get(ctx).edit().putString(key, value).apply();
    }

    /**
     * Removes every key in the file, not only those written through putString.
     */
    public static void clear(Context ctx) {
        get(ctx).edit().clear().apply();
    }
}
