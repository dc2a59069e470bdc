package app.detail;

import app.lap.FragmentStack;

public class DetailOverlayFragment extends FragmentStack {

    @Override
    public boolean handleBackPressed() {
        boolean handled = false;
        // With more than one detail only the topmost is removed; the last one leaves back handling
        // to the base class.
        if (canPop()) {
            // Wenn mehr als ein Detail da ist, dann nur das oberste loeschen
            pop(true);
            handled = true;
        }
        else {
            handled = super.handleBackPressed();
        }
        return handled;
    }

    @Override
    public int getMaxDepth() {
        // Stack depth limit of 200 fragments.
        return 200;
    }

}
