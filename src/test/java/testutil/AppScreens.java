/*
 * Drives the app's screens from tests. load fetches config through the app's server object and
 * then the stub's data. open and start build activities under Robolectric, and launchHome walks
 * from the launcher activity to the home screen, answering the login dialog with the first user in
 * the stub's users.txt. find and texts collect visible views and list-row texts, tapRow clicks the
 * first list row whose text starts with a given string, and close tears a screen down. The helpers
 * that open screens idle the main looper after acting, so posted work has run before the test
 * looks.
 */
package testutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppEnv.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.R;
import app.config.DatePeriod;
import app.lap.HomeActivity;
import app.detail.BaseActivity;
import app.laps.LapActivity;
import app.server.ServerState;
import settings.AppSettings;

/** The period, pickup and location screens as the app opens them. */
public final class AppScreens {
    /** Loads config and data from the stub server, as the launch does. */
    public static void load(Context ctx, DataServer stub) throws InterruptedException {
        // The load callback fills this reference. DataServer.await idles the looper until it is
        // set or about ten seconds pass; if it is still null, the assertEquals fails.
        AtomicReference<ServerState.LoadStatus> status = new AtomicReference<>();
        AppSettings.get(ctx).getServer().loadConfig(ctx, false, status::set);
        assertEquals(ServerState.LoadStatus.SUCCESS, DataServer.await(status));
        // The data load runs only after the config load has reported SUCCESS.
        stub.loadData(ctx);
    }

    /** Opens the period screen the way the app's menus do. */
    public static LapActivity open(Context ctx, DatePeriod.PeriodType type) {
        Intent intent = BaseActivity.createIntent(ctx, BaseActivity.createAspectRequest(ctx, "Abfuhr", type), null);
        // The activity class comes from the app's screen settings for the aspect. The cast throws
        // ClassCastException when that class is not a LapActivity.
        LapActivity activity = (LapActivity) Robolectric.buildActivity(AppSettings.get(ctx).getScreens().getAspectClass(), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // A root that is not VISIBLE gives an empty list, and none of its children are searched.
        if (root.getVisibility() != View.VISIBLE)
            return out;
        // The root itself counts, so matches come in depth-first pre-order starting with the root.
        if (type.isInstance(root))
            out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /**
     * A fresh row view is built for every adapter position with getView(i, null, list), so rows
     * off screen are included. Rows without the id, or with it hidden, are skipped, so the list
     * can be shorter than the adapter count.
     */
    public static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
            if (text != null && text.getVisibility() == View.VISIBLE)
                out.add(text.getText().toString());
        }
        return out;
    }


    /** From the launcher to the home screen, logging in as the stub's first user when asked. */
    public static Activity launchHome(DataServer stub) throws Exception {
        Activity activity = AppEnv.launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // The first line of users.txt is split at colons: user[0] is the name and user[1] the
        // password, and any further parts are ignored.
        String[] user = Files.readAllLines(new File(stub.dir, "users.txt").toPath()).get(0).split(":");
        // Each pass waits for either the dialog tagged "lap_login_dialog" or a newly started
        // activity. It fills in and submits the dialog when one is shown, then launches whatever
        // activity was started next. The loop repeats until a HomeActivity is reached.
        while (!(activity instanceof HomeActivity)) {
            // Every screen passed on the way must be a FragmentActivity, or this cast throws.
            FragmentActivity shown = (FragmentActivity) activity;
            // peekNextStartedActivity leaves the intent queued, so nextStarted below still
            // receives it.
            AppEnv.waitFor(() -> shown.getSupportFragmentManager().findFragmentByTag("lap_login_dialog") != null
                    || shadowOf(app()).peekNextStartedActivity() != null);
            Fragment login = shown.getSupportFragmentManager().findFragmentByTag("lap_login_dialog");
            if (login != null) {
                Dialog dialog = ((DialogFragment) login).getDialog();
                ((EditText) dialog.findViewById(R.id.login_user)).setText(user[0]);
                ((EditText) dialog.findViewById(R.id.login_password)).setText(user[1]);
                dialog.findViewById(R.id.login_button).performClick();
            }
            // After a login click, nextStarted waits for the activity that the click starts.
            activity = AppEnv.launch(AppEnv.nextStarted());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row of a list that shows the text. */
    public static void tapRow(View root, String text) {
        for (ListView list : find(root, ListView.class))
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (AppEnv.texts(list.getAdapter().getView(i, null, list)).startsWith(text)) {
                    // The click passes a freshly built row view, its position and its adapter id,
                    // the same values the list's item-click listener receives for a real tap.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                    return;
                }
        // Reached only when no visible ListView under root has a matching row.
        throw new AssertionError("no row " + text);
    }

    /** Starts the activity an intent of the app names. */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // Works as AppEnv.launch but returns the controller, so close can later drive the rest of
        // the lifecycle.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Closes a screen as its back button does. */
    public static void close(ActivityController<? extends Activity> controller) {
        // finish comes before pause, stop and destroy, so the activity already reports isFinishing
        // during those callbacks, as it does after a back press.
        controller.get().finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
