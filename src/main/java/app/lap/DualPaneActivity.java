/*
 * Hosts a master list and a detail area that share one navigation stack: the master container
 * holds a tab bar, the tab bar holds a MasterStack, and this activity reaches that stack through
 * getStack() to push, open and pop pages. Selecting a master item either opens it inside the stack
 * or, in dual pane, pushes a NAV or CLASSIFICATION page next to it. Stack events come back through
 * onStackChanged and onPopRequested. They are acted on only when their tag matches the current
 * stack, and they set the up button and the title. Those two values are kept in fields so they
 * survive action bar setup and saved instance state.
 */
package app.lap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import app.R;
import app.ui.BaseFragment;
import app.classification.ClassificationFragment;
import app.config.AppConfig;
import app.config.DataSnapshot;
import app.config.DatePeriod;
import app.detail.BaseActivity;
import app.detail.DetailActivity;
import app.detail.DetailFragment;
import app.detail.DetailRequest;
import master.AlarmAwareFragment;
import master.MasterFragment;
import navigation.MenuGroup;
import master.MasterStack;
import master.Refreshable;
import master.TabbarFragment;
import app.menu.MenuItem2;
import app.nav.NavFragment;
import settings.AppSettings;
import app.util.ScreenUtil;
import app.util.WidgetUpdater;

