package app.dialog;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Base of the app's dialogs: shown over the activity, kept across recreation by the fragment
 * manager.
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment {
}
