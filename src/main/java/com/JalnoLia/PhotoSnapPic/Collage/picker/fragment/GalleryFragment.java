/*
 * Builds a three-column grid whose adapter swaps between the full photo list and one folder's
 * list. setPicker must run before onCreateView, because loading and every tap call back into
 * PickImageActivity. loadPhotos fills local lists inside picker.runTask and publishes them only in
 * onPostExecute, where it passes the folders to the activity and reapplies the current filter. The
 * public Selection and Navigator objects hold the tapped photos and the chosen folder for the
 * activity to read.
 */
package com.JalnoLia.PhotoSnapPic.Collage.picker.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoSnapPic.Collage.AppConstants;
import com.JalnoLia.PhotoSnapPic.Collage.MainActivity;
import com.JalnoLia.PhotoSnapPic.Collage.PhotoSquareActivity;
import com.JalnoLia.PhotoSnapPic.Collage.PickImageActivity;
import com.JalnoLia.PhotoSnapPic.Collage.R;
import com.JalnoLia.PhotoSnapPic.Collage.SnapPicActivity;
import com.JalnoLia.PhotoSnapPic.Collage.base.BaseActivity;
import com.JalnoLia.PhotoSnapPic.Collage.picker.adapter.SpacingDecoration;
import com.JalnoLia.PhotoSnapPic.Collage.picker.model.FolderItem;
import com.JalnoLia.PhotoSnapPic.Collage.picker.model.PhotoItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.common.task.TaskCallback;

/**
 * Grid of the device's photos, read from MediaStore and grouped into folders, which it hands to
 * PickImageActivity for the folder drawer. A tap in SNAP or SQUARE mode opens that editor with the
 * photo's path; otherwise (collage) it adds the photo to the selection.
 */
public class GalleryFragment extends Fragment {
    private static final int COLUMNS = 3;

    /**
     * Shared with the activity. onPhotoClick adds to it, and the activity's own strip is updated
     * separately through addSelectedPhoto.
     */
    public final Selection selection = new Selection();
    public final Navigator navigator = new Navigator();

    private PickImageActivity picker;
    private String mode;
    private boolean showCamera = true;
    private ArrayList<PhotoItem> allPhotos = new ArrayList<>();
    private PhotoAdapter adapter = new PhotoAdapter();

    public void setPicker(PickImageActivity picker) {
        this.picker = picker;
    }

