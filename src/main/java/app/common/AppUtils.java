/*
 * Holds app-wide constants for the developer name, store link prefix, support address and ad
 * endpoints, plus small helpers for random numbers, asset drawables and screen size. screenWidth
 * and screenHeight stay zero until loadScreenSize runs, so the activities call it first in
 * onCreate.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.util.Random;

public class AppUtils {
    public static String appDeveloper = "Example+Studio";
    public static String playStorePrefix = "https://play.google.com/store/apps/details?id=";


    public static String supportEmail = "support@mail.example";

    public static String adsApiUrl = "http://ads.example/ads/api_ads/get_all_ads.php";
    public static String adsImageBaseUrl = "http://ads.example/ads/Admin/myads/img/";

    public static int screenWidth, screenHeight;

    /**
     * The result lies in [min, max) because nextFloat returns [0, 1); for example, min 2 and max 4
     * gives 2 up to just under 4.
     */
    public static float randomFloat(float min, float max) {
        Random r = new Random();
        return min + (max - min) * r.nextFloat();
    }

    /**
     * Both ends are inclusive: for min 1 and max 6, the [0, 1) value is scaled by 6 and truncated,
     * giving 1 to 6.
     */
    public static int randomInt(int min, int max) {
        return min + (int) (Math.random() * ((max - min) + 1));
    }

    /**
     * Returns null if opening or decoding the asset throws, because the exception is swallowed.
     */
    public static Drawable loadAssetDrawable(Context context, String file) {
        Drawable d = null;
        try {
            InputStream ims = context.getAssets().open(file);
            d = Drawable.createFromStream(ims, null);
            ims.close();
        } catch (Exception ex) {
        }
        return d;
    }

    public static void loadScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
