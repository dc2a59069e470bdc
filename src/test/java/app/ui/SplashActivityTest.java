/*
 * Runs StartActivity against a stub DataServer whose files steer the server's answers. It covers
 * the error dialog for maintenance and for an unreachable server, along with their retry and "open
 * the dates" actions. It also covers the login dialog, both for a wrong password and for
 * maintenance that appears after the config has loaded, and a logout intent that clears data and
 * sets the server domain. The dialogs appear asynchronously, so every check polls with waitFor.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppEnv.app;
import static testutil.AppEnv.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.R;
import app.laps.LapActivity;
import app.server.HttpClient;
import app.server.RequestOptions;
import app.server.ServerUrls;
import settings.AppSettings;
import testutil.DataServer;
import testutil.AppEnv;

/** The launch's error and login paths against the stub server (the way to the home: host.AppStart). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A fresh stub server for each test, created in setUp and stopped in tearDown, so that files
     * written by one test do not leak into the next.
     */
    private DataServer server;

    @Before
    public void setUp() throws Exception {
        server = new DataServer(app());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and sets up StartActivity; passing null means an ordinary launch without extras.
     */
    private StartActivity start(Intent intent) {
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /**
     * Returns null until the activity has added its login dialog fragment under this tag.
     */
    private static DialogFragment loginDialog(StartActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lap_login_dialog");
    }

    @Test
    public void maintenanceShowsErrorDialogThatRetriesOrOpensTheDates() throws Exception {
        // The presence of a "maintenance" file, even an empty one, makes the stub answer as if the
        // server were in maintenance.
        server.write("maintenance", "");
        start(null);
        // The launch checks the server in the background, so the test polls until the alert
        // appears.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.maintenance_message), shadowOf(dialog).getMessage().toString());
        assertEquals(app().getString(R.string.error_title), shadowOf(dialog).getTitle().toString());
        // the second action (alerts are on) opens the dates screen
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dates screen is opened as a started intent, not through the dialog, so it is read
        // from AppEnv's record.
        Intent lap = AppEnv.nextStarted();
        assertEquals(LapActivity.class.getName(), lap.getComponent().getClassName());

        // retried: once the server is back the launch goes on to the login
        StartActivity second = start(null);
        // Waits for a new alert rather than the old one; the maintenance file is still present, so
        // the second launch fails again.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));
        // The file is removed only after the second alert is showing, so the positive button's
        // retry is what reaches the now-healthy server.
        new File(server.dir, "maintenance").delete();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> loginDialog(second) != null));
    }

    @Test
    public void noServerShowsUnreachableAndRetries() {
        // Port 1 on the loopback address is used so that the connection fails and the unreachable
        // message is shown.
        ServerUrls.setDomain(app(), "127.0.0.1:1");
        start(null);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.unreachable_message), shadowOf(dialog).getMessage().toString());
        // The domain is pointed back at the stub's real port before the retry, so the retry can
        // succeed and load the config.
        ServerUrls.setDomain(app(), "127.0.0.1:" + server.server.getAddress().getPort());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> AppSettings.get(app()).getServer().getConfig().isLoaded()));
    }

    @Test
    public void loginDialogShowsThePageAndKeepsAWrongLogin() {
        StartActivity activity = start(null);
        // The fragment exists before its dialog is created, so both must be non-null before the
        // views can be read.
        assertTrue(waitFor(() -> loginDialog(activity) != null && loginDialog(activity).getDialog() != null));
        Dialog dialog = loginDialog(activity).getDialog();
        // The message first shows the text from the server's login page, which is loaded
        // asynchronously into the dialog.
        assertTrue(waitFor(() -> "Anmeldung".equals(((TextView) dialog.findViewById(R.id.login_message)).getText().toString())));
        // the title above the page's text
        assertTrue(AppEnv.texts(dialog.getWindow().getDecorView()).startsWith("Anmeldung | Anmeldung"));
        ((EditText) dialog.findViewById(R.id.login_user)).setText("demo");
        ((EditText) dialog.findViewById(R.id.login_password)).setText("falsch");
        dialog.findViewById(R.id.login_button).performClick();
        // A rejected password replaces the message with the login-failed text.
        assertTrue(waitFor(() -> app().getString(R.string.login_failed).contentEquals(((TextView) dialog.findViewById(R.id.login_message)).getText())));
        // The dialog stays open after the failure, and no activity has been started.
        assertTrue(dialog.isShowing());
        assertTrue(AppEnv.texts(dialog.getWindow().getDecorView()).startsWith(app().getString(R.string.login_failed_title)));
        assertNull(AppEnv.nextStarted());
    }

    @Test
    public void loginDialogShowsMaintenanceOnALaterStart() throws Exception {
        // The config is loaded before maintenance is switched on, so that the launch gets past the
        // config check and shows the login dialog, which then reports the maintenance.
        AppSettings.get(app()).getServer().loadConfig(app(), false, status -> { });
        assertTrue(waitFor(() -> AppSettings.get(app()).getServer().getConfig().isLoaded()));
        server.write("maintenance", "");
        StartActivity activity = start(null);
        assertTrue(waitFor(() -> loginDialog(activity) != null && loginDialog(activity).getDialog() != null));
        TextView message = loginDialog(activity).getDialog().findViewById(R.id.login_message);
        assertTrue(waitFor(() -> app().getString(R.string.maintenance_message).contentEquals(message.getText())));
        // Blanking the message proves that the later maintenance text comes from the login attempt
        // itself and not from the earlier check.
        message.setText("");
        loginDialog(activity).getDialog().findViewById(R.id.login_button).performClick();
        assertTrue(waitFor(() -> app().getString(R.string.maintenance_message).contentEquals(message.getText())));
    }

    @Test
    public void logoutIntentEndsSessionSetsDomainAndClearsData() {
        // Data is loaded first so that the logout has a non-empty snapshot to clear.
        server.loadData(app());
        assertTrue(!AppSettings.get(app()).getServer().getSnapshot().isEmpty());
        String domain = "127.0.0.1:" + server.server.getAddress().getPort();
        // Three flags together: end the session, clear the stored preferences, and switch the
        // server domain, here to the stub itself.
        Intent logout = new Intent().putExtra("lap_logout", true).putExtra("lap_clear_prefs", true)
                .putExtra("lap_set_server_domain", domain);
        start(logout);
        assertTrue(waitFor(() -> AppSettings.get(app()).getServer().getSnapshot().isEmpty()));
        // A 401 from the version URL shows that the session has ended, since the request no longer
        // carries valid credentials.
        assertEquals(401, HttpClient.request(app(), ServerUrls.getUrl(ServerUrls.UrlKey.VERSION_URL),
                RequestOptions.create(app(), RequestOptions.RequestMode.DEFAULT)).getStatusCode());
        // The config URL is built from the domain that was set through the intent extra.
        assertTrue(ServerUrls.getUrl(ServerUrls.UrlKey.CONFIG_URL).contains(domain));
    }
}
