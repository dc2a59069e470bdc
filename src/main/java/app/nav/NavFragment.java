package app.nav;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.config.ConfigLocator;
import app.config.DataSnapshot;
import app.detail.DetailFragment;
import app.list.MenuList;
import app.menu.MenuItem2;
import app.menu.MenuRegistry;
import schedule.model.NewsInfo;
import settings.AppSettings;

/**
 * The items of a nav item (the detail key), or of the nav list at "lap_linkurl", fetched from its
 * url; a tap hands the item to the activity.
 */
public class NavFragment extends DetailFragment {

    public interface Listener {

        void onMenuItemClick(MenuItem2 item);
    }

    /** The nav and A-Z items opened by url, not found in the data. */
    private static final MenuRegistry REGISTRY = new MenuRegistry();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MenuList list;

    private EditText search;

    /** All rows of the nav list; the search field shows those that match. */
    private final List<Object> rows = new ArrayList<>();

    private ProgressBar progress;

    private TextView message;

    /**
     * The node at a path of the data, the news item or the items opened by url; null when none
     * has it.
     */
    public static ConfigLocator findNode(Context context, String key) {
        // Only keys starting with "#" are paths; anything else finds no node.
        if (key == null || !key.startsWith("#")) {
            return null;
        }
        DataSnapshot snapshot = AppSettings.get(context).getServer().getSnapshot();
        NewsInfo news = AppSettings.get(context).getServer().getNewsInfo();
        // The snapshot is searched first. The news item is used only when its path matches
        // exactly, and the registry is searched last.
        ConfigLocator node = snapshot == null ? null : snapshot.findByPath(key);
        if (node == null && news != null && key.equals(news.getPath())) {
            return news;
        }
        return node != null ? node : REGISTRY.findByPath(key);
    }

    /**
     * The item of the detail key, else the item for the "lap_linkurl" argument (made once per url).
     */
    public static MenuItem2 findItem(DetailFragment fragment, String key, boolean classification) {
        ConfigLocator node = findNode(fragment.getContext(), key);
        if (node instanceof MenuItem2) {
            return (MenuItem2) node;
        }
        // The url is used only when the key names no MenuItem2.
        String url = fragment.getArguments() == null ? null : fragment.getArguments().getString("lap_linkurl");
        if (url == null) {
            return null;
        }
        // The lookup and the add happen under one lock, so each url gets exactly one item even if
        // two fragments ask at once.
        synchronized (REGISTRY) {
            MenuItem2 item = REGISTRY.getItem(url);
            return item != null ? item : REGISTRY.addItem(url, fragment.getDetailTitle(), classification);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup box = root.findViewById(getContainerId());
        inflater.inflate(R.layout.nav_fragment, box, true);
        progress = box.findViewById(R.id.nav_progress);
        message = box.findViewById(R.id.nav_message);
        list = box.findViewById(R.id.nav_list);
        search = box.findViewById(R.id.nav_search);
        // Hands over the rows list itself; showResult refills that same list.
        list.filterBy(search, rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object entry = list.getEntry(position);
                // Only MenuItem2 rows open anything; other rows ignore taps.
                if (entry instanceof MenuItem2 && getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onMenuItemClick((MenuItem2) entry);
                }
            }
        });
        final MenuItem2 item = findItem(this, getDetailKey(), false);
        if (item == null) {
            showResult(false, null);
        }
        else {
            // Uses the application context so the fetch holds no reference to this fragment's
            // activity.
            item.fetchItems(getContext().getApplicationContext(), new MenuItem2.ItemsCallback() {
                @Override
                public void onResult(final boolean success, final List items) {
                    // The handler runs on the main looper, so the views are touched on the UI
                    // thread whatever thread calls back.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showResult(success, items);
                            // Applied after the result, since the options may come from the
                            // fetched list.
                            applyOptions(item);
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

    private void showResult(boolean success, List items) {
        // list is null once the view is gone, so a late result is dropped.
        if (list == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        if (success) {
            // A successful but empty result shows the empty message.
            message.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            message.setText(R.string.nav_empty);
            rows.clear();
            rows.addAll(items);
            // Re-applies the current search text to the new rows.
            list.setEntries(MenuList.matching(rows, search.getText().toString()));
        }
        else if (rows.isEmpty()) {
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.nav_failed);
        }
    }

    /**
     * The item's options (its own, or those of the fetched list): the fast-scroll index (shown on
     * short lists too), and the search field focused with the keyboard up.
     */
    private void applyOptions(MenuItem2 item) {
        if (list == null) {
            return;
        }
        list.setFastScrollAlwaysVisible(item.isIndexEnabled());
        // The keyboard opens only if the field actually took focus.
        if (item.isSearchAutofocusEnabled() && search.requestFocus()) {
            InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so showResult and applyOptions ignore a fetch that finishes after the view is
        // destroyed.
        list = null;
        super.onDestroyView();
    }
}
