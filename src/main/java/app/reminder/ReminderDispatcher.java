/*
 * Keeps one ReminderDatabase open, created with its flag set to false, from construction until
 * close(), and drives it for the reminder service. updateFromSource syncs the database from a
 * DataSnapshot when the stored and source change times differ, when nothing has been stored yet,
 * or when the caller reports a changed source. processDueReminders fetches the reminders due by
 * the given time. It notifies the recent ones, marks the old ones as missed with a reason, and
 * records every one as delivered. getNextReminderTime yields the next trigger only if it comes
 * before the caller's fallback alarm time.
 */
package app.reminder;

import android.content.Context;

import java.util.List;

import app.config.DataSnapshot;
import app.R;
import app.server.NotificationHelper;
import app.util.StateStore;
import settings.AppSettings;

/**
 * Zuständig für Dispatching und Synchronisation von Reminders:
 * - Aktualisierung der DB
 * - Ermittlung des nächsten Reminder-Zeitpunkts
 * - Auslieferung fälliger Reminder (oder als verpasst markiert)
 * <p>
 * Intern:
 * - Verwendung von {@link ReminderDatabase} zum Aktualisieren von {@link ReminderRecord}
 * - Ermittlung von {@link DeliveredReminder.MissedReason} für verpasste Reminder
 * - Benachrichtigungen werden über NotificationHelper ausgelöst.
 */
final class ReminderDispatcher
{
	/**
	 * Owned by this dispatcher; callers must call close() to release it.
	 */
	private final ReminderDatabase database;

	ReminderDispatcher(Context context) throws ReminderDbException
	{
		this.database = new ReminderDatabase(context, false);
	}

	void close()
	{
		this.database.close();
	}

	/**
	 * Returns the result of sync(), or false when the snapshot is null or the times already match
	 * and the caller reports no source change.
	 */
	boolean updateFromSource(DataSnapshot snapshot, boolean dataSourceChanged) throws ReminderDbException
	{
		boolean modified = false;

		/* update database */
		if (snapshot != null)
		{
			long sourceLastChanged = snapshot.getLastChanged().getTime();

			long lastChanged = this.database.getLastUpdated();
			boolean dbSyncNeeded = false;

			// A stored value of 0 forces a sync even if the source time is also 0, so an empty
			// database is always filled from the first snapshot.
			if (lastChanged != sourceLastChanged || lastChanged == 0)
			{
				dbSyncNeeded = true;
			}

			if (dataSourceChanged)
			{
				dbSyncNeeded = true;
			}

			if (dbSyncNeeded)
			{
				modified = this.database.sync(snapshot);
			}
		}

		return modified;
	}

	/**
	 * Returns -1 when there is no upcoming reminder or its trigger is not before nextSystemAlarm.
	 * For example, with a fallback of 12:00, a trigger at 10:00 is returned and a trigger at 13:00
	 * gives -1.
	 */
	long getNextReminderTime(Context context, long timeAfter, long nextSystemAlarm) throws ReminderDbException
	{
		long result = -1;

		ReminderRecord next = this.database.findNextDue(context, timeAfter);

		if (next != null && next.getTrigger() < nextSystemAlarm)
		{
			result = next.getTrigger();
		}

		return result;
	}

	/**
	 * Liefert die bis {@code now} fälligen Reminder aus; Reminder, die älter als
	 * fünf Minuten sind, werden stattdessen als verpasst markiert.
	 */
	boolean processDueReminders(Context context, long now, String triggerKey) throws ReminderDbException
	{
		boolean dataModified = false;

		// The age cutoff uses the current wall clock, not now, which the runner passes as five
		// minutes ahead. For example, at 12:00:00 the cutoff is 11:55:00: a trigger at 11:54 is
		// missed, while a trigger at 12:03 is notified early.
		long deliveryTimeMs = System.currentTimeMillis();

		long maxAgeOfReminders = 300000L; // 5 minutes
		long dueMinimumOfReminders = deliveryTimeMs - maxAgeOfReminders;

		List<ReminderRecord> dueReminders = this.database.findDue(context, now);

		if (dueReminders != null)
		{
			for (ReminderRecord record : dueReminders)
			{
				boolean missed = record.getTrigger() < dueMinimumOfReminders;

				// Stays null for reminders that are actually notified.
				String missedReason = null;

				if (missed)
				{
					missedReason = this.findMissedReason(context, record).code;
				}
				else
				{
					/* send notification */
					this.sendNotification(context, record);

					// Only notified reminders set this. A batch made only of missed reminders
					// still updates the database but returns false.
					dataModified = true;
				}

				/* update db */
				this.database.markDelivered(record, deliveryTimeMs, triggerKey, missed, missedReason);
			}
		}

		return dataModified;
	}

	/**
	 * Checks in order: a trigger earlier than the record's creation time gives NOT_CREATED. A
	 * trigger strictly between the stored shutdown and reboot times gives DEVICE_OFF. Anything
	 * else stays UNSPECFIED.
	 */
	private DeliveredReminder.MissedReason findMissedReason(Context context, ReminderRecord reminder)
	{
		DeliveredReminder.MissedReason result = DeliveredReminder.MissedReason.UNSPECFIED;

		long triggerMs = reminder.getTrigger();

		if (triggerMs < reminder.getCreated())
		{
			result = DeliveredReminder.MissedReason.NOT_CREATED;
		}
		else if (triggerMs > StateStore.getTime(context, StateStore.Key.DEVICE_SHUTDOWN)
				 && triggerMs < StateStore.getTime(context, StateStore.Key.DEVICE_REBOOT))
		{
			result = DeliveredReminder.MissedReason.DEVICE_OFF;
		}

		return result;
	}

	private void sendNotification(Context context, ReminderRecord record)
	{
		// The title is the app name, a space, then the localized suffix string.
		String title = AppSettings.get(context).getAppName() + " " + context.getString(R.string.notificationTitleSuffix);
		String content = record.getMessage();

		// The record id serves as the notification id, and the nuuid is converted to a uuid string
		// for the notification.
		String uuid = DeliveredReminder.uuidFromKey(record.getNuuid());
		NotificationHelper.showVersionNotification(context, record.getId(), title, content, uuid);
	}

	static void sendLog(Context context, int id, String text)
	{
		NotificationHelper.showBasicNotification(context, id, AppSettings.get(context).getAppName(), text, true);
	}

	/**
	 * Formats as label (text), for example "DBG: Hintergrundaktivität (alarm)".
	 */
	static void sendDebugLog(Context context, int id, String label, String text)
	{
		sendLog(context, id, label + " (" + text + ")");
	}
}
