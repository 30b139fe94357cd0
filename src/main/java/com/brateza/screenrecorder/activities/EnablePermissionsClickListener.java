package com.brateza.screenrecorder.activities;

import android.view.View;

import java.text.ParseException;

/**
 * Snackbar action that asks for the microphone and storage permissions again.
 */
class EnablePermissionsClickListener implements View.OnClickListener {

    final MainActivity activity;


    EnablePermissionsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        try {
            activity.checkPermissionsAndRecord();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
