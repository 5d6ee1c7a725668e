/*
 * Scales a Bitmap to a requested size, passes it to NativeCompressionHandler and returns only the
 * bytes the handler reports as written. The output buffer is sized at four bytes per pixel. A null
 * bitmap, non-positive dimensions, or a four-byte buffer larger than Integer.MAX_VALUE give an
 * empty array instead. The name helpers only turn numeric codes into text for the debug log.
 */
package com.bosch.myspin.keyboardlib;

import android.graphics.Bitmap;

import com.bosch.myspin.serversdk.compression.NativeCompressionHandler;

import java.util.Arrays;

/**
 * Compresses app icons by means of a {@link NativeCompressionHandler} instance.
 */
class IconCompressor {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.DeepHMIIntegration;

    /**
     * Taken from NativeCompressionHandler.getInstance(). The constructor assigns it again from the
     * same call.
     */
    private NativeCompressionHandler compressionHandler = NativeCompressionHandler.getInstance();

    IconCompressor() {
        compressionHandler = NativeCompressionHandler.getInstance();
    }

    /**
     * Compresses the Bitmap with provided parameters.
     *
     * @param inputBitmap
     *          Bitmap to compress.
     * @param width
     *          Image width.
     * @param height
     *          Image height.
     * @param compressionType
     *          Compression type (1 JPEG, 2 ZLIB, otherwise none).
     * @param pixelFormat
     *          Pixel format (2 RGB565, 3 ARGB8888, 4 RGBA8888).
     * @param pixelEndianness
     *          Pixel endianness (1 big endian, otherwise little endian).
     * @return Compressed byte buffer for the input icon. For invalid input parameters the buffer size will be 0.
     */
    byte[] compressIcon(Bitmap inputBitmap, int width, int height, int compressionType, int pixelFormat, int pixelEndianness) {
        DeepHmiLog.logDebug(logCategory, "IconCompressor/compressIcon with compressionType: "
                + compressionTypeName(compressionType) + " pixel format:" + pixelFormatName(pixelFormat)
                + " pixel endianness: " + endiannessName(pixelEndianness));
        byte[] resultingBuffer;
        // The product is computed in long so it cannot wrap. For example, 30000 x 20000 x 4 =
        // 2,400,000,000 exceeds Integer.MAX_VALUE (2,147,483,647) and yields an empty buffer
        // instead of a wrapped int size.
        if (inputBitmap != null && width > 0 && height > 0
                && (long) width * (long) height * 4L <= Integer.MAX_VALUE) {
            int outputBufferSize = calculateBufferSize(width, height);
            byte[] outputBuffer = new byte[outputBufferSize];

            // Scaled without filtering to exactly width by height, the size the output buffer was
            // computed for.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(inputBitmap, width, height, false);
            // Writes from offset 0 of the output buffer; the returned count is the compressed
            // length.
            int bytesWritten = compressionHandler.compress(resizedBitmap, outputBuffer, outputBufferSize, 0,
                    compressionType, pixelFormat, pixelEndianness);
            DeepHmiLog.logDebug(logCategory, "IconCompressor/compressIcon result buffer size: " +
                    bytesWritten);
            // Trims the worst-case buffer to the bytesWritten count reported by the handler.
            resultingBuffer = Arrays.copyOf(outputBuffer, bytesWritten);
        } else {
            DeepHmiLog.logDebug(logCategory, "IconCompressor/compressIcon detected invalid input parameters, will return empty buffer");
            resultingBuffer = new byte[0];
        }
        return resultingBuffer;
    }

    private static int calculateBufferSize(int width, int height) {
        // Four bytes per pixel covers the 32-bit formats uncompressed. The int product cannot
        // overflow here only because compressIcon checks it in long first.
        return width * height * 4;
    }

    private static String endiannessName(int pixelEndianness) {
        return pixelEndianness == 1 ? "BigEndian" : "LittleEndian";
    }

    /**
     * Log-only names. Unknown codes are still passed to the compressor unchanged.
     */
    private static String pixelFormatName(int pixelFormat) {
        String nativeFormatName;
        switch (pixelFormat) {
            case 2:
                nativeFormatName = "RGB565";
                break;
            case 3:
                nativeFormatName = "ARGB8888";
                break;
            case 4:
                nativeFormatName = "RGBA8888";
                break;
            default:
                nativeFormatName = "UnknownFormat";
                break;
        }
        return nativeFormatName;
    }

    private static String compressionTypeName(int compressionFormat) {
        String compressionTypeName;
        switch (compressionFormat) {
            case 1:
                compressionTypeName = "JPEG";
                break;
            case 2:
                compressionTypeName = "ZLIB";
                break;
            default:
                compressionTypeName = "NONE";
                break;
        }
        return compressionTypeName;
    }
}
