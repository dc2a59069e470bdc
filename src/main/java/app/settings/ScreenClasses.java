package app.settings;

import app.detail.PageActivity;
import app.diagnostics.DevelopmentActivity;
import app.diagnostics.ServiceActivity;
import app.lap.HomeActivity;
import app.laps.LapActivity;
import app.ui.NotificationRouterActivity;

/**
 * The app's concrete screen and component classes, for the code that starts them.
 */
public class ScreenClasses {

    /** The home screen (master menu and detail pane). */
    public Class getHomeClass() {
        return HomeActivity.class;
    }

    /** Where a notification tap goes first. */
    public Class getMainActivityClass() {
        return NotificationRouterActivity.class;
    }

    /** The screen a request without its own activity, or the router with nothing to route, opens. */
    public Class getDefaultClass() {
        // The same class as getHomeClass.
        return HomeActivity.class;
    }

    public Class getAspectClass() {
        return LapActivity.class;
    }

    /**
     * Date detail, website, settings, navigation, classification, link and locations pages all
     * open in PageActivity.
     */
    public Class getDateDetailClass() {
        return PageActivity.class;
    }

    public Class getWebsiteClass() {
        return PageActivity.class;
    }

    public Class getSettingsClass() {
        return PageActivity.class;
    }

    public Class getNavigationClass() {
        return PageActivity.class;
    }

    public Class getClassificationClass() {
        return PageActivity.class;
    }

    public Class getLinkClass() {
        return PageActivity.class;
    }

    public Class getLocationsClass() {
        return PageActivity.class;
    }

    public Class getDevelopmentClass() {
        return DevelopmentActivity.class;
    }

    public Class getServiceClass() {
        return ServiceActivity.class;
    }

    /**
     * The job service that ReminderScheduler's jobs run in.
     */
    public Class<?> getJobServiceClass() {
        return app.reminder.AppReminderJobService.class;
    }

    /**
     * The receiver of the reminder alarm and of the device events that trigger a reminder run.
     */
    public Class<?> getAlarmReceiverClass() {
        return app.reminder.AlarmReceiver.class;
    }
}
