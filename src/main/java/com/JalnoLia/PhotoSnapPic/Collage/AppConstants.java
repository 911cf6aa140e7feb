package com.JalnoLia.PhotoSnapPic.Collage;

/**
 * Keys and names shared by the screens.
 */
public class AppConstants {
    /** The extra that carries an image path: pickers to editors, editors and album to preview. */
    public static final String EXTRA_PATH = "image_path";
    /** The album folder, relative to external storage; the editors save into it. */
    public static final String FOLDER = "/PhotoSnapPicCollage";
    public static final String FILE_PREFIX = "photo_";
    /** Sticker assets: this prefix, then the group name, then a 1-based number. */
    public static final String STICKER_PREFIX = "ecoticon/";
    public static final String AD_BANNER_ID = "banner";
    public static final String VIDEO_APP_PACKAGE = "com.example.videomaker";
}
