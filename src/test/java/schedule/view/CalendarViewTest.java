/*
 * Exercises the month calendar: its mode switch against the config's calendar options, the 42 day
 * cells of a month starting on Monday, the colored category markers for today's pickups, and the
 * day list that a tap fills. The config is edited in the stub before loading, the German locale is
 * set in setUp, and today's cell is found by its day number. For that reason the marker checks
 * depend on the stub data having Papier and Gelb pickups on the current day.
 */
package schedule.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppScreens.find;
import static testutil.AppScreens.load;
import static testutil.AppScreens.open;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.R;
import app.config.DatePeriod;
import app.laps.LapActivity;
import app.laps.PickupFragment;
import calendar.DayDataSource;
import settings.AppSettings;
import testutil.DataServer;
import widget.DayNumberView;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {
    /**
     * The background colors expected for the two categories that the stub schedules on the current
     * day.
     */
    private static final int PAPIER = 0xFF1E64C8, GELB = 0xFFF2C200;
    private Context ctx;
    private DataServer stub;

    @Before
    public void setUp() throws Exception {
        // The German locale makes weeks start on Monday, which fixes where the first of a month
        // falls among the cells.
        Locale.setDefault(Locale.GERMANY);
        ctx = RuntimeEnvironment.getApplication();
        stub = new DataServer(ctx);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Rewrites the string value under a key in the stub's config.plist. The pattern matches only
     * word-character values, so "false" can become "true", and a key that is missing leaves the
     * file unchanged.
     */
    private void config(String key, String value) throws Exception {
        stub.write("config.plist", stub.read("config.plist").replaceAll("<key>" + key + "</key><string>\\w+</string>",
                "<key>" + key + "</key><string>" + value + "</string>"));
    }

    /**
     * Only in-month cells are checked, because the leading and trailing days of neighboring months
     * can repeat today's number.
     */
    private static DayCell today(List<? extends DayCell> cells) {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        for (DayCell cell : cells)
            if (cell.isInMonth() && find(cell, DayNumberView.class).get(0).getText().toString().equals("" + day))
                return cell;
        throw new AssertionError("no cell for today");
    }

    /**
     * Works only for views whose background is a plain ColorDrawable; any other background throws
     * a ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void calendarModeShowsTheMonthAndReportsTheTappedDay() throws Exception {
        // With calendar mode as the default, the screen opens on the calendar instead of the
        // tabbed lists.
        config("calendar_mode_default", "true");
        load(ctx, stub);
        LapActivity activity = open(ctx, DatePeriod.PeriodType.ALL);
        View root = activity.getWindow().getDecorView();
        assertTrue(find(root, TabLayout.class).isEmpty());
        List<FullDayCell> cells = find(root, FullDayCell.class);
        // Six weeks of seven days give 42 cells, enough for any month's layout.
        assertEquals(42, cells.size());

        // full-button markers: with two categories the first tints the top image, the second fills the cell
        FullDayCell today = (FullDayCell) today(cells);
        // Child 0 holds the marker images: the top image is hidden, and the second image carries
        // Gelb's color. Child 1 is the full-cell fill and child 2 is the selection frame.
        ViewGroup slots = (ViewGroup) today.getChildAt(0);
        assertEquals(View.GONE, slots.getChildAt(0).getVisibility());
        assertEquals(GELB, color(slots.getChildAt(1)));
        assertEquals(View.VISIBLE, today.getChildAt(1).getVisibility());
        // today's look shows the selection frame; a tap selects the day and lists its pickups
        assertEquals(View.VISIBLE, today.getChildAt(2).getVisibility());
        assertFalse(today.isSelected());
        today.performClick();
        assertTrue(today.isSelected());
        ViewGroup day = root.findViewById(R.id.calendar_day_list);
        // The day list has three rows: a heading followed by the day's two pickups, Papier and
        // then Gelber Sack.
        assertEquals(3, day.getChildCount());
        assertEquals("Papier", ((TextView) day.getChildAt(1)).getText().toString());
        // Tapping a pickup row opens its detail with PickupFragment and the pickup's title.
        day.getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickupFragment.class, detail.getSerializableExtra("lap_fragment"));
        assertEquals("Gelber Sack", detail.getStringExtra("lap_title"));

        // the option switches to the lists and back
        shadowOf(activity).clickMenuItem(R.id.aspect_calendar);
        // The menu click is handled through the main looper, so it must be idled before the tabs
        // appear.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, find(root, TabLayout.class).size());
        assertTrue(find(root, CalendarView.class).isEmpty());
    }

    @Test
    public void disabledCalendarModeKeepsTheLists() throws Exception {
        config("calendar_mode_default", "true");
        // Disabling calendar mode overrides the default set just before it, so the lists remain.
        config("calendar_mode_disabled", "true");
        load(ctx, stub);
        View root = open(ctx, DatePeriod.PeriodType.ALL).getWindow().getDecorView();
        assertTrue(find(root, CalendarView.class).isEmpty());
        assertEquals(1, find(root, TabLayout.class).size());
    }

    @Test
    public void cellsOfAMonthAndTheirMarkers() throws Exception {
        load(ctx, stub);
        // A calendar built directly, outside any activity, so that its cells can be driven one by
        // one.
        CalendarView view = new CalendarView(ctx, false);
        // June 2025 starts on a Sunday; weeks start on Monday: the 1st is the seventh cell
        Calendar june = Calendar.getInstance();
        june.set(2025, Calendar.JUNE, 1, 0, 0, 0);
        view.setStartDate(june);
        List<SimpleDayCell> cells = find(view, SimpleDayCell.class);
        // without a data source a tap reports the day without its info
        List<Object> tapped = new ArrayList<>();
        // Only the past flag is recorded; cell 0 holds a day in May 2025, so it is reported as
        // past.
        view.setOnSelectionListener((info, inMonth, past) -> tapped.add(past));
        cells.get(0).performClick();
        assertEquals("[true]", tapped.toString());
        // the number takes a quarter of the cell, the marker row three quarters
        cells.get(0).measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        // Measuring at 40x80 leaves the marker row three quarters of the height: 80 * 3 / 4 = 60.
        assertEquals(60, ((ViewGroup) cells.get(0).getChildAt(0)).getChildAt(1).getMeasuredHeight());
        view.setDataSource(new DayDataSource(ctx));
        view.refresh();
        List<String> first = new ArrayList<>();
        for (int i = 0; i < 7; i++)
            first.add(find(cells.get(i), DayNumberView.class).get(0).getText().toString());
        // With Monday first, the six days before Sunday, June 1 are 26 to 31 May, so the 1st is
        // cell 6.
        assertEquals("[26, 27, 28, 29, 30, 31, 1]", first.toString());
        assertFalse(cells.get(5).isInMonth());
        assertTrue(cells.get(6).isInMonth());

        // markers: a slot per category of the day; a disabled location's pickups are left out
        Calendar month = Calendar.getInstance();
        // Moves to the first of the current month, so that today's cell exists in the same cell
        // list, which the view reuses.
        month.set(Calendar.DAY_OF_MONTH, 1);
        view.setStartDate(month);
        ViewGroup slots = (ViewGroup) ((ViewGroup) today(cells).getChildAt(0)).getChildAt(1);
        assertEquals(PAPIER, color(slots.getChildAt(0)));
        assertEquals(GELB, color(slots.getChildAt(1)));
        // Disabling the location ort2 removes its pickups from the day, which leaves Gelb's slot
        // without a background once the data source is rebuilt.
        AppSettings.get(ctx).getServer().getSnapshot().getLocation("ort2").setDisabled(true);
        view.setDataSource(new DayDataSource(ctx));
        view.refresh();
        assertEquals(PAPIER, color(slots.getChildAt(0)));
        assertEquals(null, slots.getChildAt(1).getBackground());
    }
}
