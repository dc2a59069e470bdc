/*
 * Subclasses choose the content through the hook methods (master class, entry class, default and
 * per-entry detail requests), and onCreate builds the panes from them, sets up the action bar,
 * restores the full-screen flag and subscribes to data source load events. A selected master entry
 * goes from openSelectionItem to navigateTo, which either puts a newly instantiated
 * DetailFragment, given its arguments by showPage, into the detail pane or starts a separate
 * detail screen on a narrow display. The resumed flag, kept by onResume and onPause, gates
 * load-event toasts, relaunches and isReady. The file methods delegate to FileActions, whose
 * results come back through onActivityResult.
 */
package app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import app.R;
import app.detail.DetailFragment;
import app.detail.DetailHost;
import app.detail.DetailRequest;
import app.files.FileActions;
import app.lap.FragmentStack;
import app.menu.MenuItem2;
import app.server.ServerSession;
import app.server.ServerState;
import app.ui.BaseFragment;
import app.util.AppEvent;
import detail.BaseMasterFragment;
import settings.AppSettings;

/**
 * Master/detail host: a master pane (getMasterClass) and a detail pane, side by side on wide
 * screens, with the action bar, back/up handling, load events and the file actions.
 */
public abstract class ActivityBase extends AppCompatActivity implements FragmentStack.StackListener, DetailHost {

    /**
     * Tags under which the two panes' fragments are added; the master is found again by its tag
     * after recreation.
     */
    private static final String MASTER_TAG = "lap_master";
    private static final String DETAIL_TAG = "lap_detail";
    private static final String FULL_SCREEN_KEY = "FULL_SCREEN_KEY";

    /**
     * Handle returned by the registration, kept so onDestroy can unregister the same listener.
     */
    private AppEvent.EventListener loadListener;
    private boolean fullScreen;
    /**
     * True only between onResume and onPause; while false, load results are ignored and isReady
     * reports false.
     */
    private boolean resumed;

    /**
     * Hooks with empty defaults: a null master class makes a single-pane screen, a null entry
     * class lets openSelectionItem accept any entry, and null requests open nothing.
     */
    protected Class getMasterClass() {
        return null;
    }

    protected Class getEntryClass() {
        return null;
    }

    protected DetailRequest createDefaultFragment() {
        return null;
    }

    protected DetailRequest createFragmentFor(Object entry) {
        return null;
    }

    protected boolean usesStackNavigation() {
        return false;
    }

    protected boolean isBackEnabled() {
        return false;
    }

