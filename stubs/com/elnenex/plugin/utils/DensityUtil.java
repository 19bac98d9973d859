/*
 * Stand-in for the host app's density helper, which no registry serves.
 */
package com.elnenex.plugin.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
