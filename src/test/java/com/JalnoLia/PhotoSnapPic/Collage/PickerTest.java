/*
 * Robolectric tests of the photo picker as reached from the home screen's buttons. setUp puts
 * three photos into a test media store, and open() taps a MainActivity button, starts the picker
 * from the intent it fires and waits until the grid holds all three. Every item lookup goes
 * through item(), which settles the looper and draws first so that the view holder exists. The
 * collage tests cover multi-select into the strip, removal, clearing and the extras passed on; the
 * snap and square tests cover the folder drawer and single-tap launches.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private long a, b, c; // a, b in "Camera"; c (newest, first in the grid) in "Download"

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        a = TestMedia.addPhoto("Camera", "a", 0xFF0000, 40, 30);
        b = TestMedia.addPhoto("Camera", "b", 0x00FF00, 30, 40);
        c = TestMedia.addPhoto("Download", "c", 0x0000FF, 20, 20);
        ContentValues values = new ContentValues();
        // Only b gets orientation 90, so the collage test expects {0, 90} for the selection c, b.
        values.put(MediaStore.Images.Media.ORIENTATION, 90);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, b), values, null, null);
    }

    /** Taps the home screen button, starts the picker it asks for and waits for the grid. */
    private PickImageActivity open(int buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, intent).setup().get();
        // Stops as soon as the grid shows three items, or after 100 rounds. Each round idles the
        // looper for 20 x 50 ms and sleeps 20 ms of real time so background loading can finish.
        for (int i = 0; i < 100 && grid(picker).getAdapter().getItemCount() < 3; i++) {
            settle(picker);
            sleep();
        }
        // Fails here rather than handing a half-filled picker to the test.
        assertEquals(3, grid(picker).getAdapter().getItemCount());
        return picker;
    }

    private static RecyclerView grid(PickImageActivity picker) {
        return picker.findViewById(R.id.rvGalleryPhotos);
    }

    /** Runs the main looper and draws the window a few frames (the drawer moves in computeScroll). */
    private static void settle(PickImageActivity picker) {
        View root = picker.getWindow().getDecorView();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static View item(PickImageActivity picker, RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out
        // yet, so the layout must run first or itemView would throw.
        settle(picker);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void next(PickImageActivity picker) {
        picker.findViewById(R.id.toolbarNext).performClick();
    }

    private static String text(PickImageActivity picker, int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    private static String title(PickImageActivity picker) {
        return text(picker, R.id.tv_selected_title);
    }

    @Test
    public void collageSelectsIntoStripAndStartsCollageInSelectionOrder() {
        PickImageActivity picker = open(R.id.btnCollage);
        RecyclerView strip = picker.findViewById(R.id.rc_selected_photos);
        // The grid is newest first (c, b, a), so positions 2, 0, 1 select a, c, b in that order.
        item(picker, grid(picker), 2).performClick(); // a
        item(picker, grid(picker), 0).performClick(); // c
        item(picker, grid(picker), 1).performClick(); // b
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals("Selected 3 image(s)", title(picker));
        assertEquals(View.GONE, picker.findViewById(R.id.selected_photos_empty).getVisibility());

        // The strip keeps selection order, so its position 0 is a, leaving c then b.
        item(picker, strip, 0).findViewById(R.id.ivSelectedDelete).performClick(); // removes a
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("Selected 2 image(s)", title(picker));

        ImageView nextButton = picker.findViewById(R.id.toolbarNext);
        assertTrue(nextButton.isShown());
        assertNotNull(nextButton.getDrawable()); // the button shows where to tap
        next(picker);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        // The ids arrive in selection order rather than grid order, with orientations taken from
        // the media store: 0 for c and 90 for b.
        assertArrayEquals(new long[]{c, b}, next.getLongArrayExtra("photo_id_list"));
        assertArrayEquals(new int[]{0, 90}, next.getIntArrayExtra("photo_orientation_list"));
        // The default here is true, so this passes only when the picker sets the extra to false
        // explicitly.
        assertFalse(next.getBooleanExtra("is_scrap_book", true));
    }

    @Test
    public void collageClearEmptiesStripAndNextNeedsAPhoto() {
        PickImageActivity picker = open(R.id.btnCollage);
        item(picker, grid(picker), 0).performClick();
        item(picker, grid(picker), 1).performClick();
        picker.findViewById(R.id.btn_clear).performClick();
        settle(picker);
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.rc_selected_photos)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.selected_photos_empty).getVisibility());
        assertEquals("Selected 0 image(s)", title(picker));

        // With nothing selected, next must show the minimum-count toast and start no activity.
        next(picker);
        assertEquals(picker.getString(R.string.strMinPhotoCount), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void snapNextTogglesFoldersAndTapOpensSnapPic() {
        PickImageActivity picker = open(R.id.btnSnapPic);
        // In snap mode the next button opens and closes the folder drawer at the end edge instead
        // of starting an editor; the second press closes it again.
        next(picker);
        settle(picker);
        assertTrue(picker.drawerLayout.isDrawerOpen(GravityCompat.END));
        next(picker);
        settle(picker);
        assertFalse(picker.drawerLayout.isDrawerOpen(GravityCompat.END));

        next(picker);
        settle(picker);
        ListView folders = picker.findViewById(R.id.lvFolder);
        // One entry per folder, Camera and Download.
        assertEquals(2, folders.getAdapter().getCount());
        folders.performItemClick(folders.getChildAt(1), 1, 1); // Camera: b, a
        settle(picker);
        assertFalse(picker.drawerLayout.isDrawerOpen(GravityCompat.END));
        // Picking a folder closes the drawer and narrows the grid to that folder's two photos,
        // with its name as the toolbar title.
        assertEquals(2, grid(picker).getAdapter().getItemCount());
        assertEquals("Camera", text(picker, R.id.toolbarTitle));

        // Back from a folder view restores all photos and the default title instead of finishing
        // the picker.
        picker.findViewById(R.id.toolbarBack).performClick();
        assertEquals(3, grid(picker).getAdapter().getItemCount());
        assertEquals(picker.getString(R.string.pick_images_activity), text(picker, R.id.toolbarTitle));
        assertFalse(picker.isFinishing());

        // In snap mode a single tap launches the editor at once, passing the file path of c, the
        // first grid item.
        item(picker, grid(picker), 0).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(SnapPicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestMedia.path(c), next.getStringExtra(AppConstants.EXTRA_PATH));
    }

    @Test
    public void squareTapOpensPhotoSquare() {
        PickImageActivity picker = open(R.id.btnSquare);
        // Grid position 1 is b, so the square editor must receive b's path.
        item(picker, grid(picker), 1).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoSquareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestMedia.path(b), next.getStringExtra(AppConstants.EXTRA_PATH));
    }
}
