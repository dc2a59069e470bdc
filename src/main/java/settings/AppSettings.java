package settings;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.R;
import app.server.DataSource;
import app.server.ServerState;
import app.server.ServerUrls;
import app.settings.ScreenClasses;

/**
 * The app (manifest application): its server state, its screen classes, its name and look, and
 * the switches read from resources at start.
 */
public class AppSettings extends Application {
    /**
     * Static copies so callers without a Context can read them. They are set in onCreate and hold
     * their defaults until then.
     */
    private static boolean debug;
    private static boolean developmentBuild;
    private static boolean offlineMode;
    private static boolean alertEnabled;
    private static boolean dispatchEnabled = true;
    private static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

    private ServerState server;
    private ScreenClasses screens;

    public static AppSettings get(Context ctx) {
        // Any context of this app leads here, as the manifest names this class as the application.
        return (AppSettings) ctx.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Resources res = getResources();
        debug = res.getBoolean(R.bool.debug);
        developmentBuild = res.getBoolean(R.bool.development_build);
        offlineMode = res.getBoolean(R.bool.offline_mode);
        alertEnabled = res.getBoolean(R.bool.alert_enabled);
        dispatchEnabled = res.getBoolean(R.bool.dispatch_enabled);
        densityDpi = res.getDisplayMetrics().densityDpi;
        // getServer creates the server state on first use. The cached config is applied before the
        // services started below run.
        ServerUrls.reset(this);
        screens = new ScreenClasses();
        getServer().getConfig().loadCached(this);
        app.reminder.AppReminderService.start(this);
        // Since Android 9 a shutdown reaches only receivers registered while the app runs.
        registerReceiver(new app.reminder.AlarmReceiver(), new android.content.IntentFilter(android.content.Intent.ACTION_SHUTDOWN));
    }

    /**
     * Synchronized so all threads share one ServerState, created on first use.
     */
    public synchronized ServerState getServer() {
        if (server == null)
            server = new ServerState(this);
        return server;
    }

    public DataSource getDataSource() {
        return getServer().getDataSource();
    }

    /**
     * Created here too for a call made before onCreate.
     */
    public ScreenClasses getScreens() {
        if (screens == null)
            screens = new ScreenClasses();
        return screens;
    }

    /** The manifest's label. */
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /** The config's title (the app name until a config names one). */
    public String getSplashTitle() {
        return getServer().getConfig().getTitle();
    }

    /** Dark colours: forced by the config's interface style, else the system's night mode. */
    public boolean isDarkMode() {
        // Any other style follows the system's night mode.
        switch (getServer().getConfig().getInterfaceStyle()) {
            case NIGHT:
                return true;
            case DAY:
                return false;
            default:
                return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    public int getBackgroundColor() {
        return getServer().getConfig().getStartScreenBackgroundColor(isDarkMode());
    }

    /** The config's logo image when it names a drawable of the app, else the bundled logo. */
    public int getLogoRes() {
        String name = getServer().getConfig().getLogoImage(isDarkMode());
        // Without a dark logo, the light one is used. A name with no drawable gives id 0 and so
        // the bundled logo.
        if (name == null)
            name = getServer().getConfig().getLogoImage(false);
        int id = name == null ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
        return id != 0 ? id : R.drawable.splash_logo;
    }

    /** The image of an empty detail pane. */
    public int getImageResource() {
        return R.drawable.placeholder_image;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDevelopmentBuild() {
        return developmentBuild;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static boolean isAlertEnabled() {
        return alertEnabled;
    }

    public static boolean isDispatchEnabled() {
        return dispatchEnabled;
    }

    public static boolean isHighDensity() {
        // The thresholds are inclusive, e.g. 480 dpi counts as high and xhigh but not xxxhigh.
        return densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    public static boolean isXHighDensity() {
        return densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    public static boolean isXxxHighDensity() {
        return densityDpi >= DisplayMetrics.DENSITY_XXXHIGH;
    }
}
