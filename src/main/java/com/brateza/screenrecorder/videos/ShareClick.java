/*
 * Share entry of the options dialog: builds a File from the menu's video path and passes it to
 * VideoAdapter.shareVideo.
 */
package com.brateza.screenrecorder.videos;

import android.view.View;

import java.io.File;

class ShareClick implements View.OnClickListener {
    final VideoMenuClick menuClick;

    ShareClick(VideoMenuClick menuClick){
        this.menuClick = menuClick;
    }

    @Override
    public void onClick(View view) {
        File file = new File(this.menuClick.video.getPath());
        this.menuClick.adapter.shareVideo(file);

    }
}
