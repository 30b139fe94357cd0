/*
 * Static helpers for opening a URL in another app and checking runtime permissions.
 */
package com.brateza.screenrecorder.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class IntentHelper {

    /**
     * When no installed app handles the VIEW intent, a short toast replaces the
     * ActivityNotFoundException.
     */
    public static void openUrl(Context context, String url) {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
        try {
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No activity can perform this action", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false on the first permission not granted; below Android M, with a null context or
     * null array, or with no permissions given, it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
