package com.JalnoLia.PhotoSnapPic.Collage.picker.source;

/**
 * Where the picker's photos may come from. Only Gallery has a page in PickImageActivity.
 */
public enum MediaSource {
    Gallery, Photo, Video
}
