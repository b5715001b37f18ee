/*
 * Robolectric tests that drive the whole app under en-US resource qualifiers. Each test registers,
 * adds one device of a given type, opens it and works its tabs. It then checks the SMS text that
 * was sent, the stored records and the views. The private helpers pick a pager tab by position,
 * lay out output rows, read texts and find the resource a drawable came from. Other tests feed in
 * replies from the device's number and from a different one.
 */
package com.zallerel.easycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallerel.easycontrol.data.Device;
import com.zallerel.easycontrol.data.Output;
import com.zallerel.easycontrol.data.TemperatureState;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ControlTest {

    /**
     * The device number in most tests. Replies from any other number must leave everything
     * unchanged.
     */
    private static final String PHONE = "+38640000001";

    /**
     * Kept so a test can add a second device to the same main activity later.
     */
    private MainActivity main;

    /** Registers, adds one device and opens it. */
    private ControlActivity open(String typeName, int... modules) {
        main = Ui.registered();
        Ui.addDevice(main, "Gate", PHONE, typeName, modules);
        return Ui.open(main, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(ControlActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Selecting the page first, then letting the looper run, makes the pager create that tab
        // before it is looked up.
        pager.setCurrentItem(position);
        Ui.idle();
        // Relies on the pager adapter tagging its pages in the FragmentPagerAdapter form
        // "android:switcher:<pager id>:<position>".
        return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static View outputRow(Fragment outputs, int position) {
        return Ui.laidOut((ListView) outputs.getView().findViewById(R.id.listview_outputs)).getChildAt(position);
    }

    private static List<Output> outputs() {
        // Sorted by number, so index i is output i + 1.
        return Device.listAll(Device.class).get(0).getOutputsOnBoard();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View mainListRow() {
        Ui.main.pause().resume();
        return Ui.deviceList(Ui.main.get()).getChildAt(0);
    }

    private static int createdFrom(View view) {
        // An ImageView is checked by its image; any other view by its background.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void outputsTabListsTheOutputsAndATapShowsTheHint() {
        Fragment outputs = tab(open("GSW2 Plus"), 0);
        ListView list = Ui.laidOut((ListView) outputs.getView().findViewById(R.id.listview_outputs));
        // "GSW2 Plus" creates two outputs on board, and the default texts carry the output number.
        assertEquals(2, list.getCount());
        assertEquals("Output 2", text(list.getChildAt(1), R.id.textOutput));
        assertEquals("ON 2", text(list.getChildAt(1), R.id.on_btn));
        assertEquals("OFF 2", text(list.getChildAt(1), R.id.off_btn));
        shadowOf(list).performItemClick(0);
        assertEquals(outputs.getString(R.string.msg_long_press_to_show_settings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onAndOffSwitchOutputsOnBoardAndOnAModule() {
        // Module index 0 is the first EXIO letter "A", which gets its own tab at position 1.
        ControlActivity activity = open("GSW2 EXIO", 0);
        outputRow(tab(activity, 0), 0).findViewById(R.id.on_btn).performClick();
        assertEquals("OUT1=1", Ui.lastSmsTo(PHONE));
        outputRow(tab(activity, 1), 1).findViewById(R.id.off_btn).performClick();
        // Row 1 on the module tab is output 2 of module A, so the command key is "OUTA2".
        assertEquals("OUTA2=0", Ui.lastSmsTo(PHONE));

        Device device = Device.listAll(Device.class).get(0);
        assertEquals(1, device.getOutputsOnBoard().get(0).getState());
        // Output 2 on board was never commanded, so it keeps the initial state -1.
        assertEquals(-1, device.getOutputsOnBoard().get(1).getState());
        assertEquals(0, device.getOutputsOnModule("A").get(1).getState());
        View row = mainListRow();
        assertEquals(R.drawable.output_num_on_bg, createdFrom(row.findViewById(R.id.box3)));
        // The first output, now on, gets the on background, and the second, still -1, gets the
        // neutral one.
        assertEquals(R.drawable.output_num_neutral_bg, createdFrom(row.findViewById(R.id.box4)));
    }

    @Test
    public void renameDialogSavesTextsToggleModeAndColour() {
        Fragment outputs = tab(open("GSW2 Plus"), 0);
        ListView list = Ui.laidOut((ListView) outputs.getView().findViewById(R.id.listview_outputs));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Ui.idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) outputs.getChildFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((TextInputLayout) dialog.findViewById(R.id.input_btnONText)).getEditText().setText("Open");
        ((TextInputLayout) dialog.findViewById(R.id.input_btnOFFText)).getEditText().setText("Close");
        ((CheckBox) dialog.findViewById(R.id.cb_toggle_mode)).setChecked(true);
        // Ticking toggle mode hides the OFF text field, yet its text is still saved.
        assertEquals(View.GONE, dialog.findViewById(R.id.input_btnOFFText).getVisibility());
        ((Spinner) dialog.findViewById(R.id.sp_toggle_color)).setSelection(1);
        Ui.click(dialog, DialogInterface.BUTTON_POSITIVE);

        Output output = outputs().get(0);
        assertEquals("Open", output.getButtonONText());
        assertEquals("Close", output.getButtonOFFText());
        assertTrue(output.getToggleMode());
        assertEquals(1, output.getToggleButtonColor());
        View row = outputRow(outputs, 0);
        assertEquals("Open", text(row, R.id.on_btn));
        // A row in toggle mode has a single button and no OFF button.
        assertNull(row.findViewById(R.id.off_btn));
        assertEquals(R.drawable.off_button_single_selector, createdFrom(row.findViewById(R.id.on_btn)));
    }

    /** Scrolls a list shorter than a row down to the third output, whose row reuses the first row's view. */
    private static View scrolledToThirdRow(OutputsFragment outputs) {
        outputs.refreshView();
        ListView list = outputs.getView().findViewById(R.id.listview_outputs);
        // Ten pixels is less than one row, so exactly one row is laid out at a time.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10);
        // Scrolls in steps of 9 until output 3 is the first visible row, so its row reuses a view
        // made for an earlier output.
        while (list.getFirstVisiblePosition() < 2) {
            list.scrollListBy(9);
        }
        assertEquals("Output 3", text(list.getChildAt(0), R.id.textOutput));
        return list.getChildAt(0);
    }

    @Test
    public void scrolledRowsShowAndSwitchTheOutputTheyShow() {
        OutputsFragment outputs = tab(open("ZEUS4 MC"), 0);
        scrolledToThirdRow(outputs).findViewById(R.id.on_btn).performClick();
        assertEquals("OUT3=1", Ui.lastSmsTo(PHONE));

        List<Output> saved = outputs();
        // Outputs 1 and 3 get toggle mode with colours 0 and 2. The reused row must take output
        // 3's own toggle look.
        for (int position : new int[]{0, 2}) {
            saved.get(position).setToggleMode(true);
            saved.get(position).setToggleButtonColor(position);
            saved.get(position).save();
        }
        assertEquals(R.drawable.off_button_single_selector, createdFrom(scrolledToThirdRow(outputs).findViewById(R.id.on_btn)));

        // After toggle mode is turned off for output 3, the reused row must show an OFF button
        // again.
        saved.get(2).setToggleMode(false);
        saved.get(2).save();
        assertEquals("OFF 3", text(scrolledToThirdRow(outputs), R.id.off_btn));
    }

    @Test
    public void visibilitySheetHidesAnOutputButNotTheLastVisible() {
        Fragment outputs = tab(open("GSW2 Plus"), 0);
        outputs.getView().findViewById(R.id.settingsButton).performClick();
        Ui.idle();
        View sheet = outputs.getChildFragmentManager().findFragmentByTag("dialog").getView();
        Button first = Ui.find(sheet, Button.class, 0);
        Button second = Ui.find(sheet, Button.class, 1);
        // A long press toggles an output's visibility, so hiding output 1 leaves one row, "Output
        // 2".
        first.performLongClick();
        assertTrue(outputs().get(0).isOutputHidden());
        assertEquals(1, Ui.laidOut((ListView) outputs.getView().findViewById(R.id.listview_outputs)).getCount());
        assertEquals("Output 2", text(outputRow(outputs, 0), R.id.textOutput));

        // Hiding the only output still visible is refused with a toast, and its flag stays false.
        second.performLongClick();
        assertEquals(outputs.getString(R.string.err_outputs_visibility), ShadowToast.getTextOfLatestToast());
        assertFalse(outputs().get(1).isOutputHidden());
        first.performLongClick();
        assertFalse(outputs().get(0).isOutputHidden());
    }

    @Test
    public void systemTabArmsDisarmsAndSyncs() {
        ControlActivity activity = open("ZEUS4 MC");
        Fragment system = tab(activity, 1);
        View view = system.getView();
        // "ZEUS4 MC" has an alarm system. State -1 shows as "Disarmed", and no timestamp is shown
        // before the first command.
        assertEquals("Disarmed", text(view, R.id.textAlarmState));
        assertEquals("", text(view, R.id.textAlarmTimestamp));
        view.findViewById(R.id.arm_btn).performClick();
        assertEquals("SYS=1", Ui.lastSmsTo(PHONE));
        assertEquals("Armed", text(view, R.id.textAlarmState));
        assertFalse(text(view, R.id.textAlarmTimestamp).isEmpty());
        assertEquals(R.drawable.icon_lock, createdFrom(view.findViewById(R.id.imageAlarmState)));
        // Arming also changes the system icon in the device's row on the main list.
        assertEquals(R.drawable.ic_padlock_lock, createdFrom(mainListRow().findViewById(R.id.boxSystem)));

        view.findViewById(R.id.disarm_btn).performClick();
        assertEquals("SYS=0", Ui.lastSmsTo(PHONE));
        assertEquals("Disarmed", text(view, R.id.textAlarmState));
        // Tapping the state image asks the device for its state with "STATE?".
        view.findViewById(R.id.imageAlarmState).performClick();
        assertEquals("STATE?", Ui.lastSmsTo(PHONE));
    }

    @Test
    public void temperatureTabStepsSendsAndReadsSetpoints() {
        View view = tab(open("TMC-1"), 0).getView();
        View container = view.findViewById(R.id.container);
        // Children 1 and 3 of the container are the day and night rows.
        View day = ((ViewGroup) container).getChildAt(1);
        View night = ((ViewGroup) container).getChildAt(3);
        day.findViewById(R.id.imageButtonIncrease).performClick();
        night.findViewById(R.id.imageButtonDecrease).performClick();
        assertEquals("22 °C", text(day, R.id.textViewTemp));
        // Starting from the defaults 21 and 18, one step up and one step down give 22 and 17.
        assertEquals("17 °C", text(night, R.id.textViewTemp));
        TemperatureState state = Device.listAll(Device.class).get(0).getTemperatureState();
        assertEquals(22, state.getDayTemperatureSet());
        assertEquals(17, state.getNightTemperatureSet());

        // Sending the night setpoint marks night as the one in use; sending the day setpoint marks
        // day again.
        view.findViewById(R.id.imageButtonSendNight).performClick();
        assertEquals("TNIGHT=17", Ui.lastSmsTo(PHONE));
        assertFalse(Device.listAll(Device.class).get(0).getTemperatureState().isDaySet());
        view.findViewById(R.id.imageButtonSendDay).performClick();
        assertEquals("TDAY=22", Ui.lastSmsTo(PHONE));
        assertTrue(Device.listAll(Device.class).get(0).getTemperatureState().isDaySet());
        view.findViewById(R.id.imageButtonRead).performClick();
        assertEquals("TEMP?", Ui.lastSmsTo(PHONE));
    }

    @Test
    public void repliesFromTheDeviceUpdateStatesAndTheOpenTab() {
        ControlActivity activity = open("ZEUS4 MC");
        View system = tab(activity, 1).getView();
        // A reply from another number is dropped, so output 1 stays -1 and the system stays
        // disarmed.
        Ui.receiveSms("+38640999999", "OUT1=1 SYS=1");
        assertEquals(-1, outputs().get(0).getState());
        assertEquals("Disarmed", text(system, R.id.textAlarmState));

        // Traced: OUT1=1 sets output 1, FOO=2 is skipped, OUT4=0 sets output 4, SYS=1 arms, and
        // OUTZ=1 fails the letter-then-digits check, so it is skipped.
        Ui.receiveSms(PHONE, "OUT1=1 FOO=2 OUT4=0 SYS=1 OUTZ=1");
        assertEquals(1, outputs().get(0).getState());
        assertEquals(-1, outputs().get(1).getState());
        assertEquals(0, outputs().get(3).getState());
        assertEquals("Armed", text(system, R.id.textAlarmState));
    }

    @Test
    public void repliesSetModuleOutputsAndTheReportedTemperature() {
        // Module index 1 is letter "B". OUTB2=1 changes only module B's output 2, and output 2 on
        // board stays -1.
        ControlActivity exio = open("GSW2 EXIO", 1);
        Ui.receiveSms(PHONE, "OUTB2=1");
        assertEquals(1, Device.listAll(Device.class).get(0).getOutputsOnModule("B").get(1).getState());
        assertEquals(-1, outputs().get(1).getState());
        // Finishing the first device's screen takes its receiver out of the way before the second
        // device, at list position 1, is opened.
        exio.finish();

        Ui.addDevice(main, "Heating", "+38640000003", "TMC-1");
        View view = tab(Ui.open(main, 1), 0).getView();
        // TEMP sets the reported temperature and TDAY the day setpoint. Both show in the open tab
        // without another tap.
        Ui.receiveSms("+38640000003", "TEMP=19 TDAY=23");
        assertEquals("Device: 19 °C", text(view, R.id.textViewDeviceTemp));
        assertEquals("23 °C", text(((ViewGroup) view.findViewById(R.id.container)).getChildAt(1), R.id.textViewTemp));
    }

    @Test
    public void deniedPermissionSendsNothingAndGrantedSends() {
        ControlActivity activity = open("GSW2 Plus");
        // With the permissions denied, the tap only requests them under code 1 and sends nothing
        // yet.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        outputRow(tab(activity, 0), 0).findViewById(R.id.on_btn).performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // A partial grant and an empty result array are both expected to count as denial: a toast,
        // no SMS and no change of state.
        for (int[] results : new int[][] {{granted, denied}, {}}) {
            activity.onRequestPermissionsResult(1, ControlActivity.SMS_PERMISSIONS, results);
            assertEquals(activity.getString(R.string.err_sms_permission), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
            assertEquals(-1, outputs().get(0).getState());
        }
        // Granting both afterwards sends the text held from the earlier tap and applies its state
        // change.
        activity.onRequestPermissionsResult(1, ControlActivity.SMS_PERMISSIONS, new int[] {granted, granted});
        assertEquals("OUT1=1", Ui.lastSmsTo(PHONE));
        assertEquals(1, outputs().get(0).getState());
    }
}