    /**
     * Needs both a master class and a smallest width of at least 600dp, so a 411dp phone gets one
     * pane and a 600dp tablet gets two.
     */
    public boolean isDualPane() {
        return getMasterClass() != null && getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    @Override
    public boolean isWideLayout() {
        return isDualPane();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Full screen hides the master pane, so the detail pane takes the whole width. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Only touched when a master class exists, because initContent keeps the master pane GONE
        // on single-pane screens.
        View master = findViewById(R.id.master_pane);
        if (master != null && getMasterClass() != null) {
            master.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        }
    }

    public Fragment getMasterFragment() {
        return getSupportFragmentManager().findFragmentByTag(MASTER_TAG);
    }

    protected void clearMasterSelection() {
        Fragment master = getMasterFragment();
        if (master instanceof BaseMasterFragment) {
            ((BaseMasterFragment) master).clearSelection();
        }
    }

    /**
     * Ready means in the foreground, not finishing, and with a non-empty snapshot in the server
     * settings.
     */
    protected boolean isReady() {
        return resumed && !isFinishing() && !AppSettings.get(this).getServer().getSnapshot().isEmpty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initContent sets the layout first, so setFullScreen, called from onRestoreState, can
        // find the master pane view; subclasses get onContentCreated only after the state is
        // restored.
        super.onCreate(savedInstanceState);
        initContent(savedInstanceState);
        setUpActionBar();
        onRestoreState(savedInstanceState);
        onContentCreated();
        // Registered last; every completed data source update is forwarded to onLoadComplete.
        loadListener = AppEvent.DATASOURCE_UPDATE_COMPLETED.register(this, new AppEvent.EventCallback() {
            @Override
            public void onEvent(ServerState.LoadStatus status, String title, String message, boolean flag) {
                onLoadComplete(status, title, message, flag);
            }
        });
    }

    /**
     * The master pane gets getMasterClass; on a wide screen the detail pane starts with
     * createDefaultFragment. Without a master class the detail pane fills the screen.
     */
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_base);
        Class masterClass = getMasterClass();
        if (masterClass == null) {
            findViewById(R.id.master_pane).setVisibility(View.GONE);
            return;
        }
        // On a narrow screen the detail pane stays hidden and details open as their own screens
        // (see navigateTo).
        if (!isDualPane()) {
            findViewById(R.id.detail_pane).setVisibility(View.GONE);
        }
        // After recreation the fragment manager has already restored the master under MASTER_TAG,
        // so one is only created the first time; commitNow makes it findable at once.
        if (getMasterFragment() == null) {
            Fragment master = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), masterClass.getName());
            getSupportFragmentManager().beginTransaction().replace(R.id.master_pane, master, MASTER_TAG).commitNow();
        }
        // The default detail is added only on a fresh start, so a restored detail fragment is not
        // replaced.
        if (savedInstanceState == null && isDualPane()) {
            DetailRequest request = createDefaultFragment();
            if (request != null) {
                navigateTo(true, request);
            }
        }
    }

    protected void onContentCreated() {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            setFullScreen(savedInstanceState.getBoolean(FULL_SCREEN_KEY, false));
        }
    }

    protected void setUpActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return;
        }
        bar.setDisplayHomeAsUpEnabled(isBackEnabled());
        // The title comes from the lap_title extra; without it the bar keeps its default title.
        String title = getIntent().getStringExtra("lap_title");
        if (title != null) {
            bar.setTitle(title);
        }
    }

    /** Up goes to the parent screen named in the intent, or closes this one. */
    protected void showHome() {
        // Without a lap_parent extra the screen finishes; otherwise CLEAR_TOP with SINGLE_TOP
        // returns to an existing parent instance instead of stacking a new one.
        Class parent = (Class) getIntent().getSerializableExtra("lap_parent");
        if (parent == null) {
            finish();
            return;
        }
        Intent up = new Intent(this, parent);
        up.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NavUtils.navigateUpTo(this, up);
    }

    protected void onTitleChanged(String title) {
        ActionBar bar = getSupportActionBar();
        if (bar != null && title != null) {
            bar.setTitle(title);
        }
    }

    @Override
    public void onStackChanged(int stackSize, String currentTitle, String tag) {
        onTitleChanged(currentTitle);
    }

    @Override
    public void onPopRequested(@NonNull FragmentStack.PopMode popMode, String tag) {
    }

    /** Items that need no special handling here go to handleSpecialItem. */
    protected boolean handleNavItem(MenuItem2 item) {
        return handleSpecialItem(item);
    }

    protected boolean handleSpecialItem(MenuItem2 item) {
        return false;
    }

    /** A master entry of getEntryClass: its detail opens in the detail pane or a detail screen. */
    protected void openSelectionItem(Object entry) {
        // Null entries and entries that are not of getEntryClass are ignored; with no entry class,
        // any non-null entry is accepted.
        if (entry == null || (getEntryClass() != null && !getEntryClass().isInstance(entry))) {
            return;
        }
        DetailRequest request = createFragmentFor(entry);
        if (request != null) {
            navigateTo(true, request);
        }
    }

    /**
     * On a wide screen the request's fragment replaces the detail pane; otherwise its screen is
     * started.
     */
    protected void navigateTo(boolean forceReplace, DetailRequest request) {
        // On a narrow screen the request is packed into a detail screen intent, together with this
        // activity's class.
        if (!isDualPane()) {
            startActivity(app.detail.BaseActivity.createIntent(this, request, getClass()));
            return;
        }
        Class fragmentClass = request.getFragmentClass();
        if (fragmentClass == null) {
            return;
        }
        // Created through the fragment factory; showPage must set the arguments before
        // showFragment commits the fragment.
        DetailFragment fragment = (DetailFragment) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass.getName());
        showPage(fragment, null, request.getTitle(), request);
        showFragment(fragment, DETAIL_TAG);
        onTitleChanged(request.getTitle());
    }

    /** Hands key, title and the request's arguments to a page before it is shown. */
    protected void showPage(DetailFragment fragment, String key, String title, DetailRequest request) {
        Bundle arguments = new Bundle();
        // An explicit key wins and only a null key falls back to the request's key; the key entry
        // is written even when both are null.
        if (key == null && request != null) {
            key = request.getKey();
        }
        arguments.putString("lap_detail_key_key", key);
        if (title != null) {
            arguments.putString("lap_detail_title", title);
        }
        if (request != null) {
            request.addArguments(arguments);
        }
        fragment.setArguments(arguments);
    }

    /** Puts the fragment into the detail pane unless it is already there. */
    protected void showFragment(DetailFragment fragment, String tag) {
        // Skipping an already added instance avoids adding it twice; commitAllowingStateLoss lets
        // the swap go through even after state was saved.
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_pane, fragment, tag).commitAllowingStateLoss();
    }

    /** A lost session starts the app again; other failures show the app's message for them. */
    protected void onLoadComplete(ServerState.LoadStatus result, String title, String text, boolean relaunch) {
        // Only MAINTENANCE, ERROR_UNAVAILABLE and ERROR_INVALID have a message; any other status
        // gives 0, meaning no toast.
        int message = result == ServerState.LoadStatus.MAINTENANCE ? R.string.maintenance_message
                : result == ServerState.LoadStatus.ERROR_UNAVAILABLE ? R.string.unreachable_message
                : result == ServerState.LoadStatus.ERROR_INVALID ? R.string.data_error_invalid : 0;
        // Relaunch takes priority over the message, and neither happens while paused; for example
        // ERROR_INVALID with relaunch false on a resumed screen shows data_error_invalid.
        if (resumed && relaunch) {
            ServerSession.relaunch(this);
        } else if (resumed && message != 0) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the handle from onCreate so the event source releases this activity's listener.
        AppEvent.unregister(this, loadListener);
        loadListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onRestoreState can hide the master pane again after recreation.
        outState.putBoolean(FULL_SCREEN_KEY, fullScreen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the visible detail fragment first, then to the visible master, and reaches
        // the default handling only when neither consumes it; a fragment in a hidden pane never
        // sees it.
        Fragment detail = getSupportFragmentManager().findFragmentById(R.id.detail_pane);
        if (detail instanceof BaseFragment && detail.isVisible() && ((BaseFragment) detail).handleBackPressed()) {
            return;
        }
        Fragment master = getMasterFragment();
        if (master instanceof BaseFragment && master.isVisible() && ((BaseFragment) master).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public void openExternal(String url) {
        try {
            // A null url makes Uri.parse throw NullPointerException, so it gets the same toast as
            // a link that no app handles.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException | NullPointerException ex) {
            Toast.makeText(this, R.string.link_not_handled, Toast.LENGTH_LONG).show();
        }
    }

    public void chooseFile() {
        FileActions.chooseFile(this);
    }

    public void selectContent() {
        FileActions.selectContent(this);
    }

    public void uploadImage(String url) {
        FileActions.uploadImage(this, url);
    }

    /** The captured image is decoded by the Aztec and MaxiCode readers (FileActions.decode). */
    public void scanBarcode(String url) {
        FileActions.scanBarcode(this, url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with FileActions' request codes are consumed there; any other code goes on to
        // the superclass.
        if (!FileActions.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
