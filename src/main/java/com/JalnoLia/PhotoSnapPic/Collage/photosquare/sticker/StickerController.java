package com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker;

import android.graphics.Bitmap;

/**
 * Keeps a sticker view together with the bitmap it shows, for the listeners that remove or
 * re-add that view.
 */
public class StickerController {
    public final StickerView stickerView;
    public final Bitmap bitmap;

    public StickerController(StickerView stickerView, Bitmap bitmap) {
        this.stickerView = stickerView;
        this.bitmap = bitmap;
    }
}
