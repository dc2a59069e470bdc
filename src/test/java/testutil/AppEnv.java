/*
 * Runs an app under Robolectric the way the platform would. waitFor is the core loop: each round
 * idles the main looper, runs whatever jobs sit in the JobScheduler, then checks the condition.
 * settle and nextStarted build on that loop, and launch builds and resumes the activity an intent
 * names. runPendingJobs cancels each pending job before calling onStartJob on a fresh service,
 * with JobParameters made by reflection, so a job runs once per call unless the service schedules
 * it again. texts flattens the visible TextView texts of a view tree for assertions.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as Android would under Robolectric: started activities, scheduled jobs, the main looper. */
public final class AppEnv {

    private AppEnv() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper (and runs scheduled jobs) until the condition holds; false on timeout. */
    public static boolean waitFor(BooleanSupplier condition) {
        // 600 rounds with a 10 ms sleep between them give at least about six seconds of real time
        // before false; looper work and job runs add to that.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Jobs run every round, so a job that main-looper tasks schedule is carried out within
            // the same wait.
            runPendingJobs();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets pending work (main looper, jobs, answers of the stub server) run for a moment. */
    public static void settle() {
        // A one-element array lets the lambda count. The condition is false for its first 30 calls
        // and true on the 31st. That gives 31 idleFor calls of 20 ms, about 620 ms of looper
        // clock, and 30 real sleeps of 10 ms between them.
        int[] rounds = {0};
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return ++rounds[0] > 30;
        });
    }

    /** The next activity the app starts, or null when none comes. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the assignment inside the
        // condition keeps the first non-null one. After a timeout the slot is still null.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity of the intent. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. A class that is not an Activity makes
        // asSubclass throw ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** Runs each job the app scheduled (JobScheduler), once, on a new instance of its service. */
    public static void runPendingJobs() {
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Cancelling before onStartJob means a job the service schedules again under the same
            // id stays pending for the next call.
            scheduler.cancel(job.getId());
            try {
                Class<? extends JobService> cls = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
                JobService service = Robolectric.buildService(cls).create().get();
                // The return value of onStartJob is not looked at, and nothing waits for
                // jobFinished. Work the service hands to other threads is left to later rounds of
                // waitFor.
                service.onStartJob(jobParameters(job.getId(), job.getExtras()));
            } catch (ReflectiveOperationException e) {
                // A service class that cannot be found, or a JobParameters constructor that cannot
                // be called, fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Takes whichever declared constructor has the most parameters, keeping the first found on a
     * tie, and fills its arguments by type alone. The same code therefore fits whatever
     * constructor signature the Android jar in use declares.
     */
    private static JobParameters jobParameters(int id, PersistableBundle extras) throws ReflectiveOperationException {
        Constructor<?> constructor = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (constructor == null || c.getParameterCount() > constructor.getParameterCount()) {
                constructor = c;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            // The first int parameter gets the job id and every later int gets 0. For example,
            // types (IBinder, int, PersistableBundle, int, boolean) give arguments (null, id,
            // extras, 0, false).
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : id;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                // Parameters of any other type stay null.
                args[i] = extras;
            }
        }
        // The chosen constructor need not be public, so access is forced before calling it.
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    /** The shown texts of a view tree, " | " between them. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out so no empty entries appear between separators: views showing
        // "A", "" and "B" in depth-first order give "A | B".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
