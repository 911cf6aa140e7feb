package com.JalnoLia.PhotoSnapPic.Collage.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;

/**
 * One photo of a collage page.
 * <p>
 * Grid mode: the photo lies in its cell (the points of a layout page, moved by the canvas offset).
 * It is drawn clipped to the cell, less the spacing, with rounded corners or through a mask;
 * matrix maps the bitmap onto the canvas and the gestures and actions change it.
 * <p>
 * Scrapbook mode: the photo is a free print. matrix maps the bitmap onto its frame (the photo's
 * size when placed, at the origin) and transform maps the frame onto the canvas; the gestures and
 * actions change transform. It is drawn with its shadow and, when selected, its delete handle
 * (top left corner) and resize handle (bottom right corner).
 */
public class PhotoItem {

    /** The actions of applyAction: CollageActivity's tool tabs pass these numbers. */
    public static final int ACTION_INSIDE = 0;
    public static final int ACTION_FILL = 1;
    public static final int ACTION_ROTATE_RIGHT = 2;
    public static final int ACTION_ROTATE_LEFT = 3;
    public static final int ACTION_FLIP_HORIZONTAL = 4;
    public static final int ACTION_FLIP_VERTICAL = 5;
    public static final int ACTION_ZOOM_IN = 8;
    public static final int ACTION_ZOOM_OUT = 9;
    private static final float ZOOM_STEP = 1.1f;

    /** The cell less the spacing, on the canvas: where a grid photo is drawn. */
    public RectF bounds = new RectF();
    /** The area a touch selects this grid photo in. */
    public Region touchRegion = new Region();
    /** Scrapbook mode: the frame's place on the canvas (move, rotation, scale). */
    public Matrix transform = new Matrix();
    /** The item's cell on the layout: relayout gives it that cell, whatever the items' order. */
    public int index;

    private PointF[] points;
    private boolean[] edgeFlags;
    private int offsetX;
    private int offsetY;
    private boolean isScrapBook;
    private Bitmap bitmap;
    private Bitmap mask;
    private Bitmap deleteIcon;
    private Bitmap resizeIcon;
    private float handleSize;
    private NinePatchDrawable shadow;
    private float spacing = 0;
    private boolean inside = false;
    private Matrix matrix = new Matrix();
    private RectF cell = new RectF();
    private RectF frame = new RectF();
    private Path cellPath = new Path();
    private Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PhotoItem(PointF[] points, Bitmap bitmap, boolean[] edgeFlags, int offsetX, int offsetY,
                     boolean isScrapBook, int index, boolean rebuilt, Bitmap deleteIcon, Bitmap resizeIcon, int baseSize) {
        this(points, bitmap, edgeFlags, offsetX, offsetY, null, isScrapBook, index, rebuilt, deleteIcon, resizeIcon, baseSize);
    }

    /**
     * @param points    the cell's corners on the layout (LayoutTemplate)
     * @param edgeFlags the cell's sides on the canvas border {left, top, right, bottom}; null for
     *                  a masked cell, whose sides all take half the spacing
     * @param mask      an ALPHA_8 shape the photo is drawn through, or null
     * @param index     the photo's cell on its page (kept: the page's items may be reordered)
     * @param rebuilt   true when the page is rebuilt after a delete (the caller then copies the old
     *                  transform); the item starts the same either way
     * @param baseSize  the screen width: the handles are a twelfth of it
     */
    public PhotoItem(PointF[] points, Bitmap bitmap, boolean[] edgeFlags, int offsetX, int offsetY, Bitmap mask,
                     boolean isScrapBook, int index, boolean rebuilt, Bitmap deleteIcon, Bitmap resizeIcon, int baseSize) {
        this.points = points;
        this.bitmap = bitmap;
        this.edgeFlags = edgeFlags;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.mask = mask;
        this.index = index;
        this.isScrapBook = isScrapBook;
        this.deleteIcon = deleteIcon;
        this.resizeIcon = resizeIcon;
        this.handleSize = baseSize / 12f;
        photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        gapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layoutCell();
        if (isScrapBook) {
            // The print takes the photo's shape, as large as fits its free cell, centred there.
            float fit = Math.min(cell.width() / bitmap.getWidth(), cell.height() / bitmap.getHeight());
            frame.set(0, 0, bitmap.getWidth() * fit, bitmap.getHeight() * fit);
            transform.setTranslate(cell.centerX() - frame.centerX(), cell.centerY() - frame.centerY());
        }
        fitPhoto();
    }

