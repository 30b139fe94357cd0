/*
 * Drives screen recording with MediaRecorder, MediaProjection and a VirtualDisplay, and keeps the
 * list of saved recordings. A start runs checkPermissionsAndRecord, toggleRecording and
 * prepareRecorder, then startCapture asks for capture consent. onActivityResult then takes the
 * projection and posts StartRecordingTask to begin after the countdown. A stop runs stopRecording,
 * which stops the recorder, tears down the display and projection, and saves a database entry.
 * isRecording, mediaRecorder, virtualDisplay, notifier and showTouches are package-visible because
 * the posted tasks and listeners change them directly.
 */
package com.brateza.screenrecorder.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Surface;
import android.widget.Toast;

import com.brateza.screenrecorder.CountDownService;
import com.brateza.screenrecorder.R;
import com.brateza.screenrecorder.listeners.RecordingStateListener;
import com.brateza.screenrecorder.notification.RecordingNotifier;
import com.brateza.screenrecorder.settings.RecordingSettings;
import com.brateza.screenrecorder.util.Flags;
import com.brateza.screenrecorder.util.IntentHelper;
import com.brateza.screenrecorder.util.RecordingFileHelper;
import com.brateza.screenrecorder.videos.VideoAdapter;
import com.brateza.screenrecorder.videos.VideoDatabase;
import com.brateza.screenrecorder.videos.VideoItem;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Display density in dpi, read in onCreate and passed to the virtual display.
     */
    private int screenDensity;
    private MediaProjectionManager projectionManager;
    VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;
    MediaRecorder mediaRecorder;
    private ProjectionCallback projectionCallback;
    /**
     * Set when capture consent is refused. The next toggle then skips prepareRecorder, because the
     * recorder is still prepared from the refused attempt.
     */
    private boolean permissionDenied = false;
    private RecordingSettings settings;
    private boolean audioEnabled;
    private int videoWidth;
    private int videoHeight;
    private int bitRate;
    private int frameRate;
    RecordingNotifier notifier;
    private File outputFile;
    /**
     * Start of the running recording; updateUiState sets it and saveRecording subtracts it to get
     * the duration.
     */
    private Date startTime;
    /**
     * Seconds of delay before capture begins, taken from settings and used for the toast and for
     * both posted tasks.
     */
    private int countdownSeconds;
    private RecordingStateListener stateListener;
    private Intent serviceIntent;
    private List<VideoItem> recordings;
    private VideoDatabase database;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Field-by-field copies of the database items that back the adapter.
     */
    private List<VideoItem> recordingCopies;
    /**
     * Degrees keyed by Surface rotation constant, read when the orientation hint is set.
     */
    private static final SparseIntArray rotationMap = new SparseIntArray();

    /**
     * Order matters: onRequestPermissionsResult reads grant results 0 and 1 as storage and result
     * 2 as microphone.
     */
    private String[] permissions = {

            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Shared with StartRecordingTask and ProjectionCallback, and decides whether toggleRecording
     * starts or stops.
     */
    boolean isRecording = false;

    static {
        rotationMap.append(Surface.ROTATION_0, 90);
        rotationMap.append(Surface.ROTATION_90, 0);
        rotationMap.append(Surface.ROTATION_180, 270);
        rotationMap.append(Surface.ROTATION_270, 180);
    }


    /**
     * Does nothing before a virtual display has been created. Otherwise it releases the display,
     * ends the projection and switches the UI back to the start state.
     */
    private void tearDownCapture() {
        if (virtualDisplay == null) {
            return;
        }
        virtualDisplay.release();

        stopProjection();

        isRecording = false;
        updateUiState();
    }
    final VirtualDisplay createVirtualDisplay() {
        // Mirrors the screen into the recorder's input surface, so prepareRecorder must have
        // succeeded and mediaProjection must be set first.
        return mediaProjection.createVirtualDisplay("MainActivity",
                videoWidth, videoHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }

    private void stopProjection() {
        if (mediaProjection != null) {
            // Unregistered before stop, so this deliberate stop does not run
            // ProjectionCallback.onStop, which would stop and save the recording again.
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
            mediaProjection = null;

            Toast.makeText(this, "Recording finished", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Configures mediaRecorder from the saved settings and prepares it, resetting it and returning
     * false on failure. The calls follow MediaRecorder's required order: sources, then output
     * format, then file, size and encoders, and prepare last.
     */
    private boolean prepareRecorder() {

        try {

            loadSettings();

            if (audioEnabled) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);}

            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            // From Android O on, the output file is created by a different helper method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                outputFile = new RecordingFileHelper(this).createPrefixedFile();
            } else {
                outputFile = new RecordingFileHelper(this).createTimestampedFile();
            }

            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());

            mediaRecorder.setVideoSize(videoWidth, videoHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audioEnabled) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setVideoFrameRate(frameRate);
            mediaRecorder.setVideoEncodingBitRate(bitRate);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = rotationMap.get(rotation + 90);
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.prepare();
            return true;

        } catch (IOException | IllegalStateException e) {

            // Reset returns the recorder to its initial state, so a later attempt can configure it
            // from scratch.
            mediaRecorder.reset();
            Toast.makeText(this, "Recorder not be started !", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Reads fresh settings on every prepare, so changes made in settings apply to the next
     * recording.
     */
    private void loadSettings() {

        settings = new RecordingSettings(this);

        showTouches = settings.isShowTouches();
        videoHeight = settings.getWidth();
        videoWidth = settings.getHeight();
        bitRate = settings.getBitrate();
        frameRate = settings.getFrameRate();
        countdownSeconds = settings.getTimeDelay();
        audioEnabled = settings.isRecordAudio();


    }

    /**
     * Stores the finished recording in the database and reloads the list. The display name is the
     * current time in the given pattern. The duration in milliseconds is end minus start, so a
     * recording started 65 seconds earlier gets 65000.
     */
    private void saveRecording() throws ParseException {

        VideoItem item = new VideoItem();
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy|HH-mm-ss");
        String recordTime = format.format(date);

        RecordingFileHelper fileHelper = new RecordingFileHelper(this);
        Date recordEnd = fileHelper.getCurrentTime();

        long diff = recordEnd.getTime() - startTime.getTime();

        item.setName(recordTime);
        item.setFileName(outputFile.getName());
        item.setPath(outputFile.getAbsolutePath());
        item.setDuration(diff);

        database.insertVideo(item);

        loadRecordings();

    }

    /**
     * Handles the system ending the projection, for example when it is revoked, by stopping and
     * saving the recording only if it was running.
     */
    private class ProjectionCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            // The recorder is stopped and the recording saved only if capture was running; during
            // the countdown nothing has started yet.
            if (isRecording) {
                isRecording = false;
                updateUiState();
                mediaRecorder.stop();
                mediaRecorder.reset();
                try {
                    saveRecording();
                } catch (ParseException ignored) {
                }
                notifier.cancelNotification(102);
            }
            // Cleared before tearDownCapture, so its stopProjection finds nothing to stop and
            // shows no toast.
            mediaProjection = null;
            tearDownCapture();
        }
    }


    /**
     * Without a projection this only requests consent with code 1000. onActivityResult then starts
     * the recording through StartRecordingTask, not through this method.
     */
    private void startCapture() {

        if (mediaProjection == null) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1000);
            return;
        }

        virtualDisplay = createVirtualDisplay();
        mediaRecorder.start();

        isRecording = true;

        updateUiState();

    }

    public void setStateListener(RecordingStateListener stateListener) {this.stateListener = stateListener;}

    /**
     * Called after each state change to bring the listener and notification in line with
     * isRecording; entering the recording state also clears the countdown flag.
     */
    public void updateUiState() {

        if (isRecording) {

            Flags.countdownRunning = false;

            // The notification and start time depend on a registered listener, so saveRecording's
            // duration needs setStateListener to have been called.
            if (stateListener != null) {

                stateListener.showStopIcon();
                notifier.showNotification();

                try {
                    RecordingFileHelper fileHelper = new RecordingFileHelper(this);
                    startTime = fileHelper.getCurrentTime();
                } catch (ParseException ignored) {
                }
            }

        } else {
            if (stateListener != null) {
                stateListener.showStartIcon();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1000: {
                if (resultCode == Activity.RESULT_OK) {

                    // Countdown is running; further taps are ignored until recording starts
                    Flags.countdownRunning = true;
                    // The consent is given, so the next toggle prepares the recorder again.
                    permissionDenied = false;

                    // Below N, the task goes to the back at once and CountDownService is started.
                    // From N on, a toast shows the delay and MoveToBackTask runs when the delay
                    // ends.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    moveTaskToBack(true);
                    serviceIntent = new Intent(this, CountDownService.class);
                    startService(serviceIntent);
                } else {

                    Toast.makeText(this, "Recorder will start in " + countdownSeconds + " s", Toast.LENGTH_SHORT).show();

                    new Handler().postDelayed(new MoveToBackTask(this), (countdownSeconds * 1000));
                }

                    // The projection is obtained here, before the delay, and its callback is
                    // registered, so an external stop during recording still saves the file.
                    projectionCallback = new ProjectionCallback();
                    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    mediaProjection.registerCallback(projectionCallback, null);

                    // Recording starts 200 ms after the task is moved back: with a 3 second
                    // countdown, the move runs at 3000 ms and capture at 3200 ms (below N, the
                    // move happens at once).
                    new Handler().postDelayed(new StartRecordingTask(this), (countdownSeconds * 1000) + 200);


                } else {
                    // Consent refused: the UI returns to the start state, and the prepared
                    // recorder is kept for the next try.
                    isRecording = false;
                    updateUiState();
                    permissionDenied = true;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // While recording, back asks through a snackbar, whose action stops and closes, instead of
        // leaving at once.
        if (isRecording) {

            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Stop recording and exit?", Snackbar.LENGTH_LONG);

            snackbar.setAction("Stop", new StopRecordingClickListener(this));

            snackbar.show();

        } else {
            // Flags.countdownRunning is true during the countdown, so leaving is refused until recording
            // starts.
            if (Flags.countdownRunning) {
                Toast.makeText(this, "Please Wait..", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenDensity = metrics.densityDpi;

        // One recorder serves the whole activity lifetime; it is reset after each recording and
        // released in onDestroy.
        mediaRecorder = new MediaRecorder();
        notifier = new RecordingNotifier(this);
        notifier.createNotificationChannel();
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // A running recording is stopped and saved before the recorder is released.
        if (isRecording) {
            try {
                stopRecording();
            } catch (ParseException ignored) {
            }
        }
        // Ends any projection still open, such as one obtained during the countdown.
        stopProjection();
        mediaRecorder.release();

        notifier.cancelNotification(102);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:
                // Adds the first two grant codes, so the check passes only when both are 0
                // (granted); the microphone must be granted too when audio is recorded.
                if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && (grantResults[2] == PackageManager.PERMISSION_GRANTED || !new RecordingSettings(this).isRecordAudio())) {

                    try {
                        toggleRecording();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                } else {

                    isRecording = false;
                    updateUiState();

                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable Microphone and Storage permissions.", Snackbar.LENGTH_LONG);

                    snackbar.setAction("ENABLE", new EnablePermissionsClickListener(this));

                    snackbar.show();
                }
        }
    }


    public void checkPermissionsAndRecord() throws ParseException {

        if (!IntentHelper.hasPermissions(this, permissions)) {
            // Request code 1 is answered in onRequestPermissionsResult, which toggles recording if
            // the permissions are granted.
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            toggleRecording();
        }
    }


    public void toggleRecording() throws ParseException {

        if (!isRecording) {

            // On a failed prepare the recorder has already been reset and a toast shown, so
            // nothing is started.
            if (!permissionDenied && !prepareRecorder()) {
                return;
            }

            startCapture();

        } else {
            stopRecording();
        }
    }

    /**
     * Rebuilds the database helper, the recycler view setup and the adapter on every call, so it
     * must run after the layout holding file_recycler_view is set. It is called when the home
     * screen is created and after each save.
     */
    public void loadRecordings() {

        database = new VideoDatabase(this);

        recyclerView = findViewById(R.id.file_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        recordingCopies = new ArrayList<>();

        recordings = database.getAllVideos();

        //creates a copy of all the recordings to current recording list
        for (VideoItem item : recordings ) {

            VideoItem videoItem = new VideoItem();
            videoItem.setName(item.getName());
            videoItem.setDuration(item.getDuration());
            videoItem.setId(item.getId());
            videoItem.setFileName(item.getFileName());
            videoItem.setPath(item.getPath());

            recordingCopies.add(videoItem);
        }

        adapter = new VideoAdapter(this, recordingCopies);

        recyclerView.setAdapter(adapter);
        
        adapter.notifyDataSetChanged();


    }
    /**
     * Copied from settings in loadSettings; when true, StartRecordingTask turns touches on and
     * stopRecording turns them off.
     */
    boolean showTouches;

    public void enableShowTouches(){

        try {
            // Writes the system "show_touches" setting. Refusals are swallowed, so recording goes
            // on without visible touches.
            Settings.System.putInt(getContentResolver(), "show_touches", 1);
        } catch (IllegalArgumentException | SecurityException ignored) {
        }
    }
    /**
     * Stops and resets the recorder before tearing down the display and projection, then saves
     * using outputFile and startTime and removes notification 102. A recording must be running,
     * since MediaRecorder.stop throws IllegalStateException otherwise.
     */
    public void stopRecording() throws ParseException {

        mediaRecorder.stop();
        mediaRecorder.reset();

        tearDownCapture();

        saveRecording();

        notifier.cancelNotification(102);

        if (showTouches) {
            try {
                // Switches touches back off only when settings asked for them to be shown during
                // recording.
                Settings.System.putInt(getContentResolver(), "show_touches", 0);
            } catch (Exception ignored) {
            }
        }

    }
}
