/*
 * Callback with one method that delivers a string result.
 */
package com.zallerel.easycontrol;

public interface StringCallback {
    void onResult(String result);
}
