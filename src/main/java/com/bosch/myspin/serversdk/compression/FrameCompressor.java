/*
 * Holds the head unit's frame size, pixel format, endianness and the chosen compression, and turns
 * each captured bitmap into a compressed frame in the service's shared memory. The constructor and
 * setFrameAttributes set the frame layout, and setCompression picks the compression for the
 * session. After that, compress is called once per frame and reuses one output array sized to the
 * memory. The encoding itself is done by the NativeCompressionHandler, and release drops the array
 * until the next compress allocates it again.
 */
package com.bosch.myspin.serversdk.compression;

import android.graphics.Bitmap;

import com.bosch.myspin.keyboardlib.MemoryBuffer;

import java.io.IOException;
import java.util.Arrays;

/**
 * Compresses the captured frames of this app into the shared memory of the mySPIN service, in the
 * head unit's frame size, pixel format and the compression selected for the session.
 */
public class FrameCompressor {

    /**
     * Does the encoding; compress hands it the scaled bitmap and this object's format values.
     */
    private final NativeCompressionHandler compressionHandler;

    /**
     * Target frame size; frames of any other size are scaled to it before encoding.
     */
    private int width;
    private int height;
    private int pixelFormat;
    private int pixelEndianness;

    /**
     * Stays 0, which means uncompressed, until setCompression is called.
     */
    private int compressionType;

    /** Output buffer for one compressed frame, sized to the shared memory. */
    private byte[] output;

    public FrameCompressor(NativeCompressionHandler compressionHandler, int width, int height, int pixelFormat,
                           int pixelEndianness, boolean newPixelFormat) {
        this.compressionHandler = compressionHandler;
        setFrameAttributes(width, height, pixelFormat, pixelEndianness, newPixelFormat);
    }

    /**
     * @param newPixelFormat whether the captured bitmaps have another config than the one the pixel
     *                       format maps to; the pixels are always converted from the bitmap's colors,
     *                       so any config is taken
     */
    public void setFrameAttributes(int width, int height, int pixelFormat, int pixelEndianness, boolean newPixelFormat) {
        this.width = width;
        this.height = height;
        this.pixelFormat = pixelFormat;
        this.pixelEndianness = pixelEndianness;
    }

    public void setCompression(int supportedCompressions, int overrideCompression, int compressionType) {
        this.compressionType = selectCompressionType(supportedCompressions, overrideCompression, compressionType);
    }

    /**
     * @return the compression the frames are compressed with: 1 JPEG, 2 ZLIB, 0 none
     */
    public int getCompressionType() {
        return compressionType;
    }

    /**
     * Picks the compression of the frames. A compression type handed over by the service is taken as
     * it is. Otherwise the head unit's override wins (4, uncompressed, gives 0), else JPEG or ZLIB
     * when supported, else none.
     *
     * @param supportedCompressions the supported compressions of the head unit, bit coded (1 JPEG, 2 ZLIB, 4 none)
     * @param overrideCompression   the compression the head unit asks for, 0 if none
     * @param compressionType       the compression type given by the service, 0 if none
     * @return 1 JPEG, 2 ZLIB, 0 none
     */
    public static int selectCompressionType(int supportedCompressions, int overrideCompression, int compressionType) {
        if (compressionType != 0) {
            return compressionType;
        }
        // An override of 4 maps to 0 because 4 is the bit for uncompressed, while the return codes
        // use 0 for it; any other override, such as 2, is returned as it is, whatever
        // supportedCompressions holds.
        if (overrideCompression != 0) {
            return overrideCompression == 4 ? 0 : overrideCompression;
        }
        // JPEG is checked before ZLIB, so supported 3 gives 1, and only values like 2 or 6 without
        // the 1 bit give 2.
        if ((supportedCompressions & 1) == 1) {
            return 1;
        }
        if ((supportedCompressions & 2) == 2) {
            return 2;
        }
        return 0;
    }

    /**
     * Compresses the frame and writes it to the start of the memory.
     *
     * @return the size of the compressed frame in bytes
     * @throws IOException if the frame could not be written or does not fit into the memory
     */
    public int compress(Bitmap frame, MemoryBuffer memory) throws IOException {
        // Reallocated only when the memory size changes or after release, so frames of a steady
        // session reuse one array, whose length caps the compressed size.
        if (output == null || output.length != memory.getSize()) {
            output = new byte[memory.getSize()];
        }
        Bitmap source = frame;
        // Scaled with filtering so the handler always gets exactly width by height pixels, which
        // the uncompressed byte count depends on.
        if (frame.getWidth() != width || frame.getHeight() != height) {
            source = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        int size = compressionHandler.compress(source, output, output.length, 0, compressionType, pixelFormat,
                pixelEndianness);
        // The handler signals an overflow by returning 0. For example, an 800 by 480 RGB565 frame
        // with no compression needs 768000 bytes and gives 0 against any smaller memory.
        if (size == 0) {
            throw new IOException("FrameCompressor/compressed frame does not fit into " + output.length + " bytes");
        }
        // The copy trims the array to the compressed length so only those bytes are written.
        memory.write(Arrays.copyOf(output, size));
        return size;
    }

    /**
     * Frees the buffer of the compressed frames.
     */
    public void release() {
        // The next compress call allocates a new array, so frames may still follow a release.
        output = null;
    }
}
