/*
 * Forwards a finished task's outcome to a TaskCompleter after clearing everything pending on the
 * handler. A failure that carries no exception throws NullPointerException.
 */
package app.tasks;

import app.handler.TaskHandler;

import java.util.Objects;

final class ResultHandler implements OnCompleteListener {

    private final TaskHandler handler;
    private final TaskCompleter completer;
    private final CompletionSource cancellation;

    ResultHandler(TaskHandler handler, TaskCompleter completer, CompletionSource cancellation) {
        this.handler = handler;
        this.completer = completer;
        this.cancellation = cancellation;
    }

    @Override
    public final void onComplete(Task task) {
        handler.removeCallbacksAndMessages(null);

        if (task.isSuccessful()) {
            completer.setResult(task.getResult());
        }
        else if (task.isCanceled()) {
            // Cancellation is signalled as a null result on the separate cancellation source, not
            // passed to the completer.
            cancellation.setResult();
        }
        else {
            completer.setException(Objects.requireNonNull(task.getException()));
        }
    }
}
