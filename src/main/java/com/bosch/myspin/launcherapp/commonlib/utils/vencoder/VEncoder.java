/*
 * Opens a packaged asset and passes its file descriptor and start offset to the native method
 * getVEncoder, which returns a String. The constructor loads the native library "video" the first
 * time any instance is created.
 */
package com.bosch.myspin.launcherapp.commonlib.utils.vencoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

public class VEncoder {

    private Context context;
    /**
     * Static, so the library is loaded at most once per class loader, however many instances are
     * built.
     */
    private static boolean libraryLoaded = false;

    public VEncoder(Context context) {
        if (!libraryLoaded) {
            System.loadLibrary("video");
            libraryLoaded = true;
        }
        this.context = context;
    }

    public String encodeAsset(String assetName) throws IOException {
        AssetFileDescriptor afd = context.getAssets().openFd(assetName);
        // The offset is passed because openFd gives a descriptor into the containing package file,
        // where the asset begins at getStartOffset.
        return getVEncoder(afd.getFileDescriptor(), afd.getStartOffset());
    }

    private native String getVEncoder(FileDescriptor fileDescriptor, long startOffset);
}
