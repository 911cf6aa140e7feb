package com.JalnoLia.PhotoSnapPic.Collage.editor;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loading the collage's photos at a size the memory allows, and the angle of a touch.
 */
public class ImageUtils {

    /**
     * The longest side an image may have: the side of a square ARGB_8888 bitmap that takes a
     * quarter of the app's memory class, but at least minSize.
     */
    public static int getMaxResolution(Context context, float minSize) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long bytes = manager.getMemoryClass() * 1024L * 1024L / 4;
        int side = (int) Math.sqrt(bytes / 4);
        return Math.max((int) minSize, side);
    }

    /**
     * The size each of count photos is loaded at, so that together they take the area of one
     * image of getMaxResolution.
     */
    public static int getTargetSize(Context context, int count, float minSize) {
        return (int) (getMaxResolution(context, minSize) / Math.sqrt(count));
    }

    /**
     * Loads the MediaStore image id through the ContentResolver at targetSize, turned by
     * orientation (degrees, clockwise), or null if it cannot be read.
     */
    public static Bitmap loadPhoto(Context context, long id, int orientation, int targetSize, boolean isScrapBook) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, targetSize, isScrapBook);
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            return scaleAndTurn(bitmap, targetSize, orientation, isScrapBook);
        } catch (IOException e) {
            Log.e("ImageUtils", "cannot load photo " + id + ": " + e);
            return null;
        }
    }

    /** Loads the image file at path at maxSize, turned as its EXIF orientation says, or null. */
    public static Bitmap loadPhoto(String path, int maxSize, boolean isScrapBook) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSize(options, maxSize, isScrapBook);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            return scaleAndTurn(bitmap, maxSize, degrees, isScrapBook);
        } catch (IOException e) {
            Log.e("ImageUtils", "cannot load photo " + path + ": " + e);
            return null;
        }
    }

    /**
     * The angle (degrees, clockwise on screen) of the line from the centre (cx, cy) to (x, y).
     */
    public static float getAngle(float x, float y, float cx, float cy) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    /**
     * A grid photo is cropped to its cell, so its shorter side is brought to the target size; a
     * scrapbook photo is shown whole, so its longer side is.
     */
    private static int measuredSide(int w, int h, boolean isScrapBook) {
        return isScrapBook ? Math.max(w, h) : Math.min(w, h);
    }

    /** The largest power of two that keeps the measured side at or above the target size. */
    private static int sampleSize(BitmapFactory.Options options, int targetSize, boolean isScrapBook) {
        int side = measuredSide(options.outWidth, options.outHeight, isScrapBook);
        int sample = 1;
        while (side / (sample * 2) >= targetSize) {
            sample *= 2;
        }
        return sample;
    }

    /** Scales the bitmap down to the target size (never up) and turns it by degrees. */
    private static Bitmap scaleAndTurn(Bitmap bitmap, int targetSize, int degrees, boolean isScrapBook) {
        float scale = (float) targetSize / measuredSide(bitmap.getWidth(), bitmap.getHeight(), isScrapBook);
        Matrix matrix = new Matrix();
        if (scale < 1) {
            matrix.postScale(scale, scale);
        }
        matrix.postRotate(degrees);
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
