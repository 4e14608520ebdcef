// Stand-in for AdMob's AdListener (play-services-ads, not served here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
