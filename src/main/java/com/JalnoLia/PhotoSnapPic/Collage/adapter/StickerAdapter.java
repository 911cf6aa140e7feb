/*
 * Supplies a RecyclerView with ImageViews built in code rather than from a layout. Position n
 * shows the drawable resource icons[n], and the list holds exactly as many items as icons has
 * entries. No click listener is attached here, and the holder only wraps the view.
 */
package com.JalnoLia.PhotoSnapPic.Collage.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of square icons (sticker groups, layout styles, filters), each itemSize pixels wide and
 * high. Clicks are handled by ItemClickHelper on the RecyclerView.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    private final Context context;
    private final int[] icons;
    private final int itemSize;

    public StickerAdapter(Context context, int[] icons, int itemSize) {
        this.context = context;
        this.icons = icons;
        this.itemSize = itemSize;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        // Padding is a tenth of the side, so an itemSize of 120 gives 12 px on every edge and
        // leaves a 96 px square for the icon.
        int padding = itemSize / 10;
        imageView.setPadding(padding, padding, padding, padding);
        // FIT_CENTER scales the whole icon into that inner square without cropping and keeps its
        // proportions.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(icons[position]);
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
