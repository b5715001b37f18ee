/*
 * Builds the tabs for a device's detail pager once, in the constructor, from the device type. Each
 * tab pairs a fragment with its title. instantiateItem swaps in the fragment the manager actually
 * returns, so refreshFragments reaches the fragments on screen after re-creation.
 */
package com.zallerel.easycontrol.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zallerel.easycontrol.OutputsFragment;
import com.zallerel.easycontrol.R;
import com.zallerel.easycontrol.RefreshableFragment;
import com.zallerel.easycontrol.SystemFragment;
import com.zallerel.easycontrol.TemperatureFragment;
import com.zallerel.easycontrol.data.Device;
import com.zallerel.easycontrol.utils.DeviceTypes;

import java.util.ArrayList;
import java.util.List;

public class DevicePagerAdapter extends FragmentPagerAdapter {

    public DevicePagerAdapter(Context context, FragmentManager fm, Device device) {
        super(fm);
        // Must be assigned before addTabs runs, because the tab titles are read through this
        // context.
        this.context = context;
        addTabs(device);
    }

    private Context context;

    class TabItem {

        public TabItem(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }

        public Fragment fragment;
        public String title;
    }

    private List<TabItem> tabs = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).fragment;
    }

    /**
     * Type 12 gets only the temperature tab. Other types get a main outputs tab, then one outputs
     * tab per connected EXIO module for type 11, then a system tab for types 7 to 10.
     */
    void addTabs(Device device) {
        switch (device.getType()) {
            // Temperature controllers only get the temperature tab
            case 12: {
                tabs.add(new TabItem(
                        TemperatureFragment.newInstance(device.getId()),
                        context.getString(R.string.title_fragment_temperature)
                ));
                return;
            }
        }
        // A null module means this tab lists the device's own outputs.
        tabs.add(new TabItem(
                OutputsFragment.newInstance(device.getId(), null),
                context.getString(R.string.title_fragment_outputs)
        ));
        String[] exios = DeviceTypes.selectedLetters(device.getConnectedModules());
        if (device.getType() == 11) {
            // selectedLetters returns null when no module array is stored and an empty array when
            // none are selected; either way no module tab is added.
            if (exios != null && exios.length > 0) {
                for (int a = 0; a < exios.length; a++) {
                    tabs.add(new TabItem(
                            OutputsFragment.newInstance(device.getId(), exios[a]),
                            context.getString(R.string.exio_module_text, exios[a])
                    ));
                }
            }
        }
        // Types 7 through 10 inclusive.
        if (device.getType() > 6 && device.getType() < 11) {
            tabs.add(new TabItem(
                    SystemFragment.newInstance(device.getId()),
                    context.getString(R.string.title_fragment_system)
            ));
        }
    }

    /**
     * After re-creation the fragment manager hands back the restored fragment of a page, not the
     * one built in addTabs, so the tab keeps the one that is shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        tabs.get(position).fragment = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    /**
     * True for temperature controllers and for any other type that gets no module or system tab.
     */
    public boolean hasSingleTab() {
        return tabs.size() == 1;
    }

    /**
     * Every fragment is cast to RefreshableFragment, and entries with no fragment are skipped.
     */
    public void refreshFragments() {
        for (TabItem t : tabs) {
            RefreshableFragment refreshableFragment = (RefreshableFragment) t.fragment;
            if (refreshableFragment != null) {
                refreshableFragment.refresh();
            }
        }
    }
}
