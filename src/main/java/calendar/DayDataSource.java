/*
 * Groups the current snapshot's pickups into DayInfo objects keyed by the local midnight of their
 * pickup date, and skips pickups at disabled locations. getDay looks a time up by the same
 * midnight key; emptyDay builds a day with no pickups that is not kept in the map.
 */
package calendar;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import schedule.model.Pickup;
import settings.AppSettings;

/**
 * The calendar's days, built from the current snapshot's pickups at enabled locations.
 */
public class DayDataSource {

    private final Map<Long, DayInfo> days = new HashMap<>();

    public DayDataSource(Context context) {
        List<Pickup> pickups = new ArrayList<>(AppSettings.get(context).getServer().getSnapshot().getDates());
        // Sorting first gives each day its pickups in Pickup's natural order, and its categories
        // in the order they first appear.
        Collections.sort(pickups);
        for (Pickup pickup : pickups) {
            if (pickup.getLocation().isDisabled()) {
                continue;
            }
            Calendar date = startOfDay(pickup.getPickupDate().getTime());
            // Pickups at 07:00 and at 14:30 on one day both map to that day's 00:00 in the default
            // time zone, so they share one DayInfo.
            DayInfo day = days.get(date.getTimeInMillis());
            if (day == null) {
                day = new DayInfo(date);
                days.put(date.getTimeInMillis(), day);
            }
            day.add(pickup);
        }
    }

    /** The day holding the given time, or null when it has no pickups. */
    public DayInfo getDay(long millis) {
        // Any time of day works, since it is cut to midnight in the same way.
        return days.get(startOfDay(millis).getTimeInMillis());
    }

    public static DayInfo emptyDay(long millis) {
        return new DayInfo(startOfDay(millis));
    }

    private static Calendar startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
