/*
 * Switches one screen between two views: the period tabs, shown as a child LapTabsFragment through
 * showDetail, and a month calendar built in place from a layout with a CalendarView and a list of
 * the tapped day's pickups. Which view shows, and which month the calendar is on, start from the
 * server config, survive recreation through the saved state and flip through the calendar menu
 * item. While attached, a DATAVIEW_CHANGED listener gives a live calendar a fresh DayDataSource.
 * The other menu items go to the activity as an action or an alarm toggle when it implements
 * ActionListener.
 */
package app.laps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.R;
import app.config.AppConfig;
import app.detail.DetailFragment;
import app.util.AppEvent;
import app.util.WidgetUpdater;
import calendar.DayDataSource;
import calendar.DayInfo;
import schedule.model.Pickup;
import schedule.view.CalendarView;
import settings.AppSettings;

/**
 * A period screen: the period tabs, or the month calendar in calendar mode, with the screen's
 * options.
 */
public class AspectFragment extends DetailFragment implements CalendarView.OnSelectionListener {

    /**
     * Implemented by the host activity to receive the menu commands this fragment doesn't handle
     * itself; onOptionsItemSelected casts getActivity() to it and falls back to the superclass
     * when the activity is not one.
     */
    public interface ActionListener {

        enum Action {
            REFRESH,
            SHOW_SETTINGS,
            SHOW_LOCATIONS,
            SHOW_DEVELOPMENT
        }

        void onAction(Action action);

        /**
         * Receives the activity's current title as text when the alarm item is tapped.
         */
        void onToggleAlarm(String title);
    }

    /**
     * Bundle keys under which onSaveInstanceState stores the mode and the shown month's start in
     * milliseconds; onCreate reads them back.
     */
    private static final String CALENDAR_MODE_STATE_KEY = "CALENDAR_MODE_STATE_KEY";
    private static final String MONTH_STATE_KEY = "MONTH_STATE_KEY";

