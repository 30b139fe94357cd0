/*
 * Click listener for the rename dialog's cancel button; it closes whichever rename dialog the
 * adapter currently holds.
 */
package com.brateza.screenrecorder.videos;

import android.view.View;

class CancelClick implements View.OnClickListener {
    final VideoAdapter adapter;

    CancelClick(VideoAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view){
        this.adapter.renameDialog.dismiss();
    }
}
