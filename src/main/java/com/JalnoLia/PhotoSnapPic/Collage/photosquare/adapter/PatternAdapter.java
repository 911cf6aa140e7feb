/*
 * Serves one array of drawable ids to two kinds of list at once. The RecyclerView side builds
 * views in onCreateViewHolder and binds them in onBindViewHolder; the ListAdapter side builds or
 * reuses a view in getView. Both sides use createItemView, so the thumbnails look alike. After
 * setItems, refresh notifies the observers of both sides.
 */
package com.JalnoLia.PhotoSnapPic.Collage.photosquare.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lists pattern images (drawable ids) as square thumbnails of itemSize pixels. It serves a
 * RecyclerView (the pattern bar of PhotoSquareActivity) and, as a ListAdapter, a GridView (the
 * pattern dialog of CollageActivity).
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.ViewHolder> implements ListAdapter {

    private Context context;
    private int[] items;
    private int itemSize;
    /**
     * Holds the GridView's observers, kept apart from RecyclerView's own observer list; the
     * register and unregister methods use it, and refresh notifies it.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public PatternAdapter(Context context, int[] items, int itemSize) {
        this.context = context;
        this.items = items;
        this.itemSize = itemSize;
    }

    /**
     * Replaces the array without notifying anyone; call refresh afterwards so both lists redraw
     * with the new count and images.
     */
    public void setItems(int[] items) {
        this.items = items;
    }

    /**
     * Redraws the list after setItems, in a RecyclerView and in a GridView.
     */
    public void refresh() {
        notifyDataSetChanged();
        dataSetObservable.notifyChanged();
    }

    private ImageView createItemView() {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the whole square with the pattern and crops whatever overflows,
        // whatever the image's shape.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = createItemView();
        // The two sides need different LayoutParams types: RecyclerView.LayoutParams here,
        // AbsListView.LayoutParams for the GridView in getView.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(items[position]);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * getCount serves the GridView and getItemCount the RecyclerView; both read the same array.
     * getItemId, hasStableIds and getItemViewType, which ListAdapter also requires, are met by
     * RecyclerView.Adapter's own methods.
     */
    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // The drawable id is returned boxed as an Integer.
        return items[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a single view type, any convertView is an ImageView this method built earlier, so
        // the cast holds and only its image is replaced.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = createItemView();
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        }
        imageView.setImageResource(items[position]);
        return imageView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // An empty array reports the adapter as empty, which a GridView can use to show its empty
        // view.
        return items.length == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
