/*
 * Checks that an alarm firing and device broadcasts each end up as a pending job tagged with a
 * type, and that a boot after a recorded shutdown marks a reminder due during the off time as
 * missed for that reason. Each test builds a Reminders helper in setUp, which brings a stub server
 * that tearDown stops again. The main looper is idled after every send so receivers have run
 * before the pending jobs or stored times are read.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util.StateStore;
import testutil.Reminders;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private Application ctx;
    private Reminders reminders;
    private long now;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        reminders = new Reminders(ctx);
        now = Reminders.now();
    }

    @After
    public void tearDown() {
        reminders.stub.stop();
    }

    /**
     * Reads the "type" extra of every pending JobScheduler job; the order is the scheduler's, so
     * callers compare with containsAll plus a size check, or with a single element.
     */
    private List<String> pendingTypes() {
        List<String> types = new ArrayList<>();
        for (JobInfo job : ctx.getSystemService(JobScheduler.class).getAllPendingJobs())
            types.add(job.getExtras().getString("type"));
        return types;
    }

    private void broadcast(String action) {
        ctx.sendBroadcast(new Intent(action));
        // Runs queued main-thread work so the receiver has handled the intent before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmAndDeviceEventsReachTheRunner() throws Exception {
        AlarmScheduler.scheduleAlarm(ctx, now + 60000, true);
        // Fires the first scheduled alarm's PendingIntent directly instead of waiting a minute of
        // clock time.
        shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ALRM"), pendingTypes());

        broadcast(Intent.ACTION_BOOT_COMPLETED);
        broadcast(Intent.ACTION_SHUTDOWN);
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        broadcast(Intent.ACTION_TIME_CHANGED);
        broadcast(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);
        broadcast("some.other.ACTION");
        assertTrue(pendingTypes().containsAll(List.of("ALRM", "BOOT", "DEEV", "UPGR", "TIME", "ALRP")));
        // The alarm plus six broadcasts are seven triggers, but exactly six jobs of six distinct
        // types may exist, so one trigger must add none.
        assertEquals(6, pendingTypes().size());
        assertTrue(StateStore.getTime(ctx, StateStore.Key.DEVICE_REBOOT) >= now);
        assertTrue(StateStore.getTime(ctx, StateStore.Key.DEVICE_SHUTDOWN) >= now);
    }

    @Test
    public void reminderMissedWhileDeviceWasOffIsMarkedDeviceOff() throws Exception {
        // In ms before now: the earlier reminder fired 30 minutes ago and the later one 10 minutes
        // ago; with the shutdown stored 20 minutes ago, only the later one falls in the off time.
        long off = now - 600000, before = now - 1800000;
        reminders.serve(now - 86400000, before, off);
        SQLiteDatabase db = new ReminderDbHelper(ctx).getWritableDatabase();
        // Writes two undelivered rows straight into the entries table, keyed by makeKey(uuid,
        // trigger) as the lookups below expect.
        for (int i = 0; i < 2; i++) {
            ContentValues row = new ContentValues();
            long trigger = i == 0 ? before : off;
            row.put("nuuid", DeliveredReminder.makeKey("r" + i, trigger));
            row.put("message", "Restmüll");
            row.put("trigger", trigger);
            row.put("created", now - 3600000);
            db.insert("entries", null, row);
        }
        db.close();
        StateStore.setTime(ctx, StateStore.Key.DEVICE_SHUTDOWN, now - 1200000);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Runs the BOOT job queued by the broadcast.
        reminders.runJobs();

        assertTrue(reminders.lastRun().contains("TT=BOOT"));
        assertEquals(DeliveredReminder.MissedReason.DEVICE_OFF,
                ReminderScheduler.findReminder(DeliveredReminder.makeKey("r1", off), ctx).getMissedReason());
        DeliveredReminder earlier = ReminderScheduler.findReminder(DeliveredReminder.makeKey("r0", before), ctx);
        // It fired before the shutdown, so it gets no device-off reason and is delivered by the
        // boot run instead.
        assertEquals(DeliveredReminder.MissedReason.UNSPECFIED, earlier.getMissedReason());
        assertEquals("BOOT", earlier.getDeliveredBy());
    }
}
