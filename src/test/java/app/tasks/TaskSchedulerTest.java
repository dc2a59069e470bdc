/*
 * Checks both ways TaskScheduler starts work: execute runs a task at once on a background thread
 * named after its label, and run waits the given delay, measured on the main looper's clock,
 * before running its task on a thread named after its label. Each task records its thread name
 * into a shared array, and latches carry the result back to the test thread.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    @Test
    public void executeRunsOnANamedBackgroundThreadAndRunWaitsTheDelay() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Thread test = Thread.currentThread();
        // A one-element-per-task array, because the lambdas can only capture effectively final
        // locals; slot 0 is written by the execute task and slot 1 by the run task.
        String[] seen = new String[2];
        CountDownLatch executed = new CountDownLatch(1);
        TaskScheduler.execute(ctx, "ReminderServiceOnStartCommand", () -> {
            assertNotSame(test, Thread.currentThread());
            seen[0] = Thread.currentThread().getName();
            executed.countDown();
        });
        // Waiting on the latch before the name check ensures seen[0] has been written by the
        // background thread.
        assertTrue(executed.await(5, TimeUnit.SECONDS));
        assertEquals("ReminderServiceOnStartCommand", seen[0]);

        CountDownLatch delayed = new CountDownLatch(1);
        TaskScheduler.run(ctx, 3000, "NotificationShowMessage", () -> {
            seen[1] = Thread.currentThread().getName();
            delayed.countDown();
        });
        // Advancing the paused main looper by 2999 ms stays one millisecond short of the 3000 ms
        // delay, so the task must not have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        // The short real-time wait gives a wrongly early task the chance to count down; a false
        // result shows it did not.
        assertFalse(delayed.await(200, TimeUnit.MILLISECONDS));
        // The final millisecond reaches exactly 3000 ms, which is the point at which the delayed
        // task is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(delayed.await(5, TimeUnit.SECONDS));
        assertEquals("NotificationShowMessage", seen[1]);
    }
}
