/*
 * Routes window transform, restore and size calls to one listener, and keeps one LayoutParams
 * backup per window id. A window must be registered before transformWindow so the listener has
 * params to back up into. restoreWindow then hands the same params back.
 */
package com.bosch.myspin.keyboardlib;

import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;

/**
 * Hands window transforms and restores to one {@link WindowTransformListener}, keeping for each
 * registered window (by id) the layout params the listener backs up on transform and reads back
 * on restore.
 */
class WindowTransformDispatcher {

    /**
     * One way of changing a window and putting it back.
     */
    interface WindowTransformListener {

        void onSizeChanged(int width, int height);

        /** Changes the window; the listener backs up what it changes into the given params. */
        void onTransformWindow(Window window, WindowManager.LayoutParams backup);

        /** Puts back what onTransformWindow backed up into the given params. */
        void onRestoreWindow(Window window, WindowManager.LayoutParams backup);
    }

    private final WindowTransformListener listener;
    private final SparseArray<WindowManager.LayoutParams> backups = new SparseArray<>();

    WindowTransformDispatcher(WindowTransformListener listener) {
        this.listener = listener;
    }

    /** Registering a window again keeps its backup. */
    void registerWindow(int windowId) {
        if (backups.get(windowId) == null) {
            backups.put(windowId, new WindowManager.LayoutParams());
        }
    }

    /** A window that is not registered gets null params, which the listeners log and skip. */
    void transformWindow(Window window, int windowId) {
        listener.onTransformWindow(window, backups.get(windowId));
    }

    void restoreWindow(Window window, int windowId) {
        // Passes the same params object that transformWindow filled, so a restore is meaningful
        // only after a transform for that id.
        listener.onRestoreWindow(window, backups.get(windowId));
    }

    void clear() {
        // Drops every backup; windows must be registered again before later transforms get params.
        backups.clear();
    }

    void updateSize(int width, int height) {
        // The size goes to the listener unchanged, and no window state is touched.
        listener.onSizeChanged(width, height);
    }
}
