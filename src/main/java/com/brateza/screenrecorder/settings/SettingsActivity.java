package com.brateza.screenrecorder.settings;

import android.os.Bundle;
import android.support.v7.app.o;

import com.brateza.screenrecorder.R;

public class SettingsActivity extends o {

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Sets the action bar title and shows its up arrow.
        l().a("Preferences");
        l().d(true);

        // setStatusBarColor needs API 21 or higher.
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // display the fragment as main content
        a.b.d.a.E transaction = f().a();
        transaction.a(R.id.settings_container, new SettingsFragment());
        // Without this commit the fragment is never added to the container.
        transaction.a();
    }
}
