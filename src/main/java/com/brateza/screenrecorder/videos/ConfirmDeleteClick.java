/*
 * Positive-button listener of the delete confirmation. It keeps the video id, list position and
 * file captured when the dialog was built, and passes them to VideoAdapter.deleteVideo when
 * tapped.
 */
package com.brateza.screenrecorder.videos;

import android.content.DialogInterface;

import java.io.File;

class ConfirmDeleteClick implements DialogInterface.OnClickListener {
    final VideoAdapter adapter;

    final int videoId;

    final int pos;

    final File file;

    ConfirmDeleteClick(VideoAdapter adapter, int videoId, int pos, File file){
        this.adapter = adapter;
        this.videoId = videoId;
        this.pos = pos;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.adapter.deleteVideo(this.videoId, this.pos, this.file);
    }
}
