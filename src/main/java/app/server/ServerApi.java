/*
 * Talks to the app's server endpoints through HttpClient and turns HTTP status codes into small
 * status enums for callers. URLs come from ServerUrls and request options from RequestOptions.
 * fetchConfig, fetchUpdate and fetchVersion share performRequest, which checks offline mode and
 * connectivity before sending and passes each call's own cap on body length. The status probes and
 * the FCM registration map their codes themselves.
 */
package app.server;

import android.content.Context;
import android.util.Base64;
import android.webkit.CookieManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.server.RequestOptions.RequestMode;
import app.server.RequestOptions.TimeoutLength;
import app.util.AppLog;
import settings.AppSettings;

public abstract class ServerApi {
    /**
     * Outcome of performRequest; ERROR_CONTENTLENGTH stands for any error text HttpClient reports,
     * which is carried in detail.
     */
    enum RequestStatus {
        OK,
        INVALID_URL,
        ERROR_INTERNET,
        ERROR_UNREACHABLE,
        UNAUTHENTICATED,
        MAINTENANCE,
        ERROR_CONTENTLENGTH,
        ERROR_UNKNOWN
    }
    
    enum VersionStatus {
        OK,
        ERROR_UNREACHABLE,
        UNAUTHENTICATED,
        MAINTENANCE,
        ERROR_UNKNOWN
    }

    public enum LoginStatus {
        OK,
        UNREACHABLE,
        MAINTENANCE
    }

    enum FcmRegistrationStatus {
        OK,
        INVALID,
        UNAUTHENTICATED,
        ERROR_UNREACHABLE,
        ERROR_UNKNOWN
    }

    /**
     * message holds the response body only for OK with a body; detail holds HttpClient's error
     * text only for ERROR_CONTENTLENGTH.
     */
    static class ServerResult {
        public final RequestStatus status;
        public final String message;
        public final String detail;

        private ServerResult(RequestStatus status, String message) {
            this(status, message, null);
        }

        private ServerResult(RequestStatus status, String message, String detail) {
            this.status = status;
            this.message = message;
            this.detail = detail;
        }
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public static int logout(Context context) {
        HttpClient.HttpResponse response = HttpClient.request(context, ServerUrls.getUrl(ServerUrls.UrlKey.LOGOUT_URL), RequestOptions.create(context, RequestMode.DEFAULT));
        return response.getStatusCode();
    }

    /**
     * 200, 401 and 503 map directly. A code of 0 or -1 falls back to the cookie check, and any
     * other code, e.g. 500, counts as unreachable.
     */
    public static VersionStatus getVersionStatus(Context context) {
        String url = ServerUrls.getUrl(ServerUrls.UrlKey.VERSION_URL);
        HttpClient.HttpResponse response = HttpClient.requestLimited(context, url, RequestOptions.createWithTimeout(context, RequestMode.DEFAULT, TimeoutLength.SHORT), 0);
        int statusCode = response.getStatusCode();
        if (statusCode == 200)
            return VersionStatus.OK;
        if (statusCode == 401)
            return VersionStatus.UNAUTHENTICATED;
        if (statusCode == 503)
            return VersionStatus.MAINTENANCE;
        if (statusCode == 0 || statusCode == -1)
            return checkCookieSession(context);
        return VersionStatus.ERROR_UNREACHABLE;
    }

    /**
     * Clears session cookies first, so only a cookie still stored for the version URL afterwards
     * counts as a live login.
     */
    public static VersionStatus checkCookieSession(Context context) {
        String url = ServerUrls.getUrl(ServerUrls.UrlKey.VERSION_URL);
        CookieManager.getInstance().removeSessionCookies(null);
        String sessionCookie = CookieManager.getInstance().getCookie(url);
        if (sessionCookie != null) {
            return VersionStatus.OK;
        }
        return VersionStatus.UNAUTHENTICATED;
    }

    public static ServerResult fetchConfig(Context context, boolean launch) {
        // Each fetch passes its own maximum body length: 5000 here, 100000 for updates and 10000
        // for the version.
        RequestOptions options = RequestOptions.createWithTimeout(context, (launch)? RequestMode.LAUNCH: RequestMode.DEFAULT, TimeoutLength.LONG);
        return ServerApi.performRequest(context, ServerUrls.getUrl(ServerUrls.UrlKey.CONFIG_URL), options, 5000);
    }

    public static ServerResult fetchUpdate(Context context) {
        RequestOptions options = RequestOptions.create(context, RequestMode.DEFAULT);
        return ServerApi.performRequest(context, ServerUrls.getUrl(ServerUrls.UrlKey.UPDATE_URL), options, 100000);
    }

