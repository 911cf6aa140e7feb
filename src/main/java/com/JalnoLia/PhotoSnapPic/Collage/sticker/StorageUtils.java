package com.JalnoLia.PhotoSnapPic.Collage.sticker;

import android.os.Environment;

import com.JalnoLia.PhotoSnapPic.Collage.AppConstants;

public class StorageUtils {
    /**
     * The album folder: the editors save into it and the album lists it.
     */
    public static String getAlbumDir() {
        return Environment.getExternalStorageDirectory() + AppConstants.FOLDER;
    }
}
