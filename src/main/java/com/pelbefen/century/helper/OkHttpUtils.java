/*
 * Hands out a single OkHttpClient whose cookie jar copies each cookie a response sets into
 * PersistentCookieStore and reads them back from it before every request. Cookies are converted
 * between OkHttp's Cookie and java.net.HttpCookie in both directions, so anything else reading the
 * same store sees the same session. The client is built lazily on the first call, under a class
 * lock, and reused afterwards.
 */
package com.pelbefen.century.helper;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app's requests. Its cookies live in PersistentCookieStore, which
 * the web views also read, so the server session is shared and survives a restart.
 */
public class OkHttpUtils {
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getHttpclient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .cookieJar(new StoreCookieJar())
                    .build();
        }
        return sClient;
    }

    /**
     * Moves cookies between OkHttp and the persistent java.net cookie store.
     */
    private static class StoreCookieJar implements CookieJar {
        private PersistentCookieStore store() {
            return PersistentCookieStore.getInstance(AndroidKit.getContext());
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            PersistentCookieStore store = store();
            for (Cookie cookie : cookies) {
                HttpCookie httpCookie = new HttpCookie(cookie.name(), cookie.value());
                httpCookie.setDomain(cookie.domain());
                httpCookie.setPath(cookie.path());
                httpCookie.setSecure(cookie.secure());
                httpCookie.setHttpOnly(cookie.httpOnly());
                if (cookie.persistent()) {
                    // Only persistent cookies get a max age: the seconds left until expiry, e.g.
                    // expiresAt 90,000 ms after now gives 90. A past expiry clamps to 0, which
                    // HttpCookie treats as expired, so the store deletes the cookie. Session
                    // cookies keep HttpCookie's default of -1, which never expires there.
                    httpCookie.setMaxAge(Math.max(0, (cookie.expiresAt() - System.currentTimeMillis()) / 1000));
                }
                store.add(url.uri(), httpCookie);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            for (HttpCookie httpCookie : store().get(url.uri())) {
                // The cookie is rebuilt as host-only for the requested host, with path "/" when
                // none was stored; httpOnly and the expiry are not carried back.
                Cookie.Builder builder = new Cookie.Builder()
                        .name(httpCookie.getName())
                        .value(httpCookie.getValue())
                        .domain(url.host())
                        .path(httpCookie.getPath() == null ? "/" : httpCookie.getPath());
                if (httpCookie.getSecure()) {
                    builder.secure();
                }
                Cookie cookie = builder.build();
                // matches drops a cookie whose path does not cover the URL, and a secure one on a
                // plain http request.
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
