/*
 * Robolectric tests for the menu tree built by DataSnapshot. setUp loads the snapshot from the
 * stub server and then applies config.plist through PlistReader and applyConfig. config() can be
 * called again in a test to apply edited plist text, and the same snapshot then yields a different
 * main group. Further tests cover titles of typed items, loading items and menus from their URLs,
 * and reading the bundled asset in offline mode.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config.DataSnapshot;
import app.data.LoadedMenu;
import app.util.DateParser;
import navigation.MenuGroup;
import plist.PlistReader;
import settings.AppSettings;
import testutil.DataServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Context ctx;
    private DataServer stub;
    private DataSnapshot snapshot;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        stub = new DataServer(ctx);
        // The snapshot is loaded before the config is applied, and the groups asserted below
        // depend on both.
        snapshot = stub.loadData(ctx);
        config(stub.read("config.plist"));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void config(String plist) throws Exception {
        AppSettings.get(ctx).getServer().getConfig().applyConfig(ctx, PlistReader.parse(plist));
    }

    /**
     * Returns the first direct child whose group key or item menu id equals key, or null if none
     * matches.
     */
    private static MenuGroup child(MenuGroup group, String key) {
        for (MenuGroup child : group.getChildren())
            if (key.equals(child.getKey()) || key.equals(child.getItem().getMenuId()))
                return child;
        return null;
    }

    @Test
    public void groupsFollowTheNineIconAndStartScreenRules() throws Exception {
        MenuGroup main = snapshot.getMainItem(ctx);
        assertEquals(13, main.getChildren().size());
        assertTrue(main.isDetailEntry());
        MenuGroup alarm = child(main, "999aw");
        assertEquals(4, alarm.getChildren().size());
        assertTrue(alarm.isExpanded());
        MenuGroup more = child(main, "mehr");
        assertEquals(3, more.getChildren().size());
        assertTrue(more.isDetailEntry());
        assertFalse(more.isExpanded());
        assertEquals("Mehr", snapshot.findTitle(ctx, child(more, "konto")));
        assertEquals("default-week", snapshot.getDefaultItem(ctx).getItem().getMenuId());
        assertTrue(snapshot.hasTabs(ctx));
        assertEquals(3, snapshot.getTabsItem(ctx).getChildren().size());

        // Each reapplied config changes the value <string>7</string> to a new number (8, 9, then
        // 10) along with its flag edits.
        String config = stub.read("config.plist").replace("<string>7</string>", "<string>8</string>");
        // With start_screen_has_nine_icons false, the "mehr" group becomes expanded.
        config(config.replace("<key>start_screen_has_nine_icons</key><string>true", "<key>start_screen_has_nine_icons</key><string>false"));
        assertTrue(child(snapshot.getMainItem(ctx), "mehr").isExpanded());
        // With the start screen disabled, the "999aw" group becomes the main item.
        config(config.replace("<string>8</string>", "<string>9</string>")
                .replace("<key>start_screen_disabled</key><string>false", "<key>start_screen_disabled</key><string>true"));
        assertEquals("999aw", snapshot.getMainItem(ctx).getKey());
        // With both the start screen and the dates menu screen disabled, there is no main item at
        // all.
        config(config.replace("<string>8</string>", "<string>10</string>")
                .replace("<key>start_screen_disabled</key><string>false", "<key>start_screen_disabled</key><string>true")
                .replace("<key>dates_menu_screen_disabled</key><string>false", "<key>dates_menu_screen_disabled</key><string>true"));
        assertNull(snapshot.getMainItem(ctx));
    }

    @Test
    public void typedItemsTakeTitlesFromTheirPeriod() {
        TypedMenuItem today = snapshot.getItem(ctx, "today").getItem();
        assertEquals("Heute", today.getTitle());
        // The stat key of the "today" item is DateParser.today() turned into a string.
        assertEquals("" + DateParser.today(), today.getStatKey());
        // The subtitle "2" matches the count shown on the period screen's first tab for today.
        assertEquals("2", today.getSubtitleFor(ctx));
        assertEquals("Diese Woche", snapshot.getItem(ctx, "aw-week").getItem().getTitle());
        TypedMenuItem info = snapshot.getItem(ctx, "info").getItem();
        assertFalse(info.hasType());
        assertEquals("Wertstoffhof", info.getTitle());
        // An item without a type has no subtitle.
        assertNull(info.getSubtitleFor(ctx));
        assertEquals(MenuItem2.ItemType.WEBSITE, snapshot.getItem(ctx, "impressum").getItem().getType());
    }

    @Test
    public void itemsAndMenusLoadFromTheirUrl() throws Exception {
        // The callback stores its result in an AtomicReference, which DataServer.await waits on. A
        // failure stores an empty list, so the size check fails instead of the wait hanging.
        AtomicReference<List> items = new AtomicReference<>();
        snapshot.getItem(ctx, "service").getItem().fetchItems(ctx, new MenuItem2.ItemsCallback() {
            public void onResult(boolean success, List result) {
                items.set(success ? result : List.of());
            }

            public void onProgress(int percent) {
            }
        });
        assertEquals(5, DataServer.await(items).size());
        assertEquals(MenuItem2.ItemType.CLASSIFICATION, ((MenuItem2) items.get().get(3)).getType());

        LoadedMenu menu = load(snapshot.getItem(ctx, "abc").getItem());
        assertEquals("Abfall-ABC", menu.getTitle());
        assertEquals(12, menu.getLinks().size());
        // findByPath must return the same link object as the loaded menu, not an equal copy.
        assertSame(menu.getLinks().get(2), snapshot.findByPath(menu.getLinks().get(2).getPath()));

        MenuRegistry registry = new MenuRegistry();
        // The URL points at a plist the stub lacks. The registry must give back the same item for
        // its URL, and loading it fails, which the load helper reports as null.
        MenuItem2 nav = registry.addItem("http://" + "127.0.0.1:" + stub.server.getAddress().getPort() + "/app/missing.plist", "X", true);
        assertSame(nav, registry.getItem(nav.getUrl()));
        assertNull(load(nav));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void offlineModeReadsTheBundledAsset() throws Exception {
        // The mcc999 resource qualifier set on this test is expected to switch AppSettings into
        // offline mode.
        assertTrue(AppSettings.isOfflineMode());
        LoadedMenu menu = load(new MenuRegistry().addItem("http://offline.invalid/abc.plist", "ABC", true));
        // The bundled asset yields 10 links, against 12 from the server copy above.
        assertEquals(10, menu.getLinks().size());
    }

    /**
     * The callback stores either the menu or the marker string "failed", so await always receives
     * a value. The helper then maps the marker to null.
     */
    private static LoadedMenu load(MenuItem2 item) throws InterruptedException {
        AtomicReference<Object> menu = new AtomicReference<>();
        item.loadData(RuntimeEnvironment.getApplication(), new MenuItem2.ResultCallback() {
            public void onResult(boolean success, LoadedMenu info) {
                menu.set(success ? info : "failed");
            }

            public void onProgress(int percent) {
            }
        });
        Object result = DataServer.await(menu);
        return result instanceof LoadedMenu ? (LoadedMenu) result : null;
    }
}
