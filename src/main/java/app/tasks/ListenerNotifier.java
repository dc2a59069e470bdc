/*
 * Delivers a cancellation to the holder's listener while holding the holder's lock. It skips
 * delivery when the listener has been cleared before this runs.
 */
package app.tasks;

import java.util.Objects;

final class ListenerNotifier implements Runnable {

    final ListenerHolder holder;

    ListenerNotifier(ListenerHolder holder) {
        this.holder = Objects.requireNonNull(holder);
    }

    @Override
    public final void run() {
        synchronized (holder.getLock()) {
            if (holder.getListener() != null) {
                holder.getListener()
                        .onCanceled();
            }
        }
    }
}
