package app.util;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** View ids by name and dp/px conversion. */
public final class ScreenUtil {
    private static final Map<String, Integer> ids = new HashMap<>();

    private ScreenUtil() {
    }

    /** The same name always gives the same id within a run. */
    public static synchronized int generateViewId(String name) {
        Integer id = ids.get(name);
        if (id == null)
            ids.put(name, id = View.generateViewId());
        return id;
    }

    public static int pxToDp(Context ctx, int px) {
        // Example: at density 2.0, 30 px gives 15 dp.
        return Math.round(px / ctx.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context ctx, int dp) {
        // Example: at density 1.5, 16 dp gives 24 px.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }
}
