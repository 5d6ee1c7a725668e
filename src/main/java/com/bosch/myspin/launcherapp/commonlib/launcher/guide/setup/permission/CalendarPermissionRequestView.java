/*
 * Permission request view for calendar access. It keeps the PermissionRequestView behavior and
 * only supplies two values: the READ_CALENDAR permission name and its flag.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.guide.setup.permission;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;

/**
 * A View to display information about the need of permissions regarding the calendar.
 */
public class CalendarPermissionRequestView extends PermissionRequestView {
    public CalendarPermissionRequestView(Context context) {
        super(context);
    }

    public CalendarPermissionRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarPermissionRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getPermission() {
        return Manifest.permission.READ_CALENDAR;
    }

    @Override
    protected int getPermissionFlag() {
        // Flag 1; the sibling views return 2, 4, 8 and 16, so each holds its own bit.
        return 1;
    }
}
