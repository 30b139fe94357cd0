/*
 * Handles the Allow button of the fragment's permission dialog by calling the owning fragment's
 * openWriteSettings, which opens the system write-settings screen.
 */
package com.brateza.screenrecorder.settings;

import android.content.DialogInterface;

class WriteSettingsClickListener implements DialogInterface.OnClickListener{
    final SettingsFragment owner;

    WriteSettingsClickListener(SettingsFragment settingsFragment){
        owner = settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.openWriteSettings();
    }
}
