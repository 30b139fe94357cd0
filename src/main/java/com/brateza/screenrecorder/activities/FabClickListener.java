/*
 * Starts or stops recording when the floating button is tapped, and ignores taps while the
 * pre-recording countdown is running.
 */
package com.brateza.screenrecorder.activities;

import android.view.View;

import com.brateza.screenrecorder.util.Flags;

import java.text.ParseException;

class FabClickListener implements View.OnClickListener {

    final HomeActivity activity;


    FabClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // The flag stays set from screen-capture consent until recording starts.
        if (Flags.countdownRunning) return;

        try {
            activity.checkPermissionsAndRecord();
        } catch (ParseException ignored) {
        }
    }
}
