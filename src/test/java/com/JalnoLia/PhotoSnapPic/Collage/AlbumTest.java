/*
 * Robolectric tests of the album screen, opened as the home screen's ALBUM button opens it. Photos
 * are written into the album folder with chosen modification times. The list must show them newest
 * first, each tap must start PreviewActivity with that file's path, and the preview must show the
 * bitmap decoded from that very file. A missing or empty folder must hide the list.
 * AlbumUtils.sort is also checked directly on three dates. Storage permissions are granted before
 * each test so the activities can read the folder.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoSnapPic.Collage.album.AlbumItem;
import com.JalnoLia.PhotoSnapPic.Collage.album.AlbumUtils;
import com.JalnoLia.PhotoSnapPic.Collage.sticker.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a PNG into the album folder with the given modification time. */
    private static String save(String name, long modified) {
        // TestMedia.addPhoto returns an id that TestMedia.path turns into the file's path;
        // setLastModified then fixes the time the album orders by.
        String path = TestMedia.path(TestMedia.addPhoto(AppConstants.FOLDER, name, 0x336699, 30, 20));
        new File(path).setLastModified(modified);
        return path;
    }

    /** Opens the album as the home screen's ALBUM button does and waits for its listing. */
    private static MyAlbumActivity openAlbum() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnAlbumMain).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class, intent).setup().get();
        RecyclerView list = album.findViewById(R.id.recycler_view);
        // Polls up to 200 times, 20 ms apart, because the listing finishes in its own time; the
        // loop stops once an adapter is set, or once the list is no longer visible, which is how
        // an empty folder shows.
        for (int i = 0; i < 200 && list.getAdapter() == null && list.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        layout();
        return album;
    }

    /** Runs a few frames of the main looper, so the list lays out its items. */
    private static void layout() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void albumListsNewestFirstAndATapOpensThePreview() throws Exception {
        // Written out of time order, so a listing that kept creation order would fail the order
        // check below.
        String old = save("old", 1000000L);
        String newest = save("newest", 3000000L);
        String middle = save("middle", 2000000L);
        MyAlbumActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());

        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            // Each position is scrolled into view first, since only laid-out positions have a view
            // holder to click.
            list.scrollToPosition(i);
            layout();
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent intent = shadowOf(album).getNextStartedActivity();
            assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
            opened.add(intent.getStringExtra(AppConstants.EXTRA_PATH));
        }
        assertEquals(Arrays.asList(newest, middle, old), opened);

        // The preview is started directly with the second opened path, which must be middle.
        Intent second = new Intent(album, PreviewActivity.class).putExtra(AppConstants.EXTRA_PATH, opened.get(1));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, second).setup().get();
        ImageView shown = preview.findViewById(R.id.imgPreview);
        // getCreatedFromPath ties the shown bitmap to that exact file, not merely to some decoded
        // image.
        assertEquals(middle, shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromPath());
    }

    @Test
    public void missingOrEmptyFolderHidesTheList() throws Exception {
        // The first open runs with no album folder, the second after creating it empty; both must
        // hide the list.
        assertEquals(View.GONE, openAlbum().findViewById(R.id.recycler_view).getVisibility());
        new File(StorageUtils.getAlbumDir()).mkdirs();
        assertEquals(View.GONE, openAlbum().findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void sortPutsTheNewestFirst() {
        List<Object> items = new ArrayList<Object>();
        for (long date : new long[]{20L, 30L, 10L}) {
            AlbumItem item = new AlbumItem();
            item.setDateModified(date);
            items.add(item);
        }
        AlbumUtils.sort(items);
        for (int i = 0; i < 3; i++) {
            // Input dates 20, 30, 10 must come out 30, 20, 10, which is 30 - 10 × i.
            assertEquals(30L - 10 * i, ((AlbumItem) items.get(i)).getDateModified());
        }
    }
}
