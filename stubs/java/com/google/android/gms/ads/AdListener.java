// Stand-in for the AdMob SDK (no ad network can be reached here): only the members this app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
