/*
 * Drives ReminderRunner through its trigger types against a stub data server and checks the stored
 * reminders, shown notifications, the next alarm, broadcast events and the run log line each run
 * writes. The Reminders helper serves the data, runs jobs and exposes the last log line and the
 * current alarm. setUp allows exact alarms so the exact window is expected unless the app is
 * switched off. Scenarios cover first load, update and clear, the off switch, throttling of
 * supervisor and device events, and the restricted mode after a run that never finished.
 */
package app.reminder;

import static app.reminder.ReminderScheduler.TriggerType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.R;
import app.config.DatePeriod;
import app.laps.LapActivity;
import app.util.RunLog;
import app.util.StateStore;
import app.util.WidgetUpdater;
import settings.AppSettings;
import testutil.Reminders;
import testutil.AppScreens;

@RunWith(RobolectricTestRunner.class)
public class ReminderRunnerTest {
    private Application ctx;
    private Reminders r;
    private long now;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        r = new Reminders(ctx);
        now = Reminders.now();
        // Lets the runner schedule exact alarms; the WINDOW_EXACT checks below depend on it.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void tearDown() {
        r.stub.stop();
    }

    private List<Notification> notifications() {
        // All notifications currently posted on the shadow NotificationManager.
        return shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void initUpdateAndClear() throws Exception {
        // In ms from now: 10 minutes past, 2 minutes ahead, 1 hour and 2 hours ahead; the first
        // argument to serve lies a day back.
        long missed = now - 600000, due = now + 120000, next = now + 3600000, later = now + 7200000;
        r.serve(now - 86400000, missed, due, next, later);
        r.run(INIT_DATASOURCE);

        List<DeliveredReminder> list = ReminderScheduler.loadReminders(ctx);
        assertEquals(4, list.size());
        // The past reminder is recorded as ignored and not created, the one 2 minutes ahead is
        // delivered by this INDS run and posts the only notification, and the one an hour ahead
        // stays undelivered and becomes the exact alarm.
        assertTrue(list.get(0).isIgnored());
        assertEquals(DeliveredReminder.MissedReason.NOT_CREATED, list.get(0).getMissedReason());
        assertFalse(list.get(1).isIgnored());
        assertEquals("INDS", list.get(1).getDeliveredBy());
        assertEquals(0, list.get(2).getDeliveredAt());
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).matches("Restmüll, .*Hauptstraße 1.*"));
        assertTrue(shown.extras.getString(Notification.EXTRA_TITLE).endsWith("Erinnerung"));
        // The tap intent carries the date reference of the delivered reminder.
        assertEquals("r1", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("lap_notification_date_ref"));
        assertEquals(next, r.alarm().getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, r.alarm().getWindowLengthMs());
        // The log line lists the trigger type, then the steps of the run in order, ending with
        // setting the alarm.
        assertTrue(r.lastRun(), r.lastRun().matches(".*TT=INDS;UU=\\d+;UDS;NCP=.*NCA=.*;DSC;ALTR"));
        List<String> events = new ArrayList<>();
        for (Intent intent : shadowOf(ctx).getBroadcastIntents())
            events.add(intent.getAction().replace(ctx.getPackageName() + ".event.", ""));
        assertTrue(events.containsAll(List.of("DATASOURCE_UPDATE_TRIGGERED", "DATASOURCE_UPDATE_COMPLETED",
                "DATASOURCE_INIT_COMPLETED", "REMINDER_RESET")));

        // the server drops the next reminder, moves the later one and renames the street
        r.serve(now - 3600000, missed, due, later + 60000);
        r.stub.write("update.plist", r.stub.read("update.plist").replace("Hauptstraße 1", "Hauptstraße 2"));
        r.run(UPDATE_DATASOURCE);
        list = ReminderScheduler.loadReminders(ctx);
        // Five rows by trigger: the past and delivered reminders stay, the dropped one at an hour
        // and the moved one at two hours are kept but marked erased, and the new trigger a minute
        // after two hours is added with the renamed street.
        assertEquals(5, list.size());
        assertTrue(list.get(1).getMessage().contains("Hauptstraße 1")); // delivered: kept as shown
        assertTrue(list.get(2).getErasedAt() > 0 && list.get(3).getErasedAt() > 0);
        assertTrue(list.get(4).getMessage().contains("Hauptstraße 2"));
        // The alarm follows the moved reminder to its new time.
        assertEquals(later + 60000, r.alarm().getTriggerAtMs());
        assertEquals(later + 60000, ReminderScheduler.findReminder(list.get(4).getNuuid(), ctx).getTrigger());

        r.run(CLEAR_DATASOURCE);
        // Clearing removes every row, cancels the alarm and empties the stored dates.
        assertTrue(ReminderScheduler.loadReminders(ctx).isEmpty());
        assertNull(r.alarm());
        assertTrue(AppSettings.get(ctx).getServer().getSnapshot().getDates().isEmpty());
    }

    @Test
    public void switchedOffDeliversNothing() throws Exception {
        // Switches the app off before the first load.
        WidgetUpdater.setEnabled(ctx, false);
        r.serve(now - 86400000, now + 60000, now + 3600000);
        r.run(INIT_DATASOURCE);
        assertTrue(notifications().isEmpty());
        assertTrue(ReminderScheduler.loadReminders(ctx).isEmpty());
        // only the inexact fallback alarm at the end of the 4-hour window
        assertTrue(r.alarm().getTriggerAtMs() > now + 3600000);
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, r.alarm().getWindowLengthMs());
    }

    @Test
    public void theSwitchOfThePeriodScreenStartsAResetRun() throws Exception {
        long next = now + 3600000;
        r.serve(now - 86400000, next);
        r.run(INIT_DATASOURCE);
        assertEquals(next, r.alarm().getTriggerAtMs());
        // Opens the period screen and taps the alarm menu item, which queues a job that runJobs
        // then runs.
        LapActivity screen = AppScreens.open(ctx, DatePeriod.PeriodType.ALL);
        shadowOf(screen).clickMenuItem(R.id.aspect_alarm);
        r.runJobs();
        assertTrue(r.lastRun(), r.lastRun().contains("TT=RERE;"));
        // switched off: only the fallback alarm at the end of the 4-hour window
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, r.alarm().getWindowLengthMs());
    }

    @Test
    public void frequentSupervisorAndDuplicateDeviceEventsAreSkipped() throws Exception {
        r.serve(now - 86400000, now + 3600000);
        // A supervisor run right after setup is skipped, yet still logged, ending with SKIP.
        r.run(SUPERVISOR);
        assertTrue(r.lastRun(), r.lastRun().matches(".*TT=SPVR;UU=\\d+;SKIP"));
        // Five hours later the same trigger runs fully.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        r.run(SUPERVISOR);
        assertTrue(r.lastRun().contains("TT=SPVR;") && !r.lastRun().endsWith("SKIP"));

        // a device event right after a run does nothing, not even a log line
        int lines = RunLog.lines(ctx, RunLog.Source.SERVICE_RUN).size();
        r.run(DEVICE_EVENT);
        assertEquals(lines, RunLog.lines(ctx, RunLog.Source.SERVICE_RUN).size());
        // Backdating the last cycle run by five seconds is enough for the device event to run.
        StateStore.setTime(ctx, StateStore.Key.SERVICE_CYCLE_RUN, System.currentTimeMillis() - 5000);
        r.run(DEVICE_EVENT);
        assertTrue(r.lastRun().contains("TT=DEEV"));

        // a skipped supervisor event does not move the throttle: 5 h after a run, the next one runs
        ReminderRunner runner = new ReminderRunner(Robolectric.setupService(AppReminderJobService.class));
        // Counted from the last real run, the dispatches come at 0, 3 and 5 hours; the third runs
        // even though only 2 hours pass since the skipped one before it.
        for (int hours : new int[]{0, 3, 2}) {
            ShadowSystemClock.advanceBy(Duration.ofHours(hours));
            runner.dispatchEvent(SUPERVISOR);
            Reminders.settle();
        }
        assertFalse(r.lastRun(), r.lastRun().endsWith("SKIP"));
    }

    @Test
    public void crashedRunRestrictsBackgroundEvents() throws Exception {
        r.serve(now - 86400000, now + 3600000);
        // Different texts for the end and begin of a workload make the runner treat the last run
        // as one that began and never ended.
        StateStore.setText(ctx, StateStore.Key.SERVICE_CYCLE_RUN_WORKLOAD_END, "w0");
        StateStore.setText(ctx, StateStore.Key.SERVICE_CYCLE_RUN_WORKLOAD_BEGIN, "w1");
        r.run(ALARM);
        // The background alarm run ends with DSUR, records the unfinished workload and leaves the
        // stored dates empty.
        assertTrue(r.lastRun(), r.lastRun().matches(".*TT=ALRM;.*;DSUR"));
        assertEquals("w1", StateStore.getText(ctx, StateStore.Key.SERVICE_CYCLE_CRASH_DETECTED));
        assertTrue(AppSettings.get(ctx).getServer().getSnapshot().getDates().isEmpty());

        // a foreground trigger still updates, and its finished workload lifts the restriction
        r.run(UPDATE_DATASOURCE);
        assertTrue(r.lastRun().contains(";UDS;"));
        r.run(ALARM);
        assertFalse(r.lastRun().contains("DSUR"));
        // a time reset always runs restricted
        r.run(DEVICE_TIME_RESET);
        assertTrue(r.lastRun().matches(".*TT=TIME;.*;DSUR"));
    }
}
