/*
 * Turns user actions into new detail screens: menu items, menu links, locator keys, aspect
 * actions, web link actions, file actions and list selections. Most routes build a DetailRequest,
 * usually an anonymous subclass that captures an activity class from the AppSettings screen
 * classes and a fragment class. startDetail passes it to createIntent, which packs key, title,
 * fragment class, parent class and fragment arguments as intent extras that DetailActivity later
 * reads. Some actions start system intents or screens directly instead. It also shows a news
 * screen on resume and after loading, and refreshes reminders or locations when a detail dialog is
 * dismissed.
 */
package app.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import app.activity.ActivityBase;
import app.classification.ClassificationFragment;
import app.classification.LinkFragment;
import app.common.LinkHandler;
import app.R;
import app.config.AppConfig;
import app.config.ConfigLocator;
import app.config.DatePeriod;
import schedule.model.NewsInfo;
import schedule.model.Pickup;
import app.files.FileActions;
import app.geo.LocationUpdater;
import app.laps.AspectFragment;
import app.laps.LapActivity;
import app.laps.LapListFragment;
import app.laps.PickupFragment;
import app.links.MenuLink;
import app.locations.LocationsFragment;
import app.menu.MenuItem2;
import app.menu.TypedMenuItem;
import app.nav.NavFragment;
import app.reminder.ReminderScheduler;
import app.screen.ScreenFragment;
import app.server.ServerSession;
import app.server.ServerState;
import app.server.ServerUrls;
import app.util.WidgetUpdater;
import settings.AppSettings;
import app.settings.ScreenClasses;
import app.web.SettingsFragment;
import app.web.WebEvents;
import app.web.WebPageFragment;

public abstract class BaseActivity extends ActivityBase implements LapListFragment.LapSelectionListener, NavFragment.Listener, ClassificationFragment.Listener, LinkFragment.Listener, AspectFragment.ActionListener, ScreenFragment.Listener, WebEvents.Listener, DetailDialogFragment.DismissListener, FileActions.Listener {

    /**
     * Passed with each startDetail call: DEFAULT for ordinary opens, KEEP_PREVIOUS for screens
     * opened from links and list selections, RESET when refreshPage rebuilds the aspect screen.
     */
    public enum TransitionType {

        DEFAULT,

        KEEP_PREVIOUS,

        FOR_BACKGROUND,

        RESET

    }

