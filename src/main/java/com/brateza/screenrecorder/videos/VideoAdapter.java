/*
 * RecyclerView adapter that lists recorded videos with their name and formatted duration. Each
 * row's play and menu taps go through small listener classes that call back into this adapter's
 * methods. The options dialog opened from a row is kept in optionsDialog, and showRenameDialog,
 * confirmDelete and shareVideo each dismiss it first, so they expect to be reached from that
 * dialog. Deleting removes the database row, the list entry and the file, and toggling the empty
 * view casts the context to HomeActivity.
 */
package com.brateza.screenrecorder.videos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brateza.screenrecorder.R;
import com.brateza.screenrecorder.activities.HomeActivity;

import java.io.File;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Also read by the listener classes to build dialogs and start intents.
     */
    Context context;

    /**
     * Shared with RenameSaveClick for reads and updates; deleteVideo opens its own VideoDatabase.
     */
    VideoDatabase database;

    /**
     * Assigned by VideoMenuClick each time a row menu opens and null before that.
     */
    AlertDialog optionsDialog;

    LayoutInflater inflater;

    /**
     * Replaced on each showRenameDialog call; CancelClick and RenameSaveClick dismiss whichever
     * one is current.
     */
    AlertDialog renameDialog;

    /**
     * Kept as the same list object the caller passed in, so removals in deleteVideo also change
     * the caller's list.
     */
    private List<VideoItem> videos;

    public VideoAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        database = new VideoDatabase(context);
    }

    /**
     * Time in milliseconds to "h : mm : ss" String, the hours part is left out when zero
     */
    private String formatDuration(long duration) {

        // The % 24 drops whole days: 90000000 ms (25 h) shows as "1 : 00 : 00".
        long hours = (duration / 3600000L) % 24;
        // Example: 3725000 ms gives hours 1 and seconds 3725, then minutes 62 % 60 = 2 and seconds
        // 3725 % 60 = 5, so the result is "1 : 02 : 05".
        long seconds = duration / 1000L;

        long minutes = (seconds / 60L) % 60;
        seconds = seconds % 60L;

        String sec = String.valueOf(seconds);
        String h = String.valueOf(hours) + " : ";

        String min = String.valueOf(minutes) + " : ";

        // With zero hours the prefix is dropped, so 65000 ms becomes "01 : 05"; hours are never
        // padded.
        h = (hours == 0) ? "" : h;

        //pad minutes and seconds to two digits
        min = (minutes < 10) ? "0" + minutes + " : " : min;
        sec = (seconds < 10) ? "0"+ seconds : sec;

        return (h + min + sec);

    }

    final void deleteVideo(int videoId, int pos, File file){
        VideoDatabase videoDatabase = new VideoDatabase(this.context);
        videoDatabase.deleteVideo(videoId);
        // The entry is removed before notifyItemRemoved so the item count already matches the
        // notified change; pos must still point at this item.
        this.videos.remove(pos);
        //we notify change in the adapter
        this.notifyItemRemoved(pos);
        if (this.videos.isEmpty())
            ((HomeActivity) context).setEmptyViewVisibility(View.VISIBLE);
        //This deletes the actual file from the storage
        boolean deleted = false;
        // The file is removed only if it exists and is writable; otherwise the toast reports
        // failure, while the database row and list entry are already gone.
        if(file.exists() && file.canWrite())
            deleted = file.delete();

        //Deletes the File from the app
        String fileName = file.getName();
        // Context.deleteFile targets a file of this name in the app's private files directory; its
        // result does not affect the message.
        this.context.deleteFile(fileName);
        String message;
        if(deleted)
            message="Recording deleted";
        else
            message="File could not be deleted from device !";

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    final void showRenameDialog(int videoId, int pos){
        // The options dialog must have been shown first, since optionsDialog is dismissed
        // unconditionally.
        this.optionsDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        View dialogView = this.inflater.inflate(R.layout.rename_popup, null);
        AutoCompleteTextView nameInput = dialogView.findViewById(R.id.rename_editText);
        TextView saveButton = dialogView.findViewById(R.id.rename_save_btn);
        TextView cancelButton = dialogView.findViewById(R.id.rename_cancel_btn);
        builder.setView(dialogView);
        this.renameDialog=builder.create();
        this.renameDialog.show();
        // The save listener keeps this id and position and uses them when it is tapped later.
        saveButton.setOnClickListener(new RenameSaveClick(this, videoId, nameInput, pos));
        cancelButton.setOnClickListener(new CancelClick(this));
    }

    final void confirmDelete(int videoId, int pos, File file){
        this.optionsDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("Delete");
        builder.setMessage("Delete video permanently ?");
        // A null listener on the negative button simply closes the dialog, so nothing is deleted
        // unless Delete is tapped.
        builder.setNegativeButton("No", null);
        builder.setPositiveButton("Delete", new ConfirmDeleteClick(this, videoId, pos, file)).show();
    }

    void shareVideo(File file){
        this.optionsDialog.dismiss();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths set up
        // for this provider authority.
        Uri uri = FileProvider.getUriForFile(this.context, "com.brateza.easyscreenrecorder.fileprovider", file);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.context.startActivity(Intent.createChooser(shareIntent, "Share video using"));
    }

    void openVideo(File file){
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        String authority = "com.brateza.easyscreenrecorder.fileprovider";
        // Below API 24 a plain file URI is used; from API 24 on, content URIs from FileProvider
        // with read permission are used, since file URIs passed to other apps raise
        // FileUriExposedException there.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            viewIntent.setDataAndType(Uri.fromFile(file), "video/mp4");
        } else {
            Uri uri = FileProvider.getUriForFile(this.context, authority, file);
            viewIntent.setDataAndType(uri, "video/mp4");
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Throws ActivityNotFoundException when no app can view video/mp4; PlayClick catches it.
        this.context.startActivity(viewIntent);
    }

    /**
     * Number of video items
     */
    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Binding the data to the views
     */
    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {

        final VideoItem video = videos.get(position);

        holder.titleView.setText(video.getName());
        holder.durationView.setText(formatDuration(video.getDuration()));

        //Options menu(Edit name, Share and Delete).
        holder.menuButton.setOnClickListener(new VideoMenuClick(this, video, holder));
        // Fresh listeners are set on every bind, replacing those left from the holder's earlier
        // item when it is recycled.
        holder.playButton.setOnClickListener(new PlayClick(this, video));

    }

    /**
     * Inflates a row and creates its view holder
     */
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        /**
         * The empty view is shown if no videos are found.
         */
            if (getItemCount()==0){
                ((HomeActivity) context).setEmptyViewVisibility(View.VISIBLE);
            }
            else {
                ((HomeActivity) context).setEmptyViewVisibility(View.GONE);
            }


        // Once rows exist, deleteVideo shows the empty view again when the last one goes.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.files_list_row, parent, false);

        // Inflating with attachToRoot false lets RecyclerView attach the row itself.
        return new VideoViewHolder(v);
    }

    /**
     * ViewHolder
     * Defines the actual elements in each layout row of our recyclerView
     * We initialize and define each layout Widget we want to bind in that position
     */

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, durationView;
        private ImageView playButton, menuButton;
        private LinearLayout itemLayout;

        /**
         * The row's views are looked up once here, so binding only sets text and listeners.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.video_title);
            menuButton = itemView.findViewById(R.id.video_menu_btn);
            durationView = itemView.findViewById(R.id.video_duration);
            playButton = itemView.findViewById(R.id.video_play_btn);
            itemLayout = itemView.findViewById(R.id.recycler_item);
        }

    }

}
