/*
 * Holds a folder's name and a growable list of its photos; callers fill that list through
 * getPhotos, as nothing else adds to it.
 */
package com.JalnoLia.PhotoSnapPic.Collage.picker.model;

import java.util.ArrayList;

/**
 * A folder (MediaStore bucket) and its photos.
 */
public class FolderItem {
    private String name;
    private ArrayList<PhotoItem> photos = new ArrayList<>();

    public FolderItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<PhotoItem> getPhotos() {
        return photos;
    }
}
