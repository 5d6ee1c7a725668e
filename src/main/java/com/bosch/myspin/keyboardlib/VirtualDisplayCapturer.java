package com.bosch.myspin.keyboardlib;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.nio.Buffer;

/**
 * This class is responsible for the capturing of an Android presentation
 */
class VirtualDisplayCapturer {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.VirtualDisplay;

    /**
     * Whether the capturing is active.
     */
    private boolean capturing;

    private final CaptureTarget target;
    private final Paint paint;
    private final Object bitmapLock = new Object();

    private ImageReader imageReader;

    BackgroundThread readerThread;

    Bitmap readBitmap;
    private VirtualDisplay virtualDisplay;
    private final ImageReaderFactory imageReaderFactory;
    private final VirtualDisplayFactory virtualDisplayFactory;

    interface VirtualDisplayFactory {
        /**
         * @return a VirtualDisplay object for the presentation.
         */
        VirtualDisplay createVirtualDisplay(String name,
                                            int width,
                                            int height,
                                            int displayDensity,
                                            Surface surface,
                                            int flags);
    }

    interface ImageReaderFactory {
        /**
         * @return an ImageReader object which provides access to the surface
         * from which the presentation is directed.
         */
        ImageReader createImageReader(int width,
                                      int height,
                                      int format,
                                      int maxImages);
    }

    /**
     * Constructs a VirtualDisplayCapturer.
     *
     * @param target the target for the capturing, i.e. pictures will be written to
     *               {@code backCanvas} of {@code captureTarget} and buffers will be synced.
     */
    VirtualDisplayCapturer(
            final CaptureTarget target,
            final ImageReaderFactory imageReaderFactory,
            final VirtualDisplayFactory virtualDisplayFactory) {
        this.target = target;
        this.imageReaderFactory = imageReaderFactory;
        this.virtualDisplayFactory = virtualDisplayFactory;
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    /**
     * Start drawing the virtual Display.
     */
    void start() {
        DeepHmiLog.logDebug(logCategory, "VirtualDisplayCapturer/start");
        // While capturing is false, arriving images are closed and dropped.
        capturing = true;
    }

    /**
     * Stop drawing the virtual Display.
     */
    void stop() {
        DeepHmiLog.logDebug(logCategory, "VirtualDisplayCapturer/stop");
        capturing = false;
    }

    /**
     * Release all ressources which are no longer needed.
     */
    void releaseMySpinDisplay() {
        DeepHmiLog.logDebug(logCategory, "VirtualDisplayCapturer/releaseMySpinDisplay");
        // The display is released first so it stops producing images before the reader and its
        // thread go away.
        capturing = false;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (readerThread != null) {
            readerThread.quit();
            readerThread = null;
        }
        synchronized (bitmapLock) {
            if (readBitmap != null) {
                readBitmap.recycle();
                readBitmap = null;
            }
        }
    }

    /**
     * Creates an mySpinDisplay member or recreates it if an display with other attributes has been requested.
     *
     * @param displayName Name of the display
     * @param displayWidth Width of the display
     * @param displayHeight Height of the display
     * @param physicalScreenWidth Width of the physical screen size
     * @param physicalScreenHeight Height of the physical screen size
     */
    void createMySpinDisplay(final String displayName, final int displayWidth,
                                 final int displayHeight,
                                 final int physicalScreenWidth,
                                 final int physicalScreenHeight) {
        DeepHmiLog.logDebug(logCategory, "VirtualDisplayCapturer/createMySpinDisplay() called with: " +
                "displayWidth = [" + displayWidth + "], displayHeight = [" + displayHeight +
                "], physicalScreenWidth = [" + physicalScreenWidth +
                "], physicalScreenHeight = [" + physicalScreenHeight + "]");
        // Computed before the comparison, so a density change alone also recreates the display.
        final int density = calculateDensity(displayWidth, displayHeight, physicalScreenWidth, physicalScreenHeight);
        boolean recreateDisplay = false;
        // An existing display with equal size and density is kept as is.
        if (virtualDisplay != null) {
            DisplayMetrics lastDisplayMetrics = new DisplayMetrics();
            virtualDisplay.getDisplay().getMetrics(lastDisplayMetrics);
            int currentWidthPixels = lastDisplayMetrics.widthPixels;
            int currentHeightPixels = lastDisplayMetrics.heightPixels;
            int currentDensity = lastDisplayMetrics.densityDpi;
            if(currentHeightPixels != displayHeight || currentWidthPixels != displayWidth || currentDensity != density) {
                DeepHmiLog.logDebug(logCategory, "VirtualDisplayCapturer/vd will be recreated");
                recreateDisplay = true;
                // Incoming images are dropped until the new display exists; start() below resumes
                // capturing.
                releaseMySpinDisplay();
            } else {
                DeepHmiLog.logWarning(logCategory, "VirtualDisplayCapturer/createMySpinDisplay display already exists ");
                return;
            }
        }
        // A new reader thread per display; the image listener runs on it.
        readerThread = BackgroundThreadFactory.create("VirtualDisplayReader");
        readerThread.setPriority(10);
        readerThread.start();
        // create an imageReader
        imageReader = imageReaderFactory.createImageReader(
                displayWidth,
                displayHeight,
                PixelFormat.RGBA_8888, // rgba
                2);  // maxImages

        // bounds of the display
        final Rect bounds = new Rect(0, 0, displayWidth, displayHeight);

        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(final ImageReader reader) {

                // Takes the newest image, discarding older queued ones; null when none is queued.
                final Image image = reader.acquireLatestImage();
                if (image != null) {
                    // just close if capturing is currently stopped
                    if (!capturing) {
                        image.close();
                    } else {
                        synchronized (bitmapLock) {
                        final Image.Plane[] planes = image.getPlanes();
                        // Rewound so copyPixelsFromBuffer reads from the first pixel.
                        final Buffer buffer = ((Buffer) planes[0].getBuffer()).rewind();

                        final int pixelStride = planes[0].getPixelStride();
                        // Bytes past the visible width per row. E.g. width 800, pixelStride 4,
                        // rowStride 3328 gives padding 128 and a bitmap 832 wide.
                        final int rowPadding = planes[0].getRowStride() - pixelStride * image.getWidth();
                        // create bitmap if not already done
                        if (readBitmap == null) {
                            // the bitmap width includes the row padding
                            readBitmap = Bitmap
                                    .createBitmap(image.getWidth() + rowPadding / pixelStride, image.getHeight(), Bitmap.Config.ARGB_8888);
                        }
                        readBitmap.copyPixelsFromBuffer(buffer);
                        // Closed right after copying so the reader, limited to 2 images, can hand
                        // out the next one.
                        image.close();

                        // The bounds rect crops the padding columns off the right edge.
                        target.getBackCanvas().drawBitmap(readBitmap, bounds, bounds, paint);
                        }
                        target.swapBuffers();
                    }
                }
            }
        }, readerThread.getHandler());

