package com.JalnoLia.PhotoSnapPic.Collage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.JalnoLia.PhotoSnapPic.Collage.sticker.BitmapScaler;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap helpers of the editors. Each transform returns a new bitmap and leaves its argument as
 * it was.
 */
public class BitmapUtils {

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes a file as ARGB_8888, or returns null when it cannot be decoded. */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Both sides divided by factor (at least 1 px); null gives null. */
    public static Bitmap downscale(Bitmap bitmap, int factor) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor),
                Math.max(1, bitmap.getHeight() / factor), true);
    }

    /** Scales down so that neither side exceeds maxSize, keeping the aspect ratio. */
    public static Bitmap resizeToMax(Bitmap bitmap, int maxSize) {
        return BitmapScaler.scaleBitmap(bitmap, maxSize);
    }

    /** A mutable copy in the bitmap's own config. */
    public static Bitmap copy(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig(), true);
    }

    /** A mutable ARGB_8888 copy, ready to be shown or drawn on; null gives null. */
    public static Bitmap prepareSticker(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Turns the bitmap clockwise by degrees (negative turns it anticlockwise). */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Mirrors left and right. */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Mirrors top and bottom. */
    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The colour with its alpha replaced by alpha (0 to 1). */
    public static int applyAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Writes the bitmap as a PNG, making the folder first if needed. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            Log.e("BitmapUtils", "saveBitmap: " + e.getMessage());
            return false;
        }
    }
}
