/*
 * Lists the files in the album directory as a single-column grid and opens a preview for the
 * tapped file. loadAlbumFiles scans the directory on a new thread, fills and sorts albumFiles,
 * then posts message 100 if there are entries or 101 otherwise. The handler acts on that message
 * on the main thread by building the RecyclerView or hiding it. albumFiles is read only after
 * message 100, since openPreview is reachable only through the click listener that
 * setupRecyclerView attaches.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import com.JalnoLia.PhotoSnapPic.Collage.album.AlbumAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.album.AlbumItem;
import com.JalnoLia.PhotoSnapPic.Collage.album.AlbumUtils;
import com.JalnoLia.PhotoSnapPic.Collage.base.BaseActivity;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.ItemClickHelper;
import com.JalnoLia.PhotoSnapPic.Collage.sticker.StorageUtils;
import com.JalnoLia.PhotoSnapPic.Collage.ui.ToolbarView;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends BaseActivity implements ToolbarView.OnBackClickListener {

    private static final String TAG = MyAlbumActivity.class.getSimpleName();

    private List<Object> albumFiles;
    private RecyclerView recyclerView;

    /**
     * Created during activity construction, so it is bound to the main thread's looper; messages
     * posted from the loader thread are therefore handled where views may be touched. 101 means
     * nothing to show and 100 means the list is ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    recyclerView.setVisibility(View.GONE);
                    break;

                case 100:
                    setupRecyclerView();
                    break;
            }
        }
    };

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Caches the screen width that setupRecyclerView later uses for the column width.
        AppUtils.loadScreenSize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        ToolbarView toolbar = findViewById(R.id.mMainToolbar);
        toolbar.setOnBackClickListener(this);
        toolbar.setTitle(getString(R.string.album_activity));
        toolbar.setSaveText(getString(R.string.strSave));
        toolbar.setTextBack(getString(R.string.icon_back_md));
        toolbar.setupView();

        recyclerView = findViewById(R.id.recycler_view);

        loadBanner(R.id.admobBanner, AdSize.SMART_BANNER);
        setupAds();
        loadAlbumFiles();
    }

    private void setupRecyclerView() {
        // The column spans the full screen minus a 5 dp gap on each side; for example, a
        // 1080-pixel screen at density 3 gives 1080 - 15 * 2 = 1050.
        final int columnWidth = AppUtils.screenWidth - (dpToPx(5) * 2);
        final AlbumAdapter adapter = new AlbumAdapter(this, albumFiles, true, columnWidth);
        int columnCount = 1;
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        // With one column and includeEdge true, each item gets 5 dp on the left, right and bottom,
        // and the first item also gets 5 dp on top.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(columnCount, dpToPx(5), true));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        ItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new ItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, final int position, View v) {
                runWhenReady(new OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        openPreview(position);
                    }
                });
            }
        });
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, so 5 dp at density 2.75 is 13.75, which becomes 14.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private void openPreview(int position) {
        Log.e(TAG, "path = " + albumFiles.get(position));
        Intent intent = new Intent(this, PreviewActivity.class);
        // The cast holds because loadAlbumFiles adds only AlbumItem objects to the list.
        intent.putExtra(AppConstants.EXTRA_PATH, ((AlbumItem) albumFiles.get(position)).getPath());
        startActivity(intent);
    }

    private void loadAlbumFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(StorageUtils.getAlbumDir());
                    if (dir.isDirectory()) {
                        // Each scan builds a fresh list. Each item's index records its position in
                        // the raw directory listing before sorting.
                        albumFiles = new ArrayList<Object>();
                        String[] files = dir.list();
                        for (int i = 0; i < files.length; i++) {
                            try {
                                File f = new File(dir, files[i]);
                                AlbumItem item = new AlbumItem();
                                item.setIndex(i);
                                item.setDateModified(f.lastModified());
                                item.setPath(f.getAbsolutePath());
                                item.setName(f.getName());
                                albumFiles.add(item);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }

                        // Sorting happens on the loader thread, before the handler is told the
                        // list is ready.
                        AlbumUtils.sort(albumFiles);
                        if (albumFiles.size() > 0)
                            handler.sendEmptyMessage(100);
                        else
                            handler.sendEmptyMessage(101);
                    } else {
                        handler.sendEmptyMessage(101);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item triggers onBackPressed and is then still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Divides the spacing across columns so every gap comes out equal. With spanCount 3, spacing
     * 30 and includeEdge true, the left/right offsets are 30/10, 20/20 and 10/30, so the outer
     * edges are 30 and each inner gap is 10 + 20 = 30.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every other row is separated by the bottom
                // spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same example gives 0/20, 10/10 and 20/0. Inner gaps are still
                // 30 and the outer sides get nothing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Top spacing goes only on rows after the first, so there is no gap above the
                // first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
