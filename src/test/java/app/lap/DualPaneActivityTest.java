/*
 * Tests the home activity: a main menu held in the master stack, with items opening in place, as
 * separate screens, or in the detail pane on a tablet-sized layout. Each test gets a fresh test
 * server, and most load its data before building the HomeActivity. Menu rows are found and clicked
 * by title in the list of the current master fragment, and results are checked through the action
 * bar title, started intents or the fragment in the detail pane. The last test edits the server's
 * configuration and checks which screen the home sends to when the start screens are disabled.
 */
package app.lap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.AppEnv.app;
import static testutil.AppEnv.texts;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import app.R;
import app.detail.PageActivity;
import app.laps.AspectFragment;
import app.laps.LapActivity;
import app.list.MenuList;
import app.web.SettingsFragment;
import app.web.WebPageFragment;
import settings.AppSettings;
import testutil.DataServer;
import testutil.AppEnv;

/** The home: main menu in the master stack, items opening in the detail pane or a detail screen. */
@RunWith(RobolectricTestRunner.class)
public class DualPaneActivityTest {

    /**
     * Created before each test and stopped after it. A test that never calls loadData runs without
     * menu data.
     */
    private DataServer server;

    @Before
    public void setUp() throws Exception {
        server = new DataServer(app());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The menu is the view of whatever fragment is on top of the master stack, so after a submenu
     * opens this returns the submenu's list.
     */
    private static ListView menu(HomeActivity home) {
        return (ListView) ((MasterContainerFragment) home.getMasterFragment()).getTabbarStack().getMasterStack().currentFragment().getView();
    }

    /**
     * Clicks the first row with the given title and lets pending work run. Fails when no row
     * matches, so a missing item does not pass silently.
     */
    private static void choose(HomeActivity home, String title) {
        ListView list = menu(home);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(MenuList.titleOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                AppEnv.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(title + " not in menu");
    }

    /**
     * All row titles, each followed by "|", so one contains() check can test for an entry.
     */
    private static String entries(HomeActivity home) {
        StringBuilder out = new StringBuilder();
        ListView list = menu(home);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(MenuList.titleOf(list.getAdapter().getItem(i))).append('|');
        }
        return out.toString();
    }

    private static String title(HomeActivity home) {
        return home.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void onePaneMenuOpensScreensAndStackRestoresTitles() {
        server.loadData(app());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppEnv.waitFor(() -> true);
        String shown = texts(home.getWindow().getDecorView());
        // main menu with period counts, and the data's tabs
        assertTrue(shown, shown.contains("Heute") && shown.contains("Abfall-ABC") && entries(home).contains("Abfallwecker"));
        // Title of the top menu level, used to check that back or up returns to it.
        String appTitle = title(home);

        choose(home, "Mehr");
        assertEquals("Mehr", title(home));
        assertTrue(entries(home).contains("Impressum"));
        // Back leaves the "Mehr" submenu but not the activity, because the stack still had a level
        // to pop.
        home.onBackPressed();
        assertEquals(appTitle, title(home));
        assertFalse(home.isFinishing());

        choose(home, "Wertstoffhof");
        Intent page = AppEnv.nextStarted();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WebPageFragment.class, page.getSerializableExtra("lap_fragment"));

        // the alarm entry (reminders off) opens its page of home items; up goes back
        choose(home, "Abfallwecker");
        assertEquals("Abfallwecker", title(home));
        // Up, sent as a menu item with the home id, pops the alarm page the same way back would.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(appTitle, title(home));
    }

    @Test
    public void settingsAndExternalItemsOfTheMenuOpenTheirScreens() {
        server.loadData(app());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains the news page opened on first start, so the next started intent belongs to the
        // next choice.
        while (AppEnv.nextStarted() != null) {
            // the news page
        }
        choose(home, "Einstellungen");
        assertEquals(SettingsFragment.class, AppEnv.nextStarted().getSerializableExtra("lap_fragment"));
        choose(home, "Landkreis");
        assertEquals(Intent.ACTION_VIEW, AppEnv.nextStarted().getAction());
        choose(home, "Mehr");
        // "Konto" sits inside the "Mehr" submenu, so that is opened first; like "Einstellungen",
        // it leads to the settings fragment.
        choose(home, "Konto");
        assertEquals(SettingsFragment.class, AppEnv.nextStarted().getSerializableExtra("lap_fragment"));
    }

    @Test
    @Config(qualifiers = "sw768dp-w1024dp-h768dp-land")
    public void twoPanesShowDetailBesideMenuAndFullScreen() {
        server.loadData(app());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppEnv.waitFor(() -> true);
        assertTrue(home.isDualPane());
        // the default item (week period) beside the menu
        Fragment detail = home.getSupportFragmentManager().findFragmentById(R.id.detail_pane);
        assertTrue(String.valueOf(detail), detail instanceof AspectFragment);
        assertEquals("Diese Woche", ((TextView) detail.requireView().findViewById(R.id.detail_title)).getText().toString());
        choose(home, "Hinweise");
        // In two-pane mode an item replaces the detail pane's fragment in place, and no new screen
        // is started.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.detail_pane) instanceof WebPageFragment);

        Menu options = new RoboMenu(home);
        home.onCreateOptionsMenu(options);
        MenuItem fullScreen = null;
        for (int i = 0; i < options.size(); i++) {
            // The full-screen option is found by its title, because the test does not rely on an
            // item id.
            if (home.getString(R.string.menu_full_screen).contentEquals(options.getItem(i).getTitle())) {
                fullScreen = options.getItem(i);
            }
        }
        home.onOptionsItemSelected(fullScreen);
        assertTrue(home.isFullScreen());
        // Full screen hides the master pane entirely; the layout space is released (GONE), not
        // just left empty.
        assertEquals(View.GONE, home.findViewById(R.id.master_pane).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw768dp-w1024dp-h768dp-land")
    public void withoutDefaultItemThePlaceholderShows() {
        // No data is loaded here, so there is no default item and the detail pane keeps the
        // placeholder.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.detail_pane) instanceof PlaceholderFragment);
    }

    @Test
    public void hiddenStartScreenOpensAllPeriods() throws Exception {
        // Both flags are switched to true by text replacement, so the test relies on the stored
        // config.plist having both keys set exactly to "false".
        server.write("config.plist", server.read("config.plist")
                .replace("<key>start_screen_disabled</key><string>false</string>", "<key>start_screen_disabled</key><string>true</string>")
                .replace("<key>dates_menu_screen_disabled</key><string>false</string>", "<key>dates_menu_screen_disabled</key><string>true</string>"));
        AtomicReference<Object> loaded = new AtomicReference<>();
        // The config is reloaded from the server, and DataServer.await waits for the callback to
        // deliver it before the intent is built.
        AppSettings.get(app()).getServer().loadConfig(app(), false, loaded::set);
        DataServer.await(loaded);
        Intent intent = DualPaneActivity.intentFor(app());
        assertEquals(LapActivity.class.getName(), intent.getComponent().getClassName());
        // With the start screen and the dates menu both disabled, the home's intent goes straight
        // to LapActivity showing the "all" aspect.
        assertEquals("all", intent.getBundleExtra("lap_fragment_arguments").getString("lap_aspect_type"));
    }
}
