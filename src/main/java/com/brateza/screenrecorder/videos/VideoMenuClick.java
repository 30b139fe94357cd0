/*
 * Listener for a row's menu button. It builds the options dialog with rename, share and delete
 * entries and stores it in the adapter's optionsDialog, which each entry's handler dismisses. The
 * entry listeners get this object and read its adapter, video and holder when they are tapped.
 */
package com.brateza.screenrecorder.videos;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.brateza.screenrecorder.R;

class VideoMenuClick implements View.OnClickListener {
    final VideoAdapter adapter;

    final VideoAdapter.VideoViewHolder holder;

    final VideoItem video;

    VideoMenuClick(VideoAdapter adapter, VideoItem video, VideoAdapter.VideoViewHolder holder){
        this.adapter = adapter;
        this.video = video;
        this.holder = holder;
    }

    @Override
    public void onClick(View view){
        showOptionsDialog();
    }

    private void showOptionsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        View dialogView = adapter.inflater.inflate(R.layout.recycler_options_dialog, null);
        builder.setView(dialogView);
        // Assigned before show, so every entry handler finds the current dialog to dismiss; each
        // menu open replaces the earlier reference.
        adapter.optionsDialog = builder.create();
        LinearLayout renameLayout = dialogView.findViewById(R.id.popup_rename);
        LinearLayout deleteLayout = dialogView.findViewById(R.id.popup_delete);
        LinearLayout shareLayout = dialogView.findViewById(R.id.popup_share);
        renameLayout.setOnClickListener(new RenameClick(this));
        shareLayout.setOnClickListener(new ShareClick(this));
        deleteLayout.setOnClickListener(new DeleteClick(this));
        adapter.optionsDialog.show();
    }
}
