/*
 * Loads bitmaps by integer id through a native call and memoizes them in a process-wide static
 * map, so each id is decoded at most once and later calls return the same Bitmap instance.
 */
package com.bosch.myspin.keyboardlib;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.bosch.myspin.serversdk.resource.ResourceLoader;

import java.util.HashMap;

public class BitmapLoader extends ResourceLoader {
    @SuppressLint({"UseSparseArrays"})
    private static HashMap<Integer, Bitmap> bitmapCache = new HashMap();

    public static Bitmap loadBitmap(Resources resources, int bitmapId) {
        Bitmap bitmap = null;
        try {
            // A cached null also counts as present, so an id whose native load returned null keeps
            // returning null without retrying.
            if (!bitmapCache.containsKey(Integer.valueOf(bitmapId))) {
                DisplayMetrics metrics = getDisplayMetrics(resources);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inScaled = true;
                // The source is treated as 240 dpi and scaled to the device density; on a 480 dpi
                // screen a 100-pixel-wide image comes out 200 pixels wide.
                opt.inDensity = 240;
                opt.inTargetDensity = metrics.densityDpi;
                bitmapCache.put(Integer.valueOf(bitmapId), loadBitmapJNI(bitmapId, opt));
            }
            bitmap = (Bitmap) bitmapCache.get(Integer.valueOf(bitmapId));
        } catch (UnsatisfiedLinkError e) {
            if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
                DeepHmiLog.logError(DeepHmiLog.LogCategory.UI, "BitmapId/loadBitmap cannot load bitmap: " + bitmapId, e);
            }
        }
        return bitmap;
    }
}