    /** The picker mode (MainActivity.MODE_SNAP / MODE_SQUARE); unset means collage. */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /** Kept for the caller; the grid offers no camera tile. */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recycler = (RecyclerView) inflater.inflate(R.layout.fragment_gallery, container, false);
        recycler.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        // 2 dp in pixels, used for both the right and the bottom gap of each cell.
        int spacing = BaseActivity.dpToPx(getContext(), 2);
        recycler.addItemDecoration(new SpacingDecoration(spacing, spacing));
        recycler.setAdapter(adapter);
        loadPhotos();
        return recycler;
    }

    private void loadPhotos() {
        final ArrayList<PhotoItem> photos = new ArrayList<>();
        final ArrayList<FolderItem> folders = new ArrayList<>();
        // The application context is taken up front, so the query does not call getContext on a
        // fragment that may have been detached by then.
        final Context context = getContext().getApplicationContext();
        picker.runTask(new TaskCallback() {
            @Override
            public void doInBackground(boolean cancelled) {
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION};
                // Newest first by DATE_ADDED, so the full list and each folder's list run from
                // newest to oldest.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                // Without a cursor, both lists stay empty.
                if (cursor == null) return;
                // LinkedHashMap keeps folders in the order their names first appear, so the folder
                // with the newest photo comes first.
                LinkedHashMap<String, FolderItem> byName = new LinkedHashMap<>();
                while (cursor.moveToNext()) {
                    // Columns are read by projection index: 0 is the id, 1 the file path and 3 the
                    // orientation; 2 is the folder name, read below.
                    PhotoItem photo = new PhotoItem(cursor.getLong(0), cursor.getString(1), cursor.getInt(3));
                    String name = cursor.getString(2);
                    FolderItem folder = byName.get(name);
                    if (folder == null) {
                        folder = new FolderItem(name);
                        byName.put(name, folder);
                    }
                    // Each photo goes into both its folder and the full list, so a folder is only
                    // ever created together with its first photo.
                    folder.getPhotos().add(photo);
                    photos.add(photo);
                }
                cursor.close();
                folders.addAll(byName.values());
            }

            @Override
            public void onPostExecute() {
                allPhotos = photos;
                picker.setFolders(folders);
                // Reapplies the current filter to the fresh lists: null shows the new full list,
                // while an already chosen folder keeps showing its own photo list.
                setFilter(navigator.folder);
            }
        });
    }

    /** Shows only the photos of the folder and puts its name in the title. */
    public void setFolder(FolderItem folder) {
        setFilter(folder);
        // Unlike setFilter, this also sets the toolbar title, so folder must not be null here.
        picker.toolbar.setTitle(folder.getName());
    }

    /** Shows the photos of the folder, or all photos for null. */
    public void setFilter(FolderItem folder) {
        navigator.folder = folder;
        // The adapter receives the list itself, not a copy.
        adapter.setItems(folder == null ? allPhotos : folder.getPhotos());
    }

    /** True while all photos are shown (no folder chosen). */
    public boolean isAtRoot() {
        return navigator.folder == null;
    }

    private void onPhotoClick(PhotoItem item) {
        // The constant comes first, so a null mode falls through to the collage branch instead of
        // throwing.
        if (MainActivity.MODE_SNAP.equals(mode)) {
            startEditor(SnapPicActivity.class, item);
        } else if (MainActivity.MODE_SQUARE.equals(mode)) {
            startEditor(PhotoSquareActivity.class, item);
        } else {
            // Appends without checking whether the photo is already present, then tells the
            // activity to add the photo and refresh its count.
            selection.add(item);
            picker.addSelectedPhoto(item);
            picker.updateSelectedCountText();
        }
    }

    private void startEditor(Class<?> editor, PhotoItem item) {
        Intent intent = new Intent(getActivity(), editor);
        intent.putExtra(AppConstants.EXTRA_PATH, item.getPath());
        startActivity(intent);
    }

    /** The photos chosen in collage mode, in the order they were tapped (a photo may appear more than once). */
    public static class Selection {
        private final ArrayList<PhotoItem> selected = new ArrayList<>();

        public void add(PhotoItem item) {
            selected.add(item);
        }

        public void remove(PhotoItem item) {
            // Removes only the first matching entry, by equals, so an earlier duplicate from a
            // repeated tap stays.
            selected.remove(item);
        }

        public void clear() {
            selected.clear();
        }

        public ArrayList<PhotoItem> getSelected() {
            return selected;
        }
    }

    /** The folder the grid has been narrowed to, if any. */
    public static class Navigator {
        private FolderItem folder;

        /**
         * The same test as isAtRoot, inverted.
         */
        public boolean canGoBack() {
            return folder != null;
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
        private ArrayList<PhotoItem> items = new ArrayList<>();

        void setItems(ArrayList<PhotoItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_item_photo, parent, false);
            // Cells are square: the height is a third of the grid's measured width, 360 px on a
            // 1080 px grid. The grid must therefore be measured before holders are made.
            view.getLayoutParams().height = parent.getMeasuredWidth() / COLUMNS;
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final PhotoItem item = items.get(position);
            Glide.with(holder.photo).load(new File(item.getPath())).centerCrop().into(holder.photo);
            // Each bind sets a new listener for the current item, because the holder may have
            // shown a different photo before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPhotoClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView photo;

            ViewHolder(View itemView) {
                super(itemView);
                photo = itemView.findViewById(R.id.ivGalleryPhoto);
            }
        }
    }
}
