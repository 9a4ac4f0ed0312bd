// Stand-in for the ad SDK's AdSize (no ad network here): only the smart banner's height rule.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    /** 32 dp on screens at most 400 dp high, 50 dp up to 720 dp, 90 dp above, in pixels. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenDp = metrics.heightPixels / metrics.density;
        int bannerDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(bannerDp * metrics.density);
    }
}
