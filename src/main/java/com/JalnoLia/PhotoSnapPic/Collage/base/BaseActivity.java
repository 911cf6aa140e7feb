package com.JalnoLia.PhotoSnapPic.Collage.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.AppUtils;
import app.common.task.TaskCallback;
import com.JalnoLia.PhotoSnapPic.Collage.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Helpers shared by every screen: background tasks, the loading dialog, banners and the
 * interstitial, the storage permission, store/share/email intents, toasts, media scans and dp
 * conversion.
 */
public class BaseActivity extends AppCompatActivity {
    public static final int REQUEST_STORAGE_PERMISSION = 1001;
    public static final String DEVELOPER_PAGE_PREFIX = "https://play.google.com/store/apps/developer?id=";

    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;

    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * Runs doInBackground on a worker thread, then onPostExecute on the main thread.
     */
    public void runTask(final TaskCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.doInBackground(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute();
                    }
                });
            }
        }).start();
    }

    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds the file to the media store so that galleries see it.
     */
    public void scanFile(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
    }

    public int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Height in dp of a medium-rectangle ad (300 x 250) that is widthPx pixels wide.
     */
    public static float computeAdHeight(int widthPx, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return widthPx / density * 250f / 300f;
    }

    public void loadBanner(int viewId, AdSize adSize) {
        loadBanner(viewId, AppConstants.AD_BANNER_ID, adSize, null);
    }

    public void loadBanner(int viewId, String adUnitId, AdSize adSize) {
        loadBanner(viewId, adUnitId, adSize, null);
    }

    public void loadBanner(int viewId, AdSize adSize, AdListener listener) {
        loadBanner(viewId, AppConstants.AD_BANNER_ID, adSize, listener);
    }

    /**
     * Puts a banner into the container with the given id and loads it.
     */
    public void loadBanner(int viewId, String adUnitId, AdSize adSize, AdListener listener) {
        ViewGroup container = findViewById(viewId);
        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        if (listener != null) {
            adView.setAdListener(listener);
        }
        container.addView(adView);
        adView.loadAd();
    }

    /**
     * Prepares the interstitial that showInterstitial shows.
     */
    public void setupAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd();
    }

    /**
     * Shows the interstitial when one has loaded and calls the listener once it is closed;
     * otherwise calls the listener at once.
     */
    public void showInterstitial(final OnFinishedListener listener) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    listener.onFinished();
                }
            });
            interstitialAd.show();
        } else {
            listener.onFinished();
        }
    }

    /**
     * Calls the listener when the screen may move on, after the interstitial if one is shown.
     */
    public void runWhenReady(OnFinishedListener listener) {
        showInterstitial(listener);
    }

    public void openAppPage(String packageName) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.playStorePrefix + packageName)));
    }

    /**
     * Opens the store page that lists the developer's apps.
     */
    public void openPromotedApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_PAGE_PREFIX + AppUtils.appDeveloper)));
    }

    public void shareApp(String appName, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + " " + AppUtils.playStorePrefix + packageName);
        startActivity(Intent.createChooser(intent, appName));
    }

    public void sendEmail(String address, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(intent);
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }

    /**
     * Called when the storage permission is (or has just been) granted. Screens that need to act
     * on it override this.
     */
    public void onStoragePermissionGranted() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION && hasStoragePermission()) {
            onStoragePermissionGranted();
        }
    }
}
