/*
 * Checks how WebEvents.classify sorts a URL into a LinkType, and what argument it extracts. Links
 * on the current page's host or the configured server domain are internal, and other web links are
 * external. Prefixed app schemes have their prefix stripped, and their payload is decoded or
 * dropped. Schemes that are not handled yield null, and query parameters on an apphttp link become
 * LinkFlags.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

import app.server.ServerUrls;

@RunWith(RobolectricTestRunner.class)
public class WebEventsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private WebEvents.LinkAction classify(String url) {
        return WebEvents.classify(ctx, url, "http://127.0.0.1:9/app/info.html");
    }

    /**
     * The URL is used as the failure message, so that a failing row names the link that caused it.
     */
    private void assertLink(WebEvents.LinkType type, String argument, String url) {
        WebEvents.LinkAction action = classify(url);
        assertEquals(url, type, action.type);
        assertEquals(url, argument, action.url);
    }

    @Test
    public void classifiesEveryKindOfLink() {
        ServerUrls.setDomain(ctx, "10.1.2.3:8080");
        assertLink(WebEvents.LinkType.INTERNAL, "http://127.0.0.1:9/app/x.html", "http://127.0.0.1:9/app/x.html");
        assertLink(WebEvents.LinkType.INTERNAL, "http://10.1.2.3:8080/app/settings", "http://10.1.2.3:8080/app/settings");
        assertLink(WebEvents.LinkType.EXTERNAL, "https://example.org/", "https://example.org/");
        // The appabc and appnav prefixes are removed, and the rest, with its http or https scheme,
        // becomes the URL.
        assertLink(WebEvents.LinkType.APPABC_HTTP, "http://h/app/abfall-abc.plist", "appabchttp://h/app/abfall-abc.plist");
        assertLink(WebEvents.LinkType.APPNAV_HTTP, "https://h/app/nav.plist", "appnavhttps://h/app/nav.plist");
        assertLink(WebEvents.LinkType.MAILTO, "mailto:a@b.de", "mailto:a@b.de");
        assertLink(WebEvents.LinkType.TEL, "tel:+49123", "tel:+49123");
        // The date argument is percent-decoded: "Gelber%20Sack" becomes "Gelber Sack".
        assertLink(WebEvents.LinkType.DATE, "Gelber Sack", "appdate:Gelber%20Sack");
        // Action schemes that have an empty payload carry no URL, so the argument is null.
        assertLink(WebEvents.LinkType.FILE_CHOOSER, null, "appfile:");
        assertLink(WebEvents.LinkType.IMAGE_UPLOAD, "http://h/app/upload", "appupload:http://h/app/upload");
        assertLink(WebEvents.LinkType.SCAN_BARCODE, "http://h/app/code", "appscan:http://h/app/code");
        assertLink(WebEvents.LinkType.SELECT_CONTENT, null, "appselect:");
        assertLink(WebEvents.LinkType.LOGOUT, null, "applogout:");
        assertLink(WebEvents.LinkType.SERVICE, null, "appservice:");
        assertLink(WebEvents.LinkType.RELAUNCH, null, "apprelaunch:");
        // Schemes that classify does not know, such as geo and about, yield no action at all.
        assertNull(classify("geo:0,0?q=Wertstoffhof"));
        assertNull(classify("about:blank"));

        // The query is kept in the URL, and its lap_ parameters are also read as flags; both "1"
        // and "true" turn a flag on.
        WebEvents.LinkAction page = classify("apphttp://h/app/info.html?lap_portraitonly=1&lap_keepscreenon=true");
        assertEquals(WebEvents.LinkType.APP_HTTP, page.type);
        assertEquals("http://h/app/info.html?lap_portraitonly=1&lap_keepscreenon=true", page.url);
        assertEquals(EnumSet.of(WebEvents.LinkFlag.PORTRAIT_ONLY, WebEvents.LinkFlag.KEEP_SCREEN_ON), page.flags);
        // Without those parameters the flag set is empty, not null.
        assertTrue(classify("apphttp://h/app/info.html").flags.isEmpty());
    }
}
