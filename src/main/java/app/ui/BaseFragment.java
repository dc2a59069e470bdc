package app.ui;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. Back presses go to the visible child fragments first.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Returns true when this fragment (or a visible child) used the back press.
     */
    public boolean handleBackPressed() {
        // getChildFragmentManager throws while the fragment is detached, so a detached fragment
        // declines the press.
        if (!isAdded()) {
            return false;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            // Hidden children are skipped. The first child that consumes the press stops the
            // search.
            if (child instanceof BaseFragment && child.isVisible() && ((BaseFragment) child).handleBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
