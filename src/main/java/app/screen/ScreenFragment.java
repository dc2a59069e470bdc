/*
 * Builds a list screen inside the detail layout. It resolves the detail key to a group of the
 * server snapshot, shows that group's enabled children, and passes a tapped entry's path to the
 * hosting activity through Listener.
 */
package app.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.config.ConfigLocator;
import app.config.ConfigNode;
import app.config.DataSnapshot;
import app.detail.DetailFragment;
import app.list.MenuList;
import app.menu.MenuItem2;
import app.nav.NavFragment;
import navigation.MenuGroup;
import settings.AppSettings;

/**
 * A screen of the data: the items of the group whose key (screen id) is the detail key, or of the
 * screen item at that path; a tap
 * hands the item's path to the activity.
 */
public class ScreenFragment extends DetailFragment {

    /**
     * Implemented by the hosting activity to open a tapped item; with any other activity, taps do
     * nothing.
     */
    public interface Listener {

        void onLocatorSelected(String key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The screen layout is attached at once to the container the base class's view provides,
        // so root already holds it when returned.
        ViewGroup box = root.findViewById(getContainerId());
        inflater.inflate(R.layout.screen_fragment, box, true);
        final MenuList listView = box.findViewById(R.id.screen_list);
        TextView empty = box.findViewById(R.id.screen_empty);
        listView.setEmptyView(empty);
        DataSnapshot snapshot = AppSettings.get(getContext()).getServer().getSnapshot();
        ConfigLocator node = NavFragment.findNode(getContext(), getDetailKey());
        // A screen item keeps the group key in its screen id reference; any other node, or no node
        // at all, falls back to the detail key itself as the group key.
        String key = node instanceof MenuItem2 ? ((MenuItem2) node).getScreenIdRef() : getDetailKey();
        // With no snapshot or no key the group is null, the list stays empty and the empty view
        // shows.
        MenuGroup group = snapshot == null || key == null ? null : snapshot.getGroup(getContext(), key);
        List<MenuGroup> children = new ArrayList<>();
        if (group != null && group.getChildren() != null) {
            for (MenuGroup child : group.getChildren()) {
                // Disabled children are left out, so list positions count only shown entries and
                // getEntry(position) matches the tapped row.
                if (child.isEnabled()) {
                    children.add(child);
                }
            }
        }
        listView.setEntries(children);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = ((MenuGroup) listView.getEntry(position)).getItem();
                // An item that is not a ConfigNode has no path, so its tap does nothing.
                if (getActivity() instanceof Listener && item instanceof ConfigNode) {
                    ((Listener) getActivity()).onLocatorSelected(((ConfigNode) item).getPath());
                }
            }
        });
        return root;
    }
}
