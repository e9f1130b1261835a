// Working replacement of the outside library com.zongyou.library, written from the app's callers: the app's one Volley request queue and image loader.
package com.zongyou.library.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * init(Context) is called by the Application class when the process starts; the other methods
 * need it to have run. Calling init again stops the old queue and builds a fresh one (each
 * Robolectric test starts a new Application).
 *
 * The queue's HurlStack rewrites "https://" to "http://" when the system property
 * backend.plainHttp is "true", so that the requests can reach the local backend replacement
 * through the http.proxyHost/http.proxyPort proxy; otherwise URLs are left as they are.
 */
public class RequestManager {
    private static final String PLAIN_HTTP_PROPERTY = "backend.plainHttp";

    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    private RequestManager() {
    }

    public static synchronized void init(Context context) {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                if ("true".equals(System.getProperty(PLAIN_HTTP_PROPERTY)) && originalUrl.startsWith("https://")) {
                    return "http://" + originalUrl.substring("https://".length());
                }
                return originalUrl;
            }
        }));
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestManager.init(Context) has not been called");
        }
        return mRequestQueue;
    }

    /** Queues the request, tagged so that cancelAll(tag) can drop it. */
    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue().add(request);
    }

    public static void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            throw new IllegalStateException("RequestManager.init(Context) has not been called");
        }
        return mImageLoader;
    }

    /** Memory cache of decoded images, an eighth of the heap at most. */
    private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        BitmapLruCache() {
            super((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
