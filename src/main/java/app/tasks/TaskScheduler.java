package app.tasks;

import android.content.Context;

import app.handler.TaskHandler;

/** Runs work on the package's background executor, the thread named for the work meanwhile. */
public final class TaskScheduler {
    private TaskScheduler() {
    }

    public static void execute(Context ctx, final String name, final Runnable runnable) {
        ListenerExecutors.BACKGROUND.execute(() -> {
            Thread thread = Thread.currentThread();
            String previous = thread.getName();
            thread.setName(name);
            try {
                runnable.run();
            } finally {
                thread.setName(previous);
            }
        });
    }

    /** Waits delayMs on the main looper, then runs the work like execute. */
    public static void run(final Context ctx, long delayMs, final String name, final Runnable runnable) {
        new TaskHandler(ctx.getMainLooper()).postDelayed(() -> execute(ctx, name, runnable), delayMs);
    }
}
