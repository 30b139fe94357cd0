/*
 * Shows a message in an alert dialog titled with the app name; its Ok button only dismisses it,
 * and nothing is returned to the caller.
 */
package com.brateza.screenrecorder.util;

import android.app.AlertDialog;
import android.content.Context;

import com.brateza.screenrecorder.R;

public class MessageDialog {
    Context context;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .show();
    }
}
