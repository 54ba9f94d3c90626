// Stand-in for the AppLovin SDK (no ad network can be reached here): only the members this app calls.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
