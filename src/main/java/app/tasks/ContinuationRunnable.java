package app.tasks;

import java.util.Objects;

/**
 * Runs one continuation step on the scheduler's executor and settles the scheduler's completion
 * exactly once.
 */
final class ContinuationRunnable implements Runnable {
    final Task result;
    final ContinuationScheduler continuation;

    ContinuationRunnable(ContinuationScheduler continuation, Task result) {
        this.result = result;
        this.continuation = Objects.requireNonNull(continuation);
    }

    @Override
    public final void run() {
        Task task = result;

        // A canceled input cancels the output without calling the continuation.
        if (task.isCanceled()) {
            continuation.getCompletion().setCanceled();
            return;
        }

        Object output;
        try {
            output = continuation.getContinuation()
                    .apply(task);
        }
        catch (ContinuationException e) {
            if (e.getCause() instanceof Exception) {
                continuation.getCompletion()
                        .setException((Exception) e.getCause());
            } else {
                continuation.getCompletion()
                        .setException(e);
            }
            return;
        }
        catch (Exception e) {
            continuation.getCompletion()
                    .setException(e);
            return;
        }
        // Uses the try variant, so a completion already settled elsewhere is left as it is.
        continuation.getCompletion()
                .trySetResult(output);
    }
}
