package app.tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors for listener callbacks.
 */
public final class ListenerExecutors {
    /** Runs on the thread that completes the task (or adds the listener). */
    public static final Executor DIRECT = Runnable::run;

    /** A shared pool of daemon threads. */
    public static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

    private ListenerExecutors() {
    }
}
