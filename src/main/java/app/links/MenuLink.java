/*
 * Parses one menu entry from a plist dictionary into a title plus text and url, and supplies a
 * factory whose parser builds such entries.
 */
package app.links;

import app.config.ConfigNode;
import app.config.ConfigParser;
import app.config.PathSearchException;
import plist.PlistDict;

/** One entry of a loaded menu (e.g. the waste A-Z): a title, its text and an optional url. */
public class MenuLink extends ConfigNode {
    private final String title;
    private final String text;
    private final String url;

    /**
     * Returns a new anonymous ObjectParser on each call; a failed parse surfaces as
     * PathSearchException.
     */
    public static ObjectParser factory() {
        return new ObjectParser() {
            @Override
            public MenuLink parse(PlistDict dict, ConfigParser parent) throws PathSearchException {
                return new MenuLink(dict, parent);
            }
        };
    }

    public MenuLink(PlistDict dict, ConfigParser parent) throws PathSearchException {
        super(dict, parent);
        // The title uses getString, while text and url use getStringValue with null as their
        // default.
        title = getString(dict, "title");
        text = getStringValue(dict, "text", null, true);
        url = getStringValue(dict, "url", null, true);
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
