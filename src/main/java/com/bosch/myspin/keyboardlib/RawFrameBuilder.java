package com.bosch.myspin.keyboardlib;

/**
 * This packet builder is used to encapsulate a byte stream into a PacketFramebufferUpdate.<br>
 * It always returns a PacketFramebufferUpdate with one rectangle. That rectangle byte array will have the same
 * size as the byte stream. In addition, that rectangle will start at zero and its whole heigth and
 * width.<br>
 * The pixel format value 2 uses two bytes per pixel, every other value four bytes per pixel.
 */
public class RawFrameBuilder extends PacketFramebufferUpdate {

    private static final DeepHmiLog.LogCategory LOG_CATEGORY = DeepHmiLog.LogCategory.MySpinProtocol;

    // Frame Rectangle total size
    private final int frameSize;

    /**
     * Create a raw frame builder
     *
     * @param width          width of skin (in pixels)
     * @param height         height of skin (in pixels)
     * @param bytesPerPixel  pixel format value; 2 results in two bytes per pixel, any other value in four
     */
    public RawFrameBuilder(int width, int height, int bytesPerPixel) {
        // Zero is accepted and gives an empty frame buffer.
        if (width < 0) {
            throw new IllegalArgumentException("Width has to be a possitive value!");
        }
        if (height < 0) {
            throw new IllegalArgumentException("Height has to be a possitive value!");
        }
        // The frame always has exactly one rectangle, at the origin, covering the whole width and
        // height.
        this.update.count.setValue(1); // One Rectangle
        this.update.entries = new FrameBufferEntry[1];
        this.update.entries[0] = new FrameBufferEntry();
        this.update.entries[0].size.x.setValue(0);
        this.update.entries[0].size.y.setValue(0);
        this.update.entries[0].size.height.setValue(height);
        this.update.entries[0].size.width.setValue(width);
        // dataSize stays 0 until setFrameData() supplies data.
        this.update.entries[0].length.setValue(0);

        // create a frame buffer with the given pixel bufferFormat and frame size
        frameSize = width * height * bytesPerPixel(bytesPerPixel);
        // For example, 800x480 with format 2 gives 768000 bytes, and with any other format 1536000
        // bytes.
        this.update.entries[0].data = new byte[frameSize];
    }

    /**
     * Get the number of bytes needed for a given pixel format
     *
     * @param bytesPerPixel pixel format value; 2 results in two bytes per pixel, any other value in four
     * @return the number of bytes needed per pixel
     */
    private int bytesPerPixel(int bytesPerPixel) {
        // The argument is a format value, not a byte count; only 2 maps to two bytes.
        switch (bytesPerPixel) {
        case 2:
            return  2;

        default:
            return 4;
        }
    }

    /**
     * Delivers a packet with one rectangle which has the same dimensions as the skin size.
     * 
     * @param data
     *            the raw frame to set as data of the frame to send
     * @return the packet with one rectangle which has the same dimensions as the skin size
     */
    public PacketFramebufferUpdate setFrameData(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("stream can't be null.");
        }
        int dataSize = data.length;

        // Shorter data is accepted. The bounds keep the full size while dataSize records the
        // actual length.
        if (dataSize > frameSize) {
            throw new IllegalArgumentException("dataSize can't be greater than the frame buffer size, frame "
                    + "buffer size: " + frameSize + ", dataSize: " + dataSize);
        }

        // Rectangle holds a byte array with all the data we need to send
        this.update.entries[0].data = data;
        // The caller's array is stored as is, so later changes to it show up in the packet.
        this.update.entries[0].length.setValue(data.length);
        // The same instance is returned on every call, and each call replaces the previous data.
        return this;
    }

}
