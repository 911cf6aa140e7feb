/*
 * Image picker screen that shows a gallery fragment in a ViewPager, keeps the user's picks in
 * selectedPhotos, shows them in a horizontal strip, and starts CollageActivity with their ids and
 * orientations. onCreate reads the mode extra. SNAP and SQUARE turn on drawer mode, where the next
 * button toggles the END folder drawer and the action container is hidden. Any other mode locks
 * the drawer closed, and the next button launches the collage. clearSelection and
 * removeSelectedPhoto update both selectedPhotos and the fragment's own selection, and the count
 * label is computed from the fragment's selection.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.JalnoLia.PhotoSnapPic.Collage.base.BaseActivity;
import com.JalnoLia.PhotoSnapPic.Collage.picker.adapter.FolderAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.picker.adapter.MainPagerAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.picker.adapter.SelectedPhotosAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.picker.adapter.SpacingDecoration;
import com.JalnoLia.PhotoSnapPic.Collage.picker.source.MediaSource;
import com.JalnoLia.PhotoSnapPic.Collage.picker.fragment.GalleryFragment;
import com.JalnoLia.PhotoSnapPic.Collage.picker.model.FolderItem;
import com.JalnoLia.PhotoSnapPic.Collage.picker.model.PhotoItem;
import com.JalnoLia.PhotoSnapPic.Collage.ui.ToolbarView;

import java.util.ArrayList;
import java.util.HashSet;

public class PickImageActivity extends BaseActivity implements ToolbarView.OnNextClickListener, ToolbarView.OnBackClickListener, DrawerLayout.DrawerListener {
    TextView emptyText;
    TextView selectedTitle;
    Button clearButton;
    RecyclerView selectedRecycler;
    ViewPager viewPager;

    private GalleryFragment galleryFragment;
    public ToolbarView toolbar;
    private SelectedPhotosAdapter selectedAdapter;
    public DrawerLayout drawerLayout;
    /**
     * Must be filled before setupViews calls buildFragmentList, which is why onCreate adds the
     * sources first. Only Gallery decides a page, so the pager gets at most one fragment.
     */
    private HashSet<MediaSource> allowedSources = new HashSet<>();
    private ListView folderList;
    /**
     * Keeps the order of picking, and that order is passed to CollageActivity.
     */
    public ArrayList<PhotoItem> selectedPhotos = new ArrayList<>();

    public String mode;
    public boolean isScrapBook;
    /**
     * True for SNAP and SQUARE, as set by setupViews.
     */
    boolean drawerMode = false;


    private ArrayList<Fragment> buildFragmentList() {
        ArrayList<Fragment> fragments = new ArrayList<>();

        if (allowedSources.contains(MediaSource.Gallery)) {
            fragments.add(this.galleryFragment);
        }

        return fragments;
    }

    /**
     * Both the activity's list and the fragment's selection are cleared, so the count label, which
     * reads the fragment's selection, drops to 0.
     */
    private void clearSelection() {
        selectedPhotos.clear();
        selectedAdapter.setItems(selectedPhotos);
        galleryFragment.selection.clear();
        emptyText.setVisibility(View.VISIBLE);
        updateSelectedCountText();
    }

    /**
     * The two arrays are parallel: index i of each describes the same photo.
     */
    private void startCollage(long[] photoIdList, int[] photoOrientationList, boolean isScrapBook) {
        Intent intent = new Intent(this, CollageActivity.class);
        intent.putExtra("photo_id_list", photoIdList);
        intent.putExtra("photo_orientation_list", photoOrientationList);
        intent.putExtra("is_scrap_book", isScrapBook);
        startActivity(intent);
    }

    private void setupViews(boolean drawerMode) {
        this.drawerMode = drawerMode;

        this.toolbar = findViewById(R.id.mMainToolbar);
        this.toolbar.setOnBackClickListener(this);
        this.toolbar.setOnNextClickListener(this);
        this.toolbar.setTitle(getString(R.string.pick_images_activity));
        this.toolbar.setTextBack(getString(R.string.icon_back_md));
        this.toolbar.showNextButton();

        this.folderList = findViewById(R.id.lvFolder);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.drawerLayout.addDrawerListener(this);

        // In drawer mode, the fragment is built without the camera and given the current mode, the
        // action container is hidden, and the next button shows the drawer icon. Otherwise, the
        // drawer is locked closed so it cannot be swiped open.
        if(drawerMode){

            galleryFragment = new GalleryFragment();
            galleryFragment.setShowCamera(false);
            galleryFragment.setMode(this.mode);
            findViewById(R.id.action_btn_contianer).setVisibility(View.GONE);
            this.toolbar.setNextIcon(R.drawable.ic_drawer_on);
        } else {
            galleryFragment = new GalleryFragment();
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Gives the fragment a reference to this activity.
        galleryFragment.setPicker(this);

        emptyText = findViewById(R.id.selected_photos_empty);
        selectedTitle = findViewById(R.id.tv_selected_title);
        // Writes into selectedTitle, so it must come after the lookup on the line above.
        updateSelectedCount(0);
        selectedRecycler = findViewById(R.id.rc_selected_photos);
        viewPager = findViewById(R.id.mMainViewPager);
        clearButton = findViewById(R.id.btn_clear);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
            }
        });

        // buildFragmentList must run after galleryFragment is created above, or the pager would
        // get a null page.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), buildFragmentList());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(mLayoutManager);
        selectedRecycler.addItemDecoration(new SpacingDecoration(dpToPx(this, 5), 0));
        selectedRecycler.setHasFixedSize(true);
        selectedAdapter = new SelectedPhotosAdapter(this, R.mipmap.icon_delete);
        // The adapter is given the same list object, and setItems is called again after every
        // change to it.
        selectedAdapter.setItems(selectedPhotos);
        selectedRecycler.setAdapter(selectedAdapter);

        loadBanner(R.id.admobBanner, com.google.android.gms.ads.AdSize.SMART_BANNER);
    }

    private void updateSelectedCount(int count) {
        // Masking off the alpha byte leaves six hex digits: 0xFF3F51B5 becomes "#3F51B5".
        String mainColor = String.format("#%06X", (0xFFFFFF & androidx.core.content.ContextCompat.getColor(this, R.color.textColorMain)));
        String accentColor = String.format("#%06X", (0xFFFFFF & androidx.core.content.ContextCompat.getColor(this, R.color.colorAccent)));
        String html = "<font color='" + mainColor + "'>Selected </font><b><font color='" + accentColor + "'>" + count + "</font></b><font color='" + mainColor + "'> image(s)</font>";
        // Below API 24 (N) the one-argument fromHtml is used, because the overload that takes
        // flags exists only from N onward.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            selectedTitle.setText( Html.fromHtml(html));
        else
            selectedTitle.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * The list is changed on the calling thread, while the view updates run on the UI thread. The
     * strip scrolls to the newest item, which is at position size - 1 and is never negative
     * because an item was just added.
     */
    public void addSelectedPhoto(final PhotoItem item) {
        selectedPhotos.add(item);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedPhotos.size() >= 1) {
                    emptyText.setVisibility(View.GONE);
                }

                selectedAdapter.setItems(selectedPhotos);
                selectedRecycler.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Each folder tap hands folders.get(position), from the list captured here, to the fragment
     * and then closes the drawer.
     */
    public void setFolders(final ArrayList<FolderItem> folders) {

        folderList.setAdapter(new FolderAdapter(this, folders));
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                galleryFragment.setFolder(folders.get(position));
                closeDrawerIfOpen();
            }
        });
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * After the list is updated, the fragment's selection is changed only for items whose id is
     * not -1. The count label is then refreshed from that selection.
     */
    public void removeSelectedPhoto(PhotoItem item) {
        selectedPhotos.remove(item);
        selectedAdapter.setItems(selectedPhotos);
        
        if (selectedPhotos.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }

        if (item.getId() != -1) {
            galleryFragment.selection.remove(item);
        }

        updateSelectedCountText();
    }

    @Override
    public void onNextClick() {
        // In drawer mode, this toggles the drawer: if either side is open, END is closed;
        // otherwise END is opened.
        if(drawerMode){
            boolean isOpenStart = drawerLayout.isDrawerOpen(GravityCompat.START);
            boolean isOpenEnd = drawerLayout.isDrawerOpen(GravityCompat.END);

            if (isOpenStart || isOpenEnd) {
                drawerLayout.closeDrawer(GravityCompat.END);
                return;
            }

            drawerLayout.openDrawer(GravityCompat.END);
        } else {
            // For example, three picks with ids 11, 42 and 7 give photoIdList {11, 42, 7}, with
            // their orientations in the same order. With no picks, a toast is shown instead.
            int nSelected = selectedPhotos.size();

            if (nSelected > 0) {
                long[] photoIdList = new long[nSelected];
                for (int index = 0; index < nSelected; ++index) {
                    photoIdList[index] = selectedPhotos.get(index).getId();
                }
                int[] photoOrientationList = new int[nSelected];
                for (int index = 0; index < nSelected; ++index) {
                    photoOrientationList[index] = selectedPhotos.get(index).getOrientation();
                }
                startCollage(photoIdList, photoOrientationList, isScrapBook);
            } else {
                showToast(getString(R.string.strMinPhotoCount));
            }
        }

    }

    /**
     * Removes by index from the strip list only. The fragment's selection and the count label are
     * left as they are.
     */
    public void removeSelectedPhotoAt(int position) {
        selectedPhotos.remove(position);
        selectedAdapter.setItems(selectedPhotos);
        if (selectedPhotos.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Back handling runs in order: close an open drawer, return the pager to page 0, step out of a
     * filtered view by clearing the filter and restoring the title, and only then leave the
     * screen.
     */
    @Override
    public void onBackPressed() {

        boolean isOpenStart = drawerLayout.isDrawerOpen(GravityCompat.START);
        boolean isOpenEnd = drawerLayout.isDrawerOpen(GravityCompat.END);

        if (isOpenStart || isOpenEnd) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }

        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            return;
        }

        // Takes effect only when the fragment reports it can go back and is not at its root.
        if (galleryFragment.navigator.canGoBack() && !galleryFragment.isAtRoot()) {
            galleryFragment.setFilter(null);
            toolbar.setTitle(getString(R.string.pick_images_activity));
            return;
        }


        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);

        allowedSources.add(MediaSource.Gallery);
        allowedSources.add(MediaSource.Photo);
        allowedSources.add(MediaSource.Video);

        Intent intent = getIntent();

        if(intent!=null){
            this.mode = intent.getStringExtra(MainActivity.EXTRA_MODE);
            if(mode!=null) {
                if(mode.equals(MainActivity.MODE_SNAP) || mode.equals(MainActivity.MODE_SQUARE))
                    setupViews(true);
                else setupViews(false);
            }

            // Read after setupViews. Only the collage launch from onNextClick uses it.
            isScrapBook = intent.getBooleanExtra("is_scrap_book", false);
        }

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The next icon tracks the drawer: the "on" icon while closed and the "off" icon while
        // open.
        this.toolbar.setNextIcon(R.drawable.ic_drawer_on);

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        this.toolbar.setNextIcon(R.drawable.ic_drawer_off);
    }

    /**
     * Whichever side reports open, only the END drawer is closed.
     */
    public void closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    /**
     * The count comes from the fragment's selection, not from selectedPhotos. The isEmpty branch
     * yields 0, the same as size would.
     */
    public void updateSelectedCountText() {

        updateSelectedCount(galleryFragment.selection.getSelected().isEmpty() ? 0
                : galleryFragment.selection.getSelected().size());
    }
}
