package com.zallerel.easycontrol;

import android.support.v4.app.Fragment;

/**
 * Base of the device tabs. refresh reaches refreshView only while the fragment has its view.
 */
public abstract class BaseFragment extends Fragment implements RefreshableFragment {

    public abstract void refreshView();

    @Override
    public void refresh() {
        if (getView() != null) {
            refreshView();
        }
    }
}
