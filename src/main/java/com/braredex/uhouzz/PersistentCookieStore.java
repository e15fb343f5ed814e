/*
 * A LinkedHashMap in memory mirrors the preferences file. The constructor fills it, add and remove
 * write both, and reads are served only from memory while expired entries are dropped. All public
 * methods lock the store, and getCookies is re-entered from get and getURIs.
 */
package com.braredex.uhouzz;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A java.net.CookieStore kept in SharedPreferences, so server cookies outlive the process (for
 * example behind a java.net.CookieManager). Each cookie is one preference keyed by
 * domain|path|name, holding name, value, domain, path, expiry (ms, -1 for a session cookie) and
 * secure, tab-separated. ZZApplication#syncCookies copies them into the WebView.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "CookiePrefsFile";
    private final SharedPreferences prefs;
    private final Map<String, HttpCookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The limit of -1 keeps empty fields, so a cookie with no domain or path still splits
            // into six parts.
            String[] f = String.valueOf(entry.getValue()).split("\t", -1);
            // Entries with fewer fields are skipped but left in the file.
            if (f.length < 6) continue;
            HttpCookie cookie = new HttpCookie(f[0], f[1]);
            // An empty string turns back into null, undoing nonNull.
            cookie.setDomain(f[2].isEmpty() ? null : f[2]);
            cookie.setPath(f[3].isEmpty() ? null : f[3]);
            long expiry = Long.parseLong(f[4]);
            // For example, an expiry 90,500 ms ahead gives a max age of 90 s. A past expiry gives
            // 0, which hasExpired counts as expired, so getCookies drops the cookie. The max age
            // counts from load time.
            cookie.setMaxAge(expiry < 0 ? -1 : Math.max(0, (expiry - now) / 1000));
            cookie.setSecure(Boolean.parseBoolean(f[5]));
            cookies.put(entry.getKey(), cookie);
        }
    }

    private static String key(HttpCookie c) {
        // A null domain or path is written as "null" in the key.
        return c.getDomain() + "|" + c.getPath() + "|" + c.getName();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // The request host is filled in before the key is built, so a host-only cookie sent again
        // by the same host replaces the earlier one.
        if (cookie.getDomain() == null && uri != null) {
            cookie.setDomain(uri.getHost());
        }
        String key = key(cookie);
        // An already-expired cookie, such as max age 0, acts as a delete of the stored entry with
        // the same key.
        if (cookie.hasExpired()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
            return;
        }
        cookies.put(key, cookie);
        // The absolute expiry is in ms, for example max age 3600 gives now plus 3,600,000. A max
        // age of -1 stays -1, meaning a session cookie.
        long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        String value = cookie.getName() + "\t" + cookie.getValue() + "\t" + nonNull(cookie.getDomain()) + "\t"
                + nonNull(cookie.getPath()) + "\t" + expiry + "\t" + cookie.getSecure();
        // apply writes asynchronously and the memory map is already updated, so reads see the
        // change at once.
        prefs.edit().putString(key, value).apply();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        for (HttpCookie c : getCookies()) {
            // Matching is by host only; path and secure are not checked. A null domain never
            // matches.
            if (uri.getHost() != null && HttpCookie.domainMatches(c.getDomain(), uri.getHost())) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * The unexpired cookies; expired ones are dropped from the store on the way.
     */
    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        // The loop runs over a copy because remove changes the map while it is being iterated.
        for (HttpCookie c : new ArrayList<>(cookies.values())) {
            if (c.hasExpired()) {
                remove(null, c);
            } else {
                result.add(c);
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (HttpCookie c : getCookies()) {
            if (c.getDomain() != null) result.add(URI.create("http://" + c.getDomain().replaceFirst("^\\.", "") + nonNull(c.getPath())));
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String key = key(cookie);
        prefs.edit().remove(key).apply();
        // The result reports only whether memory held the key; the preference is removed either
        // way.
        return cookies.remove(key) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        // clear() wipes the whole file, which holds only this store's entries.
        prefs.edit().clear().apply();
        return had;
    }
}
