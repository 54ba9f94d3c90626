// Stand-in for the AppLovin SDK (no ad network can be reached here): only the members this app calls.
// With no ad network a request is never answered, so no ad is ever preloaded.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAdLoadListener;

public final class AppLovinIncentivizedInterstitial {

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
    }
}
