/*
 * Acts as an OkHttp CookieJar backed by the WebView's global CookieManager, so a login made in
 * either one is seen by the other. OkHttp calls loadForRequest before each request and
 * saveFromResponse after each response.
 */
package kr.co.torvotro.webhard.misc;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Lets OkHttp share the WebView's cookies: requests carry the cookies the WebView holds for the
 * URL, and cookies set by responses go into the WebView's CookieManager.
 */
public class OkHttpWebviewCookieHandler implements CookieJar {

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        String urlString = url.toString();
        for (Cookie cookie : cookies) {
            // Cookie.toString gives Set-Cookie form with its attributes, such as path and expiry,
            // which CookieManager applies.
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<Cookie>();
        // getCookie returns only "name=value; ..." pairs, without attributes.
        String cookieHeader = CookieManager.getInstance().getCookie(url.toString());
        if (cookieHeader == null || cookieHeader.isEmpty())
            return cookies;
        for (String pair : cookieHeader.split(";")) {
            // Parsed against the request URL, so each becomes a host-only cookie for that URL;
            // malformed pairs give null and are skipped.
            Cookie cookie = Cookie.parse(url, pair.trim());
            if (cookie != null)
                cookies.add(cookie);
        }
        return cookies;
    }
}
