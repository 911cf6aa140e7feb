/*
 * Drives the home screen under Robolectric against two local ad stubs that are started once for
 * the whole class: one serves the sample ads and one serves none. The app's ad URLs point at the
 * sample stub. Each test builds MainActivity, granting storage permissions first when asked to,
 * and checks its views, drawers, dialogs and the intents it starts. Most checks act on a view and
 * then read the next started intent from the activity's shadow. emptyAdListHidesThePromotedBlock
 * switches the API URL to the empty stub and restores it in a finally block, so later tests still
 * see the sample ads.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.common.AppUtils;
import app.common.ads.AdServerStub;
import app.common.utils.ads.AdItem;
import com.JalnoLia.PhotoSnapPic.Collage.base.MyApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Prefix of each store-page URI the tests expect; a package id is appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Robolectric records a runtime permission request as a started intent with this action, so
     * tests check for the intent rather than a dialog.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * Shared by every test in the class and stopped in stopAdServers.
     */
    private static AdServerStub server;
    private static AdServerStub emptyServer;

    @BeforeClass
    public static void startAdServers() throws Exception {
        // Port 0 lets each stub take any free port, so the URLs below are read back from the stub
        // instead of being built.
        server = AdServerStub.start(0, AdServerStub.SAMPLE_ADS);
        emptyServer = AdServerStub.start(0, new String[0][]);
        // These are static fields, so they must be set before any MainActivity or application
        // start reads them.
        AppUtils.adsApiUrl = server.getApiUrl();
        AppUtils.adsImageBaseUrl = server.getImageBaseUrl();
    }

    @AfterClass
    public static void stopAdServers() {
        server.stop();
        emptyServer.stop();
    }

    /**
     * The grant has to come before setup, because without it the activity asks for permissions
     * while it is created, as pickerButtonAsksForStoragePermissionWhenMissing relies on.
     */
    private static MainActivity start(boolean granted) throws Exception {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Built straight after the application starts, as a launch does.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper and draws the window a few frames (drawers move in computeScroll). */
    private static void settle(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        // After setup the decor view is laid out, so its size is non-zero and can back the bitmap
        // that the canvas draws into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty frames of 16 ms give about half a second of main-looper time, enough for a drawer
        // to finish opening or closing.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static Intent next(MainActivity activity) {
        // Robolectric removes the intent it returns, so each call yields the following one, or
        // null when nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the view and returns the intent it started. */
    private static Intent tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    @Test
    public void promotedAppImageShowsAndOpensItsStorePage() throws Exception {
        MainActivity activity = start(true);
        ImageView imgAds = activity.findViewById(R.id.imgAds);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.includeMain).getVisibility());
        // The ad image arrives from the stub off the main thread, so the loop alternates looper
        // time with real sleeps; 250 rounds bound the wait before assertNotNull fails.
        for (int i = 0; i < 250 && imgAds.getDrawable() == null; i++) {
            settle(activity);
            Thread.sleep(20);
        }
        assertNotNull(imgAds.getDrawable());

        // The first ad is this app and the second is inactive: the third is promoted.
        assertEquals(STORE + "com.example.photoeditor", tap(activity, R.id.imgAds).getDataString());
    }

    @Test
    public void drawerLinksAndButtonsStartTheirIntents() throws Exception {
        MainActivity activity = start(true);
        // On the home screen toolbarBack opens the start drawer instead of leaving.
        activity.findViewById(R.id.toolbarBack).performClick();
        settle(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // Each menu tap is followed by next, which consumes that intent, so each check reads only
        // the intent its own tap started.
        tapMenu(activity, "Rate this app");
        assertEquals(STORE + activity.getPackageName(), next(activity).getDataString());
        tapMenu(activity, "Share this app");
        // Share is sent through a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Photo Snap Pic Collage " + STORE));
        tapMenu(activity, "Send feedback");
        Intent mail = next(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + AppUtils.supportEmail, mail.getDataString());

        // pickers and modes are parallel arrays: the i-th button must open PickImageActivity with
        // the i-th mode in EXTRA_MODE.
        int[] pickers = {R.id.btnSquare, R.id.btnSnapPic, R.id.btnCollage};
        String[] modes = {MainActivity.MODE_SQUARE, MainActivity.MODE_SNAP, MainActivity.MODE_COLLAGE};
        for (int i = 0; i < pickers.length; i++) {
            Intent intent = tap(activity, pickers[i]);
            assertEquals(PickImageActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(modes[i], intent.getStringExtra(MainActivity.EXTRA_MODE));
        }
        assertEquals(MyAlbumActivity.class.getName(), tap(activity, R.id.btnAlbumMain).getComponent().getClassName());
        assertEquals(STORE + AppConstants.VIDEO_APP_PACKAGE, tap(activity, R.id.btnMakeVideo).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=" + AppUtils.appDeveloper,
                tap(activity, R.id.btnBestApp).getDataString());
    }

    /**
     * Finds the menu entry by its visible text inside nav_view and clicks the text view's parent.
     * Exactly one match is required, so a renamed or duplicated title fails here.
     */
    private static void tapMenu(MainActivity activity, String title) {
        ArrayList<View> found = new ArrayList<View>();
        activity.findViewById(R.id.nav_view).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        ((View) found.get(0).getParent()).performClick();
    }

    @Test
    public void pickerButtonAsksForStoragePermissionWhenMissing() throws Exception {
        MainActivity activity = start(false);
        // With no grant the activity requests permissions at start, and that request is the first
        // started intent.
        Intent ask = next(activity);
        assertEquals(REQUEST_PERMISSIONS, ask.getAction()); // asked at start
        // RESULT_CANCELED with an empty result intent serves as the user denying the request.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, new Intent()); // denied
        // asked again instead of opening the picker
        assertEquals(REQUEST_PERMISSIONS, tap(activity, R.id.btnCollage).getAction());
    }

    @Test
    public void rightDrawerListsTheAds() throws Exception {
        MainActivity activity = start(true);
        activity.findViewById(R.id.toolbarMenu).performClick();
        settle(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        ListView lvApps = activity.findViewById(R.id.lvApps);
        // The sample ads give four list entries.
        assertEquals(4, lvApps.getAdapter().getCount());
        // The list is shown in reverse order.
        View first = lvApps.getChildAt(0);
        assertEquals("Music Player", ((TextView) first.findViewById(R.id.tvAppName)).getText().toString());
        first.performClick();
        assertEquals(STORE + "com.example.musicplayer", next(activity).getDataString());

        // The next home screen lists the same order and promotes the same app.
        MainActivity again = start(true);
        assertEquals("Music Player", ((AdItem) ((ListView) again.findViewById(R.id.lvApps)).getAdapter().getItem(0)).getName());
        assertEquals(STORE + "com.example.photoeditor", tap(again, R.id.imgAds).getDataString());

        // The first activity still has its end drawer open, so this first back press only closes
        // the drawer.
        activity.onBackPressed(); // closes the drawer, no exit dialog yet
        settle(activity);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyAdListHidesThePromotedBlock() throws Exception {
        // Set before the application's onCreate runs again, so the new ad fetch reaches the stub
        // that serves no ads.
        AppUtils.adsApiUrl = emptyServer.getApiUrl();
        try {
            RuntimeEnvironment.getApplication().onCreate(); // the app starts again with the empty list
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.GONE, activity.findViewById(R.id.includeMain).getVisibility());
            assertNull(((ListView) activity.findViewById(R.id.lvApps)).getAdapter());
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests on the
            // empty stub.
            AppUtils.adsApiUrl = server.getApiUrl();
        }
    }

    @Test
    public void backShowsTheExitDialogWhereExitLeavesAndCancelStays() throws Exception {
        // Runs the whole flow once for each button, each time on a fresh activity.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int button : buttons) {
            MainActivity activity = start(true);
            activity.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            // Lets work that the click queued on the main looper run before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            // Only the positive button is expected to finish the activity; both buttons must close
            // the dialog.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, activity.isFinishing());
            assertFalse(dialog.isShowing());
        }
    }
}
