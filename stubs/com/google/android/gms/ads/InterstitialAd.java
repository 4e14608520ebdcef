// Stand-in for AdMob's interstitial ad (play-services-ads, not served here; the ad service can't be
// had): a load is ready on the main looper, and a shown ad closes at once, as nobody watches it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        System.out.println("AdMob: load interstitial " + adUnitId + " for test devices " + request.testDevices);
        main.post(() -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        System.out.println("AdMob: show interstitial " + adUnitId);
        loaded = false;
        if (listener != null)
            main.post(() -> listener.onAdClosed());
    }
}
