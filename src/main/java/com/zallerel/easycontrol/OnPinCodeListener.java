/*
 * Callback that hands a PIN code entered by the user to its listener.
 */
package com.zallerel.easycontrol;

public interface OnPinCodeListener {
    public void onPinCodeEntered(String pinCode);
}
