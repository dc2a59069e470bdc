package app.reminder;

/**
 * The app's reminder job service: the component ReminderScheduler's jobs run in.
 */
public class AppReminderJobService extends ReminderJobService {
}
