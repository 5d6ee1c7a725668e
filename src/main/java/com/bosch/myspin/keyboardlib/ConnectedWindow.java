/*
 * Builds and manages a full-screen overlay window for one activity, holding a centered logo view
 * and a SlidingPanel, which is added to and removed from the activity's WindowManager. show adds
 * the root layout once, tracked by the showing flag, then schedules dimming on a Handler; dismiss
 * cancels pending dims and removes the view. The panel reports gestures back through the
 * SwipeListener methods: a touch restores brightness, a snap-back restarts the delayed dim, and a
 * finished slide-out forwards to the Callback. Brightness changes are made by editing the shared
 * layoutParams and reapplying them with updateViewLayout, so they only take effect while the view
 * is attached.
 */
package com.bosch.myspin.keyboardlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bosch.myspin.serversdk.ConnectedScreenConfiguration;
import com.bosch.myspin.serversdk.resource.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Class, managing the connected window
 */
class ConnectedWindow implements SlidingPanel.SwipeListener {
    private static final DeepHmiLog.LogCategory logComponent = DeepHmiLog.LogCategory.UI;

    /**
     * Created with no arguments inside the constructor, so it uses the looper of the thread that
     * constructs the window; both dim runnables run there.
     */
    private final Handler handler;
    private final Activity activity;
    private final WindowManager windowManager;
    private final SlidingPanel panel;
    private final CenteredMessageView logoView;

    private RelativeLayout rootLayout;
    /**
     * Reused for the whole lifetime: show passes it to addView and the brightness methods edit and
     * reapply it, so its brightness values also record whether the window is currently dimmed.
     */
    private final WindowManager.LayoutParams layoutParams;

    private final Callback callback;

    /**
     * True from the addView in show until the next dismiss; keeps show from adding the same root
     * view twice and keeps the brightness methods from updating a view that is not in the window
     * manager.
     */
    private boolean showing;

    private final ConnectedScreenConfiguration configuration;

    ConnectedWindow(Activity activity, ConnectedScreenConfiguration configuration, String text, Callback callback,
                    AppOverLockScreenFeature appOverLockScreenFeature) {
        this.activity = activity;
        this.callback = callback;

        handler = new Handler();
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        final Typeface typeface = loadTypeface(activity);

        // A null configuration falls back to the default built below: keyboard and connected
        // screen enabled, fullscreen and phone mode disabled, default background color.
        if (configuration != null) {
            this.configuration = configuration;
        } else {
            this.configuration = createDefaultConfiguration();
        }

        final DisplayMetrics dp = activity.getResources().getDisplayMetrics();
        // The logo view is as wide as the shorter screen side and 300dp tall; on a 1080x1920
        // screen it gets width 1080.
        final int screenSize = Math.min(dp.heightPixels, dp.widthPixels);
        final int handleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, dp);

        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Extra flags from the feature are ORed on top of the base flags, so the feature must not
        // be null here.
        layoutParams.flags |= appOverLockScreenFeature.getAppOverLockScreenFlags();
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // A negative value means no brightness override; dim switches these to 0.1 and
        // restoreBrightness switches them back to -1.
        layoutParams.screenBrightness = -1.f;
        layoutParams.buttonBrightness = -1.f;

        layoutParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //this allows to overlay content with a display cutout
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        rootLayout = new RelativeLayout(this.activity);
        rootLayout.setBackgroundColor(this.configuration.getBackgroundColor());

        logoView = new CenteredMessageView(this.activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenSize, handleSize);
        // -1 equals RelativeLayout.TRUE, which switches the centering rule on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        logoView.setLayoutParams(params);
        logoView.applyConfiguration(this.configuration, typeface);

