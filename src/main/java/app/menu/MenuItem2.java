/*
 * Builds one menu entry from a plist dictionary. It picks icon URLs by screen density and decides
 * the entry's kind from the type key, with a url fallback. Nested entries are parsed recursively
 * through the same constructor. Entries whose content lives at a URL load it later on an
 * AsyncTask: loadData turns the downloaded or bundled plist into a LoadedMenu, and fetchItems
 * turns it into remoteItems. getChildLists then hands the local items, the remote items and the
 * loaded menu to ConfigNode as three lists. Both loaders call their callbacks from the background
 * thread that runs the download.
 */
package app.menu;

import android.content.Context;
import android.os.AsyncTask;

import app.config.ConfigNode;
import app.config.ConfigParser;
import app.config.ConfigParser.ObjectParser;
import app.config.PathSearchException;
import app.data.LoadedMenu;
import app.server.ServerApi;
import app.util.AppLog;
import plist.PlistDict;
import plist.PlistException;
import plist.PlistReader;
import settings.AppSettings;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuItem2 extends ConfigNode {

    private final String title;
    private String subtitle;
    private String iconUrl;
    private String iconUrlDark;
    private final String url;
    private boolean doubleRowHeight;
    private String screenIdRef;
    private ItemType type;
    private String menuId;
    private String screenId;
    private String htmlContent;
    private boolean isExternal;
    /**
     * Children parsed from this entry's own dictionary. It stays null for NAV entries that have a
     * url, for classification entries, and for entries made by the url/title constructor.
     */
    private List items;
    /**
     * True once the dictionary constructor finishes. It is false only for entries from the
     * url/title constructor, which lets fetchItems read search options from the downloaded plist
     * for those.
     */
    private boolean optionsLoaded;
    private boolean indexEnabled;
    private boolean searchAutofocusEnabled;
    private final boolean isWebLink;
    private boolean isNav;
    private boolean isClassification;
    /**
     * Children from the most recent successful fetchItems. Each fetch replaces it, and it is kept
     * apart from items.
     */
    private List remoteItems;
    /**
     * Set by the most recent successful loadData, on the background thread.
     */
    private LoadedMenu loadedMenu;

    public static enum ItemType {
        UNDEFINED, SETTINGS, ABFALLWECKER, NAV, CLASSIFICATION,
        WEBSITE, HTML, SCREEN;

        /**
         * Matches exact, case-sensitive keys. Null or any unknown string, e.g. "Website", gives
         * UNDEFINED, so the result is never null.
         */
        static ItemType parse(String item) {
            if (item == null) return ItemType.UNDEFINED;
            else if (item.equals("settings")) return ItemType.SETTINGS;
            else if (item.equals("abfallwecker")) return ItemType.ABFALLWECKER;
            else if (item.equals("nav")) return ItemType.NAV;
            else if (item.equals("classification_search")) return ItemType.CLASSIFICATION;
            else if (item.equals("website")) return ItemType.WEBSITE;
            else if (item.equals("html")) return ItemType.HTML;
            else if (item.equals("screen")) return ItemType.SCREEN;
            return ItemType.UNDEFINED;
        }
    }

    public MenuItem2(PlistDict dict, ConfigParser parent) throws PathSearchException {
        super(dict, parent);

        title = ConfigParser.getStringValue(dict, "title", null, true);
        subtitle = ConfigParser.getStringValue(dict, "subtitle", null, true);

        // An xxhigh or xhigh device tries its own keys first. A missing or blank result then falls
        // back below to the high or low key, chosen by isHighDensity.
        if (AppSettings.isXxxHighDensity()) {
            iconUrl = ConfigParser.getStringValue(dict, "icon_xxhigh_url", null, true);
            iconUrlDark = ConfigParser.getStringValue(dict, "icon_xxhigh_url_dark", null, true);
        }
        else if (AppSettings.isXHighDensity()) {
            iconUrl = ConfigParser.getStringValue(dict, "icon_xhigh_url", null, true);
            iconUrlDark = ConfigParser.getStringValue(dict, "icon_xhigh_url_dark", null, true);
        }
        if (iconUrl == null || iconUrl.trim().length() == 0) {
            if (AppSettings.isHighDensity()) {
                iconUrl = ConfigParser.getStringValue(dict, "icon_high_url", null, true);
                iconUrlDark = ConfigParser.getStringValue(dict, "icon_high_url_dark", null, true);
            }
            else {
                iconUrl = ConfigParser.getStringValue(dict, "icon_low_url", null, true);
                iconUrlDark = ConfigParser.getStringValue(dict, "icon_low_url_dark", null, true);
            }
            // Blank strings become null so that hasIcon and getIconUrl treat them as absent. This
            // clearing happens only on the fallback path.
            if (iconUrl != null && iconUrl.trim().length() == 0) iconUrl = null;
            if (iconUrlDark != null && iconUrlDark.trim().length() == 0) iconUrlDark = null;
        }
        url = ConfigParser.getStringValue(dict, "url", null, true);
        type = ItemType.parse(ConfigParser.getStringValue(dict, "type", null, true));
        doubleRowHeight = ConfigParser.getBoolean(dict, "double_row_height", false, true);

        // Only the keys for the parsed kind are read; for example, html is ignored unless type is
        // html.
        if (type == ItemType.HTML) {
            htmlContent = ConfigParser.getStringValue(dict, "html", null, true);
            if (htmlContent != null && htmlContent.trim().length() == 0)
                htmlContent = null;
        }
        else if (type == ItemType.WEBSITE) {
            isExternal = ConfigParser.getBoolean(dict, "external", false, true);
        }
        else if (type == ItemType.SCREEN) {
            screenIdRef = ConfigParser.getStringValue(dict, "screen_id_ref", "", true);
        }
        else if (type == ItemType.UNDEFINED && url != null && url.length() > 0)
            type = ItemType.WEBSITE;

        menuId = ConfigParser.getStringValue(dict, "menu_id", "", true);
        screenId = ConfigParser.getStringValue(dict, "screen_id", "", true);
        isWebLink = type == null
                || type == ItemType.WEBSITE
                || type == ItemType.HTML;
        // A NAV entry without a url gets isNav false, so it still parses its items below.
        isNav = url != null && url.length() > 0 && type == ItemType.NAV;
        isClassification = type == ItemType.CLASSIFICATION;

        if (!isNav && !isClassification) {
            items = loadItems(dict);
        }

        // Search options are read for every NAV entry, whether or not it has a url.
        if (type == ItemType.NAV) loadSearchOptions(dict);

        optionsLoaded = true;
    }

    /**
     * Children are created as plain MenuItem2 instances with this entry as parent, even when this
     * entry is a subclass.
     */
    private static ObjectParser factory() {
        return new ConfigParser.ObjectParser() {
            @Override
            public MenuItem2 parse(PlistDict dict, ConfigParser parent)
                    throws PathSearchException {
                return new MenuItem2(dict, parent);
            }
        };
    }

    private boolean hasItems() {
        return items != null;
    }

    /**
     * Used for the entry's own dictionary and for a downloaded root; in both cases the new items
     * get this entry as parent.
     */
    private List loadItems(PlistDict dict) throws PathSearchException {
        return ConfigParser.parseListOrEmpty(factory(), "items", dict, this, true);
    }

    private void loadSearchOptions(PlistDict dict) throws PathSearchException {
        indexEnabled = ConfigParser.getBoolean(dict, "index_enabled", false, true);
        searchAutofocusEnabled = ConfigParser.getBoolean(dict, "search_autofocus_enabled", false, true);
    }

    /**
     * Always returns three non-null lists in the same order: local items, remote items, then the
     * loaded menu wrapped as a one-element list. Each missing part becomes an empty list, so
     * positions stay fixed.
     */
    @Override
    protected List getChildLists() {
        List container = new ArrayList();
        // Each field is read once into a local because the background loaders can replace it
        // between the null check and the add.
        List local = items;
        if (local == null) container.add(new ArrayList());
        else container.add(local);
        List remote = remoteItems;
        if (remote == null) container.add(new ArrayList());
        else container.add(remote);
        LoadedMenu menu = loadedMenu;
        if (menu == null) container.add(new ArrayList());
        else container.add(Collections.singletonList(menu));
        return container;
    }

    /**
     * Reports failure at once when there is no url. Otherwise it runs the load on a new FetchTask,
     * so onProgress and onResult are called from the background thread. Each handled outcome ends
     * in one onResult call.
     */
    public void loadData(final Context context, final ResultCallback callback) {
        if (url == null) {
            callback.onResult(false, null);
            return;
        }

        new FetchTask().execute(new Loader() {
            @Override
            public boolean load() {
                try {
                    PlistDict dict;
                    if (!AppSettings.isOfflineMode()) {
                        String data = ServerApi.downloadText(context, url, new ServerApi.ProgressListener() {
                            @Override
                            public void onProgress(int p) {
                                callback.onProgress(p);
                            }
                        });
                        // A null download is reported as a failure without any parsing.
                        if (data == null) {
                            callback.onResult(false, null);
                            return false;
                        }

                        dict = PlistReader.parse(data);
                        if (dict == null) {
                            callback.onResult(false, null);
                            return false;
                        }
                    }
                    else {
                        // Offline mode reads the bundled plist instead of the url
                        try {
                            dict = PlistReader.parse(context.getAssets()
                                    .open("abfall-abc_38518.plist"));
                        }
                        catch (PlistException | IOException e) {
                            // Asset failures are rethrown as PathSearchException so that the outer
                            // catch reports them the same way as a bad download.
                            throw new PathSearchException("Data source not readable from asset.", null);
                        }
                    }

                    // The menu is stored before the callback, so getChildLists already includes it
                    // when onResult runs.
                    LoadedMenu menu = new LoadedMenu(dict, MenuItem2.this);
                    loadedMenu = menu;
                    callback.onResult(true, menu);
                    return true;
                }
                catch (PlistException | PathSearchException e) {
                    AppLog.error(e);
                    callback.onResult(false, null);
                    return false;
                }
            }
        });
    }

    /**
     * The url is downloaded even in offline mode. If items exist and url is null, the callback
     * receives a success followed by a failure.
     */
    public void fetchItems(final Context context, final ItemsCallback callback) {
        // Items already known are reported first, then the url is loaded as well
        List cached = items;
        if (cached != null) callback.onResult(true, cached);

        if (url == null) {
            callback.onResult(false, null);
            return;
        }

        new FetchTask().execute(new Loader() {
            @Override
            public boolean load() {
                String data = ServerApi.downloadText(context, url, new ServerApi.ProgressListener() {
                    @Override
                    public void onProgress(int p) {
                        callback.onProgress(p);
                    }
                });
                if (data == null) {
                    callback.onResult(false, null);
                    return false;
                }

                PlistDict root = null;
                try {
                    root = PlistReader.parse(data);
                    if (root == null) {
                        callback.onResult(false, null);
                        return false;
                    }
                    List newItems = loadItems(root);
                    // Only remoteItems is replaced; items keeps what was parsed from the original
                    // dictionary.
                    remoteItems = newItems;
                    // Only entries from the url/title constructor reach this, because the
                    // dictionary constructor leaves optionsLoaded true. The flag is not set here,
                    // so every fetch reads the options again.
                    if (type == ItemType.NAV && !optionsLoaded) loadSearchOptions(root);
                    callback.onResult(true, newItems);
                }
                catch (PathSearchException | PlistException e) {
                    AppLog.error(e);
                    callback.onResult(false, null);
                    return false;
                }
                return true;
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getMenuId() {
        return menuId;
    }

    public ItemType getType() {
        return type;
    }

    public String getScreenId() {
        return screenId;
    }

    public String getScreenIdRef() {
        return screenIdRef;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Checks only the locally parsed items, never remoteItems.
     */
    public boolean hasIconInChildren() {
        if (!hasItems()) return false;
        for (MenuItem2 item : (List<MenuItem2>) items) {
            if (item.hasIcon()) return true;
        }
        return false;
    }

    public boolean hasIcon() {
        return iconUrl != null;
    }

    public boolean isClassificationType() {
        return isClassification;
    }

    public boolean isExternalLink() {
        return isExternal;
    }

    public boolean isIndexEnabled() {
        return indexEnabled;
    }

    public boolean isSearchAutofocusEnabled() {
        return searchAutofocusEnabled;
    }

    /**
     * The dark icon is returned only in night mode and only when one was configured. Otherwise the
     * normal url is returned, which may be null.
     */
    public String getIconUrl(boolean nightMode) {
        if (iconUrlDark == null) return iconUrl;
        if (nightMode) return iconUrlDark;
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public interface ResultCallback {
        public void onResult(boolean success, LoadedMenu info);

        public void onProgress(int percent);
    }

    public interface ItemsCallback {
        public void onResult(boolean success, List items);

        public void onProgress(int percent);
    }

    private static interface Loader {
        boolean load();
    }

    /**
     * Builds an entry without a dictionary, as MenuRegistry does: no items, icons or subtitle,
     * optionsLoaded false, and the kind fixed to classification or NAV. Unlike the dictionary
     * constructor, it sets isNav even when url is empty.
     */
    MenuItem2(String url, String title, ConfigParser parent, boolean classification) {
        super(null, parent);
        this.title = title;
        this.url = url;
        isWebLink = false;
        if (classification) {
            isClassification = true;
            type = ItemType.CLASSIFICATION;
        }
        else {
            isNav = true;
            type = ItemType.NAV;
        }
    }

    /**
     * Every call site builds a new task, so executed starts false for each load.
     */
    private static class FetchTask extends AsyncTask<Loader, Object, Boolean> {

        private volatile boolean executed;

        @Override
        protected Boolean doInBackground(Loader... loaders) {
            return executeLoader(loaders);
        }

        // Runs only the first loader, and nothing once a load has succeeded
        protected Boolean executeLoader(Loader... loaders) {
            if (executed || loaders.length == 0) return Boolean.FALSE;
            boolean result = loaders[0].load();
            return executed = result;
        }
    }
}
