package com.JalnoLia.PhotoSnapPic.Collage.picker.model;

/**
 * A photo of the device's MediaStore: its id, file path and orientation in degrees.
 */
public class PhotoItem {
    private long id;
    private String path;
    private int orientation;

    public PhotoItem(long id, String path, int orientation) {
        this.id = id;
        this.path = path;
        this.orientation = orientation;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getOrientation() {
        return orientation;
    }
}
