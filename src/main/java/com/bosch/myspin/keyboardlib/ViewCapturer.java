package com.bosch.myspin.keyboardlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.view.ViewTreeObserver;

/**
 * This class is responsible for the capturing of an Android view
 */
class ViewCapturer {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.ScreenCapturing;

    /**
     * Is the View capturing enabled ?
     */
    static boolean captureEnabled = true;

    /**
     * Is the display of the capture Requested ?
     */
    static boolean displayRequested = false;

    /**
     * Whether a frame was requested while capturing was stopped.
     */
    private volatile boolean frameDirty;

    /**
     * Whether the capturing is active.
     */
    private boolean started;

    /**
     * The handler to be used for callbacks
     */
    private final Handler handler;

    /**
     * An object representing the capturing Backbuffer to be used here.
     */
    private final CaptureTarget target;

    /**
     * A bitmap to store pixels temporarily.
     */
    private Bitmap captureBitmap;

    /**
     * Canvas corresponding to the capture bitmap.
     */
    private Canvas captureCanvas;

    /**
     * A reference to an initialized paint.
     */
    private final Paint paint;

    private final ViewProvider viewProvider;

    /**
     * Constructs a ViewCapturer.
     * @param captureTarget the target for the capturing, i.e. pictures will be written to
     * {@code backCanvas} of {@code captureTarget} and buffers will be synced.
     */
    ViewCapturer(final CaptureTarget captureTarget, final ViewProvider viewProvider, Handler handler) {
        // The handler runs the posted drawFrame calls.
        this.handler = handler;
        target = captureTarget;
        this.viewProvider = viewProvider;
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        // SRC mode makes the capture bitmap replace the back canvas pixels instead of blending
        // over the previous frame.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // Registered at construction, so draws before start() already mark the frame dirty.
        registerDrawListener();

    }

    private void drawFrame() {
        // Buffers are swapped only when at least one view was drawn.
        if (captureEnabled && drawViews()) {
            frameDirty = false;
            target.swapBuffers();
        }
    }

    /**
     * Called to draw all Views to the backCanvas, when the next frame is requested by the MySpin service.
     *
     * @return Whether any view was drawn.
     */
    private boolean drawViews() {
        boolean viewPresent = false;
        // Drops saves left by earlier draws. The scale from startCapture was applied without save,
        // so it survives this restore.
        target.getBackCanvas().restoreToCount(1);
        captureCanvas.restoreToCount(1);

        for (CapturedView capturedView : viewProvider.getViews()) {
            // With displayRequested, views go straight to the back canvas. Otherwise non-keyboard
            // views go into captureBitmap, which is copied and then overlaid with the keyboard.
            if (displayRequested) {
                if (capturedView.isKeyboardView()) {
                    drawFiltered(capturedView, target.getBackCanvas());
                } else {
                    drawView(capturedView, target.getBackCanvas());
                }
            } else {
                if (!capturedView.isKeyboardView()) {
                    drawView(capturedView, captureCanvas);
                }
            }
            // Set for every view, even keyboard views skipped in the indirect mode.
            viewPresent = true;
        }

        if (viewPresent && !displayRequested) {
            target.getBackCanvas().drawBitmap(captureBitmap, 0, 0, paint);
            CapturedView keyboardView = viewProvider.getKeyboardView();
            if (null != keyboardView) {
                drawFiltered(keyboardView, target.getBackCanvas());
            }
        }

        return viewPresent;
    }


    /**
     * Draws a keyboard view into the back canvas with anti aliasing turned off.
     * @param capturedView The keyboard view
     * @param canvas the canvas to draw into
     */
    void drawFiltered(final CapturedView capturedView, final Canvas canvas) {
        // Always draws into the target's back canvas. save/restore limits the draw filter that
        // clears ANTI_ALIAS_FLAG to this one view.
        final int initialCount = target.getBackCanvas().save();
        target.getBackCanvas().setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG));
        drawView(capturedView, target.getBackCanvas());
        target.getBackCanvas().restoreToCount(initialCount);
    }

    /**
     * @param view The view to be drawn
     * @param canvas The canvas to draw into
     */
    void drawView(final CapturedView view, final Canvas canvas) {
        // A view that throws while drawing is logged and skipped, so the rest of the frame is
        // still drawn.
        try {
            view.getView().draw(canvas);
        } catch (Exception e) {
            DeepHmiLog.logDebug(logCategory, "MySpinServiceClient/Exception while drawing", e);
        }
    }

    /**
     * Updates the internally saved attributes representing and for configuring the current frame.
     */
    void setAttributes(final int frameWidth,
                                final int frameHeight,
                                final float mySpinDensityScale,
                                final Bitmap.Config pixelFormat,
                                final int densityDpi) {
        DeepHmiLog.logDebug(logCategory, "ViewCapturer/setAttributes() called with: frameWidth = [" +
                frameWidth + "], frameHeight = [" + frameHeight + "], mySpinDensityScale = [" +
                mySpinDensityScale + "], pixelFormat = [" + pixelFormat + "], densityDpi = [" +
                densityDpi + "]");
        // Sized in view space, e.g. frame 800x480 at scale 2.0 gives 1600x960, matching the scaled
        // back canvas.
        captureBitmap = Bitmap.createBitmap((int) (frameWidth * mySpinDensityScale),
                (int) (frameHeight * mySpinDensityScale),
                pixelFormat);
        captureBitmap.setHasAlpha(false);
        captureCanvas = new Canvas(captureBitmap);
        captureCanvas.setDensity(densityDpi);
    }


    /**
     * Adds a draw listener to the root view.
     */
    private void registerDrawListener() {
        viewProvider.addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                // Once dirty while stopped, further draws are ignored; start() draws the pending frame.
                if (started || !frameDirty) {
                    requestCapture();
                }
            }
        });
    }

    /**
     * Requests to draw the Canvas. This is posted to the main thread if capturing is enabled, marked as dirty otherwise.
     */
    void requestCapture() {
        if (started) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because stop() may run before the posted task does.
                    if (started) {
                        drawFrame();
                    }
                }
            });
        } else {
            frameDirty = true;
        }
    }

    /**
     * Recycles the capture bitmap.
     */
    void recycle() {
        DeepHmiLog.logDebug(logCategory, "ViewCapturer/recycle()");
        if(captureBitmap != null && !captureBitmap.isRecycled()) {
            captureBitmap.recycle();
        }
    }

    /**
     * Start the capturing.
     */
    void start() {
        DeepHmiLog.logDebug(logCategory, "ViewCapturer/start()");
        started = true;
        // Draws at once if a frame was missed while stopped.
        if (frameDirty) {
            drawFrame();
        }
    }

    /**
     * Stop the capturing.
     */
    void stop() {
        DeepHmiLog.logDebug(logCategory, "ViewCapturer/stop()");
        started = false;
    }
}
