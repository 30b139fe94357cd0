/*
 * Robolectric tests of the preferences screen and of RecordingSettings, which reads the same
 * shared preferences the screen writes. openFromTheDrawer reaches the screen the way a user does,
 * through home's drawer. fragment pulls the preference fragment out of its container.
 * RefusingSystemSettings is applied per test through @Config and makes system-settings writes
 * fail, so the show-touches path can be driven into its fallback.
 */
package com.brateza.screenrecorder.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.brateza.screenrecorder.AppHost;
import com.brateza.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A device that refuses to write show_touches, as some do, and any write without permission. */
    @Implements(Settings.System.class)
    public static class RefusingSystemSettings {
        /**
         * Every write through this entry point throws. It raises SecurityException while canWrite
         * is false and IllegalArgumentException once it is true, so even a granted permission
         * still fails.
         */
        @Implementation
        protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int userHandle) {
            if (!Settings.System.canWrite(RuntimeEnvironment.getApplication())) {
                throw new SecurityException("Permission denial: writing to settings requires WRITE_SETTINGS");
            }
            throw new IllegalArgumentException("You cannot change private secure settings.");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The drawer's nav_prefs item starts the settings intent, which is then built into a live
     * activity. The 100 ms idle lets the fragment attach before it is looked up.
     */
    private static SettingsActivity openFromTheDrawer() {
        Activity home = AppHost.launch().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_prefs, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    private static SettingsFragment fragment(SettingsActivity settings) {
        // The cast is unchecked, so the container must hold the SettingsFragment.
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Test
    public void chosenEntriesShowAsSummariesAndAreWhatRecordingReads() {
        SettingsActivity settings = openFromTheDrawer();
        ActionBar bar = settings.getSupportActionBar();
        assertEquals("Preferences", bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        SettingsFragment fragment = fragment(settings);
        // The screen holds six preferences: the four lists below, record_audio and show_touches.
        assertEquals(6, fragment.getPreferenceScreen().getPreferenceCount());

        // Each row is a key, a stored value and the expected summary. Setting a value must refresh
        // the summary to that entry's label, for example 4000000 shown as 4 Mbps.
        String[][] choices = {{"resolution", "640", "640 x 360"}, {"bitrate", "4000000", "4 Mbps"},
                {"frame_rate", "60", "60 fps"}, {"time_delay", "2", "2 s"}};
        for (String[] choice : choices) {
            ListPreference list = (ListPreference) fragment.findPreference(choice[0]);
            list.setValue(choice[1]);
            assertEquals(choice[2], list.getSummary().toString());
        }
        ((SwitchPreferenceCompat) fragment.findPreference("record_audio")).setChecked(false);

        // A RecordingSettings built after the changes reads them back as numbers. For example,
        // resolution 640 gives 640 by 360.
        RecordingSettings recording = new RecordingSettings(settings);
        assertEquals(640, recording.getWidth());
        assertEquals(360, recording.getHeight());
        assertEquals(4000000, recording.getBitrate());
        assertEquals(60, recording.getFrameRate());
        assertEquals(2, recording.getTimeDelay());
        assertFalse(recording.isRecordAudio());
    }

    @Test
    public void recordingSettingsDefaultsAndResolutionMapping() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the defaults are 1280 x 720, 8000000, 30 fps, a 3 s delay, audio on
        // and touches off.
        RecordingSettings defaults = new RecordingSettings(context);
        assertEquals(1280, defaults.getWidth());
        assertEquals(720, defaults.getHeight());
        assertEquals(8000000, defaults.getBitrate());
        assertEquals(30, defaults.getFrameRate());
        assertEquals(3, defaults.getTimeDelay());
        assertTrue(defaults.isRecordAudio());
        assertFalse(defaults.isShowTouches());

        // Each known width maps to its paired height. 999 is not a listed entry and falls back to
        // 1280 x 720.
        int[][] sizes = {{1920, 1080}, {854, 480}, {720, 480}, {426, 240}, {999, 1280}};
        for (int[] size : sizes) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("resolution", "" + size[0]).commit();
            RecordingSettings settings = new RecordingSettings(context);
            assertEquals(size[0] == 999 ? 1280 : size[0], settings.getWidth());
            assertEquals(size[0] == 999 ? 720 : size[1], settings.getHeight());
        }
    }

    @Test
    @Config(shadows = RefusingSystemSettings.class)
    public void showTouchesAsksForWriteSettingsAndARefusedWriteDisablesIt() {
        SettingsActivity settings = openFromTheDrawer();
        // With the WRITE_SETTINGS app op set to errored, turning the switch on brings up a dialog
        // asking for the permission.
        shadowOf((AppOpsManager) settings.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), settings.getPackageName(), AppOpsManager.MODE_ERRORED);
        SwitchPreferenceCompat touches = (SwitchPreferenceCompat) fragment(settings).findPreference("show_touches");
        touches.setChecked(true);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Needed", shadowOf(ask).getTitle().toString());
        shadowOf(settings).clearNextStartedActivities();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // Masking with 0xffff keeps the low 16 bits. That is where the support library leaves a
        // fragment's own request code after packing the fragment's index above it.
        assertEquals(104, request.requestCode & 0xffff);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals("package:com.brateza.screenrecorder", request.intent.getDataString());

        // A cancelled permission screen leaves the switch on and enabled. The switch is then
        // toggled off and on to ask again.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(touches.isChecked());
        assertTrue(touches.isEnabled());

        touches.setChecked(false);
        touches.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        request = shadowOf(settings).getNextStartedActivityForResult();
        // The app op is allowed before the OK result comes back. Either way RefusingSystemSettings
        // makes the write throw, so the screen ends in its handling of a refused write.
        shadowOf((AppOpsManager) settings.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), settings.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        // The refusal is stored in a preference flag and explained in a dialog. The switch is then
        // turned off, disabled and given a summary saying touches cannot be shown.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("com.dayal.write_permission_issue", false));
        assertEquals(settings.getString(R.string.write_setting_issue),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(touches.isChecked());
        assertFalse(touches.isEnabled());
        assertEquals("Cannot show touches on this device !", touches.getSummary().toString());
    }
}
