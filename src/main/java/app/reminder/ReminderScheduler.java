/*
 * Static entry points for reminders. loadReminders and findReminder open a ReminderReader per
 * call, close it in finally, and return null after logging a database error. schedule and
 * scheduleUpdate enqueue a job through ReminderJobService. TriggerType describes each event. Its
 * key travels in the job extras and RunLog, the description feeds the logs, the background flag
 * enables the runner's crash restriction, and the priority offsets the job id.
 */
package app.reminder;

import android.content.Context;

import java.util.List;

import app.util.AppLog;

/**
 * Interface für Management / Interaktion mit Reminder.
 * - Liefert eine Liste aller Reminder aus der Datenbank
 * - Findet einen einzelnen Reminder über die Datenbank
 * - Plant einen neuen Reminder-Job
 */
public abstract class ReminderScheduler
{
	public enum TriggerType
	{
		/**
		 * Priorities differ per type, so each type gets a distinct job id.
		 */
		BOOT("BOOT", "reboot", true, 10),
		ALARM("ALRM", "alarm", true, 20),
		ALARM_PERMISSION("ALRP", "alarm permission", true, 21),
		PACKAGE_UPGRADE("UPGR", "app upgrade", true, 30),
		DEVICE_TIME_RESET("TIME", "time reset", true, 40),
		APPLICATION_LAUNCH("LNCH", "launch", false, 50),
		RESET_REMINDER("RERE", "reminder reset", false, 60),
		UPDATE_DATASOURCE("UPDS", "datasource update", false, 70),
		UPDATE_DATASOURCE_RENEW("UPDR", "datasource update renew", false, 80),
		INIT_DATASOURCE("INDS", "datasource init", false, 90),
		CLEAR_DATASOURCE("CLDS", "datasource clear", false, 100),
		DEVICE_EVENT("DEEV", "device event", true, 110),
		SUPERVISOR("SPVR", "supervisor", true, 120),
		DEFAULT("DFLT", "default", true, 130);

		public final String key;
		public final String description;

		public final boolean background;

		public final int priority;

		TriggerType(String key, String description, boolean background, int priority)
		{
			this.key = key;
			this.description = description;
			this.background = background;
			this.priority = priority;
		}

		/**
		 * A linear scan over the types; an unknown or null key yields DEFAULT, never null.
		 */
		public static TriggerType fromKey(String key)
		{
			for (TriggerType t : values())
			{
				if (t.key.equals(key))
				{
					return t;
				}
			}

			return TriggerType.DEFAULT;
		}
	}

	/**
	 * Returns null rather than an empty list when the database cannot be opened or read.
	 */
	public static List<DeliveredReminder> loadReminders(Context context)
	{
		/* get all reminders ever */
		List<DeliveredReminder> result = null;
		ReminderReader reader = null;

		try
		{
			reader = new ReminderReader(context);
			result = reader.loadAll();
		}
		catch (ReminderDbException dbException)
		{
			AppLog.error(dbException);
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}

		return result;
	}

	/**
	 * Returns null after a database error; otherwise it returns whatever the lookup by nuuid
	 * gives.
	 */
	public static DeliveredReminder findReminder(String nuuid, Context context)
	{
		DeliveredReminder result = null;
		ReminderReader reader = null;

		try
		{
			reader = new ReminderReader(context);
			result = reader.getByKey(nuuid);
		}
		catch (ReminderDbException dbException)
		{
			AppLog.error(dbException);
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}

		return result;
	}

	public static void schedule(Context context, TriggerType triggerType)
	{
		ReminderJobService.scheduleJob(context, triggerType);
	}

	public static void scheduleUpdate(Context context, boolean upgrading)
	{
		// An upgrade schedules the renew type, which the runner refreshes as an upgrade.
		if (upgrading)
		{
			schedule(context, ReminderScheduler.TriggerType.UPDATE_DATASOURCE_RENEW);
		}
		else
		{
			schedule(context, ReminderScheduler.TriggerType.UPDATE_DATASOURCE);
		}
	}
}
