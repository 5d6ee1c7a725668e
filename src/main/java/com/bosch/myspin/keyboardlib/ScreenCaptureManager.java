package com.bosch.myspin.keyboardlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.bosch.myspin.serversdk.compression.FrameCompressor;
import com.bosch.myspin.serversdk.compression.NativeCompressionHandler;

import java.io.IOException;

/**
 * Captures the screen content and sends the compressed frames to the MySpin service.
 */
public class ScreenCaptureManager implements CaptureTarget {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.ScreenCapturing;

    /**
     * Name of display used for presentations
     */
    public static String displayName;

    /**
     * The client callback used to communicate with the myspin service
     */
    private final ServiceCallback serviceClient;

    /**
     * Whether this class is currently connected to the service.
     */
    private boolean connected;

    /**
     * Pixel format used used for the frames.
     */
    private int pixelFormat;

    /**
     * Endianness used for the frames.
     */
    private int pixelEndianness;

    /**
     * Width of a frame without any enlargement.
     */
    private int frameWidth;
    /**
     * Height of a frame without any enlargement.
     */
    private int frameHeight;

    /**
     * Size of a device frame.
     */
    private int physicalWidth, physicalHeight;

    /**
     * Bitmap representing the front buffer.
     */
    private Bitmap frontBuffer;

    /**
     * Canvas for the front buffer.
     */
    private Canvas frontCanvas;

    /**
     * Bitmap representing the back buffer.
     */
    private Bitmap backBuffer;

    /**
     * Canvas for the back buffer.
     */
    private Canvas backCanvas;

    /**
     * Compression format used for the frames.
     */
    private int compressionType;

    /**
     * The density values for the base image size on client.
     */
    private static float baseScale = 1.5f;

    /**
     * The factor that scales the current base density value to fit the current image size on client.
     */
    private static volatile float densityScale = 1f;

    /**
     * Paint set up for drawing text.
     */
    private Paint textPaint;

    /**
     * The object containing the current display metrics.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Memory used for writing the frame.
     */
    private MemoryBuffer sharedMemory;

    /**
     * Current capture type.
     */
    private CaptureType captureType;

    /**
     * The capturing mechanism for an MySpin activity screen.
     */
    private ViewCapturer viewCapturer;

    /**
     * the capturing mechanism for a presentation.
     */
    private VirtualDisplayCapturer virtualDisplayCapturer;


    /**
     * BackgroundThread for capturing.
     */
    BackgroundThread compressionThread;

    /**
     * Compressor.
     */
    private FrameCompressor compressor;

    /**
     * The factory for components of this class.
     */
    private final CapturerFactory capturerFactory;

    /**
     * Whether a frame has been requested.
     */
    private volatile boolean frameRequested;

    /**
     * Whether a swapped buffer is ready to be compressed.
     */
    private volatile boolean bufferReady;

    private final Object compressionLock = new Object();

    private final Object bufferLock = new Object();


    /**
     * Factory an object needs when creating {@link ViewCapturer} or {@link VirtualDisplayCapturer}.
     */
    interface CapturerFactory {
        /**
         * Create a {@link ViewCapturer}.
         * @param target capturing target
         * @return an instance of the ViewCapturer
         */
        ViewCapturer createViewCapturer(CaptureTarget target);

        /**
         * Create a {@link VirtualDisplayCapturer}.
         * @param target capturing target
         * @return an instance of the VirtualDisplayCapturer
         */
        VirtualDisplayCapturer createVirtualDisplayCapturer(CaptureTarget target);
    }

    /**
     * @param serviceClient  object to send compressed frames to.
     * @param capturerFactory the factory class for creating instances of {@link ViewCapturer}, {@link VirtualDisplayCapturer} and
     *                       their members.
     * @param displayMetrics the initial DisplayMetrics
     */
    public ScreenCaptureManager(final ServiceCallback serviceClient, final CapturerFactory capturerFactory,
                                final DisplayMetrics displayMetrics) {
        this.serviceClient = serviceClient;
        this.displayMetrics = displayMetrics;
        this.capturerFactory = capturerFactory;
    }


