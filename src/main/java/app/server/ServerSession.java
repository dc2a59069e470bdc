package app.server;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

/** The user's session on the server (the session cookie shared with the WebView). */
public final class ServerSession {
    public enum Status {
        AUTHENTICATED,
        UNAUTHENTICATED,
        MAINTENANCE,
        UNREACHABLE
    }

    public interface AuthCallback {
        void onResult(Status status);
    }

    public interface LogoutCallback {
        /** The server's status code of the logout (-1/0 without an answer). */
        void onResult(int statusCode);
    }

    private ServerSession() {
    }

    static Status toStatus(ServerApi.VersionStatus version) {
        switch (version) {
            case OK:
                return Status.AUTHENTICATED;
            case UNAUTHENTICATED:
                return Status.UNAUTHENTICATED;
            case MAINTENANCE:
                return Status.MAINTENANCE;
            default:
                // Every other version status counts as unreachable.
                return Status.UNREACHABLE;
        }
    }

    /** Checks the session by the version call in the background; retry asks once more when unreachable. */
    public static void authenticate(Context context, boolean retry, AuthCallback callback) {
        // Uses the application context, so the thread holds no activity.
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Status status = toStatus(ServerApi.getVersionStatus(app));
            // At most two version calls are made; the second only after an unreachable first.
            if (status == Status.UNREACHABLE && retry)
                status = toStatus(ServerApi.getVersionStatus(app));
            final Status result = status;
            // The callback always runs on the main thread.
            main.post(() -> callback.onResult(result));
        }, "session-check").start();
    }

    /** Ends the session on the server and drops its cookies; reports on the main thread. */
    public static void logout(Context context, LogoutCallback callback) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int status = ServerApi.logout(app);
            main.post(() -> {
                // Cookies are dropped only after the server call, so the logout request still
                // carries the session. They are dropped whatever the status.
                CookieManager.getInstance().removeAllCookies(null);
                callback.onResult(status);
            });
        }, "session-logout").start();
    }

    /** Restarts the app at its launch screen, which logs out (clearing the preferences if asked). */
    public static void logout(Context context, boolean clearPrefs) {
        Intent intent = launchIntent(context);
        intent.putExtra("lap_logout", true);
        intent.putExtra("lap_clear_prefs", clearPrefs);
        context.startActivity(intent);
    }

    /** Starts the app again at its launch screen. */
    public static void relaunch(Context context) {
        context.startActivity(launchIntent(context));
    }

    private static Intent launchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher intent, a bare ACTION_MAIN for this package is used.
        if (intent == null)
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        // NEW_TASK lets a non-activity context start it. CLEAR_TASK drops the existing task, so
        // the launch screen starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}
