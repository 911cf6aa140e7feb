/*
 * Binds album entries to views inflated from item_album, whose root must be an ImageView because
 * both creation and the holder cast it. Width, and height for square grids, is set once when a
 * view is created, not on each bind. Each bind starts a Glide load of the entry's file path into
 * the recycled view.
 */
package com.JalnoLia.PhotoSnapPic.Collage.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.loader.ImageLoader;
import com.JalnoLia.PhotoSnapPic.Collage.R;

import java.util.List;

/**
 * Shows the album's images, each columnWidth wide; square items are as high as they are wide,
 * the others keep the image's own proportions.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    private final Context context;
    /**
     * Typed as Object, but every element must be an AlbumItem. The bind casts without a check, so
     * anything else throws ClassCastException.
     */
    private final List<Object> items;
    private final boolean square;
    private final int columnWidth;

    public AlbumAdapter(Context context, List<Object> items, boolean square, int columnWidth) {
        this.context = context;
        this.items = items;
        this.square = square;
        this.columnWidth = columnWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        view.getLayoutParams().width = columnWidth;
        // For example, a columnWidth of 360 gives a 360 x 360 cell. Otherwise adjustViewBounds
        // lets the height follow the loaded image's aspect ratio.
        if (square) {
            view.getLayoutParams().height = columnWidth;
        } else {
            ((ImageView) view).setAdjustViewBounds(true);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AlbumItem item = (AlbumItem) items.get(position);
        ImageLoader.with(context).load(item.getPath()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView;
        }
    }
}
