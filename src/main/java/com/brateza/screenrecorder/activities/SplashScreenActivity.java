/*
 * Shows the splash layout, then after a fixed delay starts the home screen and closes itself
 * through LaunchHomeTask.
 */
package com.brateza.screenrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.brateza.screenrecorder.R;

public class SplashScreenActivity extends AppCompatActivity {

    private int delayMillis;

    private void launchHome() {

        Intent intent = new Intent(this, HomeActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        new Handler().postDelayed(new LaunchHomeTask(this, intent), this.delayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // Delay in milliseconds, so the splash stays 1.5 seconds before home opens; it must be set
        // before launchHome reads it.
        this.delayMillis = 1500;
        launchHome();
    }
}
