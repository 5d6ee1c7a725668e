/*
 * Checks FrameCompressor's choice of compression and its output for the head unit's pixel formats,
 * byte orders and compressions. Frames are written through a Memory object that copies each frame
 * to offset 0, and compress() returns only the first size bytes, so one Memory is reused across
 * calls without earlier frames showing through. Raw frames are compared byte for byte, ZLIB frames
 * are inflated back and JPEG frames are decoded, and a frame that does not fit must fail with
 * IOException.
 */
package com.bosch.myspin.serversdk.compression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bosch.myspin.keyboardlib.MemoryBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.Inflater;

/**
 * The frame compression of the app's side: which compression a session gets, and the frames in the
 * head unit's pixel formats, deflated or as JPEG, written to the shared memory.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamFrameCompressorTest {

    /** The memory as the service's shared memory writer fills it: from the start on each frame. */
    private static class Memory implements MemoryBuffer {
        final byte[] bytes;

        Memory(int size) {
            bytes = new byte[size];
        }

        @Override
        public int getSize() {
            return bytes.length;
        }

        @Override
        public void write(byte[] data) {
            // Copies to offset 0 every time. A frame longer than the array would throw
            // ArrayIndexOutOfBoundsException here, not IOException.
            System.arraycopy(data, 0, bytes, 0, data.length);
        }

        @Override
        public long getAddress() {
            return 0;
        }

        @Override
        public void unmap() {
        }
    }

    private static Bitmap redThenBlue() {
        // Two pixels, red then blue, so every output byte can be written out in the assertions.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.BLUE);
        return bitmap;
    }

    private static byte[] compress(int pixelFormat, int endianness, int compression, Bitmap frame, Memory memory)
            throws IOException {
        // Width and height are taken from the frame, so the compressor is sized for exactly this
        // frame.
        FrameCompressor compressor = new FrameCompressor(NativeCompressionHandler.getInstance(),
                frame.getWidth(), frame.getHeight(), pixelFormat, endianness, false);
        // The first two arguments are 0, and only the third picks the compression.
        compressor.setCompression(0, 0, compression);
        int size = compressor.compress(frame, memory);
        // Only size bytes are kept, since the memory may still hold bytes from a longer earlier
        // frame.
        return Arrays.copyOf(memory.bytes, size);
    }

    @Test
    public void compressionIsTheServicesTypeElseTheOverrideElseTheBestSupported() {
        // A nonzero third argument wins regardless of the others. Otherwise a nonzero second
        // argument is used, except that 4 gives 0. Otherwise the first argument decides: 3 gives
        // 1, 6 gives 2 and 4 gives 0.
        assertEquals(2, FrameCompressor.selectCompressionType(1, 1, 2));
        assertEquals(2, FrameCompressor.selectCompressionType(1, 2, 0));
        assertEquals("override 4 is uncompressed", 0, FrameCompressor.selectCompressionType(3, 4, 0));
        assertEquals("JPEG before ZLIB", 1, FrameCompressor.selectCompressionType(3, 0, 0));
        assertEquals(2, FrameCompressor.selectCompressionType(6, 0, 0));
        assertEquals(0, FrameCompressor.selectCompressionType(4, 0, 0));
    }

    @Test
    public void rawFramesAreInTheHeadUnitsPixelFormatAndByteOrder() throws IOException {
        Memory memory = new Memory(8);
        // Format 2 uses two bytes per pixel, red 0xF800 and blue 0x001F. Endianness 1 puts the
        // high byte first and endianness 0 puts the low byte first.
        assertArrayEquals(new byte[] {(byte) 0xF8, 0x00, 0x00, 0x1F}, compress(2, 1, 0, redThenBlue(), memory));
        assertArrayEquals(new byte[] {0x00, (byte) 0xF8, 0x1F, 0x00}, compress(2, 0, 0, redThenBlue(), memory));
        // Formats 3 and 4 use four bytes per pixel, so the two pixels fill the 8-byte memory
        // exactly.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFF, 0, 0, (byte) 0xFF, 0, 0, (byte) 0xFF},
                compress(3, 1, 0, redThenBlue(), memory));
        assertArrayEquals(new byte[] {(byte) 0xFF, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0},
                compress(4, 0, 0, redThenBlue(), memory));
    }

    @Test
    public void zlibFramesInflateToThePixelsAndJpegFramesDecodeInTheFrameSize() throws Exception {
        // 8192 bytes, room for 64 x 32 pixels at four bytes each.
        Memory memory = new Memory(64 * 32 * 4);
        Bitmap frame = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);

        byte[] zlib = compress(2, 1, 2, frame, memory);
        Inflater inflater = new Inflater();
        inflater.setInput(zlib);
        // The inflated size must be exactly 64 * 32 * 2 = 4096 bytes, the whole RGB565 frame.
        byte[] pixels = new byte[64 * 32 * 2];
        assertEquals(pixels.length, inflater.inflate(pixels));
        // The last pixel's high byte is 0xF8, showing red runs to the end of the frame.
        assertEquals((byte) 0xF8, pixels[pixels.length - 2]);

        // The same memory is reused, and compress returns just the JPEG bytes.
        byte[] jpeg = compress(2, 1, 1, frame, memory);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(64, decoded.getWidth());
        assertEquals(32, decoded.getHeight());
    }

    @Test
    public void aFrameLargerThanTheSharedMemoryIsRefused() {
        try {
            // Format 3 needs 2 * 4 = 8 bytes. With only 4 bytes of memory the compressor has to
            // refuse with IOException itself, since Memory.write would fail with a different
            // exception.
            compress(3, 0, 0, redThenBlue(), new Memory(4));
            fail("8 bytes of pixels must not go into 4 bytes of memory");
        } catch (IOException expected) {
            // the frame is not sent
        }
    }
}
