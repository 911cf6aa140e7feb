package com.JalnoLia.PhotoSnapPic.Collage.editor.layout;

/**
 * A mask shape used by one cell of a layout page: the photo at index is drawn through the mask
 * drawable maskRes.
 */
public class ShapeRef {
    public int index;
    public int maskRes;

    public ShapeRef(int index, int maskRes) {
        this.index = index;
        this.maskRes = maskRes;
    }
}
