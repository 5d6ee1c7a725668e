package com.bosch.myspin.keyboardlib;

/**
 * Framebuffer update packet carrying a single raw frame rectangle.
 */

public class BitmapFrameEncoder extends PacketFramebufferUpdateV11x {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinProtocol;
    private int defaultBpp;
    private final int frameBufferSize;

    /**
     * Sets up exactly one rectangle at origin 0,0 covering the full client width and height.
     */
    public BitmapFrameEncoder(final ClientDataV11x clientData) {
        if (clientData == null) {
            throw new IllegalArgumentException("clientData must be not null.");
        }
        // one rectangle to update
        this.region.count.setValue(1);
        // create one frame rectangle object
        this.region.rectangles = new FrameRectangle[1];
        // allocate frame rectangle
        this.region.rectangles[0] = new FrameRectangle();
        region.rectangles[0].rectHeader.left.setValue(0);
        region.rectangles[0].rectHeader.top.setValue(0);
        region.rectangles[0].rectHeader.right.setValue(clientData.getWidth());
        region.rectangles[0].rectHeader.bottom.setValue(clientData.getHeight());
        region.rectangles[0].count.setValue(0);
        region.rectangles[0].origin.setValue(100);
        region.rectangles[0].size.setValue(100);
        region.rectangles[0].properties.flags = clientData.getPixelEndianness();
        region.rectangles[0].properties.style = clientData.getPixelFormatId();
        region.rectangles[0].properties.extra.setValue(clientData.getPixelFormat());

        // allocate frame rectangle data based on a frame buffer size
        frameBufferSize = clientData.getWidth() * clientData.getHeight() * bytesPerPixel(clientData.getPixelFormatId());
        region.rectangles[0].payload = new byte[frameBufferSize];

        defaultBpp = clientData.getFrameCompression();
    }

    /**
     * Only id 2 counts as 2 bytes per pixel; every other id, including unknown ones, counts as 4.
     */
    private int bytesPerPixel(int encoding) {
        final int value;
        switch (encoding) {
            case 2:
                value = 2;
                break;
            default:
                value = 4;
        }
        return value;
    }

    /**
     * Puts the given raw frame into the frame rectangle, replacing the entire payload.
     *
     * @param frame byte array
     * @param bpp   bytes per pixel of the frame content, 0 to use the client's default
     */

    public PacketFramebufferUpdateV11x setFrame(final byte[] frame, int bpp) {
        // Frames smaller than the buffer are accepted, and the count is set to their length. The
        // array is stored by reference, and each call overwrites this same packet object that is
        // returned.
        if (frame == null) {
            throw new IllegalArgumentException("stream can't be null.");
        }
        // update framebuffer size (in bytes per pixel)
        if (bpp == 0) {
            // A zero client default falls back to 4 bytes per pixel.
            if (defaultBpp == 0) {
                this.region.rectangles[0].properties.mode = 4;
            } else {
                this.region.rectangles[0].properties.mode = defaultBpp; // actual client screen format bpp
            }
        } else {
            this.region.rectangles[0].properties.mode = bpp;
        }
        final int dataSize = frame.length;
        if (dataSize > frameBufferSize) {
            throw new IllegalArgumentException("dataSize can't be greater than the frame buffer size, frame buffer size: " + frameBufferSize + ", dataSize: " + dataSize);
        }
        this.region.rectangles[0].payload = frame;
        this.region.rectangles[0].count.setValue(frame.length);
        return this;
    }

}
