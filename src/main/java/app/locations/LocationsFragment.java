/*
 * Lists every location of the current snapshot, sorted, as a switch showing its full address,
 * checked while it isn't disabled. Each toggle calls LocationUpdater.setEnabled, which flags the
 * location and stores its id at once. The refresh that updates lists and counts runs only when the
 * hosting activity finishes.
 */
package app.locations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.R;
import app.detail.DetailFragment;
import app.geo.LocationUpdater;
import schedule.model.Location;
import settings.AppSettings;

/**
 * The snapshot's locations, each with a switch that enables or disables it. Lists and counts
 * follow when the screen closes.
 */
public class LocationsFragment extends DetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup content = view.findViewById(getContainerId());
        View list = inflater.inflate(R.layout.fragment_locations, content, true);
        LinearLayout rows = list.findViewById(R.id.locations_list);
        // Copied before sorting, so the snapshot's own list keeps its order; Collections.sort
        // relies on Location's natural ordering.
        List<Location> locations = new ArrayList<>(AppSettings.get(getContext()).getServer().getSnapshot().getLocations());
        Collections.sort(locations);
        for (final Location location : locations) {
            SwitchCompat row = (SwitchCompat) inflater.inflate(R.layout.item_location, rows, false);
            row.setText(location.getFullAddress());
            // Set before the listener is attached, so showing the initial state doesn't call
            // setEnabled.
            row.setChecked(!location.isDisabled());
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Each toggle is stored immediately, so the choice survives even if no refresh
                    // follows.
                    LocationUpdater.setEnabled(getContext(), location, checked);
                }
            });
            rows.addView(row);
        }
        TextView empty = list.findViewById(R.id.locations_empty);
        // The empty message shows only when the snapshot has no locations.
        empty.setVisibility(locations.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shown in its own screen: closing that screen applies the switches. In a dialog the
        // activity does it when the dialog is dismissed.
        if (getActivity() != null && getActivity().isFinishing()) {
            // A destroy through recreation, such as rotation, skips this, so the stored switches
            // wait for the activity to finish.
            LocationUpdater.refresh(getActivity());
        }
    }
}
