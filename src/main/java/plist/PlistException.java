/*
 * The checked error of PlistReader and PlistWriter, with any parser failure kept as its cause.
 */
package plist;

public class PlistException extends Exception {
    public PlistException(String message) {
        super(message);
    }

    public PlistException(String message, Throwable cause) {
        super(message, cause);
    }
}
