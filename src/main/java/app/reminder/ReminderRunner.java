/*
 * Performs the background work for each reminder job, entered through dispatchEvent. On the
 * calling thread it skips supervisor events that come less than four hours of uptime apart. It
 * then hands the rest to TaskScheduler. There it detects an unfinished earlier run through
 * BEGIN/END markers in StateStore, drops device events within three seconds of the last run,
 * decides whether to run restricted, and calls runWorkload. runWorkload either clears everything
 * or optionally refreshes the data source, then syncs and dispatches reminders through
 * ReminderDispatcher and schedules the next alarm. It ends by writing a RunLog line of short note
 * codes.
 */
package app.reminder;

import android.app.Service;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.config.DataSnapshot;
import app.server.DataSource;
import app.tasks.TaskScheduler;
import app.util.AppEvent;
import app.util.AppLog;
import app.util.DateParser;
import app.util.RunLog;
import app.util.StateStore;
import app.util.WidgetUpdater;
import settings.AppSettings;

/**
 * Führt die Hintergrundarbeit des Reminder-Dienstes aus.
 * - Filtert zu häufige Supervisor-Events und doppelte Geräte-Events.
 * - Schränkt Hintergrund-Events ein, wenn der letzte Lauf nicht abgeschlossen wurde.
 * - Aktualisiert bei Bedarf die Datenquelle und synchronisiert die Reminder-Datenbank.
 * - Liefert fällige Reminder aus und plant den nächsten Alarm.
 * - Protokolliert jeden Lauf (RunLog).
 */
@SuppressWarnings("all")
class ReminderRunner
{
	/**
	 * A random value per runner, logged as UU so that runs of different service instances can be
	 * told apart.
	 */
	private final long instanceId = Math.abs(UUID.randomUUID().toString().hashCode());

	private final Service service;

	/**
	 * Decremented after each debug notification, giving ids -1, -2 and so on, apart from the 0
	 * used at service creation.
	 */
	private int debugSequence = -1;

	/**
	 * Uptime in milliseconds of the last accepted supervisor event. It starts at 0, so while
	 * device uptime is under four hours even a new runner's first supervisor event is skipped.
	 */
	private long lastSupervisorRun;

	ReminderRunner(Service service)
	{
		this.service = service;
	}

	private AppSettings getApp()
	{
		return (AppSettings) service.getApplication();
	}

	/**
	 * Due once the data source's next-check time is at or before the current time.
	 */
	private boolean isDataSourceCheckDue()
	{
		DataSource dataSource = getApp().getDataSource();
		return dataSource.getNextCheck() <= System.currentTimeMillis();
	}

	/* wall-clock time of the end of the current 4-hour window since boot */
	private long alignedTimeMillis()
	{
		long elapsedMs = SystemClock.elapsedRealtime();
		long bootEpochMs = System.currentTimeMillis() - elapsedMs;

		// Rounds uptime up to a multiple of four hours. For example, 5 h of uptime gives 2
		// windows, so the result is boot time plus 8 h, three hours from now. At exactly 4 h the
		// result equals the current time.
		long bootIntervals = (long) Math.ceil(elapsedMs / (double) 14400000L);
		long bootWindowMs = bootIntervals * 14400000L;

		return bootEpochMs + bootWindowMs;
	}

	/**
	 * Fields are joined with semicolons, for example "TT=ALRM;UU=123;NCP=...".
	 */
	private void logRun(long now, ReminderScheduler.TriggerType triggerType, List<String> notes)
	{
		String instanceIdText = String.valueOf(this.instanceId);

		List<String> fields = new ArrayList<>();
		fields.add("TT=" + triggerType.key);
		fields.add("UU=" + instanceIdText);
		fields.addAll(notes);

		String message = TextUtils.join(";", fields);
		RunLog.record(this.service, RunLog.Source.SERVICE_RUN, now, message, 100);
	}

