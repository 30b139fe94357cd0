/*
 * Robolectric tests of recording from the home screen. They cover the permission request, the
 * capture consent, the countdown, the running recorder and its notification, and each way a
 * recording ends and is saved. Each test starts the app fresh in startApp. record grants the three
 * permissions, accepts consent and idles past the default three-second countdown.
 * assertStoppedAndSaved checks the shared end state: recorder back to initial, FAB on its start
 * icon, notification gone and one saved row. The activity's recorder, recording flag and display
 * are read directly, and its projection by reflection.
 */
package com.brateza.screenrecorder.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.widget.TextView;

import com.brateza.screenrecorder.AppHost;
import com.brateza.screenrecorder.CountDownService;
import com.brateza.screenrecorder.R;
import com.brateza.screenrecorder.settings.SettingsTest;
import com.brateza.screenrecorder.util.Flags;
import com.brateza.screenrecorder.videos.VideoDatabase;
import com.brateza.screenrecorder.videos.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private static final int START_ICON = R.drawable.ic_start_recording;
    private static final int STOP_ICON = R.drawable.ic_stop_recording;

    private ActivityController<? extends Activity> controller;
    private HomeActivity home;

    @Before
    public void startApp() {
        // Flags.countdownRunning is static and tied to no activity instance. Resetting it keeps a
        // countdown left over from an earlier startApp from affecting the next tap.
        Flags.countdownRunning = false; // a new process
        controller = AppHost.launch();
        home = (HomeActivity) controller.get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Robolectric denies runtime permissions until they are granted. Without this step the FAB tap
     * asks for permissions instead of for screen-capture consent.
     */
    private void grantPermissions() {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private void tapFabAndAnswerConsent(int resultCode) {
        home.findViewById(R.id.fab).performClick();
        // The consent screen is started for a result with request code 1000, and the chosen answer
        // is fed back to the activity as that result.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1000, request.requestCode);
        shadowOf(home).receiveResult(request.intent, resultCode, new Intent());
    }

    private void record() {
        grantPermissions();
        tapFabAndAnswerConsent(Activity.RESULT_OK);
        // 3200 ms covers the default 3 s countdown plus 200 ms for the recorder to start once it
        // ends.
        idle(3200);
    }

    private int fabIcon() {
        FloatingActionButton fab = home.findViewById(R.id.fab);
        // Reports which drawable resource the FAB currently shows, so the start and stop icons can
        // be told apart.
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    private ShadowMediaRecorder recorder() {
        return shadowOf(home.mediaRecorder);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once notification 102 has been cancelled.
        return shadowOf(manager).getNotification(102);
    }

    private int showTouches() {
        return Settings.System.getInt(home.getContentResolver(), "show_touches", 0);
    }

    private String snackbarText() {
        // Lets the snackbar appear before its text view is looked up.
        idle(500);
        return ((TextView) home.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private void assertStoppedAndSaved() {
        // After a stop the shadow recorder reports its initial state. The assertion message names
        // the class.
        assertEquals(MediaRecorder.class.getSimpleName(), ShadowMediaRecorder.STATE_INITIAL, recorder().getState());
        assertFalse(home.isRecording);
        assertEquals(START_ICON, fabIcon());
        assertNull(notification());
        List<VideoItem> videos = new VideoDatabase(home).getAllVideos();
        assertEquals(1, videos.size());
        // Saved names must be six two-digit fields split by dashes, with a pipe between the third
        // and fourth, as in 01-02-03|04-05-06.
        assertTrue(videos.get(0).getName().matches("\\d\\d-\\d\\d-\\d\\d\\|\\d\\d-\\d\\d-\\d\\d"));
        assertTrue(new File(videos.get(0).getPath()).getName().startsWith("MP4_"));
        assertEquals(new File(videos.get(0).getPath()).getName(), videos.get(0).getFileName());
        idle(100);
        // After a 100 ms idle the list adapter holds exactly the one saved row.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.file_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void recordsWithTheSavedSettingsAfterConsentAndCountdown() {
        // Stores resolution 640, a 2 s delay and show_touches on. The recorder then gets 360 wide
        // by 640 high, the 640 x 360 entry turned upright. Frame rate and bitrate keep their
        // defaults of 30 and 8000000.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("resolution", "640").putString("time_delay", "2").putBoolean("show_touches", true).commit();
        grantPermissions();
        home.findViewById(R.id.fab).performClick();

        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1000, request.requestCode);
        // The output file and the recorder's setup exist before consent is given, so the folder
        // already holds one MP4_ file at this point.
        String[] files = new File(Environment.getExternalStorageDirectory(), "Easy Screen Recorder").list();
        assertEquals(1, files.length);
        assertTrue(files[0].startsWith("MP4_"));
        assertEquals(360, recorder().getVideoWidth());
        assertEquals(640, recorder().getVideoHeight());
        assertEquals(30, recorder().getVideoFrameRate());
        assertEquals(8000000, recorder().getVideoEncodingBitRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder().getAudioSource());

        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Recorder will start in 2 s", ShadowToast.getTextOfLatestToast());
        // When the 2 s delay ends, the task is sent to the back while the FAB still shows the
        // start icon. 200 ms later recording has begun and the icon has switched.
        idle(2000);
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertEquals(START_ICON, fabIcon());
        idle(200);

        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertNotNull(home.virtualDisplay.getDisplay());
        assertEquals(STOP_ICON, fabIcon());
        Notification notification = notification();
        assertEquals("screen_recorder_channel_id", notification.getChannelId());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both the channel id on the notification and the channel registered with the manager are
        // checked.
        assertNotNull(manager.getNotificationChannel("screen_recorder_channel_id"));
        assertEquals("Recording...", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stop", notification.actions[0].title.toString());
        // The system show_touches setting reads 1 while recording and 0 again after the stop.
        assertEquals(1, showTouches());

        home.findViewById(R.id.fab).performClick();
        assertStoppedAndSaved();
        assertEquals(0, showTouches());
    }

    @Test
    @Config(shadows = SettingsTest.RefusingSystemSettings.class)
    public void showTouchesThatCannotBeWrittenStillRecords() {
        // RefusingSystemSettings makes every system-settings write fail, and the app op for
        // WRITE_SETTINGS is set to errored. Turning on show touches therefore cannot succeed, yet
        // recording must still start.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("show_touches", true).commit();
        shadowOf((AppOpsManager) home.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), home.getPackageName(), AppOpsManager.MODE_ERRORED);
        record();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
    }

    @Test
    public void missingPermissionsAreAskedForAndARefusalOffersEnable() {
        // No permissions are granted here, so the tap requests all three with request code 1.
        home.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);

        // -1 is PERMISSION_DENIED for each permission. The snackbar's action then asks for the
        // same permissions again under the same request code.
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals("Please enable Microphone and Storage permissions.", snackbarText());
        home.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertNotSame(request, shadowOf(home).getLastRequestedPermission());
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);

        // Without the microphone only a recording without audio may go on.
        shadowOf(home).clearNextStartedActivities();
        // 0 is PERMISSION_GRANTED, so only the last permission is refused. Consent is not
        // requested while record_audio is on, and it is requested once record_audio is false.
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0, -1});
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("record_audio", false).commit();
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0, -1});
        assertEquals(1000, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void refusedConsentRecordsNothingAndTheNextTapsRecordAgain() {
        grantPermissions();
        tapFabAndAnswerConsent(Activity.RESULT_CANCELED);
        // 5000 ms runs past any countdown, showing that a refused consent starts none.
        idle(5000);
        assertEquals(START_ICON, fabIcon());
        assertFalse(home.isRecording);
        assertNull(notification());

        // Each pass records and stops once, so the saved count grows to i. Two passes show that a
        // finished recording does not block the next.
        for (int i = 1; i <= 2; i++) {
            tapFabAndAnswerConsent(Activity.RESULT_OK);
            idle(3200);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
            home.findViewById(R.id.fab).performClick();
            assertEquals(i, new VideoDatabase(home).getAllVideos().size());
        }

        // A refusal is forgotten with the screen whose recorder it kept.
        tapFabAndAnswerConsent(Activity.RESULT_CANCELED);
        // Destroying the activity and calling startApp again gives a new activity and recorder,
        // and recording works on the new one.
        controller.pause().stop().destroy();
        startApp();
        record();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
    }

    @Test
    public void aRecorderThatCannotBePreparedStartsNothingAndALaterTapRecords() throws IOException {
        grantPermissions();
        File folder = new File(Environment.getExternalStorageDirectory(), "Easy Screen Recorder");
        // A file at the folder's path keeps the folder from being created. The recorder then fails
        // to prepare, and consent is never asked for.
        folder.createNewFile(); // a file where the folder should be
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.fab).performClick();
        assertEquals("Recorder not be started !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // Once the blocking file is gone, the next attempt records normally, so the failure left
        // nothing behind.
        folder.delete();
        record();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
    }

    @Test
    public void notificationStopActionStopsAndSaves() {
        record();
        // An ordinary new intent for the home screen leaves the recording running. Only the
        // notification action's intent, read back from its PendingIntent, stops it.
        controller.newIntent(new Intent(home, HomeActivity.class));
        assertTrue(home.isRecording);
        Intent stop = shadowOf(notification().actions[0].actionIntent).getSavedIntent();
        controller.newIntent(stop);
        assertStoppedAndSaved();
    }

    @Test
    public void backWhileRecordingOffersStopWhichStopsAndFinishes() {
        record();
        // Back during a recording only offers a stop through the snackbar. The snackbar's action
        // stops, saves and finishes the activity.
        home.onBackPressed();
        assertEquals("Stop recording and exit?", snackbarText());
        home.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertStoppedAndSaved();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backDuringTheCountdownWaitsAndWhenIdleFinishes() {
        grantPermissions();
        tapFabAndAnswerConsent(Activity.RESULT_OK);
        // Back during the countdown shows a wait toast and keeps the activity. After the countdown
        // and a stop, Back finishes it.
        home.onBackPressed();
        assertEquals("Please Wait..", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        idle(3200);
        home.findViewById(R.id.fab).performClick();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void projectionEndedBySystemStopsTheRecorder() {
        record();
        // The projection field is private, so it is read by reflection. Stopping it stands for the
        // system ending the capture, after which the activity stops, saves and clears its
        // reference.
        MediaProjection projection = ReflectionHelpers.getField(home, "mediaProjection");
        projection.stop();
        idle(100);
        assertStoppedAndSaved();
        assertNull(ReflectionHelpers.getField(home, "mediaProjection"));
    }

    @Test
    public void destroyEndsARecordingOrACountdownAndReleasesTheRecorder() {
        record();
        // Destroying during a recording releases the recorder, keeps the recording as a saved row
        // and removes the notification.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
        assertEquals(1, new VideoDatabase(home).getAllVideos().size());
        assertNull(notification());

        startApp();
        tapFabAndAnswerConsent(Activity.RESULT_OK);
        // Destroying during a countdown releases the recorder, and once the countdown's time has
        // passed the running flag is false.
        controller.pause().stop().destroy();
        idle(3200);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
        assertFalse(Flags.countdownRunning);
    }

    @Test
    public void countDownServiceShowsTheDelayAndStopsItself() {
        // create then startCommand runs onStartCommand once. With no saved settings the delay is
        // the default 3 s.
        CountDownService service = Robolectric.buildService(CountDownService.class).create().startCommand(0, 1).get();
        assertEquals("Recorder will start in 3 s", ShadowToast.getTextOfLatestToast());
        // At 2900 ms the service is still running. stopSelf runs at 3000 ms, which is 3 × 1000
        // after the start.
        idle(2900);
        assertFalse(shadowOf(service).isStoppedBySelf());
        idle(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
