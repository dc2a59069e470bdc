package app.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.config.AppConfig;
import app.config.DataSnapshot;
import app.util.AppLog;
import plist.PlistDict;
import plist.PlistException;
import plist.PlistReader;
import schedule.model.NewsInfo;

/** What the app holds from its server: the AppConfig and the current data (DataSource's snapshot). */
public class ServerState {
    /** Outcome of a config or data load. */
    public enum LoadStatus {
        SUCCESS,
        SUCCESS_MODIFIED,
        SUCCESS_UNMODIFIED,
        MAINTENANCE,
        UNAUTHENTICATED,
        ERROR_INVALID,
        ERROR_UNAVAILABLE
    }

    public interface LoadCallback {
        void onLoaded(LoadStatus status);
    }

    private final AppConfig config;
    private final DataSource dataSource;

    public ServerState(Context ctx) {
        config = new AppConfig(ctx);
        dataSource = new DataSource(ctx);
    }

    public AppConfig getConfig() {
        return config;
    }

    public DataSnapshot getSnapshot() {
        return dataSource.snapshot();
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /** The news item of the current data, or null. */
    public NewsInfo getNewsInfo() {
        return dataSource.getNewsInfo();
    }

    /**
     * Fetches the config plist in the background, applies it on the main thread and reports
     * there. launch: the request uses the config's launch timeout.
     */
    public void loadConfig(Context ctx, boolean launch, LoadCallback callback) {
        // Uses the application context, so the thread holds no activity.
        final Context app = ctx.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ServerApi.ServerResult result = ServerApi.fetchConfig(app, launch);
            LoadStatus status;
            PlistDict dict = null;
            // Only OK with a parsable body changes the config; every other outcome leaves it as it
            // was.
            switch (result.status) {
                case OK:
                    status = LoadStatus.SUCCESS;
                    // offline mode answers OK without a body: the cached config stays
                    if (result.message != null) {
                        try {
                            // Parsed on the background thread; only applying the result waits for
                            // the main thread.
                            dict = PlistReader.parse(result.message);
                        } catch (PlistException e) {
                            AppLog.error(e);
                            // A parse failure reports ERROR_INVALID and applies nothing.
                            status = LoadStatus.ERROR_INVALID;
                        }
                    }
                    break;
                case MAINTENANCE:
                    status = LoadStatus.MAINTENANCE;
                    break;
                case UNAUTHENTICATED:
                    status = LoadStatus.UNAUTHENTICATED;
                    break;
                default:
                    status = LoadStatus.ERROR_UNAVAILABLE;
                    break;
            }
            final PlistDict parsed = dict;
            final LoadStatus outcome = status;
            main.post(() -> {
                // The config is applied on the main thread before the callback runs, so the
                // callback already sees the new values.
                if (parsed != null)
                    config.applyConfig(app, parsed);
                callback.onLoaded(outcome);
            });
        }, "config-load").start();
    }
}
