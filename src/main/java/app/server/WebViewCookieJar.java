/*
 * Lets OkHttp share cookies with the WebView CookieManager. Requests send whatever cookies the
 * manager holds for the URL, and response cookies are written back only when the jar was built
 * with persistCookies.
 */
package app.server;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class WebViewCookieJar implements CookieJar {
    private final CookieManager cookieManager;
    private final boolean persistCookies;

    WebViewCookieJar(CookieManager cookieManager, boolean persistCookies) {
        this.cookieManager = cookieManager;
        this.persistCookies = persistCookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Without persistCookies, cookies from responses are dropped, yet stored ones are still
        // sent.
        if (persistCookies) {
            String urlString = url.toString();
            for (Cookie cookie : cookies)
                cookieManager.setCookie(urlString, cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookiesString = cookieManager.getCookie(urlString);
        // No stored cookies gives an empty list rather than null.
        if (cookiesString == null || cookiesString.isEmpty()) {
            return Collections.emptyList();
        }
        // CookieManager returns "name=value; name2=value2", and each piece is parsed as a single
        // cookie. A piece that Cookie.parse cannot read (null) is left out.
        String[] cookieHeaders = cookiesString.split(";");
        List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);
        for (String header : cookieHeaders) {
            Cookie cookie = Cookie.parse(url, header);
            if (cookie != null)
                cookies.add(cookie);
        }
        return cookies;
    }
}
