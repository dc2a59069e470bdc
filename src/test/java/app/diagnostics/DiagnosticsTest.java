/*
 * Tests the two diagnostics screens by reading the rows they list. The first test writes reminder
 * rows straight into the reminder database, opens the development screen through a lap screen's
 * action, and checks that delivered and pending entries appear with their messages. The second
 * test stores state values and run-log records, follows an appservice link from a web page to
 * ServiceActivity, and checks the state lines and the order of the log.
 */
package app.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.R;
import app.reminder.ReminderScheduler;
import app.util.RunLog;
import app.util.StateStore;
import app.detail.BaseActivity;
import app.laps.AspectFragment;
import settings.AppSettings;
import testutil.ScreenFlow;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Joins the text of each child of the diagnostics list, one line per child. Every child is
     * cast to TextView, so any other view type in the list throws.
     */
    static String screenText(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.diagnostics_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            out.append(((TextView) list.getChildAt(i)).getText()).append('\n');
        return out.toString();
    }

    @Test
    public void developmentScreenListsRemindersWithDetails() {
        // Runs before the raw inserts. The database is opened with flags 0, which is read-write
        // without creating the file, so the file and its entries table must already exist.
        ReminderScheduler.loadReminders(ctx);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("apreminder.db").getPath(), null, 0);
        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("nuuid", "pickup-1/" + now);
        cv.put("message", "Gelber Sack, Hauptstraße 1");
        // Triggered an hour ago and marked delivered 100 seconds later by the alarm, so this row
        // should show as delivered under either of the two labels accepted below.
        cv.put("trigger", now - 3600_000L);
        cv.put("delivered", now - 3500_000L);
        cv.put("delivered_by", "ALARM");
        db.insert("entries", null, cv);
        cv.clear();
        cv.put("nuuid", "pickup-2/" + now);
        cv.put("message", "Papier");
        // Due a day from now with no delivery columns set, so it is listed as still outstanding.
        cv.put("trigger", now + 86400_000L);
        db.insert("entries", null, cv);
        db.close();

        // The development screen is reached the way a user would reach it: from the lap screen's
        // action, then following the activity that the action starts.
        Activity lap = ScreenFlow.start(AppSettings.get(ctx).getScreens().getAspectClass(), null);
        ((BaseActivity) lap).onAction(AspectFragment.ActionListener.Action.SHOW_DEVELOPMENT);
        String text = screenText(ScreenFlow.follow(lap));

        assertTrue(text, text.contains("NACHGELIEFERT") || text.contains("AUSGELIEFERT"));
        assertTrue(text, text.contains("Nachricht: Gelber Sack, Hauptstraße 1"));
        assertTrue(text, text.contains("AUSSTEHEND"));
        assertTrue(text, text.contains("Nachricht: Papier"));
    }

    @Test
    public void serviceScreenShowsStoredStateAndRunLogFromAServiceLink() {
        StateStore.setText(ctx, StateStore.Key.SERVICE_CYCLE_RUN, "Alarm (alarm)");
        StateStore.mark(ctx, StateStore.Key.SERVICE_START);
        // Two run-log records from the same source, written in this order. The check below expects
        // the later one, "run 2", listed above "run 1".
        RunLog.record(ctx, RunLog.Source.SERVICE_RUN, System.currentTimeMillis(), "run 1: 2 reminders", 100);
        RunLog.record(ctx, RunLog.Source.SERVICE_RUN, System.currentTimeMillis(), "run 2: 0 reminders", 100);

        Intent route = new Intent().putExtra("link_url", "http://127.0.0.1:1/app/info.html");
        // Opens the main screen routed to a web page URL, then follows it to the activity that
        // shows the page, where the link can be tapped.
        Activity page = ScreenFlow.follow(ScreenFlow.start(AppSettings.get(ctx).getScreens().getMainActivityClass(), route));
        ScreenFlow.tapLink(page, "appservice:");
        Activity screen = ScreenFlow.follow(page);
        assertEquals(ServiceActivity.class, screen.getClass());
        String text = screenText(screen);

        assertTrue(text, text.contains("SERVICE_CYCLE_RUN: ") && text.contains(" · Alarm (alarm)"));
        // SERVICE_DESTROY was never stored, so its line shows a dash for no value.
        assertTrue(text, text.contains("SERVICE_DESTROY: -"));
        assertTrue(text, text.indexOf("run 2: 0 reminders") < text.indexOf("run 1: 2 reminders"));
    }
}