        panel = new SlidingPanel(this.activity);
        panel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Passing this as the panel's listener is what routes its gestures into the three swipe
        // methods below.
        panel.configure(this.configuration, text, this, typeface);
    }

    @Override
    public void onSwipeStart() {
        // A touch on the strip cancels any pending dim and brightens the window for as long as the
        // user interacts.
        restoreBrightness();
    }

    @Override
    public void onSwipeDismissed() {
        notifyDismiss();
    }

    @Override
    public void onSwipeCancelled() {
        // A swipe that snaps back restarts the 15 second countdown rather than dimming at once.
        scheduleDim(true);
    }

    /**
     * @param delayDimming dim after a delay instead of immediately.
     *                     The view will be added if not attached already
     */
    void show(boolean delayDimming) {
        DeepHmiLog.info(logComponent, "MySpinConnectedWindow/show");
        if (configuration.isConnectedScreenEnabled()) {
            DeepHmiLog.info(logComponent, "MySpinConnectedWindow/show" + " [isShowing=" + showing + "]");
            // Only the first show after construction or after a dismiss attaches the view; later
            // calls just refresh the content and reschedule dimming.
            if (!showing) {
                prepareViews();
                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                windowManager.addView(rootLayout, layoutParams);
                showing = true;
            }
            panel.showContent();
            // dim ignores a window that is already at 0.1, so extra scheduled dims left over from
            // repeated show calls do nothing.
            scheduleDim(delayDimming);
        } else {
            DeepHmiLog.info(logComponent,
                    "MySpinConnectedWindow/show, connected window is disabled, will not show it");
        }
    }

    /**
     * The view will be removed from the window manager
     */
    void dismiss() {
        DeepHmiLog.info(logComponent, "MySpinConnectedWindow/dismiss" + " [isShowing=" + showing + "]");
        try {
            // Removal only runs for an attached view; the outer catch logs any other failure, and
            // the finally block clears showing in every case so the next show adds the view again.
            if (showing && rootLayout.isAttachedToWindow()) {
                cancelDim();
                panel.hideContent();
                try {
                    // Removes the view synchronously, so it is gone when dismiss returns.
                    windowManager.removeViewImmediate(rootLayout);
                } catch (IllegalArgumentException e) {
                    DeepHmiLog.error(logComponent, "MySpinConnectedWindow/Connected Windows is not showing,"
                            + " can't dismiss it.", e);
                }
            }
        } catch (Exception e) {
            DeepHmiLog.error(logComponent, "MySpinConnectedWindow/"
                    + "Tried to remove window: " + rootLayout + " but is not attached!", e);
        } finally {
            showing = false;
        }
    }

    /**
     * @param text the text to show
     */
    void setText(String text) {
        panel.setContentText(text);
    }

    private void notifyDismiss() {
        callback.notifyChanged();
    }

    private void prepareViews() {
        // The same child views are reattached on every show; clearing first avoids adding a view
        // that already has a parent, which RelativeLayout rejects.
        rootLayout.removeAllViews();

        // Orientation is read from the activity at show time, so the panel and logo follow the
        // orientation current when the window appears.
        int orientation = activity.getResources().getConfiguration().orientation;
        panel.applyOrientation(orientation);
        logoView.applyRotation(orientation);

        rootLayout.addView(logoView);
        rootLayout.addView(panel);
    }

    private void scheduleDim(boolean delayed) {
        if (delayed) {
            handler.postDelayed(delayedDim, 1000 * 15); // 15 seconds
        } else {
            handler.post(immediateDim);
        }
    }

    private void cancelDim() {
        // Both runnables are removed because either kind may still be queued.
        handler.removeCallbacks(delayedDim);
        handler.removeCallbacks(immediateDim);
    }

    private void restoreBrightness() {
        cancelDim();
        if (showing && rootLayout.isAttachedToWindow()) {
            // Only an overridden brightness is reset, so a window that was never dimmed is not
            // updated or faded in again.
            if (layoutParams.screenBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                layoutParams.screenBrightness = -1.f;
                layoutParams.buttonBrightness = -1.f;
                windowManager.updateViewLayout(rootLayout, layoutParams);
                panel.fadeIn();
            }
        }
    }

    private void dim(boolean immediate) {
        if (showing && rootLayout.isAttachedToWindow()) {
            // Skipping when already at 0.1 keeps repeated dims from restarting the fade-out.
            if (layoutParams.screenBrightness != 0.1f) {
                layoutParams.screenBrightness = 0.1f;
                layoutParams.buttonBrightness = 0.1f;
                windowManager.updateViewLayout(rootLayout, layoutParams);
                panel.fadeOut(immediate);
            }
        }
    }

    /**
     * Held in fields so cancelDim can pass the same instances to removeCallbacks.
     */
    private final Runnable delayedDim = new Runnable() {
        @Override
        public void run() {
            dim(false);
        }
    };

    private final Runnable immediateDim = new Runnable() {
        @Override
        public void run() {
            dim(true);
        }
    };

    private static ConnectedScreenConfiguration createDefaultConfiguration() {
        return new ConnectedScreenConfiguration.Builder()
                .setKeyboardEnabled(true)
                .setConnectedScreenEnabled(true)
                .setFullscreenEnabled(false)
                .setPhoneModeEnabled(false)
                .setBackgroundColor(ConnectedScreenConfiguration.DEFAULT_BACKGROUND_COLOR)
                .build();
    }

    /**
     * Typeface.createFromFile needs a file, so the font bytes from ResourceLoader are written to a
     * file in the cache directory, loaded from there, and the file is deleted in the finally block
     * whatever happened; with no bytes or any IO or runtime error the result is Typeface.DEFAULT.
     */
    private static Typeface loadTypeface(Context context) {
        OutputStream out = null;
        File internalFile = new File(context.getCacheDir() + "/connectedWindow.ttf");
        Typeface typeface = null;
        try {
            out = new FileOutputStream(internalFile);
            byte[] buffer = ResourceLoader.getInstance(context.getResources()).getTypeFace(0);
            if (buffer != null) {
                out.write(buffer);
                typeface = Typeface.createFromFile(internalFile);
            }
            out.close();
        } catch (IOException e) {
            DeepHmiLog.error(logComponent, "MySpinConnectedWindow/can't load typeface", e);
        } catch (RuntimeException e) {
            DeepHmiLog.error(logComponent, "MySpinConnectedWindow/can't load typeface: " + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                DeepHmiLog.error(logComponent, "MySpinConnectedWindow/can't load typeface: " + e);
            }
            // Deletion runs on every path, including after a failed write, and a failed delete is
            // only logged.
            boolean temporalFileDeleted = internalFile.delete();
            if (!temporalFileDeleted) {
                DeepHmiLog.warning(logComponent, "MySpinConnectedWindow/can't delete temporal file: ");
            }
        }
        return typeface != null ? typeface : Typeface.DEFAULT;
    }
}
