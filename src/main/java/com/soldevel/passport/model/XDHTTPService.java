/*
 * Builds request URLs and fetches images over one asynchronous HTTP client whose cookies persist
 * through a PersistentCookieStore. Paths that begin with "/" get a fixed host in front, and
 * absolute URLs pass through unchanged. A separate pair of helpers detects URLs on the api host
 * and rewrites them to the api-gf host.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

/**
 * Keeps one AsyncHttpClient for the whole process. It is built lazily by initialize_client, so
 * every request path must call that first.
 */
public class XDHTTPService {

    private static final String BASE_URL = "https://www.publisher.example";
    private static final String Oauth2_URL = "https://api.publisher.example/v1";

    private static AsyncHttpClient client = null;

    public interface bitmapHandler {
        void onSuccess(Bitmap bitmap);
    }

    public static String changeToGF(String url) {
        // Only the host text after "//" is rewritten, so the scheme and path stay as they are; a
        // URL without that host comes back unchanged.
        return url.replace("//api.publisher.example", "//api-gf.publisher.example");
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return relativeUrl.startsWith("/") ? BASE_URL + relativeUrl : relativeUrl;
    }

    public static void getImage(String url, final bitmapHandler handler,
                                Activity ctx) {
        initialize_client(ctx);
        // A response with any other content type does not reach onSuccess, so handler is not
        // called for it.
        final String[] allowedTypes = new String[]{"image/gif", "image/jpeg", "image/png"};
        Log.d("image", getAbsoluteUrl(url));
        client.get(getAbsoluteUrl(url), new BinaryHttpResponseHandler(allowedTypes) {

            @Override
            public void onSuccess(byte[] fileData) {
                Log.d("image", "" + fileData.length);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // decodeByteArray yields null when the bytes cannot be decoded, and that null is
                // passed to handler as it is.
                Bitmap bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length, opts);
                handler.onSuccess(bitmap);
            }
        });
    }

    private static String getOauth2(String relativeUrl) {
        return relativeUrl.startsWith("/") ? Oauth2_URL + relativeUrl : relativeUrl;
    }

    public static AsyncHttpClient initialize_client(Activity ctx) {
        // The first caller's context backs the cookie store; later calls reuse the same client and
        // ignore ctx.
        if (client == null) {
            client = new AsyncHttpClient();
            PersistentCookieStore myCookieStore = new PersistentCookieStore(ctx);

            client.setCookieStore(myCookieStore);
        }
        return client;
    }


    public static boolean isNeedToGF(String url) {
        // matches needs the whole string to fit, hence the trailing ".*"; the escaped dots match
        // only literal dots.
        String regex = "^(http|https)://api\\.publisher\\.example/.*";
        return url.matches(regex);
    }

}
