/*
 * Wraps one icon and recolours it with SRC_IN from a ColorStateList whenever the view's drawable
 * state changes, so the icon keeps its shape and alpha but takes its colour from the list. Size,
 * bounds, drawing and alpha all pass straight to the wrapped icon.
 */
package app.view;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A tab icon in the colour of its state (e.g. selected or not); tints set from outside are left
 * aside.
 */
public class TabIconDrawable extends Drawable {

    private final Drawable icon;
    private final ColorStateList colors;

    public TabIconDrawable(Drawable icon, int[][] states, int[] colors) {
        // mutate keeps the colour filter set here from showing on other drawables that share this
        // icon's state.
        this.icon = icon.mutate();
        this.colors = new ColorStateList(states, colors);
        // Until the first state change, the icon shows the list's default colour.
        this.icon.setColorFilter(this.colors.getDefaultColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // A state that matches none of the given state sets falls back to the default colour;
        // returning true tells the framework that the look changed.
        icon.setColorFilter(colors.getColorForState(state, colors.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        invalidateSelf();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        icon.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        icon.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
