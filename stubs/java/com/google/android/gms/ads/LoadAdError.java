// Stand-in for the AdMob SDK (no ad network can be reached here): only the members this app calls.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
