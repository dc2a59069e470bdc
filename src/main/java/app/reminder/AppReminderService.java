package app.reminder;

import android.content.Context;
import android.content.Intent;

/**
 * The app's long-running reminder service, started when the app launches.
 */
public class AppReminderService extends ReminderService {
    public static void start(Context context) {
        Intent intent = new Intent(context, AppReminderService.class);
        intent.putExtra("type", ReminderScheduler.TriggerType.APPLICATION_LAUNCH.key);
        context.startService(intent);
    }
}
