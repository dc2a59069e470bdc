/*
 * Wraps a private TaskImpl that can only be completed with a null result, through setResult.
 * continueWith attaches listeners directly to it and returns this same source.
 */
package app.tasks;

final class CompletionSource extends TaskBase {
    private final TaskImpl completion = new TaskImpl();

    @Override
    public final TaskBase continueWith(ContinuationCallback continuation) {
        ContinueWithListener listener = new ContinueWithListener(this, continuation);
        completion.addListener(ListenerExecutors.DIRECT, listener);
        return this;
    }

    public final void setResult() {
        completion.setResult(null);
    }
}
