/*
 * Keeps the server's data plist as a DataSnapshot with its NewsInfo, loaded lazily from a file in
 * app storage, replaced by refresh and emptied by clear. refresh downloads without the lock, then
 * hands the text to the synchronized apply, which parses it, writes the file and fires
 * DATAVIEW_CHANGED. Each download stores the next check time in a private preferences file, four
 * hours after a success and thirty minutes after a failure. The same preferences hold the update
 * url the kept data came from, to notice a server change.
 */
package app.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.R;
import app.config.DataSnapshot;
import app.config.PathSearchException;
import app.geo.LocationUpdater;
import app.util.AppEvent;
import app.util.AppLog;
import plist.PlistDict;
import plist.PlistException;
import plist.PlistReader;
import schedule.model.NewsInfo;

/**
 * The pickup data: the data plist from the server (UPDATE_URL), parsed into a DataSnapshot, kept
 * on disk for the next start, with the time of the next check.
 */
public class DataSource {
    /**
     * What a refresh or clear reports; only failures fill title, from a string resource, and
     * message, from the error detail.
     */
    public static final class UpdateResult {
        public final ServerState.LoadStatus outcome;
        /** The data came from another server than the kept data. */
        public final boolean serverChanged;
        public final String title;
        public final String message;
        /** The app should start again (its session is gone). */
        public final boolean relaunch;

        UpdateResult(ServerState.LoadStatus outcome, boolean serverChanged, String title, String message, boolean relaunch) {
            this.outcome = outcome;
            this.serverChanged = serverChanged;
            this.title = title;
            this.message = message;
            this.relaunch = relaunch;
        }
    }

    /**
     * 14,400,000 ms, added to now after a changed or unchanged successful download.
     */
    static final long CHECK_INTERVAL = 4 * DateUtils.HOUR_IN_MILLIS;
    /**
     * 1,800,000 ms, added after a failed download so the next try comes sooner.
     */
    static final long RETRY_INTERVAL = 30 * DateUtils.MINUTE_IN_MILLIS;
    private static final String FILE = "datasource.plist";
    private static final String PREFS = "datasource";

    private final Context app;
    private DataSnapshot snapshot;
    private NewsInfo newsInfo;

    DataSource(Context ctx) {
        app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private File file() {
        return new File(app.getFilesDir(), FILE);
    }

    /** The current data; the kept copy on first use, empty when there is none. */
    public synchronized DataSnapshot snapshot() {
        if (snapshot == null) {
            // The field is set to empty before the file is read, so a file that fails to parse is
            // read only once and leaves an empty snapshot rather than null.
            snapshot = DataSnapshot.empty();
            File file = file();
            if (file.exists()) {
                try {
                    parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException | PlistException | PathSearchException e) {
                    AppLog.error(e);
                }
            }
        }
        return snapshot;
    }

    synchronized NewsInfo getNewsInfo() {
        // Triggers the lazy load so newsInfo reflects the kept file.
        snapshot();
        return newsInfo;
    }

    /** Millis of the next due check; 0 when never checked. */
    public long getNextCheck() {
        return prefs().getLong("next_check", 0);
    }

    private void parse(String text) throws PlistException, PathSearchException {
        // Both results are built before either field is assigned, so a parse exception leaves the
        // previous snapshot and news in place.
        PlistDict dict = PlistReader.parse(text);
        DataSnapshot parsed = DataSnapshot.fromPlist(app, dict);
        NewsInfo news = NewsInfo.fromDict(dict);
        LocationUpdater.apply(app, parsed);
        snapshot = parsed;
        newsInfo = news;
    }

    /**
     * Downloads the data plist; an unchanged text leaves the snapshot (unless force or after an
     * upgrade of the app).
     */
    public UpdateResult refresh(Context ctx, boolean isUpgrade, boolean force) {
        // Loads the kept data first, so apply, which reads the field directly, never finds it
        // null.
        snapshot();
        String server = ServerUrls.getUrl(ServerUrls.UrlKey.UPDATE_URL);
        String keptFrom = prefs().getString("server", null);
        // A first run has no stored server, so it never counts as a change.
        boolean serverChanged = keptFrom != null && !keptFrom.equals(server);
        ServerApi.ServerResult result = ServerApi.fetchUpdate(ctx);
        long now = System.currentTimeMillis();
        switch (result.status) {
            case OK:
                break;
            case UNAUTHENTICATED:
                return failed(now, ServerState.LoadStatus.UNAUTHENTICATED, serverChanged, R.string.data_error_session, null, true);
            case MAINTENANCE:
                return failed(now, ServerState.LoadStatus.MAINTENANCE, serverChanged, R.string.data_error_maintenance, null, false);
            default:
                // The message is the server's detail, or the status name when there is none.
                return failed(now, ServerState.LoadStatus.ERROR_UNAVAILABLE, serverChanged, R.string.data_error_unavailable,
                        result.detail != null ? result.detail : result.status.name(), false);
        }
        return apply(result.message, now, server, serverChanged, isUpgrade, force);
    }

    /** Takes a downloaded text as the new data; the download itself runs without the lock. */
    private synchronized UpdateResult apply(String text, long now, String server, boolean serverChanged, boolean isUpgrade, boolean force) {
        File file = file();
        try {
            String kept = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
            // Nothing is parsed when the answer has no body, or when force, upgrade and server
            // change are all false and the text equals the kept file while the snapshot holds
            // data; an empty snapshot reloads even an identical text.
            if (text == null || (!force && !isUpgrade && !serverChanged && text.equals(kept) && !snapshot.isEmpty())) {
                prefs().edit().putLong("next_check", now + CHECK_INTERVAL).putString("server", server).apply();
                return new UpdateResult(ServerState.LoadStatus.SUCCESS_UNMODIFIED, serverChanged, null, null, false);
            }
            // Parsing comes before the write, so text that does not parse never replaces the kept
            // file.
            parse(text);
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (PathSearchException e) {
            AppLog.error(e);
            return failed(now, ServerState.LoadStatus.ERROR_INVALID, serverChanged, R.string.data_error_invalid,
                    e.getMessage() + " (" + e.getPathString() + ")", false);
        } catch (PlistException | IOException e) {
            AppLog.error(e);
            return failed(now, ServerState.LoadStatus.ERROR_INVALID, serverChanged, R.string.data_error_invalid, e.getMessage(), false);
        }
        prefs().edit().putLong("next_check", now + CHECK_INTERVAL).putString("server", server).apply();
        AppEvent.DATAVIEW_CHANGED.fire(app);
        return new UpdateResult(ServerState.LoadStatus.SUCCESS_MODIFIED, serverChanged, null, null, false);
    }

    private UpdateResult failed(long now, ServerState.LoadStatus outcome, boolean serverChanged, int titleRes, String message, boolean relaunch) {
        // A failure moves only next_check; the stored server stays, so later runs still compare
        // against the server of the kept data.
        prefs().edit().putLong("next_check", now + RETRY_INTERVAL).apply();
        return new UpdateResult(outcome, serverChanged, app.getString(titleRes), message, relaunch);
    }

    /** Drops the data and its kept copy. */
    public synchronized UpdateResult clear(Context ctx) {
        file().delete();
        // Clearing drops next_check too, so getNextCheck returns 0 and a check is due at once, and
        // drops the stored server, so the next refresh cannot report a server change.
        prefs().edit().clear().apply();
        snapshot = DataSnapshot.empty();
        newsInfo = null;
        AppEvent.DATAVIEW_CHANGED.fire(app);
        return new UpdateResult(ServerState.LoadStatus.SUCCESS_MODIFIED, false, null, null, false);
    }
}
