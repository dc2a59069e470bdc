/*
 * Returns the value stored in preferences under key, or defaultValue when none is stored; both the
 * preferences and the key must be non-null.
 */
package app.prefs;

import androidx.datastore.preferences.core.Preferences;

import kotlin.jvm.internal.Intrinsics;

public abstract class PreferencesKt {
    public static final Object getOrDefault(Preferences preferences, Preferences.Key key, Object defaultValue) {
        Intrinsics.checkNotNullParameter(preferences, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        Object value = preferences.get(key);
        return value == null ? defaultValue : value;
    }
}
