package com.zallerel.easycontrol;

/**
 * A tab that shows stored device data again after it changed.
 */
public interface RefreshableFragment {
    void refresh();
}
