/*
 * Home screen that sets up a toolbar and a two-sided navigation drawer, picks one ad entry to
 * promote, sizes and loads a banner, and routes the user to the picker in one of three modes, to
 * the album, or to store pages. onCreate caches the screen size before anything else, because
 * setupViews derives the promoted-image width from AppUtils.screenWidth. Storage permission is
 * checked once at start and again whenever a picker button is tapped without it. A back press
 * first closes any open drawer and only then shows the exit dialog.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.common.AppUtils;
import app.common.utils.ads.AdItem;
import app.image.loader.ImageLoader;
import app.image.loader.ImageRequest;
import com.JalnoLia.PhotoSnapPic.Collage.adapter.AppListAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.base.BaseActivity;
import com.JalnoLia.PhotoSnapPic.Collage.base.MyApplication;
import com.JalnoLia.PhotoSnapPic.Collage.dialog.ExitCallback;
import com.JalnoLia.PhotoSnapPic.Collage.dialog.ExitDialog;
import com.JalnoLia.PhotoSnapPic.Collage.ui.ToolbarView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends BaseActivity implements ToolbarView.OnBackClickListener, ToolbarView.OnMenuClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * EXTRA_MODE is the intent key PickImageActivity reads. There, SNAP and SQUARE switch on
     * drawer mode and COLLAGE does not.
     */
    public static String EXTRA_MODE = "isSingle";
    public static String MODE_SQUARE = "SQUARE";
    public static String MODE_SNAP = "SNAP";
    public static String MODE_COLLAGE = "COLLAGE";
    private ToolbarView toolbar;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ExitDialog exitDialog;

    /**
     * Set in setupViews to the first active entry whose package is not this app's. It stays null
     * when no entry qualifies, and then the promoted block is hidden.
     */
    private AdItem promotedApp = null;

    /**
     * Rate, share and send each trigger their action. The START drawer is then closed for every
     * item, including unmatched ones, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_rate) {
            openAppPage(getPackageName());
        } else if (id == R.id.nav_share) {
            shareApp(getString(R.string.app_name), getPackageName());
        } else if (id == R.id.nav_send) {
            sendEmail(AppUtils.supportEmail, getString(R.string.app_name), "");
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onMenuClick(){
        drawerLayout.openDrawer(GravityCompat.END);
    }

    /**
     * The toolbar's back control opens the START drawer instead of leaving the screen, while the
     * menu control opens the END drawer.
     */
    @Override
    public void onBackClick(){
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {

        boolean isOpenStart = drawerLayout.isDrawerOpen(GravityCompat.START);
        boolean isOpenEnd = drawerLayout.isDrawerOpen(GravityCompat.END);

        if (isOpenStart || isOpenEnd) {
            // If both drawers are open, only START closes on this press and END closes on the next
            // one.
            drawerLayout.closeDrawer(isOpenStart ? GravityCompat.START : GravityCompat.END);
            return;
        }

        // EXIT finishes the activity; CANCEL only closes the dialog.
        ExitCallback exitCallback = new ExitCallback() {
            @Override
            public void onPositive() {
                MainActivity.this.finish();
            }

            @Override
            public void onNegative() {
            }
        };
        exitDialog.setExitCallback(exitCallback);
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setupViews, which reads AppUtils.screenWidth.
        AppUtils.loadScreenSize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        toolbar = findViewById(R.id.mMainToolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);


        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setOnBackClickListener(this);
        toolbar.setOnMenuClickListener(this);
        navigationView.setNavigationItemSelectedListener(this);

        checkStoragePermission();
        setupViews();
    }

    private void setupViews() {
        // Multiplying before dividing keeps the 2/3 ratio in integer math: a 1080-pixel-wide
        // screen gives 1080 * 480 / 720 = 720. Dividing 480 by 720 first would give 0.
        int adsImageWidth = AppUtils.screenWidth * 480 / 720;
        // The dialog is built once here. Each back press reuses it and only swaps its callback.
        exitDialog = new ExitDialog(this);
        exitDialog.setDismissible(true);

        ImageView imgAds = findViewById(R.id.imgAds);

        MyApplication app = (MyApplication)getApplicationContext();
        ArrayList<AdItem> ads = app.getAds();

        // Scans in list order and stops at the first match. Entries for this app's own package and
        // inactive entries are passed over.
        if(ads.size()>0){
            for (int i=0; i < ads.size(); i++){
                AdItem item = ads.get(i);
                if(!item.getPackage().equals(getPackageName())){
                    if(item.isActive()){
                        promotedApp = item;
                        break;
                    }
                }
            }
        }


        View includeMain = findViewById(R.id.includeMain);
        if(promotedApp!=null){
            ImageRequest builder = ImageLoader.with(this)
                    .load(AppUtils.adsImageBaseUrl + promotedApp.getImage());

            builder.thumbnail(0.5f);
            builder.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgAds);

            imgAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // promotedApp is non-null here, because this listener is only attached inside
                    // the non-null branch.
                    MainActivity.this.openAppPage(promotedApp.getPackage());
                }
            });

            // The drawer lists a reversed copy; the shared list from MyApplication keeps its order.
            ads = new ArrayList<AdItem>(ads);
            Collections.reverse(ads);
            // The drawer list gets an adapter only when a promoted app exists. Otherwise the whole
            // includeMain block is hidden.
            ListView lvApps = findViewById(R.id.lvApps);
            lvApps.setAdapter(new AppListAdapter(this, ads));
        } else {
            includeMain.setVisibility(View.GONE);
        }

        // The banner height is clamped to at least 250; the banner takes the full width.
        int adsHeight = (int) computeAdHeight(adsImageWidth, this);
        // For example, a computed 180 becomes 250, while 300 is kept. The cast above truncates any
        // fraction first.
        if(adsHeight < 250) adsHeight = 250;
        AdSize adSize = new AdSize(AdSize.FULL_WIDTH, adsHeight);
        loadBanner(R.id.admobBanner, adSize);

        //init views
        findViewById(R.id.btnSquare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker button re-checks permission. Without it, the tap re-runs
                // checkStoragePermission instead of starting the picker, so the user must tap
                // again after granting.
                if (hasStoragePermission()) {
                    Intent intent = new Intent(MainActivity.this, PickImageActivity.class);
                    intent.putExtra(EXTRA_MODE, MODE_SQUARE);
                    startActivity(intent);
                } else {
                    checkStoragePermission();
                }
            }
        });

        findViewById(R.id.btnSnapPic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                    Intent intent = new Intent(MainActivity.this, PickImageActivity.class);
                    intent.putExtra(EXTRA_MODE, MODE_SNAP);
                    startActivity(intent);
                } else {
                    checkStoragePermission();
                }
            }
        });

        findViewById(R.id.btnCollage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                    Intent intent = new Intent(MainActivity.this, PickImageActivity.class);
                    intent.putExtra(EXTRA_MODE, MODE_COLLAGE);
                    // Only the collage path sets this extra. PickImageActivity reads it with a
                    // default of false, so the other two modes also get false.
                    intent.putExtra("is_scrap_book", false);
                    startActivity(intent);
                } else {
                    checkStoragePermission();
                }
            }
        });

        findViewById(R.id.btnAlbumMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MyAlbumActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnMakeVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppPage(AppConstants.VIDEO_APP_PACKAGE);
            }
        });

        findViewById(R.id.btnBestApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPromotedApp();
            }
        });
    }

    /**
     * Below API 23 (M), permissions are granted at install time. Older devices and already-granted
     * devices therefore go straight to onStoragePermissionGranted, and only a missing grant on API
     * 23 or later triggers the request.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            } else {
                onStoragePermissionGranted();
            }
        } else {
            onStoragePermissionGranted();
        }
    }
}
