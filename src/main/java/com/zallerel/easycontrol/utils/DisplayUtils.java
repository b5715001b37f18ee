/*
 * Converts density-independent pixels to pixels using the display metrics of the given resources,
 * truncating any fraction.
 */
package com.zallerel.easycontrol.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {

    public static int dpToPx(int dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

}
