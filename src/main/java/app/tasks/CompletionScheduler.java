package app.tasks;

/** Told once when a task completes; decides what to run and where. */
interface CompletionScheduler {
    /**
     * Called once for each registration: at completion, or at once when added to a task that is
     * already complete.
     */
    void schedule(Task result);
}
