package com.brateza.screenrecorder.videos;

import android.view.View;

/**
 * Opens the rename dialog for the video and row position that the options menu was opened on.
 */
class RenameClick implements View.OnClickListener {
    final VideoMenuClick menuClick;

    RenameClick(VideoMenuClick menuClick){
        this.menuClick = menuClick;
    }

    @Override
    public void onClick(View view) {
        // The position comes from holder.getAdapterPosition() at click time, not from bind time.
        this.menuClick.adapter.showRenameDialog(this.menuClick.video.getId(), this.menuClick.holder.getAdapterPosition());
    }
}
