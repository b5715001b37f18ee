package com.zallerel.easycontrol.data;

/**
 * One kind of device: its type id, its names for the US and the EU market and the count of
 * outputs it has on board.
 */
public class DeviceType {

    private int type;
    private String typeNameUs;
    private String typeNameEu;
    private int outputs;

    public DeviceType(int type, String typeNameUs, String typeNameEu, int outputs) {
        this.type = type;
        this.typeNameUs = typeNameUs;
        this.typeNameEu = typeNameEu;
        this.outputs = outputs;
    }

    public int getType() {
        return type;
    }

    public String getTypeNameUs() {
        return typeNameUs;
    }

    public String getTypeNameEu() {
        return typeNameEu;
    }

    public int getOutputs() {
        return outputs;
    }
}
