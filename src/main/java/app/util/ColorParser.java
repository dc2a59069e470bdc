/*
 * Parses config text into colours, booleans and numbers, falling back to the caller's default on
 * null or unparseable input, and joins lists into text.
 */
package app.util;

import android.graphics.Color;

import java.util.List;

/** Lenient readers of config texts: each gives its default for a missing or bad value. */
public final class ColorParser {
    private ColorParser() {
    }

    /** "#RRGGBB", "#AARRGGBB", with or without "#", or a colour name. */
    public static int parseColor(String value, int defaultValue) {
        // Blank or whitespace-only text counts as missing.
        if (value == null || value.trim().length() == 0)
            return defaultValue;
        String text = value.trim();
        try {
            // Only bare six- or eight-digit hex gets a "#"; other text, e.g. "red", goes to
            // Color.parseColor as it is.
            if (!text.startsWith("#") && text.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}"))
                text = "#" + text;
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            // Color.parseColor throws IllegalArgumentException for unknown names and bad hex,
            // which gives the default.
            return defaultValue;
        }
    }

    /** "true"/"yes"/"1" and "false"/"no"/"0", in any case. */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null)
            return defaultValue;
        // Blank text is not caught early here; it matches nothing and gives the default.
        String text = value.trim().toLowerCase();
        if (text.equals("true") || text.equals("yes") || text.equals("1"))
            return true;
        if (text.equals("false") || text.equals("no") || text.equals("0"))
            return false;
        return defaultValue;
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            // Surrounding spaces are trimmed, e.g. " 42 " gives 42, while "4.2" gives the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String value, double defaultValue) {
        try {
            return value == null ? defaultValue : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String join(List<?> list, String separator) {
        StringBuilder out = new StringBuilder();
        for (Object item : list) {
            // The separator depends on the text so far, e.g. ["", "b"] joined with "," gives "b".
            if (out.length() > 0)
                out.append(separator);
            out.append(item);
        }
        return out.toString();
    }
}