	void dispatchEvent(final ReminderScheduler.TriggerType type)
	{
		if (type == ReminderScheduler.TriggerType.SUPERVISOR)
		{
			// Elapsed realtime is used so that wall-clock changes do not affect the throttle;
			// skipped events still get a RunLog entry marked SKIP.
			long elapsedNow = SystemClock.elapsedRealtime();
			long duration = elapsedNow - this.lastSupervisorRun;

			if (duration < 14400000L)
			{
				long now = System.currentTimeMillis();

				List<String> notes = new ArrayList<>();
				notes.add("SKIP");

				this.logRun(now, type, notes);

				AppLog.debug("ignoring frequent supervisor event: " + type.description);
				return;
			}
			// Updated before the asynchronous work starts, so the four-hour gap counts from
			// acceptance, not completion.
			this.lastSupervisorRun = elapsedNow;
		}

		TaskScheduler.execute(this.service, "ReminderServiceOnThreadRun", new Runnable()
		{
			@Override
			public void run()
			{
				long now = System.currentTimeMillis();

				/* check restrictions */
				boolean restricted = false;

				if (type != null && type.background)
				{
					String workloadBegin = StateStore.getText(service, StateStore.Key.SERVICE_CYCLE_RUN_WORKLOAD_BEGIN);
					String workloadEnd = StateStore.getText(service, StateStore.Key.SERVICE_CYCLE_RUN_WORKLOAD_END);

					// An unrestricted run writes the same UUID to BEGIN before runWorkload and to
					// END after it. A mismatch therefore means that run never finished.
					if (workloadBegin != null && !workloadBegin.equals(workloadEnd))
					{
						String previous = StateStore.getText(service, StateStore.Key.SERVICE_CYCLE_CRASH_DETECTED);

						// The crashed workload id is written only once per distinct id.
						if (previous == null || !previous.equals(workloadBegin))
						{
							StateStore.setText(service, StateStore.Key.SERVICE_CYCLE_CRASH_DETECTED, workloadBegin);
						}

						long beginTimeMs = StateStore.getTime(service, StateStore.Key.SERVICE_CYCLE_RUN_WORKLOAD_BEGIN);

						// Restriction lasts only while the time StateStore returns for the BEGIN
						// key is within the past hour. For example, a run begun 20 minutes ago
						// restricts this event, while one begun two hours ago does not.
						if (now > beginTimeMs && (now - beginTimeMs) < DateUtils.HOUR_IN_MILLIS)
						{
							AppLog.debug("last run crashed, restricting background event: " + type.description);
							restricted = true;
						}
					}
				}

				/* check ignore times */
				long previousRunTimeMs = StateStore.getTime(service, StateStore.Key.SERVICE_CYCLE_RUN);
				if (type == ReminderScheduler.TriggerType.DEVICE_EVENT)
				{
					// A device event within 3 s of the previous run's recorded time is dropped
					// entirely, with no workload and no RunLog entry.
					if (now > previousRunTimeMs && (now - previousRunTimeMs) < 3000L)
					{
						AppLog.debug("ignoring duplicate device event: " + type.description);
						return;
					}
				}
				else
				{
					if (type == ReminderScheduler.TriggerType.DEVICE_TIME_RESET)
					{
						// A time reset is always restricted, which skips the data-source refresh
						// and leaves the crash markers untouched.
						restricted = true;
					}
				}

				/* recovery */
				long nextAlarmExpected = StateStore.getTime(service, StateStore.Key.NEXT_ALARM_EXPECTED);

				if (now > nextAlarmExpected)
				{
					/* android lost the alarm issued earlier */
					StateStore.mark(service, StateStore.Key.SERVICE_CYCLE_RECOVERY);
				}

				// Stays 0 unless the job came earlier than the expected alarm; it only feeds the
				// debug text.
				long expected = 0;

				if (now < nextAlarmExpected)
				{
					/* android is now spawning the call earlier than nextAlarmExpected */
					expected = nextAlarmExpected;
				}

				/* do work */
				if (restricted)
				{
					// Restricted runs write no BEGIN/END markers, so an earlier mismatch persists
					// until an unrestricted run completes.
					runWorkload(type, expected, true, now);
				}
				else
				{
					String workloadId = UUID.randomUUID().toString();

					StateStore.setText(service, StateStore.Key.SERVICE_CYCLE_RUN_WORKLOAD_BEGIN, workloadId);
					runWorkload(type, expected, false, now);
					// If runWorkload throws, END is never written and the next background event
					// sees the mismatch.
					StateStore.setText(service, StateStore.Key.SERVICE_CYCLE_RUN_WORKLOAD_END, workloadId);
				}

				/* update service */
				StateStore.setText(service, StateStore.Key.SERVICE_CYCLE_RUN, type.description + " (" + type.key + ")");
			}
		});
	}

