/*
 * Parses a plist dictionary into lookup maps of waste categories, locations, pickups, ad spaces,
 * internal URLs and menu pages, or provides an empty instance from empty(). Menu pages are kept as
 * lists keyed by screen id; menu groups are built on demand from them, where buildItem and
 * buildItems call each other so that an item's children are the list stored under its screen ref.
 * pagesByKey indexes the same items by menu id and is derived from pagesByTab after parsing.
 * Whether groups expand their children follows the server config's nine-icons setting, except for
 * the alarm key, which always expands. A parse failure is rethrown after the failing node's path
 * in the source has been recorded.
 */
package app.config;

import android.content.Context;

import app.menu.MenuItem2;
import app.menu.TypedMenuItem;

import app.util.DateParser;

import settings.AppSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import schedule.model.AdSpace;
import schedule.model.Location;
import schedule.model.Pickup;
import schedule.model.WasteCategory;

import navigation.MenuGroup;

import plist.PlistDict;

/**
 * Hierin sind alle Daten gespeichert, sie werden hier geparsed, zwischengespeichert und später abgefragt.
 */
public final class DataSnapshot extends ConfigNode
{
    /**
     * Read from "lastchanged"; in the empty instance both this and timestamp hold the creation
     * time.
     */
    private final Date lastChanged;

    private final Date timestamp;
    private final Map<String, WasteCategory> categories;
    private final Map<String, Location> locations;
    private final Map<String, Pickup> dates;
    private final Map<String, AdSpace> ads;
    private final Set<String> internalUrls;
    /**
     * Keys are the screen ids of "start" items, "" for start items without one, and the alarm key
     * for typed "home" items.
     */
    private final Map<String, List<TypedMenuItem>> pagesByTab; // Klassen-Schlüssel -> Seiten-Items
    /**
     * Built from every list in pagesByTab; if a menu id appears twice, the item reached last
     * replaces the earlier one.
     */
    private final Map<String, TypedMenuItem> pagesByKey; // Key -> Items
    /**
     * True only for the instance made by the no-argument constructor.
     */
    private final boolean empty;

    /**
     * Besondere Identifikatoren, dies sind Keys für Einträge in den normalen Tabs (entsprechen den menuID), d.h.
     * Weg der Einfacherheit haben wir gleich einen Key dafür -- Screens gibt es auch im Tab-Menu,
     * das geht daher auch vom Type gefiltert, so können wir diese Speziellen auch anbieten.
     */
    public static boolean isAlarmKey(String key)
    {
        // The same literal is used as the page key in buildItem, loadPages and getMainItem, so all
        // of them must match.
        return "999aw".equals(key);
    }

    static public DataSnapshot fromPlist(Context ctx, PlistDict source) throws PathSearchException
    {
        // Passing false means the GUI parts (ads, internal URLs and pages) are loaded as well.
        return new DataSnapshot(ctx, source, false);
    }

    static public DataSnapshot empty()
    {
        return new DataSnapshot();
    }

    private DataSnapshot()
    {
        super(null, null);

        this.lastChanged = new Date();
        this.timestamp = this.lastChanged;

        this.categories = Collections.emptyMap();
        this.locations = Collections.emptyMap();
        this.dates = Collections.emptyMap();
        this.ads = Collections.emptyMap();
        this.internalUrls = Collections.emptySet();
        this.pagesByTab = Collections.emptyMap();
        this.pagesByKey = Collections.emptyMap();
        empty = true;
    }

    private MenuGroup buildItem(Context context, TypedMenuItem item)
    {
        // Expansion defaults to the inverse of the nine-icons setting.
        boolean hasNineIcons = AppSettings.get(context).getServer().getConfig().hasNineIcons();
        boolean expandChildren = !hasNineIcons;
        String key = null;

        // Der Alarm-Tab hat immer Menüpunkt-Verhalten, nicht Seiten
        if (item.getType() == MenuItem2.ItemType.ABFALLWECKER)
        {
            // Alarm-type items always take their children from the alarm page list and always
            // expand, whatever the setting.
            key = "999aw";
            expandChildren = true;
        }
        else if (item.getScreenIdRef() != null && item.getScreenIdRef().length() > 0)
            // Bei Seitenkey spricht nichts dagegen die Children mitzugeben, wir sind sowieso auf dem Klassenebene
            key = item.getScreenIdRef();

        // Null whenever the item has no key, or when no non-empty list is stored under its key.
        List<MenuGroup> children = buildItems(context, key);
        return new MenuGroup(children, key, item, expandChildren);
    }

    private List<MenuGroup> buildItems(Context context, String key)
    {
        // Both a missing key and an empty list give null rather than an empty list, so callers
        // only need to check for null.
        if (key == null)
            return null;
        List<TypedMenuItem> items = pagesByTab.get(key);
        if (items == null)
            return null;
        List<MenuGroup> menuGroups = new ArrayList();
        for (TypedMenuItem item : items)
            menuGroups.add(buildItem(context, item));
        if (menuGroups.size() == 0)
            return null;
        return Collections.unmodifiableList(menuGroups);
    }

