/*
 * Shows the settings screen: it sets the action bar title and up arrow, colors the status bar, and
 * places a new SettingsFragment, which holds all preference logic, into the settings container.
 */
package com.brateza.screenrecorder.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.brateza.screenrecorder.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        getSupportActionBar().setTitle("Preferences");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // display the fragment as main content
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so the container holds only this fragment; a new one is created
        // on every onCreate, recreation included.
        transaction.replace(R.id.settings_container, new SettingsFragment());
        transaction.commit();
    }
}
