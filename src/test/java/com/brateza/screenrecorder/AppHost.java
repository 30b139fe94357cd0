/*
 * Starts the app the way a device launcher would and prints the visible text of the screen it
 * lands on. launch resolves the launcher activity and builds it. It then advances the main looper
 * past the splash delay and builds whichever activity the splash started. start turns a class name
 * into a set-up controller, and print walks the resulting view tree.
 */
package com.brateza.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric: starts the manifest's launcher activity, lets
 * 1500 ms pass, starts the activity it asked for and prints what that screen shows. The README's
 * start command runs it; the tests start the app through {@link #launch()}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static ActivityController<? extends Activity> launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity that answers MAIN/LAUNCHER for this package is taken as the entry
        // point.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Activity splash = start(launcher.activityInfo.name, main).get();
        // Advancing the paused main looper by 1500 ms runs the splash's delayed start, so
        // getNextStartedActivity then returns the intent it fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return start(next.getComponent().getClassName(), next);
    }

    private static ActivityController<? extends Activity> start(String className, Intent intent) {
        try {
            // setup() takes the new activity through create, start, resume and becoming visible in
            // a single call.
            return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the tree depth-first, parents before children. A view that is not visible is skipped
     * with its whole subtree, and only TextViews with non-empty text are printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() {
        Activity home = launch().get();
        // Runs anything the home screen posted while starting, so the printed tree reflects its
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        print(home.findViewById(android.R.id.content));
    }
}
