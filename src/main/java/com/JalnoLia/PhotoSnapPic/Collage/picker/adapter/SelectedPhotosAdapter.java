/*
 * Binds each selected PhotoItem to a cell with a Glide-loaded thumbnail and a delete icon whose
 * click goes back to PickImageActivity, which owns the selection. The adapter only shows a
 * snapshot passed to setItems.
 */
package com.JalnoLia.PhotoSnapPic.Collage.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoSnapPic.Collage.PickImageActivity;
import com.JalnoLia.PhotoSnapPic.Collage.R;
import com.JalnoLia.PhotoSnapPic.Collage.picker.model.PhotoItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The strip of selected photos. The delete icon on each photo removes it through
 * PickImageActivity.removeSelectedPhoto.
 */
public class SelectedPhotosAdapter extends RecyclerView.Adapter<SelectedPhotosAdapter.ViewHolder> {
    private Context context;
    private int deleteIconRes;
    private ArrayList<PhotoItem> items = new ArrayList<>();

    public SelectedPhotosAdapter(Context context, int deleteIconRes) {
        this.context = context;
        this.deleteIconRes = deleteIconRes;
    }

    public void setItems(ArrayList<PhotoItem> items) {
        // Copies the list, so later changes to the caller's list show only after the next setItems
        // call.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's layout params but without attaching, since RecyclerView adds
        // the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.picker_item_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PhotoItem item = items.get(position);
        Glide.with(holder.photo).load(new File(item.getPath())).centerCrop().into(holder.photo);
        holder.delete.setImageResource(deleteIconRes);
        // The listener holds the bound item rather than its position, so removal names the right
        // photo even if positions shift. context must be a PickImageActivity or the cast throws.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PickImageActivity) context).removeSelectedPhoto(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.ivSelectedPhoto);
            delete = itemView.findViewById(R.id.ivSelectedDelete);
        }
    }
}
