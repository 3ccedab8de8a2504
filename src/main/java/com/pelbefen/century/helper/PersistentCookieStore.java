/*
 * Keeps cookies in memory as a map from host to a map from token to cookie, and mirrors every
 * change into a SharedPreferences file. In that file each host key holds the comma-joined tokens
 * of its cookies, and each cookie sits under the prefix plus its token, serialised and
 * hex-encoded. The constructor rebuilds the map from the file once, and later reads come from
 * memory. add and remove update memory first and then write with apply, and all public methods
 * synchronize on the one instance.
 */
package com.pelbefen.century.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelbefen.century.model.SerializableHttpCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore kept in SharedPreferences, so the server's session cookies survive a restart. The
 * cookies are grouped by host; each one is stored as a serialised SerializableHttpCookie in hex.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    private static PersistentCookieStore sInstance;

    private final SharedPreferences cookiePrefs;
    /**
     * The outer key is the URI host the cookie was added under; the inner key is the token from
     * cookieToken.
     */
    private final HashMap<String, HashMap<String, HttpCookie>> cookies = new HashMap<>();

    public static synchronized PersistentCookieStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PersistentCookieStore(context.getApplicationContext());
        }
        return sInstance;
    }

    private PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            // Keys with the cookie prefix hold the cookies themselves and are skipped here; every
            // other string value is read as one host's token list.
            if (entry.getKey().startsWith(COOKIE_NAME_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            String[] names = TextUtils.split((String) entry.getValue(), ",");
            HashMap<String, HttpCookie> hostCookies = new HashMap<>();
            for (String name : names) {
                String encoded = cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null);
                // A token whose entry is missing or fails to decode is left out, so a bad entry
                // costs only that cookie; expired cookies are loaded too and filtered later by
                // get.
                HttpCookie cookie = encoded == null ? null : decodeCookie(encoded);
                if (cookie != null) {
                    hostCookies.put(name, cookie);
                }
            }
            cookies.put(entry.getKey(), hostCookies);
        }
    }

    /**
     * Name and domain together, e.g. a cookie sid with domain d gives "sid@d", so same-named
     * cookies of two domains under one host do not replace each other.
     */
    private static String cookieToken(HttpCookie cookie) {
        return cookie.getName() + "@" + cookie.getDomain();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String host = uri.getHost();
        String name = cookieToken(cookie);
        HashMap<String, HttpCookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            hostCookies = new HashMap<>();
            cookies.put(host, hostCookies);
        }
        // An already expired cookie, such as one sent with max age 0, removes the stored cookie
        // with the same token instead of being added.
        if (cookie.hasExpired()) {
            hostCookies.remove(name);
        } else {
            hostCookies.put(name, cookie);
        }
        SharedPreferences.Editor editor = cookiePrefs.edit();
        // The host's whole token list is rewritten on each add; a host left with no cookies keeps
        // an empty list, which splits to no names on the next load.
        editor.putString(host, TextUtils.join(",", hostCookies.keySet()));
        if (cookie.hasExpired()) {
            editor.remove(COOKIE_NAME_PREFIX + name);
        } else {
            editor.putString(COOKIE_NAME_PREFIX + name, encodeCookie(new SerializableHttpCookie(cookie)));
        }
        editor.apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        ArrayList<HttpCookie> result = new ArrayList<>();
        // Only an exact host match counts, and expired cookies are skipped here but stay in
        // memory.
        HashMap<String, HttpCookie> hostCookies = cookies.get(uri.getHost());
        if (hostCookies != null) {
            for (HttpCookie cookie : hostCookies.values()) {
                if (!cookie.hasExpired()) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        ArrayList<HttpCookie> result = new ArrayList<>();
        for (HashMap<String, HttpCookie> hostCookies : cookies.values()) {
            for (HttpCookie cookie : hostCookies.values()) {
                if (!cookie.hasExpired()) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        ArrayList<URI> result = new ArrayList<>();
        for (String host : cookies.keySet()) {
            try {
                // The scheme is not stored, so hosts come back as http URIs; a host the URI
                // constructor rejects is left out.
                result.add(new URI("http", host, null, null));
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String name = cookieToken(cookie);
        HashMap<String, HttpCookie> hostCookies = cookies.get(uri.getHost());
        // False when the host has no cookie with this name and domain; nothing is written then.
        if (hostCookies == null || hostCookies.remove(name) == null) {
            return false;
        }
        cookiePrefs.edit()
                .putString(uri.getHost(), TextUtils.join(",", hostCookies.keySet()))
                .remove(COOKIE_NAME_PREFIX + name)
                .apply();
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        cookiePrefs.edit().clear().apply();
        cookies.clear();
        return true;
    }

    private static String encodeCookie(SerializableHttpCookie cookie) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
            outputStream.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : os.toByteArray()) {
                // Two lowercase hex digits per byte, masked first so a negative byte such as -1
                // becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static HttpCookie decodeCookie(String cookieString) {
        try {
            // Each pair of characters is parsed as one byte, and the cast turns 128 to 255 back
            // into negative bytes; a bad digit or an unreadable object gives null, which the
            // constructor treats as a missing cookie.
            byte[] bytes = new byte[cookieString.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(cookieString.substring(i * 2, i * 2 + 2), 16);
            }
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ((SerializableHttpCookie) objectInputStream.readObject()).getCookie();
        } catch (Exception e) {
            return null;
        }
    }
}
