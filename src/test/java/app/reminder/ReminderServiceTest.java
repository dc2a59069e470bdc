/*
 * Starts the reminder service as the app does at launch and checks its first run, the hourly
 * wake-up of its background thread and a clean stop. awaitRun polls the run log until a run of the
 * wanted type shows up, because the runs happen on the service's own thread.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import app.util.StateStore;
import testutil.Reminders;

@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {
    private Application ctx;
    private Reminders reminders;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        reminders = new Reminders(ctx);
    }

    @After
    public void tearDown() {
        reminders.stub.stop();
    }

    /**
     * Settles up to 300 times and returns the last log line once it holds the trigger type, or
     * null if it never appears.
     */
    private String awaitRun(String type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Reminders.settle();
            if (reminders.lastRun().contains("TT=" + type))
                return reminders.lastRun();
        }
        return null;
    }

    @Test
    public void launchRunHourlySupervisorAndCleanStop() throws Exception {
        // The one served reminder is an hour ahead; the first argument to serve lies a day before
        // it.
        long next = Reminders.now() + 3600000;
        reminders.serve(next - 86400000, next);
        // the app started the service at launch
        Intent started = shadowOf(ctx).getNextStartedService();
        assertEquals(AppReminderService.class.getName(), started.getComponent().getClassName());

        // Creates the service with the intent the app sent and delivers one start command.
        ServiceController<AppReminderService> controller = Robolectric.buildService(AppReminderService.class, started).create().startCommand(0, 1);
        // The launch run loads the data and sets the exact alarm to the served reminder.
        assertTrue(awaitRun("LNCH").contains(";DSC"));
        assertEquals(next, reminders.alarm().getTriggerAtMs());
        assertEquals(1, ReminderScheduler.loadReminders(ctx).size());

        // the thread's hourly wake-up is a supervisor run (skipped within 4 hours of boot)
        Thread thread = ReflectionHelpers.getField(controller.get(), "backgroundThread");
        Object lock = ReflectionHelpers.getField(thread, "lock");
        synchronized (lock) {
            lock.notifyAll();
        }
        assertTrue(awaitRun("SPVR").endsWith(";SKIP"));

        // Destroying the service must end the thread within two seconds and record the destroy
        // time.
        controller.destroy();
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertTrue(StateStore.getTime(ctx, StateStore.Key.SERVICE_DESTROY) > 0);
    }
}
