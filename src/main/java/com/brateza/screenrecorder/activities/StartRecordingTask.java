/*
 * Starts capture once the countdown delay has passed: it creates the virtual display from the
 * prepared recorder, starts the recorder and marks the activity as recording.
 */
package com.brateza.screenrecorder.activities;

import android.widget.Toast;

import com.brateza.screenrecorder.util.Flags;

import java.text.ParseException;

class StartRecordingTask implements Runnable {

    final MainActivity activity;


    StartRecordingTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // A screen destroyed during the countdown has ended its projection and released its
        // recorder, so there is nothing to start.
        if (activity.isDestroyed()) {
            Flags.countdownRunning = false;
            return;
        }

        try {

            // Touches are turned on here, just before capture, and turned off again by
            // stopRecording.
            if(activity.showTouches){
                activity.enableShowTouches();
            }

            activity.virtualDisplay = activity.createVirtualDisplay();
            activity.mediaRecorder.start();
            activity.isRecording = true;
            activity.updateUiState();


        } catch (IllegalStateException ex) {

            activity.notifier.cancelNotification(102);

            Toast.makeText(activity.getApplicationContext(), "An error occured ! You may need to restart this app.", Toast.LENGTH_SHORT).show();

            // isRecording is set only after the recorder has started, so a stop is attempted only
            // when the failure came later, from updateUiState.
            if (activity.isRecording) {

                try {
                    activity.stopRecording();
                } catch (ParseException | IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
