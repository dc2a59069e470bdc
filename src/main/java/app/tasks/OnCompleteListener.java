/*
 * Gets the task after any outcome: success, failure or cancellation.
 */
package app.tasks;

public interface OnCompleteListener {
    void onComplete(Task task);
}
