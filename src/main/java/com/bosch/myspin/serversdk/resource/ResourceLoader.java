/*
 * Reads font and image files packaged on the class path next to this class and hands them out as
 * raw bytes or decoded Bitmaps. Both paths go through readResource, which returns null when a file
 * is missing or unreadable, so callers check for null instead of catching exceptions. One shared
 * instance is created lazily under the class lock.
 */
package com.bosch.myspin.serversdk.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the resources the server SDK carries with it rather than as Android resources (the
 * typeface and the images of the connected window), stored next to this class as
 * {@code typeface_<id>.ttf} and {@code bitmap_<id>.png}.
 */
public class ResourceLoader {

    private static ResourceLoader instance;

    protected ResourceLoader() {
    }

    /**
     * @param resources the resources of the app; the SDK's own resources are read without them
     * @return the loader
     */
    public static synchronized ResourceLoader getInstance(Resources resources) {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /**
     * @param typefaceId id of the typeface
     * @return the bytes of the font file, null if there is no typeface with this id
     */
    public byte[] getTypeFace(int typefaceId) {
        // For id 3 this looks up "typeface_3.ttf"; getResourceAsStream resolves a relative name
        // against this class's package.
        return readResource("typeface_" + typefaceId + ".ttf");
    }

    protected static DisplayMetrics getDisplayMetrics(Resources resources) {
        return resources.getDisplayMetrics();
    }

    /**
     * Decodes the bitmap with the given id.
     *
     * @param bitmapId id of the bitmap
     * @param options  decoding options (density scaling)
     * @return the bitmap, null if there is no bitmap with this id
     */
    protected static Bitmap loadBitmapJNI(int bitmapId, BitmapFactory.Options options) {
        byte[] data = readResource("bitmap_" + bitmapId + ".png");
        // The options go straight to the decoder, so any density settings in them decide the size
        // of the returned Bitmap.
        return (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] readResource(String name) {
        InputStream in = ResourceLoader.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream. The output
            // buffer grows as needed, so the file size need not be known in advance.
            while ((count = in.read(chunk)) > 0) {
                out.write(chunk, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // closing a class path resource does not fail in a way worth reporting
            }
        }
    }
}
