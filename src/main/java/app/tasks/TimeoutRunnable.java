/*
 * When run, fails the completer with a TimeoutException that has no message.
 */
package app.tasks;

import java.util.concurrent.TimeoutException;

final class TimeoutRunnable implements Runnable {
    private final TaskCompleter completer;

    TimeoutRunnable(TaskCompleter completer) {
        this.completer = completer;
    }

    @Override
    public final void run() {
        completer.setException(new TimeoutException());
    }
}
