package app.tasks;

/** Thrown by Task.getResult on a failed task; its cause is the task's exception. */
public final class ContinuationException extends RuntimeException {
    /**
     * The cause is the task's own exception, passed on unwrapped.
     */
    public ContinuationException(Throwable cause) {
        super(cause);
    }
}
