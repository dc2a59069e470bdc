package app.server;

import android.content.Context;

import app.R;
import app.util.AppPreferences;

/** The server's endpoints: "http://" + domain + path; the domain is a preference. */
public final class ServerUrls {
    public enum UrlKey {
        CONFIG_URL("/app/config.plist"),
        UPDATE_URL("/app/update.plist"),
        VERSION_URL("/app/version"),
        LOGIN_URL("/app/login"),
        LOGOUT_URL("/app/logout"),
        UPDATE_FCM_REGISTRATION_URL("/app/fcm"),
        SETTINGS_URL("/app/settings");

        final String path;

        UrlKey(String path) {
            this.path = path;
        }
    }

    private static final String KEY_DOMAIN = "server_domain";
    private static String defaultDomain;
    private static String domain = defaultDomain;
    private static String senderId;

    private ServerUrls() {
    }

    public static String getUrl(UrlKey key) {
        return "http://" + domain + key.path;
    }

    /** The url is the endpoint's, with or without a query. */
    public static boolean matches(String url, UrlKey key) {
        String endpoint = getUrl(key);
        // The "?" check stops a longer path with the same prefix, such as "/app/loginx" for
        // LOGIN_URL, from matching.
        return url != null && (url.equals(endpoint) || url.startsWith(endpoint + "?"));
    }

    /** The push sender the server's messages come from. */
    public static String getSenderId() {
        return senderId;
    }

    public static void setDomain(Context ctx, String newDomain) {
        // Kept in preferences for the next start and also used at once.
        AppPreferences.putString(ctx, KEY_DOMAIN, newDomain);
        domain = newDomain;
    }

    /** Back to the default domain (after the preferences were cleared). */
    public static void reset() {
        // Leaves the kept preference as it is.
        domain = defaultDomain;
    }

    /** Reads the default domain and sender from resources and the kept domain; at app start. */
    public static void reset(Context ctx) {
        defaultDomain = ctx.getString(R.string.server_domain);
        senderId = ctx.getString(R.string.fcm_sender_id);
        // A kept domain wins over the resource default.
        domain = AppPreferences.getString(ctx, KEY_DOMAIN, defaultDomain);
    }
}
