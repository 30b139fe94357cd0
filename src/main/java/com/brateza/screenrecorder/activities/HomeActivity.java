/*
 * Main screen built on MainActivity's recording logic: it supplies the toolbar, navigation drawer,
 * recordings list and floating button. It registers itself as the recording state listener, so the
 * button icon follows start and stop. Drawer items open the about screen, a help page, settings or
 * a share chooser, and the toolbar menu exits the task. A new intent marked as coming from the
 * notification stops a running recording.
 */
package com.brateza.screenrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.brateza.screenrecorder.R;
import com.brateza.screenrecorder.listeners.RecordingStateListener;
import com.brateza.screenrecorder.settings.SettingsActivity;
import com.brateza.screenrecorder.util.IntentHelper;

import java.text.ParseException;

public class HomeActivity extends MainActivity implements NavigationView.OnNavigationItemSelectedListener, RecordingStateListener {

    private FloatingActionButton fab;
    private LinearLayout noVideoView;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Intent intent;

        // Every item, including an unknown one, ends by closing the drawer and reporting the
        // selection as handled.
        switch (item.getItemId()) {

            case R.id.nav_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_faq:
                IntentHelper.openUrl(this, "https://docs.example/faqs");
                break;

            case R.id.nav_prefs:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_share:
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "Easy Screen Recorder.\nA lightweight screen recorder for your Android device. Download now on Google Play: http://link.example/app");
                intent.setType("text/plain");
                // Wrapping the intent in a chooser makes the system list every app that accepts
                // plain text, instead of going straight to a default.
                intent = Intent.createChooser(intent, "Send to");
                startActivity(intent);
                break;
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void showStartIcon() {
        fab.setImageResource(R.drawable.ic_start_recording);
    }

    public void setEmptyViewVisibility(int visibility) {
        noVideoView.setVisibility(visibility);
    }

    @Override
    public void showStopIcon() {
        fab.setImageResource(R.drawable.ic_stop_recording);
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The first back press only closes an open drawer; MainActivity's handling, which may ask
        // to stop a recording, runs only once the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // MainActivity's onCreate must run first, since it creates the recorder, the notifier and
        // the projection manager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = findViewById(R.id.fab);
        noVideoView = findViewById(R.id.no_video_default_view);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));

        // Must follow setContentView, because loadRecordings looks up the recycler view in this
        // layout.
        loadRecordings();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        fab.setOnClickListener(new FabClickListener(this));

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Until this call, updateUiState skips the icon changes, the notification and the start
        // time used for a recording's duration.
        setStateListener(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String fromNotification = intent.getStringExtra("EXTRA_FROM_NOTIFICATION");

        // getStringExtra returns null when the extra is absent, as for any new intent not sent
        // from the notification.
        if ("true".equals(fromNotification)) {

            try {
                // Takes the same path as a stop from the button: it stops the recorder, tears down
                // capture and saves the recording.
                stopRecording();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_exit:
                // Finishes this activity and removes its task from the recents list; onDestroy
                // then stops any running recording.
                finishAndRemoveTask();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
