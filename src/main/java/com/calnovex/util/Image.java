/*
 * Smooths packed 8-bit RGB or RGBA pixel buffers with a 5x5 box or binomial Gaussian window, and
 * shrinks them to the next mipmap level by averaging 2x2 blocks. genImage and genMipMap pick a
 * per-format worker from the Format and Filter values, and every worker uses the same layout:
 * pixels stored row by row, bytesPerPixel consecutive bytes each, with pixel (row, column)
 * starting at (row * width + column) * bytesPerPixel. Each worker reads channels as unsigned
 * 0..255, sums them in float, and writes a newly allocated array, truncating each result back into
 * a byte. No fields hold state, so the calls can be made in any order.
 */
package com.calnovex.util;

/**
 * Holds only static methods and nested enums, and its private constructor stops it from being
 * instantiated.
 */
public final class Image {

    private Image() {
    }

    /**
     * The format sets the byte stride per pixel: 3 for RGB888 and 4 for RGBA8888, with channels in
     * the order the enum names give.
     */
    public enum Format {
        RGB888,
        RGBA8888,
    }

    /**
     * BOX and GAUSSIAN both read the same 5x5 window around each pixel, and NONE leaves the buffer
     * as it is.
     */
    public enum Filter {
        BOX,
        GAUSSIAN,
        NONE,
    }

    /**
     * BOX and GAUSSIAN return a new array of stride * width * height bytes, but NONE returns the
     * very array passed in, so changing that result also changes the caller's input. A null format
     * or filter makes the switch throw NullPointerException. The bytes array must hold at least
     * stride * width * height bytes, or reading it throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] genImage(Format format, Filter filter, byte[] bytes,
            int width, int height) {
        switch (format) {
            case RGB888:
                switch (filter) {
                    case BOX:
                        return applyBoxFilterRGB888(bytes, width, height);
                    case GAUSSIAN:
                        return applyGaussianFilterRGB888(bytes, width, height);
                    case NONE:
                    default:
                        return bytes;
                }                
            case RGBA8888:
                switch (filter) {
                    case BOX:
                        return applyBoxFilterRGBA8888(bytes, width, height);
                    case GAUSSIAN:
                        return applyGaussianFilterRGBA8888(bytes, width, height);
                    case NONE:
                    default:
                        return bytes;
                }
            // Returns the input unchanged for any Format constant not handled above.
            default:
                return bytes;
        }
    }

    /**
     * The stride of 3 tells the shared box routine how many channels to average per pixel.
     */
    private static byte[] applyBoxFilterRGB888(byte[] bytes, int width, int height) {
        return applyBoxFilter(bytes, width, height, 3);
    }

    private static byte[] applyBoxFilterRGBA8888(byte[] bytes, int width, int height) {
        return applyBoxFilter(bytes, width, height, 4);
    }

    /**
     * Each channel of a pixel becomes the plain mean over the 5x5 neighbourhood that the Gaussian
     * walks, divided by the number of taps inside the image, so borders average fewer pixels. The
     * byte cast truncates like the Gaussian's, and the input is left untouched.
     */
    private static byte[] applyBoxFilter(byte[] bytes, int width, int height, int bytesPerPixel) {
        // The output size comes from width and height and not from bytes.length, so a longer
        // input's extra bytes are ignored.
        byte[] filtered = new byte[bytesPerPixel * width * height];
        for (int row = 0; row < height; ++row) {
            for (int column = 0; column < width; ++column) {
                final int centerIndex = row * width + column;
                // A fresh sum per channel for each output pixel keeps one pixel's totals from
                // leaking into the next.
                final float[] sums = new float[bytesPerPixel];
                int weight = 0;
                for (int p = row - 2; p <= row + 2; ++p) {
                    for (int q = column - 2; q <= column + 2; ++q) {
                        // Taps outside the image are skipped instead of clamped, so pixel (0,0)
                        // averages a 3x3 block of 9 pixels, a pixel in the middle of the top edge
                        // averages 3x5 = 15, and an interior pixel averages 25.
                        if (p < 0 || q < 0 || p > height - 1 || q > width - 1) {
                            continue;
                        }
                        final int neighbor = (p * width + q) * bytesPerPixel;
                        for (int channel = 0; channel < bytesPerPixel; ++channel) {
                            // Masking with 0xFF reads the byte as unsigned, so a stored -1 adds
                            // 255 and not -1.
                            sums[channel] += bytes[neighbor + channel] & 0xFF;
                        }
                        ++weight;
                    }
                }
                for (int channel = 0; channel < bytesPerPixel; ++channel) {
                    // The centre tap is always inside the image, so weight is at least 1 and the
                    // division is defined. For example, a channel sum of 1000 over 9 corner taps
                    // gives 111.11, which the cast truncates to 111.
                    filtered[centerIndex * bytesPerPixel + channel] = (byte) (sums[channel] / weight);
                }
            }
        }
        return filtered;
    }

