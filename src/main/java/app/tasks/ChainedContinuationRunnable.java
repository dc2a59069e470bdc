/*
 * Runs one task-returning continuation and wires the task it returns back to the owner's
 * completion.
 */
package app.tasks;

import java.util.Objects;

final class ChainedContinuationRunnable implements Runnable {
    final Task result;
    final ChainedCompletionListener owner;

    ChainedContinuationRunnable(ChainedCompletionListener owner, Task result) {
        this.result = result;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void run() {
        Task next;
        try {
            next = (Task) owner.getContinuation()
                    .apply(this.result);
        }
        catch (ContinuationException e) {
            // A ContinuationException is unwrapped, so the completion fails with its cause when
            // that cause is an Exception; otherwise the wrapper itself is the failure.
            if (e.getCause() instanceof Exception) {
                owner.getCompletion()
                        .setException((Exception) e.getCause());
            } else {
                owner.getCompletion()
                        .setException(e);
            }
            return;
        }
        catch (Exception e) {
            owner.getCompletion()
                    .setException(e);
            return;
        }

        // A null task fails the completion with a NullPointerException instead of leaving it
        // pending.
        if (next == null) {
            owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // All three outcomes of the next task are forwarded through the owner on the background
        // listener executor.
        next.addOnSuccessListener(ListenerExecutors.BACKGROUND, owner);
        next.addOnFailureListener(ListenerExecutors.BACKGROUND, owner);
        next.addOnCanceledListener(ListenerExecutors.BACKGROUND, owner);
    }
}
