// Stand-in for the passport maker's cookie store (not served): an org.apache.http CookieStore kept
// in SharedPreferences, so cookies outlive the process.
package com.soldevel.helper.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore implements CookieStore {
    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String[] parts = String.valueOf(entry.getValue()).split("\t", -1);
            if (parts.length == 5) {
                BasicClientCookie cookie = new BasicClientCookie(parts[0], parts[1]);
                cookie.setDomain(parts[2]);
                cookie.setPath(parts[3]);
                cookie.setExpiryDate(parts[4].isEmpty() ? null : new Date(Long.parseLong(parts[4])));
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    private static String key(Cookie cookie) {
        return cookie.getName() + "@" + cookie.getDomain();
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        String key = key(cookie);
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            prefs.edit().remove(key).commit();
        } else {
            cookies.put(key, cookie);
            prefs.edit().putString(key, cookie.getName() + "\t" + cookie.getValue() + "\t" + cookie.getDomain() + "\t"
                    + cookie.getPath() + "\t" + (cookie.getExpiryDate() == null ? "" : cookie.getExpiryDate().getTime())).commit();
        }
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return new ArrayList<>(cookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        for (Cookie cookie : getCookies()) {
            if (cookie.isExpired(date)) {
                cookies.remove(key(cookie));
                prefs.edit().remove(key(cookie)).commit();
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        prefs.edit().clear().commit();
    }
}
