/*
 * Builds one reusable framebuffer update packet from the client's screen and pixel settings, then
 * fills it with frame data on each setFrameData call. The constructor fixes a single rectangle
 * covering the whole screen and derives the maximum frame size. setFrameData checks incoming bytes
 * against that size and chooses the compression type through resolveDefault. It returns this same
 * object, so each call replaces the previous frame's data.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Constructs the stream packet from the supplied data to be sent to the client.
 */
public class FrameStreamWriter extends PacketFramebufferUpdateV12x {

    /** Log category. */
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinProtocol;

    /**
     * The predefined frame buffer size, gets computed from the known size of the screen.
     */
    private final int frameBufferSize;

    /**
     * The frame compression type of the client.
     */
    private int compressionType;

    public FrameStreamWriter(ClientDataV12x clientData) {
        if (clientData == null) {
            throw new IllegalArgumentException("clientData must be not null.");
        }

        updateRect.count.setValue(1);
        updateRect.rectangles = new FrameRectangleV12x[1];
        updateRect.rectangles[0] = new FrameRectangleV12x();
        updateRect.rectangles[0].sequence.left.setValue(0);
        updateRect.rectangles[0].sequence.top.setValue(0);
        updateRect.rectangles[0].sequence.bottom.setValue(clientData.getHeight());
        updateRect.rectangles[0].sequence.right.setValue(clientData.getWidth());
        updateRect.rectangles[0].length.setValue(0);
        updateRect.rectangles[0].left.setValue(100);
        updateRect.rectangles[0].top.setValue(100);
        updateRect.rectangles[0].name.frameFlags = clientData.getEndianness();
        updateRect.rectangles[0].name.frameMode = clientData.getPixelFormat();

        updateRect.rectangles[0].name.options.setValue(clientData.getPixelEndianness());
        int screenHeight = clientData.getHeight();
        int screenWidth = clientData.getWidth();
        // Computed in long so large screens cannot overflow int: 800 x 480 in RGB565 gives 768000
        // bytes, while 50000 x 50000 x 4 exceeds Integer.MAX_VALUE and is rejected below.
        long bufferSize = (long) screenHeight * (long) screenWidth * bytesPerPixel(clientData.getPixelFormat());
        if (screenHeight < 0 || screenWidth < 0 || bufferSize > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid screen size, width: " + screenWidth + ", height: " + screenHeight);
        }
        frameBufferSize = (int) bufferSize;
        updateRect.rectangles[0].data = new byte[frameBufferSize];
        compressionType = clientData.getFrameCompression();
    }

    private int bytesPerPixel(final int pixelFormat) {
        // Format 2 takes 2 bytes per pixel; every other value, unknown ones included, takes 4.
        int bytesPerPixel = 4;
        switch (pixelFormat) {
        case 2: // RGB565
            bytesPerPixel = 2;
            break;
        default:
            break;
        }

        return bytesPerPixel;
    }

    public PacketFramebufferUpdateV12x setFrameData(byte[] frameData, int compressionType) {
        if (frameData == null) {
            throw new IllegalArgumentException("stream can't be null.");
        }

        /* use the given compression if set, the type from ClientInit otherwise */
        updateRect.rectangles[0].name.frameType = resolveDefault(this.compressionType, compressionType);

        int dataSize = frameData.length;
        if (dataSize > frameBufferSize) {
            throw new IllegalArgumentException("dataSize can't be greater than the frame buffer size, frame buffer size: "
                    + frameBufferSize + ", dataSize: " + dataSize);
        }

        // The array is stored by reference, replacing the preallocated buffer; length carries the
        // actual byte count, which may be less than frameBufferSize.
        updateRect.rectangles[0].data = frameData;
        updateRect.rectangles[0].length.setValue(frameData.length);

        return this;
    }

    static int resolveDefault(int defaultCompressionType, int compressionType) {
        // A nonzero requested type wins; 0 falls back to the client default, and if that is 0 too,
        // to 4, which compressionTypeName labels Uncompressed. E.g. (1, 0) gives 1, (1, 2) gives
        // 2, (0, 0) gives 4.
        int resultCompressionType = compressionType;
        if (compressionType == 0) {
            /* use a nonempty default as fallback */
            if (defaultCompressionType == 0) {
                resultCompressionType = 4;
            } else {
                resultCompressionType = defaultCompressionType;
            }
        }
        return resultCompressionType;
    }
}
