/*
 * Robolectric tests for the recordings list in HomeActivity. Before each test, two database rows
 * are saved, each backed by an empty file in external storage, and then the app is launched. Each
 * test clicks a row's play button or one of its popup options and checks the resulting intents,
 * dialogs, toasts, database rows, files and list rows. The rows must be inserted before launch so
 * the first load shows them.
 */
package com.brateza.screenrecorder.videos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brateza.screenrecorder.AppHost;
import com.brateza.screenrecorder.R;
import com.brateza.screenrecorder.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * Expected content URIs append "recordings/" and the file name to this prefix, so recordings
     * in the storage folder are expected under that path segment.
     */
    private static final String AUTHORITY = "content://com.brateza.easyscreenrecorder.fileprovider/";

    private HomeActivity home;
    private File first;

    /**
     * Makes the parent folders and an empty file, since only the file's existence matters here,
     * then saves a row with a 65000 ms duration. The file is returned so a test can delete it or
     * check whether it still exists.
     */
    private static File saveRecording(String name, File file) throws IOException {
        file.getParentFile().mkdirs();
        file.createNewFile();
        VideoItem video = new VideoItem();
        video.setName(name);
        video.setDuration(65000);
        video.setPath(file.getAbsolutePath());
        video.setFileName(file.getName());
        new VideoDatabase(RuntimeEnvironment.getApplication()).insertVideo(video);
        return file;
    }

    @Before
    public void startWithTwoRecordings() throws IOException {
        // FileProvider keeps its roots for the process; each test here has a new storage folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Both seeded files share this folder, so the play and share tests expect
        // "recordings/MP4_1.mp4". The outside-folder test uses the cache dir instead.
        File folder = new File(Environment.getExternalStorageDirectory(), "Easy Screen Recorder");
        first = saveRecording("first", new File(folder, "MP4_1.mp4"));
        saveRecording("second", new File(folder, "MP4_2.mp4"));
        // Launch comes after the inserts, and the idle that follows lets the list lay out its rows
        // before any getChildAt call.
        home = (HomeActivity) AppHost.launch().get();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms, running posted tasks and delayed ones that
        // fall due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RecyclerView list() {
        return home.findViewById(R.id.file_recycler_view);
    }

    /**
     * Indexes attached child views rather than adapter positions, which match here because every
     * row of these short lists is laid out.
     */
    private String title(int row) {
        return ((TextView) list().getChildAt(row).findViewById(R.id.video_title)).getText().toString();
    }

    /**
     * Clicks the row's menu button, then the chosen option in the dialog that click opened, then
     * idles so the option's work finishes.
     */
    private void openOption(int row, int option) {
        list().getChildAt(row).findViewById(R.id.video_menu_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    /**
     * A new VideoDatabase reads stored rows. The tests expect insertion order, so index 0 is
     * "first".
     */
    private List<VideoItem> saved() {
        return new VideoDatabase(home).getAllVideos();
    }

    @Test
    public void playOpensTheRecordingInAPlayer() {
        list().getChildAt(0).findViewById(R.id.video_play_btn).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(AUTHORITY + "recordings/MP4_1.mp4"), view.getData());
        assertEquals("video/mp4", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void playOfAFileOutsideTheRecordingsFolderShowsADialog() throws IOException {
        // The extra row is appended after the two seeded ones, so after the reload it is child 2.
        saveRecording("elsewhere", new File(home.getCacheDir(), "other.mp4"));
        home.loadRecordings();
        idle();
        list().getChildAt(2).findViewById(R.id.video_play_btn).performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.endsWith("! Cannot play video."));
    }

    @Test
    public void renameSavesTheNewNameAndShowsIt() {
        openOption(1, R.id.popup_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.rename_editText)).setText("holiday");
        rename.findViewById(R.id.rename_save_btn).performClick();
        idle();
        assertFalse(rename.isShowing());
        // Row 1 is "second", the row opened for renaming, so both the stored name and the shown
        // title must change.
        assertEquals("holiday", saved().get(1).getName());
        assertEquals("holiday", title(1));
    }

    @Test
    public void renameWithAnEmptyNameKeepsTheDialogAndCancelClosesIt() {
        openOption(0, R.id.popup_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        // Saving with the field left empty keeps the dialog open and puts the warning in the hint,
        // and the later cancel must leave the stored name "first".
        rename.findViewById(R.id.rename_save_btn).performClick();
        assertTrue(rename.isShowing());
        assertEquals("Please enter a valid file name..", ((TextView) rename.findViewById(R.id.rename_editText)).getHint().toString());
        rename.findViewById(R.id.rename_cancel_btn).performClick();
        assertFalse(rename.isShowing());
        assertEquals("first", saved().get(0).getName());
    }

    @Test
    public void shareOffersTheRecordingToOtherApps() {
        openOption(0, R.id.popup_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share video using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The shared stream is the same content URI that play opens, with read permission granted
        // on the inner send intent.
        assertEquals(Uri.parse(AUTHORITY + "recordings/MP4_1.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteRemovesTheRowAndTheFile() {
        openOption(0, R.id.popup_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete video permanently ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Recording deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(first.exists());
        assertEquals(1, saved().size());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("second", title(0));

        // Deleting the only remaining row empties the list, which must show the no-video
        // placeholder.
        openOption(0, R.id.popup_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_video_default_view).getVisibility());
    }

    @Test
    public void deleteOfAFileThatIsGoneSaysSo() {
        // Removing the file first makes the delete fail. The toast reports this, and the assertion
        // below expects the row count to drop from 2 to 1 anyway.
        first.delete();
        openOption(0, R.id.popup_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("File could not be deleted from device !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().size());
    }
}
