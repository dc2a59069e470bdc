package plist;

/** A value of an Apple XML property list. */
public abstract class PlistValue {
}
