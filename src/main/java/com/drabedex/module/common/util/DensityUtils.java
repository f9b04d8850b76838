/*
 * Converts dp to pixels with the given context's display metrics, by way of AppUtils.
 */
package com.drabedex.module.common.util;

import android.content.Context;

public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        return AppUtils.dpToPx(context.getResources(), dp);
    }
}
