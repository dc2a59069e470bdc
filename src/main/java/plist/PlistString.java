package plist;

/** A text value; integers, reals, booleans and dates of a plist are read as their text too. */
public class PlistString extends PlistValue {
    private final String value;

    /**
     * Null is allowed; the writer writes it as an empty string.
     */
    public PlistString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
