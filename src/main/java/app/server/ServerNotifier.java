package app.server;

import android.content.Context;

import app.util.AppLog;

/**
 * Shows the server's push messages and registers this install's push token with the server.
 */
public final class ServerNotifier {
    public enum NotificationType {
        DEFAULT,
        LINK
    }

    private static final int NOTIFICATION_ID = -2000000;

    private ServerNotifier() {
    }

    public static void showNotification(Context context, String title, String message, String linkUrl, NotificationType type) {
        if (type == NotificationType.LINK)
            NotificationHelper.showSoundNotification(context, NOTIFICATION_ID, title, message, linkUrl);
        else
            NotificationHelper.showBasicNotification(context, NOTIFICATION_ID, title, message, false);
    }

    public static void registerToken(Context context, String token) {
        AppLog.info("FCM registration: " + ServerApi.updateFcmRegistration(context, token, false));
    }
}
