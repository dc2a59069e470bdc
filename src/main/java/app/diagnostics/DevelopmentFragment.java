/*
 * Reads the stored reminders and writes each one as a bold time heading, a status line in the
 * reminder's own colour, and one dark grey "name: value" line per detail. A null list and an empty
 * list are kept apart: null shows the unreadable message, empty shows the none message.
 */
package app.diagnostics;

import android.graphics.Color;
import android.util.Pair;

import java.util.List;

import app.R;
import app.reminder.DeliveredReminder;
import app.reminder.ReminderScheduler;

/**
 * The development screen: every reminder with its status and details.
 */
public class DevelopmentFragment extends DiagnosticsFragment {

    @Override
    protected void fill() {
        List<DeliveredReminder> reminders = ReminderScheduler.loadReminders(getContext());
        if (reminders == null || reminders.isEmpty()) {
            addLine(getString(reminders == null ? R.string.development_unreadable : R.string.development_none), Color.GRAY, false);
            return;
        }
        for (DeliveredReminder reminder : reminders) {
            DeliveredReminder.DisplayItem item = reminder.toDisplayItem(getContext(), true);
            addLine(item.time, Color.BLACK, true);
            addLine(item.status, item.color, false);
            for (Pair<String, String> detail : item.details) {
                addLine(detail.first + ": " + detail.second, Color.DKGRAY, false);
            }
        }
    }
}
