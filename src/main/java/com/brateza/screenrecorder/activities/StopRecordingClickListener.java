/*
 * Action of the snackbar shown on back press during recording: it stops and saves the recording,
 * then closes the screen even if saving throws.
 */
package com.brateza.screenrecorder.activities;

import android.view.View;

import java.text.ParseException;

class StopRecordingClickListener implements View.OnClickListener {

    final MainActivity activity;


    StopRecordingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        try {
            activity.stopRecording();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        activity.finish();

    }
}
