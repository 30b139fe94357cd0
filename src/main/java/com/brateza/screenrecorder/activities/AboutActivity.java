/*
 * Fills the about screen from the package manager with the app's version name, the device's
 * Android release, and the permissions the app requests, one per line. Package info is fetched
 * twice: once without flags for the version, and once with GET_PERMISSIONS for the permission
 * list.
 */
package com.brateza.screenrecorder.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.brateza.screenrecorder.R;

public class AboutActivity extends AppCompatActivity {

    private PackageInfo packageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        PackageManager manager = getPackageManager();

        try {
            // Flag 0 asks for no extra detail, since versionName is part of the basic package
            // info.
            packageInfo = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        TextView deviceVer = findViewById(R.id.this_device_ver_text);
        TextView appVer = findViewById(R.id.about_app_version);
        TextView permissions = findViewById(R.id.about_permissions);

        String androidVer = "(This device's Android version : " + Build.VERSION.RELEASE +" )";
        String appVersion = "App version : " + packageInfo.versionName;
        String perms = "";

        try {
            PackageInfo permissionsInfo = manager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] allPermissions = permissionsInfo.requestedPermissions;

            for (int i = 0; i < allPermissions.length; i++) {
                String p = allPermissions[i];
                // Drops the first 19 characters, the length of the platform prefix, so
                // "android.permission.RECORD_AUDIO" shows as "RECORD_AUDIO"; each name starts on a
                // new line.
                perms += "\n" + p.substring(19);
            }

                    permissions.setText("Permissions : " + perms);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        deviceVer.setText(androidVer);
        appVer.setText(appVersion);

    }
}
