package app.tasks;

import android.content.Context;
import android.os.Looper;

import app.handler.TaskHandler;

/** Runs work on the package's background executor, the thread named for the work meanwhile. */
public final class TaskScheduler {
    private TaskScheduler() {
    }

    public static void execute(Context ctx, final String name, final Runnable runnable) {
        // The ctx argument is not used here.
        ListenerExecutors.BACKGROUND.execute(() -> {
            Thread thread = Thread.currentThread();
            String previous = thread.getName();
            // The pooled thread carries the work's name only while the runnable runs.
            thread.setName(name);
            try {
                runnable.run();
            } finally {
                // Restored in finally so a reused pool thread does not keep the name, even if the
                // runnable throws.
                thread.setName(previous);
            }
        });
    }

    /**
     * The task's outcome, or a TimeoutException when it has none after timeoutMs (on the main
     * looper); cancelled when the task is.
     */
    public static Task withTimeout(Task task, long timeoutMs) {
        // The timeout is posted on the main looper, whatever thread calls this.
        TaskHandler handler = new TaskHandler(Looper.getMainLooper());
        CompletionSource cancellation = new CompletionSource();
        TaskCompleter completer = new TaskCompleter(cancellation);
        handler.postDelayed(new TimeoutRunnable(completer), timeoutMs);
        // DIRECT: the handler runs on the thread that completes the task, or at once if the task
        // is already done.
        task.addListener(ListenerExecutors.DIRECT, new ResultHandler(handler, completer, cancellation));
        return completer.getTask();
    }

    /** Waits delayMs on the main looper, then runs the work like execute. */
    public static void run(final Context ctx, long delayMs, final String name, final Runnable runnable) {
        // Only the delay runs on the main looper; the work itself goes to the background pool.
        new TaskHandler(ctx.getMainLooper()).postDelayed(() -> execute(ctx, name, runnable), delayMs);
    }
}
