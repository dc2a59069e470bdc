package app.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Colour compositing for the config's colours. */
public final class ColorMath {
    private ColorMath() {
    }

    /** The top colour drawn over the bottom one by its alpha (source over). */
    public static int blend(int top, int bottom) {
        // Alpha is scaled to the range 0 to 1.
        float a = Color.alpha(top) / 255f;
        float b = Color.alpha(bottom) / 255f;
        // Example: 50% red (alpha 128) over opaque blue gives out = 1, r = 128, b = 127, so
        // 0xFF80007F.
        float out = a + b * (1 - a);
        // Both colours are fully transparent; returning 0 avoids a division by zero.
        if (out == 0)
            return 0;
        int r = Math.round((Color.red(top) * a + Color.red(bottom) * b * (1 - a)) / out);
        int g = Math.round((Color.green(top) * a + Color.green(bottom) * b * (1 - a)) / out);
        int bl = Math.round((Color.blue(top) * a + Color.blue(bottom) * b * (1 - a)) / out);
        return Color.argb(Math.round(out * 255), r, g, bl);
    }

    /** The first or second colour over the background, whichever stands out more from it. */
    public static int blend(int first, int second, int background) {
        int a = blend(first, background);
        int b = blend(second, background);
        double lum = luminance(background);
        // Alpha is ignored by the luminance. On a tie, the first colour wins.
        return Math.abs(luminance(a) - lum) >= Math.abs(luminance(b) - lum) ? a : b;
    }

    /** Foreground over base over background. */
    public static int composite(int base, int foreground, int background) {
        return blend(foreground, blend(base, background));
    }

    /** A round swatch of the colour, e.g. a category's marker. */
    public static Drawable createColorDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // The size is in pixels, not dp.
        drawable.setSize(48, 48);
        return drawable;
    }

    private static double luminance(int color) {
        // Perceived brightness from 0 (black) to 1 (white).
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }
}
