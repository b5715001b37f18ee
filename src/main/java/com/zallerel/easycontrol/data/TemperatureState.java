/*
 * Stores one temperature controller's state as a Sugar record linked to its device by deviceId.
 * Device.create makes it for type 12. ControlActivity updates it from sent TDAY or TNIGHT commands
 * and from TDAY, TNIGHT and TEMP replies. Setters only change the fields, so callers must call
 * save afterwards.
 */
package com.zallerel.easycontrol.data;

import com.orm.SugarRecord;

/**
 * The setpoints of a temperature controller, the temperature it last reported (null until then)
 * and whether the day setpoint is the one in use.
 */
public class TemperatureState extends SugarRecord {

    private Long deviceId;
    /**
     * New records start at 21 for day and 18 for night until the user or a reply changes them.
     */
    private int dayTemperatureSet = 21;
    private int nightTemperatureSet = 18;
    /**
     * An Integer, so null can mean nothing has been reported yet, which isDeviceTemperatureSet
     * tests.
     */
    private Integer deviceTemperatureSet;
    /**
     * Starts true, so day counts as in use until a night setpoint is sent.
     */
    private boolean daySet = true;

    public TemperatureState() {
    }

    public TemperatureState(Long deviceId) {
        this.deviceId = deviceId;
    }

    public int getDayTemperatureSet() {
        return dayTemperatureSet;
    }

    public void setDayTemperatureSet(int dayTemperatureSet) {
        this.dayTemperatureSet = dayTemperatureSet;
    }

    public int getNightTemperatureSet() {
        return nightTemperatureSet;
    }

    public void setNightTemperatureSet(int nightTemperatureSet) {
        this.nightTemperatureSet = nightTemperatureSet;
    }

    public boolean isDeviceTemperatureSet() {
        return deviceTemperatureSet != null;
    }

    public Integer getDeviceTemperatureSet() {
        return deviceTemperatureSet;
    }

    public void setDeviceTemperatureSet(Integer deviceTemperatureSet) {
        this.deviceTemperatureSet = deviceTemperatureSet;
    }

    public boolean isDaySet() {
        return daySet;
    }

    public void setDaySet(boolean daySet) {
        this.daySet = daySet;
    }
}
