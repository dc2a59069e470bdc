/*
 * Shows one period's pickups as a sectioned list, with one header for each new pickup time, inside
 * a swipe-to-refresh container. The pager's arguments (aspect key and interval offset) pick the
 * DatePeriod and offset through getAspectAndOffset, which populateList uses to fetch entries.
 * While building, populateList records each header's position in lapPositions so selectClosestLap
 * can scroll to the nearest day that is today or later. Listeners registered in onAttach rebuild
 * the list on data changes and on config changes that flip the week start, and onDetach
 * unregisters them.
 */
package app.laps;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import schedule.model.Pickup;
import app.util.AppEvent;
import app.config.AppConfig;
import app.config.DatePeriod;
import app.reminder.ReminderScheduler;
import settings.AppSettings;
import app.ui.BaseListFragment;
import app.util.DateParser;

/**
 * A {@link BaseListFragment} subclass listing lap data.
 *
 */
public class LapListFragment extends BaseListFragment {
	
	// Inbound
	static final String ARG_INTERVAL_OFFSET = "lap_aspect_interval_offset";

	// State
	private final Map lapPositions = new HashMap();
	/**
	 * Week start as last read from the config; updateWeekMode compares against it so only a real
	 * change triggers a rebuild.
	 */
	private boolean weekMode;
	private AppEvent.EventListener configReceiver;
	private AppEvent.EventListener dataReceiver;
	/**
	 * Set in onCreateView and cleared in onDestroyView; hideRefreshIndicator checks it because its
	 * delayed runnable can fire after the view is gone.
	 */
	private SwipeRefreshLayout swipeRefresh;

	public LapListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = container.getContext();
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Get the swipe refresh colors from the theme config.
        AppSettings settings = AppSettings.get(context);
        final AppConfig config = settings.getServer().getConfig();
        boolean darkColors = settings.isDarkMode();
        int backgroundColor = config.getBaseStartColor(darkColors);
        int foregroundColor = config.getAlternateForegroundColor(darkColors);
        // The base class's list view is placed inside a new SwipeRefreshLayout, and this wrapper
        // becomes the fragment's root view.
        swipeRefresh = new SwipeRefreshLayout(context);
        swipeRefresh.setProgressBackgroundColorSchemeColor(backgroundColor);
        swipeRefresh.addView(view);

        // Set swipe refresh control colors.
        int[] colorScheme = new int[] { foregroundColor };
        swipeRefresh.setColorSchemeColors(colorScheme);

