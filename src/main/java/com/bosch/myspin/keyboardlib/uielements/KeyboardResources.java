/*
 * Maps a keyboard bitmap number to its drawable and decodes each bitmap on first request. The
 * result goes into a static cache that every keyboard view shares. loadBitmap is the only entry
 * point.
 */
package com.bosch.myspin.keyboardlib.uielements;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.bosch.myspin.launcherapp.R;

/**
 * The keyboards' bitmaps by their number. Each bitmap is decoded once and then shared.
 */
final class KeyboardResources {

    /**
     * Static, so it holds bitmaps for all views for as long as the class is loaded; loadBitmap
     * guards it with the class lock.
     */
    private static final SparseArray<Bitmap> cache = new SparseArray<>();

    private KeyboardResources() {
    }

    /**
     * Every other number, such as 0 or 5 to 26, throws before anything is decoded or cached.
     */
    private static int drawableFor(int bitmapId) {
        switch (bitmapId) {
            case 1:
                return R.drawable.keyboard_delete;
            case 2:
                return R.drawable.keyboard_shift;
            case 3:
                return R.drawable.keyboard_hide;
            case 4:
                return R.drawable.keyboard_language;
            case 27:
                return R.drawable.keyboard_arrow_down_inactive;
            case 28:
                return R.drawable.keyboard_arrow_down;
            case 29:
                return R.drawable.keyboard_arrow_up_inactive;
            case 30:
                return R.drawable.keyboard_arrow_up;
            case 31:
                return R.drawable.keyboard_close;
            case 32:
                return R.drawable.keyboard_expand;
            case 33:
                return R.drawable.keyboard_prediction_background;
            default:
                throw new IllegalArgumentException("Unknown keyboard bitmap: " + bitmapId);
        }
    }

    /**
     * Synchronized so the lookup and the put happen as one step and two threads cannot decode the
     * same bitmap. If decodeResource returns null, that null is stored, but get then returns null
     * again, so the number is decoded anew on the next call.
     */
    static synchronized Bitmap loadBitmap(Resources resources, int bitmapId) {
        Bitmap bitmap = cache.get(bitmapId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, drawableFor(bitmapId));
            cache.put(bitmapId, bitmap);
        }
        return bitmap;
    }
}
