package com.JalnoLia.PhotoSnapPic.Collage.editor;

/**
 * The photos of one collage page (one layout style), and the index of the item that lies over
 * the others (-1 when none does; see LayoutTemplate.Page.getActiveIndex).
 */
public class PhotoPage {
    public PhotoItem[] items;
    private int activeIndex = -1;

    public PhotoPage(PhotoItem[] items) {
        this.items = items;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }
}
