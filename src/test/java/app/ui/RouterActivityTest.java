/*
 * Drives NotificationRouterActivity with different notification extras and inspects the intent it
 * starts. A date reference that names a pickup in the loaded data, or "1.1", leads to PageActivity
 * showing PickupFragment. A link URL leads to WebPageFragment, and an unknown reference or "0.0"
 * leads to HomeActivity. The stub DataServer is started and loaded first, so that the references
 * can be resolved against the server's snapshot.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.AppEnv.app;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.ConfigLocator;
import app.detail.PageActivity;
import app.lap.HomeActivity;
import app.laps.PickupFragment;
import app.web.WebPageFragment;
import schedule.model.Pickup;
import settings.AppSettings;
import testutil.DataServer;
import testutil.AppEnv;

/** A notification tap: the pickup's detail, a link's web page, or the home. */
@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {

    /**
     * Creates and fully sets up the router with the given intent, then returns the intent it
     * started, as recorded by AppEnv; each call consumes one started intent.
     */
    private static Intent route(Intent extras) {
        Robolectric.buildActivity(NotificationRouterActivity.class, extras).setup();
        return AppEnv.nextStarted();
    }

    @Test
    public void routesDateRefLinkOrDefault() throws Exception {
        // The stub server must serve data before routing, because the date references are looked
        // up in the loaded snapshot.
        DataServer server = new DataServer(app());
        try {
            server.loadData(app());
            // "p03" is the uuid of a pickup in the stub data whose title is "Papier".
            Intent detail = route(new Intent().putExtra("lap_notification_date_ref", "p03"));
            assertEquals(PageActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(PickupFragment.class, detail.getSerializableExtra("lap_fragment"));
            assertEquals(HomeActivity.class, detail.getSerializableExtra("lap_parent"));
            // The detail key extra is a path into the snapshot; resolving it back with findByPath
            // proves that it points at the same pickup.
            ConfigLocator found = AppSettings.get(app()).getServer().getSnapshot().findByPath(detail.getStringExtra("lap_detail_key_key"));
            assertEquals("p03", ((Pickup) found).getUuid());
            assertEquals("Papier", detail.getStringExtra("lap_title"));
            // the detail screen shows the pickup
            String shown = AppEnv.texts(AppEnv.launch(detail).getWindow().getDecorView());
            assertTrue(shown, shown.contains("Papier"));

            // "1.1": the first known date
            Intent first = route(new Intent().putExtra("lap_notification_date_ref", "1.1"));
            assertEquals(PickupFragment.class, first.getSerializableExtra("lap_fragment"));

            // A link_url extra is passed through unchanged, as the web fragment's link argument
            // inside the nested fragment-arguments bundle.
            Intent link = route(new Intent().putExtra("link_url", "http://127.0.0.1/app/info.html"));
            assertEquals(WebPageFragment.class, link.getSerializableExtra("lap_fragment"));
            assertEquals("http://127.0.0.1/app/info.html", link.getBundleExtra("lap_fragment_arguments").getString("lap_linkurl"));

            // unknown or "0.0" date refs fall through to the default screen
            for (String ref : new String[] {"0.0", "nope"}) {
                // Each reference is routed in a fresh activity, so the loop checks both
                // fall-through cases separately.
                Intent other = route(new Intent().putExtra("lap_notification_date_ref", ref));
                assertEquals(HomeActivity.class.getName(), other.getComponent().getClassName());
                // Clear-top means the home activity replaces any screens stacked above it, rather
                // than adding another copy.
                assertTrue((other.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            }
        } finally {
            // The stub server is stopped in finally, so that a failed assertion does not leave it
            // running for later tests.
            server.stop();
        }
    }
}
