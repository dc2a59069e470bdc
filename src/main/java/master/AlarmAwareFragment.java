package master;

/** A master page that shows a menu group; getAlarmKey is the group's key ("999aw" for the alarm group). */
public interface AlarmAwareFragment {

    /**
     * Null for the main menu page, which is created without a key.
     */
    String getAlarmKey();

    /** The host that takes a page's request to go back to the home root. */
    interface NavigationListener {

        void onNavigationRequest(String tag);
    }
}
