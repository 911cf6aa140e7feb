// Stand-in for the GPU filter renderer's view (com.ahihi.filter.echo.libs.GPUImageView): a plain
// ImageView that shows the image with the chosen filter (ImageFilter, a colour matrix) and hands
// back a filtered copy drawn in software.
package com.ahihi.filter.echo.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

    private Bitmap image;
    private ImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
        setColorFilter(filter == null ? null : new ColorMatrixColorFilter(filter.getColorMatrix()));
    }

    /** A new bitmap of the image's size with the current filter applied. */
    public Bitmap getFilteredBitmap() {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (filter != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        }
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }
}
