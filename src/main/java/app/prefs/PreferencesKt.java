package app.prefs;

import l0.f_2;

import r8.l_2;

public abstract class PreferencesKt {
    /**
     * A stored value is returned as is, and the default is used only when the lookup gives null.
     */
    public static final Object getOrDefault(f_2 preferences, f_2.a_2 key, Object defaultValue) {
        l_2.e(preferences, "<this>");
        l_2.e(key, "key");
        Object value = preferences.b(key);
        return value == null ? defaultValue : value;
    }
}
