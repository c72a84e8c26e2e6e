/*
 * Converts sizes given in dp to pixels using the display's density.
 */
package com.telrirex.vote.utils;

import android.content.Context;

/**
 * Unit conversion helpers.
 */
public class ABTextUtil {

    /** Converts dp to whole pixels for the screen's density. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1 dp at density 2.625 gives
        // 2.625, plus 0.5 is 3.125, which is stored as 3.
        return (int) (dp * density + 0.5f);
    }
}
