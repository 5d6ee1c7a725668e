/*
 * IconCompressor.compressIcon is checked with a solid red bitmap for raw and decodable output. A
 * zero width, a 30000-pixel square and a null bitmap must each give a zero-length array rather
 * than an exception.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App icons for the head unit: scaled to the asked size and compressed as the head unit asks, an
 * empty icon for sizes that cannot be.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamIconCompressorTest {

    @Test
    public void iconsAreScaledAndCompressedAsTheHeadUnitAsks() {
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        IconCompressor compressor = new IconCompressor();

        byte[] raw = compressor.compressIcon(icon, 48, 48, 0, 2, 0);
        // Raw output takes 2 bytes a pixel, 4608 bytes for 48 by 48; red in RGB565 is 0xF800, so
        // little-endian order puts 0x00 first.
        assertEquals(48 * 48 * 2, raw.length);
        assertEquals(0x00, raw[0]);          // RGB565 red, little endian
        assertEquals((byte) 0xF8, raw[1]);

        byte[] jpeg = compressor.compressIcon(icon, 48, 48, 1, 3, 0);
        // The output for the other format arguments must decode back to a 48 by 48 bitmap.
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(48, decoded.getWidth());
        assertEquals(48, decoded.getHeight());
    }

    @Test
    public void impossibleSizesGiveAnEmptyIcon() {
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        IconCompressor compressor = new IconCompressor();
        assertEquals(0, compressor.compressIcon(icon, 0, 48, 0, 2, 0).length);
        assertEquals(0, compressor.compressIcon(icon, 30000, 30000, 0, 3, 0).length);
        assertEquals(0, compressor.compressIcon(null, 48, 48, 0, 3, 0).length);
    }
}
