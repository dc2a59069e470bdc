/*
 * Sends each event as a package-scoped broadcast whose action is the package name plus ".event."
 * plus the constant's name, and registers receivers for that same action. fire with an
 * UpdateResult adds status, title, message and flag extras, which EventCallback reads back as
 * typed arguments. A listener passed to register is the one to pass to unregister later.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.server.DataSource;
import app.server.ServerState;

/**
 * The app's events, sent as broadcasts inside the app's package; listeners run on the main
 * thread.
 */
public enum AppEvent {
    CONFIG_CHANGED,
    DATAVIEW_CHANGED,
    REMINDER_RESET,
    DATASOURCE_UPDATE_TRIGGERED,
    DATASOURCE_UPDATE_COMPLETED,
    DATASOURCE_INIT_COMPLETED;

    /**
     * Adapts BroadcastReceiver so subclasses handle only the intent; onReceive is final.
     */
    public abstract static class EventListener extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            onEvent(intent);
        }

        public abstract void onEvent(Intent intent);
    }

    /** A listener for the data source's result: status, title, message and the relaunch flag. */
    public abstract static class EventCallback extends EventListener {
        @Override
        public final void onEvent(Intent intent) {
            String status = intent.getStringExtra("status");
            // A missing status gives null, but a present one must name a LoadStatus constant or
            // valueOf throws; missing title and message give null and a missing flag gives false.
            onEvent(status == null ? null : ServerState.LoadStatus.valueOf(status),
                    intent.getStringExtra("title"), intent.getStringExtra("message"),
                    intent.getBooleanExtra("flag", false));
        }

        public abstract void onEvent(ServerState.LoadStatus loadStatus, String title, String message, boolean flag);
    }

    private String action(Context ctx) {
        return ctx.getPackageName() + ".event." + name();
    }

    public void fire(Context ctx) {
        ctx.sendBroadcast(new Intent(action(ctx)).setPackage(ctx.getPackageName()));
    }

    public void fire(Context ctx, DataSource.UpdateResult result) {
        Intent intent = new Intent(action(ctx)).setPackage(ctx.getPackageName());
        // With a null result the event carries no extras, so an EventCallback gets null status,
        // title and message and a false flag.
        if (result != null) {
            intent.putExtra("status", result.outcome.name());
            intent.putExtra("title", result.title);
            intent.putExtra("message", result.message);
            intent.putExtra("flag", result.relaunch);
        }
        ctx.sendBroadcast(intent);
    }

    public EventListener register(Context ctx, EventListener listener) {
        IntentFilter filter = new IntentFilter(action(ctx));
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= 33)
            ctx.registerReceiver(listener, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            ctx.registerReceiver(listener, filter);
        // Returned so the caller can keep it for unregister.
        return listener;
    }

    public static void unregister(Context ctx, EventListener listener) {
        // A null listener, e.g. one never registered, is ignored.
        if (listener != null)
            ctx.unregisterReceiver(listener);
    }
}
