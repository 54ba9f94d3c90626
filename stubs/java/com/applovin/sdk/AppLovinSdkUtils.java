// Stand-in for the AppLovin SDK (no ad network can be reached here): only the members this app calls.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkUtils {

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
