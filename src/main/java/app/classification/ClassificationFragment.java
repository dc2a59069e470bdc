/*
 * Inflates a search field, progress bar, message and list into the base fragment's container,
 * finds the menu item for the detail key and loads its data. The load callback is posted to the
 * main thread, where showMenu replaces the entries, shows a failure message when needed and
 * reapplies the current search text. Taps go to the hosting activity when it implements Listener.
 */
package app.classification;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.data.LoadedMenu;
import app.detail.DetailFragment;
import app.links.MenuLink;
import app.list.MenuList;
import app.menu.MenuItem2;
import app.nav.NavFragment;

/**
 * The waste A-Z: the entries of a classification item (the detail key or "lap_linkurl"), loaded
 * with loadData, filtered by the search field; a tap hands the entry to the activity.
 */
public class ClassificationFragment extends DetailFragment {

    /**
     * Implemented by the hosting activity to receive a tapped entry; other activities get no
     * callback.
     */
    public interface Listener {

        void onMenuLinkSelected(MenuLink link);
    }

    /**
     * Main-thread handler, so the load result is applied to the views on the thread that may
     * change them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * All loaded entries, unfiltered; the list shows the subset that matches the search text.
     */
    private final List<MenuLink> links = new ArrayList<>();

    private MenuList list;

    private EditText search;

    private ProgressBar progress;

    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup box = root.findViewById(getContainerId());
        inflater.inflate(R.layout.classification_fragment, box, true);
        progress = box.findViewById(R.id.classification_progress);
        message = box.findViewById(R.id.classification_message);
        search = box.findViewById(R.id.classification_search);
        list = box.findViewById(R.id.classification_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onMenuLinkSelected((MenuLink) list.getEntry(position));
                }
            }
        });
        list.filterBy(search, links);
        MenuItem2 item = NavFragment.findItem(this, getDetailKey(), true);
        // An unknown key is treated like a failed load: the progress bar is hidden and the failure
        // message is shown.
        if (item == null) {
            showMenu(false, null);
        }
        else {
            item.loadData(getContext().getApplicationContext(), new MenuItem2.ResultCallback() {
                @Override
                public void onResult(final boolean success, final LoadedMenu menu) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMenu(success, menu);
                        }
                    });
                }

                @Override
                public void onProgress(int percent) {
                }
            });
        }
        return root;
    }

    private void showMenu(boolean success, LoadedMenu menu) {
        // A posted result can run after the view is gone; onDestroyView nulls list, so late
        // results are dropped here.
        if (list == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        links.clear();
        // On failure links stays empty, so the filter below shows an empty list under the message.
        if (success) {
            links.addAll(menu.getLinks());
        }
        else {
            message.setText(R.string.classification_failed);
            message.setVisibility(View.VISIBLE);
        }
        filter(search.getText().toString());
    }

    /** Shows the entries whose title contains the text, ignoring case. */
    void filter(String text) {
        list.setEntries(MenuList.matching(links, text));
    }

    @Override
    public void onDestroyView() {
        // Cleared before the views go, so that showMenu can tell they are gone.
        list = null;
        super.onDestroyView();
    }
}