    private Map loadAds(PlistDict plist) throws PathSearchException
    {
        // The ads are keyed by space id, and a later ad with the same id replaces the earlier one.
        List<AdSpace> adSpaces = ConfigParser.parseListOrEmpty(AdSpace.factory(), "ads", plist, this, true);
        Map map = new HashMap();
        for (AdSpace ad : adSpaces)
            map.put(ad.getSpaceId(), ad);
        return map;
    }

    private Map loadCategories(PlistDict plist) throws PathSearchException
    {
        List<WasteCategory> categories = ConfigParser.parseList(WasteCategory.factory(), "categories", plist, this);
        Map map = new HashMap();
        for (WasteCategory category : categories)
            map.put(category.getId(), category);
        return map;
    }

    private Map loadDates(PlistDict plist) throws PathSearchException
    {
        // The factory receives this snapshot before the maps are complete; categories and
        // locations are already loaded at this point, because the constructor loads them first.
        List<Pickup> pickups = ConfigParser.parseList(Pickup.factory(this), "dates", plist, this);
        Map map = new HashMap();
        for (Pickup pickup : pickups)
            map.put(pickup.getUuid(), pickup);
        return map;
    }

    private Set loadInternalUrls(PlistDict plist) throws PathSearchException
    {
        // A null result yields an empty set, so isInternalUrl never sees a null set.
        List<String> urls = ConfigParser.getStringArray(plist, "internalurls", null, true);
        return urls == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet(urls));
    }

    private Map loadLocations(PlistDict plist) throws PathSearchException
    {
        List<Location> locationList = ConfigParser.parseList(Location.factory(), "locations", plist, this);
        Map map = new HashMap();
        for (Location location : locationList)
            map.put(location.getId(), location);
        return map;
    }

    /**
     * Lade die gespeicherten Seiten, aber auch die Kacheln, die keiner Seite angehangen sind.
     *
     * @return key = Seiten-Key der "start"-Items bzw. "999aw" für die "home"-Items -> items
     */

    private Map loadPages(Context context, PlistDict plist) throws PathSearchException
    {
        Map pages = new HashMap();
        List<TypedMenuItem> items = ConfigParser.parseList(TypedMenuItem.factory(context), "start", plist, this);
        for (TypedMenuItem m : items)
        {
            String tabId = m.getScreenId();
            // Start items without a screen id are grouped under "", which is the list that
            // getMainItem uses as the root menu.
            if (tabId == null)
                tabId = "";
            List<TypedMenuItem> pageItems = (List) pages.get(tabId);
            if (pageItems == null)
                pages.put(tabId, pageItems = new ArrayList());
            pageItems.add(m);
        }
        List<TypedMenuItem> allHomeItems = ConfigParser.parseList(TypedMenuItem.factory(context), "home", plist, this);
        List<TypedMenuItem> alarmItems = new ArrayList();
        // Home items with a null type are dropped. The remaining items are stored under the alarm
        // key only if there is at least one.
        for (TypedMenuItem m : allHomeItems)
            if (m.getType() == null)
                continue;
            else alarmItems.add(m);

        // Die Hometags wie Waaas, 999aw werden auch so miteingespeichert, dann haben alle Menupunkte ihre
        // Seiten hier abgelegt. Dadurch kriegen wir immer Texte und Bilder.
        if (alarmItems.size() > 0)
            pages.put("999aw", Collections.unmodifiableList(alarmItems));

        return pages;
    }

    @Override
    protected List getChildLists()
    {

        List list = new ArrayList();

        // Pickups come first, sorted by UUID so the order does not depend on HashMap iteration.
        // Each page list then follows as its own entry.
        if (this.dates == null)
            list.add(new ArrayList());
        else
        {
            List<Pickup> pickups = new ArrayList(this.dates.values());
            // Feste Reihenfolge nach der UUID der Termine.
            Collections.sort(pickups, new Comparator<Pickup>()
            {
                @Override
                public int compare(Pickup pickup, Pickup pickup2)
                {
                    return pickup.getUuid().compareTo(pickup2.getUuid());
                }
            });
            list.add(pickups);
        }
        if (this.pagesByTab == null)
            list.add(new ArrayList());
        else
            list.addAll(new ArrayList(this.pagesByTab.values()));

        return list;
    }

    public WasteCategory getCategory(String id)
    {
        WasteCategory category = this.categories.get(id);
        // An unknown id falls back to the shared default instance instead of null. getDate, in
        // contrast, returns null.
        return category == null ? WasteCategory.getInstance() : category;
    }

    public Pickup getDate(String id)
    {
        return this.dates.get(id);
    }

    public Collection<Pickup> getDates()
    {
        return this.dates.values();
    }

    public Date getLastChanged()
    {
        return lastChanged;
    }

    public Location getLocation(String id)
    {
        Location location = this.locations.get(id);
        return location == null ? Location.getInstance() : location;
    }

    public Collection<Location> getLocations()
    {
        return this.locations.values();
    }

    public MenuGroup getItem(Context context, String key)
    {
        // The lookup is by menu id, and a new group is built on every call.
        TypedMenuItem item = pagesByKey.get(key);
        if (item == null)
            return null;
        return buildItem(context, item);
    }

    public MenuGroup getDefaultItem(Context context)
    {
        // Only the first item of the "default" list is returned.
        List<MenuGroup> items = buildItems(context, "default");
        if (items == null || items.size() == 0)
            return null;
        return items.get(0);
    }

    public MenuGroup getMainItem(Context context)
    {
        AppConfig config = AppSettings.get(context).getServer().getConfig();

        // With the start screen disabled, the alarm group is shown unless the dates menu screen is
        // disabled too, in which case null is returned.
        if (config.isStartScreenDisabled())
            return config.isDatesMenuScreenDisabled() ? null : getGroup(context, "999aw");
        else
        {
            boolean expanded = !config.hasNineIcons();
            List<MenuGroup> list = buildItems(context, "");
            if (list == null)
                return null;
            return new MenuGroup(list, "", expanded);
        }
    }

    public MenuGroup getGroup(Context context, String key)
    {
        List<MenuGroup> items = buildItems(context, key);
        if (items == null)
            return null;
        // For example, with nine icons enabled, "tabs" does not expand, but the alarm key still
        // does.
        boolean expandChildren = !AppSettings.get(context).getServer().getConfig().hasNineIcons() || DataSnapshot.isAlarmKey(key);
        return new MenuGroup(items, key, expandChildren);
    }

    // Gebe das Tabitem oder null
    public MenuGroup getTabsItem(Context context)
    {
        return getGroup(context, "tabs");
    }

    /**
     * Finde den Titel (Tabname) für das übergebene, abgespeicherte Item.
     */
    public String findTitle(Context context, MenuGroup item)
    {
        // Finds the page list that contains the item, then looks up that list's key among the main
        // item's children and returns the matching child's title. The search stops at the first
        // containing list if there is no main menu.
        Set<Map.Entry<String, List<TypedMenuItem>>> pairs = pagesByTab.entrySet();
        for (Map.Entry<String, List<TypedMenuItem>> pair : pairs)
        {
            if (!pair.getValue().contains(item.getItem()))
                continue;

            String key = pair.getKey();
            // Dann suche den Titel das Tabs dazu.
            MenuGroup mainItem = getMainItem(context);
            if (mainItem == null || mainItem.getChildren() == null)
                break;

            for (MenuGroup menuItem : mainItem.getChildren())
                if (key.equals(menuItem.getKey()))
                    return menuItem.getTitle();
        }
        return null;
    }

    /**
     * The next pickup (from today on) of the category with that name, or null.
     */
    public Pickup findPickup(String categoryName)
    {
        Pickup next = null;
        // Only pickups from the start of today onward count. The earliest by compareTo is kept, so
        // of pickups dated today and next week, today's is returned.
        long today = DateParser.startOfToday();
        for (Pickup pickup : dates.values())
            if (pickup.getCategory().getName().equals(categoryName) && pickup.getPickupDate().getTime() >= today
                    && (next == null || pickup.compareTo(next) < 0))
                next = pickup;
        return next;
    }

    public boolean hasMultipleLocations()
    {
        // A single location or none gives false.
        return locations.size() > 1;
    }

    public boolean hasTabs(Context context)
    {
        MenuGroup tabsItem = getTabsItem(context);
        return (tabsItem != null && tabsItem.isEnabled());
    }

    public boolean isEmpty()
    {
        return empty;
    }

    public boolean isInternalUrl(String url)
    {
        return internalUrls.contains(url);
    }

    private DataSnapshot(Context context, PlistDict source, boolean ignoreGui) throws PathSearchException
    {
        super(source, null);

        try
        {
            this.timestamp = ConfigParser.getDate(source, "timestamp");
            this.lastChanged = ConfigParser.getDate(source, "lastchanged");
            this.categories = this.loadCategories(source);
            this.locations = this.loadLocations(source);
            this.dates = this.loadDates(source);
            // Only fromPlist calls this constructor, and it passes false.
            if (ignoreGui)
            {
                this.ads = Collections.emptyMap();
                this.internalUrls = Collections.emptySet();
                this.pagesByTab = Collections.emptyMap();
            }
            else
            {
                this.ads = this.loadAds(source);
                this.internalUrls = this.loadInternalUrls(source);
                this.pagesByTab = this.loadPages(context, source);
            }

            // This must run after pagesByTab is assigned, because it reads that map; it works on
            // the empty map as well.
            Map pages = new HashMap();
            Iterator it = this.pagesByTab.values().iterator();
            while (it.hasNext())
            {
                List<MenuItem2> menuItems = (List<MenuItem2>) it.next();
                for (MenuItem2 menuItem : menuItems)
                    pages.put(menuItem.getMenuId(), menuItem);
            }
            this.pagesByKey = Collections.unmodifiableMap(pages);
            empty = false;
        }
        catch (PathSearchException ex)
        {
            // Records where the failing node sits in source before rethrowing, so that
            // getPathString can report it.
            ex.findPath(source);
            throw ex;
        }
    }

}
