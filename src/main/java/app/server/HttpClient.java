/*
 * Every public entry point funnels into execute, which builds an OkHttp request (POST when a form
 * is given, else GET). It runs the request synchronously on a fresh client whose cookie jar wraps
 * the WebView's CookieManager, and packs the status, body and error into an HttpResponse. Bodies
 * are read through ContentFetcher, which applies the length limit and reports progress.
 */
package app.server;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.util.AppLog;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET and form POST on OkHttp, sharing the WebView's cookies. The status code is 0 when the
 * request could not be built (bad url) and -1 when no answer came.
 */
public final class HttpClient {
    /**
     * Receives the progress values ContentFetcher reports while it reads a body.
     */
    public interface ProgressCallback {
        void onProgress(int progress);
    }

    public static final class HttpResponse {
        private final int statusCode;
        private final String body;
        private final String error;

        HttpResponse(int statusCode, String body, String error) {
            this.statusCode = statusCode;
            this.body = body;
            this.error = error;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }

        /** Set when the body could not be read or broke the content-length limit. */
        public String getError() {
            return error;
        }
    }

    /**
     * Passed when the caller wants no progress, so ContentFetcher always gets a non-null callback.
     */
    private static final ProgressCallback NO_PROGRESS = progress -> { };

    private HttpClient() {
    }

    public static HttpResponse request(Context context, String url, RequestOptions options) {
        return requestLimited(context, url, options, 0);
    }

    /** maxContentLength > 0: the answer must declare a length up to it and match it. */
    public static HttpResponse requestLimited(Context context, String url, RequestOptions options, long maxContentLength) {
        // Always a GET with cookies persisted; a limit of 0, as passed by request, means no length
        // check.
        return execute(url, null, true, options, maxContentLength, NO_PROGRESS);
    }

    public static HttpResponse download(Context context, String url, boolean persistCookies, RequestOptions options, ProgressCallback progress) {
        return execute(url, null, persistCookies, options, 0, progress);
    }

    public static HttpResponse post(Context context, String url, Map<String, String> params, boolean persistCookies, RequestOptions options) {
        // Each map entry becomes one form field, in the map's iteration order.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet())
            form.add(param.getKey(), param.getValue());
        return execute(url, form.build(), persistCookies, options, 0, NO_PROGRESS);
    }

    private static HttpResponse execute(String url, FormBody form, boolean persistCookies, RequestOptions options,
                                        long maxContentLength, ProgressCallback progress) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            request = (form == null ? builder : builder.post(form)).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            AppLog.warn("invalid url: " + url);
            return new HttpResponse(0, null, null);
        }
        // A client is built per call because the cookie persistence and the timeout vary by
        // request; connect and read timeouts take the same seconds from options.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new WebViewCookieJar(CookieManager.getInstance(), persistCookies))
                .connectTimeout(options.timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(options.timeoutSeconds, TimeUnit.SECONDS)
                .build();
        // The try-with-resources closes the response and its body on every path.
        try (Response response = client.newCall(request).execute()) {
            int code = response.code();
            // Any status from 300 up, e.g. 404, returns just the code and reads no body.
            if (code >= 300)
                return new HttpResponse(code, null, null);
            try {
                ContentFetcher.ContentResult content = new ContentFetcher().fetchContent(response, maxContentLength, progress);
                return new HttpResponse(code, content.getBody(), null);
            } catch (ContentFetcher.ContentLengthException | IOException e) {
                // The code stays that of the answer, so a caller can see 200 with a null body and
                // an error text.
                return new HttpResponse(code, null, e.getMessage());
            }
        } catch (IOException e) {
            AppLog.debug("no answer from " + url + ": " + e);
            // Timeouts and connection failures land here as -1.
            return new HttpResponse(-1, null, null);
        }
    }
}
