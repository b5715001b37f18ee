/*
 * Holds a static catalogue of device types, each with a type number, a US name and an EU name. A
 * country code of 0 selects the US name and any other value selects the EU name. Connected EXIO
 * modules are kept as a boolean array indexed like EXIO_LETTERS. The helpers convert that array to
 * and from letter arrays, letter strings such as "AC", and a display summary.
 */
package com.zallerel.easycontrol.utils;

import android.content.Context;

import com.zallerel.easycontrol.R;
import com.zallerel.easycontrol.data.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceTypes {

    /**
     * List order is display order, so an index into getTypeNames maps to this list and not to a
     * type number; for example, index 1 is type 11.
     */
    public static final List<DeviceType> DEVICE_TYPES =
            new ArrayList<DeviceType>() {{
                add(new DeviceType(0, "GSW2 Plus", "Eis Entry-Controller", 2));
                add(new DeviceType(11, "GSW2 EXIO", "Eis Entry-Controller EXIO", 2));
                add(new DeviceType(1, "GSW1", "Eis Entry-MS", 1));
                add(new DeviceType(12, "TMC-1", "TMC-1", 1));
                add(new DeviceType(2, "WIGI", "Eis Entry-CR", 1));
                add(new DeviceType(3, "WLOCK", "Eis Entry-Lock", 1));
                add(new DeviceType(4, "SOLO-KP", "Eis Entry-40", 2));
                add(new DeviceType(5, "SOLO-KP LCD", "Eis Entry-LCD", 2));
                add(new DeviceType(6, "SOLO", "Eis Entry-R, 1, 2, 3, 4", 2));
                add(new DeviceType(7, "ZEUS4 MC", "ZEUS4 MC", 4));
                add(new DeviceType(8, "ZEUS4 MC Lite", "ZEUS4 MC Lite", 2));
                add(new DeviceType(9, "ZEUS4 VD", "ZEUS4 VD", 4));
                add(new DeviceType(10, "ZEUS4 VD Lite", "ZEUS4 VD Lite", 2));
                add(new DeviceType(13, "ALBA", "ALBA", 2));
            }};

    public static final String[] EXIO_LETTERS = {"A", "B", "C", "D"};

    /**
     * Uses exact, case-sensitive name matching and returns null when no entry matches.
     */
    public static DeviceType findDeviceType(int countryCode, String deviceName) {
        for (DeviceType t : DEVICE_TYPES) {
            if (countryCode == 0
                    ? t.getTypeNameUs().equals(deviceName)
                    : t.getTypeNameEu().equals(deviceName)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns the first entry with the given type number, or null for an unknown type.
     */
    public static String getTypeName(int countryCode, int type) {
        DeviceType found = null;
        for (DeviceType t : DEVICE_TYPES) {
            if (t.getType() == type) {
                found = t;
                break;
            }
        }
        if (found == null)
            return null;
        return countryCode == 0 ? found.getTypeNameUs() : found.getTypeNameEu();
    }

    /**
     * For example, {true, false, true, false} gives "EXIOS: A, C". A null array or an array with
     * no true entry gives the default not-connected string.
     */
    public static String getExioSummary(Context context, boolean[] connectedModules) {
        String[] letters = DeviceTypes.selectedLetters(connectedModules);
        if (letters == null || letters.length == 0) {
            return context.getString(R.string.exio_not_connected_default_text);
        }

        String text = "EXIOS: ";
        for (int a = 0; a < letters.length; a++) {
            text += letters[a];
            if (a < letters.length - 1)
                text += ", ";
        }
        return text;
    }

    public static String[] getTypeNames(int countryCode) {
        String[] list = new String[DEVICE_TYPES.size()];
        for (int a = 0; a < list.length; a++) {
            if (countryCode == 0)
                list[a] = DEVICE_TYPES.get(a).getTypeNameUs();
            else
                list[a] = DEVICE_TYPES.get(a).getTypeNameEu();
        }
        return list;
    }

    public static String[] getExioModuleNames(Context context) {
        String[] array = new String[EXIO_LETTERS.length];
        for (int a = 0; a < array.length; a++) {
            array[a] = context.getString(R.string.exio_module_text, EXIO_LETTERS[a]);
        }
        return array;
    }

    /**
     * Index i maps to EXIO_LETTERS[i], so the array may have at most four entries. The result
     * keeps A to D order.
     */
    public static String[] selectedLetters(boolean[] connectedModules) {
        if (connectedModules == null) return null;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < connectedModules.length; i++) {
            if (connectedModules[i]) {
                list.add(EXIO_LETTERS[i]);
            }
        }
        String[] strings = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            strings[i] = list.get(i);
        }

        return strings;
    }

    /**
     * split("") yields one string per character, so "CA" gives {true, false, true, false}.
     * Characters other than A to D and repeated letters change nothing, and the result always has
     * four entries.
     */
    public static boolean[] parseExioLetters(String connectedModules) {
        if (connectedModules == null) return null;
        String[] letters = connectedModules.split("");
        boolean[] result = new boolean[EXIO_LETTERS.length];
        for (int a = 0; a < EXIO_LETTERS.length; a++) {
            List<String> list = Arrays.asList(letters);
            if (list.contains(EXIO_LETTERS[a])) {
                result[a] = true;
            }
        }
        return result;
    }

    /**
     * Reverses parseExioLetters: {true, false, true, false} gives "AC", and an array with no true
     * entry gives an empty string.
     */
    public static String formatExioLetters(boolean[] connectedModules) {
        if (connectedModules == null) return null;
        String result = "";
        for (int a = 0; a < connectedModules.length; a++) {
            if (connectedModules[a]) {
                result += EXIO_LETTERS[a];
            }
        }
        return result;
    }

}
