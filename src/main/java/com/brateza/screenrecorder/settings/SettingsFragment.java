/*
 * Builds the preference screen from pref_general and listens for changes to its shared
 * preferences, registering when the preferences are created and unregistering in onDestroy. When
 * the show-touches switch is turned on, it checks on Android M and later whether the app may write
 * system settings and, if not, offers a dialog whose Allow button opens the system write-settings
 * screen with request code 104. On return, onActivityResult tries to write the show_touches system
 * setting; if the platform rejects it, a stored flag marks the device, a message is shown and the
 * switch is turned off and disabled. List preferences show their selected entry as summary.
 */
package com.brateza.screenrecorder.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import com.brateza.screenrecorder.R;
import com.brateza.screenrecorder.util.MessageDialog;

public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;
    Context context;

    /**
     * Assigned only when the show_touches key changes; onActivityResult uses it, which works
     * because the permission dialog is reached only through that change.
     */
    private SwitchPreferenceCompat touchesPref;

    /**
     * Below Android M this returns true without asking. Otherwise the current write permission is
     * saved to preferences and read back, and a denied result opens the permission dialog.
     */
    private boolean checkWriteSettings() {
        boolean permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(context);
            preferences.edit().putBoolean("com.dayal.write_permission", permission).apply();

            if (!preferences.getBoolean("com.dayal.write_permission", false)) {
                showPermissionDialog();
            }
        } else {
            permission = true;
        }

        return permission;
    }

    /**
     * Package-visible so the dialog listener can call it; the package: URI opens the screen for
     * this app, and 104 is matched in onActivityResult.
     */
    final void openWriteSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, 104);
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(context)
                .setNegativeButton("No", null)
                .setPositiveButton("Allow", new WriteSettingsClickListener(this))
                .setTitle("Permission Needed")
                .setMessage("Screen Recorder needs permission to manage write settings.").show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104) {
            try {
                Settings.System.putInt(context.getContentResolver(), "show_touches", 0);
            } catch (IllegalArgumentException e) {
                preferences.edit().putBoolean("com.dayal.write_permission_issue", true).commit();
                new MessageDialog(context).showMessage(getString(R.string.write_setting_issue));
                touchesPref.setChecked(false);
                touchesPref.setSummary("Cannot show touches on this device !");
            } catch (SecurityException ignored) {
                // Returned without granting the permission; the switch stays as after "No".
            }
        }
    }

    @Override
    public void onDestroy() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_general, rootKey);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        context = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) {
            return;
        }
        if (key.equalsIgnoreCase("show_touches")) {
            touchesPref = (SwitchPreferenceCompat) findPreference(key);

            // Once the issue flag is set, every later change to this switch disables it and forces
            // it off; turning it off fires this listener again, where isChecked is false, so no
            // permission check runs.
            if (preferences.getBoolean("com.dayal.write_permission_issue", false)) {
                touchesPref.setEnabled(false);
                touchesPref.setSummary("Cannot show touches on this device !");
                touchesPref.setChecked(false);
            }

            if (touchesPref.isChecked()) checkWriteSettings();
        }

        if (key.equalsIgnoreCase("time_delay") ||
                key.equalsIgnoreCase("resolution") ||
                key.equalsIgnoreCase("bitrate") ||
                key.equalsIgnoreCase("frame_rate") ||
                key.equalsIgnoreCase("v_encoder")) {

            ListPreference listPref = (ListPreference) findPreference(key);

            listPref.setSummary(listPref.getEntry());
        }
    }
}
