/*
 * Shrinks a bitmap so that neither side exceeds maxSize while keeping its aspect ratio.
 * scaleBitmap asks computeScaleOptions for rounded target sizes, turns them into a Matrix scale,
 * and lets Bitmap.createBitmap draw the result.
 */
package com.JalnoLia.PhotoSnapPic.Collage.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapScaler {
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        Matrix matrix = new Matrix();
        // A bitmap already within maxSize on both sides keeps an identity matrix, so it is never
        // enlarged.
        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
            BitmapFactory.Options options = computeScaleOptions(bitmap.getWidth(), bitmap.getHeight(), maxSize);
            matrix.postScale((float) options.outWidth / bitmap.getWidth(), (float) options.outHeight / bitmap.getHeight());
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Scales both sides so that the longer one becomes maxSize.
    private static BitmapFactory.Options computeScaleOptions(int width, int height, int maxSize) {
        float fFactor;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > height) {
            fFactor = (float) maxSize / width;
        } else if (height <= width) {
            fFactor = (float) maxSize / width;
        } else {
            fFactor = (float) maxSize / height;
        }
        // For example, 2000x1000 with maxSize 500 gives a factor of 0.25, so the result is
        // 500x250. Adding 0.5 before the int cast rounds to the nearest pixel.
        options.outWidth = (int) ((width * fFactor) + 0.5f);
        options.outHeight = (int) ((height * fFactor) + 0.5f);
        return options;
    }
}
