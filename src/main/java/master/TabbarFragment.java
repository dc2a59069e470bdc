/*
 * Puts a MasterStack child fragment under a tab bar. The bar is shown only when the data snapshot
 * has a tabs item with children. Each tab carries its MenuGroup as its tag. Selecting or
 * reselecting a tab sends a Selection to the activity, on the same path as a click in a
 * MasterFragment list. onViewCreated adds the stack under STACK_TAG, and getMasterStack finds it
 * by that tag.
 */
package master;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import app.R;
import app.config.DataSnapshot;
import app.ui.BaseFragment;
import navigation.MenuGroup;
import settings.AppSettings;

/**
 * The master stack, with a tab bar over it when the data has tabs; a tab opens its entry like a
 * choice in the menu.
 */
public class TabbarFragment extends BaseFragment {

    /**
     * The same tag is used to add the stack and to look it up, so both places must agree.
     */
    private static final String STACK_TAG = "lap_master_stack";

    public MasterStack getMasterStack() {
        return (MasterStack) getChildFragmentManager().findFragmentByTag(STACK_TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabbar_fragment, container, false);
        TabLayout tabs = view.findViewById(R.id.tabbar_tabs);
        Context context = inflater.getContext();
        DataSnapshot snapshot = AppSettings.get(context).getServer().getSnapshot();
        // getTabsItem is asked only when hasTabs says there are tabs.
        MenuGroup tabsItem = snapshot.hasTabs(context) ? snapshot.getTabsItem(context) : null;
        if (tabsItem == null || tabsItem.getChildren() == null) {
            tabs.setVisibility(View.GONE);
            return view;
        }
        // TabLayout selects the first tab it is given. The listener is added only afterwards, so
        // that initial selection opens nothing.
        for (MenuGroup child : tabsItem.getChildren()) {
            tabs.addTab(tabs.newTab().setText(child.getTitle()).setTag(child));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                open((MenuGroup) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab opens its entry again, for example to return to it
                // from deeper pages.
                open((MenuGroup) tab.getTag());
            }
        });
        return view;
    }

    private void open(MenuGroup group) {
        // Nothing happens when the activity does not implement the listener.
        if (getActivity() instanceof MasterFragment.ItemSelectionListener) {
            ((MasterFragment.ItemSelectionListener) getActivity()).onItemSelected(new MasterFragment.Selection(group, group.getTitle()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the stack, and replacing it again
        // would drop its pages. commitNow makes getMasterStack find the stack at once.
        if (getMasterStack() == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.tabbar_content, new MasterStack(), STACK_TAG).commitNow();
        }
    }
}
