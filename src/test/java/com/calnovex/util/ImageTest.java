/*
 * Checks Image.genImage for the NONE, BOX and GAUSSIAN filters and Image.genMipMap on tiny images
 * in both formats, with the expected bytes read as unsigned values from 0 to 255.
 */
package com.calnovex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ImageTest {

    /**
     * Values above 127 wrap to negative bytes here, so 250 is stored as -6.
     */
    private static byte[] bytes(int... values) {
        final byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void noneHandsBackTheSameArray() {
        final byte[] pixels = bytes(1, 2, 3, 4);
        assertSame(pixels, Image.genImage(Image.Format.RGBA8888, Image.Filter.NONE, pixels, 1, 1));
        assertSame(pixels, Image.genImage(Image.Format.RGB888, Image.Filter.NONE, pixels, 1, 1));
    }

    /**
     * A row of six pixels: each mean covers the taps within two columns, fewer at the borders.
     */
    @Test
    public void boxAveragesEveryChannelOverTheTapsInsideTheImage() {
        final byte[] rgb = bytes(0, 250, 9, 10, 200, 9, 20, 250, 9, 30, 200, 9, 40, 250, 9, 50, 200, 9);
        final byte[] input = rgb.clone();
        // Red of pixel 0 averages pixels 0 to 2: 30 / 3 = 10; pixel 2 takes all of 0 to 4: 100 / 5
        // = 20. Green of pixel 5 is (200 + 250 + 200) / 3 = 216.7, cut to 216.
        assertArrayEquals(bytes(10, 233, 9, 15, 225, 9, 20, 230, 9, 30, 220, 9, 35, 225, 9, 40, 216, 9),
                Image.genImage(Image.Format.RGB888, Image.Filter.BOX, rgb, 6, 1));
        // BOX leaves the input array unchanged.
        assertArrayEquals(input, rgb);

        final byte[] rgba = bytes(0, 0, 0, 255, 30, 30, 30, 0, 60, 60, 60, 255);
        // All three pixels lie within two columns of each other, so each becomes the mean: (0 + 30
        // + 60) / 3 = 30 and alpha (255 + 0 + 255) / 3 = 170.
        assertArrayEquals(bytes(30, 30, 30, 170, 30, 30, 30, 170, 30, 30, 30, 170),
                Image.genImage(Image.Format.RGBA8888, Image.Filter.BOX, rgba, 3, 1));
    }

    @Test
    public void gaussianKeepsAPlainImagePlainInBothFormats() {
        final byte[] rgb = new byte[3 * 4 * 3];
        java.util.Arrays.fill(rgb, (byte) 200);
        assertArrayEquals(rgb.clone(), Image.genImage(Image.Format.RGB888, Image.Filter.GAUSSIAN, rgb, 4, 3));
        final byte[] rgba = new byte[4 * 3 * 4];
        java.util.Arrays.fill(rgba, (byte) 200);
        assertArrayEquals(rgba.clone(), Image.genImage(Image.Format.RGBA8888, Image.Filter.GAUSSIAN, rgba, 3, 4));
    }

    @Test
    public void mipMapsHalveOddSidesDownwardAndAverageTwoByTwo() {
        // A 5 by 3 image whose red holds the pixel index times 10 and whose blue is 255.
        final byte[] rgb = new byte[3 * 5 * 3];
        for (int pixel = 0; pixel < 15; pixel++) {
            rgb[pixel * 3] = (byte) (pixel * 10);
            rgb[pixel * 3 + 2] = (byte) 255;
        }
        // Rows 0 and 1 of columns 0 to 3: (0 + 10 + 50 + 60) / 4 and (20 + 30 + 70 + 80) / 4.
        assertArrayEquals(bytes(30, 0, 255, 50, 0, 255), Image.genMipMap(Image.Format.RGB888, rgb, 5, 3));
        final byte[] rgba = bytes(10, 11, 12, 13, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11);
        // A 2 by 2 image gives one pixel: red (10 + 11 + 11 + 11) / 4 = 10 after truncation.
        assertArrayEquals(bytes(10, 11, 11, 11), Image.genMipMap(Image.Format.RGBA8888, rgba, 2, 2));
        // A side of 1 halves to 0, so the result is empty.
        assertEquals(0, Image.genMipMap(Image.Format.RGBA8888, rgba, 1, 4).length);
    }
}
