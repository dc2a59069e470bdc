/*
 * Job service that runs one ReminderRunner, created in onCreate, for every job the system starts.
 * onStartJob wraps runner.dispatchEvent in an AsyncTask, stores it under lock in runningTasks
 * keyed by the JobParameters, and returns true. The job then stays open until onPostExecute calls
 * finishJob, which drops the entry and calls jobFinished. onStopJob removes and cancels the task
 * instead and asks for no reschedule. scheduleJob puts the trigger key into the job extras, and
 * parseType reads it back. Create, destroy and cancel events are stamped in StateStore.
 */
package app.reminder;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.ArrayMap;

import app.util.AppLog;
import app.util.StateStore;
import app.util.WidgetUpdater;
import settings.AppSettings;

/**
 * Abstrakte Basis für den Reminder-Job-Dienst.
 * - Plant und führt Hintergrund-Jobs aus (via JobScheduler).
 * - Verantwortlich für den Lebenszyklus (onCreate, onStartJob, onStopJob, onDestroy).
 * - Delegiert die eigentliche Ausführungslogik an ReminderRunner.
 * - Verwaltet laufende Jobs über eine Map (z. B. zum Abbrechen bei onStopJob).
 * - Kapselt Aufgaben in AsyncTasks.
 * - Speichert Status-Infos über StateStore.
 */
public abstract class ReminderJobService extends JobService
{
	/**
	 * Guards every access to runningTasks.
	 */
	private final Object lock = new Object();

	/**
	 * Maps each started job to its task so onStopJob can cancel it and finishJob can drop it.
	 */
	private final ArrayMap<JobParameters, AsyncTask> runningTasks = new ArrayMap<JobParameters, AsyncTask>();

	/**
	 * Shared by all jobs of this service instance, so the runner's supervisor throttle state lasts
	 * only as long as the instance.
	 */
	private ReminderRunner runner;

	@Override
	public void onCreate()
	{
		super.onCreate();

		this.runner = new ReminderRunner(this);

		StateStore.mark(this, StateStore.Key.SERVICE_START);

		if (AppSettings.isDebug())
		{
			if (WidgetUpdater.isDebugEnabled())
			{
				ReminderDispatcher.sendLog(this, 0, "DBG: Service Job Created");
			}

			AppLog.info("JOB CREATED #################################### BEGIN");
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		StateStore.mark(this, StateStore.Key.SERVICE_DESTROY);

		if (AppSettings.isDebug())
		{
			if (WidgetUpdater.isDebugEnabled())
			{
				ReminderDispatcher.sendLog(this, -99, "DBG: Service Job Destroyed");
			}
		}
	}

	@Override
	public boolean onStartJob(final JobParameters params)
	{
		JobTask task = new JobTask(new JobCallback()
		{
			@Override
			public boolean run()
			{
				// The boolean result is constant and onResult ignores it; completion alone
				// triggers finishJob.
				runner.dispatchEvent(parseType(params));
				return false;
			}

			@Override
			public void onResult(boolean result)
			{
				finishJob(params);
			}
		});

		synchronized (lock)
		{
			runningTasks.put(params, task);
		}

		task.execute();

		// Returning true tells JobScheduler that the work continues asynchronously, so jobFinished
		// must be called later by finishJob.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params)
	{
		StateStore.mark(this, StateStore.Key.SERVICE_CANCELLED);

		if (AppSettings.isDebug())
		{
			if (WidgetUpdater.isDebugEnabled())
			{
				int stopReason = -1;

				// getStopReason exists only from Android 12 (API 31) on; older devices log -1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				{
					stopReason = params.getStopReason();
				}

				ReminderDispatcher.sendLog(this, -99, "DBG: Service Job Stopped (" + stopReason + ")");
			}
		}

		synchronized (lock)
		{
			JobTask runningTask = (JobTask) runningTasks.remove(params);
			if (runningTask != null)
			{
				// A cancelled AsyncTask skips onPostExecute, so finishJob is not called for it;
				// returning false ends the job without rescheduling.
				runningTask.cancel(true);
			}
		}

		return false;
	}

	/**
	 * A missing "type" extra gives DEFAULT, and an unknown key also maps to DEFAULT through
	 * fromKey.
	 */
	private ReminderScheduler.TriggerType parseType(JobParameters params)
	{
		ReminderScheduler.TriggerType result = ReminderScheduler.TriggerType.DEFAULT;

		PersistableBundle extras = params.getExtras();
		String key = extras.getString("type");

		if (key != null)
		{
			result = ReminderScheduler.TriggerType.fromKey(key);
		}

		return result;
	}

	/**
	 * Removes the entry first, then reports completion without asking for a reschedule.
	 */
	private void finishJob(JobParameters params)
	{
		synchronized (lock)
		{
			runningTasks.remove(params);
		}
		jobFinished(params, false);
	}

	static void scheduleJob(Context context, ReminderScheduler.TriggerType type)
	{
		// This class is abstract, so the concrete service class comes from the app settings.
		Class serviceClass = AppSettings.get(context).getScreens().getJobServiceClass();
		ComponentName serviceComponent = new ComponentName(context, serviceClass);

		// Each trigger type gets its own job id, for example BOOT gives 301293824. Scheduling a
		// type again replaces its pending job, while different types can queue side by side. An
		// override deadline of 0 makes the job run as soon as possible.
		int jobId = 301293814 + type.priority;
		JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent);
		builder.setOverrideDeadline(0);

		PersistableBundle extras = new PersistableBundle();
		extras.putString("type", type.key);
		builder.setExtras(extras);

		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		jobScheduler.schedule(builder.build());
	}

	/**
	 * doInBackground runs the callback on a worker thread; onPostExecute delivers the result on
	 * the main thread.
	 */
	private static class JobTask extends AsyncTask<Void, Void, Boolean>
	{
		private final JobCallback callback;

		private JobTask(JobCallback callback)
		{
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... voids)
		{
			return callback.run();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			callback.onResult(result);
		}
	}

	private interface JobCallback
	{
		boolean run();

		void onResult(boolean result);
	}
}