    /**
     * Moves the item to its cell of a re-laid-out page (a new ratio). edgeFlags null keeps the
     * current ones. A grid photo is fitted again into the new cell; a scrapbook print keeps its
     * own transform and moves as much as its cell's centre moved. w and h are the layout's size.
     */
    public void update(PointF[] points, boolean[] edgeFlags, int offsetX, int offsetY, boolean isScrapBook,
                       int index, int w, int h) {
        float oldX = cell.centerX();
        float oldY = cell.centerY();
        this.points = points;
        if (edgeFlags != null) {
            this.edgeFlags = edgeFlags;
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.isScrapBook = isScrapBook;
        layoutCell();
        if (isScrapBook) {
            transform.postTranslate(cell.centerX() - oldX, cell.centerY() - oldY);
        } else {
            fitPhoto();
        }
    }

    /** Computes the cell, the drawn bounds (less the spacing), its path and touch region. */
    private void layoutCell() {
        cell.set(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF point : points) {
            cell.union(point.x, point.y);
        }
        cell.offset(offsetX, offsetY);
        bounds.set(cell);
        if (edgeFlags != null) {
            // Border sides take the whole gap, shared sides half of it from each cell.
            bounds.left += edgeFlags[0] ? spacing : spacing / 2;
            bounds.top += edgeFlags[1] ? spacing : spacing / 2;
            bounds.right -= edgeFlags[2] ? spacing : spacing / 2;
            bounds.bottom -= edgeFlags[3] ? spacing : spacing / 2;
        } else {
            bounds.inset(spacing / 2, spacing / 2);
        }
        cellPath.reset();
        cellPath.addRect(bounds, Path.Direction.CW);
        touchRegion.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }

    /**
     * Scales and centres the photo, keeping its rotation and flips, so it fills (or, after the
     * inside action, fits inside) its place: the bounds in grid mode, the frame in scrapbook mode.
     */
    private void fitPhoto() {
        RectF target = isScrapBook ? frame : bounds;
        RectF photo = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(photo);
        float sx = target.width() / photo.width();
        float sy = target.height() / photo.height();
        float s = inside ? Math.min(sx, sy) : Math.max(sx, sy);
        matrix.postScale(s, s, photo.centerX(), photo.centerY());
        matrix.postTranslate(target.centerX() - photo.centerX(), target.centerY() - photo.centerY());
    }

    /** The matrix the gestures and actions change. */
    private Matrix target() {
        return isScrapBook ? transform : matrix;
    }

    /**
     * Draws a grid photo clipped to its cell. The page's active item (the one lying over other
     * cells) first cuts a gap of the spacing around its shape out of the photos drawn before it;
     * this needs the layer the caller saved (saveLayer, 0 for none), so the background shows in
     * the gap. w and h are the size drawn on; the item needs only its own geometry.
     */
    public void draw(Canvas canvas, int w, int h, int saveLayer, boolean isActive) {
        if (isActive && saveLayer > 0) {
            RectF gap = new RectF(bounds);
            gap.inset(-spacing, -spacing);
            if (mask != null) {
                canvas.drawBitmap(mask, null, gap, gapPaint);
            } else {
                canvas.drawRect(gap, gapPaint);
            }
        }
        int layer = canvas.saveLayer(bounds, null);
        if (mask != null) {
            canvas.drawBitmap(mask, null, bounds, shapePaint);
        } else {
            canvas.drawPath(cellPath, shapePaint);
        }
        canvas.drawBitmap(bitmap, matrix, photoPaint);
        canvas.restoreToCount(layer);
    }

    /** Draws a scrapbook print: shadow, photo, and the handles when selected. */
    public void draw(Canvas canvas, int w, int h, boolean selected) {
        canvas.save();
        canvas.concat(transform);
        if (shadow != null) {
            Rect padding = new Rect();
            shadow.getPadding(padding);
            shadow.setBounds((int) frame.left - padding.left, (int) frame.top - padding.top,
                    (int) frame.right + padding.right, (int) frame.bottom + padding.bottom);
            shadow.draw(canvas);
        }
        canvas.clipRect(frame);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        canvas.restore();
        if (selected) {
            drawHandle(canvas, deleteIcon, corner(frame.left, frame.top));
            drawHandle(canvas, resizeIcon, corner(frame.right, frame.bottom));
        }
    }

    private void drawHandle(Canvas canvas, Bitmap icon, float[] at) {
        float half = handleSize / 2;
        canvas.drawBitmap(icon, null, new RectF(at[0] - half, at[1] - half, at[0] + half, at[1] + half), bitmapPaint);
    }

    /** A frame corner on the canvas. */
    private float[] corner(float x, float y) {
        float[] point = {x, y};
        transform.mapPoints(point);
        return point;
    }

    private boolean isOnHandle(float x, float y, float[] handle) {
        return Math.abs(x - handle[0]) <= handleSize / 2 && Math.abs(y - handle[1]) <= handleSize / 2;
    }

    public boolean isOnDeleteHandle(float x, float y) {
        return isOnHandle(x, y, corner(frame.left, frame.top));
    }

    public boolean isOnResizeHandle(float x, float y) {
        return isOnHandle(x, y, corner(frame.right, frame.bottom));
    }

    /** Whether the point (on the canvas) lies on the scrapbook print. */
    public boolean hitTest(float x, float y) {
        Matrix inverse = new Matrix();
        if (!transform.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return frame.contains(point[0], point[1]);
    }

    /** The item's centre on the canvas: the print's centre, or the grid cell's. */
    public float[] getCenter() {
        if (isScrapBook) {
            return corner(frame.centerX(), frame.centerY());
        }
        return new float[]{bounds.centerX(), bounds.centerY()};
    }

    /** The scale of the gesture matrix (1 for a print as placed). */
    public float getScale() {
        float[] values = new float[9];
        target().getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public void getMatrixValues(float[] values) {
        target().getValues(values);
    }

    /** Drag: pans a grid photo in its cell, moves a scrapbook print. */
    public void translate(float dx, float dy) {
        target().postTranslate(dx, dy);
    }

    /** Scales about the item's centre. */
    public void scale(float sx, float sy) {
        float[] center = getCenter();
        target().postScale(sx, sy, center[0], center[1]);
    }

    public void scale(float sx, float sy, float px, float py) {
        target().postScale(sx, sy, px, py);
    }

    /** Rotates by degrees (clockwise on screen) about the item's centre. */
    public void rotate(float degrees) {
        float[] center = getCenter();
        target().postRotate(degrees, center[0], center[1]);
    }

    /** The tool actions (ACTION_*). */
    public void applyAction(int action) {
        float[] center = getCenter();
        switch (action) {
            case ACTION_INSIDE:
                inside = true;
                fitPhoto();
                break;
            case ACTION_FILL:
                inside = false;
                fitPhoto();
                break;
            case ACTION_ROTATE_RIGHT:
                rotate(90);
                break;
            case ACTION_ROTATE_LEFT:
                rotate(-90);
                break;
            case ACTION_FLIP_HORIZONTAL:
                target().postScale(-1, 1, center[0], center[1]);
                break;
            case ACTION_FLIP_VERTICAL:
                target().postScale(1, -1, center[0], center[1]);
                break;
            case ACTION_ZOOM_IN:
                scale(ZOOM_STEP, ZOOM_STEP);
                break;
            case ACTION_ZOOM_OUT:
                scale(1 / ZOOM_STEP, 1 / ZOOM_STEP);
                break;
        }
    }

    /**
     * Puts another bitmap in the item. Unless keepMatrix, the photo is fitted afresh (filled into
     * its cell, or into the print's frame).
     */
    public void setBitmap(Bitmap bitmap, boolean keepMatrix) {
        this.bitmap = bitmap;
        if (!keepMatrix) {
            matrix.reset();
            fitPhoto();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The shorter side of the cell (without spacing): the page's gap is measured against it. */
    public float getMinSize() {
        return Math.min(cell.width(), cell.height());
    }

    public void setCornerEffect(CornerPathEffect effect) {
        shapePaint.setPathEffect(effect);
    }

    /**
     * Sets the gap (pixels) around a grid photo and fits the photo to its new bounds. w and h are
     * the canvas the gap was measured on; the cell's edge flags are all the item needs.
     */
    public void setSpace(float spacing, int w, int h) {
        this.spacing = spacing;
        layoutCell();
        if (!isScrapBook) {
            fitPhoto();
        }
    }

    public void setShadow(NinePatchDrawable shadow) {
        this.shadow = shadow;
    }
}
