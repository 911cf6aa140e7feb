/*
 * A plain holder of one album file's position, modification time, path and name, filled through
 * setters. Each field stays zero or null until it is set.
 */
package com.JalnoLia.PhotoSnapPic.Collage.album;

/**
 * One file of the album folder.
 */
public class AlbumItem {
    private int index;
    /**
     * AlbumUtils.sort compares this value to put newer files first.
     */
    private long dateModified;
    private String path;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
