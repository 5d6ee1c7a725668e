/*
 * Reads an asset file through native code: the constructor loads the "video" library, and encode
 * passes the context's AssetManager and the asset name to the native getVEncoder, returning its
 * string.
 */
package com.bosch.myspin.launcherlib.internal.cloud.config.vencoder;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;

/**
 * JNI Reader class for v-encoded files
 */
public class VEncoder {
    private Context context;
    private native String getVEncoder(AssetManager assetManager, String fileName);
    /**
     * Static, so only the first instance in the process loads the library.
     */
    private static boolean libraryLoaded = false;

    public VEncoder(Context context) {
        if (!libraryLoaded) {
            System.loadLibrary("video");
            libraryLoaded = true;
        }

        this.context = context;
    }

    public String encode(String assetFileName) throws IOException {
        return getVEncoder(context.getAssets(), assetFileName);
    }
}
