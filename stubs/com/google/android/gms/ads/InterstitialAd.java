package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Play services' InterstitialAd (com.google.android.gms.ads). No ad ever
 * loads, so isLoaded() stays false and the screens go on without one.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * This does nothing here; in Play services it shows a loaded ad full screen.
     */
    public void show() {
    }
}
