package app.detail;

/**
 * An activity that shows detail fragments; in a wide layout they sit beside the master pane.
 */
public interface DetailHost {

    /**
     * True when details sit beside the master; ActivityBase returns isDualPane.
     */
    boolean isWideLayout();
}
