/*
 * Gives every item the same offsets, whatever its position in the list.
 */
package com.JalnoLia.PhotoSnapPic.Collage.picker.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given horizontal space right of and vertical space below every item.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;

    public SpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are left, top, right, bottom, with nothing on the left and top. In a grid the
        // last column and the last row therefore still get the gap at their right and bottom.
        outRect.set(0, 0, horizontalSpacing, verticalSpacing);
    }
}
