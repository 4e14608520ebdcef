// Stand-in for AdMob's banner view (play-services-ads, not served here; the ad service can't be
// had): an empty frame of the ad's size that prints each ad request it is given.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        setMinimumWidth(size.getWidthInPixels(getContext()));
        setMinimumHeight(size.getHeightInPixels(getContext()));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        System.out.println("AdMob: load ad " + adUnitId + " for test devices " + request.testDevices);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
