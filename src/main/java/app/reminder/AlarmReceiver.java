/*
 * Maps each broadcast it receives to a reminder trigger type and hands it to
 * ReminderScheduler.schedule. Boot and shutdown also leave a mark in StateStore first, and an
 * action it does not know returns without scheduling.
 */
package app.reminder;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.StateStore;

/**
 * Receives the reminder alarm and the device events that need a reminder run, and schedules it.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ReminderScheduler.TriggerType type;
        // The app's own alarm action is the package name plus ".alarm", so a package named p
        // listens for "p.alarm".
        if ((context.getPackageName() + ".alarm").equals(action)) {
            type = ReminderScheduler.TriggerType.ALARM;
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            StateStore.mark(context, StateStore.Key.DEVICE_REBOOT);
            type = ReminderScheduler.TriggerType.BOOT;
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            StateStore.mark(context, StateStore.Key.DEVICE_SHUTDOWN);
            type = ReminderScheduler.TriggerType.DEVICE_EVENT;
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            type = ReminderScheduler.TriggerType.PACKAGE_UPGRADE;
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            type = ReminderScheduler.TriggerType.DEVICE_TIME_RESET;
        } else if (AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED.equals(action)) {
            type = ReminderScheduler.TriggerType.ALARM_PERMISSION;
        } else {
            // Any other action, a null one included, ends here, so nothing is scheduled.
            return;
        }
        ReminderScheduler.schedule(context, type);
    }
}