    /**
     * Allocate internal resources used for capturing. Normally called after connecting to the MySpin service.
     */
    public void start() {
        // Derived from the initial metrics, e.g. density 3.0 / baseScale 1.5 = 2.0.
        // updateFrameAttributes later recomputes it from the frame height.
        densityScale = displayMetrics.density / baseScale;
        // A new compression thread is made on every start. It must be running before requestFrame
        // posts messages to it.
        compressionThread = BackgroundThreadFactory.create("CompressionBGThread", new CompressionCallback());
        compressionThread.setPriority(10);
        compressionThread.start();

        // Both capturers get this object as their target, so they draw into getBackCanvas() and
        // call swapBuffers().
        this.viewCapturer = capturerFactory.createViewCapturer(this);
        this.virtualDisplayCapturer = capturerFactory.createVirtualDisplayCapturer(this);
        // Set last; every public entry point below throws or bails while this is false.
        connected = true;
    }

    /**
     * Sets up the paint used for drawing text.
     */
    private void initTextPaint() {
        // Text size follows the device density, e.g. 12 at density 2.0 gives 24 px; the cast
        // truncates.
        final int textSize = (int) (12 * displayMetrics.density);
        textPaint = new Paint();

        Typeface font = Typeface.create("Helvetica", Typeface.BOLD);
        textPaint.setTypeface(font);
        textPaint.setTextScaleX(1.25f);
        textPaint.setColor(0xaaff0000);
        textPaint.setTextSize(textSize);
    }

    /**
     * Called when disconnection from the MySpin Service occurs.
     */
    public void onDisconnected() {
        DeepHmiLog.logDebug(logCategory, "ScreenCaptureManager/onDisconnected");

        // onDisconnected must pair with start; a second call without a new start throws.
        if (!connected) {
            throw new IllegalStateException("ScreenCaptureManager/onDisconnected: not connected");
        }

        // Cleared first so the first requestFrame after a reconnect can post a message again.
        frameRequested = false;
        compressionThread.quit();
        compressionThread = null;

        // Released under bufferLock, so a compression that already holds the lock finishes before
        // the memory goes away.
        synchronized (bufferLock) {
            if (sharedMemory != null) {
                sharedMemory.unmap();
            }
            sharedMemory = null;
        }

        if (compressor != null) {
            compressor.release();
            compressor = null;
        }

        if (backCanvas != null) {
            // remove bitmap references in order to prevent performance issues after garbage collection
            backCanvas.setBitmap(null);
            backCanvas = null;
        }

        if (frontCanvas != null) {
            // remove bitmap references in order to prevent performance issues after garbage collection
            frontCanvas.setBitmap(null);
            frontCanvas = null;
        }

        // Recycle only once. The fields are nulled either way, so startCapture throws until
        // updateFrameAttributes allocates new buffers.
        if (backBuffer != null && !backBuffer.isRecycled()) {
            backBuffer.recycle();
        }
        backBuffer = null;
        if (frontBuffer != null && !frontBuffer.isRecycled()) {
            frontBuffer.recycle();
        }
        frontBuffer = null;
        textPaint = null;

        // Capturers are dropped here and recreated by the next start.
        if (viewCapturer != null) {
            viewCapturer.recycle();
            viewCapturer = null;
        }

        if (virtualDisplayCapturer != null) {
            virtualDisplayCapturer.releaseMySpinDisplay();
            virtualDisplayCapturer = null;
        }

        connected = false;
    }

    /**
     * @return the base scaling of the physical device size.
     */
    public static float getBaseScale() {
        return baseScale;
    }

    /**
     * Kind of content being captured.
     */
    public enum CaptureType {
        /**
         * An MySpin Activity
         */
        Activity,
        /**
         * An MySpin Presentation
         */
        Presentation
    }

