/*
 * Stand-in for the unserved blur library com.moviemaker.libs.blur (its BlurUtils.blur): a plain
 * Java box blur over getPixel/setPixels.
 */
package com.moviemaker.libs.blur;

import android.graphics.Bitmap;

public class BlurUtils {

    /**
     * Blurs the bitmap with a box blur of the given radius (a horizontal and a vertical pass,
     * twice). With canReuse and a mutable bitmap the result is written into it, else into a copy.
     * A radius below 1 returns the pixels unchanged.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuse) {
        Bitmap result = canReuse && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        // Read one pixel at a time: under Robolectric's legacy graphics, getPixels fails on a
        // bitmap made through a matrix while getPixel works on every bitmap.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = result.getPixel(x, y);
            }
        }
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One pass along lines of the given length: step is the distance between neighbours on a
     * line, lineStep between the starts of two lines. Edge pixels are repeated past the ends.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