    public static ServerResult fetchVersion(Context context, boolean renew) {
        String url = ServerUrls.getUrl(ServerUrls.UrlKey.VERSION_URL);
        if (renew)
            url += "?renew=1";
        RequestOptions options = RequestOptions.create(context, RequestMode.DEFAULT);
        return ServerApi.performRequest(context, url, options, 10000);
    }

    /**
     * Returns the body only for status 200; any other code is logged and gives null. Progress
     * percentages are forwarded unchanged to the listener.
     */
    public static String downloadText(Context context, String url, ProgressListener progress) {
        HttpClient.HttpResponse response = HttpClient.download(
                context,
                url,
                false,
                RequestOptions.create(context, RequestMode.DEFAULT),
                new HttpClient.ProgressCallback() {
                    @Override
                    public void onProgress(int percent) {
                        progress.onProgress(percent);
                    }
                });
        int statusCode = response.getStatusCode();
        if (statusCode == 200)
            return response.getBody();
        else
            AppLog.debug("status: " + statusCode);
        return null;
    }

    public static String getHost(String urlString) {
        if (urlString == null)
            return null;
        try {
            URL url = new URL(urlString);
            return url.getHost();
        }
        catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Only 200 and 503 are told apart; every other code, failures included, is UNREACHABLE.
     */
    public static LoginStatus getLoginStatus(Context context) {
        String url = ServerUrls.getUrl(ServerUrls.UrlKey.LOGIN_URL);
        HttpClient.HttpResponse response = HttpClient.requestLimited(context, url, RequestOptions.createWithTimeout(context, RequestMode.DEFAULT, TimeoutLength.SHORT), 0);
        if (response.getStatusCode() == 200)
            return LoginStatus.OK;
        if (response.getStatusCode() == 503)
            return LoginStatus.MAINTENANCE;
        return LoginStatus.UNREACHABLE;
    }

    /**
     * A null sender id is never valid.
     */
    public static boolean isValidSenderId(String senderId) {
        return (senderId != null && senderId.equals(ServerUrls.getSenderId()));
    }

    private static ServerResult performRequest(Context context, String url, RequestOptions options, int maxContentLength) {
        // In offline mode nothing is sent and the caller gets OK with a null message, so OK alone
        // does not promise a body.
        if (AppSettings.isOfflineMode())
            return new ServerResult(RequestStatus.OK, null);
        if (!NetworkUtils.isConnected(context)) {
            return new ServerResult(RequestStatus.ERROR_INTERNET, null);
        }
        HttpClient.HttpResponse response = HttpClient.requestLimited(context, url, options, maxContentLength);
        // An error from HttpClient takes precedence over the status code.
        if (response.getError() != null)
            return new ServerResult(RequestStatus.ERROR_CONTENTLENGTH, null, response.getError());
        int status = response.getStatusCode();
        String body = response.getBody();
        if (status == 401)
            return new ServerResult(RequestStatus.UNAUTHENTICATED, null);
        if (status == 404)
            return new ServerResult(RequestStatus.INVALID_URL, null);
        if (status == 503)
            return new ServerResult(RequestStatus.MAINTENANCE, null);
        // A 200 with no body is not OK; it and every unlisted code become ERROR_UNKNOWN.
        if (status == 200 && body != null)
            return new ServerResult(RequestStatus.OK, body);
        return new ServerResult(RequestStatus.ERROR_UNKNOWN, null);
    }

    public static FcmRegistrationStatus updateFcmRegistration(Context context, String registration, boolean unregister) {
        // A null or empty token returns ERROR_UNKNOWN without any request.
        if (registration == null || registration.length() == 0)
            return FcmRegistrationStatus.ERROR_UNKNOWN;
        // URL-safe, unwrapped Base64 keeps the token free of "+", "/" and line breaks inside the
        // form parameters.
        String encodedRegistration = Base64.encodeToString(registration.getBytes(), Base64.NO_WRAP|Base64.URL_SAFE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("fcm", "1");
        params.put("registration", encodedRegistration);
        params.put("unregister", (unregister)? "1": "0");
        String url = ServerUrls.getUrl(ServerUrls.UrlKey.UPDATE_FCM_REGISTRATION_URL);
        HttpClient.HttpResponse response = HttpClient.post(context, url, params, false, TimeoutLength.defaults.postOptions);
        int statusCode = response.getStatusCode();
        if (statusCode == 200)
            return FcmRegistrationStatus.OK;
        if (statusCode == 400)
            return FcmRegistrationStatus.INVALID;
        if (statusCode == 401)
            return FcmRegistrationStatus.UNAUTHENTICATED;
        return FcmRegistrationStatus.ERROR_UNKNOWN;
    }
}
