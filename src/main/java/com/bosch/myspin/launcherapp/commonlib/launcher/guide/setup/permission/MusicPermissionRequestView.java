/*
 * Permission request view for music files, which it reads through external storage. It inherits
 * everything from PermissionRequestView and only supplies the READ_EXTERNAL_STORAGE permission and
 * its flag.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.guide.setup.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

/**
 * A View to display information about the need of permissions regarding the music files.
 */
public class MusicPermissionRequestView extends PermissionRequestView {
    public MusicPermissionRequestView(Context context) {
        super(context);
    }

    public MusicPermissionRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPermissionRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * READ_EXTERNAL_STORAGE was added in API 16, so this annotation keeps lint from flagging its
     * use on lower targets.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected String getPermission() {
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    protected int getPermissionFlag() {
        // Flag 8, distinct from the 1, 2, 4 and 16 of the sibling views.
        return 8;
    }
}
