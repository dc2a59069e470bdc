package detail;

import androidx.fragment.app.Fragment;

import app.ui.BaseFragment;

/**
 * A master-pane fragment whose entries (of type T) are chosen; the host clears the choice when the
 * detail it opened goes away.
 */
public abstract class BaseMasterFragment<T> extends BaseFragment {

    private T selection;

    public T getSelection() {
        return selection;
    }

    protected void setSelection(T selection) {
        this.selection = selection;
    }

    /** Clears this fragment's choice and that of the master fragments inside it. */
    public void clearSelection() {
        // Cleared before the isAdded check, so a detached fragment still forgets its choice.
        selection = null;
        if (!isAdded()) {
            return;
        }
        // Recurses, so nested master fragments at any depth are cleared.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof BaseMasterFragment) {
                ((BaseMasterFragment) child).clearSelection();
            }
        }
    }
}
