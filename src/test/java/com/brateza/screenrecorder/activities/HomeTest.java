/*
 * Robolectric tests of the launch path and the home screen: the splash hand-off, the
 * saved-recordings list, the drawer's destinations, Back and the Exit menu item. Most tests reach
 * the home screen through AppHost.launch. They then drive the paused main looper by hand with
 * idle, since posted work runs only when the clock is advanced. slide adds the drawer's
 * frame-by-frame scrolling on top of that.
 */
package com.brateza.screenrecorder.activities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateza.screenrecorder.AppHost;
import com.brateza.screenrecorder.R;
import com.brateza.screenrecorder.settings.SettingsActivity;
import com.brateza.screenrecorder.videos.VideoDatabase;
import com.brateza.screenrecorder.videos.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Advances the main looper's clock by millis and runs every task that falls due within that
     * time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The cast is unchecked, so id must name a TextView inside parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as drawing would. */
    private static void slide(DrawerLayout drawer) {
        // Twenty steps of 50 ms cover one second, and computeScroll after each step moves the
        // drawer's animation on as a drawn frame would.
        for (int i = 0; i < 20; i++) {
            idle(50);
            drawer.computeScroll();
        }
    }

    private static void selectDrawerItem(HomeActivity home, int id) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        // performIdentifierAction fires the same listener a tap on the item would. The slide after
        // it lets any drawer close begun by the handler run to its end.
        navigation.getMenu().performIdentifierAction(id, 0);
        slide(home.findViewById(R.id.drawer_layout));
    }

    @Test
    public void launcherShowsSplashThenStartsHomeInANewTask() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.brateza.screenrecorder");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // The manifest must route the launcher intent to the splash screen for the timed checks
        // below to mean anything.
        assertEquals(SplashScreenActivity.class.getName(), launcher.activityInfo.name);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, main).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals("Screen Recorder", ((TextView) content.getChildAt(0)).getText().toString());
        // At 1000 ms the splash has not yet moved on. By 1500 ms it has started home with
        // FLAG_ACTIVITY_NEW_TASK and is finishing itself.
        idle(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(500);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void listShowsSavedRecordingsWithTheirDurations() {
        VideoDatabase database = new VideoDatabase(RuntimeEnvironment.getApplication());
        // 65000 ms is 1 min 5 s, shown as "01 : 05". 3725000 ms is 1 h 2 min 5 s, shown with an
        // hour field as "1 : 02 : 05".
        long[] durations = {65000, 3725000};
        for (long duration : durations) {
            VideoItem video = new VideoItem();
            video.setName("clip " + duration);
            video.setDuration(duration);
            video.setPath("/sdcard/clip.mp4");
            // The rows are inserted before the app starts, so the home screen finds them on its
            // first load.
            database.insertVideo(video);
        }
        HomeActivity home = (HomeActivity) AppHost.launch().get();
        // Lets the RecyclerView lay out its rows, after which its child count equals the two
        // inserted rows.
        idle(100);

        RecyclerView list = home.findViewById(R.id.file_recycler_view);
        assertEquals(2, list.getChildCount());
        assertEquals("clip 65000", text(list.getChildAt(0), R.id.video_title));
        assertEquals("01 : 05", text(list.getChildAt(0), R.id.video_duration));
        assertEquals("1 : 02 : 05", text(list.getChildAt(1), R.id.video_duration));
        assertEquals(View.GONE, home.findViewById(R.id.no_video_default_view).getVisibility());
    }

    @Test
    public void freshInstallShowsTheEmptyView() {
        HomeActivity home = (HomeActivity) AppHost.launch().get();
        // With no saved rows the placeholder view is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_video_default_view).getVisibility());
        assertEquals("Screen Recorder", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aboutShowsVersionsAndRequestedPermissions() {
        HomeActivity home = (HomeActivity) AppHost.launch().get();
        selectDrawerItem(home, R.id.nav_about);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        View about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get().getWindow().getDecorView();
        // The about screen is built from the captured intent. The expected Android version text
        // follows the running SDK's Build.VERSION.RELEASE, not a fixed value.
        assertEquals("(This device's Android version : " + Build.VERSION.RELEASE + " )", text(about, R.id.this_device_ver_text));
        assertEquals("App version : 1.0", text(about, R.id.about_app_version));
        assertEquals("Permissions : \nWRITE_EXTERNAL_STORAGE\nREAD_EXTERNAL_STORAGE\nRECORD_AUDIO\nWRITE_SETTINGS",
                text(about, R.id.about_permissions));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        HomeActivity home = (HomeActivity) AppHost.launch().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);

        // The drawer is opened first so that selecting an item can be seen to close it.
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        selectDrawerItem(home, R.id.nav_prefs);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        selectDrawerItem(home, R.id.nav_share);
        // Sharing goes through a chooser whose EXTRA_INTENT carries the plain-text send intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Easy Screen Recorder."));

        selectDrawerItem(home, R.id.nav_faq);
        Intent faq = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://docs.example/faqs", faq.getDataString());
    }

    @Test
    public void faqWithNoAppToOpenItToasts() {
        // checkActivities(true) makes Robolectric fail startActivity when nothing resolves the
        // intent. Since nothing here handles the FAQ view intent, that failure reaches the home
        // screen's toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        HomeActivity home = (HomeActivity) AppHost.launch().get();
        selectDrawerItem(home, R.id.nav_faq);
        assertEquals("No activity can perform this action", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesAnOpenDrawerAndStays() {
        HomeActivity home = (HomeActivity) AppHost.launch().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, Back only closes it. The second slide lets the close finish before
        // the checks.
        home.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
    }

    @Test
    public void exitEndsTheTask() {
        HomeActivity home = (HomeActivity) AppHost.launch().get();
        // Lets the toolbar menu be inflated before the Exit item is looked up.
        idle(100);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals("Exit", toolbar.getMenu().findItem(R.id.action_exit).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_exit, 0);
        assertTrue(home.isFinishing());
    }
}
