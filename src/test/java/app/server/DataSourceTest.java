/*
 * Checks that the data source downloads the plist from a stub server, parses it into a snapshot,
 * keeps a copy for the next start and reports where bad data failed. Each refresh returns an
 * UpdateResult whose outcome, message, title and relaunch flag the tests read; a login on the stub
 * comes before any download that is meant to succeed. The DATAVIEW_CHANGED listener counts how
 * often a change is announced on the main looper.
 */
package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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

import app.config.DataSnapshot;
import app.config.PathSearchException;
import app.menu.MenuItem2;
import app.util.AppEvent;
import plist.PlistReader;
import schedule.model.Pickup;
import settings.AppSettings;
import testutil.DataServer;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
    private Context ctx;
    private DataServer stub;
    private DataSource source;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        stub = new DataServer(ctx);
        // The shared data source from the app settings, so its results show up in the AppSettings
        // snapshot too.
        source = AppSettings.get(ctx).getDataSource();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void downloadsParsesAndKeepsTheData() throws Exception {
        AtomicInteger changed = new AtomicInteger();
        AppEvent.DATAVIEW_CHANGED.register(ctx, new AppEvent.EventListener() {
            @Override
            public void onEvent(Intent intent) {
                changed.incrementAndGet();
            }
        });
        assertTrue(source.snapshot().isEmpty());
        // Removes one colour value; the affected category then gets opaque black, 0xFF000000.
        stub.write("update.plist", stub.read("update.plist").replace("#8B5A2B", "")); // a category without colour
        stub.login(ctx, "demo");
        long before = System.currentTimeMillis();
        assertEquals(ServerState.LoadStatus.SUCCESS_MODIFIED, source.refresh(ctx, false, false).outcome);
        // A successful refresh puts the next check at least CHECK_INTERVAL after the request.
        assertTrue(source.getNextCheck() >= before + DataSource.CHECK_INTERVAL);
        // The change event arrives on the main looper, so it is counted only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changed.get());

        DataSnapshot snapshot = AppSettings.get(ctx).getServer().getSnapshot();
        assertEquals(12, snapshot.getDates().size());
        assertEquals(2, snapshot.getLocations().size());
        assertTrue(snapshot.hasMultipleLocations());
        assertEquals("Bioabfall", snapshot.getCategory("bio").getName());
        assertEquals(0xFF000000, snapshot.getCategory("bio").getColorValue());
        assertEquals("?", snapshot.getCategory("none").getName());
        // Addresses on the stub's own loopback port count as internal.
        assertTrue(snapshot.isInternalUrl("http://127.0.0.1:" + stub.server.getAddress().getPort() + "/app/settings"));
        Pickup p06 = snapshot.getDate("p06");
        assertTrue(p06.isLocationHidden());
        assertNull(p06.getNotificationMessage());
        assertEquals("Beispieldorf (Am Anger 3)", p06.getLocation().getFullAddress());
        // Pickup p10 has two notification dates.
        assertEquals(2, snapshot.getDate("p10").getNotificationDates().size());
        assertEquals("p05", snapshot.findPickup("Restmüll").getUuid());
        // keys travel as paths and find the same objects again
        assertSame(p06, snapshot.findByPath(p06.getPath()));
        MenuItem2 info = snapshot.getItem(ctx, "info").getItem();
        assertSame(info, snapshot.findByPath(info.getPath()));
        // a key whose place now holds another item finds nothing
        assertNull(snapshot.findByPath(p06.getPath().replaceFirst("#\\w+/(\\d+)$", "#0/$1")));

        // The same data again is reported unmodified; with the second argument true it is reported
        // modified.
        assertEquals(ServerState.LoadStatus.SUCCESS_UNMODIFIED, source.refresh(ctx, false, false).outcome);
        assertEquals(ServerState.LoadStatus.SUCCESS_MODIFIED, source.refresh(ctx, true, false).outcome);
        // the kept copy is the data of the next start
        assertEquals(12, new DataSource(ctx).snapshot().getDates().size());
        source.clear(ctx);
        assertTrue(new DataSource(ctx).snapshot().isEmpty());
    }

    @Test
    public void badDataNamesWhereItFailed() throws Exception {
        // Removing the uuid of p04 makes the date at index 3 invalid; the message ends with the
        // path to it.
        stub.write("update.plist", stub.read("update.plist").replace("<key>uuid</key><string>p04</string>", ""));
        stub.login(ctx, "demo");
        DataSource.UpdateResult result = source.refresh(ctx, false, false);
        assertEquals(ServerState.LoadStatus.ERROR_INVALID, result.outcome);
        assertTrue(result.message, result.message.endsWith("(plist>dict>dates>array>3>?)"));
        // A failed refresh leaves the earlier, empty snapshot in place.
        assertTrue(source.snapshot().isEmpty());
        try {
            // A timestamp that cannot be read fails at the root, with path "plist".
            DataSnapshot.fromPlist(ctx, PlistReader.parse(
                    "<plist><dict><key>timestamp</key><string>gestern</string></dict></plist>"));
            fail();
        } catch (PathSearchException e) {
            assertEquals("date invalid: gestern", e.getMessage());
            assertEquals("plist", e.getPathString());
        }
        // A body that is not a plist is also invalid.
        stub.write("update.plist", "<html>");
        assertEquals(ServerState.LoadStatus.ERROR_INVALID, source.refresh(ctx, false, false).outcome);
    }

    @Test
    public void sessionAndServerErrors() throws Exception {
        // Without a login the session is rejected, a relaunch is asked for and a next check is
        // still set.
        DataSource.UpdateResult result = source.refresh(ctx, false, false);
        assertEquals(ServerState.LoadStatus.UNAUTHENTICATED, result.outcome);
        assertTrue(result.relaunch);
        assertTrue(source.getNextCheck() > 0);
        // With the stub stopped the server cannot be reached; this error asks for no relaunch.
        stub.stop();
        result = source.refresh(ctx, false, false);
        assertEquals(ServerState.LoadStatus.ERROR_UNAVAILABLE, result.outcome);
        assertEquals("Server nicht erreichbar", result.title);
        assertFalse(result.relaunch);
    }
}
