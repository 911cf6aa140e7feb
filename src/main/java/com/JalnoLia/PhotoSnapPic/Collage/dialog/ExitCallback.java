package com.JalnoLia.PhotoSnapPic.Collage.dialog;

/**
 * The two buttons of ExitDialog.
 */
public interface ExitCallback {
    /** Leave the screen. */
    void onPositive();

    /** The other choice: save (when not saved yet), or cancel. */
    void onNegative();
}
