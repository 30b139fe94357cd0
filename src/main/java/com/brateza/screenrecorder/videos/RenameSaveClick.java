/*
 * Save button of the rename dialog. It writes the typed name into the database row for the
 * captured id, then refreshes the captured list position and the activity's recordings, and
 * finally closes the dialog.
 */
package com.brateza.screenrecorder.videos;

import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.brateza.screenrecorder.activities.MainActivity;

class RenameSaveClick implements View.OnClickListener {
    final VideoAdapter adapter;

    final int videoId;

    final AutoCompleteTextView nameInput;

    final int pos;

    RenameSaveClick(VideoAdapter adapter, int videoId, AutoCompleteTextView nameInput, int pos){
        this.adapter = adapter;
        this.videoId = videoId;
        this.nameInput = nameInput;
        this.pos = pos;
    }

    @Override
    public void onClick(View view){
        VideoItem video = this.adapter.database.getVideo(this.videoId);
        // TextUtils.isEmpty is true for null or zero-length text; a name of only spaces still
        // passes and is saved.
        if(!TextUtils.isEmpty(this.nameInput.getText())) {
            video.setName(this.nameInput.getText().toString());
            this.adapter.database.updateVideo(video);
            // onBindViewHolder has no payload overload here, so the item passed as payload still
            // leads to a full rebind of that row.
            this.adapter.notifyItemChanged(this.pos, video);

            ((MainActivity)this.adapter.context).loadRecordings();
            this.adapter.renameDialog.dismiss();
        } else {
            // Empty input leaves the dialog open and only replaces the hint text.
            nameInput.setHint("Please enter a valid file name..");
        }
    }
}