    /**
     * True while the calendar, not the tabs, is shown; after onCreate only the calendar menu item
     * flips it.
     */
    private boolean calendarMode;
    /**
     * First instant of the shown month (day 1, 00:00:00.000); its first-day-of-week setting also
     * orders the weekday header.
     */
    private Calendar month;
    /**
     * Null while no calendar is inflated: set in showCalendar, cleared by showTabs and
     * onDestroyView, and checked before use by the data listener and onConfigChanged.
     */
    private CalendarView calendarView;
    private TextView monthTitle;
    private LinearLayout dayList;
    /**
     * Kept so onDetach can unregister it, and so the null check in onAttach registers only once
     * per attach.
     */
    private AppEvent.EventListener dataListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu built in onCreateOptionsMenu only appears with this set.
        setHasOptionsMenu(true);
        AppConfig config = AppSettings.get(getContext()).getServer().getConfig();
        // Calendar mode is the default only when the config also allows it; a disabled calendar
        // starts in tab mode before saved state is applied.
        calendarMode = config.isCalendarModeDefault() && !config.isCalendarModeDisabled();
        month = Calendar.getInstance();
        // Set before the month is normalised, so the weekday header in showCalendar starts on
        // Sunday; otherwise the locale's first day is kept.
        if (config.weekStartsWithSunday()) {
            month.setFirstDayOfWeek(Calendar.SUNDAY);
        }
        // Step 0 truncates now to the start of this month, e.g. the 17th at 14:32 becomes the 1st
        // at midnight.
        month.setTimeInMillis(startOfMonth(month.getTimeInMillis(), 0));
        // Saved values win over the config defaults; each read falls back to the value just
        // computed when its key is absent.
        if (savedInstanceState != null) {
            calendarMode = savedInstanceState.getBoolean(CALENDAR_MODE_STATE_KEY, calendarMode);
            month.setTimeInMillis(savedInstanceState.getLong(MONTH_STATE_KEY, month.getTimeInMillis()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (calendarMode) {
            showCalendar();
        } else if (savedInstanceState == null) {
            showTabs();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (dataListener == null) {
            // Registered once per attach; the listener acts only when a calendar view exists, so
            // in tab mode the event is ignored here.
            dataListener = AppEvent.DATAVIEW_CHANGED.register(context, new AppEvent.EventListener() {
                @Override
                public void onEvent(Intent intent) {
                    if (calendarView != null) {
                        // A new DayDataSource makes the calendar read the changed data, and the
                        // day list is emptied until a day is tapped again.
                        calendarView.setDataSource(new DayDataSource(getContext()));
                        calendarView.refresh();
                        showDay(null);
                    }
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppEvent.unregister(getContext(), dataListener);
        // Nulled so the next onAttach registers a fresh listener.
        dataListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the old layout's views; the nulls make showDay, onConfigChanged and the data
        // listener skip their work until showCalendar runs again.
        calendarView = null;
        monthTitle = null;
        dayList = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores mode and month so a recreated fragment returns to the same view and month.
        outState.putBoolean(CALENDAR_MODE_STATE_KEY, calendarMode);
        outState.putLong(MONTH_STATE_KEY, month.getTimeInMillis());
    }

    @Override
    protected void onConfigChanged() {
        super.onConfigChanged();
        // Only a shown calendar needs the marker style updated; a later showCalendar reads the
        // config anew.
        if (calendarView != null) {
            calendarView.setUsesFullButtonCategoryMarkers(AppSettings.get(getContext()).getServer().getConfig().usesFullButtonCategoryMarkers());
        }
    }

    private ViewGroup getContainer() {
        // Looks the container up in the fragment's own view, so callers must run from
        // onViewCreated onwards.
        return getView().findViewById(getContainerId());
    }

    private void showTabs() {
        ViewGroup container = getContainer();
        // Empties the container of any calendar layout and drops calendarView, so the data and
        // config handlers treat the screen as tab mode.
        container.removeAllViews();
        calendarView = null;
        LapTabsFragment fragment = new LapTabsFragment();
        // The tabs get their own copy of this fragment's arguments Bundle, or none when there are
        // none.
        fragment.setArguments(getArguments() == null ? null : new Bundle(getArguments()));
        showDetail(fragment);
    }

    private void showCalendar() {
        // The tabs fragment sits in the same container; commitNow removes it before removeAllViews
        // and the inflation below, not after them.
        Fragment tabs = getChildFragmentManager().findFragmentById(getContainerId());
        if (tabs != null) {
            getChildFragmentManager().beginTransaction().remove(tabs).commitNow();
        }
        ViewGroup container = getContainer();
        container.removeAllViews();
        // Attached at once (attachToRoot true), so the returned view is the container itself and
        // the ids below are found in it.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.fragment_aspect_calendar, container, true);
        monthTitle = content.findViewById(R.id.calendar_month);
        dayList = content.findViewById(R.id.calendar_day_list);
        content.findViewById(R.id.calendar_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous and next buttons step the month by one through showMonth.
                showMonth(-1);
            }
        });
        content.findViewById(R.id.calendar_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        LinearLayout weekdays = content.findViewById(R.id.calendar_weekdays);
        SimpleDateFormat dayName = new SimpleDateFormat("EE", Locale.getDefault());
        // The clone keeps the month's first-day-of-week; setting DAY_OF_WEEK to it moves to that
        // weekday in the week holding the 1st, e.g. with Sunday first and the 1st a Wednesday, to
        // the Sunday before, so the labels run Sunday to Saturday.
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_WEEK, month.getFirstDayOfWeek());
        for (int index = 0; index < 7; index++) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(dayName.format(day.getTime()));
            // Zero width with weight 1 gives each of the seven labels an equal share of the row.
            weekdays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        AppConfig config = AppSettings.get(getContext()).getServer().getConfig();
        // Built in code with the current marker style, fed a DayDataSource and told to report taps
        // to this fragment's onDaySelected.
        calendarView = new CalendarView(getContext(), config.usesFullButtonCategoryMarkers());
        calendarView.setDataSource(new DayDataSource(getContext()));
        calendarView.setOnSelectionListener(this);
        ((ViewGroup) content.findViewById(R.id.calendar_frame)).addView(calendarView);
        // Step 0 keeps the saved or current month while filling the title, start date and day
        // list.
        showMonth(0);
    }

    private void showMonth(int step) {
        // Moves by step months and snaps to the first instant, e.g. from 1 January a step of -1
        // gives 1 December of the year before, as Calendar.add carries the year.
        month.setTimeInMillis(startOfMonth(month.getTimeInMillis(), step));
        monthTitle.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime()));
        // The calendar gets its own clone, so later changes to month don't move the calendar's
        // start date.
        calendarView.setStartDate((Calendar) month.clone());
        // A tapped day belonged to the old month, so the list is cleared.
        showDay(null);
    }

    /**
     * Returns the first millisecond, in the default time zone, of the month step months from
     * millis; the day is set after the add, e.g. 31 January plus 1 is clamped to late February,
     * then set to 1 February 00:00.
     */
    private static long startOfMonth(long millis, int step) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.MONTH, step);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The in-month and past flags are not read, so a tapped day outside the shown month also lists
     * its pickups.
     */
    @Override
    public void onDaySelected(DayInfo dayInfo, boolean isInMonth, boolean isInPast) {
        showDay(dayInfo);
    }

    /** Lists the pickups of the tapped day under the calendar; each opens its detail. */
    private void showDay(DayInfo dayInfo) {
        // Before showCalendar or after onDestroyView there is no day list to fill.
        if (dayList == null) {
            return;
        }
        dayList.removeAllViews();
        // Null only empties the list; showMonth and the data listener use this to reset the
        // selection.
        if (dayInfo == null) {
            return;
        }
        // The first row is a header with the full date, as rows without a listener use the header
        // layout.
        addDayRow(new SimpleDateFormat("EEEE, d. MMMM yyyy", Locale.getDefault()).format(dayInfo.getDate().getTime()), null);
        // An empty day gets a second header row with the no-pickups text, not just the date.
        if (dayInfo.getPickups().isEmpty()) {
            addDayRow(getString(R.string.aspect_no_pickups), null);
        }
        for (final Pickup pickup : dayInfo.getPickups()) {
            addDayRow(pickup.getCategory().getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a pickup is left to the activity; if it doesn't implement
                    // LapSelectionListener the tap does nothing.
                    if (getActivity() instanceof LapListFragment.LapSelectionListener) {
                        ((LapListFragment.LapSelectionListener) getActivity()).onLapSelected(pickup);
                    }
                }
            });
        }
    }

