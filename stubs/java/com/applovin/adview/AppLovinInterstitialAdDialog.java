// Stand-in for the AppLovin SDK (no ad network can be reached here): only the members this app calls.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdClickListener;

public interface AppLovinInterstitialAdDialog {

    void setAdClickListener(AppLovinAdClickListener listener);

    void show();
}
