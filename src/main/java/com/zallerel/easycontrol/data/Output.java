package com.zallerel.easycontrol.data;

/**
 * An output of a device, numbered from 1, on board (module null) or on an EXIO module (its
 * letter). Null button texts stand for the default texts.
 */
public class Output extends ControlRecord {

    private int number;
    private String module;
    private String buttonONText;
    private String buttonOFFText;
    private boolean toggleMode;
    private int toggleButtonColor;
    private boolean outputHidden;

    public Output() {
    }

    public Output(Long deviceId, int number, String module) {
        super(deviceId);
        this.number = number;
        this.module = module;
    }

    public int getNumber() {
        return number;
    }

    public String getModule() {
        return module;
    }

    public String getButtonONText() {
        return buttonONText;
    }

    public void setButtonONText(String buttonONText) {
        this.buttonONText = buttonONText;
    }

    public String getButtonOFFText() {
        return buttonOFFText;
    }

    public void setButtonOFFText(String buttonOFFText) {
        this.buttonOFFText = buttonOFFText;
    }

    public boolean getToggleMode() {
        return toggleMode;
    }

    public void setToggleMode(boolean toggleMode) {
        this.toggleMode = toggleMode;
    }

    /**
     * A position in the toggle colour spinner.
     */
    public int getToggleButtonColor() {
        return toggleButtonColor;
    }

    public void setToggleButtonColor(int toggleButtonColor) {
        this.toggleButtonColor = toggleButtonColor;
    }

    public boolean isOutputHidden() {
        return outputHidden;
    }

    public void toggleVisibility() {
        outputHidden = !outputHidden;
    }
}
