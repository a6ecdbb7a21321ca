/*
 * Looks up the launcher intent through the package manager, loads the named activity class
 * reflectively and runs it through Robolectric's setup lifecycle. It then reads the newest dialog
 * or toast from Robolectric's shadows.
 */
package com.yc2010.pokepal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (mvn -B test -Dtest=Launch), with Robolectric as its host: starts the launcher
 * activity of the manifest, with the app's log on standard output, and prints what shows on top.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        // This is set before the activity is built, so log lines written during onCreate reach the
        // output too.
        ShadowLog.stream = System.out;
        // getLaunchIntentForPackage returns null when no activity declares the launcher category,
        // and the next line would then throw a NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so a dialog shown during
        // onCreate is already showing when it returns.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("On top: dialog \"" + ((TextView) dialog.findViewById(R.id.alertTitle)).getText() + "\"");
        } else {
            System.out.println("On top: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }
}
