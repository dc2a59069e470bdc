/*
 * Robolectric tests of the app config, which is loaded through AppSettings' ServerState from a
 * local DataServer stub that serves files such as config.plist. setUp counts CONFIG_CHANGED
 * events, so the tests can check how often a change was announced. tearDown stops the stub. The
 * tests cover the first load, a repeated revision, the cache, invalidation, a config without
 * sections, and unreadable, maintenance and unreachable responses.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.server.ServerState;
import app.util.AppEvent;
import app.util.AppPreferences;
import plist.PlistReader;
import settings.AppSettings;
import testutil.DataServer;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private Context ctx;
    private DataServer stub;
    /**
     * JUnit makes a new instance for each test, so each test starts counting at zero.
     */
    private final AtomicInteger changes = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        stub = new DataServer(ctx);
        AppEvent.CONFIG_CHANGED.register(ctx, new AppEvent.EventListener() {
            @Override
            public void onEvent(Intent intent) {
                changes.incrementAndGet();
            }
        });
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Starts a config load and blocks in DataServer.await until the callback has set a status,
     * which it returns.
     */
    private ServerState.LoadStatus load() throws InterruptedException {
        AtomicReference<ServerState.LoadStatus> status = new AtomicReference<>();
        AppSettings.get(ctx).getServer().loadConfig(ctx, true, status::set);
        return DataServer.await(status);
    }

    @Test
    public void loadsAppliesAndCachesTheServersConfig() throws Exception {
        AppConfig config = AppSettings.get(ctx).getServer().getConfig();
        // Before any load the config holds its defaults, such as the title "Waste Calendar".
        assertFalse(config.isLoaded());
        assertEquals("Waste Calendar", config.getTitle());
        // The values checked below come from the stub's config.plist.
        assertEquals(ServerState.LoadStatus.SUCCESS, load());
        assertTrue(config.isLoaded());
        assertEquals("Abfallkalender Musterstadt", AppSettings.get(ctx).getSplashTitle());
        assertTrue(config.hasNineIcons());
        assertTrue(config.showsPastDates());
        assertFalse(config.isCalendarModeDefault());
        assertEquals(0xff2e7d32, config.getBaseStartColor(false));
        assertEquals(0xffe8f5e9, AppSettings.get(ctx).getBackgroundColor());
        assertEquals(AppConfig.ImageLayout.SCALE_ASPECT_FILL, config.getStartScreenBackgroundImageLayout());
        assertEquals("muellauto", config.getNotificationIcon());
        assertEquals("chimes", config.getNotificationSound());
        assertEquals("long2x", config.getNotificationVibration());
        assertEquals(20, config.getServerTimeout());
        assertEquals(5, config.getServerTimeoutLaunch());
        assertEquals(0.9, config.getMenuItemTextScale(), 1e-9);
        assertEquals(0.8, config.getMenuItemTextCenter().y, 1e-9);
        // Exactly one change event is expected for the first successful load.
        assertEquals(1, changes.get());
        // the same revision again changes nothing and announces nothing
        assertEquals(ServerState.LoadStatus.SUCCESS, load());
        // Runs queued main-looper work first, so an event posted by the second load would be
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.get());
        // the cache is read at the next start
        AppConfig next = new AppConfig(ctx);
        assertTrue(next.loadCached(ctx));
        assertEquals("Abfallkalender Musterstadt", next.getTitle());
        // Invalidating returns the live config to its defaults until the next load applies the
        // server's config again.
        config.invalidate(ctx);
        assertFalse(config.isLoaded());
        assertEquals("Waste Calendar", config.getTitle());
        assertEquals(ServerState.LoadStatus.SUCCESS, load());
        assertEquals("Abfallkalender Musterstadt", config.getTitle());
    }

    @Test
    public void configWithoutSectionsFallsBackToDefaults() throws Exception {
        AppConfig config = new AppConfig(ctx);
        // A config dict that holds only a revision and no sections.
        String bare = "<plist><dict><key>config</key><dict><key>revision</key><string>8</string></dict></dict></plist>";
        // nothing loaded yet: a config without sections is ignored
        config.applyConfig(ctx, PlistReader.parse(bare));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, changes.get());
        // Applying a full config counts as the first change.
        config.applyConfig(ctx, PlistReader.parse(stub.read("config.plist")));
        assertTrue(config.hasNineIcons());
        config.applyConfig(ctx, PlistReader.parse(bare));
        shadowOf(Looper.getMainLooper()).idle();
        // The bare config applied after a full one resets to the defaults and is announced, which
        // makes two changes in all.
        assertFalse(config.hasNineIcons());
        assertEquals("Waste Calendar", config.getTitle());
        assertEquals(0xff444444, config.getBaseStartColor(false));
        assertEquals(2, changes.get());
    }

    @Test
    public void unreadableOrMissingConfig() throws Exception {
        // A truncated cached plist makes loadCached report failure.
        AppPreferences.putString(ctx, "appconfig", "<plist><dict><key>x</key>");
        assertFalse(new AppConfig(ctx).loadCached(ctx));
        // A body that is not a plist gives ERROR_INVALID.
        stub.write("config.plist", "kein plist");
        assertEquals(ServerState.LoadStatus.ERROR_INVALID, load());
        // Once the stub serves a maintenance file, even an empty one, the load reports
        // MAINTENANCE.
        stub.write("maintenance", "");
        assertEquals(ServerState.LoadStatus.MAINTENANCE, load());
        // With the stub stopped, no server answers, so the load reports ERROR_UNAVAILABLE.
        stub.stop();
        assertEquals(ServerState.LoadStatus.ERROR_UNAVAILABLE, load());
    }
}
