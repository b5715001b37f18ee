package com.zallerel.easycontrol.data;

import java.text.DateFormat;
import java.util.Date;

/**
 * The alarm system of a device: state 1 is armed, 0 disarmed.
 */
public class AlarmSystem extends ControlRecord {

    public AlarmSystem() {
    }

    public AlarmSystem(Long deviceId) {
        super(deviceId);
    }

    /**
     * The time of the last command in the default locale's format, null before the first one.
     */
    public String getCmdTimeStampStr() {
        if (getCmdTimeStamp() == null) return null;
        return DateFormat.getDateTimeInstance().format(new Date(getCmdTimeStamp()));
    }
}
