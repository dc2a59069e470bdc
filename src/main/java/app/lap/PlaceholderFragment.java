/*
 * Detail page shown when no default item exists. It fills its view with the background color and
 * image resource from AppSettings.
 */
package app.lap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.detail.DetailFragment;
import app.R;
import settings.AppSettings;

public class PlaceholderFragment extends DetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);

        AppSettings appSettings = AppSettings.get(getContext());
        view.setBackgroundColor(appSettings.getBackgroundColor());

        ImageView imageView = view.findViewById(R.id.placeholder_image);
        imageView.setImageResource(appSettings.getImageResource());

        return view;
    }

    /**
     * Returning true marks the page as having no detail title.
     */
    @Override
    protected boolean hasNoDetailTitle() {
        return true;
    }
}