    /**
     * Weights each in-range tap of the 5x5 window by the binomial kernel and divides by the total
     * of the weights actually used. Interior pixels therefore divide by 256, and pixels near the
     * border are renormalized over fewer taps instead of coming out darker.
     */
    private static byte[] applyGaussianFilterRGB888(byte[] bytes, int width, int height) {
        // The output is a new array, so later taps still read unfiltered input values from bytes.
        byte[] filtered = new byte[3 * width * height];

        /*
         * 1/256 *
         * | 1  4  6  4 1 |
         * | 4 16 24 16 4 |
         * | 6 24 36 24 6 |
         * | 4 16 24 16 4 |
         * | 1  4  6  4 1 |
         */
        final int[] kernel = { 1,  4,  6,  4, 1,
                               4, 16, 24, 16, 4,
                               6, 24, 36, 24, 6,
                               4, 16, 24, 16, 4,
                               1,  4,  6,  4, 1};

        // The kernel is the outer product of 1 4 6 4 1 with itself, and its entries add up to 16 *
        // 16 = 256.
        for (int row = 0; row < height; ++row) {
            for (int column = 0; column < width; ++column) {
                // Slot i holds the byte offset of the tap at row offset i / 5 - 2 and column
                // offset i % 5 - 2, or -1 when that tap lies outside the image. This is the same
                // row-major order as kernel, so slot 12 is the centre pixel.
                int[] neighbor = new int[25];
                final int centerIndex = row * width + column;
                int p = row - 2;
                int q = column - 2;
                // Each slot tests only the edges its offsets can cross: negative offsets check
                // against 0, positive offsets check against height - 1 or width - 1, and zero
                // offsets need no check on that axis.
                if (p < 0 || q < 0) {
                    neighbor[0] = -1;
                } else{
                    neighbor[0] = (p * width + q) * 3;
                }

                p = row - 2;
                q = column - 1;
                if (p < 0 || q < 0) {
                    neighbor[1] = -1;
                } else {
                    neighbor[1] = (p * width + q) * 3;
                }

                p = row - 2;
                q = column ;
                if (p < 0) {
                    neighbor[2] = -1;
                } else {
                    neighbor[2] = (p * width + q) * 3;
                }

                p = row - 2;
                q = column + 1;
                if (p < 0 || q > width - 1) {
                    neighbor[3] = -1;
                } else {
                    neighbor[3] = (p * width + q) * 3;
                }

                p = row - 2;
                q = column + 2;
                if (p < 0 || q > width - 1) {
                    neighbor[4] = -1;
                } else {
                    neighbor[4] = (p * width + q) * 3;
                }

                p = row - 1;
                q = column - 2;
                if (p < 0 || q < 0) {
                    neighbor[5] = -1;
                } else {
                    neighbor[5] = (p * width + q) * 3;
                }

                p = row - 1;
                q = column - 1;
                if (p < 0 || q < 0) {
                    neighbor[6] = -1;
                } else {
                    neighbor[6] = (p * width + q) * 3;
                }

                p = row - 1;
                q = column;
                if (p < 0) {
                    neighbor[7] = -1;
                } else {
                    neighbor[7] = (p * width + q) * 3;
                }

                p = row - 1;
                q = column + 1;
                if (p < 0 || q > width - 1) {
                    neighbor[8] = -1;
                } else {
                    neighbor[8] = (p * width + q) * 3;
                }

                p = row - 1;
                q = column + 2;
                if (p < 0 || q > width - 1) {
                    neighbor[9] = -1;
                } else {
                    neighbor[9] = (p * width + q) * 3;
                }

                p = row;
                q = column - 2;
                if (q < 0) {
                    neighbor[10] = -1;
                } else {
                    neighbor[10] = (p * width + q) * 3;
                }

                p = row;
                q = column - 1;
                if (q < 0) {
                    neighbor[11] = -1;
                } else {
                    neighbor[11] = (p * width + q) * 3;
                }

                p = row;
                q = column;
                // The centre pixel is always inside the image, so slot 12 has no bounds test and
                // is never -1.
                neighbor[12] = (p * width + q) * 3;

                p = row;
                q = column + 1;
                if (q > width - 1) {
                    neighbor[13] = -1;
                } else {
                    neighbor[13] = (p * width + q) * 3;
                }

                p = row;
                q = column + 2;
                if (q > width - 1) {
                    neighbor[14] = -1;
                } else {
                    neighbor[14] = (p * width + q) * 3;
                }

                p = row + 1;
                q = column - 2;
                if (p > height - 1|| q < 0) {
                    neighbor[15] = -1;
                } else {
                    neighbor[15] = (p * width + q) * 3;
                }

                p = row + 1;
                q = column - 1;
                if (p > height - 1|| q < 0) {
                    neighbor[16] = -1;
                } else {
                    neighbor[16] = (p * width + q) * 3;
                }

                p = row + 1;
                q = column;
                if (p > height - 1) {
                    neighbor[17] = -1;
                } else {
                    neighbor[17] = (p * width + q) * 3;
                }

                p = row + 1;
                q = column + 1;
                if (p > height - 1|| q > width - 1) {
                    neighbor[18] = -1;
                } else {
                    neighbor[18] = (p * width + q) * 3;
                }

                p = row + 1;
                q = column + 2;
                if (p > height - 1|| q > width - 1) {
                    neighbor[19] = -1;
                } else {
                    neighbor[19] = (p * width + q) * 3;
                }

                p = row + 2;
                q = column - 2;
                if (p > height - 1|| q < 0) {
                    neighbor[20] = -1;
                } else {
                    neighbor[20] = (p * width + q) * 3;
                }

                p = row + 2;
                q = column - 1;
                if (p > height - 1|| q < 0) {
                    neighbor[21] = -1;
                } else {
                    neighbor[21] = (p * width + q) * 3;
                }

                p = row + 2;
                q = column;
                if (p > height - 1) {
                    neighbor[22] = -1;
                } else {
                    neighbor[22] = (p * width + q) * 3;
                }

                p = row + 2;
                q = column + 1;
                if (p > height - 1|| q > width - 1) {
                    neighbor[23] = -1;
                } else {
                    neighbor[23] = (p * width + q) * 3;
                }

                p = row + 2;
                q = column + 2;
                if (p > height - 1|| q > width - 1) {
                    neighbor[24] = -1;
                } else {
                    neighbor[24] = (p * width + q) * 3;
                }

                int weight = 0;
                float r = 0.0f;
                float g = 0.0f;
                float b = 0.0f;
                // i and k advance together, so every neighbour slot is matched with the kernel
                // weight at the same position.
                for (int i = 0, k = 0; i < 25; ++i, ++k) {
                    if (neighbor[i] == -1) {
                        continue;
                    }
                    byte red = bytes[neighbor[i]];
                    // signed to unsigned
                    int red_unsigned = red << 24;
                    // The left shift puts the byte's 8 bits at the top of the int, and the
                    // unsigned right shift brings them back down with zero fill. For example, byte
                    // -1 becomes 0xFFFFFFFF, then 0xFF000000, then 255.
                    red_unsigned = red_unsigned >>> 24;
                    byte green = bytes[neighbor[i] + 1];
                    int green_unsigned = green << 24;
                    green_unsigned = green_unsigned >>> 24;
                    byte blue = bytes[neighbor[i] + 2];
                    int blue_unsigned = blue << 24;
                    blue_unsigned = blue_unsigned >>> 24;
                    r += kernel[k] * red_unsigned;
                    g += kernel[k] * green_unsigned;
                    b += kernel[k] * blue_unsigned;
                    // Only the weights of taps that were read are summed. For pixel (0,0) only the
                    // lower-right 3x3 of the kernel is used: 36+24+6+24+16+4+6+4+1 = 121, so the
                    // weighted sums there are divided by 121.
                    weight += kernel[k];
                }
                // The centre tap alone adds 36, so weight is at least 36 whenever the loop has
                // run.
                if (weight != 0) {
                    r /= weight;
                    g /= weight;
                    b /= weight;
                }
                // The float-to-byte cast drops the fraction and keeps the low 8 bits, so 255.0 is
                // stored as 0xFF, which Java shows as -1 and which reads back as 255 through the
                // unsigned conversion above.
                filtered[centerIndex * 3] = (byte)r;
                filtered[centerIndex * 3 + 1] = (byte)g;
                filtered[centerIndex * 3 + 2] = (byte)b;
            }
        }

        return filtered;
    }

