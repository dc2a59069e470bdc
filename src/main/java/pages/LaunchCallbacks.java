package pages;

import androidx.fragment.app.Fragment;

/**
 * What a launch page (the login page) hands to its activity: commands (links to open) and results
 * (launch commands, links "app:<payload>").
 */
public final class LaunchCallbacks {

    /**
     * The kind of link the command's target is; the activity picks how to open it.
     */
    public enum CommandType {
        EXTERNAL,
        MAILTO,
        TEL
    }

    public static final class CommandInfo {
        public final CommandType type;

        public CommandInfo(CommandType type) {
            this.type = type;
        }
    }

    public static final class ResultInfo {
        /**
         * The part after "app:", e.g. "relaunch" or "logout" for AuthGuard.handleLaunchCommand.
         */
        public final String payload;

        public ResultInfo(String payload) {
            this.payload = payload;
        }
    }

    public interface CommandListener {
        /**
         * fragment is the launch page that sent the command.
         */
        void onCommand(CommandInfo commandInfo, String target, String label, Fragment fragment);
    }

    public interface ResultListener {
        void onResult(ResultInfo resultInfo, Fragment fragment);
    }

    /**
     * Holds types only; never instantiated.
     */
    private LaunchCallbacks() {
    }
}
