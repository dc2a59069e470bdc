package app.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import settings.AppSettings;

/**
 * The app's switches (reminders on/off, kept in preferences; debug and dispatch from the
 * settings) and the update of its home-screen widgets.
 */
public final class WidgetUpdater {
    private static final String KEY_ENABLED = "reminders_enabled";
    private static final String KEY_PACKAGE = "package_name";
    private static final String KEY_CALENDAR_MODE = "widget_calendar_mode";
    private static Context appContext;

    private WidgetUpdater() {
    }

    /**
     * Stores the application context, or the given one when there is none, so refresh() can work
     * without a context. Until some method here has been called, refresh() does nothing.
     */
    private static Context keep(Context ctx) {
        appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return appContext;
    }

    /** The reminder switch; off until the user turns it on. */
    public static boolean isEnabled(Context ctx) {
        return AppPreferences.get(keep(ctx)).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context ctx, boolean enabled) {
        AppPreferences.get(keep(ctx)).edit().putBoolean(KEY_ENABLED, enabled).apply();
        // apply() updates the in-memory preferences at once, so refresh() already sees the new
        // switch.
        refresh();
    }

    /** Reminders are switched on and may be dispatched. */
    public static boolean isAlarmActive(Context ctx) {
        return isEnabled(ctx) && isDispatchEnabled();
    }

    public static boolean isDebugEnabled() {
        return AppSettings.isDebug();
    }

    public static boolean isDispatchEnabled() {
        return AppSettings.isDispatchEnabled();
    }

    /** The data package the server serves to this app. */
    public static void setPackageName(Context ctx, String packageName) {
        AppPreferences.putString(keep(ctx), KEY_PACKAGE, packageName);
    }

    public static Bundle buildUpdate(Context ctx, boolean calendarMode) {
        keep(ctx);
        Bundle update = new Bundle();
        update.putBoolean(KEY_CALENDAR_MODE, calendarMode);
        update.putBoolean(KEY_ENABLED, isEnabled(ctx));
        return update;
    }

    /** Keeps the update and asks the app's widgets, if any are placed, to redraw. */
    public static void apply(Context ctx, Bundle update) {
        keep(ctx);
        // Stored before the widget check, so the mode persists with no widget placed and refresh()
        // can read it back.
        AppPreferences.get(ctx).edit().putBoolean(KEY_CALENDAR_MODE, update.getBoolean(KEY_CALENDAR_MODE)).apply();
        if (!isWidgetActive(ctx))
            return;
        // setPackage keeps the broadcast to this app's own receivers.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(ctx.getPackageName());
        intent.putExtras(update);
        ctx.sendBroadcast(intent);
    }

    public static boolean isWidgetActive(Context ctx) {
        keep(ctx);
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        if (manager == null)
            return false;
        // Only this app's providers count; one placed widget of any of them is enough.
        for (AppWidgetProviderInfo info : manager.getInstalledProviders())
            if (info.provider.getPackageName().equals(ctx.getPackageName())
                    && manager.getAppWidgetIds(info.provider).length > 0)
                return true;
        return false;
    }

    /** Redraws the widgets with the current switches. */
    public static void refresh() {
        Context ctx = appContext;
        if (ctx != null)
            apply(ctx, buildUpdate(ctx, AppPreferences.get(ctx).getBoolean(KEY_CALENDAR_MODE, false)));
    }
}
