/*
 * Holds menu entries created from a url and title. They are indexed by url for lookup and kept in
 * insertion order as this node's single child list.
 */
package app.menu;

import app.config.ConfigNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MenuRegistry extends ConfigNode {

    private final Map items = new HashMap();
    private final List entries = new ArrayList();

    public MenuRegistry() {
        super(null, null);
    }

    @Override
    protected List getChildLists() {
        List lists = new ArrayList();
        // An unmodifiable view, so entries added later by addItem show up through it.
        lists.add(Collections.unmodifiableList(entries));
        return Collections.unmodifiableList(lists);
    }

    public MenuItem2 addItem(String url, String title, boolean isClassification) {
        MenuItem2 item = new MenuItem2(url, title, this, isClassification);
        // A repeated url replaces the map entry, but the list keeps both entries.
        items.put(url, item);
        entries.add(item);
        return item;
    }

    public void clear() {
        items.clear();
        entries.clear();
    }

    public MenuItem2 getItem(String url) {
        return (MenuItem2) items.get(url);
    }
}
