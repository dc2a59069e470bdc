/*
 * Holds the executor, continuation and completion for a value-returning continuation. Each
 * schedule call queues a new ContinuationRunnable on the executor, which reads the continuation
 * and completion back through the getters.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ContinuationScheduler implements CompletionScheduler {
    private final Executor executor;
    private final ContinuationFunction continuation;
    private final TaskImpl completion;

    public ContinuationScheduler(Executor executor, ContinuationFunction continuation, TaskImpl completion) {
        this.executor = executor;
        this.continuation = continuation;
        this.completion = completion;
    }

    final ContinuationFunction getContinuation() {
        return continuation;
    }

    final TaskImpl getCompletion() {
        return completion;
    }

    @Override
    public final void schedule(final Task result) {
        executor.execute(new ContinuationRunnable(this, result));
    }
}
