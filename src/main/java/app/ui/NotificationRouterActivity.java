package app.ui;

/**
 * Target of notification taps: opens the pickup, the link or the default screen, then closes.
 */
public class NotificationRouterActivity extends RouterActivity {
}
