/*
 * Started and bound service that hands each start request to one background thread, which passes
 * trigger types to a ReminderRunner. onCreate builds the runner and the thread, and each
 * onStartCommand parses the intent's "type" extra on a TaskScheduler task and sets it as pending.
 * The thread delivers that type, then delivers SUPERVISOR on every later wake-up, at least once an
 * hour, until onDestroy stops it. Start, destroy and debug events are recorded in StateStore and
 * the log.
 */
package app.reminder;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;

import settings.AppSettings;
import app.tasks.TaskScheduler;
import app.util.AppLog;
import app.util.StateStore;
import app.util.WidgetUpdater;

public abstract class ReminderService extends Service {
    private final LocalBinder binder = new LocalBinder();
    private ReminderRunner runner;
    private BackgroundThread backgroundThread;

    /**
     * A null intent, as a sticky restart can deliver, or a missing extra gives DEFAULT.
     */
    private ReminderScheduler.TriggerType parseType(Intent intent) {
        ReminderScheduler.TriggerType type = ReminderScheduler.TriggerType.DEFAULT;
        if (null != intent) {
            String key = intent.getStringExtra("type");
            if (null != key) {
                type = ReminderScheduler.TriggerType.fromKey(key);
            }
        }
        return type;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        runner = new ReminderRunner(this);
        // 3600 seconds makes the thread wake at least once an hour.
        backgroundThread = new BackgroundThread(3600, new ReminderCallback() {
            @Override
            public void deliver(ReminderScheduler.TriggerType type) {
                runner.dispatchEvent(type);
            }
        });
        backgroundThread.start();
        StateStore.mark(this, StateStore.Key.SERVICE_START);
        if (AppSettings.isDebug()) {
            if (WidgetUpdater.isDebugEnabled()) ReminderDispatcher.sendLog(this, 0, "DBG: Neustart Erinnerungsdienst");
            AppLog.debug("TASK CREATED #################################### BEGIN");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wakes the thread so it leaves its wait and exits.
        backgroundThread.shutdown();
        StateStore.mark(this, StateStore.Key.SERVICE_DESTROY);
        if (AppSettings.isDebug()) {
            ReminderDispatcher.sendLog(this, -99, "Service Stopped");
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        // Parsing and handing off run as a TaskScheduler task, because setPending can block while
        // a delivery holds the lock.
        TaskScheduler.execute(this, "ReminderServiceOnStartCommand", new Runnable() {
            @Override
            public void run() {
                backgroundThread.setPending(parseType(intent));
            }
        });
        // The system recreates the service after killing it and may then pass a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (AppSettings.isDebug()) {
            AppLog.debug("TASK REMOVED #################################### END");
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public final class LocalBinder extends Binder {
    }

    private interface ReminderCallback {
        void deliver(ReminderScheduler.TriggerType type);
    }

    private static final class BackgroundThread extends Thread {
        private final long delayMillis;
        private final ReminderCallback callback;
        private final Object lock = new Object();
        /**
         * Volatile, so the thread sees shutdown's write even when it checks outside a notify.
         */
        private volatile boolean running = true;
        /**
         * Guarded by lock; it is null until the first setPending, so no delivery happens before a
         * start request.
         */
        private ReminderScheduler.TriggerType pendingType;

        public BackgroundThread(long delaySeconds, ReminderCallback callback) {
            this.delayMillis = delaySeconds * 1000;
            this.callback = callback;
            setName("LAPReminderBackgroundServiceThread");
        }

        void shutdown() {
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        void setPending(ReminderScheduler.TriggerType type) {
            synchronized (lock) {
                pendingType = type;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            try {
                synchronized (lock) {
                    while (running) {
                        if (pendingType != null) {
                            // Delivery runs while holding the lock. A setPending arriving
                            // meanwhile waits until lock.wait releases it, so its type overwrites
                            // SUPERVISOR and is not lost.
                            callback.deliver(pendingType);
                            // Folgende Durchläufe nach Ablauf der Wartezeit gelten als Überwachungslauf
                            pendingType = ReminderScheduler.TriggerType.SUPERVISOR;
                        }
                        // Releases the lock and returns after the delay or on a notify, whichever
                        // comes first.
                        lock.wait(delayMillis);
                        // Checked right after waking so that a shutdown causes no further
                        // delivery.
                        if (!running) break;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good; the thread is not restarted.
                AppLog.error(e);
            }
        }
    }
}
