/*
 * Tests the static DeviceTypes helpers: parsing and formatting EXIO module letters, the localised
 * summary and module names, and looking up device types by name and by number within a market
 * index. The last test runs under a German locale and checks that the add dialog offers the names
 * of market 1 and stores the module ticked there.
 */
package com.zallerel.easycontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zallerel.easycontrol.data.Device;
import com.zallerel.easycontrol.utils.DeviceTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceTypesTest {

    @Test
    public void exioLettersParseFormatAndSummarise() {
        // Flags are indexed A to D, so true at 0 and 2 stands for A and C.
        boolean[] ac = {true, false, true, false};
        assertArrayEquals(ac, DeviceTypes.parseExioLetters("CA"));
        // Lower-case letters tick nothing, and null input gives null rather than an empty array.
        assertArrayEquals(new boolean[4], DeviceTypes.parseExioLetters("ca"));
        assertNull(DeviceTypes.parseExioLetters(null));
        // Letters come out in index order whatever the input order was, and an empty string comes
        // out when no flag is set.
        assertEquals("AC", DeviceTypes.formatExioLetters(ac));
        assertEquals("", DeviceTypes.formatExioLetters(new boolean[4]));
        assertNull(DeviceTypes.selectedLetters(null));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("EXIOS: A, C", DeviceTypes.getExioSummary(context, ac));
        assertEquals(context.getString(R.string.exio_not_connected_default_text), DeviceTypes.getExioSummary(context, new boolean[4]));
        assertEquals("EXIO D", DeviceTypes.getExioModuleNames(context)[3]);
    }

    @Test
    public void typesAreFoundByTheNamesOfTheirMarket() {
        // The first argument selects a market's name list; type 11 is reached by a different name
        // in each market, and a name from market 0 is not found in market 1.
        assertEquals(11, DeviceTypes.findDeviceType(0, "GSW2 EXIO").getType());
        assertEquals(11, DeviceTypes.findDeviceType(1, "Eis Entry-Controller EXIO").getType());
        assertNull(DeviceTypes.findDeviceType(1, "GSW2 EXIO"));
        assertEquals("TMC-1", DeviceTypes.getTypeName(0, 12));
        assertEquals("Eis Entry-MS", DeviceTypes.getTypeName(1, 1));
        // An unknown type number gives null rather than throwing.
        assertNull(DeviceTypes.getTypeName(0, 99));
        assertEquals("GSW2 EXIO", DeviceTypes.getTypeNames(0)[1]);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void addDialogOffersTheEuNamesOutsideTheUs() {
        MainActivity activity = Ui.registered();
        // Module position 1 ticks the second letter, which is read back from the stored device as
        // B.
        Ui.addDevice(activity, "Gate", "+49170000001", "Eis Entry-Controller EXIO", 1);
        assertEquals("B", DeviceTypes.formatExioLetters(
                Device.listAll(Device.class).get(0).getConnectedModules()));
    }
}
