/*
 * Holds an integer key with a string label; both fields are public and mutable.
 */
package com.zallerel.easycontrol.model;

public class IntLabelPair {
    public Integer key;
    public String value;

    public IntLabelPair(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

}
