/*
 * Sets up reminder tests against a stub server. The constructor starts a DataServer, logs in as
 * "demo" so data requests carry the session cookie, and turns WidgetUpdater on. serve rewrites the
 * stub's update.plist so that each given reminder time becomes one pickup. run schedules a
 * reminder trigger and then runJobs carries out each pending JobScheduler job on a fresh
 * AppReminderJobService; after each job, settle waits until the app's background pool and the main
 * looper are quiet. lastRun and alarm read back the service run log and a scheduled alarm for
 * assertions.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import app.reminder.AppReminderJobService;
import app.reminder.ReminderScheduler;
import app.tasks.ListenerExecutors;
import app.util.RunLog;
import app.util.WidgetUpdater;

/** Reminder tests: pickups with given reminder times served by the stub server, jobs run through the job service. */
public final class Reminders {
    public final DataServer stub;
    private final Context ctx;

    public Reminders(Context ctx) throws Exception {
        this.ctx = ctx;
        stub = new DataServer(ctx);
        stub.login(ctx, "demo");
        WidgetUpdater.setEnabled(ctx, true);
    }

    public void run(ReminderScheduler.TriggerType type) throws InterruptedException {
        ReminderScheduler.schedule(ctx, type);
        runJobs();
    }

    public String lastRun() {
        List<String> lines = RunLog.lines(ctx, RunLog.Source.SERVICE_RUN);
        // An empty run log gives "" rather than null.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /** The pending reminder alarm, or null. */
    public ShadowAlarmManager.ScheduledAlarm alarm() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Only the first scheduled alarm is returned, however many there are.
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    public static String format(long millis) {
        // Formats in the JVM's default time zone, the same "yyyy-MM-dd HH:mm:ss" form the stub
        // server writes for its day dates.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Whole seconds, as the plist dates hold them. */
    public static long now() {
        // Drops the milliseconds, so 1700000000123 becomes 1700000000000, and values compare equal
        // to dates read back from the plist.
        return System.currentTimeMillis() / 1000 * 1000;
    }

    /** Serves the stub's data with one pickup "r<i>" per reminder time, changed at lastChanged. */
    public void serve(long lastChanged, long... triggers) throws Exception {
        StringBuilder dates = new StringBuilder("<key>dates</key><array>");
        // Pickup i gets uuid "r" plus i, location "ort1", category "rest", an empty description
        // and a pickup date one day (86,400,000 ms) after its reminder time.
        for (int i = 0; i < triggers.length; i++)
            dates.append("<dict><key>uuid</key><string>r").append(i).append("</string><key>location_id</key><string>ort1</string>")
                    .append("<key>category_id</key><string>rest</string><key>pickup_date</key><string>").append(format(triggers[i] + 86400000L))
                    .append("</string><key>description</key><string></string><key>notification_date</key><string>").append(format(triggers[i])).append("</string></dict>");
        // (?s) lets the lazy .*? span lines. The first dates array, up to the array just before
        // the "ads" key, is replaced, and $1 puts the "ads" key back. If the file has no such
        // dates array, this replacement changes nothing. The second replacement overwrites the
        // lastchanged string.
        String text = stub.read("update.plist").replaceAll("(?s)<key>dates</key><array>.*?</array>\\s*(<key>ads</key>)", dates + "</array>$1")
                .replaceAll("<key>lastchanged</key><string>[^<]*", "<key>lastchanged</key><string>" + format(lastChanged));
        stub.write("update.plist", text);
    }

    /** Runs each pending job in the app's job service and waits until its work is done. */
    public void runJobs() throws InterruptedException {
        JobScheduler scheduler = ctx.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            AppReminderJobService service = Robolectric.setupService(AppReminderJobService.class);
            // Only the job id and extras are set; every other argument of this constructor is
            // null, 0 or false.
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                    false, false, false, null, null, null));
            // Waits up to 500 rounds of about 10 ms for the service to report the job finished. On
            // timeout it moves on without failing.
            for (int i = 0; i < 500 && !shadowOf(service).getIsJobFinished(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Settling after each job lets work the job posted to background threads finish before
            // the next job starts.
            settle();
        }
    }

    /** Runs the main looper (delayed posts too) until the background threads and the looper are idle. */
    public static void settle() throws InterruptedException {
        // The cast requires ListenerExecutors.BACKGROUND to be a ThreadPoolExecutor, whose active
        // count and queue are read below.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ListenerExecutors.BACKGROUND;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // quiet counts consecutive checks in which the pool has no active or queued tasks and the
        // looper is idle. Three in a row are needed, so a task that briefly empties the queue and
        // then posts more does not end the wait early. There are at most 1000 rounds of about 10
        // ms.
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            // runToEndOfTasks advances the looper clock, so delayed posts run too.
            main.runToEndOfTasks();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && main.isIdle() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }
}
