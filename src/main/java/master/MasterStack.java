/*
 * Holds the master pane's pages as a FragmentStack, with a main-menu MasterFragment at the bottom
 * and one MasterFragment per opened group above it.
 */
package master;

import android.os.Bundle;
import android.view.View;

import app.lap.FragmentStack;
import navigation.MenuGroup;

/**
 * The master pane's stack: the main menu at its root, a page per opened group above it.
 */
public class MasterStack extends FragmentStack {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a restore the pages come back from saved state, so the root is pushed only on a fresh
        // start with an empty stack.
        if (savedInstanceState == null && currentFragment() == null) {
            push(new MasterFragment(), null, false);
        }
    }

    public void openItem(MenuGroup entry, boolean animated) {
        push(MasterFragment.forGroup(entry.getKey()), entry.getTitle(), animated);
    }

    @Override
    public boolean handleBackPressed() {
        // Back goes to the stack's own handling first, then pops the top page. It returns false at
        // the root so the host handles it.
        if (super.handleBackPressed()) {
            return true;
        }
        if (canPop()) {
            pop(true);
            return true;
        }
        return false;
    }
}
