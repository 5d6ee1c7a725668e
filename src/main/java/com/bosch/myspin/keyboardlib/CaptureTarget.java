/*
 * Callers draw on the back canvas first and call swapBuffers only after the frame is complete.
 */
package com.bosch.myspin.keyboardlib;

import android.graphics.Canvas;

/**
 * Where the capturers draw a frame: into the back canvas, which {@link #swapBuffers()} then makes
 * the frame to be compressed.
 */
interface CaptureTarget {

    Canvas getBackCanvas();

    void swapBuffers();
}
