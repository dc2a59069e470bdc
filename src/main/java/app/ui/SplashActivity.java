/*
 * Drives app startup behind the splash screen: it loads the server config, authenticates the
 * session, and then opens DualPaneActivity, or shows a login or error dialog. proceed() is the
 * single re-entry point; onResume, the dialogs, login results and the DATASOURCE_INIT_COMPLETED
 * event all call it to restart the flow. The dataLoaded and needsReauth flags carry state between
 * these passes. A resume with the lap_logout extra logs out instead of starting the flow.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.R;
import app.activity.ActivityBase;
import settings.AppSettings;
import app.config.AppConfig;
import dialogs.DialogHelper;
import app.util.ColorMath;
import app.lap.DualPaneActivity;
import login.LoginContract;
import login.LoginDialogFragment;
import pages.LaunchCallbacks;
import app.reminder.ReminderScheduler;
import app.server.ServerState;
import app.server.ServerSession;
import app.util.AppEvent;
import app.util.AppLog;
import app.util.AppPreferences;
import util.AuthGuard;
import app.server.ServerUrls;
import app.util.WidgetUpdater;

import java.util.Objects;

public abstract class SplashActivity extends ActivityBase implements LoginContract.LoginListener, LaunchCallbacks.CommandListener, LaunchCallbacks.ResultListener {
    private AppEvent.EventListener dataSourceListener;
    private boolean dataLoaded;
    private boolean needsReauth;
    private ProgressBar progressBar;
    private TextView statusText;

    private void proceed() {
        initDataSource(false);
    }

    // Loads the app config first; once it is loaded, authenticates the session.
    private void initDataSource(boolean retry) {
        AppSettings settings = AppSettings.get(this);
        ServerState serverState = settings.getServer();
        boolean isLoaded = serverState.getConfig().isLoaded();
        // dataLoaded starts false, so every activity instance loads the config at least once
        // before authenticating, even when a config is already loaded.
        if (!isLoaded || !this.dataLoaded) {
            // Trace on first launch: isLoaded is false, so SUCCESS sets dataLoaded and calls
            // proceed, which re-enters here and authenticates. MAINTENANCE with a previously
            // loaded config carries on with it; without one the maintenance dialog appears.
            serverState.loadConfig(this, serverState.getConfig().hasLaunchTimeout(), result -> {
                this.dataLoaded = true;
                switch (result) {
                    case SUCCESS:
                        proceed();
                        return;
                    case MAINTENANCE:
                        if (isLoaded) {
                            proceed();
                            return;
                        }
                        showMaintenance();
                        return;
                    default:
                        if (isLoaded) {
                            // Another failure with a config already loaded retries with
                            // retry=true; because dataLoaded is now set, this pass normally
                            // reaches authenticate with that flag.
                            initDataSource(true);
                            return;
                        }
                        showUnreachable();
                        return;
                }
            });
        } else {
            ServerSession.authenticate(this, retry, status -> {
                switch (status) {
                    case UNREACHABLE:
                        showUnreachable();
                        return;
                    case MAINTENANCE:
                    case UNAUTHENTICATED:
                        showLoginDialog();
                        return;
                    case AUTHENTICATED:
                        // With an empty snapshot a reminder is scheduled and the splash stays up
                        // until something calls proceed again, such as the
                        // DATASOURCE_INIT_COMPLETED listener.
                        if (serverState.getSnapshot().isEmpty()) {
                            ReminderScheduler.schedule(this, ReminderScheduler.TriggerType.INIT_DATASOURCE);
                            return;
                        }
                        // needsReauth is set only by onLoginResult. Both re-auth branches loop
                        // back through proceed rather than opening the main screen; the main
                        // screen opens only when neither applies.
                        if (this.needsReauth && AuthGuard.canProceedAfterLogin(this)) {
                            proceedAfterLogin();
                            return;
                        }
                        if (this.needsReauth && AuthGuard.canContinue(this)) {
                            continueIfAlive();
                            return;
                        }
                        Intent intent = DualPaneActivity.intentFor(this);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    default:
                        return;
                }
            });
        }
    }

    private void continueIfAlive() {
        // Skipping while the activity is finishing avoids restarting the flow for a screen that is
        // going away.
        if (isFinishing() || AuthGuard.isNavigationBlocked(this)) {
            return;
        }
        proceed();
    }

    private void openNextScreen() {
        Intent intent = new Intent(this, AppSettings.get(this).getScreens().getAspectClass());
        // The splash class travels as a Serializable extra so the next screen knows its parent.
        intent.putExtra("lap_parent", getClass());
        startActivity(intent);
    }

    private void showErrorDialog(String title, String message) {
        if (AppSettings.isAlertEnabled()) {
            // Here the secondary choice opens the aspect screen and any other answer retries
            // through proceed; with alerts disabled, dismissing the simple dialog always retries.
            DialogHelper.showDialogWithActions(this, title, message, R.string.alert_primary_action, R.string.alert_secondary_action, false, (accepted, openLapScreen) -> {
                if (openLapScreen) {
                    openNextScreen();
                } else {
                    proceed();
                }
            });
        } else {
            DialogHelper.showSimpleDialog(this, title, message, false, dismissed -> proceed());
        }
    }

    private void showLoginDialog() {
        if (isFinishing()) {
            return;
        }
        // Fragment transactions must run on the main thread. The tag check stops repeated calls
        // from stacking a second login dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SplashActivity.this.getSupportFragmentManager().findFragmentByTag("lap_login_dialog") == null) {
                    new LoginDialogFragment().show(SplashActivity.this.getSupportFragmentManager(), "lap_login_dialog");
                }
            }
        });
    }

    private void showMaintenance() {
        showErrorDialog(getString(R.string.error_title), getString(R.string.maintenance_message));
    }

    private void proceedAfterLogin() {
        if (isFinishing() || AuthGuard.isLoginBlocked(this)) {
            return;
        }
        proceed();
    }

    private void showUnreachable() {
        showErrorDialog(getString(R.string.error_title), getString(R.string.unreachable_message));
    }

    private void applyTheme() {
        // initContent calls this before its views exist on other paths, and onContentCreated calls
        // it again, so it returns until both views are set.
        if (this.statusText == null || this.progressBar == null) {
            return;
        }
        AppSettings settings = AppSettings.get(this);
        AppConfig appConfig = settings.getServer().getConfig();
        boolean isDarkTheme = settings.isDarkMode();
        int backgroundColor = settings.getBackgroundColor();
        // Text and spinner share one colour, blended from the config's two foreground colours for
        // the current theme against the background.
        int blend = ColorMath.blend(appConfig.getBaseForegroundColor(isDarkTheme), appConfig.getAlternateForegroundColor(isDarkTheme), backgroundColor);
        this.statusText.setTextColor(blend);
        this.progressBar.getIndeterminateDrawable().setColorFilter(blend, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onLoginResult(boolean loggedIn, boolean openLapScreen, boolean reauthRequested) {
        // The dialog stays open only when the lap screen is opening over it; requireNonNull throws
        // if the fragment has no dialog yet.
        if (!openLapScreen) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("lap_login_dialog");
            if (fragment instanceof LoginDialogFragment) {
                Dialog dialog = ((LoginDialogFragment) fragment).getDialog();
                Objects.requireNonNull(dialog);
                dialog.dismiss();
            }
        }
        if (reauthRequested && AuthGuard.needsReauthentication(this)) {
            this.needsReauth = true;
        }
        // A successful login restarts the flow; a failure without the lap screen shows the login
        // dialog again.
        if (loggedIn) {
            proceed();
        } else if (openLapScreen) {
            openNextScreen();
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onResult(LaunchCallbacks.ResultInfo resultInfo, Fragment fragment) {
        // The toast appears only when AuthGuard does not handle the launch payload.
        if (!AuthGuard.handleLaunchCommand(resultInfo.payload, this)) {
            Toast.makeText(this, R.string.command_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void initContent(Bundle bundle) {
        setContentView(R.layout.splash);
        AppSettings settings = AppSettings.get(this);
        ((ImageView) findViewById(R.id.logo)).setImageResource(settings.getLogoRes());
        findViewById(R.id.background).setBackgroundColor(settings.getBackgroundColor());
        this.statusText = findViewById(R.id.title);
        this.statusText.setText(AppSettings.get(this).getSplashTitle());
        this.progressBar = findViewById(R.id.progress);
        applyTheme();
        // The listener is kept so onDestroy can unregister it. An ERROR_UNAVAILABLE status shows
        // the error dialog; every other status restarts the flow.
        this.dataSourceListener = AppEvent.DATASOURCE_INIT_COMPLETED.register(this, new AppEvent.EventCallback() {
            @Override
            public void onEvent(ServerState.LoadStatus loadStatus, String title, String message, boolean flag) {
                if (loadStatus == ServerState.LoadStatus.ERROR_UNAVAILABLE) {
                    SplashActivity.this.showErrorDialog(title, message);
                } else {
                    SplashActivity.this.proceed();
                }
            }
        });
    }

    @Override
    protected void onContentCreated() {
        super.onContentCreated();
        applyTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEvent.unregister(this, this.dataSourceListener);
        this.dataSourceListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras remain on the intent, so this branch runs on each resume of the same intent.
        // It returns without calling proceed and leaves reloading to the scheduled
        // CLEAR_DATASOURCE trigger.
        if (getIntent().getBooleanExtra("lap_logout", false)) {
            final String packageName = getIntent().getStringExtra("lap_set_package_name");
            final String serverDomain = getIntent().getStringExtra("lap_set_server_domain");
            final boolean clearPrefs = getIntent().getBooleanExtra("lap_clear_prefs", false);
            ServerSession.logout(this, result -> {
                // Preferences and server URLs are cleared before the new package name and domain
                // are applied, so the new values are not wiped.
                if (clearPrefs) {
                    AppPreferences.clear(this);
                    ServerUrls.reset();
                }
                if (packageName != null) {
                    WidgetUpdater.setPackageName(this, packageName);
                }
                if (serverDomain != null) {
                    ServerUrls.setDomain(this, serverDomain);
                }
                WidgetUpdater.refresh();
                ReminderScheduler.schedule(this, ReminderScheduler.TriggerType.CLEAR_DATASOURCE);
            });
            return;
        }
        // Running the flow on every resume means returning to the splash restarts config loading
        // and authentication.
        proceed();
    }

    @Override
    public void onTitleChanged(String title) {
        // Forwards title changes to the login dialog when it is showing; requireNonNull throws if
        // its dialog is not created yet.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("lap_login_dialog");
        if (fragment instanceof LoginDialogFragment) {
            Dialog dialog = ((LoginDialogFragment) fragment).getDialog();
            Objects.requireNonNull(dialog);
            dialog.setTitle(title);
        }
    }

    @Override
    public void onCommand(LaunchCallbacks.CommandInfo commandInfo, String target, String label, Fragment fragment) {
        // Only EXTERNAL commands are acted on during launch; any other type is logged and ignored.
        switch (commandInfo.type) {
            case EXTERNAL:
                openExternal(target);
                return;
            default:
                AppLog.log("unsupported command on launch: " + commandInfo.type.name());
                return;
        }
    }
}