        // create new virtual display for presentation
        virtualDisplay = virtualDisplayFactory.createVirtualDisplay(displayName,
                displayWidth,
                displayHeight,
                density,
                imageReader.getSurface(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        // Resumes only if the display was released above.
        if (recreateDisplay) {
            start();
        }
    }


    /**
     * Returns the display density in dots per inch calculated from the resolution and physical
     * size that were sent from MySpin server.
     *
     * @param displayWidth        the width of the display in pixels
     * @param displayHeight       the height of the display in pixels
     * @param physicalScreenWidth width of the physical screen in mm.
     * @param physicalScreenHeight height of the physical screen in mm.
     */
    int calculateDensity(final int displayWidth, final int displayHeight,
                                       final int physicalScreenWidth,
                                       final int physicalScreenHeight) {
        final int d;
        // A zero physical size falls back to 234 and logs an error.
        if (physicalScreenHeight != 0 && physicalScreenWidth != 0) {
            // E.g. 200x120 mm gives a 233.2 mm (9.18 in) diagonal. 800x480 px gives 932.9 px,
            // about 101.6 per inch; times 1.75 that is about 177.8, truncated to 177.
            double physicalSize = Math.sqrt(Math.pow(physicalScreenWidth, 2) + Math.pow(physicalScreenHeight, 2));
            // convert from mm to inches
            physicalSize *= 1 / 25.4f;

            final double density = (Math.sqrt(displayWidth * displayWidth + displayHeight * displayHeight)
                    / physicalSize) * 1.75;

            DeepHmiLog.logDebug(logCategory, "VirtualDisplayCapturer/calculateDensity with[" +
                    displayWidth + "], displayHeight = [" + displayHeight +
                    "], physicalScreenWidth = [" + physicalScreenWidth +
                    "], physicalScreenHeight = [" + physicalScreenHeight +
                    "], density = " + density);

            d = (int) density;

        } else {
            d = 234; // fallback density
            DeepHmiLog.logError(logCategory, "VirtualDisplayCapturer/calculateDensity invalid physical screen size");
        }
        return d;
    }



}