    /**
     * Works like the RGB888 Gaussian but with a 4-byte stride. Alpha is blurred with the same
     * kernel as a fourth independent channel, and the colour channels are not weighted by alpha.
     */
    private static byte[] applyGaussianFilterRGBA8888(byte[] bytes, int width, int height) {
        // A separate output array keeps every tap reading original values from bytes, whatever
        // order the pixels are visited in.
        byte[] filtered = new byte[4 * width * height];

        /*
         * 1/256 *
         * | 1  4  6  4 1 |
         * | 4 16 24 16 4 |
         * | 6 24 36 24 6 |
         * | 4 16 24 16 4 |
         * | 1  4  6  4 1 |
         */
        final int[] kernel = { 1,  4,  6,  4, 1,
                               4, 16, 24, 16, 4,
                               6, 24, 36, 24, 6,
                               4, 16, 24, 16, 4,
                               1,  4,  6,  4, 1};

        for (int row = 0; row < height; ++row) {
            for (int column = 0; column < width; ++column) {
                // Uses the same slot layout as the RGB888 version, row offset i / 5 - 2 and column
                // offset i % 5 - 2, but the byte offsets are multiplied by 4.
                int[] neighbor = new int[25];
                final int centerIndex = row * width + column;
                int p = row - 2;
                int q = column - 2;
                if (p < 0 || q < 0) {
                    neighbor[0] = -1;
                } else{
                    neighbor[0] = (p * width + q) * 4;
                }

                p = row - 2;
                q = column - 1;
                if (p < 0 || q < 0) {
                    neighbor[1] = -1;
                } else {
                    neighbor[1] = (p * width + q) * 4;
                }

                p = row - 2;
                q = column ;
                if (p < 0) {
                    neighbor[2] = -1;
                } else {
                    neighbor[2] = (p * width + q) * 4;
                }

                p = row - 2;
                q = column + 1;
                if (p < 0 || q > width - 1) {
                    neighbor[3] = -1;
                } else {
                    neighbor[3] = (p * width + q) * 4;
                }

                p = row - 2;
                q = column + 2;
                if (p < 0 || q > width - 1) {
                    neighbor[4] = -1;
                } else {
                    neighbor[4] = (p * width + q) * 4;
                }

                p = row - 1;
                q = column - 2;
                if (p < 0 || q < 0) {
                    neighbor[5] = -1;
                } else {
                    neighbor[5] = (p * width + q) * 4;
                }

                p = row - 1;
                q = column - 1;
                if (p < 0 || q < 0) {
                    neighbor[6] = -1;
                } else {
                    neighbor[6] = (p * width + q) * 4;
                }

                p = row - 1;
                q = column;
                if (p < 0) {
                    neighbor[7] = -1;
                } else {
                    neighbor[7] = (p * width + q) * 4;
                }

                p = row - 1;
                q = column + 1;
                if (p < 0 || q > width - 1) {
                    neighbor[8] = -1;
                } else {
                    neighbor[8] = (p * width + q) * 4;
                }

                p = row - 1;
                q = column + 2;
                if (p < 0 || q > width - 1) {
                    neighbor[9] = -1;
                } else {
                    neighbor[9] = (p * width + q) * 4;
                }

                p = row;
                q = column - 2;
                if (q < 0) {
                    neighbor[10] = -1;
                } else {
                    neighbor[10] = (p * width + q) * 4;
                }

                p = row;
                q = column - 1;
                if (q < 0) {
                    neighbor[11] = -1;
                } else {
                    neighbor[11] = (p * width + q) * 4;
                }

                p = row;
                q = column;
                // The centre pixel always lies inside the image, so this slot is never marked -1.
                neighbor[12] = (p * width + q) * 4;

                p = row;
                q = column + 1;
                if (q > width - 1) {
                    neighbor[13] = -1;
                } else {
                    neighbor[13] = (p * width + q) * 4;
                }

                p = row;
                q = column + 2;
                if (q > width - 1) {
                    neighbor[14] = -1;
                } else {
                    neighbor[14] = (p * width + q) * 4;
                }

                p = row + 1;
                q = column - 2;
                if (p > height - 1|| q < 0) {
                    neighbor[15] = -1;
                } else {
                    neighbor[15] = (p * width + q) * 4;
                }

                p = row + 1;
                q = column - 1;
                if (p > height - 1|| q < 0) {
                    neighbor[16] = -1;
                } else {
                    neighbor[16] = (p * width + q) * 4;
                }

                p = row + 1;
                q = column;
                if (p > height - 1) {
                    neighbor[17] = -1;
                } else {
                    neighbor[17] = (p * width + q) * 4;
                }

                p = row + 1;
                q = column + 1;
                if (p > height - 1|| q > width - 1) {
                    neighbor[18] = -1;
                } else {
                    neighbor[18] = (p * width + q) * 4;
                }

                p = row + 1;
                q = column + 2;
                if (p > height - 1|| q > width - 1) {
                    neighbor[19] = -1;
                } else {
                    neighbor[19] = (p * width + q) * 4;
                }

                p = row + 2;
                q = column - 2;
                if (p > height - 1|| q < 0) {
                    neighbor[20] = -1;
                } else {
                    neighbor[20] = (p * width + q) * 4;
                }

                p = row + 2;
                q = column - 1;
                if (p > height - 1|| q < 0) {
                    neighbor[21] = -1;
                } else {
                    neighbor[21] = (p * width + q) * 4;
                }

                p = row + 2;
                q = column;
                if (p > height - 1) {
                    neighbor[22] = -1;
                } else {
                    neighbor[22] = (p * width + q) * 4;
                }

                p = row + 2;
                q = column + 1;
                if (p > height - 1|| q > width - 1) {
                    neighbor[23] = -1;
                } else {
                    neighbor[23] = (p * width + q) * 4;
                }

                p = row + 2;
                q = column + 2;
                if (p > height - 1|| q > width - 1) {
                    neighbor[24] = -1;
                } else {
                    neighbor[24] = (p * width + q) * 4;
                }

                int weight = 0;
                float r = 0.0f;
                float g = 0.0f;
                float b = 0.0f;
                float a = 0.0f;
                // Skipping the -1 slots keeps the reads below from indexing outside the array at
                // the image borders.
                for (int i = 0, k = 0; i < 25; ++i, ++k) {
                    if (neighbor[i] == -1) {
                        continue;
                    }
                    byte red = bytes[neighbor[i]];
                    // signed to unsigned
                    int red_unsigned = red << 24;
                    red_unsigned = red_unsigned >>> 24;
                    byte green = bytes[neighbor[i] + 1];
                    int green_unsigned = green << 24;
                    green_unsigned = green_unsigned >>> 24;
                    byte blue = bytes[neighbor[i] + 2];
                    int blue_unsigned = blue << 24;
                    blue_unsigned = blue_unsigned >>> 24;
                    byte alpha = bytes[neighbor[i] + 3];
                    int alpha_unsigned = alpha << 24;
                    // Alpha gets the same unsigned conversion as the colour channels, so opaque
                    // 0xFF counts as 255.
                    alpha_unsigned = alpha_unsigned >>> 24;
                    r += kernel[k] * red_unsigned;
                    g += kernel[k] * green_unsigned;
                    b += kernel[k] * blue_unsigned;
                    a += kernel[k] * alpha_unsigned;
                    // Near the borders this totals fewer than 256; at pixel (0,0) it is 121, which
                    // renormalizes all four channels alike.
                    weight += kernel[k];
                }
                if (weight != 0) {
                    r /= weight;
                    g /= weight;
                    b /= weight;
                    a /= weight;
                }
                // Each channel is truncated to a byte on its own, so a channel whose weighted
                // average is 254.9 is stored as 254.
                filtered[centerIndex * 4] = (byte)r;
                filtered[centerIndex * 4 + 1] = (byte)g;
                filtered[centerIndex * 4 + 2] = (byte)b;
                filtered[centerIndex * 4 + 3] = (byte)a;
            }
        }

        return filtered;
    }