	private void runWorkload(ReminderScheduler.TriggerType type, long expected, boolean isRestricted, long now)
	{
		if (AppSettings.isDebug())
		{
			if (WidgetUpdater.isDebugEnabled())
			{
				String text = type.description;

				if (expected > 0)
				{
					text += " / vorgezogen von: " + DateParser.format(this.service, expected);
				}

				ReminderDispatcher.sendDebugLog(this.service, debugSequence--, "DBG: Hintergrundaktivit\u00e4t", text);
			}

			AppLog.info("SVC RUN #################################### " + type.name());
		}

		// Clearing resets the data source and deletes the database, fires the reset and init
		// events, cancels the alarm, and returns before any RunLog entry.
		if (type == ReminderScheduler.TriggerType.CLEAR_DATASOURCE)
		{
			DataSource.UpdateResult result = AppSettings.get(this.service).getDataSource().clear(this.service);

			if (ReminderDatabase.deleteDatabase(this.service))
			{
				AppLog.info("DB CLEAR COMPLETE");
			}
			else
			{
				AppLog.info("DB CLEAR FAILED");
			}

			AppEvent.REMINDER_RESET.fire(this.service);
			AppEvent.DATASOURCE_INIT_COMPLETED.fire(this.service, result);

			AlarmScheduler.cancelAlarm(this.service);

			return;
		}

		List<String> notes = new ArrayList<>();
		boolean datasourceModified = false;

		if (isRestricted)
		{
			// The note codes are: DSUR for a restricted run, UDS for an explicit update, NCP/NCA
			// for the next-check time before and after, DSC for a modified source, SER for a
			// changed server, and ALTR for a reminder that was notified.
			notes.add("DSUR");
		}
		else
		{
			/* update datasource */
			boolean explicitInit = (type == ReminderScheduler.TriggerType.INIT_DATASOURCE);

			// Init, renew and package upgrade count as upgrades and pass isUpgrade to refresh.
			boolean upgrading = explicitInit
					|| (type == ReminderScheduler.TriggerType.UPDATE_DATASOURCE_RENEW)
					|| (type == ReminderScheduler.TriggerType.PACKAGE_UPGRADE);

			boolean explicitUpdate = upgrading
					|| (type == ReminderScheduler.TriggerType.UPDATE_DATASOURCE);

			if (explicitUpdate)
			{
				notes.add("UDS");
			}

			boolean needUpdate = explicitUpdate;

			DataSource dataSource = this.getApp().getDataSource();
			long nextCheckBefore = dataSource.getNextCheck();

			notes.add("NCP=" + nextCheckBefore + "(" + DateParser.format(this.service, nextCheckBefore) + ")");

			if (!needUpdate && this.isDataSourceCheckDue())
			{
				long lastExpected = StateStore.getTime(this.service, StateStore.Key.NEXT_REMINDER_ALARM_EXPECTED);
				long lastExpectedDelta = Math.abs(now - lastExpected);
				// Both values are milliseconds, so only a run within 600 ms of the stored expected
				// reminder alarm skips a due data-source refresh.
				if (lastExpectedDelta > 600L)
				{
					needUpdate = true;
				}
			}

			if (needUpdate)
			{
				datasourceModified = this.updateDataSource(notes, explicitInit, upgrading, false);
				long nextCheckAfter = dataSource.getNextCheck();

				notes.add("NCA=" + nextCheckAfter + "(" + DateParser.format(this.service, nextCheckAfter) + ")");

				if (datasourceModified)
				{
					notes.add("DSC");
				}
			}
		}

		/* sync db */
		if (WidgetUpdater.isDispatchEnabled())
		{
			// Fallback alarm at the end of the current four-hour uptime window; it is scheduled
			// with alarmEnabled false unless a reminder comes earlier.
			long nextReminderTimeMs = alignedTimeMillis();
			boolean alarmEnabled = false;

			boolean dbError = false;
			boolean dbUpdated = false;

			ReminderDispatcher dispatcher = null;

			try
			{
				/* check activation */
				if (WidgetUpdater.isEnabled(this.service))
				{
					DataSource dataSource = this.getApp().getDataSource();

					/* update/sync database */
					DataSnapshot snapshot = dataSource.snapshot();

					dispatcher = new ReminderDispatcher(this.service);

					// A modified data source forces a database sync even when the snapshot times
					// match.
					dbUpdated = dispatcher.updateFromSource(snapshot, datasourceModified);

					long addMillis = 300000L; // 5 minutes ahead
					// Reminders up to five minutes ahead are dispatched now; for example, at 12:00
					// everything triggering by 12:05 is included.
					long dueUntil = now + addMillis;

					if (dispatcher.processDueReminders(this.service, dueUntil, type.key))
					{
						notes.add("ALTR");
					}

					/* schedule next */
					long nextScheduledReminderTimeMs = dispatcher.getNextReminderTime(this.service, now, nextReminderTimeMs);

					if (nextScheduledReminderTimeMs > 0)
					{
						nextReminderTimeMs = nextScheduledReminderTimeMs;
						alarmEnabled = true;

						// Stored so that a later run can compare its start against it before
						// deciding on a data-source refresh.
						StateStore.setTime(this.service, StateStore.Key.NEXT_REMINDER_ALARM_EXPECTED, nextReminderTimeMs);
					}
				}

				// Runs even when the widget is disabled, with the fallback time and alarmEnabled
				// false. A database exception skips it.
				AlarmScheduler.scheduleAlarm(this.service, nextReminderTimeMs, alarmEnabled);
			}
			catch (ReminderDbException dbException)
			{
				dbError = true;
				AppLog.error(dbException);
			}
			finally
			{
				// The dispatcher is closed on every path. REMINDER_RESET fires if the sync changed
				// the database, even if a later step threw.
				if (dispatcher != null)
				{
					dispatcher.close();
				}

				if (dbError)
				{
					AppLog.info("DB UPDATE COMPLETE (error)");
				}
				else
				{
					AppLog.debug("DB UPDATE COMPLETE (no error)");
				}

				if (dbUpdated)
				{
					AppEvent.REMINDER_RESET.fire(this.service);
				}
			}
		}

		this.logRun(now, type, notes);
	}

	/**
	 * The force argument is passed through to refresh; only a SUCCESS_MODIFIED outcome counts as
	 * modified.
	 */
	private boolean updateDataSource(List<String> notes, boolean isInit, boolean isUpgrade, boolean force)
	{
		AppEvent.DATASOURCE_UPDATE_TRIGGERED.fire(this.service);

		DataSource dataSource = this.getApp().getDataSource();
		DataSource.UpdateResult result = dataSource.refresh(this.service, isUpgrade, force);

		AppEvent.DATASOURCE_UPDATE_COMPLETED.fire(this.service, result);

		if (isInit)
		{
			AppEvent.DATASOURCE_INIT_COMPLETED.fire(this.service, result);
		}

		if (result.serverChanged)
		{
			notes.add("SER");
		}

		return switch (result.outcome)
		{
			case SUCCESS_MODIFIED -> true;
			default -> false;
		};
	}

}
