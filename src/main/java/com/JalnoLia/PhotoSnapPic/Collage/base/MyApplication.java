package com.JalnoLia.PhotoSnapPic.Collage.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.common.AppUtils;
import app.common.utils.ads.AdItem;

/**
 * Loads the list of promoted apps from AppUtils.adsApiUrl when the app starts. The download runs
 * on a worker thread; onCreate waits for it up to AD_LIST_WAIT_MS so that the first home screen
 * has the list. A slower list is filled on the main thread once it has arrived; getAds stays
 * empty if the download fails.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    private static final long AD_LIST_WAIT_MS = 3000;

    private final ArrayList<AdItem> ads = new ArrayList<AdItem>();

    @Override
    public void onCreate() {
        super.onCreate();
        loadAds();
    }

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    private void loadAds() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final ArrayList<AdItem> loaded = new ArrayList<AdItem>();
        final Runnable fill = new Runnable() {
            @Override
            public void run() {
                ads.clear();
                ads.addAll(loaded);
            }
        };
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loaded.addAll(parseAds(download(AppUtils.adsApiUrl)));
                    mainHandler.post(fill);
                } catch (Exception e) {
                    Log.e(TAG, "Could not load the ad list: " + e);
                }
            }
        });
        loader.start();
        try {
            loader.join(AD_LIST_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!loader.isAlive()) {
            mainHandler.removeCallbacks(fill); // filled here rather than a second time later
            fill.run();
        }
    }

    private static String download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The list is a JSON array of objects with "name", "package", "image" (file name under
     * AppUtils.adsImageBaseUrl) and "active" (true or false).
     */
    private static ArrayList<AdItem> parseAds(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        ArrayList<AdItem> items = new ArrayList<AdItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            items.add(new AdItem(o.getString("name"), o.getString("package"), o.getString("image"), o.getBoolean("active")));
        }
        return items;
    }
}
