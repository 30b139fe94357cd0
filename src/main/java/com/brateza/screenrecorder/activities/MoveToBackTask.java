/*
 * Moves the activity's task to the back, run once the countdown delay has passed.
 */
package com.brateza.screenrecorder.activities;

class MoveToBackTask implements Runnable {

    final MainActivity activity;


    MoveToBackTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.moveTaskToBack(true);
    }
}
