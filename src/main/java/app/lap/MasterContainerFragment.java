/*
 * Master pane container that creates a single TabbarFragment under the fixed tag
 * "lap_tabbar_stack". The activity finds the tab bar and its stack through getTabbarStack. The tab
 * bar is added only when none is found, so a restored one is reused. commit() runs later, so
 * getTabbarStack can return null until that transaction executes.
 */
package app.lap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.R;
import app.util.ScreenUtil;
import detail.BaseMasterFragment;
import master.MasterFragment;
import master.TabbarFragment;

public final class MasterContainerFragment extends BaseMasterFragment<MasterFragment.Selection> {

    /**
     * Static, so every instance gives its root view the same id.
     */
    private static final int containerId = ScreenUtil.generateViewId("main master container");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_container, container, false);

        view.setId(containerId);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TabbarFragment currentStack = getTabbarStack();
        if (null == currentStack) {
            TabbarFragment tabbarFragment = new TabbarFragment();

            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(containerId, tabbarFragment, "lap_tabbar_stack").commit();
        }
    }

    public TabbarFragment getTabbarStack() {
        return (TabbarFragment) getChildFragmentManager().findFragmentByTag("lap_tabbar_stack");
    }
}
