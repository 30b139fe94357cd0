/*
 * Builds, posts and removes the ongoing notification shown while recording, whose one action
 * reopens HomeActivity with a stop request. createNotificationChannel registers the channel that
 * the builder in showNotification targets. On API 26 and above that channel has to exist before
 * showNotification runs, or the system does not display the notification. showNotification also
 * fills the manager field that cancelNotification reads, so the two methods share that state.
 */
package com.brateza.screenrecorder.notification;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.brateza.screenrecorder.R;
import com.brateza.screenrecorder.activities.HomeActivity;

public class RecordingNotifier implements Notifier {

    private Context context;

    private NotificationManagerCompat manager;

    public RecordingNotifier(Context context) {
        this.context = context;
    }

    private PendingIntent createStopPendingIntent() {

        Intent stopIntent = new Intent(context, HomeActivity.class);
        // With SINGLE_TOP, an instance already on top of the task gets the intent through
        // onNewIntent, and no second instance is created.
        stopIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The action string and the EXTRA_FROM_NOTIFICATION extra set this launch apart from an
        // ordinary start of HomeActivity.
        stopIntent.setAction("com.innovvscript.stop_recording");
        stopIntent.putExtra("EXTRA_FROM_NOTIFICATION", "true");

        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent with request code 22 and
        // replaces its extras with these.
        return PendingIntent.getActivity(context, 22,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    public void showNotification() {

        //Load bitmap
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.recorder_ic_launcher_round);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "screen_recorder_channel_id");
        mBuilder.setLargeIcon(icon);
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContentTitle("Easy Screen Recorder");
        mBuilder.setContentText("Recording...");
        mBuilder.setWhen(0L);
        // Priority only takes effect below API 26; from API 26 the channel importance set in
        // createNotificationChannel decides instead.
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        mBuilder.setColor(Color.parseColor("#D2691E"));

        mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText("Recording...");
        mBuilder.setStyle(bigTextStyle);

        mBuilder.setLights(Color.YELLOW, 100, 100);

        // An ongoing notification cannot be swiped away, so it stays until cancelNotification is
        // given the id used below.
        mBuilder.setOngoing(true);

        mBuilder.setAutoCancel(false);

        //Stop recording action
        mBuilder.addAction(R.drawable.ic_stop_recording, context.getString(R.string.stop_recording), createStopPendingIntent());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setLargeIcon(icon);
            mBuilder.setColor(Color.parseColor("#D2691E"));
        }

        //Post the notification
        manager = NotificationManagerCompat.from(context);
        // Posting again with id 102 replaces the shown notification rather than adding a second
        // one.
        manager.notify(102, mBuilder.build());

    }


    public void cancelNotification(int id) {
        try {
            manager.cancel(id);
        } catch (NullPointerException e) {
            // manager is only set once a notification was shown
        }

    }

    // Since Android 8.0 a Notification Channel has to be created first
    public void createNotificationChannel() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Call only if API >= 26

            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // This id must match the channel id given to the builder in showNotification.
            final NotificationChannel channel = new NotificationChannel("screen_recorder_channel_id", name, importance);
            channel.setDescription(description);

            //Register channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            try {
                notificationManager.createNotificationChannel(channel);
            } catch (NullPointerException e) {
            }
        }
    }
}
