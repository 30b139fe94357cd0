/*
 * Creates new empty .mp4 files, named from the current local time, in a fixed folder at the root
 * of external storage.
 */
package com.brateza.screenrecorder.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingFileHelper {
    private Context context;

    public RecordingFileHelper(Context context){
        this.context = context;
    }

    public File createTimestampedFile() throws IOException {
        // Create a timestamped name for the output file
        DateFormat df = new SimpleDateFormat("yyMMdd_HHmmss");
        Date today = new Date();
        String filename = df.format(today);

        File mediaStorage = new File(Environment.getExternalStorageDirectory(), "Easy Screen Recorder");
        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs();
        }
        // createTempFile adds random digits after the 13-character timestamp prefix, so calls
        // within one second get distinct files; if mkdirs failed, it throws IOException.
        return File.createTempFile(filename, ".mp4", mediaStorage);
    }

    public File createPrefixedFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());
        String videoFileName = "MP4_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory(), "Easy Screen Recorder");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        return File.createTempFile(videoFileName, ".mp4", storageDir);
    }

    /**
     * Formatting to HH:mm:ss and parsing back drops the date, so the result is that time of day on
     * the epoch day in the default time zone.
     */
    public Date getCurrentTime() throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        String dateString = formatter.format(new Date( System.currentTimeMillis()));

        return formatter.parse(dateString);
    }
}
