/*
 * Inflates a vertical list into the base container and then calls the subclass's fill, which adds
 * lines through addLine. Each line is a plain TextView, appended in call order.
 */
package app.diagnostics;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.R;
import app.detail.DetailFragment;

/**
 * A scrolling list of text lines, for the development and service screens.
 */
abstract class DiagnosticsFragment extends DetailFragment {

    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup box = root.findViewById(getContainerId());
        inflater.inflate(R.layout.diagnostics_fragment, box, true);
        list = box.findViewById(R.id.diagnostics_list);
        fill();
        return root;
    }

    protected abstract void fill();

    protected void addLine(String text, int color, boolean heading) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        if (heading) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
            // Headings get 24px of top padding except when they are the first line, so the list
            // does not start with a gap.
            view.setPadding(0, list.getChildCount() == 0 ? 0 : 24, 0, 0);
        }
        list.addView(view);
    }
}
