package app.push;

/**
 * The app's push message receiver, registered for the messaging event in the manifest.
 */
public class AppMessagingService extends MessagingService {
}
