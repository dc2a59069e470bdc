package app.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: shown over the activity, kept across recreation by the fragment
 * manager.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
