/*
 * Delete entry of the options dialog: builds a File from the menu's video path and asks the
 * adapter to confirm the deletion.
 */
package com.brateza.screenrecorder.videos;

import android.view.View;

import java.io.File;

class DeleteClick implements View.OnClickListener {
    final VideoMenuClick menuClick;

    DeleteClick(VideoMenuClick menuClick){
        this.menuClick = menuClick;
    }

    @Override
    public void onClick(View view) {
        File file = new File(this.menuClick.video.getPath());
        // The position is read from the holder at tap time, so it reflects any moves since the row
        // was bound.
        this.menuClick.adapter.confirmDelete(this.menuClick.video.getId(), this.menuClick.holder.getAdapterPosition(), file);
    }
}
