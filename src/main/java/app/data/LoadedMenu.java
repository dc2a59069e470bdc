package app.data;

import java.util.List;

import app.config.ConfigNode;
import app.config.ConfigParser;
import app.config.PathSearchException;
import app.links.MenuLink;
import plist.PlistDict;

/** A menu plist loaded from an item's url (e.g. the waste A-Z): a title and its links. */
public class LoadedMenu extends ConfigNode {
    private final String title;
    private final List<MenuLink> links;

    public LoadedMenu(PlistDict dict, ConfigParser parent) throws PathSearchException {
        super(dict, parent);
        title = getStringValue(dict, "title", null, true);
        // The "items" entries become the links, with this node as their parent.
        links = parseListOrEmpty(MenuLink.factory(), "items", dict, this, true);
    }

    public String getTitle() {
        return title;
    }

    public List<MenuLink> getLinks() {
        return links;
    }

    @Override
    protected List getChildLists() {
        // The links are the only child list of this node.
        return java.util.Collections.singletonList(links);
    }
}
