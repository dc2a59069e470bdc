/*
 * Links a continuation that returns a Task to the completion it feeds. schedule runs the
 * continuation on the given executor through a ChainedContinuationRunnable. That runnable then
 * registers this same object on the returned task, so the task's success, failure or cancellation
 * is passed through onSuccess, onFailure or onCanceled to the completion.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ChainedCompletionListener
        implements OnCanceledListener, OnSuccessListener, OnFailureListener, CompletionScheduler {

    private final Executor executor;
    private final ContinuationFunction continuation;
    private final TaskImpl completion;

    public ChainedCompletionListener(Executor executor, ContinuationFunction continuation, TaskImpl completion) {
        this.executor = executor;
        this.continuation = continuation;
        this.completion = completion;
    }

    @Override
    public final void onCanceled() {
        completion.setCanceled();
    }

    @Override
    public final void onSuccess(Object result) {
        completion.trySetResult(result);
    }

    @Override
    public final void schedule(final Task result) {
        executor.execute(new ChainedContinuationRunnable(this, result));
    }

    @Override
    public final void onFailure(Exception e) {
        completion.setException(e);
    }

    final ContinuationFunction getContinuation() {
        return continuation;
    }

    final TaskImpl getCompletion() {
        return completion;
    }
}
