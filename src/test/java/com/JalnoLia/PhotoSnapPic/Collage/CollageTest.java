/*
 * Robolectric tests that drive the grid collage editor through its UI. Before each test, three
 * photos are added to the test media store. The editor starts from an intent of ids, orientations
 * and the scrapbook flag. Helpers then alternate real sleeps with runs of the main looper until
 * the editor's collage view exists. Taps are raw touch events at a photo's centre, tabs and list
 * items are clicked, and the collage view's fields are read by reflection. Saving is checked end
 * to end: the test waits for PreviewActivity and decodes only the bounds of the PNG it is given.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoSnapPic.Collage.editor.PhotoItem;
import com.JalnoLia.PhotoSnapPic.Collage.utils.StickerLibrary;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The collage editor in grid mode, on Robolectric's 320 x 470 screen. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    /**
     * Replaced in each setUp; static so the start helper can build its intent without a test
     * instance.
     */
    static long[] ids;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        // Distinct sizes, 120 × 80, 80 × 120 and 100 × 100, so a loaded bitmap's width tells which
        // photo it is. Each is added after the one before, which the picker test's newest-first
        // order relies on.
        ids = new long[]{TestMedia.addPhoto("Camera", "red", 0xFF0000, 120, 80),
                TestMedia.addPhoto("Camera", "green", 0x00FF00, 80, 120),
                TestMedia.addPhoto("Camera", "blue", 0x0000FF, 100, 100)};
    }

    static CollageActivity start(boolean scrapBook) {
        // All orientations are 0, so each photo loads in its own proportions.
        return start(new Intent().putExtra("photo_id_list", ids).putExtra("is_scrap_book", scrapBook)
                .putExtra("photo_orientation_list", new int[]{0, 0, 0}));
    }

    static CollageActivity start(Intent intent) {
        CollageActivity a = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Waits up to 200 pauses, about 4 s of real time, for the collageView field to be set. It
        // then runs the looper another 400 ms so the cells settle.
        for (int i = 0; i < 200 && view(a) == null; i++) {
            pause();
        }
        idle(400);
        return a;
    }

    /** Real time for the background work, and the main looper run. */
    static void pause() {
        // Sleeping lets work on other threads advance in real time; the idle then runs whatever
        // that work posted to the main looper.
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle(20);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static CollageActivity.CollageView view(CollageActivity a) {
        return ReflectionHelpers.getField(a, "collageView");
    }

    static PhotoItem[] items(CollageActivity a) {
        // The items of the page now shown; each style is its own page.
        return view(a).pages.get(view(a).pageIndex).items;
    }

    static void touch(View v, int action, float[] at) {
        long t = SystemClock.uptimeMillis();
        // The event and down times are the same instant, and the pointer is at the given view
        // coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0], at[1], 0));
    }

    /** A tap, then time for it to count as a single one. */
    static void tap(View v, float[] at) {
        touch(v, MotionEvent.ACTION_DOWN, at);
        touch(v, MotionEvent.ACTION_UP, at);
        idle(400);
    }

    static void tapCell(CollageActivity a, int i) {
        // getCenter is in the collage view's coordinates, so the tap lands on that photo.
        tap(view(a), items(a)[i].getCenter());
    }

    static void tab(CollageActivity a, int tabsId, int i) {
        ((TabLayout) a.findViewById(tabsId)).getTabAt(i).view.performClick();
        idle(400);
    }

    static void clickItem(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // The position is scrolled into view before its holder is looked up, since off-screen
        // positions have none.
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(400);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void ok() {
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(400);
    }

    /** Saves; the preview opens on a PNG in the album folder, whose size this returns. */
    static BitmapFactory.Options save(CollageActivity a) {
        a.findViewById(R.id.toolbarSave).performClick();
        return preview(a);
    }

    static BitmapFactory.Options preview(CollageActivity a) {
        Intent next = null;
        // Up to 300 pauses for the save to finish and start the preview.
        for (int i = 0; i < 300 && next == null; i++) {
            pause();
            next = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getStringExtra(AppConstants.EXTRA_PATH));
        // The saved file must lie directly in the album folder under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER), file.getParentFile());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        assertEquals(0, o.outWidth % 320); // the screen width, enlarged by a whole factor
        return o;
    }

    @Test
    public void fromTheStartThreePickedPhotosFillTheFirstLayout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnCollage).performClick();
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rvGalleryPhotos);
        // Waits for the gallery grid to list at least the three photos before picking.
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < 3; i++) {
            pause();
        }
        for (int i = 0; i < 3; i++) { // newest first: blue, green, red
            clickItem(picker.getWindow().getDecorView(), R.id.rvGalleryPhotos, i);
        }
        picker.findViewById(R.id.toolbarNext).performClick();
        // The picker's own intent starts the editor, so the ids and order come from the picks, not
        // from start(boolean).
        CollageActivity a = start(shadowOf(picker).getNextStartedActivity());

        PhotoItem[] items = items(a);
        // Expected widths follow the pick order: blue 100, green 80, red 120.
        int[] widths = {100, 80, 120};
        for (int i = 0; i < 3; i++) {
            assertEquals(widths[i], items[i].getBitmap().getWidth());
        }
        // Two photos side by side over one as wide as both.
        assertEquals(items[0].bounds.top, items[1].bounds.top, 0.01);
        assertTrue(items[2].bounds.top > items[0].bounds.bottom);
        assertEquals(items[1].bounds.right, items[2].bounds.right, 0.01);
    }

    /** Presses back and the exit dialog's SAVE. */
    static void backThenSave(CollageActivity a) {
        // Back opens an AlertDialog; its negative button is the one pressed here.
        a.findViewById(R.id.toolbarBack).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle(400);
    }

    @Test
    public void saveInTheExitDialogSavesThenLeaves() {
        CollageActivity a = start(false);
        // The first SAVE writes and opens the preview but stays. A style change makes the collage
        // unsaved again, so the next SAVE writes again.
        backThenSave(a);
        preview(a);
        assertFalse(a.isFinishing());
        clickItem(a.getWindow().getDecorView(), R.id.recycler_style, 1); // edited after the save
        backThenSave(a);
        preview(a);
        assertFalse(a.isFinishing());
        backThenSave(a); // saved now: SAVE leaves
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveThatCannotWriteSaysSoAndOpensNoPreview() throws Exception {
        CollageActivity a = start(false);
        // A plain file created at the album folder's path blocks the folder, so writing the PNG
        // fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER).createNewFile());
        a.findViewById(R.id.toolbarSave).performClick();
        // Waits up to 100 pauses for the failure toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            pause();
        }
        assertEquals(a.getString(R.string.strSaveFail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        backThenSave(a); // not saved: SAVE tries again
        assertFalse(a.isFinishing());
    }

    @Test
    public void anotherStyleChangesTheCells() {
        CollageActivity a = start(false);
        // Style position 1 shows page 1.
        clickItem(a.getWindow().getDecorView(), R.id.recycler_style, 1);
        assertEquals(1, view(a).pageIndex);
        PhotoItem[] items = items(a); // the first photo across the top, the others below
        assertTrue(items[1].bounds.top > items[0].bounds.bottom);
    }

    @Test
    public void ratio16To9ShapesTheCellsAndTheSavedPng() {
        CollageActivity a = start(false);
        tab(a, R.id.tabs, 5);
        clickItem(a.getWindow().getDecorView(), R.id.recycler_ratio, 9);
        // 16:9 gives 9 / 16 = 0.5625, so on the 320-wide screen the canvas is 180 high.
        assertEquals(0.5625f, view(a).heightRatio, 0.001);
        assertTrue(items(a)[2].bounds.height() < 90); // two rows in 180
        BitmapFactory.Options png = save(a);
        // The PNG height must be within 1 px of width × 9 / 16.
        assertEquals(png.outWidth * 9 / 16, png.outHeight, 1);
    }

    @Test
    public void swapExchangesTheTwoTouchedPhotos() {
        CollageActivity a = start(false);
        Bitmap first = items(a)[0].getBitmap();
        Bitmap third = items(a)[2].getBitmap();
        // Photo 0 is selected first; tools tab 1 then makes the next tapped photo, 2, the one it
        // is exchanged with.
        tapCell(a, 0);
        tab(a, R.id.itemTabsTools, 1);
        tapCell(a, 2);
        // The exchange must hold on each of the three style pages, not only the one shown.
        for (int page = 0; page < 3; page++) {
            assertSame(third, view(a).pages.get(page).items[0].getBitmap());
            assertSame(first, view(a).pages.get(page).items[2].getBitmap());
        }
    }

    @Test
    public void deleteAsksThenLeavesTwo() {
        CollageActivity a = start(false);
        // Tapping a cell selects it, which shows the tools tabs checked next.
        tapCell(a, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.itemTabsTools).getVisibility());
        tab(a, R.id.itemTabsTools, 0); // the tab already selected: a reselection acts too
        // Confirms the delete question.
        ok();
        assertEquals(2, items(a).length);
        // Green, 80 wide, is gone; red and blue remain, so the second is blue at 100.
        assertEquals(100, items(a)[1].getBitmap().getWidth()); // red, blue
    }

    @Test
    public void rotateAndFilterChangeTheSelectedPhoto() {
        CollageActivity a = start(false);
        tapCell(a, 0);
        float[] v = new float[9];
        // Tools tab 6 turns the selected photo a quarter left; matrix value 3, the y skew, is then
        // negative.
        tab(a, R.id.itemTabsTools, 6); // left
        items(a)[0].getMatrixValues(v);
        assertTrue(v[3] < 0); // a quarter turn to the left
        // A second left turn makes a half turn: the x scale is negative and the skew near 0.
        tab(a, R.id.itemTabsTools, 6);
        items(a)[0].getMatrixValues(v);
        assertTrue(v[0] < 0 && Math.abs(v[3]) < 0.001);

        Bitmap before = items(a)[0].getBitmap();
        // Tools tab 4 opens the filter dialog; filter 0 is chosen and confirmed.
        tab(a, R.id.itemTabsTools, 4);
        clickItem(dialog().getWindow().getDecorView(), R.id.recycler_filter, 0);
        ok();
        assertNotSame(before, items(a)[0].getBitmap());
        assertEquals(256, items(a)[0].getBitmap().getWidth()); // as the filter view: 80% of 320
    }

    @Test
    public void patternColourAndTextShow() {
        CollageActivity a = start(false);
        // The same Paint object is read after each change below.
        Paint background = ReflectionHelpers.getField(view(a), "backgroundPaint");
        tab(a, R.id.tabs, 1);
        // Tab 1 opens the pattern dialog. Its second tab must list icon group 1, and choosing the
        // first pattern sets a shader.
        GridView patterns = dialog().findViewById(R.id.gridPageFragment);
        ((TabLayout) dialog().findViewById(R.id.tabsEmoticon)).getTabAt(1).view.performClick();
        assertEquals(StickerLibrary.getIconGroups().get(1).getItems()[0], patterns.getAdapter().getItem(0));
        patterns.performItemClick(patterns.getChildAt(0), 0, 0);
        assertNotNull(background.getShader());

        tab(a, R.id.tabs, 2);
        View colours = a.findViewById(R.id.lineColorPick);
        int[] palette = a.getResources().getIntArray(R.array.color_items);
        // A tap at the far right of the colour strip picks the palette's last colour, and the
        // pattern's shader is dropped.
        tap(colours, new float[]{colours.getWidth() - 1, 1});
        assertNull(background.getShader());
        assertEquals(palette[palette.length - 1], background.getColor());

        // Tab 7 opens the text dialog. Font tab 2 must set the typeface from fonts_items[2], and
        // OK adds one view to the sticker layer.
        tab(a, R.id.tabs, 7);
        EditText text = dialog().findViewById(R.id.edtMain);
        text.setText("Hello");
        ((TabLayout) dialog().findViewById(R.id.tabsStyle)).getTabAt(2).view.performClick();
        String font = a.getResources().getStringArray(R.array.fonts_items)[2];
        assertTrue(shadowOf(text.getTypeface()).getFontDescription().getFamilyName().endsWith(font));
        ok();
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.rlMainSticker)).getChildCount());
    }

    @Test
    public void onePathGivesOnePhotoThatIsNeverDeleted() {
        // A single path, green's, gives one photo 80 wide.
        CollageActivity a = start(new Intent().putExtra("selected_image_path", TestMedia.path(ids[1])));
        assertEquals(1, items(a).length);
        assertEquals(80, items(a)[0].getBitmap().getWidth());
        tapCell(a, 0);
        // The dialog that is latest before the delete must still be latest after it, so delete
        // only shows the toast and opens no question.
        Dialog loading = dialog();
        tab(a, R.id.itemTabsTools, 0);
        assertEquals(a.getString(R.string.strCanNotDel), ShadowToast.getTextOfLatestToast());
        assertSame(loading, dialog());
    }
}
