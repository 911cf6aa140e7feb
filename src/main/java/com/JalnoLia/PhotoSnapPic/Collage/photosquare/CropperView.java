/*
 * Stacks two full-size children in a FrameLayout, the image view first and the grid view second,
 * so the grid is drawn over the photo. setImageBitmap, cropToFill and fitInside pass straight to
 * the image view; callers reach either child through its getter for anything else.
 */
package com.JalnoLia.PhotoSnapPic.Collage.photosquare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.JalnoLia.PhotoSnapPic.Collage.photosquare.croper.CropperGridView;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.croper.CropperImageView;

/**
 * The photo of an editor: a CropperImageView (pan and pinch, fill or fit inside) under a grid view.
 */
public class CropperView extends FrameLayout {
    private CropperImageView mImageView;
    private CropperGridView mGridView;

    public CropperView(Context context) {
        super(context);
        init(context);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here, so the two children exist whether the view is built in code or
     * inflated from XML.
     */
    private void init(Context context) {
        mImageView = new CropperImageView(context);
        mGridView = new CropperGridView(context);
        // The order of these two addView calls sets the drawing order; swapping them would put the
        // grid beneath the photo.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CropperImageView getImageView() {
        return mImageView;
    }

    public CropperGridView getGridView() {
        return mGridView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void cropToFill() {
        mImageView.cropToFill();
    }

    public void fitInside() {
        mImageView.fitInside();
    }
}
