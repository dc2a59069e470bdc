package navigation;

import java.util.List;

import app.menu.TypedMenuItem;

/**
 * A menu entry as the master and screen lists show it: its item (none for a whole group), the
 * key of the page it opens, its children, and whether they are shown in place.
 */
public class MenuGroup {
    /**
     * Null and empty differ. Null means a leaf. An empty list is still a detail entry, but it is
     * disabled unless it has an item.
     */
    private final List<MenuGroup> children;
    private final String key;
    private final TypedMenuItem item;
    private final boolean expand;

    public MenuGroup(List<MenuGroup> children, String key, TypedMenuItem item, boolean expand) {
        this.children = children;
        this.key = key;
        this.item = item;
        this.expand = expand;
    }

    public MenuGroup(List<MenuGroup> children, String key, boolean expand) {
        this(children, key, null, expand);
    }

    /** Null when there are none. */
    public List<MenuGroup> getChildren() {
        return children;
    }

    public String getKey() {
        return key;
    }

    public TypedMenuItem getItem() {
        return item;
    }

    /**
     * Null for a whole group without an item.
     */
    public String getTitle() {
        return item == null ? null : item.getTitle();
    }

    /** Something to show: children, or an item of its own. */
    public boolean isEnabled() {
        // An empty children list with no item counts as disabled.
        return (children != null && !children.isEmpty()) || item != null;
    }

    /** Its children show in place, under its own entry. */
    public boolean isExpanded() {
        return expand;
    }

    /** Has a page of children of its own (a sub-menu the master stack opens). */
    public boolean isDetailEntry() {
        // True even for an empty list; only null children make a leaf.
        return children != null;
    }
}
