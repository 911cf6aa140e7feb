/*
 * Builds a RecyclerView list of text labels. onCreateViewHolder makes a bare, centred TextView in
 * the main text colour, and onBindViewHolder only sets the text for the position, so the items
 * differ in nothing but their text.
 */
package com.JalnoLia.PhotoSnapPic.Collage.editor;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoSnapPic.Collage.R;

/**
 * The ratio list: one square item (side itemSize) per label. Clicks come through ItemClickHelper.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.ViewHolder> {
    private Context context;
    private String[] labels;
    private int itemSize;

    public RatioAdapter(Context context, String[] labels, int itemSize) {
        this.context = context;
        this.labels = labels;
        this.itemSize = itemSize;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView label = new TextView(context);
        // These are RecyclerView.LayoutParams because the TextView is added straight to the
        // RecyclerView; both sides are itemSize, so each item is a square of that many pixels.
        label.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        label.setGravity(Gravity.CENTER);
        label.setTextColor(ContextCompat.getColor(context, R.color.textColorMain));
        return new ViewHolder(label);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.label.setText(labels[position]);
    }

    @Override
    public int getItemCount() {
        // The count follows the labels array passed to the constructor; an empty array gives an
        // empty list.
        return labels.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        ViewHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}
