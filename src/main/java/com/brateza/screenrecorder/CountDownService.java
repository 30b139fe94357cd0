package com.brateza.screenrecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.brateza.screenrecorder.settings.RecordingSettings;

/**
 * Runs the countdown below API 24: shows the delay from the settings, then stops itself once it
 * has passed.
 */
public class CountDownService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int countdownSeconds = new RecordingSettings(this).getTimeDelay();

        Toast.makeText(this, "Recorder will start in " + countdownSeconds + " s", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(this::stopSelf, countdownSeconds * 1000);

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