        // Set swipe refresh control behavior.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is hidden on a fixed 1500 ms timer, not when the requested update
                // finishes, so it disappears after 1.5 s whatever the update's progress.
                resetLapData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideRefreshIndicator();
                    }
                }, 1500);
            }
        });

        // Enable or disable refresh control.
        swipeRefresh.setEnabled(isRefreshEnabled());
        return swipeRefresh;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set up listener for configuration change.
        if (configReceiver == null) {
            // The null check keeps a repeated onAttach without an onDetach in between from
            // registering a second listener.
            configReceiver = AppEvent.CONFIG_CHANGED.register(context, new AppEvent.EventListener() {
                @Override
                public void onEvent(Intent intent) {
                    // The week mode is refreshed only while the page is not detached (its view exists).
                    if (!isDetached()) {
                        updateWeekMode();
                    }
                }
            });
        }

        // Determine, upon initial attach, whether we are in week mode.
        AppSettings settings = AppSettings.get(context);
        AppConfig config = settings.getServer().getConfig();
        // Initial value; later changes are picked up only through the CONFIG_CHANGED listener.
        weekMode = config.weekStartsWithSunday();

        // Set up listener for data view updates.
        if (dataReceiver == null) {
            dataReceiver = AppEvent.DATAVIEW_CHANGED.register(context, new AppEvent.EventListener() {
                @Override
                public void onEvent(Intent intent) {
                    // Order matters: selectClosestLap reads lapPositions, which populateList has
                    // just rebuilt.
                    populateList();
                    selectClosestLap();
                }
            });
        }
    }

    /**
     * Implemented by the hosting activity to receive taps on list items; activities that do not
     * implement it get no callback.
     */
    public interface LapSelectionListener {
        void onLapSelected(Pickup pickup);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        swipeRefresh = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Context context = getContext();
        AppEvent.unregister(context, configReceiver);
        // Nulling the fields lets the next onAttach register fresh listeners.
        configReceiver = null;
        AppEvent.unregister(context, dataReceiver);
        dataReceiver = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation; after a restore the scroll position is left alone.
        if (savedInstanceState == null) {
            selectClosestLap();
        }
    }

    /**
     * Read once in onCreateView; subclasses can return false to disable the pull gesture.
     */
    protected boolean isRefreshEnabled() {
        return true;
    }

    private void hideRefreshIndicator() {
        if (swipeRefresh == null) {
            return;
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Returns (DatePeriod, offset) built from the arguments, or null when there are none; a
     * missing offset reads as 0 through Bundle.getInt.
     */
    protected Pair getAspectAndOffset() {
        if (getArguments() == null) {
            return null;
        }
        int periodOffset = getArguments().getInt(ARG_INTERVAL_OFFSET);
        String aspectKey = getArguments().getString("lap_aspect_type");
        DatePeriod.PeriodType aspectType = DatePeriod.PeriodType.fromKey(aspectKey);
        DatePeriod period = DatePeriod.forType(aspectType);
        return new Pair(period, periodOffset);
    }

    /**
     * Takes each header's time to midnight and subtracts today's midnight, skips negative (past)
     * differences and keeps the smallest non-negative one. Example: headers for yesterday at 0,
     * today at 3 and two days ahead at 7 give differences of -1 day, 0 and 2 days, so the list
     * scrolls to 3. If the map is empty or all days are past, it scrolls to 0.
     */
    void selectClosestLap() {
        long currentTime = DateParser.startOfToday();
        long nearTime = Long.MAX_VALUE;
        int position = 0;
        for (Long timestamp : (Set<Long>)lapPositions.keySet()) {
            long midnightTime = DateParser.startOfDay(new Date(timestamp));
            long millisTime = midnightTime - currentTime;
            if (millisTime < 0 || millisTime >= nearTime) {
                continue;
            }
            nearTime = millisTime;
            position = (int)lapPositions.get(timestamp);
        }
        scrollToPosition(position);
    }

    private void notifyLapSelected(Pickup pickup) {
        FragmentActivity activity = getActivity();
        if (activity instanceof LapSelectionListener) {
            ((LapSelectionListener)activity).onLapSelected(pickup);
        }
    }

    /**
     * Only WEEK periods depend on the week start, so other period types return without touching
     * weekMode. A rebuild happens only when the config value differs from the cached one.
     */
    private void updateWeekMode() {
        Context context = getContext();
        Pair aspect = getAspectAndOffset();
        if (context == null || aspect == null) {
            return;
        }
        DatePeriod period = (DatePeriod)aspect.first;
        if (period.getType() != DatePeriod.PeriodType.WEEK) {
            return;
        }

        AppSettings settings = AppSettings.get(context);
        AppConfig config = settings.getServer().getConfig();
        boolean newWeekMode = config.weekStartsWithSunday();
        if (weekMode == newWeekMode) {
            return;
        }

        weekMode = newWeekMode;
        populateList();
    }

    private void resetLapData() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ReminderScheduler.scheduleUpdate(context, true);
    }

    @Override
    protected void populateList() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Clear list.
        clearItems();

        // Populate mappings between laps and scroll positions.
        lapPositions.clear();

        // Get pickup data list.
        Pair aspect = getAspectAndOffset();
        DatePeriod period = (DatePeriod)aspect.first;
        List<Pickup> pickups;
        // A null period gives an empty list, and with no period no message is shown, so the list
        // is simply cleared.
        if (period == null) {
            pickups = Collections.EMPTY_LIST;
        } else {
            int offset = (int)aspect.second;
            pickups = period.getEntries(getContext(), offset);
        }
        boolean hasPickups = pickups.size() > 0;
        if (!hasPickups) {
            // If there is no pickup data, show the period's message instead.
            if (period != null) {
                String description = period.getDescription(context);
                showMessage(description);
            }
        }
        else {
            // Determine whether to include location in description.
            boolean hasLocationInfo = AppSettings.get(context).getServer().getSnapshot().hasMultipleLocations();

            // Populate list with content.
            long lastTime = 0;
            // Pickups are expected to arrive grouped by time, because a header opens whenever the
            // time differs from the previous pickup's. A time that reappears after a different one
            // gets a second header and overwrites its lapPositions entry with the later position.
            for (final Pickup pickup : pickups) {
                long time = pickup.getPickupTime();
                if (lastTime != time) {
                    // lastTime starts at 0, so the first header opens without closing a section;
                    // later headers first close the previous one.
                    if (lastTime > 0) {
                        // Terminate existing section.
                        endSection();
                    }
                    // Set header for new day.
                    String formattedDate = pickup.getFormattedDate();
                    addHeader(formattedDate);
                    // Read right after addHeader, so count minus one is the index of the header
                    // just added. That index is stored as the scroll target for this time.
                    int position = getItemCount();
                    lapPositions.put(time, position - 1);
                    lastTime = time;
                }

                final String categoryName = pickup.getCategory().getName();

                String categorySubtitle = null;
                if (pickup.getCategory().hasSubtitle()) {
                    categorySubtitle = pickup.getCategory().getSubtitle();
                }

                // Example with locations: address "Main St" plus description "Glass" gives "Main
                // St\nGlass". Without locations only the category description is used.
                String categoryDescription = null;
                if (hasLocationInfo) {
                    categoryDescription = pickup.getLocation().getFullAddress();
                    if (pickup.getCategory().hasDescription()) {
                        categoryDescription += "\n" + pickup.getCategory().getDescription();
                    }
                } else {
                    categoryDescription = pickup.getCategory().getDescription();
                }
                // Trimming and then nulling empty text keeps a blank description line from being
                // shown.
                if (categoryDescription != null) {
                    categoryDescription = categoryDescription.trim();
                    if (categoryDescription.length() == 0) {
                        categoryDescription = null;
                    }
                }

                // Final copies so the anonymous ListItem can capture them.
                final String categorySubtitleFinal = categorySubtitle;
                final String categoryDescriptionFinal = categoryDescription;
                ListItem item = new ListItem() {
                    @Override
                    protected boolean isEnabled() {
                        return true;
                    }

                    @Override
                    protected boolean isVisible() {
                        return true;
                    }

                    @Override
                    protected String getTitle() {
                        return categoryName;
                    }

                    @Override
                    protected String getLabel() {
                        return categorySubtitleFinal;
                    }

                    @Override
                    protected String getDescription() {
                        return categoryDescriptionFinal;
                    }

                    @Override
                    protected Drawable getIcon() {
                        return pickup.getCategory().getColorDrawable();
                    }

                    @Override
                    protected void onClick() {
                        notifyLapSelected(pickup);
                    }
                };
                addItem(item);
            }
            // Closes the last section left open by the loop; completeList runs only when items
            // were added.
            endSection();

            completeList();
        }

        // Runs on both paths, so the empty-list message or the cleared list is shown as well.
        updateList();
    }
}
