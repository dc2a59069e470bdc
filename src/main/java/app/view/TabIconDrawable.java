package app.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A tab icon tinted per state: for each state set, a copy of the icon in that state's colour.
 */
public class TabIconDrawable extends StateListDrawable {

    public TabIconDrawable(Drawable icon, int[][] states, int[] colors) {
        for (int index = 0; index < states.length; index++) {
            Drawable copy = icon.getConstantState().newDrawable().mutate();
            copy.setColorFilter(colors[index], PorterDuff.Mode.SRC_IN);
            addState(states[index], copy);
        }
    }
}
