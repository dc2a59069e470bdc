package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Following the screens an activity starts, finding their fragments, waiting for loads. */
public final class ScreenFlow {

    private ScreenFlow() {
    }

    /** Creates, starts and resumes the activity of the class for the intent (null: a plain one). */
    @SuppressWarnings("unchecked")
    public static Activity start(Class<?> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible; a class that is not an
        // Activity fails only at run time.
        return Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
    }

    /** Builds the activity that the given one started last, as Android would. */
    public static Activity follow(Activity from) {
        // This takes the intent off the shadow's queue, so each started screen is followed once;
        // if none was started, it fails below.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f))
                return type.cast(f);
            // Child managers are read only for added fragments, because an unattached fragment
            // throws here.
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null)
                return child;
        }
        return null;
    }

    /** A tap on a link of the activity's web page, through its WebViewClient; true when handed on. */
    @SuppressWarnings("deprecation")
    public static boolean tapLink(Activity page, String url) {
        WebView web = page.findViewById(app.R.id.web_page_view);
        // Only the String overload is called, and a WebViewClient must have been set.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Runs the main looper until the condition holds (background loads), 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // This gives about 10 s of sleeps; on timeout it returns quietly, so callers must assert
        // the condition.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs work posted when the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
