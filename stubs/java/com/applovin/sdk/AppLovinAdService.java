// Stand-in for the AppLovin SDK (no ad network can be reached here): only the members this app calls.
// With no ad network a request is never answered, so no ad is ever received.
package com.applovin.sdk;

public final class AppLovinAdService {

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
    }
}
