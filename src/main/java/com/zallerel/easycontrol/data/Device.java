package com.zallerel.easycontrol.data;

import com.orm.SugarRecord;
import com.zallerel.easycontrol.utils.DeviceTypes;

import java.util.List;

/**
 * A GSM controller, reached by SMS at its phone number. The connected EXIO modules are stored as
 * their letters, for example "AC".
 */
public class Device extends SugarRecord {

    private String name;
    private String phone;
    private int type;
    private String connectedModules;

    public Device() {
    }

    /**
     * Saves a new device with its records: the type's count of outputs on board and on each
     * connected module, an alarm system for types 7 to 10 and a temperature state for type 12.
     */
    public static Device create(String name, String phone, DeviceType deviceType, boolean[] connectedModules) {
        Device device = new Device();
        device.name = name;
        device.phone = phone;
        device.type = deviceType.getType();
        device.connectedModules = DeviceTypes.formatExioLetters(connectedModules);
        device.save();
        String[] letters = DeviceTypes.selectedLetters(connectedModules);
        for (int number = 1; number <= deviceType.getOutputs(); number++) {
            new Output(device.getId(), number, null).save();
            for (int a = 0; letters != null && a < letters.length; a++) {
                new Output(device.getId(), number, letters[a]).save();
            }
        }
        if (device.type > 6 && device.type < 11) {
            new AlarmSystem(device.getId()).save();
        }
        if (device.type == 12) {
            new TemperatureState(device.getId()).save();
        }
        return device;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }

    public boolean[] getConnectedModules() {
        return DeviceTypes.parseExioLetters(connectedModules);
    }

    public List<Output> getOutputsOnBoard() {
        return Output.find(Output.class, "device_id = ? and module is null", new String[]{String.valueOf(getId())}, null, "number", null);
    }

    public List<Output> getOutputsOnModule(String module) {
        return Output.find(Output.class, "device_id = ? and module = ?", new String[]{String.valueOf(getId()), module}, null, "number", null);
    }

    /**
     * Null when the device has no alarm system.
     */
    public AlarmSystem getSystem() {
        List<AlarmSystem> systems = AlarmSystem.find(AlarmSystem.class, "device_id = ?", String.valueOf(getId()));
        return systems.isEmpty() ? null : systems.get(0);
    }

    /**
     * Null when the device is no temperature controller.
     */
    public TemperatureState getTemperatureState() {
        List<TemperatureState> states = TemperatureState.find(TemperatureState.class, "device_id = ?", String.valueOf(getId()));
        return states.isEmpty() ? null : states.get(0);
    }
}
