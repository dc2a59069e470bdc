/*
 * Walks the app from its launcher activity to HomeActivity on top of the stub server. At each step
 * it launches the next started intent, lets the UI settle, logs the screen's texts and saves a PNG
 * of it. It also fills in the login dialog whenever one is shown. The loop ends when HomeActivity
 * is reached or when no activity is started, and the assertion then fails. Native graphics mode is
 * enabled so that views draw real pixels into the bitmaps.
 */
package host;

import static org.junit.Assert.assertTrue;
import static testutil.AppEnv.app;
import static testutil.AppEnv.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.R;
import app.lap.HomeActivity;
import testutil.DataServer;
import testutil.AppEnv;

/**
 * The README's start command: the stub server, then the manifest's launcher under Robolectric,
 * following the activities it starts; prints each screen's texts and writes a PNG of it to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Counts the pictures written in this run, so that the file names sort in the order in which
     * the screens appeared.
     */
    private int shot;

    @Test
    public void startShowsHome() throws Exception {
        DataServer server = new DataServer(app());
        try {
            // The launch intent comes from the manifest's launcher entry, so the walk starts
            // exactly where a user's tap would.
            Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
            Activity activity = AppEnv.launch(intent);
            // A screen that starts nothing ends the loop with a null activity, which the assertion
            // after the loop then reports.
            while (activity != null && !(activity instanceof HomeActivity)) {
                AppEnv.settle();
                show(activity);
                // The first line of users.txt is split at ':' into the user name and password; the
                // file is read again on every pass.
                logInIfAsked(activity, Files.readAllLines(new File(server.dir, "users.txt").toPath()).get(0).split(":"));
                // Whatever the current screen started, including after a login, becomes the next
                // activity to launch.
                Intent next = AppEnv.nextStarted();
                activity = next == null ? null : AppEnv.launch(next);
            }
            assertTrue("home reached", activity instanceof HomeActivity);
            AppEnv.settle();
            show(activity);
        } finally {
            server.stop();
        }
    }

    /** Plays the user at the login dialog: the stub's first user and password, then "Anmelden". */
    private void logInIfAsked(Activity activity, String[] user) {
        // Returns without action on screens that have no login dialog fragment.
        Fragment login = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("lap_login_dialog");
        if (login == null) {
            return;
        }
        Dialog dialog = ((DialogFragment) login).getDialog();
        ((EditText) dialog.findViewById(R.id.login_user)).setText(user[0]);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(user[1]);
        System.out.println("   (login as " + user[0] + ")");
        dialog.findViewById(R.id.login_button).performClick();
    }

    /**
     * Logs and captures the activity window, and then each dialog fragment whose dialog has been
     * created, since dialogs have separate windows.
     */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\": " + texts(root));
        png(root, activity.getClass().getSimpleName());
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View dialogView = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                System.out.println("   dialog " + f.getClass().getSimpleName() + ": " + texts(dialogView));
                png(dialogView, f.getClass().getSimpleName());
            }
        }
    }

    private void png(View view, String name) {
        // A view that has not been laid out has no size and cannot back a bitmap, so nothing is
        // written for it.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter is incremented before use, so the first file is, for example,
        // 01-StartActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("   " + file);
        } catch (Exception | Error e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }
}
