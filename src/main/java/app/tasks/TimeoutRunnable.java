package app.tasks;

import java.util.concurrent.TimeoutException;

/**
 * When run, fails the completer with a TimeoutException that carries no message.
 */
final class TimeoutRunnable implements Runnable {
    private final TaskCompleter callback;

    TimeoutRunnable(TaskCompleter callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        TimeoutException exception = new TimeoutException();
        callback.setException(exception);
    }
}
