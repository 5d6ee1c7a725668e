/*
 * Resizes a window to the stored width and height after saving its current attributes into a
 * caller-supplied backup, and later resizes it back from that backup. onSizeChanged may replace
 * the size between calls. A size of zero or below makes onTransformWindow return without touching
 * the window or the backup.
 */
package com.bosch.myspin.keyboardlib;

import android.view.Window;
import android.view.WindowManager;

/**
 * Lays a window out at the head unit's screen size and restores its former size. A size of 0
 * (not known yet) leaves the window unchanged.
 */
class ScreenSizeTransformation implements WindowTransformDispatcher.WindowTransformListener {

    private int width;
    private int height;

    ScreenSizeTransformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onTransformWindow(Window window, WindowManager.LayoutParams backup) {
        if (null == window || null == backup || width <= 0 || height <= 0) {
            return;
        }
        // The attributes are copied before setLayout changes them, so backup keeps the size to
        // restore.
        backup.copyFrom(window.getAttributes());
        window.setLayout(width, height);
    }

    @Override
    public void onRestoreWindow(Window window, WindowManager.LayoutParams backup) {
        if (null == window || null == backup) {
            return;
        }
        window.setLayout(backup.width, backup.height);
    }
}