    /**
     * Starts drawing the layout.
     *
     * @param type The type of view to start drawing.
     */
    public void startCapture(final CaptureType type) {
        DeepHmiLog.logDebug(logCategory, "ScreenCaptureManager/start with type: " + type);
        // Preconditions: connected, and updateFrameAttributes has allocated both buffers.
        if (!connected) {
            throw new IllegalStateException("ScreenCaptureManager/start: not connected");
        }
        if (frontBuffer == null || backBuffer == null) {
            throw new IllegalStateException("ScreenCaptureManager/start: no attributes");
        }

        // Remembered so stop() stops the same capturer.
        captureType = type;
        if (type == CaptureType.Activity) {
            // Views are laid out at frame size times densityScale, and the canvas scale maps that
            // back to the buffer. E.g. frame 800x480 at densityScale 2.0 gives 1600x960 view space
            // and a scale of 0.5.
            final int width = (int) (frameWidth * densityScale);
            final int height = (int) (frameHeight * densityScale);
            // Canvases wrap the bitmaps current at this moment. After updateFrameAttributes
            // allocates new bitmaps, startCapture must run again for the canvases to follow. Both
            // get the same scale, so swapping them keeps the transform.
            frontCanvas = new Canvas(frontBuffer);
            backCanvas = new Canvas(backBuffer);

            frontCanvas.setDensity(displayMetrics.densityDpi);
            backCanvas.setDensity(displayMetrics.densityDpi);

            final int widthRatio = backBuffer.getWidth();
            final int heightRatio = backBuffer.getHeight();
            final float scaleX = (float) widthRatio / width;
            final float scaleY = (float) heightRatio / height;
            frontCanvas.scale(scaleX, scaleY);
            backCanvas.scale(scaleX, scaleY);
            viewCapturer.start();
        } else {
            // Presentations need no scale: the virtual display already renders at frame size.
            frontCanvas = new Canvas(frontBuffer);
            backCanvas = new Canvas(backBuffer);

            frontCanvas.setDensity(displayMetrics.densityDpi);
            backCanvas.setDensity(displayMetrics.densityDpi);
            virtualDisplayCapturer.start();
        }

    }

    /**
     * Stops drawing the currently active view.
     */
    public void stop() {
        DeepHmiLog.logDebug(logCategory, "ScreenCaptureManager/stop");
        if (!connected) {
            throw new IllegalStateException("ScreenCaptureManager/stop: not connected");
        }

        // A null captureType (no startCapture yet) takes the presentation branch.
        if (captureType == CaptureType.Activity) {
            viewCapturer.stop();
        } else {
            virtualDisplayCapturer.stop();
        }
    }


    /**
     * Sends information about the frame size to the service.
     *
     * @param size              The size of the frame to send.
     * @param compressionMethod The compression method used.
     */
    void sendFrame(final int size, final int compressionMethod) {

        // Cleared before notifying the service, so its next request can post a new message at
        // once.
        frameRequested = false;
        serviceClient.onSizeChanged(size, 0, compressionMethod);
    }

    /**
     * Request for a frame
     */
    public void requestFrame() {
        // At most one compression message is pending at a time. Without a front buffer no
        // attributes exist yet, so the flag is reset and the request is dropped.
        if (!frameRequested) {
            frameRequested = true;
            if (frontBuffer != null) {
                compressionThread.sendMessage(0);
            } else {
                frameRequested = false;
            }
        }
    }

    /**
     * Makes the next compression wait for a fresh swapBuffers call.
     */
    public void clearBufferReady() {
        bufferReady = false;
    }

