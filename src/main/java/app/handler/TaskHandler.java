package app.handler;

import android.os.Handler;
import android.os.Looper;

/** The Handler that task timeouts and delayed scheduled work are posted to. */
public class TaskHandler extends Handler {
    /**
     * Posted tasks run on the thread of the given looper.
     */
    public TaskHandler(Looper looper) {
        super(looper);
    }
}
