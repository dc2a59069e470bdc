/*
 * A plist array. PlistReader fills, and PlistWriter reads, the mutable list in document order.
 */
package plist;

import java.util.ArrayList;
import java.util.List;

public class PlistArray extends PlistValue {
    private final List<PlistValue> list = new ArrayList<>();

    public List<PlistValue> getList() {
        return list;
    }
}
