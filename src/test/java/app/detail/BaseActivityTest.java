/*
 * Checks that BaseActivity sends each kind of menu item, link scheme and locator key to the right
 * screen. A PageActivity with a placeholder fragment acts as the host, and every action is checked
 * through the next intent that AppEnv reports as started, in order. Intents from earlier steps
 * must be drained first, or they would be taken for the result of the next action. A second test
 * starts the home twice and expects the news page for the data's version to open only the first
 * time.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppEnv.app;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.R;
import app.classification.ClassificationFragment;
import app.config.DataSnapshot;
import app.diagnostics.ServiceActivity;
import app.lap.HomeActivity;
import app.laps.AspectFragment;
import app.laps.LapActivity;
import app.menu.MenuItem2;
import app.nav.NavFragment;
import app.web.SettingsFragment;
import app.web.WebEvents;
import app.web.WebPageFragment;
import settings.AppSettings;
import testutil.DataServer;
import testutil.AppEnv;
import testutil.AppScreens;

/** Menu items, locator keys and link actions each open their screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A fully set-up PageActivity whose "lap_fragment" extra names the placeholder fragment, used
     * only to call BaseActivity's handlers.
     */
    private static BaseActivity host() {
        return Robolectric.buildActivity(PageActivity.class,
                new Intent().putExtra("lap_fragment", app.lap.PlaceholderFragment.class)).setup().get();
    }

    /**
     * Looks up a menu item by id in the server's current snapshot, so loadData must have run
     * before this is called.
     */
    private static MenuItem2 item(String menuId) {
        DataSnapshot snapshot = AppSettings.get(app()).getServer().getSnapshot();
        return snapshot.getItem(app(), menuId).getItem();
    }

    /**
     * An opened screen is identified by two things: the activity class the intent targets and the
     * fragment class in its "lap_fragment" extra.
     */
    private static void assertOpens(Class activity, Class fragment, Intent started) {
        assertEquals(activity.getName(), started.getComponent().getClassName());
        assertEquals(fragment, started.getSerializableExtra("lap_fragment"));
    }

    @Test
    public void menuItemsLocatorsAndLinksOpenTheirScreens() throws Exception {
        DataServer server = new DataServer(app());
        try {
            server.loadData(app());
            BaseActivity host = host();
            // Lets the host's startup work run before the started intents are drained.
            AppEnv.waitFor(() -> true);
            // Takes every intent started so far and throws them away, so the first nextStarted
            // after a click belongs to that click.
            while (AppEnv.nextStarted() != null) {
                // the news page of the host's first resume is not this test's
            }
            host.onMenuItemClick(item("settings"));
            assertOpens(PageActivity.class, SettingsFragment.class, AppEnv.nextStarted());
            // a website item pointing at the settings url opens the settings screen
            host.onMenuItemClick(item("konto"));
            assertOpens(PageActivity.class, SettingsFragment.class, AppEnv.nextStarted());
            host.onMenuItemClick(item("info"));
            Intent web = AppEnv.nextStarted();
            assertOpens(PageActivity.class, WebPageFragment.class, web);
            // A website item carries its title through to the page in the "lap_title" extra.
            assertEquals("Wertstoffhof", web.getStringExtra("lap_title"));
            host.onMenuItemClick(item("extern"));
            // An item pointing outside the app is handed to the system as a view intent and is not
            // opened in a PageActivity.
            assertEquals(Intent.ACTION_VIEW, AppEnv.nextStarted().getAction());
            host.onMenuItemClick(item("hinweise"));
            assertOpens(PageActivity.class, WebPageFragment.class, AppEnv.nextStarted());
            host.onMenuItemClick(item("service"));
            assertOpens(PageActivity.class, NavFragment.class, AppEnv.nextStarted());
            host.onMenuItemClick(item("abc"));
            assertOpens(PageActivity.class, ClassificationFragment.class, AppEnv.nextStarted());
            // Alarm items and period items both open LapActivity with AspectFragment. Only the
            // period item's arguments are checked, and they carry "week" as the aspect type.
            host.onMenuItemClick(item("999aw"));
            Intent alarm = AppEnv.nextStarted();
            assertOpens(LapActivity.class, AspectFragment.class, alarm);
            host.onMenuItemClick(item("week"));
            Intent week = AppEnv.nextStarted();
            assertOpens(LapActivity.class, AspectFragment.class, week);
            assertEquals("week", week.getBundleExtra("lap_fragment_arguments").getString("lap_aspect_type"));

            // Each link is first classified by WebEvents, and the result goes to onLinkAction with
            // the raw URL: mailto maps to a send-to intent, tel to the dialer.
            host.onLinkAction(WebEvents.classify(app(), "mailto:info@example.org", null), "mailto:info@example.org", null, null);
            assertEquals(Intent.ACTION_SENDTO, AppEnv.nextStarted().getAction());
            host.onLinkAction(WebEvents.classify(app(), "tel:0123", null), "tel:0123", null, null);
            assertEquals(Intent.ACTION_DIAL, AppEnv.nextStarted().getAction());
            // The appservice and applogout schemes are passed with an empty URL; the first opens
            // ServiceActivity, the second starts an intent with the "lap_logout" flag set.
            host.onLinkAction(WebEvents.classify(app(), "appservice:", null), "", null, null);
            assertEquals(ServiceActivity.class.getName(), AppEnv.nextStarted().getComponent().getClassName());
            host.onLinkAction(WebEvents.classify(app(), "applogout:", null), "", null, null);
            assertTrue(AppEnv.nextStarted().getBooleanExtra("lap_logout", false));

            // a locator key of a menu item: the item (after going up to the home)
            host.onLocatorSelected(item("abc").getPath());
            assertOpens(PageActivity.class, ClassificationFragment.class, AppEnv.nextStarted());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop();
        }
    }

    @Test
    public void newsOpensOncePerUnseenVersion() throws Exception {
        DataServer server = new DataServer(app());
        try {
            server.loadData(app());
            // The resume after the pause is a second resume of the same activity, which must not
            // open the news a second time. Any intents from it are handled by the drain loop
            // below.
            Robolectric.buildActivity(HomeActivity.class).setup().pause().resume();
            Intent news = AppEnv.nextStarted();
            assertOpens(PageActivity.class, WebPageFragment.class, news);
            assertEquals("Neu in Version 2", news.getStringExtra("lap_title"));
            // Starts the news page's own activity so its WebView content can be read through the
            // Robolectric shadow.
            WebView page = AppScreens.start(news).get().findViewById(R.id.web_page_view);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Erinnerungen jetzt auch am Abfuhrtag"));
            // A fresh home after the version was seen. Every intent it starts may have no title or
            // a title that does not begin with "Neu", so the news page does not return.
            Robolectric.buildActivity(HomeActivity.class).setup();
            Intent next;
            while ((next = AppEnv.nextStarted()) != null) {
                assertTrue(next.getStringExtra("lap_title") == null || !next.getStringExtra("lap_title").startsWith("Neu"));
            }
            assertNull(AppEnv.nextStarted());
        } finally {
            server.stop();
        }
    }
}
