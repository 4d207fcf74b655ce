/*
 * Static HTTP helpers built around one lazily created AsyncHttpClient with a persistent cookie
 * store. getImage resolves a relative path against the base host, downloads the body as binary
 * with image content types, decodes it, and passes the bitmap to a callback. Two URL helpers work
 * as a pair: isNeedToGF tests whether a URL targets the API host, and changeToGF rewrites it to
 * the alternate host.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.soldevel.helper.http.AsyncHttpClient;
import com.soldevel.helper.http.BinaryHttpResponseHandler;
import com.soldevel.helper.http.PersistentCookieStore;

public class XDHTTPService {
    private final static String BASE_URL = "http://www.login.example";
    private final static String Oauth2_URL = "https://api.login.example/v1";
    private static AsyncHttpClient client = null;

    /**
     * Replaces every occurrence of the host marker, including its leading "//", so the scheme and
     * path are kept.
     */
    public static String changeToGF(String origin) {
        return origin.replace("//api.login.example", "//api-gf.login.example");
    }

    /**
     * A path starting with "/" is appended to the base; anything else, including an empty string,
     * is returned unchanged as an absolute URL.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        String absoluteUrl = BASE_URL;
        if (relativeUrl.startsWith("/"))
            absoluteUrl += relativeUrl;
        else
            absoluteUrl = relativeUrl;
        return absoluteUrl;
    }

    /**
     * Has only a success callback, so callers get no notice when a download fails.
     */
    public interface bitmapHandler {
        public void onSuccess(Bitmap bitmap);
    }

    public static void getImage(String url, final bitmapHandler handler, Activity activity) {
        initialize_client(activity);
        // The response handler is given these image content types as the ones it accepts.
        String[] allowedContentTypes = new String[] { "image/gif", "image/jpeg", "image/png" };
        Log.d("image", getAbsoluteUrl(url));
        client.get(getAbsoluteUrl(url), new BinaryHttpResponseHandler(allowedContentTypes) {
            @Override
            public void onSuccess(byte[] binaryData) {
                Log.d("image", "" + binaryData.length);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory returns null for bytes it can't decode, and that null is passed on
                // to the handler.
                Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length, options);
                handler.onSuccess(bmp);
            }
        });
    }

    /**
     * Resolves paths against the OAuth2 base with the same rule as getAbsoluteUrl.
     */
    private static String getOauth2(String relativeUrl) {
        String absoluteUrl = Oauth2_URL;
        if (relativeUrl.startsWith("/"))
            absoluteUrl += relativeUrl;
        else
            absoluteUrl = relativeUrl;
        return absoluteUrl;
    }

    public static boolean isNeedToGF(String origin) {
        // matches must cover the whole string, so the URL needs an http or https scheme, this
        // exact host, and a slash after it.
        return origin.matches("^(http|https)://api\\.login\\.example/.*");
    }

    /**
     * Only the first call creates the client. The activity passed then backs the cookie store, and
     * later calls ignore their argument.
     */
    public static AsyncHttpClient initialize_client(Activity activity) {
        if (client == null) {
            client = new AsyncHttpClient();
            PersistentCookieStore myCookieStore = new PersistentCookieStore(activity);
            client.setCookieStore(myCookieStore);
        }
        return client;
    }
}