    /**
     * Updates the internally saved attributes representing and for configuring the current frame.
     *
     * @param params           The new attributes to be used.
     * @param newDisplayMetrics The actual DisplayMetrics
     * @return Whether the internal attributes changed.
     */
    public boolean updateFrameAttributes(final Bundle params,
                                         final DisplayMetrics newDisplayMetrics) {

        if (!connected) {
            throw new IllegalStateException("ScreenCaptureManager/updateFrameAttributes: not connected");
        }
        DeepHmiLog.logDebug(logCategory, "ScreenCaptureManager/updateFrameAttributes()");
        // Bundle.getInt yields 0 for an absent key, so missing entries count as 0.
        final int frameHeight = params.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT");
        final int frameWidth = params.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH");
        final int physicalHeight = params.getInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT");
        final int physicalWidth = params.getInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_WIDTH");
        final int supportedCompressions = params.getInt("com.bosch.myspin.clientdata.KEY_COMPRESSION_SUPPORTED");
        final int overrideCompression = params.getInt("com.bosch.myspin.clientdata.KEY_COMPRESSION_OVERRIDE");
        final int compressionType = params.getInt("com.bosch.myspin.clientdata.KEY_COMPRESSIONTYPE");
        final int pixelFormat = params.getInt("com.bosch.myspin.clientdata.KEY_PIXELFORMAT");
        final int pixelEndianness = params.getInt("com.bosch.myspin.clientdata.KEY_PIXELENDIANESS");
        DeepHmiLog.logDebug(logCategory, "ScreenCaptureManager/updateFrameAttributes(): frameHeight = [" + frameHeight +
                "], frameWidth = [" + frameWidth + "], supportedCompressions = [" + supportedCompressions +
                "], overrideCompression = [" + overrideCompression + "], compressionType = [" +
                compressionType + "], pixelFormat = [" + pixelFormat + "], pixelEndianness = [" +
                pixelEndianness + "] " + newDisplayMetrics);
        synchronized (bufferLock) {
            // E.g. frameHeight 848 gives deviation 2.0 and mySpinDensity 3.0; at device density
            // 3.0 the scale is 1.0. With frameHeight 424 the scale is 2.0.
            final float deviation = frameHeight / 424f;
            final float mySpinDensity = baseScale * deviation;
            final float newMySpinDensityScale = newDisplayMetrics.density / mySpinDensity;
            // The compression is compared against the type selectCompressionType would pick, not
            // the raw value. Physical sizes are not compared, so a change in them alone returns
            // false.
            if (pixelFormat != this.pixelFormat ||
                    frameHeight != this.frameHeight ||
                    frameWidth != this.frameWidth ||
                    pixelEndianness != this.pixelEndianness ||
                    this.compressionType != FrameCompressor.selectCompressionType(supportedCompressions, overrideCompression, compressionType) ||
                    newMySpinDensityScale != densityScale) {
                // All reallocation happens inside bufferLock, so the compression thread never sees
                // a half-updated buffer pair or shared memory.
                displayMetrics = newDisplayMetrics;
                initTextPaint();
                DeepHmiLog.logDebug(logCategory, "ScreenCaptureManager/updateFrameAttributes, updating attributes");
                // A null result is only logged. Compression then skips frames until a later update
                // obtains memory.
                sharedMemory = serviceClient.getDetails();
                if (sharedMemory == null) {
                    DeepHmiLog.logError(logCategory, "ScreenCaptureManager/" +
                            "updateFrameAttributes not possible to obtain the shared memory");
                }
                this.pixelFormat = pixelFormat;
                this.pixelEndianness = pixelEndianness;
                this.frameHeight = frameHeight;
                this.frameWidth = frameWidth;
                this.physicalWidth = physicalWidth;
                this.physicalHeight = physicalHeight;
                densityScale = newMySpinDensityScale;
                // Config precedence: the mapped pixel format, then ARGB_8888 for selected
                // compression type 1, then ARGB_8888 on API 26 and later.
                Bitmap.Config config = toBitmapConfig(this.pixelFormat);
                // compression type 1 needs ARGB_8888
                if(FrameCompressor.selectCompressionType(supportedCompressions, overrideCompression, compressionType) == 1) {
                    config = Bitmap.Config.ARGB_8888;
                }

                // Android O and later always use ARGB_8888
                if (Build.VERSION.SDK_INT >= 26) {
                    config = Bitmap.Config.ARGB_8888;
                }

                // Passed to the compressor; it is true when the bitmap config differs from the
                // config the service's pixel format maps to.
                final boolean newPixelFormat = config != toBitmapConfig(this.pixelFormat);
                frontBuffer = Bitmap.createBitmap(frameWidth, this.frameHeight, config);
                // Marks the buffers opaque.
                frontBuffer.setHasAlpha(false);
                backBuffer = Bitmap.createBitmap(frameWidth, this.frameHeight, config);
                backBuffer.setHasAlpha(false);

                // One compressor per connection; later changes only reconfigure it.
                if (compressor == null) {
                    compressor = new FrameCompressor(
                            NativeCompressionHandler.getInstance(),
                            frameWidth,
                            this.frameHeight,
                            this.pixelFormat,
                            this.pixelEndianness,
                            newPixelFormat);
                } else {
                    compressor.setFrameAttributes(frameWidth,
                            this.frameHeight,
                            this.pixelFormat,
                            this.pixelEndianness,
                            newPixelFormat);
                }
                compressor.setCompression(
                        supportedCompressions,
                        overrideCompression,
                        compressionType);
                // Stores the selected type so the comparison above matches on the next call.
                this.compressionType = compressor.getCompressionType();
                viewCapturer.setAttributes(frameWidth,
                        this.frameHeight,
                        densityScale,
                        config,
                        displayMetrics.densityDpi);

                // A set displayName means a presentation is in use; its display is recreated if
                // size or density changed.
                if (displayName != null) {
                    requestVirtualDisplay();
                }

                return true;
            }
            return false;
        }
    }

    /**
     * If the mySpin VirtualDisplay already exists, do nothing. Otherwise create a new VirtualDisplay.
     */
    public void requestVirtualDisplay() {
        DeepHmiLog.logDebug(logCategory, "ScreenCaptureManager/onVirtualDisplayRequested");
        // createMySpinDisplay returns early when the existing display already has this size and
        // density.
        virtualDisplayCapturer.createMySpinDisplay(displayName,
                frameWidth,
                frameHeight,
                physicalWidth,
                physicalHeight);
    }