    /**
     * Routes by format to the 2x2 averaging workers. The default case returns the input array
     * itself, and a null format throws NullPointerException from the switch.
     */
    public static byte[] genMipMap(Format format, byte[] bytes, int width, int height) {
        switch (format) {
            case RGB888:
                return genMipMapRGB888(bytes, width, height);
            case RGBA8888:
                return genMipMapRGBA8888(bytes, width, height);
            default:
                return bytes;
        }
    }

    /**
     * Halves each dimension with integer division, so an odd width or height drops its last column
     * or row. For example, 5x3 becomes 2x1, and source column 4 and row 2 are never read. A width
     * or height of 1 gives an empty array.
     */
    private static byte[] genMipMapRGB888(byte[] bytes, int width, int height) {
        final int mipmapWidth = width / 2;
        final int mipmapHeight = height / 2;
        byte[] mipmaps = new byte[3 * mipmapWidth * mipmapHeight];
        for (int row = 0; row < mipmapHeight; ++row) {
            for (int column = 0; column < mipmapWidth; ++column) {
                // The four offsets are the top-left, top-right, bottom-left and bottom-right
                // source pixels of the block, all computed with the source width as the row
                // stride.
                final int[] fourCorners = new int[4];
                int p = row * 2;
                int q = column * 2;
                fourCorners[0] = (p * width + q) * 3;
                q = column * 2 + 1;
                fourCorners[1] = (p * width + q) * 3;
                p = row * 2 + 1;
                q = column * 2;
                fourCorners[2] = (p * width + q) * 3;
                q = column * 2 + 1;
                fourCorners[3] = (p * width + q) * 3;
                float r = 0.0f;
                float g = 0.0f;
                float b = 0.0f;
                for (int i = 0; i < 4; ++i) {
                    // signed to unsigned
                    int red_unsigned = bytes[fourCorners[i]] << 24;
                    red_unsigned = red_unsigned >>> 24;
                    int green_unsigned = bytes[fourCorners[i] + 1] << 24;
                    green_unsigned = green_unsigned >>> 24;
                    int blue_unsigned = bytes[fourCorners[i] + 2] << 24;
                    blue_unsigned = blue_unsigned >>> 24;
                    r += red_unsigned;
                    g += green_unsigned;
                    b += blue_unsigned;
                }
                // Dividing by 4 and then casting truncates: source values 10, 11, 12 and 13 sum to
                // 46, which averages to 11.5 and is stored as 11.
                r = (float) (r / 4.);
                g = (float) (g / 4.);
                b = (float) (b / 4.);
                // The destination index uses mipmapWidth as its row stride, unlike the source
                // offsets, which use width.
                mipmaps[(row * mipmapWidth + column) * 3] = (byte)r;
                mipmaps[(row * mipmapWidth + column) * 3 + 1] = (byte)g;
                mipmaps[(row * mipmapWidth + column) * 3 + 2] = (byte)b;
            }
        }

        return mipmaps;
    }

