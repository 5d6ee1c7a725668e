/*
 * Encodes a bitmap into a caller's byte array in one of three forms: JPEG through Android's bitmap
 * compressor, the raw pixels repacked into RGB565 or a 32 bit layout, or those repacked pixels
 * deflated. compress picks the branch by compression type, builds the whole result in a fresh
 * array and copies it into the output only when it fits. toPixelFormat and put do the repacking
 * and byte ordering, and deflate runs a ZLIB stream over the repacked bytes. One stateless
 * instance is shared, and a separate static helper reads the native address of a direct buffer.
 */
package com.bosch.myspin.serversdk.compression;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;

/**
 * Compresses bitmaps into the frame formats of the head unit: the pixels in the head unit's pixel
 * format and endianness, either as they are, deflated (ZLIB) or as JPEG.
 */
public final class NativeCompressionHandler {

    /** Compression type JPEG. */
    public static final int COMPRESSION_JPEG = 1;

    /** Compression type ZLIB. */
    public static final int COMPRESSION_ZLIB = 2;

    /** JPEG quality of the frames and icons. */
    private static final int JPEG_QUALITY = 80;

    /**
     * Carries no state, so every caller gets this same instance.
     */
    private static final NativeCompressionHandler INSTANCE = new NativeCompressionHandler();

    private NativeCompressionHandler() {
    }

    public static NativeCompressionHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Compresses the bitmap into {@code output}.
     *
     * @param bitmap          the bitmap to compress
     * @param output          the buffer the result is written to
     * @param outputSize      the number of bytes of {@code output} that may be used
     * @param offset          where in {@code output} the result starts
     * @param compressionType 1 JPEG, 2 ZLIB, otherwise none
     * @param pixelFormat     2 RGB565, 3 ARGB8888, 4 RGBA8888 (not used for JPEG)
     * @param pixelEndianness 1 big endian, otherwise little endian (not used for JPEG)
     * @return the number of bytes written, 0 if the result does not fit into {@code outputSize}
     */
    public int compress(Bitmap bitmap, byte[] output, int outputSize, int offset, int compressionType,
                        int pixelFormat, int pixelEndianness) {
        final byte[] result;
        // JPEG ignores pixelFormat and pixelEndianness, because the encoder produces its own byte
        // stream at quality 80.
        if (compressionType == COMPRESSION_JPEG) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            result = stream.toByteArray();
        } else {
            byte[] pixels = toPixelFormat(bitmap, pixelFormat, pixelEndianness);
            if (compressionType == COMPRESSION_ZLIB) {
                result = deflate(pixels);
            } else {
                result = pixels;
            }
        }
        // The space left after offset decides the fit: with outputSize 1000 and offset 200, a 900
        // byte result gives 0 and output stays unchanged.
        if (result.length > outputSize - offset) {
            return 0;
        }
        System.arraycopy(result, 0, output, offset, result.length);
        return result.length;
    }

    /**
     * @return the address of the direct buffer's memory
     */
    public static long getBufferAddressNative(ByteBuffer buffer) {
        try {
            // Reads the private address field of java.nio.Buffer through sun.misc.Unsafe:
            // objectFieldOffset gives where that field sits in a buffer object, and getLong reads
            // it from the given buffer.
            Field address = Buffer.class.getDeclaredField("address");
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            // theUnsafe is a private static field, hence setAccessible and get with a null
            // receiver.
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Class<?> unsafeClass = unsafe.getClass();
            long fieldOffset = (Long) unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe, address);
            return (Long) unsafeClass.getMethod("getLong", Object.class, long.class).invoke(unsafe, buffer, fieldOffset);
        } catch (ReflectiveOperationException e) {
            // Any lookup or invocation failure comes out as an unchecked IllegalStateException.
            throw new IllegalStateException("address of the buffer not readable", e);
        }
    }

    /**
     * Writes the pixels row by row in the given format: RGB565 as 16 bit, ARGB8888 and RGBA8888 as
     * 32 bit values, each in the given byte order.
     */
    static byte[] toPixelFormat(Bitmap bitmap, int pixelFormat, int pixelEndianness) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] argb = new int[width * height];
        // The stride equals the width, so argb holds the pixels packed row after row as ARGB ints.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        final boolean bigEndian = pixelEndianness == 1;
        // Only format 2 uses 2 bytes per pixel; every value other than 2 and 4, including 3, is
        // written as plain ARGB in 4 bytes.
        final int bytesPerPixel = (pixelFormat == 2) ? 2 : 4;
        final byte[] out = new byte[argb.length * bytesPerPixel];
        int pos = 0;
        for (int color : argb) {
            if (pixelFormat == 2) {
                // Keeps the top 5 red, 6 green and 5 blue bits: 0xFFFF8040 gives 0xF800 | 0x0400 |
                // 0x0008 = 0xFC08, and the masks drop the alpha bits that the arithmetic shifts
                // carry down.
                int value = ((color >> 8) & 0xF800) | ((color >> 5) & 0x07E0) | ((color >> 3) & 0x001F);
                pos = put(out, pos, value, 2, bigEndian);
            } else if (pixelFormat == 4) {
                // Rotates alpha from the top byte to the bottom, so ARGB 0x11223344 becomes RGBA
                // 0x22334411.
                pos = put(out, pos, (color << 8) | (color >>> 24), 4, bigEndian);
            } else {
                pos = put(out, pos, color, 4, bigEndian);
            }
        }
        return out;
    }

    private static int put(byte[] out, int pos, int value, int size, boolean bigEndian) {
        for (int i = 0; i < size; i++) {
            // Big endian writes the most significant byte first: 0x11223344 gives 11 22 33 44, and
            // little endian gives 44 33 22 11.
            int shift = bigEndian ? (size - 1 - i) * 8 : i * 8;
            out[pos + i] = (byte) (value >>> shift);
        }
        return pos + size;
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // finish marks the input as complete; without it finished would not turn true and the loop
        // would not end.
        deflater.finish();
        // The initial capacity guesses a quarter of the input, for example 192064 for 768000
        // bytes, and the stream grows as needed.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length / 4 + 64);
        byte[] chunk = new byte[64 * 1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(chunk);
            stream.write(chunk, 0, count);
        }
        // end frees the deflater's native memory at once instead of leaving it to garbage
        // collection.
        deflater.end();
        return stream.toByteArray();
    }
}
