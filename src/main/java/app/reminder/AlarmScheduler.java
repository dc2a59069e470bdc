/*
 * Schedules and cancels the app's single wake-up alarm. Both operations build an equal broadcast
 * PendingIntent with request code 100, the action package name plus ".alarm" and the receiver
 * class from the settings. Because of that, cancelAlarm removes what scheduleAlarm set, and
 * rescheduling replaces the pending alarm instead of adding a second one.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import settings.AppSettings;
import app.util.StateStore;

public abstract class AlarmScheduler {
    static void cancelAlarm(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        am.cancel(buildAlarmPendingIntent(c));
    }

    private static Intent buildAlarmIntent(Context c) {
        String action = c.getPackageName() + ".alarm";
        Class<?> alarmClass = AppSettings.get(c).getScreens().getAlarmReceiverClass();
        return new Intent(action, null, c, alarmClass);
    }

    private static PendingIntent buildAlarmPendingIntent(Context c) {
        return PendingIntent.getBroadcast(c, 100, buildAlarmIntent(c),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void scheduleAlarm(Context context, long tAlarm, boolean preferExact) {
        PendingIntent pendingIntent = buildAlarmPendingIntent(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 on, an exact alarm is used only when the caller asks for one and the
            // app may schedule exact alarms; otherwise the alarm is inexact but can still fire in
            // idle mode.
            boolean exact = preferExact && am.canScheduleExactAlarms();
            if (exact)
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tAlarm, pendingIntent);
            else
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tAlarm, pendingIntent);
        } else {
            // Before Android 12 the alarm is always exact, and preferExact is not consulted.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tAlarm, pendingIntent);
        }

        // Records in StateStore that the alarm was reset and the wall-clock time it is expected to
        // fire.
        StateStore.mark(context, StateStore.Key.ALARM_RESET);
        StateStore.setTime(context, StateStore.Key.NEXT_ALARM_EXPECTED, tAlarm);
    }
}
