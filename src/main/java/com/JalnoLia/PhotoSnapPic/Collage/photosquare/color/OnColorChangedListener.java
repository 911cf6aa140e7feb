/*
 * Receives the colour int of the cell the user tapped.
 */
package com.JalnoLia.PhotoSnapPic.Collage.photosquare.color;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