public abstract class DualPaneActivity
        extends BaseActivity
        implements AlarmAwareFragment.NavigationListener,
                   MasterFragment.ItemSelectionListener {

    /**
     * Picks the launch target from the server config. When the start screen is hidden, it opens
     * DetailActivity with an aspect request titled with the config title over DatePeriod ALL.
     * Otherwise it opens the home class from the screen settings.
     */
    public static Intent intentFor(Context context) {
        Intent intent;
        AppConfig config = AppSettings.get(context).getServer().getConfig();

        if (config.isStartScreenHidden()) {
            intent = DetailActivity.createIntent(context,
                                                 DetailActivity.createAspectRequest(context,
                                                                                    config.getTitle(), DatePeriod.PeriodType.ALL),
                                                 null);
        } else {
            Class mainClass  = AppSettings.get(context).getScreens().getHomeClass();
            intent = new Intent(context, mainClass);
        }
        return intent;
    }

    /**
     * Menu ids are generated at class load, so they stay fixed for the process and cannot clash
     * with other ids produced the same way.
     */
    private static final int DEV_MENU_ID = ScreenUtil.generateViewId("menu item development");
    private static final int FULL_SCREEN_MENU_ID = ScreenUtil.generateViewId("menu item full screen");

    private static final String STACK_BUTTON_UP_ENABLED_KEY = "STACK_BUTTON_UP_ENABLED_KEY";
    private static final String STACK_TITLE_KEY = "STACK_TITLE_KEY";

    /**
     * Last state given to setActionBarState; kept so setUpActionBar and onSaveInstanceState can
     * apply or store it again.
     */
    private boolean buttonUpEnabled;
    private String  actionBarTitle;

    /**
     * Walks container, tab bar, then stack, and gives null at the first link that is missing.
     * Every caller treats null as "do nothing".
     */
    private MasterStack getStack() {
        MasterContainerFragment containerFragment = (MasterContainerFragment) getMasterFragment();
        if (null == containerFragment) return null;

        TabbarFragment tabbar = containerFragment.getTabbarStack();
        if (null == tabbar) return null;

        return tabbar.getMasterStack();
    }

    /**
     * The stack fragment's tag; listener events carrying any other tag belong to another stack and
     * go to the superclass.
     */
    private String currentTag() {
        FragmentStack stack = getStack();
        if (null == stack) return null;
        return stack.getTag();
    }

    /**
     * With completely set, pops to the root and then refreshes the root if it is Refreshable.
     * Example: 3 entries pop to 1, then refresh. With one entry nothing pops, but the root is
     * still refreshed.
     */
    private void handleUpPress(boolean completely) {
        FragmentStack stack = getStack();
        if (null == stack) return;

        if (stack.canPop()) {
            if (completely) {
                stack.popToRoot(true);
            } else {
                stack.pop(true);
            }
        }

        if (completely) {
            BaseFragment fragment = stack.currentFragment();
            if (fragment instanceof Refreshable) {
                ((Refreshable) fragment).refresh();
            }
        }
    }

    private void pushFragment(@NonNull BaseFragment fragment, String detailTitle) {
        FragmentStack stack = getStack();
        if (null == stack) return;

        stack.push(fragment, detailTitle, true);
    }

    private void openEntry(@NonNull MenuGroup entry) {
        MasterStack stack = getStack();
        if (null == stack) return;

        stack.openItem(entry, true);
    }

    /**
     * The stack title is shown only while up is enabled and the title is non-null. Otherwise the
     * app title from the server config is shown, so a one-entry stack always shows the app title.
     */
    private void setActionBarState(boolean buttonUpEnabled, String actionBarTitle) {
        this.buttonUpEnabled = buttonUpEnabled;
        this.actionBarTitle = actionBarTitle;

        ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(buttonUpEnabled);
            if (buttonUpEnabled && actionBarTitle != null) {
                bar.setTitle(actionBarTitle);
            } else {
                String appTitle = AppSettings.get(this).getServer().getConfig().getTitle();
                bar.setTitle(appTitle);
            }
        }
    }

    /**
     * Runs only while the home screen widget is active. If the top page is alarm-aware and
     * DataSnapshot.isAlarmKey accepts its key, that page alone is popped. SHOULD_POP_ALONE keeps
     * onPopRequested from clearing the master selection.
     */
    private void checkHomeRedirect() {
        if (!WidgetUpdater.isWidgetActive(this)) return;

        FragmentStack stack = getStack();
        if (null == stack) return;

        BaseFragment fragment = stack.currentFragment();
        if (fragment instanceof AlarmAwareFragment) {
            if (DataSnapshot.isAlarmKey(((AlarmAwareFragment) fragment).getAlarmKey())) {
                stack.popWithMode(true, FragmentStack.PopMode.SHOULD_POP_ALONE);
            }
        }
    }

    @Override
    protected void showHome() {
        Class mainClass = AppSettings.get(this).getScreens().getHomeClass();
        // When this activity is the configured home class, it unwinds its own stack in place
        // instead of starting the home activity.
        if (getClass() == mainClass) {
            handleUpPress(true);
        } else {
            super.showHome();
        }
    }

    @Override
    protected void setUpActionBar() {
        super.setUpActionBar();
        // Reapplies the remembered state, because the superclass set-up may reset the bar.
        setActionBarState(buttonUpEnabled, actionBarTitle);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        if (savedInstanceState != null) {
            // A missing key falls back to the current field. The title key is absent whenever the
            // saved title was null.
            setActionBarState(savedInstanceState.getBoolean(STACK_BUTTON_UP_ENABLED_KEY, buttonUpEnabled),
                              savedInstanceState.getString(STACK_TITLE_KEY, actionBarTitle));
        }
    }

    @Override
    protected void onTitleChanged(String title) {
        super.onTitleChanged(title);
        checkHomeRedirect();
    }

    @Override
    protected DetailRequest createFragmentFor(Object entry) {
        // The cast relies on getEntryClass declaring MasterFragment.Selection as the entry type.
        return fragmentFor((MasterFragment.Selection) entry);
    }

    @Override
    public void onItemSelected(MasterFragment.Selection selection) {
        MenuGroup masterItem = selection.item;
        MenuItem2  item       = masterItem.getItem();

        // Detail entries of type ABFALLWECKER go to openAlarmItem first. They are opened in the
        // stack only if that returns false. Other detail entries are opened in the stack directly.
        if (masterItem.isDetailEntry()) {
            if (item.getType() != MenuItem2.ItemType.ABFALLWECKER || !openAlarmItem(item, false)) {
                openEntry(masterItem);
            }
        } else if (!handleNavItem(item)) {
            openSelectionItem(selection);
        }
    }

    @Override
    protected DetailRequest createDefaultFragment() {
        MenuGroup entry = AppSettings.get(this).getServer().getSnapshot().getDefaultItem(this);
        // No default item: the detail area shows PlaceholderFragment with no activity class and no
        // title.
        if (null == entry) {
            return new DetailRequest() {

                @Override
                public Class getActivityClass() {
                    return null;
                }

                @Override
                public Class getFragmentClass() {
                    return PlaceholderFragment.class;
                }

                @Override
                public String getTitle() {
                    return null;
                }
            };
        }

        // The default entry is wrapped with a null selection title, so the request's title comes
        // from the item itself.
        return fragmentFor(new MasterFragment.Selection(entry, null));
    }

    @Override
    protected Class getMasterClass() {
        return MasterContainerFragment.class;
    }

    @Override
    protected Class getEntryClass() {
        return MasterFragment.Selection.class;
    }

    protected DetailRequest fragmentFor(MasterFragment.Selection selection) {
        return createItemRequest(selection.item.getItem(), selection.title);
    }

    @Override
    public void onStackChanged(int stackSize, String currentTitle, String tag) {
        // For the current stack, the up button is enabled once more than one entry is stacked.
        // Example: size 2 shows the up button and the top page's title.
        if (null != tag && tag.equals(currentTag())) {
            setActionBarState(stackSize > 1, currentTitle);
        } else {
            super.onStackChanged(stackSize, currentTitle, tag);
        }
    }

    @Override
    public void onNavigationRequest(String tag) {
        showHome();
    }

    @Override
    protected boolean usesStackNavigation() {
        return true;
    }

    @Override
    public void onPopRequested(@NonNull FragmentStack.PopMode popMode, String tag) {
        if (null != tag && tag.equals(currentTag())) {
            // Only MAY_POP_DEPENDENCIES clears the master selection; SHOULD_POP_ALONE leaves it in
            // place.
            if (popMode == FragmentStack.PopMode.MAY_POP_DEPENDENCIES) {
                clearMasterSelection();
            }
        } else {
            super.onPopRequested(popMode, tag);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppSettings.isDevelopmentBuild()) {
            // The development item is added only in development builds, and full screen only in
            // dual pane. Their order values put the development item before full screen.
            MenuItem item = menu.add(Menu.NONE, DEV_MENU_ID, 100002, R.string.menu_development);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item.setIcon(R.drawable.ic_development);
        }

        if (isDualPane()) {
            MenuItem item = menu.add(Menu.NONE, FULL_SCREEN_MENU_ID, 100003, R.string.menu_full_screen);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item.setIcon(R.drawable.ic_full_screen);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private boolean showHomeOnResume;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The home jump is deferred to onResume, where the activity is in the foreground.
        if (intent.getBooleanExtra("lap_show_home", false)) {
            showHomeOnResume = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == DEV_MENU_ID) {
            openDevelopment();
            return true;
        } else if (itemId == FULL_SCREEN_MENU_ID) {
            // The icon follows the new state. Example: not full screen before, so full screen now,
            // so the exit icon is shown.
            boolean isFullScreen = isFullScreen();
            setFullScreen(!isFullScreen);
            item.setIcon(!isFullScreen ? R.drawable.ic_full_screen_exit : R.drawable.ic_full_screen);
            return true;
        } else if (itemId == android.R.id.home) {
            // Up pops one entry with MAY_POP_DEPENDENCIES. The press is reported as handled even
            // when no stack exists.
            FragmentStack stack = getStack();
            if (null != stack) {
                stack.pop(true);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before showHome so the jump happens once per intent. The redirect
        // check then runs against the resulting top page.
        if (showHomeOnResume) {
            showHomeOnResume = false;
            showHome();
        }
        checkHomeRedirect();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STACK_BUTTON_UP_ENABLED_KEY, buttonUpEnabled);
        if (null != actionBarTitle) {
            outState.putString(STACK_TITLE_KEY, actionBarTitle);
        }
    }

    @Override
    protected void navigateTo(boolean forceReplace, DetailRequest request) {
        // Without forceReplace, only NavFragment and ClassificationFragment requests are handled;
        // any other fragment class is ignored. The page is filled by showPage and then pushed onto
        // the stack with the request title.
        if (forceReplace) {
            super.navigateTo(forceReplace, request);
            return;
        }

        DetailFragment targetFragment = null;
        if (request.getFragmentClass() == NavFragment.class) {
            targetFragment = new NavFragment();
        } else if (request.getFragmentClass() == ClassificationFragment.class) {
            targetFragment = new ClassificationFragment();
        }

        if (null == targetFragment) return;

        showPage(targetFragment, null, request.getTitle(), request);
        pushFragment(targetFragment, request.getTitle());
    }

    @Override
    protected boolean handleNavItem(MenuItem2 item) {
        switch (item.getType()) {
            // In dual pane, NAV and CLASSIFICATION pages are pushed onto the stack. In single
            // pane, false makes onItemSelected use openSelectionItem, and other types go to the
            // superclass.
            case NAV:
                if (isDualPane()) {
                    NavFragment newFragment = new NavFragment();

                    showPage(newFragment, item.getPath(), item.getTitle(), null);
                    pushFragment(newFragment, item.getTitle());

                    return true;
                }
                return false;
            case CLASSIFICATION:
                if (isDualPane()) {
                    ClassificationFragment newFragment = new ClassificationFragment();

                    showPage(newFragment, item.getPath(), item.getTitle(), null);
                    pushFragment(newFragment, item.getTitle());

                    return true;
                }
                return false;
        }

        return super.handleNavItem(item);
    }
}
