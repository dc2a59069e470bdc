package app.geo;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.config.DataSnapshot;
import app.util.AppEvent;
import app.util.AppPreferences;
import schedule.model.Location;
import settings.AppSettings;

/**
 * Keeps which locations the user switched off (their ids, in preferences) and applies that to the
 * current snapshot's locations. A location's own flag (isDisabled) leaves it out of the period
 * lists, as DatePeriod.getEntries reads it.
 */
public final class LocationUpdater {

    private static final String DISABLED_LOCATIONS_KEY = "disabled_locations";

    private LocationUpdater() {
    }

    /**
     * Sets the location's own flag at once and stores its id. Lists and counts change only after
     * refresh or apply.
     */
    public static void setEnabled(Context context, Location location, boolean enabled) {
        location.setDisabled(!enabled);
        Set<String> disabled = getDisabledIds(context);
        if (enabled) {
            disabled.remove(location.getId());
        } else {
            disabled.add(location.getId());
        }
        // Ids are stored one per line, so an id holding a newline would read back as two ids.
        AppPreferences.putString(context, DISABLED_LOCATIONS_KEY, String.join("\n", disabled));
    }

    /** Applies the switches to the current snapshot; lists and counts follow. */
    public static void refresh(Context context) {
        apply(context, AppSettings.get(context).getServer().getSnapshot());
        AppEvent.DATAVIEW_CHANGED.fire(context);
    }

    /** Flags the switched-off locations of the snapshot. */
    public static void apply(Context context, DataSnapshot snapshot) {
        Set<String> disabled = getDisabledIds(context);
        for (Location location : snapshot.getLocations()) {
            // Every location is set, not only the listed ones, so an id dropped from the set
            // enables its location again.
            location.setDisabled(disabled.contains(location.getId()));
        }
    }

    private static Set<String> getDisabledIds(Context context) {
        String stored = AppPreferences.getString(context, DISABLED_LOCATIONS_KEY, "");
        // Splitting empty text gives one empty entry, which the next line removes. The set is new
        // on each call, so callers may change it.
        Set<String> ids = new HashSet<>(Arrays.asList(stored.split("\n")));
        ids.remove("");
        return ids;
    }
}
