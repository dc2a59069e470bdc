/*
 * Turns a url the web page is about to open into a LinkAction, by its prefix or scheme, or into
 * nothing when its kind is unknown. dispatch then lets internal http(s) links load in the page and
 * passes every other link to the fragment's activity: a LinkAction for known kinds, a LinkClick
 * for unknown ones. A link is internal when it has the current page's host or the config server's
 * host, or when the current data snapshot lists it as internal.
 */
package app.web;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.config.DataSnapshot;
import app.server.ServerUrls;
import settings.AppSettings;

/**
 * Classifies the links a web page opens and hands them to the activity (the Listener).
 */
public final class WebEvents {

    public interface Listener {

        void onLinkClick(LinkClick link, Fragment parent);

        void onLinkAction(LinkAction action, String url, String title, Fragment parent);
    }

    public enum LinkFlag {
        PORTRAIT_ONLY, KEEP_SCREEN_ON
    }

    public enum LinkType {
        INTERNAL, EXTERNAL, APP_HTTP, APPABC_HTTP, APPNAV_HTTP, MAILTO, TEL, DATE, FILE_CHOOSER,
        IMAGE_UPLOAD, SCAN_BARCODE, SELECT_CONTENT, LOGOUT, SERVICE, RELAUNCH
    }

    /** A link of no known kind, for LinkHandler. */
    public static final class LinkClick {

        public final String url;

        LinkClick(String url) {
            this.url = url;
        }
    }

    /** A classified link: its type, its argument (url, category name, upload target) and flags. */
    public static final class LinkAction {

        public final LinkType type;

        public final String url;

        /**
         * Set only for APP_HTTP links and null for every other type, so readers must check for
         * null.
         */
        public final Set<LinkFlag> flags;

        LinkAction(LinkType type, String url, Set<LinkFlag> flags) {
            this.type = type;
            this.url = url;
            this.flags = flags;
        }
    }

    /**
     * Maps the part before the first colon, in lower case, to a type; the rest of the url becomes
     * the argument.
     */
    private static final Map<String, LinkType> APP_SCHEMES = new HashMap<>();

    static {
        APP_SCHEMES.put("appdate", LinkType.DATE);
        APP_SCHEMES.put("appfile", LinkType.FILE_CHOOSER);
        APP_SCHEMES.put("appupload", LinkType.IMAGE_UPLOAD);
        APP_SCHEMES.put("appscan", LinkType.SCAN_BARCODE);
        APP_SCHEMES.put("appselect", LinkType.SELECT_CONTENT);
        APP_SCHEMES.put("applogout", LinkType.LOGOUT);
        APP_SCHEMES.put("appservice", LinkType.SERVICE);
        APP_SCHEMES.put("apprelaunch", LinkType.RELAUNCH);
    }

    private WebEvents() {
    }

    /**
     * Returns null for a link of no known kind. "apphttp(s)://", "appabchttp(s)://" and
     * "appnavhttp(s)://" carry a web page, an A-Z and a nav list; plain http(s) is internal on the
     * page's or the server's host or in the data's internal urls, else external.
     */
    public static LinkAction classify(Context context, String url, String pageUrl) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.startsWith("appabchttp")) {
            return new LinkAction(LinkType.APPABC_HTTP, url.substring(6), null);
        }
        if (lower.startsWith("appnavhttp")) {
            return new LinkAction(LinkType.APPNAV_HTTP, url.substring(6), null);
        }
        if (lower.startsWith("apphttp")) {
            String target = url.substring(3);
            Uri uri = Uri.parse(target);
            Set<LinkFlag> flags = EnumSet.noneOf(LinkFlag.class);
            // getBooleanQueryParameter treats any value other than "false" or "0" as true, so
            // "lap_portraitonly=1" and a bare "lap_portraitonly=" both set the flag; a missing
            // parameter leaves it off.
            if (uri.getBooleanQueryParameter("lap_portraitonly", false)) {
                flags.add(LinkFlag.PORTRAIT_ONLY);
            }
            if (uri.getBooleanQueryParameter("lap_keepscreenon", false)) {
                flags.add(LinkFlag.KEEP_SCREEN_ON);
            }
            return new LinkAction(LinkType.APP_HTTP, target, flags);
        }
        if (lower.startsWith("mailto:")) {
            return new LinkAction(LinkType.MAILTO, url, null);
        }
        if (lower.startsWith("tel:")) {
            return new LinkAction(LinkType.TEL, url, null);
        }
        if (lower.startsWith("http:") || lower.startsWith("https:")) {
            LinkType type = isInternal(context, url, pageUrl) ? LinkType.INTERNAL : LinkType.EXTERNAL;
            return new LinkAction(type, url, null);
        }
        // Any other scheme must be listed in APP_SCHEMES; a url with no colon, or with an unlisted
        // scheme such as "ftp:", yields null.
        int colon = lower.indexOf(':');
        LinkType type = colon < 0 ? null : APP_SCHEMES.get(lower.substring(0, colon));
        if (type == null) {
            return null;
        }
        // The rest is percent-decoded, so "appselect:a%20b" gives the argument "a b"; "appdate:"
        // with nothing after the colon gives a null argument.
        String argument = Uri.decode(url.substring(colon + 1));
        return new LinkAction(type, argument.length() == 0 ? null : argument, null);
    }

    private static boolean isInternal(Context context, String url, String pageUrl) {
        // The authority includes any port, so "h:8080" and "h" differ here; a url with no
        // authority counts as external.
        String host = Uri.parse(url).getAuthority();
        if (host == null) {
            return false;
        }
        if (pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getAuthority())) {
            return true;
        }
        if (host.equalsIgnoreCase(Uri.parse(ServerUrls.getUrl(ServerUrls.UrlKey.CONFIG_URL)).getAuthority())) {
            return true;
        }
        // While no snapshot is loaded, a link that matches neither host counts as external.
        DataSnapshot snapshot = AppSettings.get(context).getServer().getSnapshot();
        return snapshot != null && snapshot.isInternalUrl(url);
    }

    /**
     * Returns false when the page itself should load the link (an internal one); every other link
     * goes to the fragment's activity.
     */
    public static boolean dispatch(Fragment fragment, String url, String pageUrl, String title) {
        Context context = fragment.getContext();
        // Without a context the link is swallowed: the page does not load it, and no one is told.
        if (context == null) {
            return true;
        }
        LinkAction action = classify(context, url, pageUrl);
        if (action != null && action.type == LinkType.INTERNAL) {
            return false;
        }
        // When the activity is not a Listener, the link is still kept from the page but goes
        // nowhere.
        if (fragment.getActivity() instanceof Listener) {
            Listener listener = (Listener) fragment.getActivity();
            if (action == null) {
                listener.onLinkClick(new LinkClick(url), fragment);
            }
            else {
                listener.onLinkAction(action, action.url, title, fragment);
            }
        }
        return true;
    }
}
