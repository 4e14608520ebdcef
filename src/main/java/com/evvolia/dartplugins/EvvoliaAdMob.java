package com.evvolia.dartplugins;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Banner, middle and interstitial AdMob ads over the activity's content view. Unity calls from its
 * own thread, so view work runs on the activity's UI thread.
 */
public class EvvoliaAdMob {

    private Activity _activity = null;

    private AdView _banner = null;
    private AdView _middle = null;
    private InterstitialAd _full = null;

    public EvvoliaAdMob(Activity activity) {
        _activity = activity;
    }

    /**
     * The banner takes at most limitSize of a screen designSize high, in the game's design units.
     * A taller one is scaled down towards the edge that its gravity names.
     */
    public void createBannerAd(final AdSize size, final int gravity, final String adUnitId, final String uIds, final int limitSize, final int designSize) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _banner = addAdView(_banner, size, gravity, adUnitId, uIds);

                int height = size.getHeightInPixels(_activity);
                int limit = limitSize * _activity.getResources().getDisplayMetrics().heightPixels / designSize;
                if (height > limit) {
                    int width = size.getWidthInPixels(_activity);
                    int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    _banner.setPivotX(horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? width : width / 2f);
                    _banner.setPivotY(vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? height : height / 2f);
                    _banner.setScaleX((float) limit / height);
                    _banner.setScaleY((float) limit / height);
                }
            }
        });
    }

    public void createMiddleAd(final AdSize size, final int gravity, final String adUnitId, final String uIds) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _middle = addAdView(_middle, size, gravity, adUnitId, uIds);
            }
        });
    }

    public void createFullAd(final String adUnitId, final String uIds) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _full = new InterstitialAd(_activity);
                _full.setAdUnitId(adUnitId);
                // The next interstitial loads once this one is closed.
                _full.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        _full.loadAd(makeRequest(uIds));
                    }
                });
                _full.loadAd(makeRequest(uIds));
            }
        });
    }

    public void bannerOnlyView(final boolean show) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisible(_banner, show);
            }
        });
    }

    public void middleOnlyView(final boolean show) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisible(_middle, show);
            }
        });
    }

    /**
     * Shows the interstitial only once it has loaded.
     */
    public void fullOnlyView() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_full != null && _full.isLoaded())
                    _full.show();
            }
        });
    }

    public void pause() {
        if (_banner != null) _banner.pause();
        if (_middle != null) _middle.pause();
    }

    public void resume() {
        if (_banner != null) _banner.resume();
        if (_middle != null) _middle.resume();
    }

    public void destroy() {
        if (_banner != null) _banner.destroy();
        if (_middle != null) _middle.destroy();
    }

    /**
     * Replaces the old view of its kind with a hidden one at the given gravity, and loads its ad.
     */
    private AdView addAdView(AdView old, AdSize size, int gravity, String adUnitId, String uIds) {
        FrameLayout layout = (FrameLayout) _activity.findViewById(android.R.id.content);
        if (old != null) {
            layout.removeView(old);
            old.destroy();
        }
        AdView adView = new AdView(_activity);
        adView.setAdSize(size);
        adView.setAdUnitId(adUnitId);
        adView.setVisibility(View.GONE);
        layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        adView.loadAd(makeRequest(uIds));
        return adView;
    }

    /**
     * uIds is a comma-separated list of test device ids.
     */
    private AdRequest makeRequest(String uIds) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (uIds != null) {
            for (String id : uIds.split(",")) {
                if (id.trim().length() > 0)
                    builder.addTestDevice(id.trim());
            }
        }
        return builder.build();
    }

    /**
     * Does nothing before the view's create has run.
     */
    private void setVisible(View view, boolean show) {
        if (view != null)
            view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
