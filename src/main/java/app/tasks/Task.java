package app.tasks;

import java.util.concurrent.Executor;

/**
 * The outcome of an asynchronous operation: a result, an exception, or cancellation. Listeners
 * added after completion run at once on their executor.
 */
public interface Task {
    /**
     * False until complete; true only when complete, not cancelled and without an exception.
     */
    boolean isSuccessful();

    boolean isCanceled();

    /** Throws ContinuationException carrying the failure, or CancellationException. */
    Object getResult();

    /**
     * Null unless the task failed.
     */
    Exception getException();

    Task addOnSuccessListener(Executor executor, OnSuccessListener listener);

    Task addOnFailureListener(Executor executor, OnFailureListener listener);

    Task addOnCanceledListener(Executor executor, OnCanceledListener listener);

    /**
     * Each add method returns this task, so calls can be chained.
     */
    Task addListener(Executor executor, OnCompleteListener listener);

    /** The continuation's return value becomes the result of the returned task. */
    Task continueWith(Executor executor, ContinuationFunction continuation);

    /** The continuation returns a Task whose outcome becomes that of the returned task. */
    Task continueWithTask(Executor executor, ContinuationFunction continuation);
}
