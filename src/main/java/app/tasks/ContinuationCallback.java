/*
 * Run by ContinueWithListener, given the TaskBase it was registered on.
 */
package app.tasks;

public interface ContinuationCallback {
    void onContinue(TaskBase source);
}
