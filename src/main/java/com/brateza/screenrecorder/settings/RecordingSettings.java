/*
 * Reads the recording options from the default shared preferences once, in the constructor, and
 * exposes them through getters, so later preference changes are not seen until a new instance is
 * built. Numeric options are stored as strings and parsed to int, and the stored resolution is
 * turned into a width and height pair. Each value falls back to a default when its key is absent.
 */
package com.brateza.screenrecorder.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brateza.screenrecorder.R;

public class RecordingSettings {

    private Context context;
    private SharedPreferences preferences;

    /**
     * Filled only by the load methods called from the constructor; resolution is used only to
     * choose width and height.
     */
    private int resolution, bitrate, frameRate, timeDelay, width, height;
    private boolean showTouches, recordAudio;

    public RecordingSettings(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        loadResolution();
        loadTimeDelay();
        loadBitrate();
        loadFrameRate();
        loadRecordAudio();
        loadShowTouches();
    }

    /**
     * List-style preferences hold text, so the value is parsed here; a stored value that is not a
     * decimal integer makes parseInt throw NumberFormatException out of the constructor.
     */
    private int readIntPreference(String preference, String defaultValue) {
        return Integer.parseInt(preferences.getString(preference, defaultValue));
    }

    private void setWidth(int width) {
        this.width = width;
    }

    private void setHeight(int height) {
        this.height = height;
    }

    private void loadBitrate() {
        bitrate = readIntPreference(context.getString(R.string.pref_bitrate), "8000000");
    }

    private void loadFrameRate() {
        frameRate = readIntPreference(context.getString(R.string.pref_frame_rate), "30");
    }

    private void loadRecordAudio() {
        recordAudio = preferences.getBoolean(context.getString(R.string.pref_record_audio), true);
    }

    /**
     * The stored value is the frame width and the switch picks the matching height: "854" gives
     * 854x480 and "720" gives 720x480, while an unlisted value such as "1000" falls to the default
     * 1280x720, although the resolution field keeps 1000.
     */
    private void loadResolution() {
        resolution = readIntPreference(context.getString(R.string.pref_resolution), "1280");

        switch (resolution) {
            case 1920:
                setWidth(1920);
                setHeight(1080);
                break;
            case 1280:
                setWidth(1280);
                setHeight(720);
                break;
            case 854:
                setWidth(854);
                setHeight(480);
                break;
            case 720:
                setWidth(720);
                setHeight(480);
                break;
            case 640:
                setWidth(640);
                setHeight(360);
                break;
            case 426:
                setWidth(426);
                setHeight(240);
                break;
            default:
                setWidth(1280);
                setHeight(720);
                break;
        }
    }

    private void loadShowTouches() {
        showTouches = preferences.getBoolean(context.getString(R.string.pref_show_touches), false);
    }

    private void loadTimeDelay() {
        timeDelay = readIntPreference(context.getString(R.string.pref_time_delay), "3");
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getTimeDelay() {
        return timeDelay;
    }

    public boolean isRecordAudio() {
        return recordAudio;
    }

    public boolean isShowTouches() {
        return showTouches;
    }
}
