/*
 * Robolectric tests that follow in-app links from a web page into the nav list, the A-to-Z
 * classification list and a link detail screen. ScreenFlow starts the main activity on a page,
 * taps links and follows each newly started activity. Links carry the scheme prefixes "appnav" and
 * "appabc" before an http URL. Every test gets a fresh DataServer, and base is built from its
 * port. One test flips AppSettings' static offlineMode field by reflection and resets it in a
 * finally block.
 */
package app.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.R;
import app.classification.ClassificationFragment;
import app.list.MenuList;
import settings.AppSettings;
import testutil.DataServer;
import testutil.ScreenFlow;

@RunWith(RobolectricTestRunner.class)
public class NavFragmentTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private DataServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = new DataServer(ctx);
        // base points at the stub's /app/ folder on its random port, so page and link URLs match
        // what the server serves.
        base = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/app/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Collects the visible row titles through MenuList.titleOf, in row order. Used to check both
     * ordering and filtering.
     */
    private static List<String> titles(MenuList list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            out.add(MenuList.titleOf(list.getEntry(i)));
        return out;
    }

    /**
     * Waits until the list has at least one row, because entries are filled after the screen
     * appears.
     */
    private static MenuList loaded(Activity activity, int id) throws InterruptedException {
        MenuList list = activity.findViewById(id);
        ScreenFlow.waitUntil(() -> list.getCount() > 0);
        return list;
    }

    /**
     * Clicks the row whose title matches, with a null view. A missing title gives index -1.
     */
    private static void click(MenuList list, String title) {
        int i = titles(list).indexOf(title);
        list.performItemClick(null, i, i);
    }

    /**
     * Opens info.html in the main activity through its link_url extra and returns the screen this
     * leads to.
     */
    private Activity page() {
        Intent route = new Intent(ctx, AppSettings.get(ctx).getScreens().getMainActivityClass()).putExtra("link_url", base + "info.html");
        return ScreenFlow.follow(ScreenFlow.start(AppSettings.get(ctx).getScreens().getMainActivityClass(), route));
    }

    @Test
    public void navLinkListsItemsThatOpenPagesAndTheSearchableAToZ() throws Exception {
        Activity page = page();
        ScreenFlow.tapLink(page, "appnavhttp://127.0.0.1:" + server.server.getAddress().getPort() + "/app/nav.plist");
        Activity nav = ScreenFlow.follow(page);
        MenuList items = loaded(nav, R.id.nav_list);
        assertEquals(List.of("Öffnungszeiten", "Kontakt", "Landkreis", "Abfall-ABC", "Einstellungen"), titles(items));

        click(items, "Kontakt");
        Activity html = ScreenFlow.follow(nav);
        WebView web = html.findViewById(R.id.web_page_view);
        // The contact item's page is loaded as data, and it must contain the tel: link.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("tel:+49123456789"));

        click(items, "Abfall-ABC");
        Activity abc = ScreenFlow.follow(nav);
        MenuList entries = loaded(abc, R.id.classification_list);
        assertEquals(12, entries.getCount());
        ((EditText) abc.findViewById(R.id.classification_search)).setText("alt");
        assertEquals(List.of("Altglas", "Altkleider"), titles(entries));
        ((EditText) abc.findViewById(R.id.classification_search)).setText("BATT");
        click(entries, "Batterien");

        Activity link = ScreenFlow.follow(abc);
        assertEquals("Batterien", ((TextView) link.findViewById(R.id.link_title)).getText().toString());
        assertEquals("Sammelbox im Handel oder Wertstoffhof", ((TextView) link.findViewById(R.id.link_text)).getText().toString());
        // link_open must load base + "info.html" in the next screen's web view.
        link.findViewById(R.id.link_open).performClick();
        Activity info = ScreenFlow.follow(link);
        assertEquals(base + "info.html", shadowOf((WebView) info.findViewById(R.id.web_page_view)).getLastLoadedUrl());
    }

    @Test
    public void navSearchFiltersRowsAndTheListsOptionsGiveIndexAndKeyboard() throws Exception {
        String url = "appnavhttp://127.0.0.1:" + server.server.getAddress().getPort() + "/app/nav.plist";
        Activity page = page();
        ScreenFlow.tapLink(page, url);
        Activity nav = ScreenFlow.follow(page);
        MenuList items = loaded(nav, R.id.nav_list);
        EditText search = nav.findViewById(R.id.nav_search);
        // The nav list opens with the fast-scroll index shown, the search field focused and the
        // soft keyboard visible.
        assertTrue(items.isFastScrollAlwaysVisible());
        assertTrue(search.isFocused());
        assertTrue(shadowOf(ctx.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        // "EN" keeps only the titles containing "en" in any case, "Öffnungszeiten" and
        // "Einstellungen". "xyz" empties the list, and an empty query restores all 5 rows.
        search.setText("EN");
        assertEquals(List.of("Öffnungszeiten", "Einstellungen"), titles(items));
        search.setText("xyz");
        assertEquals(0, items.getCount());
        search.setText("");
        assertEquals(5, items.getCount());

        // Every "<string>true</string>" in nav.plist becomes false, and the list is opened through
        // the URL with "?off" appended. The fast-scroll index must then be off.
        server.write("nav.plist", server.read("nav.plist").replace("<string>true</string>", "<string>false</string>"));
        ScreenFlow.tapLink(page, url + "?off");
        MenuList plain = loaded(ScreenFlow.follow(page), R.id.nav_list);
        assertFalse(plain.isFastScrollAlwaysVisible());
    }

    @Test
    public void aToZReadsTheBundledAssetOfflineAndReportsAFailedDownload() throws Exception {
        Field offline = AppSettings.class.getDeclaredField("offlineMode");
        offline.setAccessible(true);
        // The static field is set on the class itself, so the target object is null. The finally
        // block resets it so that the rest of this test runs online.
        offline.set(null, true);
        try {
            Activity page = page();
            ScreenFlow.tapLink(page, "appabchttp://127.0.0.1:1/app/missing.plist");
            Activity abc = ScreenFlow.follow(page);
            // The URL names a missing plist on port 1, so rows appearing here must come from the
            // bundled asset.
            assertTrue(loaded(abc, R.id.classification_list).getCount() > 0);
        } finally {
            offline.set(null, false);
        }
        Activity page = page();
        ScreenFlow.tapLink(page, "appabchttp://127.0.0.1:" + server.server.getAddress().getPort() + "/app/missing.plist");
        Activity failed = ScreenFlow.follow(page);
        TextView message = failed.findViewById(R.id.classification_message);
        ScreenFlow.waitUntil(() -> message.getVisibility() == TextView.VISIBLE);
        // Online, the missing plist must show the classification_failed message, while the
        // ClassificationFragment stays on screen.
        assertEquals(ctx.getString(R.string.classification_failed), message.getText().toString());
        assertTrue(ScreenFlow.fragment(failed, ClassificationFragment.class) != null);
    }
}
