package com.JalnoLia.PhotoSnapPic.Collage;

import static com.JalnoLia.PhotoSnapPic.Collage.CollageTest.*;
import static org.junit.Assert.*;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.JalnoLia.PhotoSnapPic.Collage.editor.PhotoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The collage editor in scrapbook mode, on the photos of CollageTest. */
@RunWith(RobolectricTestRunner.class)
public class ScrapbookTest {
    private CollageActivity a;
    private PhotoItem red;

    @Before
    public void setUp() {
        new CollageTest().setUp();
        a = start(true);
        red = items(a)[0];
        tapCell(a, 0);
    }

    /** A corner of the photo's frame on the screen: top left holds delete, bottom right resize. */
    private static float[] corner(PhotoItem p, boolean bottomRight) {
        RectF f = ReflectionHelpers.getField(p, "frame");
        float[] at = bottomRight ? new float[]{f.right, f.bottom} : new float[]{f.left, f.top};
        p.transform.mapPoints(at);
        return at;
    }

    private void drag(float[] from, float[] to) {
        touch(view(a), MotionEvent.ACTION_DOWN, from);
        touch(view(a), MotionEvent.ACTION_MOVE, to);
        touch(view(a), MotionEvent.ACTION_UP, to);
        idle(400);
    }

    @Test
    public void freePhotosWithShadowsAndTheTouchedOneOnTop() {
        PhotoItem[] items = items(a);
        assertSame(red, items[2]);
        for (PhotoItem p : items) {
            assertNotNull(ReflectionHelpers.getField(p, "shadow"));
        }
        assertNotEquals(items[0].getCenter()[0], items[1].getCenter()[0], 1);
    }

    @Test
    public void dragMovesThePhoto() {
        float[] c = red.getCenter();
        drag(c, new float[]{c[0] + 30, c[1] + 20});
        assertEquals(c[0] + 30, red.getCenter()[0], 0.01);
        assertEquals(c[1] + 20, red.getCenter()[1], 0.01);
    }

    @Test
    public void resizeHandleTurnsAndScalesAboutTheCentre() {
        float[] c = red.getCenter();
        float[] h = corner(red, true);
        // Twice as far from the centre, a quarter turn clockwise.
        drag(h, new float[]{c[0] - 2 * (h[1] - c[1]), c[1] + 2 * (h[0] - c[0])});
        float[] v = new float[9];
        red.getMatrixValues(v);
        assertEquals(2, v[Matrix.MSKEW_Y], 0.01);
        assertEquals(0, v[Matrix.MSCALE_X], 0.01);
        assertEquals(c[0], red.getCenter()[0], 0.01);
    }

    @Test
    public void deleteHandleRemovesThePhotoAfterConfirming() {
        Matrix first = new Matrix(items(a)[0].transform);
        Matrix second = new Matrix(items(a)[1].transform);
        float[] d = corner(red, false);
        touch(view(a), MotionEvent.ACTION_DOWN, d);
        touch(view(a), MotionEvent.ACTION_UP, d);
        idle(400);
        ok();
        assertEquals(2, items(a).length);
        assertEquals(first, items(a)[0].transform);
        assertEquals(second, items(a)[1].transform);
    }

    @Test
    public void ratioRoundTripBringsTouchedPhotosBack() {
        tapCell(a, 0); // a second touched photo to the front
        tapCell(a, 2); // touched again: nothing selected
        PhotoItem[] items = items(a).clone();
        float[][] at = new float[3][];
        for (int i = 0; i < 3; i++) {
            at[i] = items[i].getCenter();
        }
        tab(a, R.id.tabs, 3);
        clickItem(a.getWindow().getDecorView(), R.id.recycler_ratio, 9); // 16:9
        assertEquals(0.5625f, view(a).heightRatio, 0.001);
        clickItem(a.getWindow().getDecorView(), R.id.recycler_ratio, 0); // 1:1
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(at[i], items[i].getCenter(), 0.01f);
        }
    }

    @Test
    public void saveWritesThePng() {
        android.graphics.BitmapFactory.Options png = save(a);
        assertEquals(png.outWidth, png.outHeight);
    }
}
