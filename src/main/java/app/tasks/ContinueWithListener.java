/*
 * Adapts a ContinuationCallback to OnCompleteListener by passing the stored source, not the
 * completed task, to the callback.
 */
package app.tasks;

final class ContinueWithListener implements OnCompleteListener {
    private final TaskBase source;
    private final ContinuationCallback callback;

    ContinueWithListener(TaskBase source, ContinuationCallback callback) {
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        callback.onContinue(source);
    }
}
