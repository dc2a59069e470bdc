package app.server;

import android.content.Context;

import app.util.AppLog;
import app.util.AppPreferences;

/**
 * Shows the server's push messages and registers this install's push token with the server.
 */
public final class ServerNotifier {
    public enum NotificationType {
        DEFAULT,
        LINK
    }

    /**
     * Every server message is shown under this one id.
     */
    private static final int NOTIFICATION_ID = -2000000;
    private static final String PENDING_TOKEN = "pending_fcm_token";

    private ServerNotifier() {
    }

    public static void showNotification(Context context, String title, String message, String linkUrl, NotificationType type) {
        if (type == NotificationType.LINK)
            NotificationHelper.showSoundNotification(context, NOTIFICATION_ID, title, message, linkUrl);
        else
            NotificationHelper.showBasicNotification(context, NOTIFICATION_ID, title, message, false);
    }

    /** A token the server refuses for want of a session is kept for registerPendingToken. */
    public static void registerToken(Context context, String token) {
        ServerApi.FcmRegistrationStatus status = ServerApi.updateFcmRegistration(context, token, false);
        AppLog.info("FCM registration: " + status);
        // Any other status clears the kept token, so only a refusal for want of a session keeps it
        // for another try.
        AppPreferences.putString(context, PENDING_TOKEN, status == ServerApi.FcmRegistrationStatus.UNAUTHENTICATED ? token : null);
    }

    /** Sends the kept token once, after a login. */
    public static void registerPendingToken(Context context) {
        String token = AppPreferences.getString(context, PENDING_TOKEN, null);
        if (token != null) {
            // If the server still refuses for want of a session, the token is kept again.
            registerToken(context, token);
        }
    }
}
