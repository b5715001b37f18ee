/*
 * Robolectric tests, under the US English locale, that add devices through Ui.addDevice on a
 * registered MainActivity and then check the rows of the device list, the refusal of an empty
 * name, removal by long press, and the tabs of the ControlActivity opened for a device. Each test
 * starts from Ui.registered, so each one also depends on the registration flow passing. Rows are
 * read only after Ui.deviceList has measured and laid out the list, because a ListView creates its
 * row views during layout. Two helpers turn a row or an activity into lists of strings, so each
 * assertion compares a whole list at once.
 */
package com.zallerel.easycontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerel.easycontrol.data.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class DeviceListTest {

    /**
     * Collects the text of the output boxes that are VISIBLE, in box order 1 to 4, so a row with
     * two outputs yields two entries; INVISIBLE or GONE boxes are skipped. Every id must exist in
     * the row, or findViewById returns null and getVisibility throws, so a thermostat row cannot
     * be passed here.
     */
    private static List<String> visibleBoxes(View row) {
        List<String> boxes = new ArrayList<>();
        for (int id : new int[] {R.id.box1, R.id.box2, R.id.box3, R.id.box4}) {
            TextView box = row.findViewById(id);
            if (box.getVisibility() == View.VISIBLE) boxes.add(box.getText().toString());
        }
        return boxes;
    }

    /**
     * Reads each tab title of the TabLayout in order, even while the layout itself is hidden, as
     * the thermostat case relies on.
     */
    private static List<String> tabs(ControlActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(tabLayout.getTabAt(i).getText().toString());
        return titles;
    }

    @Test
    public void addedDevicesAreListedWithOutputBoxesAndPadlock() {
        MainActivity activity = Ui.registered();
        // The trailing 0 and 2 are positions ticked in the EXIO dialog; the last test expects them
        // as the tabs EXIO A and EXIO C.
        Ui.addDevice(activity, "Gate", "+38640000001", "GSW2 EXIO", 0, 2);
        Ui.addDevice(activity, "House", "+38640000002", "ZEUS4 MC");

        ListView list = Ui.deviceList(activity);
        assertEquals(2, list.getCount());
        View gate = list.getChildAt(0);
        assertEquals("Gate", ((TextView) gate.findViewById(R.id.titleDevice)).getText().toString());
        assertEquals("+38640000001", ((TextView) gate.findViewById(R.id.subtitle)).getText().toString());
        // The gate shows two boxes and the house shows four, and only the house shows the system
        // padlock.
        assertEquals(List.of("1", "2"), visibleBoxes(gate));
        assertEquals(View.INVISIBLE, gate.findViewById(R.id.boxSystem).getVisibility());
        View house = list.getChildAt(1);
        assertEquals(List.of("1", "2", "3", "4"), visibleBoxes(house));
        assertEquals(View.VISIBLE, house.findViewById(R.id.boxSystem).getVisibility());
        // The padlock is checked by the resource id its drawable was created from, which is the
        // unlocked icon.
        assertEquals(R.drawable.ic_padlock_unlock, shadowOf(((ImageView) house.findViewById(R.id.boxSystem)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyNameIsRefused() {
        MainActivity activity = Ui.registered();
        Ui.addDevice(activity, "", "+38640000001", "GSW1");
        // The refusal shows only as a toast, and no Device record may have been stored.
        assertEquals(activity.getString(R.string.err_name_phone_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Device.count(Device.class));
    }

    @Test
    public void thermostatShowsTheTemperatureRow() {
        MainActivity activity = Ui.registered();
        Ui.addDevice(activity, "Heating", "+38640000003", "TMC-1");
        View row = Ui.deviceList(activity).getChildAt(0);
        // A thermostat row shows a temperature text in place of output boxes, and with no reading
        // yet it reads Not set.
        assertEquals("Not set", ((TextView) row.findViewById(R.id.textTemperature)).getText().toString());
        assertEquals(null, row.findViewById(R.id.box1));
    }

    @Test
    public void longPressAndConfirmRemovesTheDevice() {
        MainActivity activity = Ui.registered();
        Ui.addDevice(activity, "Gate", "+38640000001", "GSW2 Plus");
        Ui.addDevice(activity, "Door", "+38640000004", "GSW1");
        ListView list = Ui.deviceList(activity);
        // Calls the long-click listener directly for position 0, the first row, then confirms the
        // dialog it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Ui.click(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        // The list is laid out again before counting, and the one record left in storage must be
        // the second device added.
        assertEquals(1, Ui.deviceList(activity).getCount());
        assertEquals("Door", Device.listAll(Device.class).get(0).getName());
    }

    @Test
    public void openedDeviceShowsTheTabsOfItsTypeAndKeepsThePage() {
        MainActivity activity = Ui.registered();
        Ui.addDevice(activity, "Gate", "+38640000001", "GSW2 EXIO", 0, 2);
        Ui.addDevice(activity, "House", "+38640000002", "ZEUS4 MC");
        Ui.addDevice(activity, "Heating", "+38640000003", "TMC-1");

        // List positions follow the order in which the devices were added.
        ControlActivity gate = Ui.open(activity, 0);
        assertEquals("Gate", gate.getTitle().toString());
        assertEquals(List.of("Outputs", "EXIO A", "EXIO C"), tabs(gate));
        ControlActivity heating = Ui.open(activity, 2);
        assertEquals(List.of("Temperature"), tabs(heating));
        // A device with a single tab hides the tab strip with GONE, while a device with several
        // tabs keeps it VISIBLE.
        assertEquals(View.GONE, heating.findViewById(R.id.tabs).getVisibility());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.tabs).getVisibility());

        ControlActivity house = Ui.open(activity, 1);
        assertEquals(List.of("Outputs", "System"), tabs(house));
        ((ViewPager) house.findViewById(R.id.pager)).setCurrentItem(1);
        // Recreating simulates a configuration change, so the reference is refreshed from
        // Ui.control, and page 1 (System) must still be the current page.
        Ui.control.recreate();
        Ui.idle();
        house = Ui.control.get();
        assertEquals(1, ((ViewPager) house.findViewById(R.id.pager)).getCurrentItem());
        // A status SMS from the house's number must update the alarm state shown by the recreated
        // activity.
        Ui.receiveSms("+38640000002", "SYS=1");
        assertEquals("Armed", ((TextView) house.findViewById(R.id.textAlarmState)).getText().toString());
    }
}
