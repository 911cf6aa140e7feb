/*
 * Binds each FolderItem to a row showing its name, its photo count and a centre-cropped cover that
 * Glide loads from the folder's first photo file. The list is held by reference, so changes to it
 * show after the adapter is told to refresh.
 */
package com.JalnoLia.PhotoSnapPic.Collage.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JalnoLia.PhotoSnapPic.Collage.R;
import com.JalnoLia.PhotoSnapPic.Collage.picker.model.FolderItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder list of the picker's drawer: cover (first photo), name and photo count of each folder.
 */
public class FolderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FolderItem> folders;

    public FolderAdapter(Context context, ArrayList<FolderItem> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public FolderItem getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when none is offered for reuse; every field is rebound below, so
        // a reused row shows no stale data.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.picker_item_folder, parent, false);
        }
        FolderItem folder = folders.get(position);
        ((TextView) convertView.findViewById(R.id.tvFolderName)).setText(folder.getName());
        ((TextView) convertView.findViewById(R.id.tvFolderCount)).setText(String.valueOf(folder.getPhotos().size()));
        ImageView cover = convertView.findViewById(R.id.ivFolderCover);
        // Needs at least one photo per folder. GalleryFragment creates a folder only while adding
        // a photo to it, so its folders are never empty.
        Glide.with(cover).load(new File(folder.getPhotos().get(0).getPath())).centerCrop().into(cover);
        return convertView;
    }
}
