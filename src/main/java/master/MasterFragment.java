/*
 * Builds a master page's single-choice list from the server's current data snapshot: the main item
 * when there is no key, otherwise the group found for the key. Each child of that group becomes an
 * entry, and an expanded child's own children follow it directly. A click on an enabled group
 * records the selection and passes it to the activity when the activity implements
 * ItemSelectionListener. While attached, the page rebuilds the list on each data-view change
 * event.
 */
package master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import app.config.DataSnapshot;
import app.list.MenuList;
import app.util.AppEvent;
import detail.BaseMasterFragment;
import navigation.MenuGroup;
import settings.AppSettings;

/**
 * A master page: the main menu (no key) or the group of a key, as a MenuList. Expanded groups show
 * their children in place, under the group's own entry.
 */
public class MasterFragment extends BaseMasterFragment<MasterFragment.Selection> implements AlarmAwareFragment, Refreshable {

    /**
     * forGroup stores the key under this name and getAlarmKey reads it back, so a page made with
     * the plain constructor has a null key and shows the main menu.
     */
    private static final String ARG_KEY = "lap_master_key";

    public static final class Selection {
        public final MenuGroup item;
        public final String title;

        public Selection(MenuGroup item, String title) {
            this.item = item;
            this.title = title;
        }
    }

    /**
     * Implemented by the host activity. Both this list's clicks and TabbarFragment's tabs report
     * through it.
     */
    public interface ItemSelectionListener {
        void onItemSelected(Selection selection);
    }

    private MenuList list;
    private AppEvent.EventListener dataListener;

    /**
     * The key goes into the arguments rather than a field, so a fragment that the system recreates
     * still knows its group.
     */
    static MasterFragment forGroup(String key) {
        MasterFragment fragment = new MasterFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_KEY, key);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getAlarmKey() {
        return getArguments() == null ? null : getArguments().getString(ARG_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new MenuList(inflater.getContext());
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Rows that are not a MenuGroup are ignored, and so are groups with neither children
            // nor an item of their own.
            Object entry = list.getEntry(position);
            if (!(entry instanceof MenuGroup) || !((MenuGroup) entry).isEnabled()) {
                return;
            }
            MenuGroup group = (MenuGroup) entry;
            Selection selection = new Selection(group, group.getTitle());
            setSelection(selection);
            if (getActivity() instanceof ItemSelectionListener) {
                ((ItemSelectionListener) getActivity()).onItemSelected(selection);
            }
        });
        // The list field is assigned first because refresh returns early while it is null.
        refresh();
        return list;
    }

    @Override
    public void refresh() {
        Context context = getContext();
        // The data listener can fire before the view exists or after the page is detached, and
        // both cases return without work.
        if (list == null || context == null) {
            return;
        }
        String key = getAlarmKey();
        DataSnapshot snapshot = AppSettings.get(context).getServer().getSnapshot();
        MenuGroup group = key == null ? snapshot.getMainItem(context) : snapshot.getGroup(context, key);
        // A page whose group is gone from the new data sends the user back to the root.
        if (group == null && key != null && getActivity() instanceof AlarmAwareFragment.NavigationListener) {
            ((AlarmAwareFragment.NavigationListener) getActivity()).onNavigationRequest(getParentFragment() == null ? null : getParentFragment().getTag());
            return;
        }
        // Flattens only one level. For example, children A (expanded, with a1 and a2) and B
        // (collapsed, with b1) give the entries A, a1, a2, B. a1's own children are not added even
        // if a1 is expanded.
        List<Object> entries = new ArrayList<>();
        if (group != null && group.getChildren() != null) {
            for (MenuGroup child : group.getChildren()) {
                entries.add(child);
                if (child.isExpanded() && child.getChildren() != null) {
                    entries.addAll(child.getChildren());
                }
            }
        }
        list.setEntries(entries);
        // Applied on every refresh, so a new config or a switch of dark mode shows at the next
        // data change.
        list.setBackgroundColor(AppSettings.get(context).getServer().getConfig().getContentBackgroundColor(AppSettings.get(context).isDarkMode()));
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // The list is null before onCreateView. requestLayout has the rows laid out again so the
        // cleared check shows.
        if (list != null) {
            list.clearChoices();
            list.requestLayout();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The null check stops a second registration if onAttach runs again before onDetach, which
        // clears the field.
        if (dataListener == null) {
            dataListener = AppEvent.DATAVIEW_CHANGED.register(context, new AppEvent.EventListener() {
                @Override
                public void onEvent(Intent intent) {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppEvent.unregister(getContext(), dataListener);
        dataListener = null;
    }
}
