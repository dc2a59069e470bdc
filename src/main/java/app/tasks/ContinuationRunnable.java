/*
 * Applies a value-returning continuation to a finished task and settles the scheduler's completion
 * with the outcome.
 */
package app.tasks;

import java.util.Objects;

final class ContinuationRunnable implements Runnable {
    final Task result;
    final ContinuationScheduler scheduler;

    ContinuationRunnable(ContinuationScheduler scheduler, Task result) {
        this.result = result;
        this.scheduler = Objects.requireNonNull(scheduler);
    }

    @Override
    public final void run() {
        // A canceled task cancels the completion without calling the continuation. Failed tasks
        // still reach the continuation.
        if (result.isCanceled()) {
            scheduler.getCompletion().setCanceled();
            return;
        }

        Object output;
        try {
            output = scheduler.getContinuation()
                    .apply(result);
        }
        catch (ContinuationException e) {
            // ContinuationException is unwrapped to its cause when that cause is an Exception.
            if (e.getCause() instanceof Exception) {
                scheduler.getCompletion()
                        .setException((Exception) e.getCause());
            } else {
                scheduler.getCompletion()
                        .setException(e);
            }
            return;
        }
        catch (Exception e) {
            scheduler.getCompletion()
                    .setException(e);
            return;
        }
        // Any returned value, including null, becomes the result.
        scheduler.getCompletion()
                .trySetResult(output);
    }
}
