package com.JalnoLia.PhotoSnapPic.Collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoSnapPic.Collage.photosquare.CropperView;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker.StickerView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SnapPicTest {
    private long photo; // 200 x 100: the editor shows it at 100 x 50

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        photo = TestMedia.addPhoto("Camera", "p", 0x00FF00, 200, 100);
    }

    /** Runs the main looper (and background tasks) until the photo has loaded. */
    private static SnapPicActivity waitLoaded(SnapPicActivity a) {
        for (int i = 0; i < 200 && photoShown(a) == null; i++) {
            idle();
            sleep();
        }
        assertNotNull(photoShown(a));
        return a;
    }

    /** Real time for the background tasks (SystemClock.sleep only moves Robolectric's clock). */
    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SnapPicActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapPicActivity.class);
        intent.putExtra(AppConstants.EXTRA_PATH, TestMedia.path(1));
        return waitLoaded(Robolectric.buildActivity(SnapPicActivity.class, intent).setup().get());
    }

    private static Drawable photoShown(SnapPicActivity a) {
        return ((CropperView) a.findViewById(R.id.image_crop)).getImageView().getDrawable();
    }

    private static void tapTab(SnapPicActivity a, int tabsId, int index) {
        ((TabLayout) a.findViewById(tabsId)).getTabAt(index).view.performClick();
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static Matrix matrixOf(StickerView v) throws Exception {
        Field f = StickerView.class.getDeclaredField("matrix");
        f.setAccessible(true);
        return (Matrix) f.get(v);
    }

    @Test
    public void fromStartPickedPhotoShowsOverItsBlurredCopy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSnapPic).performClick();
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rvGalleryPhotos);
        for (int i = 0; i < 100 && grid.findViewHolderForAdapterPosition(0) == null; i++) {
            idle();
            grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 320, 400);
            sleep();
        }
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(SnapPicActivity.class.getName(), intent.getComponent().getClassName());

        SnapPicActivity a = waitLoaded(Robolectric.buildActivity(SnapPicActivity.class, intent).setup().get());
        assertEquals(100, photoShown(a).getIntrinsicWidth());
        assertEquals(50, photoShown(a).getIntrinsicHeight());
        Drawable blur = ((ImageView) a.findViewById(R.id.image_blur)).getDrawable();
        assertEquals(10, blur.getIntrinsicWidth());
        assertEquals(5, blur.getIntrinsicHeight());
    }

    @Test
    public void captionTypedMovedColouredAndResized() {
        SnapPicActivity a = open();
        TextView label = a.findViewById(R.id.tvStatus);
        assertEquals(View.GONE, label.getVisibility());

        tapTab(a, R.id.tabsToolsMenu, 1); // STATUS
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewText).getVisibility());
        EditText edit = a.findViewById(R.id.edtMain);
        edit.setText("Hello");
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Hello", label.getText().toString());

        a.findViewById(R.id.imgSetColor).performClick();
        idle();
        View colors = a.findViewById(R.id.lineColorPickText);
        int[] at = new int[2];
        colors.getLocationInWindow(at);
        edit.setSelection(edit.length());
        // A tap on the top edge of the fourth of the 12 colours, sent through the window
        float x = at[0] + colors.getWidth() * 3.5f / 12, y = at[1] + 2;
        touch(a.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, x, y);
        touch(a.getWindow().getDecorView(), MotionEvent.ACTION_UP, x, y);
        int color = a.getResources().getIntArray(R.array.color_items)[3];
        assertEquals(color, label.getCurrentTextColor());

        ((SeekBar) a.findViewById(R.id.sliderAlphaText)).setProgress(44);
        assertEquals(44f, label.getTextSize(), 0.01f);

        a.findViewById(R.id.imgSetFinish).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.viewText).getVisibility());
        tapTab(a, R.id.tabsToolsMenu, 0); // SNAPPIC
        tapTab(a, R.id.tabsGravity, SnapPicActivity.GravityMode.BOTTOM_RIGHT.ordinal());
        LinearLayout place = a.findViewById(R.id.rlMarginTextView);
        assertEquals(Gravity.END | Gravity.BOTTOM, place.getGravity());
        assertEquals(Gravity.END, label.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        label.performClick(); // tapping the caption reopens the text panel
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewText).getVisibility());
    }

    @Test
    public void stickerAddedMovedToppedAndDeleted() throws Exception {
        SnapPicActivity a = open();
        RelativeLayout stickers = a.findViewById(R.id.rlMainSticker);
        tapTab(a, R.id.tabsToolsMenu, 2); // STICKERS
        GridView grid = a.findViewById(R.id.gridSticker);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        idle();
        assertEquals(2, stickers.getChildCount());
        StickerView first = (StickerView) stickers.getChildAt(0);
        assertEquals(320, first.getWidth());

        // The 64 px sticker sits in the middle of the 320 px square: 128..192
        float[] p = new float[9];
        touch(first, MotionEvent.ACTION_DOWN, 160, 160);
        touch(first, MotionEvent.ACTION_MOVE, 180, 170);
        touch(first, MotionEvent.ACTION_UP, 180, 170);
        idle();
        matrixOf(first).getValues(p);
        assertEquals(148f, p[Matrix.MTRANS_X], 0.01f);
        assertEquals(138f, p[Matrix.MTRANS_Y], 0.01f);
        assertEquals(first, stickers.getChildAt(1)); // brought to the top

        // The scale handle at the bottom right corner (212, 202) doubles the distance to the centre
        touch(first, MotionEvent.ACTION_DOWN, 212, 202);
        touch(first, MotionEvent.ACTION_MOVE, 244, 234);
        touch(first, MotionEvent.ACTION_UP, 244, 234);
        matrixOf(first).getValues(p);
        assertEquals(2f, p[Matrix.MSCALE_X], 0.01f);

        touch(first, MotionEvent.ACTION_DOWN, 116, 106); // the delete handle, top left
        assertEquals(1, stickers.getChildCount());
        assertFalse(first == stickers.getChildAt(0));
    }

    @Test
    public void rotateRightTurnsThePhotoOnEveryTap() {
        SnapPicActivity a = open();
        tapTab(a, R.id.tabsTools, SnapPicActivity.ScaleMode.RIGHT.ordinal());
        assertEquals(50, photoShown(a).getIntrinsicWidth());
        assertEquals(100, photoShown(a).getIntrinsicHeight());
        tapTab(a, R.id.tabsTools, SnapPicActivity.ScaleMode.RIGHT.ordinal()); // reselected
        assertEquals(100, photoShown(a).getIntrinsicWidth());
    }

    /** Presses back and then the exit dialog's button. */
    private static void back(SnapPicActivity a, int button) {
        a.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void saveFromExitDialogWritesPngAndOpensPreviewThenBackLeaves() {
        SnapPicActivity a = open();
        ((EditText) a.findViewById(R.id.edtMain)).setText("Caption");
        back(a, DialogInterface.BUTTON_NEGATIVE); // SAVE
        Intent preview = null;
        for (int i = 0; i < 200 && (preview = shadowOf(a).getNextStartedActivity()) == null; i++) {
            idle();
            sleep();
        }
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra(AppConstants.EXTRA_PATH));
        assertEquals(new File(Environment.getExternalStorageDirectory() + AppConstants.FOLDER), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png") && saved.length() > 0);
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, png.getWidth());
        assertEquals(320, png.getHeight());
        assertFalse(a.isFinishing());

        tapTab(a, R.id.tabsTools, SnapPicActivity.ScaleMode.RIGHT.ordinal()); // edited after the save
        back(a, DialogInterface.BUTTON_NEGATIVE); // SAVE saves the edit too
        assertFalse(a.isFinishing());
        for (int i = 0; i < 200 && (preview = shadowOf(a).getNextStartedActivity()) == null; i++) {
            idle();
            sleep();
        }
        assertFalse(saved.getPath().equals(preview.getStringExtra(AppConstants.EXTRA_PATH)));
        back(a, DialogInterface.BUTTON_NEGATIVE); // saved: just leaves
        assertTrue(a.isFinishing());
    }

    @Test
    public void backThenExitLeaves() {
        SnapPicActivity a = open();
        back(a, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}
