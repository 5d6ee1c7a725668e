/*
 * Permission request view for phone state. Its base PermissionRequestView supplies the behavior;
 * this subclass only returns the READ_PHONE_STATE permission and its flag value.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.guide.setup.permission;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;

/**
 * A View to display information about the need of permissions regarding the phone state.
 */
public class PhonePermissionRequestView extends PermissionRequestView {
    public PhonePermissionRequestView(Context context) {
        super(context);
    }

    public PhonePermissionRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhonePermissionRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getPermission() {
        return Manifest.permission.READ_PHONE_STATE;
    }

    @Override
    protected int getPermissionFlag() {
        // Flag 16, the highest of the five sibling values, with no bit shared with 1, 2, 4 or 8.
        return 16;
    }
}