    private void addDayRow(String text, View.OnClickListener listener) {
        // Tappable pickup rows use the message layout, others the header layout; inflated with the
        // list as parent but not attached, then added below.
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(
                listener == null ? R.layout.base_list_header : R.layout.base_list_message, dayList, false);
        row.setText(text);
        row.setOnClickListener(listener);
        dayList.addView(row);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Context context = getContext();
        AppSettings settings = AppSettings.get(context);
        // Order values 10 to 15 fix the items' order among themselves.
        menu.add(Menu.NONE, R.id.aspect_refresh, 10, R.string.aspect_refresh);
        if (!settings.getServer().getConfig().isCalendarModeDisabled()) {
            // The item names the view it switches to: the list text in calendar mode, the calendar
            // text otherwise; it is left out when the config disables calendar mode.
            menu.add(Menu.NONE, R.id.aspect_calendar, 11, calendarMode ? R.string.aspect_list : R.string.aspect_calendar);
        }
        // Offered only when the snapshot's hasMultipleLocations is true.
        if (settings.getServer().getSnapshot().hasMultipleLocations()) {
            menu.add(Menu.NONE, R.id.aspect_locations, 12, R.string.aspect_locations);
        }
        menu.add(Menu.NONE, R.id.aspect_settings, 13, R.string.aspect_settings);
        // Its checked state mirrors WidgetUpdater.isEnabled, read each time the menu is built.
        MenuItem alarm = menu.add(Menu.NONE, R.id.aspect_alarm, 14, R.string.aspect_alarm);
        alarm.setCheckable(true);
        alarm.setChecked(WidgetUpdater.isEnabled(context));
        if (AppSettings.isDevelopmentBuild()) {
            menu.add(Menu.NONE, R.id.aspect_development, 15, R.string.aspect_development);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The mode toggle is handled here even without an ActionListener activity;
        // invalidateOptionsMenu rebuilds the menu so the toggle's title names the other view.
        if (id == R.id.aspect_calendar) {
            calendarMode = !calendarMode;
            if (calendarMode) {
                showCalendar();
            } else {
                showTabs();
            }
            getActivity().invalidateOptionsMenu();
            return true;
        }
        // The remaining items need the activity as ActionListener; otherwise they go to the
        // superclass.
        if (!(getActivity() instanceof ActionListener)) {
            return super.onOptionsItemSelected(item);
        }
        ActionListener listener = (ActionListener) getActivity();
        if (id == R.id.aspect_refresh) {
            listener.onAction(ActionListener.Action.REFRESH);
        } else if (id == R.id.aspect_settings) {
            listener.onAction(ActionListener.Action.SHOW_SETTINGS);
        } else if (id == R.id.aspect_locations) {
            listener.onAction(ActionListener.Action.SHOW_LOCATIONS);
        } else if (id == R.id.aspect_development) {
            listener.onAction(ActionListener.Action.SHOW_DEVELOPMENT);
        } else if (id == R.id.aspect_alarm) {
            // String.valueOf turns a null title into the text "null".
            listener.onToggleAlarm(String.valueOf(getActivity().getTitle()));
        } else {
            // Unknown ids fall through so other menu handlers can claim them.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
