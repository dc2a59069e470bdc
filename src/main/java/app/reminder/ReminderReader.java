/*
 * Opens ReminderDatabase with its flag set to true and forwards full listing and lookup by nuuid
 * to it; callers must call close() afterwards.
 */
package app.reminder;

import android.content.Context;

import java.util.List;

final class ReminderReader
{
	private final ReminderDatabase database;

	ReminderReader(Context context) throws ReminderDbException
	{
		this.database = new ReminderDatabase(context, true);
	}

	void close()
	{
		this.database.close();
	}

	List<DeliveredReminder> loadAll() throws ReminderDbException
	{
		return this.database.loadAll();
	}

	public DeliveredReminder getByKey(String key) throws ReminderDbException
	{
		return this.database.findByNuuid(key);
	}
}
