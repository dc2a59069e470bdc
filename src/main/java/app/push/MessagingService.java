/*
 * Handles Firebase Cloud Messaging callbacks. A message with a notification payload is shown
 * through ServerNotifier as a LINK notification when its data carries link_url, and as a DEFAULT
 * notification otherwise; messages without one are only logged. Each new registration token is
 * passed to ServerNotifier.registerToken.
 */
package app.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.server.ServerNotifier;
import app.util.AppLog;

public abstract class MessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AppLog.log("FCM message reveived from: " + remoteMessage.getFrom());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            String title = notification.getTitle();
            String body = notification.getBody();
            Map data = remoteMessage.getData();
            String linkUrl = data == null ? null : (String) data.get("link_url");
            if (linkUrl == null) {
                ServerNotifier.showNotification(this, title, body, null, ServerNotifier.NotificationType.DEFAULT);
            } else {
                ServerNotifier.showNotification(this, title, body, linkUrl, ServerNotifier.NotificationType.LINK);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Called by Firebase whenever it issues a new token for this installation.
        ServerNotifier.registerToken(this, token);
    }
}
