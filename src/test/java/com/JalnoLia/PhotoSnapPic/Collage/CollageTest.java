package com.JalnoLia.PhotoSnapPic.Collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoSnapPic.Collage.editor.PhotoItem;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker.StickerView;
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

/** The collage editor in grid mode (issue 8). The screen is 320 x 470. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    static long[] ids;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        ids = new long[]{TestMedia.addPhoto("Camera", "red", 0xFF0000, 120, 80),
                TestMedia.addPhoto("Camera", "green", 0x00FF00, 80, 120),
                TestMedia.addPhoto("Camera", "blue", 0x0000FF, 100, 100)};
    }

    static CollageActivity start(boolean scrapBook) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
        intent.putExtra("photo_id_list", ids);
        intent.putExtra("photo_orientation_list", new int[]{0, 0, 0});
        intent.putExtra("is_scrap_book", scrapBook);
        return start(intent);
    }

    static CollageActivity start(Intent intent) {
        CollageActivity a = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && view(a) == null; i++) {
            idle(20);
            pause();
        }
        idle(400);
        return a;
    }

    /** Real time for the background tasks (Robolectric's SystemClock.sleep only moves its clock). */
    static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static CollageActivity.CollageView view(CollageActivity a) {
        return ReflectionHelpers.getField(a, "collageView");
    }

    static PhotoItem[] items(CollageActivity a) {
        return view(a).pages.get(view(a).pageIndex).items;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A tap, then time for the tap to count as single. */
    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle(400);
    }

    static void tapCell(CollageActivity a, int i) {
        tap(view(a), items(a)[i].bounds.centerX(), items(a)[i].bounds.centerY());
    }

    static void tab(CollageActivity a, int tabsId, int i) {
        ((TabLayout) a.findViewById(tabsId)).getTabAt(i).view.performClick();
        idle(400);
    }

    static void clickItem(View root, int recyclerId, int position) {
        RecyclerView list = root.findViewById(recyclerId);
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(400);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle(400);
    }

    /** Saves, waits for the file and checks the preview opens on it. */
    static File save(CollageActivity a) {
        a.findViewById(R.id.toolbarSave).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            pause();
            idle(20);
            next = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getStringExtra(AppConstants.EXTRA_PATH));
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), AppConstants.FOLDER),
                file.getParentFile());
        return file;
    }

    @Test
    public void fromTheStartThreePickedPhotosFillTheFirstLayout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnCollage).performClick();
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rvGalleryPhotos);
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < 3; i++) {
            idle(20);
            pause();
        }
        for (int i = 0; i < 3; i++) { // newest first: blue, green, red
            clickItem(picker.getWindow().getDecorView(), R.id.rvGalleryPhotos, i);
        }
        picker.findViewById(R.id.toolbarNext).performClick();
        CollageActivity a = start(shadowOf(picker).getNextStartedActivity());

        assertEquals(0, view(a).pageIndex);
        PhotoItem[] items = items(a);
        assertEquals(3, items.length);
        int[][] sizes = {{100, 100}, {80, 120}, {120, 80}};
        for (int i = 0; i < 3; i++) {
            assertEquals(sizes[i][0], items[i].getBitmap().getWidth());
            assertEquals(sizes[i][1], items[i].getBitmap().getHeight());
        }
        // Two photos side by side over one as wide as both.
        assertEquals(items[0].bounds.top, items[1].bounds.top, 0.01);
        assertTrue(items[2].bounds.top > items[0].bounds.bottom);
        assertEquals(items[0].bounds.left, items[2].bounds.left, 0.01);
        assertEquals(items[1].bounds.right, items[2].bounds.right, 0.01);
    }

    @Test
    public void anotherStyleChangesTheCells() {
        CollageActivity a = start(false);
        clickItem(a.getWindow().getDecorView(), R.id.recycler_style, 1);
        assertEquals(1, view(a).pageIndex);
        PhotoItem[] items = items(a); // big top: the first photo across the top
        assertEquals(items[1].bounds.left, items[0].bounds.left, 0.01);
        assertEquals(items[2].bounds.right, items[0].bounds.right, 0.01);
        assertTrue(items[1].bounds.top > items[0].bounds.bottom);
    }

    @Test
    public void ratio16To9MakesTheCanvasWide() {
        CollageActivity a = start(false);
        tab(a, R.id.tabs, 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tabsRatio).getVisibility());
        clickItem(a.getWindow().getDecorView(), R.id.recycler_ratio, 9);
        assertEquals(1f, view(a).widthRatio, 0.001);
        assertEquals(0.5625f, view(a).heightRatio, 0.001);
        for (PhotoItem item : items(a)) {
            assertTrue(item.bounds.height() < 90); // two rows in 180
        }
        File file = save(a);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        assertEquals(o.outWidth * 9 / 16, o.outHeight, 1);
    }

    @Test
    public void swapExchangesTheTwoTouchedPhotos() {
        CollageActivity a = start(false);
        Bitmap first = items(a)[0].getBitmap();
        Bitmap third = items(a)[2].getBitmap();
        tapCell(a, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.itemTabsTools).getVisibility());
        tab(a, R.id.itemTabsTools, 1);
        tapCell(a, 2);
        for (int page = 0; page < view(a).pages.size(); page++) {
            assertSame(third, view(a).pages.get(page).items[0].getBitmap());
            assertSame(first, view(a).pages.get(page).items[2].getBitmap());
        }
    }

    @Test
    public void deleteAsksThenLeavesTwo() {
        CollageActivity a = start(false);
        tapCell(a, 1);
        tab(a, R.id.itemTabsTools, 0); // already the selected tab: a reselection acts too
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, items(a).length);
        assertEquals(100, items(a)[1].getBitmap().getWidth()); // red, blue
    }

    @Test
    public void rotateAndFilterChangeTheSelectedPhoto() {
        CollageActivity a = start(false);
        tapCell(a, 0);
        float[] v = new float[9];
        tab(a, R.id.itemTabsTools, 6); // left
        items(a)[0].getMatrixValues(v);
        assertTrue(v[3] < 0); // turned a quarter to the left
        tab(a, R.id.itemTabsTools, 6); // again, as a reselection
        items(a)[0].getMatrixValues(v);
        assertTrue(v[0] < 0 && Math.abs(v[3]) < 0.001);

        Bitmap before = items(a)[0].getBitmap();
        tab(a, R.id.itemTabsTools, 4);
        clickItem(dialog().getWindow().getDecorView(), R.id.recycler_filter, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        Bitmap after = items(a)[0].getBitmap();
        assertNotSame(before, after);
        assertEquals(256, after.getWidth()); // the filter view's width: 80% of the screen
    }

    @Test
    public void patternColourAndTextShow() {
        CollageActivity a = start(false);
        Paint background = ReflectionHelpers.getField(view(a), "backgroundPaint");
        tab(a, R.id.tabs, 1);
        GridView patterns = dialog().findViewById(R.id.gridPageFragment);
        patterns.performItemClick(patterns.getChildAt(0), 0, 0);
        assertTrue(background.getShader() != null);

        tab(a, R.id.tabs, 2);
        View picker = a.findViewById(R.id.lineColorPick);
        int[] colors = a.getResources().getIntArray(R.array.color_items);
        tap(picker, picker.getWidth() - 1, 1);
        assertNull(background.getShader());
        assertEquals(colors[colors.length - 1], background.getColor());

        tab(a, R.id.tabs, 7);
        ((EditText) dialog().findViewById(R.id.edtMain)).setText("Hello");
        press(AlertDialog.BUTTON_POSITIVE);
        android.view.ViewGroup stickers = a.findViewById(R.id.rlMainSticker);
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void savesThePngAndOpensThePreview() {
        CollageActivity a = start(false);
        File file = save(a);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        assertTrue(file.length() > 0);
        assertEquals(o.outWidth, o.outHeight);
        assertEquals(0, o.outWidth % 320); // the screen's square, enlarged by a whole factor
    }

    @Test
    public void onePathGivesOnePhotoThatCannotBeDeleted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
        intent.putExtra("selected_image_path", TestMedia.path(ids[1]));
        CollageActivity a = start(intent);
        assertEquals(1, items(a).length);
        assertEquals(80, items(a)[0].getBitmap().getWidth());
        tapCell(a, 0);
        AlertDialog before = dialog();
        tab(a, R.id.itemTabsTools, 0);
        assertEquals(a.getString(R.string.strCanNotDel), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
