package com.JalnoLia.PhotoSnapPic.Collage.editor.layout;

import android.graphics.PointF;

import com.JalnoLia.PhotoSnapPic.Collage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The layouts of a collage for a given photo count, laid out on a w x h canvas. Each page is one
 * style: a cell (four corner points) per photo, the mask shapes some cells use, and the index of
 * the cell that lies over the others (-1 when none does).
 */
public class LayoutTemplate {

    /**
     * The style icons per photo count: styleIcons[count - 1][k] is the icon of page k of
     * create(count, ...). Counts from 1 to styleIcons.length have styles.
     */
    public static final int[][] styleIcons = {
            {R.drawable.collage_style_full, R.drawable.collage_style_circle},
            {R.drawable.collage_style_columns, R.drawable.collage_style_rows, R.drawable.collage_style_circle_over},
            {R.drawable.collage_style_grid, R.drawable.collage_style_big_top, R.drawable.collage_style_big_left},
            {R.drawable.collage_style_grid, R.drawable.collage_style_big_top, R.drawable.collage_style_big_left},
            {R.drawable.collage_style_grid, R.drawable.collage_style_big_top, R.drawable.collage_style_big_left},
            {R.drawable.collage_style_grid, R.drawable.collage_style_big_top, R.drawable.collage_style_big_left},
            {R.drawable.collage_style_grid, R.drawable.collage_style_big_top, R.drawable.collage_style_big_left},
            {R.drawable.collage_style_grid, R.drawable.collage_style_big_top, R.drawable.collage_style_big_left},
            {R.drawable.collage_style_grid, R.drawable.collage_style_big_top, R.drawable.collage_style_big_left}
    };

    public List<Page> pages = new ArrayList<>();
    private int width;
    private int height;

    /**
     * One page (style). Cells are given in canvas fractions when they are added and stored in
     * pixels.
     */
    public static class Page {
        public List<PointF[]> points = new ArrayList<>();
        public List<ShapeRef> masks = new ArrayList<>();
        private List<boolean[]> edgeFlags = new ArrayList<>();
        private int activeIndex = -1;

        /**
         * The sides of cell i that lie on the canvas border, as {left, top, right, bottom}. The
         * spacing there is the full gap; sides shared with another cell take half of it each.
         */
        public boolean[] getEdgeFlags(int i) {
            return edgeFlags.get(i);
        }

        public int getActiveIndex() {
            return activeIndex;
        }
    }

    private LayoutTemplate(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * The grid layouts for count photos (see styleIcons), or, for a scrapbook, one page of free
     * positions: boxes of half the shorter side, centred on a grid and kept inside the canvas.
     */
    public static LayoutTemplate create(int count, int w, int h, boolean isScrapBook) {
        LayoutTemplate template = new LayoutTemplate(w, h);
        if (isScrapBook) {
            Page page = template.addPage();
            int cols = (int) Math.ceil(Math.sqrt(count));
            int rows = (count + cols - 1) / cols;
            float size = Math.min(w, h) / 2f;
            for (int i = 0; i < count; i++) {
                float cx = (i % cols + 0.5f) / cols * w;
                float cy = (i / cols + 0.5f) / rows * h;
                float left = Math.max(0, Math.min(w - size, cx - size / 2));
                float top = Math.max(0, Math.min(h - size, cy - size / 2));
                template.addCell(page, left / w, top / h, (left + size) / w, (top + size) / h);
            }
            return template;
        }
        if (count == 1) {
            template.addCell(template.addPage(), 0, 0, 1, 1);
            Page circle = template.addPage();
            template.addCell(circle, 0, 0, 1, 1);
            circle.masks.add(new ShapeRef(0, R.drawable.ahihi_mask_circle));
        } else if (count == 2) {
            template.addColumns(template.addPage(), 0, 0, 1, 1, 2);
            template.addRows(template.addPage(), 0, 0, 1, 1, 2);
            // The second photo lies in a circle over the middle of the first.
            Page circleOver = template.addPage();
            template.addCell(circleOver, 0, 0, 1, 1);
            template.addCell(circleOver, 0.25f, 0.25f, 0.75f, 0.75f);
            circleOver.masks.add(new ShapeRef(1, R.drawable.ahihi_mask_circle));
            circleOver.activeIndex = 1;
        } else {
            // Grid: rows of cols cells; the last row's cells share the full width.
            Page grid = template.addPage();
            int cols = (int) Math.ceil(Math.sqrt(count));
            int rows = (count + cols - 1) / cols;
            for (int r = 0; r < rows; r++) {
                int inRow = Math.min(cols, count - r * cols);
                template.addColumns(grid, 0, (float) r / rows, 1, (float) (r + 1) / rows, inRow);
            }
            // Big top: the first photo over the top half, the others side by side below.
            Page bigTop = template.addPage();
            template.addCell(bigTop, 0, 0, 1, 0.5f);
            template.addColumns(bigTop, 0, 0.5f, 1, 1, count - 1);
            // Big left: the first photo on the left half, the others stacked on the right.
            Page bigLeft = template.addPage();
            template.addCell(bigLeft, 0, 0, 0.5f, 1);
            template.addRows(bigLeft, 0.5f, 0, 1, 1, count - 1);
        }
        return template;
    }

    private Page addPage() {
        Page page = new Page();
        pages.add(page);
        return page;
    }

    private void addColumns(Page page, float l, float t, float r, float b, int n) {
        for (int i = 0; i < n; i++) {
            addCell(page, l + (r - l) * i / n, t, l + (r - l) * (i + 1) / n, b);
        }
    }

    private void addRows(Page page, float l, float t, float r, float b, int n) {
        for (int i = 0; i < n; i++) {
            addCell(page, l, t + (b - t) * i / n, r, t + (b - t) * (i + 1) / n);
        }
    }

    /** Adds the cell l, t, r, b given in fractions of the canvas. */
    private void addCell(Page page, float l, float t, float r, float b) {
        page.points.add(new PointF[]{
                new PointF(l * width, t * height), new PointF(r * width, t * height),
                new PointF(r * width, b * height), new PointF(l * width, b * height)});
        page.edgeFlags.add(new boolean[]{l == 0, t == 0, r == 1, b == 1});
    }
}
