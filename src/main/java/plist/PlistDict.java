package plist;

import java.util.LinkedHashMap;
import java.util.Map;

/** A dictionary of a plist, keys in document order. */
public class PlistDict extends PlistValue {
    /**
     * A repeated key takes the last value but keeps the first key's position.
     */
    private final Map<String, PlistValue> map = new LinkedHashMap<>();

    public PlistValue get(String key) {
        return map.get(key);
    }

    public Map<String, PlistValue> getMap() {
        return map;
    }
}
