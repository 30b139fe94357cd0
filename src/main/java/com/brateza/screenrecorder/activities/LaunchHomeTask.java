/*
 * Runs on the splash screen's handler after its delay: it opens the prepared home intent, then
 * finishes the splash screen with its exit transition.
 */
package com.brateza.screenrecorder.activities;

import android.content.Intent;

class LaunchHomeTask implements Runnable {

    final SplashScreenActivity activity;
    final Intent intent;

    LaunchHomeTask(SplashScreenActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        this.activity.startActivity(this.intent);
        this.activity.finishAfterTransition();
    }
}
