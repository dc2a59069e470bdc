package app.tasks;

import java.util.concurrent.Executor;

/** Holds a cancel listener and notifies it on its executor when the task was canceled. */
final class ListenerHolder implements CompletionScheduler {
    /**
     * Notifies only on cancellation; success and failure leave the listener unused.
     */
    private final Executor executor;
    private final Object lock = new Object();
    private final OnCanceledListener listener;

    ListenerHolder(Executor executor, OnCanceledListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void schedule(Task result) {
        // Read when the scheduler fires, which is after completion, so the state is final.
        if (result.isCanceled()) {
            executor.execute(new ListenerNotifier(this));
        }
    }

    final Object getLock() {
        return lock;
    }

    final OnCanceledListener getListener() {
        return listener;
    }
}
