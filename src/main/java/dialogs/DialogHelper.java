package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Message dialogs of the launch: a plain one, and one with two actions.
 */
public final class DialogHelper {

    public interface ActionCallback {
        /** accepted: the first action; secondary: the second one. */
        void onAction(boolean accepted, boolean secondary);
    }

    public interface DismissCallback {
        void onDismissed(boolean dismissed);
    }

    private DialogHelper() {
    }

    /** The callback runs once, with the action chosen. */
    public static AlertDialog showDialogWithActions(Activity activity, String title, String message, int primaryAction, int secondaryAction, boolean cancelable, ActionCallback callback) {
        // No dialog on a finishing activity; callers get null and the callback never runs.
        if (activity.isFinishing()) {
            return null;
        }
        // With cancelable true, back or an outside touch closes the dialog without calling the
        // callback.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(primaryAction, (d, which) -> callback.onAction(true, false))
                .setNegativeButton(secondaryAction, (d, which) -> callback.onAction(false, true))
                .create();
        dialog.show();
        return dialog;
    }

    /** The callback runs when the dialog goes away, by its button or otherwise. */
    public static AlertDialog showSimpleDialog(Activity activity, String title, String message, boolean cancelable, DismissCallback callback) {
        if (activity.isFinishing()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Set on the dialog, not the button, so back, an outside touch and OK all report, always
        // with true.
        dialog.setOnDismissListener(d -> callback.onDismissed(true));
        dialog.show();
        return dialog;
    }
}