    /**
     * Builds a request for the aspect screen; a null period type leaves "lap_aspect_type" unset.
     */
    public static DetailRequest createAspectRequest(final Context context, final String title, final DatePeriod.PeriodType periodType) {
        // The screen class is read from the settings when the request is built, not later when the
        // intent is created.
        final Class activityClass = AppSettings.get(context).getScreens().getAspectClass();
        return new DetailRequest() {

            @Override
            public Class getActivityClass() {
                return activityClass;
            }

            public Class getFragmentClass() {
                return AspectFragment.class;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public void addArguments(Bundle arguments) {
                if (periodType != null) {
                    arguments.putString("lap_aspect_type", periodType.key);
                }
            }
        };
    }

    /**
     * Packs a request into an intent for its activity class, falling back to the default screen
     * class when the request names none. Key, title and argument bundle are added only when
     * present, while parent and fragment class are always stored; Class values are Serializable,
     * which lets them travel as extras.
     */
    public static Intent createIntent(Context context, DetailRequest request, Class parent) {
        String detailKey = request.getKey();
        Class activityClass = request.getActivityClass();
        if (activityClass == null) {
            activityClass = AppSettings.get(context).getScreens().getDefaultClass();
        }
        Intent intent = new Intent(context, activityClass);
        if (detailKey != null) {
            intent.putExtra("lap_detail_key_key", detailKey);
        }
        String detailTitle = request.getTitle();
        if (detailTitle != null) {
            intent.putExtra("lap_title", detailTitle);
        }
        Bundle arguments = new Bundle();
        request.addArguments(arguments);
        // Example: an aspect request with period type ALL leaves one entry, so the bundle goes in
        // under "lap_fragment_arguments"; with a null period type the bundle stays empty and no
        // extra is written.
        if (arguments.size() > 0) {
            intent.putExtra("lap_fragment_arguments", arguments);
        }
        // The caller's class; startDetail passes the runtime class of the current activity.
        intent.putExtra("lap_parent", parent);
        Class fragmentClass = request.getFragmentClass();
        intent.putExtra("lap_fragment", fragmentClass);
        return intent;
    }

    /**
     * Passes true from the REFRESH action and false after the settings dialog is dismissed.
     */
    private void applyRefresh(boolean full) {
        ReminderScheduler.scheduleUpdate(this, full);
    }

    /**
     * Returns true when the item was handled here, false to let onMenuItemClick open it through
     * createItemRequest. A WEBSITE item that matches the settings URL opens settings, an external
     * one goes to openExternal, and any other falls through to false so it opens as an in-app web
     * page. ABFALLWECKER items are always reported as handled, even when openAlarmItem returned
     * false.
     */
    protected boolean handleSpecialItem(MenuItem2 item) {
        switch (item.getType()) {
            case SETTINGS:
                openSettings(item);
                return true;

            case WEBSITE:
                if (ServerUrls.matches(item.getUrl(), ServerUrls.UrlKey.SETTINGS_URL)) {
                    openSettings(item);
                    return true;
                }
                if (item.isExternalLink()) {
                    openExternal(item.getUrl());
                    return true;
                }
                break;

            case ABFALLWECKER:
                openAlarmItem(item, true);
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Opens a pickup in the date detail screen with PickupFragment, keyed by the pickup's path and
     * titled with its category name.
     */
    private void openLinkItem(Pickup pickup) {
        final Class activityClass = AppSettings.get(this).getScreens().getDateDetailClass();
        final String detailKey = pickup.getPath();
        final String title = pickup.getCategory().getName();
        startDetail(TransitionType.KEEP_PREVIOUS, null, new DetailRequest() {

            @Override
            public Class getActivityClass() {
                return activityClass;
            }

            @Override
            public Class getFragmentClass() {
                return PickupFragment.class;
            }

            @Override
            public String getKey() {
                return detailKey;
            }

            @Override
            public String getTitle() {
                return title;
            }

        });
    }
    /**
     * The name is looked up in the current server snapshot; when no pickup matches, only a short
     * toast is shown.
     */
    private void openDateLink(String categoryName) {
        Pickup pickup = AppSettings.get(this).getServer().getSnapshot().findPickup(categoryName);
        if (pickup == null) {
            Toast.makeText(this, R.string.pickup_not_found, Toast.LENGTH_SHORT).show();
        }
        else {
            openLinkItem(pickup);
        }
    }

    /**
     * Returns false only when no alarm is active, the call isn't from the menu and the dates menu
     * screen is enabled, leaving the caller to handle the item. Example: alarms inactive and
     * isMenuOpen true, so the aspect screen opens with PeriodType.ALL and true is returned. Every
     * caller in this class passes true.
     */
    protected boolean openAlarmItem(MenuItem2 item, boolean isMenuOpen) {
        AppConfig appConfig = AppSettings.get(this).getServer().getConfig();
        boolean hasAlarmCategories = WidgetUpdater.isAlarmActive(this);
        if (hasAlarmCategories) {
            // With active alarms the aspect screen opens unfiltered (no period type).
            startTitled(TransitionType.DEFAULT, item.getTitle(), null);
            return true;
        }
        if (isMenuOpen || appConfig.isDatesMenuScreenDisabled()) {
            startTitled(TransitionType.DEFAULT, item.getTitle(), DatePeriod.PeriodType.ALL);
            return true;
        }

        return false;
    }

    /**
     * The item may be null, as from the SHOW_SETTINGS action: the title then comes from resources
     * and, with no URL, SettingsFragment gets no arguments. An item URL is passed on as
     * "lap_customurl".
     */
    protected void openSettings(MenuItem2 item) {
        String title = null;
        String url = null;
        Bundle arguments = null;
        Class activityClass = AppSettings.get(this).getScreens().getSettingsClass();
        if (item != null) {
            title = item.getTitle();
            url = item.getUrl();
        }
        if (title == null) {
            title = getResources().getString(R.string.settings_title);
        }
        if (url != null) {
            arguments =  new Bundle();
            arguments.putString("lap_customurl", url);
        }
        startDetailWithClass(activityClass, SettingsFragment.class, title, arguments);
    }

    /**
     * Starts the service screen directly, without a DetailRequest, recording this activity's class
     * as parent.
     */
    private void openServiceScreen() {
        Intent intent = new Intent(this, AppSettings.get(this).getScreens().getServiceClass());
        intent.putExtra("lap_parent", getClass());
        startActivity(intent);
    }

    protected void openDevelopment() {
        Intent intent = new Intent(this, AppSettings.get(this).getScreens().getDevelopmentClass());
        intent.putExtra("lap_parent", getClass());
        startActivity(intent);
    }

    /**
     * Opens WebPageFragment in the website screen; the URL and both display flags travel as
     * fragment arguments.
     */
    private void openWebLink(final String title, final String url, final boolean isPortraitOnly, final boolean keepScreenOn, TransitionType type, Fragment parent) {
        final Class activityClass = AppSettings.get(this).getScreens().getWebsiteClass();
        startDetail(type, parent, new DetailRequest() {

            public Class getActivityClass() {
                return activityClass;
            }

            public Class getFragmentClass() {
                return WebPageFragment.class;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public void addArguments(Bundle arguments) {
                arguments.putString("lap_linkurl", url);
                arguments.putBoolean("lap_portraitonly", isPortraitOnly);
                arguments.putBoolean("lap_keepscreenon", keepScreenOn);
            }
        });
    }

    /**
     * Item types that createItemRequest doesn't map give null, and then nothing opens.
     */
    private void openItem(MenuItem2 item, String title) {
        DetailRequest request = createItemRequest(item, title);
        if (request != null) {
            startDetail(TransitionType.DEFAULT, null, request);
        }
    }

    /**
     * Maps an item type to its screen and fragment; types not listed here, such as SETTINGS,
     * return null. For WEBSITE, HTML, NAV, CLASSIFICATION and SCREEN the title is only a fallback
     * behind the item's own title, while for a typed UNDEFINED item it is passed first and
     * overrides it.
     */
    protected DetailRequest createItemRequest(MenuItem2 item, final String title) {
        ScreenClasses screenClasses = AppSettings.get(this).getScreens();
        switch (item.getType()) {
            case WEBSITE:
            case HTML:
                return createDetailRequest(screenClasses.getWebsiteClass(), WebPageFragment.class, item, null, title, null);

            case NAV:
                return createDetailRequest(screenClasses.getNavigationClass(), NavFragment.class, item, null, title, null);

            case CLASSIFICATION:
                return createDetailRequest(screenClasses.getClassificationClass(), ClassificationFragment.class, item, null, title, null);

            // SCREEN items share the navigation activity with NAV but get ScreenFragment.
            case SCREEN:
                return createDetailRequest(screenClasses.getNavigationClass(), ScreenFragment.class, item, null, title, null);

            case UNDEFINED:
                // Only a TypedMenuItem carrying a period type opens the aspect screen, with the
                // type's key as "lap_aspect_type"; any other UNDEFINED item returns null.
                if (item instanceof TypedMenuItem) {
                    TypedMenuItem typedMenuItem = (TypedMenuItem)item;
                    if (typedMenuItem.hasType()) {
                        Bundle fragmentArguments = new Bundle();
                        fragmentArguments.putString("lap_aspect_type", typedMenuItem.getPeriodType().key);
                        return createDetailRequest(screenClasses.getAspectClass(), AspectFragment.class, item, title, null, fragmentArguments);
                    }
                }
                break;
        }
        return null;
    }

    /**
     * Title precedence is detailTitle, then the item's title, then title. Example: detailTitle
     * null, item title "Waste", title "News" gives "Waste"; with the item title also null it gives
     * "News". The key is the item's path, and fragmentArguments are copied into the intent's
     * argument bundle when the intent is built.
     */
    private DetailRequest createDetailRequest(final Class activityClass, final Class fragmentClass, final MenuItem2 item, String detailTitle, String title, final Bundle fragmentArguments) {
        final String detailKey = item.getPath();
        if (detailTitle == null) {
            detailTitle = item.getTitle();
        }
        if (detailTitle == null) {
            detailTitle = title;
        }
        final String finalDetailTitle = detailTitle;
        return new DetailRequest() {
            public Class getActivityClass() {
                return activityClass;
            }

            public Class getFragmentClass() {
                return fragmentClass;
            }

            @Override
            public String getKey() {
                return detailKey;
            }

            @Override
            public String getTitle() {
                return finalDetailTitle;
            }

            @Override
            public void addArguments(Bundle arguments) {
                if (fragmentArguments != null) {
                    arguments.putAll(fragmentArguments);
                }
            }
        };
    }

    /**
     * Does nothing on the home screen itself. Otherwise CLEAR_TOP with SINGLE_TOP lets
     * navigateUpTo return to an existing home instance and drop the activities above it, with
     * "lap_show_home" set on the intent.
     */
    protected void goHome() {
        Class homeClass = AppSettings.get(this).getScreens().getHomeClass();
        if (getClass() != homeClass) {
            Intent showHome = new Intent(this, homeClass);
            showHome.putExtra("lap_show_home", true);
            showHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(this, showHome);
        }
    }

    /**
     * A LapActivity restarts itself with its own intent, finishing first; any other activity opens
     * the aspect screen with RESET, the given title and no period type.
     */
    protected void refreshPage(String title) {
        if (this instanceof LapActivity) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        else {
            startTitled(TransitionType.RESET, title, null);
        }
    }

    protected void startDetailKeepPrevious(boolean withinDialog, DetailRequest request) {
        startDetail(TransitionType.KEEP_PREVIOUS, null, request);
    }

    protected void startTitled(final TransitionType type, final String title, final DatePeriod.PeriodType periodType) {
        DetailRequest request = createAspectRequest(this, title, periodType);
        startDetail(type, null, request);
    }

    protected void startDetailWithClass(final Class activityClass, final Class fragmentClass, final String title, final Bundle arguments) {
        startDetail(TransitionType.DEFAULT, null, new DetailRequest() {

            @Override
            public Class getActivityClass() {
                return activityClass;
            }

            @Override
            public Class getFragmentClass() {
                return fragmentClass;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public void addArguments(Bundle bundle) {
                if (arguments != null) {
                    bundle.putAll(arguments);
                }
            }
        });
    }

    /**
     * Each request becomes an intent whose parent extra is this activity's runtime class.
     */
    protected void startDetail(TransitionType type, Fragment parent, DetailRequest request) {
        startActivity(createIntent(this, request, getClass()));
    }

    /**
     * Maps aspect screen actions to a reminder refresh, settings without an item, the locations
     * screen or the development screen.
     */
    @Override
    public void onAction(AspectFragment.ActionListener.Action action) {
        switch (action) {
            case REFRESH:
                applyRefresh(true);
                break;

            case SHOW_SETTINGS:
                openSettings(null);
                break;

            case SHOW_LOCATIONS:
                openLocations();
                break;

            case SHOW_DEVELOPMENT:
                openDevelopment();
                break;
        }
    }

    @Override
    public void onMenuItemClick(MenuItem2 item) {
        if (!handleSpecialItem(item)) {
            openItem(item, null);
        }
    }

    @Override
    public void onMenuLinkSelected(final MenuLink link) {
        final Class activityClass = AppSettings.get(this).getScreens().getLinkClass();
        startDetail(TransitionType.DEFAULT, null, new DetailRequest() {

            @Override
            public Class getActivityClass() {
                return activityClass;
            }

            @Override
            public Class getFragmentClass() {
                return LinkFragment.class;
            }

            @Override
            public String getKey() {
                return link.getPath();
            }

            @Override
            public String getTitle() {
                return link.getTitle();
            }

        });
    }

    @Override
    public void onLocatorSelected(String key) {
        ConfigLocator locator = AppSettings.get(this).getServer().getSnapshot().findByPath(key);
        if (locator instanceof MenuItem2) {
            MenuItem2 item = (MenuItem2)locator;
            switch (item.getType()) {
                case SETTINGS:
                    openSettings(item);
                    break;

                case ABFALLWECKER:
                    boolean onLapScreen = this instanceof LapActivity;
                    if (!onLapScreen) {
                        goHome();
                        openAlarmItem(item, true);
                    }
                    break;

                case SCREEN:
                    goHome();
                    break;

                default:
                    goHome();
                    openItem(item, null);
                    break;
            }
        }
    }

    @Override
    public void onWebLink(String title, String url) {
        openWebLink(title, url, false, false, TransitionType.KEEP_PREVIOUS, null);
    }

    @Override
    public void onLinkClick(WebEvents.LinkClick link, Fragment parent) {
        if (!LinkHandler.handle(link.url, this)) {
            Toast.makeText(this, R.string.link_not_handled, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLinkAction(WebEvents.LinkAction action, String url, String title, Fragment parent) {
        switch (action.type) {
            case APP_HTTP:
                boolean isPortraitOnly = false;
                boolean keepScreenOn = false;
                // Flags may be null, which leaves both options off.
                if (action.flags != null) {
                    isPortraitOnly = action.flags.contains(WebEvents.LinkFlag.PORTRAIT_ONLY);
                    keepScreenOn = action.flags.contains(WebEvents.LinkFlag.KEEP_SCREEN_ON);
                }
                openWebLink(title, url, isPortraitOnly, keepScreenOn, TransitionType.KEEP_PREVIOUS, parent);
                break;

            case APPABC_HTTP:
                openClassification(title, url, DetailDialogFragment.isDetailDialog(parent));
                break;

            case APPNAV_HTTP:
                openNavigation(title, url, DetailDialogFragment.isDetailDialog(parent));
                break;

            case MAILTO:
                Intent openEmail = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(openEmail);
                break;

            case TEL:
                Intent openPhone = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(openPhone);
                break;

            case EXTERNAL:
                openExternal(url);
                break;

            case DATE:
                openDateLink(url);
                break;

            case FILE_CHOOSER:
                chooseFile();
                break;

            case IMAGE_UPLOAD:
                uploadImage(url);
                break;

            case SCAN_BARCODE:
                scanBarcode(url);
                break;

            case SELECT_CONTENT:
                selectContent();
                break;

            case LOGOUT:
                ServerSession.logout(this, false);
                break;

            case SERVICE:
                openServiceScreen();
                break;

            case RELAUNCH:
                ServerSession.relaunch(this);
                break;

            default:
                break;
        }
    }

    /**
     * Opens ClassificationFragment with the link URL as "lap_linkurl", keeping the previous
     * screen.
     */
    private void openClassification(final String title, String url, boolean withinDialog) {
        final Class activityClass = AppSettings.get(this).getScreens().getClassificationClass();
        startDetailKeepPrevious(withinDialog, new DetailRequest() {

            public Class getActivityClass() {
                return activityClass;
            }

            public Class getFragmentClass() {
                return ClassificationFragment.class;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public void addArguments(Bundle arguments) {
                arguments.putString("lap_linkurl", url);
            }

        });
    }

    /**
     * Works like openClassification, but opens NavFragment in the navigation screen.
     */
    private void openNavigation(final String title, String url, boolean withinDialog) {
        final Class activityClass = AppSettings.get(this).getScreens().getNavigationClass();
        startDetailKeepPrevious(withinDialog, new DetailRequest() {

            public Class getActivityClass() {
                return activityClass;
            }

            public Class getFragmentClass() {
                return NavFragment.class;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public void addArguments(Bundle arguments) {
                arguments.putString("lap_linkurl", url);
            }
        });

    }

    private void openLocations() {
        Class activityClass = AppSettings.get(this).getScreens().getLocationsClass();
        startDetailWithClass(activityClass, LocationsFragment.class, getResources().getString(R.string.locations_title), null);
    }

    @Override
    public void onLapSelected(Pickup pickup) {
        openLinkItem(pickup);
    }

    /**
     * Off by default; subclasses return true to let showInterstitial open the news screen.
     */
    protected boolean isInterstitialEnabled() {
        return false;
    }

    /**
     * Runs on every resume and load completion, and opens the news item only when the feature is
     * enabled, the activity is ready, news exists and its version is unseen. Saving the seen
     * version afterwards keeps the next resume from opening it again. The resource title is used
     * only when the news item has no title of its own.
     */
    private void showInterstitial() {
        if (isInterstitialEnabled()) {
            if (isReady()) {
                NewsInfo news = AppSettings.get(this).getServer().getNewsInfo();
                if (news != null) {
                    if (news.hasUnseenVersion(this)) {
                        String title = getResources().getString(R.string.news_title);
                        DetailRequest request = createItemRequest(news, title);
                        request.markUsed();
                        startDetail(TransitionType.DEFAULT, null, request);
                        news.saveLastSeenVersion(this);
                    }
                }
            }
        }
    }

    @Override
    public void onToggleAlarm(String title) {
        // Flips the current alarm setting, lets a reminder run follow it, then rebuilds the page
        // to reflect it.
        WidgetUpdater.setEnabled(this, !WidgetUpdater.isEnabled(this));
        ReminderScheduler.schedule(this, ReminderScheduler.TriggerType.RESET_REMINDER);
        refreshPage(title);
    }

    @Override
    public void onDismissed(Class fragmentClass) {
        if (fragmentClass == SettingsFragment.class) {
            applyRefresh(false);
        }
        else if (fragmentClass == LocationsFragment.class) {
            LocationUpdater.refresh(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showInterstitial();
    }

    @Override
    protected void onLoadComplete(ServerState.LoadStatus result, String title, String text, boolean relaunch)  {
        super.onLoadComplete(result, title, text, relaunch);
        showInterstitial();
    }

    @Override
    public void onFileAction(FileActions.Action action, String parameter) {
        switch (action) {
            case SCAN_BARCODE:
                scanBarcode(parameter);
                break;

            case FILE_CHOOSER:
                chooseFile();
                break;

            case IMAGE_UPLOAD:
                uploadImage(parameter);
                break;

        }
    }

}
