/*
 * A single static helper that reorders the caller's list in place, casting each element to
 * AlbumItem, so any other element throws ClassCastException.
 */
package com.JalnoLia.PhotoSnapPic.Collage.album;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumUtils {
    /**
     * Orders AlbumItems newest first by date modified.
     */
    public static void sort(List<Object> items) {
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                // The arguments are swapped: if a is dated 200 and b is dated 100,
                // Long.compare(100, 200) is negative, so a sorts first.
                return Long.compare(((AlbumItem) b).getDateModified(), ((AlbumItem) a).getDateModified());
            }
        });
    }
}
