/*
 * Shows one pickup's details: the detail key is looked up in the current snapshot, and when it
 * names a Pickup its colour, category, subtitle, date, description and address fill the
 * fragment_pickup layout. Each text row is hidden when its value is null. Any other lookup result
 * shows only a not-found message in the category field.
 */
package app.laps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;
import app.config.ConfigLocator;
import app.detail.DetailFragment;
import schedule.model.Pickup;
import settings.AppSettings;

/**
 * One pickup, found by its key: category, date, description and, unless hidden, the location.
 */
public class PickupFragment extends DetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup content = view.findViewById(getContainerId());
        View details = inflater.inflate(R.layout.fragment_pickup, content, true);
        AppSettings settings = AppSettings.get(getContext());
        ConfigLocator locator = settings.getServer().getSnapshot().findByPath(getDetailKey());
        // A missing path and a node of another type both end here; only the category field gets
        // the message.
        if (!(locator instanceof Pickup)) {
            setText(details, R.id.pickup_category, getString(R.string.pickup_not_found));
            return view;
        }
        Pickup pickup = (Pickup) locator;
        details.findViewById(R.id.pickup_color).setBackgroundColor(pickup.getCategory().getColorValue());
        // The label comes from the server config; a null value hides the label through setText.
        setText(details, R.id.pickup_category_label, settings.getServer().getConfig().getDateDetailsCategoryLabel());
        setText(details, R.id.pickup_category, pickup.getCategory().getName());
        if (pickup.getCategory().hasSubtitle()) {
            setText(details, R.id.pickup_subtitle, pickup.getCategory().getSubtitle());
        }
        setText(details, R.id.pickup_date_label, getString(R.string.pickup_date));
        setText(details, R.id.pickup_date, pickup.getFormattedDate());
        if (pickup.hasDisplayText()) {
            setText(details, R.id.pickup_description, pickup.getDisplayText());
        }
        // Both location rows are filled only when the pickup doesn't hide its location; otherwise
        // they keep the layout's own state.
        if (!pickup.isLocationHidden()) {
            setText(details, R.id.pickup_location_label, getString(R.string.pickup_location));
            setText(details, R.id.pickup_location, pickup.getLocation().getFullAddress());
        }
        return view;
    }

    /**
     * Sets the text and shows the view only for non-null text; an empty string still stays
     * visible.
     */
    private static void setText(View parent, int id, String text) {
        TextView view = parent.findViewById(id);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
