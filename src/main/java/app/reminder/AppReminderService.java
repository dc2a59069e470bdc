package app.reminder;

import android.content.Context;
import android.content.Intent;

import app.util.AppLog;

/**
 * The app's long-running reminder service, started when the app launches.
 */
public class AppReminderService extends ReminderService {
    public static void start(Context context) {
        Intent intent = new Intent(context, AppReminderService.class);
        // The trigger key tells the service that this start came from an app launch.
        intent.putExtra("type", ReminderScheduler.TriggerType.APPLICATION_LAUNCH.key);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // a process started in the background may not start services (Android 8+); the jobs still run
            AppLog.error(e);
        }
    }
}
