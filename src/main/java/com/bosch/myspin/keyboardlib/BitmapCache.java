package com.bosch.myspin.keyboardlib;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

/**
 * Memory cache for loaded {@link Bitmap}s
 */
public class BitmapCache {
    /**
     * Created eagerly, so the null check in getInstance does not create a second instance.
     */
    private static BitmapCache instance = new BitmapCache();
    private LruCache<Uri, Bitmap> cache;

    /**
     * @return the one and only instance of this class.
     */
    public static BitmapCache getInstance() {
        if (instance == null)
            instance = new BitmapCache();

        return instance;
    }

    private BitmapCache() {
        // cache with a maximum size of one tenth of the available memory of this app
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Sizes are counted in KB. Example: a 256 MB heap limit gives 262144 KB, so the cache
        // holds about 26214 KB.
        cache = new LruCache<Uri, Bitmap>(maxMemory / 10) {
            @Override
            protected int sizeOf(Uri key, Bitmap image) {
                return sizeOfBitmap(key, image);
            }

            protected int sizeOfBitmap(Uri key, Bitmap image) {
                // KB, matching the unit of the maximum size.
                return image.getByteCount() / 1024;
            }
        };
    }

    /**
     * Add a {@link Bitmap} to the cache.
     * @param uri Identifying {@link Uri}
     * @param bitmap The {@link Bitmap} to cache
     */
    public synchronized void put(Uri uri, Bitmap bitmap) {
        // An existing entry for the Uri is kept, not replaced; null keys or bitmaps are ignored.
        if (uri != null && bitmap != null && get(uri) == null) {
            cache.put(uri, bitmap);
        }
    }

    /**
     * Retrieve a {@link Bitmap} from the cache.
     * @param uri Identifying {@link Uri}
     * @return The cached {@link Bitmap} or null if uri wasn't found
     */
    public synchronized Bitmap get(Uri uri) {
        return uri == null ? null : cache.get(uri);
    }
}
