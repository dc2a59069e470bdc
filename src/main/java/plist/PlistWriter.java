/*
 * Serialises a PlistDict to XML by appending a header, a DOCTYPE and a plist element to the
 * caller's StringBuffer around a recursive writeValue. Every leaf is written as a string element.
 * Values that PlistReader read from integer, real, date, true or false therefore come back as
 * strings.
 */
package plist;

import java.util.Map;

/** Writes a dict as an Apple XML property list. */
public final class PlistWriter {
    private PlistWriter() {
    }

    public static void write(PlistDict dict, StringBuffer out) throws PlistException {
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n")
                .append("<plist version=\"1.0\">\n");
        writeValue(dict, out);
        out.append("</plist>\n");
    }

    /**
     * A null value or another PlistValue subtype throws. Text appended before the failure stays in
     * the buffer.
     */
    private static void writeValue(PlistValue value, StringBuffer out) throws PlistException {
        if (value instanceof PlistDict) {
            out.append("<dict>\n");
            for (Map.Entry<String, PlistValue> entry : ((PlistDict) value).getMap().entrySet()) {
                out.append("<key>").append(escape(entry.getKey())).append("</key>\n");
                writeValue(entry.getValue(), out);
            }
            out.append("</dict>\n");
        } else if (value instanceof PlistArray) {
            out.append("<array>\n");
            for (PlistValue item : ((PlistArray) value).getList())
                writeValue(item, out);
            out.append("</array>\n");
        } else if (value instanceof PlistString) {
            String text = ((PlistString) value).getValue();
            // A null text is written as an empty string element.
            out.append("<string>").append(escape(text == null ? "" : text)).append("</string>\n");
        } else {
            throw new PlistException("cannot write " + value);
        }
    }

    private static String escape(String text) {
        // The ampersand is replaced first so that the entities added after it are not escaped
        // again. For example, "a<b&c" gives "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
