package com.zallerel.easycontrol.data;

import com.orm.SugarRecord;

/**
 * A part of a device that takes commands: its state is -1 until known, then 0 or 1. The command
 * time stamp is the time of the last command sent to it, null before the first one.
 */
public abstract class ControlRecord extends SugarRecord {

    private Long deviceId;
    private int state = -1;
    private Long cmdTimeStamp;

    public ControlRecord() {
    }

    public ControlRecord(Long deviceId) {
        this.deviceId = deviceId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Long getCmdTimeStamp() {
        return cmdTimeStamp;
    }

    public void setCmdTimeStamp(Long cmdTimeStamp) {
        this.cmdTimeStamp = cmdTimeStamp;
    }
}
