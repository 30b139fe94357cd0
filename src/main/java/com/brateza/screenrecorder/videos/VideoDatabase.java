/*
 * SQLite helper that stores one row per recording in video_table, keyed by an integer id that
 * SQLite assigns on insert. VideoItem values are written through ContentValues and rebuilt from
 * cursors by reading each column by name. getAllVideos returns every row in id order, while
 * getVideo, updateVideo and deleteVideo address a single row by id. Raising the version passed to
 * super triggers onUpgrade, which discards all stored entries.
 */
package com.brateza.screenrecorder.videos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoDatabase extends SQLiteOpenHelper {

    private Context context;

    public VideoDatabase(Context context) {
        super(context, "video_database", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY is an alias for the rowid, so inserts that leave it out get the
        // next id. video_duration is TEXT, so the long is stored as text and getLong converts it
        // back.
        db.execSQL("CREATE TABLE video_table(id INTEGER PRIMARY KEY,video_name TEXT,video_duration TEXT,video_path TEXT,video_file_name TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated; the table and all its rows are rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS video_table");
        onCreate(db);
    }

    public List<VideoItem> getAllVideos() {

        // Table query
        SQLiteDatabase db = this.getReadableDatabase();

        //list for all videos
        List<VideoItem> videoList = new ArrayList<>();

        //SELECT id, video_name, video_path, video_duration, video_file_name FROM video_table ORDER BY id
        Cursor cursor = db.query("video_table",
                new String[]{"id", "video_name",
                        "video_path", "video_duration", "video_file_name"},
                null, null, null, null, "id");

        // looping through all returned rows of the above query
        if (cursor.moveToFirst()) {
            // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
            // returned.
            do {

                //create video item object for every video in db
                VideoItem videoItem = new VideoItem();

                // The integer id comes back as its decimal text and is parsed back to an int.
                videoItem.setId(Integer.parseInt(cursor.getString(
                        cursor.getColumnIndex("id"))));
                videoItem.setName(cursor.getString(cursor.getColumnIndex("video_name")));
                videoItem.setPath(cursor.getString(cursor.getColumnIndex("video_path")));
                videoItem.setDuration(cursor.getLong(cursor.getColumnIndex("video_duration")));
                videoItem.setFileName(cursor.getString(cursor.getColumnIndex("video_file_name")));

                //add item object to the list
                videoList.add(videoItem);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return videoList;

    }

    //insert a new video into db
    public void insertVideo(VideoItem videoItem) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("video_name", videoItem.getName());
        values.put("video_path", videoItem.getPath());
        values.put("video_duration", videoItem.getDuration());
        values.put("video_file_name", videoItem.getFileName());

        // The item's id is not written and the new row id returned by insert is discarded, so the
        // passed item keeps its old id.
        db.insert("video_table", null, values);
    }

    /**
     * Rewrites the four data columns of the row whose id matches the item. It returns the number
     * of rows changed: 0 if no row matched, otherwise 1, since id is the primary key.
     */
    public int updateVideo(VideoItem videoItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("video_name", videoItem.getName());
        values.put("video_path", videoItem.getPath());
        values.put("video_duration", videoItem.getDuration());
        values.put("video_file_name", videoItem.getFileName());

        //updating row
        return db.update("video_table", values,
                "id=?" ,
                new String[] {String.valueOf(videoItem.getId())});
    }

    public void deleteVideo(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("video_table", "id=?", new String[] {String.valueOf(id)});
        // The helper's database is closed after the delete; a later getReadableDatabase or
        // getWritableDatabase call on this helper opens it again.
        db.close();
    }

    /**
     * Expects a row with this id; with no match the cursor sits before the first row and the reads
     * throw.
     */
    public VideoItem getVideo(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("video_table",
                new String[]{"id", "video_name",
                        "video_path", "video_duration", "video_file_name"}, "id=?",
                new String[] {String.valueOf(id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        VideoItem item = new VideoItem();
        // The column reads match those in getAllVideos, applied to the single matched row.
        item.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
        item.setName(cursor.getString(cursor.getColumnIndex("video_name")));
        item.setPath(cursor.getString(cursor.getColumnIndex("video_path")));
        item.setDuration(cursor.getLong(cursor.getColumnIndex("video_duration")));
        item.setFileName(cursor.getString(cursor.getColumnIndex("video_file_name")));
        cursor.close();

        return item;
    }
}
