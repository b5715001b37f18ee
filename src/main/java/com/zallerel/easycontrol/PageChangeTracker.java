package com.zallerel.easycontrol;

import android.support.v4.view.ViewPager;

/**
 * Keeps the last position passed to onPageSelected, which is zero until then.
 */
public class PageChangeTracker  extends ViewPager.SimpleOnPageChangeListener {

    private int page;

    public final int getPage() {
        return page;
    }

    @Override
    public void onPageSelected(int position) {
        page = position;
    }
}
