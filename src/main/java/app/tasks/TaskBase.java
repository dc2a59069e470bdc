package app.tasks;

/** A one-shot signal: callbacks added through continueWith run once it is set. */
public abstract class TaskBase {
    /**
     * Returns a TaskBase so further callbacks can be chained.
     */
    public abstract TaskBase continueWith(ContinuationCallback continuation);
}
