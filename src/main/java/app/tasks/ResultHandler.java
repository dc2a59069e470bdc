package app.tasks;

import app.handler.TaskHandler;

import java.util.Objects;

final class ResultHandler implements OnCompleteListener {

    private final TaskHandler handler;
    private final TaskCompleter callback;
    private final CompletionSource task;

    ResultHandler(TaskHandler handler, TaskCompleter callback, CompletionSource task) {
        this.handler = handler;
        this.callback = callback;
        this.task = task;
    }

    @Override
    public final void onComplete(Task task) {
        // Clears every pending callback and message on this handler, so nothing queued there can
        // run after the task has completed.
        handler.removeCallbacksAndMessages(null);

        TaskCompleter completer = this.callback;
        // Exactly one branch resolves: success goes to the completer, cancellation to the separate
        // completion source, any other outcome as a failure.
        if (task.isSuccessful()) {
            completer.setResult(task.getResult());
        }
        else if (task.isCanceled()) {
            // Cancellation does not touch the completer; it completes the linked source with a
            // null result.
            this.task.setResult();
        }
        else {
            // A task that is neither successful nor canceled must carry an exception; a null one
            // throws here.
            completer.setException(Objects.requireNonNull(task.getException()));
        }
    }
}
