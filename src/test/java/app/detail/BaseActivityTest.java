package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens1Env.app;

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
import testutil.Screens1Env;
import testutil.Screens2a;

/** Menu items, locator keys and link actions each open their screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static BaseActivity host() {
        return Robolectric.buildActivity(PageActivity.class,
                new Intent().putExtra("lap_fragment", app.lap.PlaceholderFragment.class)).setup().get();
    }

    private static MenuItem2 item(String menuId) {
        DataSnapshot snapshot = AppSettings.get(app()).getServer().getSnapshot();
        return snapshot.getItem(app(), menuId).getItem();
    }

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
            Screens1Env.waitFor(() -> true);
            while (Screens1Env.nextStarted() != null) {
                // the news page of the host's first resume is not this test's
            }
            host.onMenuItemClick(item("settings"));
            assertOpens(PageActivity.class, SettingsFragment.class, Screens1Env.nextStarted());
            // a website item pointing at the settings url opens the settings screen
            host.onMenuItemClick(item("konto"));
            assertOpens(PageActivity.class, SettingsFragment.class, Screens1Env.nextStarted());
            host.onMenuItemClick(item("info"));
            Intent web = Screens1Env.nextStarted();
            assertOpens(PageActivity.class, WebPageFragment.class, web);
            assertEquals("Wertstoffhof", web.getStringExtra("lap_title"));
            host.onMenuItemClick(item("extern"));
            assertEquals(Intent.ACTION_VIEW, Screens1Env.nextStarted().getAction());
            host.onMenuItemClick(item("hinweise"));
            assertOpens(PageActivity.class, WebPageFragment.class, Screens1Env.nextStarted());
            host.onMenuItemClick(item("service"));
            assertOpens(PageActivity.class, NavFragment.class, Screens1Env.nextStarted());
            host.onMenuItemClick(item("abc"));
            assertOpens(PageActivity.class, ClassificationFragment.class, Screens1Env.nextStarted());
            host.onMenuItemClick(item("999aw"));
            Intent alarm = Screens1Env.nextStarted();
            assertOpens(LapActivity.class, AspectFragment.class, alarm);
            host.onMenuItemClick(item("week"));
            Intent week = Screens1Env.nextStarted();
            assertOpens(LapActivity.class, AspectFragment.class, week);
            assertEquals("week", week.getBundleExtra("lap_fragment_arguments").getString("lap_aspect_type"));

            host.onLinkAction(WebEvents.classify(app(), "mailto:info@example.org", null), "mailto:info@example.org", null, null);
            assertEquals(Intent.ACTION_SENDTO, Screens1Env.nextStarted().getAction());
            host.onLinkAction(WebEvents.classify(app(), "tel:0123", null), "tel:0123", null, null);
            assertEquals(Intent.ACTION_DIAL, Screens1Env.nextStarted().getAction());
            host.onLinkAction(WebEvents.classify(app(), "appservice:", null), "", null, null);
            assertEquals(ServiceActivity.class.getName(), Screens1Env.nextStarted().getComponent().getClassName());
            host.onLinkAction(WebEvents.classify(app(), "applogout:", null), "", null, null);
            assertTrue(Screens1Env.nextStarted().getBooleanExtra("lap_logout", false));

            // a locator key of a menu item: the item (after going up to the home)
            host.onLocatorSelected(item("abc").getPath());
            assertOpens(PageActivity.class, ClassificationFragment.class, Screens1Env.nextStarted());
        } finally {
            server.stop();
        }
    }

    @Test
    public void newsOpensOncePerUnseenVersion() throws Exception {
        DataServer server = new DataServer(app());
        try {
            server.loadData(app());
            Robolectric.buildActivity(HomeActivity.class).setup().pause().resume();
            Intent news = Screens1Env.nextStarted();
            assertOpens(PageActivity.class, WebPageFragment.class, news);
            assertEquals("Neu in Version 2", news.getStringExtra("lap_title"));
            WebView page = Screens2a.start(news).get().findViewById(R.id.web_page_view);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Erinnerungen jetzt auch am Abfuhrtag"));
            Robolectric.buildActivity(HomeActivity.class).setup();
            Intent next;
            while ((next = Screens1Env.nextStarted()) != null) {
                assertTrue(next.getStringExtra("lap_title") == null || !next.getStringExtra("lap_title").startsWith("Neu"));
            }
            assertNull(Screens1Env.nextStarted());
        } finally {
            server.stop();
        }
    }
}
