/*
 * Starts whatever activity the manifest's launch intent names, runs the main looper, and prints
 * the title, the device list rows and the texts of any dialog still showing to standard output; it
 * asserts nothing.
 */
package com.zallerel.easycontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, in Robolectric (its host here): the manifest's launcher
 * activity, from the launch intent, then prints what its screen shows. Run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start and resume, as a real launch would.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Ui.idle();
        System.out.println("== " + activity.getTitle() + " (" + activity.getLocalClassName() + ")");
        // The cast assumes the launcher activity is MainActivity and throws ClassCastException
        // otherwise.
        ListView devices = Ui.deviceList((MainActivity) activity);
        System.out.println("Devices: " + devices.getCount());
        // Only laid-out rows are printed, which can be fewer than getCount when the rows overflow
        // the 800-pixel layout.
        for (int i = 0; i < devices.getChildCount(); i++) {
            System.out.println("Device:" + texts(devices.getChildAt(i)));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dialog that has been dismissed, so isShowing filters
        // that case out.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:" + texts(dialog.getWindow().getDecorView()));
        }
    }

    /**
     * Joins the text of every shown TextView under root, each prefixed by a bar, in layout order;
     * buttons and edit fields are included because they extend TextView.
     */
    private static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        for (TextView text : Ui.all(root, TextView.class)) {
            texts.append(" | ").append(text.getText());
        }
        return texts.toString();
    }
}
