package com.JalnoLia.PhotoSnapPic.Collage.editor;

/**
 * The state kept for one photo of a collage. CollageActivity creates one per photo and keeps the
 * array aligned with its photos when they are swapped or brought to the front; it reads no member.
 */
public class PhotoState {
}
