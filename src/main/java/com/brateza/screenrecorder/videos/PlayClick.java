/*
 * Play button listener: hands the bound video's file to VideoAdapter.openVideo to open it in an
 * external player.
 */
package com.brateza.screenrecorder.videos;

import android.view.View;

import com.brateza.screenrecorder.util.MessageDialog;

import java.io.File;

class PlayClick implements View.OnClickListener {
    final VideoAdapter adapter;

    final VideoItem video;

    PlayClick(VideoAdapter adapter, VideoItem video){
        this.adapter = adapter;
        this.video = video;

    }

    @Override
    public void onClick(View view){
        File file = new File(this.video.getPath());
        // Any exception from openVideo is shown in a MessageDialog instead of ending the app. This
        // includes the error thrown when no installed app handles the view intent.
        try {
            this.adapter.openVideo(file);
        } catch(Exception e) {
            String message = e.getMessage() + "! Cannot play video.";
            MessageDialog messageDialog = new MessageDialog(this.adapter.context);
            messageDialog.showMessage(message);
        }

    }
}
