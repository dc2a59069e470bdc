package login;

/**
 * Between the login dialog and the activity that shows it.
 */
public final class LoginContract {

    /**
     * Implemented by the hosting activity; the dialog looks it up through getActivity() on each
     * use.
     */
    public interface LoginListener {
        /**
         * loggedIn: the server took the login; openLapScreen: the user chose the dates screen
         * instead; reauthRequested: the new session is to be checked again before going on.
         */
        void onLoginResult(boolean loggedIn, boolean openLapScreen, boolean reauthRequested);

        /** The title of the page the dialog shows. */
        void onTitleChanged(String title);
    }

    private LoginContract() {
    }
}