    /**
     * Same 2x2 averaging as the RGB888 version with a 4-byte stride. Alpha is averaged as a plain
     * fourth channel, and the colours are not weighted by it.
     */
    private static byte[] genMipMapRGBA8888(byte[] bytes, int width, int height) {
        final int mipmapWidth = width / 2;
        final int mipmapHeight = height / 2;
        // Sized from the halved dimensions, so for a 4x4 source this is 4 * 2 * 2 = 16 bytes.
        byte[] mipmaps = new byte[4 * mipmapWidth * mipmapHeight];
        for (int row = 0; row < mipmapHeight; ++row) {
            for (int column = 0; column < mipmapWidth; ++column) {
                final int[] fourCorners = new int[4];
                int p = row * 2;
                int q = column * 2;
                fourCorners[0] = (p * width + q) * 4;
                q = column * 2 + 1;
                fourCorners[1] = (p * width + q) * 4;
                p = row * 2 + 1;
                q = column * 2;
                fourCorners[2] = (p * width + q) * 4;
                q = column * 2 + 1;
                fourCorners[3] = (p * width + q) * 4;
                float r = 0.0f;
                float g = 0.0f;
                float b = 0.0f;
                float a = 0.0f;
                for (int i = 0; i < 4; ++i) {
                    // signed to unsigned
                    int red_unsigned = bytes[fourCorners[i]] << 24;
                    red_unsigned = red_unsigned >>> 24;
                    int green_unsigned = bytes[fourCorners[i] + 1] << 24;
                    green_unsigned = green_unsigned >>> 24;
                    int blue_unsigned = bytes[fourCorners[i] + 2] << 24;
                    blue_unsigned = blue_unsigned >>> 24;
                    // Alpha at offset 3 goes through the same unsigned conversion, so a fully
                    // opaque 0xFF adds 255 to the sum.
                    int alpha_unsigned = bytes[fourCorners[i] + 3] << 24;
                    alpha_unsigned = alpha_unsigned >>> 24;
                    r += red_unsigned;
                    g += green_unsigned;
                    b += blue_unsigned;
                    a += alpha_unsigned;
                }
                r = (float) (r / 4.);
                g = (float) (g / 4.);
                b = (float) (b / 4.);
                // With four opaque source pixels the alpha average stays 255.0 and is stored as
                // 0xFF. Mixed values truncate, so 255, 255, 255 and 0 give 191.25, stored as 191.
                a = (float) (a / 4.);
                mipmaps[(row * mipmapWidth + column) * 4] = (byte)r;
                mipmaps[(row * mipmapWidth + column) * 4 + 1] = (byte)g;
                mipmaps[(row * mipmapWidth + column) * 4 + 2] = (byte)b;
                mipmaps[(row * mipmapWidth + column) * 4 + 3] = (byte)a;
            }
        }

        return mipmaps;
    }
}
