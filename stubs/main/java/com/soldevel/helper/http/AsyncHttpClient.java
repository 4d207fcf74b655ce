// Stand-in for the passport maker's HTTP helper (com.soldevel.helper.http, not served): GET on a
// worker thread, sending the cookies of its store and keeping the ones the server sets.
package com.soldevel.helper.http;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AsyncHttpClient {
    private CookieStore cookieStore;

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void get(final String url, final BinaryHttpResponseHandler handler) {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL target = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) target.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (cookieStore != null) {
                        StringBuilder header = new StringBuilder();
                        for (Cookie cookie : cookieStore.getCookies()) {
                            if (cookie.getDomain() == null || target.getHost().endsWith(cookie.getDomain())) {
                                header.append(header.length() == 0 ? "" : "; ").append(cookie.getName()).append('=').append(cookie.getValue());
                            }
                        }
                        if (header.length() > 0) {
                            conn.setRequestProperty("Cookie", header.toString());
                        }
                    }
                    int status = conn.getResponseCode();
                    List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
                    if (cookieStore != null && setCookies != null) {
                        for (String value : setCookies) {
                            for (HttpCookie parsed : HttpCookie.parse(value)) {
                                BasicClientCookie cookie = new BasicClientCookie(parsed.getName(), parsed.getValue());
                                cookie.setDomain(parsed.getDomain() != null ? parsed.getDomain() : target.getHost());
                                cookie.setPath(parsed.getPath() != null ? parsed.getPath() : "/");
                                cookieStore.addCookie(cookie);
                            }
                        }
                    }
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while (in != null && (n = in.read(buffer)) > 0) {
                        body.write(buffer, 0, n);
                    }
                    handler.deliver(status, conn.getContentType(), body.toByteArray(), null);
                } catch (Exception e) {
                    handler.deliver(0, null, null, e);
                }
            }
        }.start();
    }
}
