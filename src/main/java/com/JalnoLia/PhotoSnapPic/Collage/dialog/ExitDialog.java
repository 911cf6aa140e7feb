package com.JalnoLia.PhotoSnapPic.Collage.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.JalnoLia.PhotoSnapPic.Collage.R;

/**
 * Asks before leaving a screen. The positive button leaves; the negative one is SAVE on an editor
 * (a screen that calls setSaved), else CANCEL. Each button closes the dialog and calls the callback.
 */
public class ExitDialog {
    private final Context context;
    private ExitCallback exitCallback;
    private boolean saved = true;
    private boolean offersSave = false;
    private boolean dismissible = false;

    public ExitDialog(Context context) {
        this.context = context;
    }

    public void setExitCallback(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    /** False while there is unsaved work; the dialog then offers to save it. */
    public void setSaved(boolean saved) {
        this.saved = saved;
        this.offersSave = true;
    }

    /** Whether back and a touch outside close the dialog without a choice. */
    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.exit_title)
                .setMessage(saved ? R.string.exit_message : R.string.exit_message_unsaved)
                .setPositiveButton(R.string.exit_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        exitCallback.onPositive();
                    }
                })
                .setNegativeButton(offersSave ? R.string.strSave : R.string.exit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        exitCallback.onNegative();
                    }
                })
                .setCancelable(dismissible)
                .create();
        dialog.setCanceledOnTouchOutside(dismissible);
        dialog.show();
    }
}
