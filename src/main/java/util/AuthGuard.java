package util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayDeque;

import app.server.ServerSession;

/**
 * Keeps the launch from looping between login and session checks: after a login the session is
 * checked once more before the home opens, and logins in quick succession are stopped.
 */
public final class AuthGuard {

    /**
     * One counter for both check methods. After a login, canProceedAfterLogin passes at 0, then
     * canContinue passes at 1 and stops at 2.
     */
    private static final int MAX_CHECKS = 2;
    private static final int MAX_LOGINS = 5;
    private static final long LOGIN_WINDOW_MS = 60_000;

    private static int checks;
    private static final ArrayDeque<Long> logins = new ArrayDeque<>();

    private AuthGuard() {
    }

    /** A login asked for its new session to be checked again: starts a new round of checks. */
    public static synchronized boolean needsReauthentication(Context context) {
        // Always returns true. Resets the round and records the login time for isLoginBlocked.
        checks = 0;
        logins.addLast(SystemClock.elapsedRealtime());
        return true;
    }

    /** The first check after a login runs the launch once more. */
    public static synchronized boolean canProceedAfterLogin(Context context) {
        return checks++ == 0;
    }

    /** Further checks go on until the limit; then the launch opens the home. */
    public static synchronized boolean canContinue(Context context) {
        return checks++ < MAX_CHECKS;
    }

    /** More than MAX_LOGINS logins within a minute stop the launch. */
    public static synchronized boolean isLoginBlocked(Context context) {
        long now = SystemClock.elapsedRealtime();
        // Drops logins older than 60 s. Six logins within the last minute block the launch; five
        // do not.
        while (!logins.isEmpty() && now - logins.peekFirst() > LOGIN_WINDOW_MS) {
            logins.removeFirst();
        }
        return logins.size() > MAX_LOGINS;
    }

    /** An activity going away or being recreated must not navigate. */
    public static boolean isNavigationBlocked(Activity activity) {
        // Not synchronized, as it only reads the activity.
        return activity.isDestroyed() || activity.isChangingConfigurations();
    }

    /** The launch commands a login page may return: "relaunch" and "logout". */
    public static boolean handleLaunchCommand(String payload, Activity activity) {
        if ("relaunch".equals(payload)) {
            ServerSession.relaunch(activity);
            return true;
        }
        if ("logout".equals(payload)) {
            ServerSession.logout(activity, false);
            return true;
        }
        return false;
    }
}
