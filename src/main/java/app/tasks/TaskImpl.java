/*
 * Holds one task's outcome behind a lock and queues CompletionSchedulers until the task completes.
 * complete records the outcome once, takes the pending list under the lock, then calls each
 * scheduler outside it. add either queues a scheduler or, if the task is already done, calls it at
 * once on the caller's thread. The listener and continuation methods all wrap their work as
 * schedulers. The listener wrappers check the task's state when called and decide whether to hand
 * their listener to its executor.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The task behind every completion. The set methods throw when the task is already complete; the
 * try methods leave it as it is and return false.
 */
final class TaskImpl implements Task {
    private final Object lock = new Object();
    /**
     * Set to null on completion; add checks complete under the lock first, so it never touches the
     * null list.
     */
    private List<CompletionScheduler> pending = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // Cancellation leaves exception null, so canceled must be checked to keep a canceled
            // task from counting as successful.
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new CancellationException("Task is already canceled");
            }
            if (exception != null) {
                throw new ContinuationException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Task addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        return add(task -> {
            if (task.isSuccessful()) {
                executor.execute(() -> listener.onSuccess(task.getResult()));
            }
        });
    }

    @Override
    public Task addOnFailureListener(Executor executor, OnFailureListener listener) {
        return add(task -> {
            // A canceled task is also not successful and has no exception, so it is excluded here
            // explicitly.
            if (!task.isSuccessful() && !task.isCanceled()) {
                executor.execute(() -> listener.onFailure(task.getException()));
            }
        });
    }

    @Override
    public Task addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        return add(new ListenerHolder(executor, listener));
    }

    @Override
    public Task addListener(Executor executor, OnCompleteListener listener) {
        return add(task -> executor.execute(() -> listener.onComplete(task)));
    }

    @Override
    public Task continueWith(Executor executor, ContinuationFunction continuation) {
        // The new task is handed to the scheduler, which is given this task once it completes.
        TaskImpl next = new TaskImpl();
        add(new ContinuationScheduler(executor, continuation, next));
        return next;
    }

    @Override
    public Task continueWithTask(Executor executor, ContinuationFunction continuation) {
        TaskImpl next = new TaskImpl();
        add(new ChainedCompletionListener(executor, continuation, next));
        return next;
    }

    void setResult(Object result) {
        if (!trySetResult(result)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    boolean trySetResult(Object result) {
        return complete(result, null, false);
    }

    void setException(Exception e) {
        if (!trySetException(e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    boolean trySetException(Exception e) {
        return complete(null, e, false);
    }

    void setCanceled() {
        if (!trySetCanceled()) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    boolean trySetCanceled() {
        return complete(null, null, true);
    }

    private Task add(CompletionScheduler scheduler) {
        synchronized (lock) {
            if (!complete) {
                pending.add(scheduler);
                return this;
            }
        }
        // Called outside the lock on the caller's thread, so a scheduler never runs while this
        // task's lock is held.
        scheduler.schedule(this);
        return this;
    }

    /**
     * Only the first caller wins; e.g. trySetResult then trySetCanceled returns true then false,
     * and canceled stays false.
     */
    private boolean complete(Object result, Exception e, boolean cancel) {
        List<CompletionScheduler> schedulers;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = cancel;
            this.result = result;
            exception = e;
            // Taking the list and nulling pending in the same locked step means each queued
            // scheduler runs once, and later add calls schedule directly.
            schedulers = pending;
            pending = null;
        }
        // Schedulers run in the order they were added, on the completing thread.
        for (CompletionScheduler scheduler : schedulers) {
            scheduler.schedule(this);
        }
        return true;
    }
}