    /**
     * @return The current density scale
     */
    public float getDensity() {
        return densityScale;
    }

    /**
     * @return The current capture state
     */
    public static boolean isViewCaptureEnabled() {
        return ViewCapturer.captureEnabled;
    }

    /**
     * @param enableViewCapture the new view capture state
     */
    public static void setViewCaptureEnabled(final boolean enableViewCapture) {
        ViewCapturer.captureEnabled = enableViewCapture;
    }

    /**
     * Sets whether the views are drawn directly into the back canvas.
     *
     * @param isDisplayRequested indicator if display is requested
     */
    public static void setDisplayRequested(final boolean isDisplayRequested) {
        ViewCapturer.displayRequested = isDisplayRequested;
    }

    @Override
    public Canvas getBackCanvas() {
        return backCanvas;
    }

    @Override
    public void swapBuffers() {
        // Only references are swapped; no pixels are copied. The lock keeps the compression thread
        // from reading the front buffer mid-swap.
        synchronized (bufferLock) {
            final Bitmap tmpBuf = frontBuffer;
            frontBuffer = backBuffer;
            backBuffer = tmpBuf;

            final Canvas tmpCanvas = frontCanvas;
            frontCanvas = backCanvas;
            backCanvas = tmpCanvas;
        }
        // Calling notifyAll before setting bufferReady is fine: the waiter cannot resume until
        // this block releases compressionLock.
        synchronized (compressionLock) {
            compressionLock.notifyAll();
            bufferReady = true;
        }
    }

    /**
     *
     * @return the density value for the current image size on client.
     */
    public float getDensityPixel() {
        // E.g. frameHeight 424 at density 3.0 returns 3.0, and 848 returns 1.5. With frameHeight 0
        // this is a float division by zero and yields Infinity.
        final float deviation = frameHeight / 424f;
        return  displayMetrics.density / deviation;
    }

    /**
     * Requests the backCanvas to be cleared and the view hierarchy to be drawn on it.
     */
    public void requestViewCapture() {
        viewCapturer.requestCapture();
    }

    /**
     * @param pixelFormat The pixel format as indicated by the myspin service
     * @return An {@link Bitmap.Config} corresponding to the supplied pixel format
     */
    public static Bitmap.Config toBitmapConfig(final int pixelFormat) {
        // Unknown formats fall back to RGB_565 with a warning.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        switch (pixelFormat) {
            case 2:
                config = Bitmap.Config.RGB_565;
                break;
            case 3:
            case 4:
                config = Bitmap.Config.ARGB_8888;
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "ScreenCaptureManager/Unknown pixel format: " + pixelFormat);
                break;
        }
        return config;
    }

    /**
     * Runs on the compression thread, once per message posted by requestFrame.
     */
    private class CompressionCallback implements Handler.Callback {
        private int compressedSize;

        @Override
        public boolean handleMessage(final Message msg) {
            synchronized (compressionLock) {
                // Waits only if no swap happened since the last compression. An interrupt is
                // logged and compression goes ahead.
                if (!bufferReady) {
                    try {
                        compressionLock.wait();
                    } catch (InterruptedException e) {
                        DeepHmiLog.logWarning(DeepHmiLog.LogCategory.ScreenCapturing, "ScreenCaptureManager/Buffer swapping failed", e);
                    }
                }
            }
            // Holding bufferLock blocks swapBuffers and attribute updates while the front buffer
            // is compressed.
            synchronized (bufferLock) {
                if (frontBuffer != null) {
                    try {
                    	// Returns without sendFrame; frameRequested is cleared so a later requestFrame
                    	// can post again once shared memory is obtained.
                    	if (sharedMemory == null) {
                    		DeepHmiLog.logError(logCategory, "ScreenCaptureManager/SharedMemoryFile is null. Compression not started!");
                    		frameRequested = false;
                    		return true;
                    	}
                        compressedSize = compressor.compress(frontBuffer, sharedMemory);
                    } catch (final IOException e) {
                        DeepHmiLog.logError(logCategory, "CompressionCallback/ compression failed.", e);
                    }
                    sendFrame(compressedSize, compressor.getCompressionType());
                    // Cleared so the next request waits for a new swap.
                    bufferReady = false;
                } else {
                    DeepHmiLog.logError(logCategory, "ScreenCaptureManager/FrontBuffer is null. Compression not started!");
                }
            }
            return true;
        }
    }
}
