package app.tasks;

/** The producer side of a task; the first outcome set wins, later ones are ignored. */
public final class TaskCompleter {
    /**
     * One task per completer; getTask always returns this same instance.
     */
    private final TaskImpl task = new TaskImpl();

    public TaskCompleter() {
    }

    /** The task is cancelled once the cancellation source completes (unless it is already done). */
    TaskCompleter(CompletionSource cancellation) {
        // Uses trySetCanceled, so a result or exception set earlier is kept.
        cancellation.continueWith(source -> task.trySetCanceled());
    }

    public Task getTask() {
        return task;
    }

    /**
     * Uses the try variants, so calls after the first outcome are ignored silently.
     */
    public void setResult(Object result) {
        task.trySetResult(result);
    }

    public void setException(Exception e) {
        task.trySetException(e);
    }
}
