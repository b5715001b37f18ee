/*
 * A test driver shared by the other tests: it launches activities through Robolectric controllers,
 * fills in and clicks dialogs, injects incoming SMS as broadcast PDUs built by GsmPdu, and reads
 * the last SMS the app sent. The static fields main and control hold the latest controllers, so a
 * second launch or open replaces the earlier one. Most actions end by idling the main looper, so
 * that work they posted, such as a newly shown dialog, has run before the next lookup. Views are
 * found by class and index among the shown views, in layout order.
 */
package com.zallerel.easycontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Drives the app as a user does, through its screens, dialogs and the SMS it sends and gets. */
final class Ui {
    /**
     * This is the number that registered enters and that the code SMS must be sent to.
     */
    static final String USER_PHONE = "+38640111222";

    private Ui() {
    }

    /**
     * Runs the tasks already due on the main looper without advancing the clock; delayed tasks
     * need idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantSms() {
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
    }

    /** The last launched MainActivity, to bring it back to the front. */
    static ActivityController<MainActivity> main;

    static MainActivity launch() {
        // setup runs the full start-up lifecycle, and the controller is kept in main.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    /** Launches the app and registers USER_PHONE with the code that the app sends to it. */
    static MainActivity registered() {
        grantSms();
        MainActivity activity = launch();
        // dialog is fetched again before the click because typing and clicking may each be
        // followed by newly posted work.
        type(dialog(), EditText.class, 0, USER_PHONE);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Feeds the sent code back as an SMS from the same number, then advances the clock a
        // second so the delayed save runs.
        receiveSms(USER_PHONE, lastSmsTo(USER_PHONE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Idles first so that a dialog posted by the last action is the latest one; gives null if none
     * was shown, and the cast fails for a dialog that is not an AlertDialog.
     */
    static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void receiveSms(String from, String body) {
        // Mimics the system's SMS_RECEIVED broadcast: a one-element pdus array in 3gpp format,
        // delivered to the receivers registered for that action.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {GsmPdu.deliver(from, body)});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    static String lastSmsTo(String phone) {
        // Fails the test when the last SMS went to another number, and throws NullPointerException
        // when none was sent.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(phone, sms.getDestinationAddress());
        return sms.getText();
    }

    /** The index-th view of the given class under root, in layout order. */
    static <T extends View> T find(View root, Class<T> type, int index) {
        // Throws IndexOutOfBoundsException when fewer than index + 1 matching views are shown.
        return all(root, type).get(index);
    }

    static <T extends View> T find(Dialog dialog, Class<T> type, int index) {
        return find(dialog.getWindow().getDecorView(), type, index);
    }

    /**
     * Depth-first with the parent before its children; a view is kept only if it is of the given
     * type and isShown, yet its children are still searched.
     */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static void type(Dialog dialog, Class<? extends TextView> type, int index, String text) {
        find(dialog, type, index).setText(text);
    }

    /** Adds a device through the Add menu item; letters are the EXIO modules to tick. */
    static void addDevice(MainActivity activity, String name, String phone, String typeName, int... modules) {
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        AlertDialog add = dialog();
        type(add, EditText.class, 0, name);
        type(add, EditText.class, 1, phone);
        Spinner types = find(add, Spinner.class, 0);
        // With no matching entry the spinner keeps its current selection, and with duplicate names
        // the last match wins.
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).equals(typeName)) {
                types.setSelection(i);
            }
        }
        // Idling lets the selection be handled before the EXIO field is used.
        idle();
        if (modules.length > 0) {
            add.findViewById(R.id.text_exio).performClick();
            AlertDialog exio = dialog();
            // Each index is clicked as a list position in the EXIO dialog, which is confirmed
            // before the add dialog is.
            for (int module : modules) {
                exio.getListView().performItemClick(null, module, module);
            }
            click(exio, DialogInterface.BUTTON_POSITIVE);
        }
        click(add, DialogInterface.BUTTON_POSITIVE);
    }

    static ListView deviceList(MainActivity activity) {
        return laidOut(activity.findViewById(R.id.list_devices));
    }

    /**
     * Measures and lays out the list at an exact 480 by 800 pixels, so that its row views exist
     * for getChildAt.
     */
    static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The last opened ControlActivity. */
    static ActivityController<ControlActivity> control;

    static ControlActivity open(MainActivity activity, int position) {
        ListView list = deviceList(activity);
        // The item click makes MainActivity start an intent, which Robolectric records instead of
        // launching; ControlActivity is then built from it, and its controller is kept in control.
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        control = Robolectric.buildActivity(ControlActivity.class, intent).setup();
        idle();
        return control.get();
    }
}
