/*
 * Robolectric tests that call AppMessagingService directly. receive() passes the service a
 * RemoteMessage built from an optional title and data, then reads back the notification posted
 * under id -2000000. A second test checks that new push tokens are recorded by the stub server in
 * fcm-tokens.txt, both before and after login. Each test instance gets its own service from
 * Robolectric.setupService.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import testutil.DataServer;
import testutil.Reminders;
import testutil.AppScreens;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final AppMessagingService service = Robolectric.setupService(AppMessagingService.class);

    /**
     * A null title builds a message without a notification part. Reminders.settle() runs before
     * the lookup, which returns null when nothing was posted under that id.
     */
    private Notification receive(String title, Map<String, String> data) throws InterruptedException {
        service.onMessageReceived(new RemoteMessage("sender", title == null ? null : new RemoteMessage.Notification(title, "Text"), data));
        Reminders.settle();
        return shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(-2000000);
    }

    @Test
    public void messagesShowDefaultAndLinkNotifications() throws Exception {
        // A message with only a link and no title posts no notification.
        assertNull(receive(null, Map.of("link_url", "http://127.0.0.1/x")));
        Notification plain = receive("Hinweis", null);
        assertEquals("Hinweis", plain.extras.getString(Notification.EXTRA_TITLE));
        // A notification without link_url has no content intent.
        assertNull(plain.contentIntent);
        Notification link = receive("Neu", Map.of("link_url", "http://127.0.0.1/app/info.html"));
        assertEquals("Neu", link.extras.getString(Notification.EXTRA_TITLE));
        // The link rides as the link_url extra on the intent saved inside the PendingIntent.
        assertEquals("http://127.0.0.1/app/info.html", shadowOf(link.contentIntent).getSavedIntent().getStringExtra("link_url"));
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        DataServer stub = new DataServer(ctx);
        try {
            service.onNewToken("token-before-login");
            // the login dialog's login sends the token the server refused
            AppScreens.launchHome(stub);
            // The token from before login reaches the server only once the login has happened.
            assertEquals("token-before-login", stub.read("fcm-tokens.txt").trim());
            service.onNewToken("token-1");
            // A later token is appended on a new line, giving "token-before-login\ntoken-1".
            assertEquals("token-before-login\ntoken-1", stub.read("fcm-tokens.txt").trim());
        } finally {
            stub.stop();
        }
    }
}
