/*
 * Collects one day's pickups, one by one as DayDataSource adds them, and keeps beside them the
 * list of their distinct categories in first-seen order.
 */
package calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import schedule.model.Pickup;

/**
 * One calendar day: its date at midnight, its pickups in order and their categories, each once.
 */
public class DayInfo {

    private final Calendar date;
    private final List<Pickup> pickups = new ArrayList<>();
    private final List categories = new ArrayList(); // WasteCategory

    DayInfo(Calendar date) {
        this.date = date;
    }

    void add(Pickup pickup) {
        pickups.add(pickup);
        // Categories are compared with equals, so two pickups of one category add it only once.
        if (!categories.contains(pickup.getCategory())) {
            categories.add(pickup.getCategory());
        }
    }

    public Calendar getDate() {
        return date;
    }

    public long getMillis() {
        return date.getTimeInMillis();
    }

    public int getDayOfMonth() {
        return date.get(Calendar.DAY_OF_MONTH);
    }

    public List getCategories() {
        // Both getters hand out the internal lists themselves.
        return categories;
    }

    public List<Pickup> getPickups() {
        return pickups;
    }
}
