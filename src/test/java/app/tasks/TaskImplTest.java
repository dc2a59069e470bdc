/*
 * Checks the task classes: continuations that pass on results, failures and cancellation, chaining
 * to a returned task, listener calls on cancellation, the one-shot settle rule, CompletionSource
 * and timed tasks. Most listeners run on the DIRECT executor, and the assertions right after each
 * setResult rely on continuations having run before it returns. Timed tasks depend on the main
 * looper, which the last test advances by hand.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskImplTest {
    private final Executor direct = ListenerExecutors.DIRECT;

    /**
     * Waits up to five seconds for the task to complete, with any outcome, through a completion
     * listener that counts down a latch.
     */
    private static void await(Task task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        task.addListener(ListenerExecutors.DIRECT, t -> done.countDown());
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void continuationsPassResultsFailuresAndCancellation() {
        TaskImpl source = new TaskImpl();
        // The continuation receives the settled source task; 21 doubled gives 42.
        Task doubled = source.continueWith(direct, t -> (Integer) t.getResult() * 2);
        source.setResult(21);
        assertEquals(42, doubled.getResult());

        TaskImpl failing = new TaskImpl();
        Task out = failing.continueWith(direct, t -> t.getResult());
        IllegalStateException boom = new IllegalStateException("boom");
        failing.setException(boom);
        // A continuation that calls getResult on a failed task passes on the same exception
        // object.
        assertSame(boom, out.getException());

        TaskImpl canceled = new TaskImpl();
        List<String> calls = new ArrayList<>();
        Task skipped = canceled.continueWith(direct, t -> calls.add("called"));
        canceled.setCanceled();
        // A canceled source cancels the follow-on task without calling its function.
        assertTrue(skipped.isCanceled());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void chainedContinuationTakesTheReturnedTasksOutcome() throws Exception {
        TaskImpl source = new TaskImpl();
        TaskImpl inner = new TaskImpl();
        Task chained = source.continueWithTask(direct, t -> inner);
        source.setResult("first");
        inner.setResult("second");
        await(chained);
        // The chained task ends with the inner task's result, not the source's.
        assertEquals("second", chained.getResult());

        TaskImpl other = new TaskImpl();
        Task nothing = other.continueWithTask(direct, t -> null);
        other.setResult("x");
        // Returning null in place of a task makes the chained task fail with NullPointerException.
        assertTrue(nothing.getException() instanceof NullPointerException);

        TaskImpl canceledInner = new TaskImpl();
        TaskImpl third = new TaskImpl();
        Task chainedCancel = third.continueWithTask(direct, t -> canceledInner);
        third.setResult("y");
        canceledInner.setCanceled();
        await(chainedCancel);
        // A canceled inner task cancels the chained one too.
        assertTrue(chainedCancel.isCanceled());
    }

    @Test
    public void cancellationNotifiesOnlyCancelListeners() {
        TaskImpl task = new TaskImpl();
        List<String> calls = new ArrayList<>();
        // Success and failure listeners are registered as well, but only cancel listeners are
        // called.
        task.addOnCanceledListener(direct, () -> calls.add("canceled"));
        task.addOnSuccessListener(direct, r -> calls.add("success"));
        task.addOnFailureListener(direct, e -> calls.add("failure"));
        task.setCanceled();
        // Added after the cancel, this listener is called at once.
        task.addOnCanceledListener(direct, () -> calls.add("late"));

        assertEquals(List.of("canceled", "late"), calls);
        assertFalse(task.isSuccessful());
        // A settled task refuses a second outcome: trySetResult returns false and setException
        // throws IllegalStateException.
        assertFalse(task.trySetResult("x"));
        try {
            task.setException(new Exception());
            throw new AssertionError("settled twice");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void completionSourceResultFiresItsContinuations() {
        CompletionSource source = new CompletionSource();
        List<TaskBase> fired = new ArrayList<>();
        // continueWith returns the source itself and holds the callback until the source settles.
        assertSame(source, source.continueWith(fired::add));
        assertTrue(fired.isEmpty());
        source.setResult();
        assertEquals(List.of(source), fired);
    }

    @Test
    public void timedTaskFailsOnTimeoutUnlessTheWorkEndsFirstAndFollowsACancel() {
        TaskImpl slowWork = new TaskImpl();
        // The timeout is 1000 ms; idling the main looper that long fires it.
        Task slow = TaskScheduler.withTimeout(slowWork, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(slow.getException() instanceof TimeoutException);
        // The timeout exception has no message, and a result arriving after it does not change the
        // outcome.
        assertNull(slow.getException().getMessage());
        slowWork.setResult("late");
        assertTrue(slow.getException() instanceof TimeoutException);

        TaskImpl fastWork = new TaskImpl();
        Task fast = TaskScheduler.withTimeout(fastWork, 1000);
        Task other = TaskScheduler.withTimeout(new TaskImpl(), 1000);
        fastWork.setResult("on time");
        // Finished before its deadline, the fast task keeps its result after both deadlines pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("on time", fast.getResult());
        // each timed task has its own handler: the first one's end leaves the other's timeout
        assertTrue(other.getException() instanceof TimeoutException);

        TaskImpl canceledWork = new TaskImpl();
        Task aborted = TaskScheduler.withTimeout(canceledWork, 1000);
        canceledWork.setCanceled();
        // Canceling the work cancels the timed task rather than waiting for the timeout.
        assertTrue(aborted.isCanceled());
    }
}
