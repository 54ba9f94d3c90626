// Stand-in for the AppLovin SDK (no ad network can be reached here): only the members this app calls.
// With no ad network a request is never answered: the view stays empty.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdSize;

public final class AppLovinAdView extends FrameLayout {

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public void loadNextAd() {
    }
}
