/*
 * Tests the collage's model classes without any activity. LayoutTemplate must give each photo
 * count several grid styles, with every cell point inside the canvas. A grid PhotoItem must fill
 * its spaced cell and change its matrix per action, and a scrapbook PhotoItem must keep its hit
 * area and handles under its own transform. ImageUtils.loadPhoto must scale and turn a photo by
 * its orientation. The item helper builds items from a 200 × 100 bitmap at offset 10, 20, and
 * photoRect reads where that bitmap lands.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.JalnoLia.PhotoSnapPic.Collage.editor.ImageUtils;
import com.JalnoLia.PhotoSnapPic.Collage.editor.PhotoItem;
import com.JalnoLia.PhotoSnapPic.Collage.editor.layout.LayoutTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the collage rests on: layouts, a photo's actions, scrapbook handles, loading. */
@RunWith(RobolectricTestRunner.class)
public class CollageModelTest {

    private static PhotoItem item(PointF[] cell, boolean[] flags, boolean scrapBook) {
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        return new PhotoItem(cell, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), flags, 10, 20,
                scrapBook, 0, false, icon, icon, 240);
    }

    /**
     * Loads the item's nine matrix values into a Matrix and maps the full 200 × 100 bitmap
     * rectangle through it, giving the photo's drawn rectangle in canvas space.
     */
    private static RectF photoRect(PhotoItem item) {
        float[] v = new float[9];
        item.getMatrixValues(v);
        Matrix m = new Matrix();
        m.setValues(v);
        RectF r = new RectF(0, 0, 200, 100);
        m.mapRect(r);
        return r;
    }

    @Test
    public void everyCountHasStylesWithOneCellPerPhotoInsideTheCanvas() {
        for (int count = 1; count <= LayoutTemplate.styleIcons.length; count++) {
            for (boolean scrapBook : new boolean[]{false, true}) {
                LayoutTemplate t = LayoutTemplate.create(count, 300, 200, scrapBook);
                // A scrapbook template has a single page; a grid one has a page per style icon of
                // that count.
                assertEquals(scrapBook ? 1 : LayoutTemplate.styleIcons[count - 1].length, t.pages.size());
                for (LayoutTemplate.Page page : t.pages) {
                    assertEquals(count, page.points.size());
                    for (PointF[] cell : page.points) {
                        for (PointF p : cell) {
                            assertTrue(count + ": " + p, p.x >= 0 && p.x <= 300 && p.y >= 0 && p.y <= 200);
                        }
                    }
                }
            }
            // Checked outside the scrapBook loop, so it holds for grids only: each count must
            // offer more than one style.
            assertTrue("a choice for " + count, LayoutTemplate.styleIcons[count - 1].length > 1);
        }
    }

    @Test
    public void gridPhotoFillsItsSpacedCellAndActionsChangeItsMatrix() {
        // The left cell of two columns on a 300 x 200 canvas: a border gap of 10, a shared one of 5.
        LayoutTemplate.Page page = LayoutTemplate.create(2, 300, 200, false).pages.get(0);
        PhotoItem item = item(page.points.get(0), page.getEdgeFlags(0), false);
        item.setSpace(10, 300, 300);
        // Worked: the left cell spans 0 to 150 by 0 to 200. After the gaps it is 10 to 145 by 10
        // to 190, and the offset 10, 20 moves it to 20 to 155 by 30 to 210, a 135 × 180 cell.
        assertEquals(new RectF(20, 30, 155, 210), item.bounds);
        assertTrue(item.touchRegion.contains(21, 31));
        RectF fill = photoRect(item);
        // Filling scales by the larger of 135 / 200 and 180 / 100, so 1.8, making the photo 360 ×
        // 180. Its height then matches the cell, and it is centred at the cell's mid x, (20 + 155)
        // / 2 = 87.5.
        assertEquals(180, fill.height(), 0.01);
        assertEquals(87.5, fill.centerX(), 0.01);

        item.applyAction(PhotoItem.ACTION_INSIDE);
        // Fitting inside uses the smaller factor, 0.675, so the width is 135; the zoom then takes
        // it by 1.1 to 148.5.
        assertEquals(135, photoRect(item).width(), 0.01);
        item.applyAction(PhotoItem.ACTION_ZOOM_IN);
        assertEquals(148.5, photoRect(item).width(), 0.01);
        item.applyAction(PhotoItem.ACTION_ROTATE_RIGHT);
        // A quarter turn right moves that width into the height, and leaves a positive y skew.
        assertEquals(148.5, photoRect(item).height(), 0.01);
        float[] v = new float[9];
        item.getMatrixValues(v);
        assertTrue(v[Matrix.MSKEW_Y] > 0);
        item.applyAction(PhotoItem.ACTION_ROTATE_LEFT);
        item.applyAction(PhotoItem.ACTION_FLIP_HORIZONTAL);
        item.getMatrixValues(v);
        // The left turn undoes the right one, so after the mirror the x scale is negative and the
        // y scale positive.
        assertTrue(v[Matrix.MSCALE_X] < 0 && v[Matrix.MSCALE_Y] > 0);
        item.translate(7, 0);
        assertEquals(87.5 + 7, photoRect(item).centerX(), 0.01);
    }

    @Test
    public void scrapbookPrintMovesTurnsAndKeepsItsHandlesAtItsCorners() {
        // A 100 x 100 free cell at 0,0 (offset 10,20): the 200 x 100 photo becomes a 100 x 50 print.
        PointF[] cell = {new PointF(0, 0), new PointF(100, 0), new PointF(100, 100), new PointF(0, 100)};
        PhotoItem print = item(cell, null, true);
        // The 100 × 50 print is centred in its cell: 10 to 110 across and 45 to 95 down after the
        // offset, so y 70 is inside and y 40 above it.
        assertTrue(print.hitTest(60, 70));
        assertFalse(print.hitTest(60, 40));
        // The delete handle sits on the top-left corner, 10, 45, and the resize handle on the
        // bottom-right, 110, 95.
        assertTrue(print.isOnDeleteHandle(10, 45));
        assertTrue(print.isOnResizeHandle(110, 95));
        assertFalse(print.isOnResizeHandle(10, 45));

        print.translate(100, 0);
        print.rotate(90);
        print.scale(2, 2);
        assertEquals(2, print.getScale(), 0.001);
        // The centre starts at 60, 70; the move gives 160, 70, and turning and scaling about the
        // centre keep it there.
        float[] c = print.getCenter();
        assertEquals(160, c[0], 0.01);
        assertEquals(70, c[1], 0.01);
        // Turned clockwise and doubled, the top-left corner is now at the top right.
        assertTrue(print.isOnDeleteHandle(160 + 50, 70 - 100));
        // Turned and doubled, the print spans 110 to 210 across and -30 to 170 down, so 160, 160
        // is inside and the old spot 60, 70 is not.
        assertTrue(print.hitTest(160, 70 + 90));
        assertFalse(print.hitTest(60, 70));
    }

    @Test
    public void loadsAPhotoByIdAtTheTargetSizeTurnedByItsOrientation() {
        TestMedia.install();
        long id = TestMedia.addPhoto("Pictures", "wide", 0xFF0000, 400, 100);
        // The 400 × 100 photo turned by 90 becomes 100 × 400; scaled to width 50 it is 50 × 200.
        Bitmap grid = ImageUtils.loadPhoto(RuntimeEnvironment.getApplication(), id, 90, 50, false);
        assertEquals(50, grid.getWidth());
        assertEquals(200, grid.getHeight());
        Bitmap scrap = ImageUtils.loadPhoto(RuntimeEnvironment.getApplication(), id, 0, 50, true);
        assertEquals(50, scrap.getWidth());
        // No photo has the next id, so loading gives null.
        assertNull(ImageUtils.loadPhoto(RuntimeEnvironment.getApplication(), id + 1, 0, 50, false));
    }
}
