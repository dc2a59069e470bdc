/*
 * Parses XML with Android's pull parser into PlistDict, PlistArray and PlistString values by
 * recursive descent from the root. Both parse methods wrap parser and I/O failures in
 * PlistException, so callers handle a single checked type. The outer plist element is optional,
 * but the root value must be a dict.
 */
package plist;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

/**
 * Reads an Apple XML property list whose root is a dict: dict, array, string, and integer, real,
 * true/false and date as their text.
 */
public final class PlistReader {
    private PlistReader() {
    }

    public static PlistDict parse(String xml) throws PlistException {
        if (xml == null)
            throw new PlistException("no document");
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            return read(parser);
        } catch (XmlPullParserException | IOException e) {
            throw new PlistException("plist not readable: " + e.getMessage(), e);
        }
    }

    /** Reads and closes the stream (e.g. a bundled asset). */
    public static PlistDict parse(InputStream in) throws PlistException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The stream is always read as UTF-8, whatever the document declares.
            parser.setInput(in, "UTF-8");
            return read(parser);
        } catch (XmlPullParserException | IOException e) {
            throw new PlistException("plist not readable: " + e.getMessage(), e);
        } finally {
            try {
                // The stream is closed on success and on failure alike. A failing close is ignored
                // so it cannot replace the result or the original error.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static PlistDict read(XmlPullParser parser) throws XmlPullParserException, IOException, PlistException {
        // Moves to the first start tag. A plist wrapper is stepped over, so both a wrapped dict
        // and a bare dict work as the root.
        int event = parser.nextTag();
        if (event == XmlPullParser.START_TAG && parser.getName().equals("plist"))
            parser.nextTag();
        PlistValue root = readValue(parser);
        if (!(root instanceof PlistDict))
            throw new PlistException("root is not a dict");
        return (PlistDict) root;
    }

    /** At a start tag; leaves the parser at its end tag. */
    private static PlistValue readValue(XmlPullParser parser) throws XmlPullParserException, IOException, PlistException {
        // Any element name passes, but the parser must be on a start tag.
        parser.require(XmlPullParser.START_TAG, null, null);
        String name = parser.getName();
        switch (name) {
            case "dict": {
                PlistDict dict = new PlistDict();
                // nextTag returns END_TAG at the closing dict tag, which ends the loop with the
                // parser on that tag, as this method promises.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (!parser.getName().equals("key"))
                        throw new PlistException("key expected, found " + parser.getName() + " at line " + parser.getLineNumber());
                    // nextText leaves the parser on the key's end tag, so the next nextTag reaches
                    // the value's start tag.
                    String key = parser.nextText();
                    // For example, a key directly followed by the closing dict tag has no value.
                    if (parser.nextTag() != XmlPullParser.START_TAG)
                        throw new PlistException("value missing for key " + key);
                    // A repeated key replaces the earlier value but keeps the earlier key's place
                    // in the LinkedHashMap order.
                    dict.getMap().put(key, readValue(parser));
                }
                return dict;
            }
            case "array": {
                PlistArray array = new PlistArray();
                while (parser.nextTag() == XmlPullParser.START_TAG)
                    array.getList().add(readValue(parser));
                return array;
            }
            case "string":
            case "integer":
            case "real":
            case "date":
                // The text is kept as written: an integer element holding 20 gives the PlistString
                // "20".
                return new PlistString(parser.nextText());
            case "true":
            case "false":
                // An empty true or false element reports its own end tag next, so one nextTag
                // meets the method's end-tag rule. The value is the element name.
                parser.nextTag();
                return new PlistString(name);
            default:
                // Elements outside the list above, such as data, are rejected.
                throw new PlistException("unsupported element " + name + " at line " + parser.getLineNumber());
        }
    }
}
