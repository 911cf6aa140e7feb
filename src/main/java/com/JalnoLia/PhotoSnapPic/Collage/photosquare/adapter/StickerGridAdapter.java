/*
 * Supplies square ImageViews for a GridView from an array of drawable resource ids, one cell per
 * id in array order. A cell's size is fixed when its view is first created and is kept when the
 * grid reuses that view. setItems only swaps the array, so the grid shows the new ids only after
 * it is told the data changed.
 */
package com.JalnoLia.PhotoSnapPic.Collage.photosquare.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The stickers of one group in a GridView, each a square of itemSize pixels, or of the grid's
 * column width when no size is given.
 */
public class StickerGridAdapter extends BaseAdapter {
    private final Context context;
    private int[] items;
    private final int itemSize;

    public StickerGridAdapter(Context context, int[] items) {
        this(context, items, 0);
    }

    public StickerGridAdapter(Context context, int[] items, int itemSize) {
        this.context = context;
        this.items = items;
        this.itemSize = itemSize;
    }

    /**
     * Does not notify the grid; call notifyDataSetChanged afterwards to redraw.
     */
    public void setItems(int[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // A size of 0 or less falls back to the grid's column width, so parent must then be a
            // GridView.
            int size = itemSize > 0 ? itemSize : ((GridView) parent).getColumnWidth();
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Padding is a tenth of the side: a 120 px cell gets 12 px on each side, leaving the
            // image the inner 96 px.
            int padding = size / 10;
            imageView.setPadding(padding, padding, padding, padding);
        }
        imageView.setImageResource(items[position]);
        return imageView;
    }
}
