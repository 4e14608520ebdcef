/*
 * Checks, through the activity's banner, middle and interstitial methods, how ads land in the
 * content view: which AdView is visible, which gravity each gets, how far a tall banner is scaled,
 * and that a closed interstitial loads again. Each test launches the activity and calls idle()
 * before checking, so the posted ad work has run.
 */
package com.evvolia.dartplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AdMobTest extends UnityCase {

    /**
     * Lists AdView children in child order, so the view added first comes first.
     */
    List<AdView> adViews() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<AdView> views = new ArrayList<AdView>();
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof AdView)
                views.add((AdView) content.getChildAt(i));
        return views;
    }

    /**
     * Reads the gravity set in the FrameLayout parameters when the view was added.
     */
    static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    @Test
    public void bannerAndMiddleShowOneAtATime() {
        launch();
        // Gravity code 8 puts the banner at the bottom centre, with two test device ids and a
        // limit of 200 of 1280.
        activity.createBanner(8, "device1,device2", 200, 1280);
        activity.showBanner();
        idle();
        AdView banner = adViews().get(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, gravity(banner));
        // The comma-separated ids reach the request as two separate test devices.
        assertTrue(printed.toString().contains("ca-mb-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID for test devices [device1, device2]"));

        activity.createMiddle(5, "");
        activity.showMiddle();
        idle();
        // The middle view was added after the banner, so it is the second AdView.
        AdView middle = adViews().get(1);
        // Showing the middle hides the banner.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, middle.getVisibility());
        activity.hideMiddle();
        idle();
        assertEquals(View.GONE, middle.getVisibility());
        activity.showBanner();
        // Show and hide run before the same idle, and the later call wins.
        activity.hideBanner();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsOnceLoadedAndReloads() {
        launch();
        activity.createInterstitial("device1");
        idle();
        activity.showInterstitial();
        idle();
        String out = printed.toString();
        assertTrue(out.contains("show interstitial ca-mb-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID"));
        // The closed interstitial makes way for a new one.
        assertTrue(out.indexOf("load interstitial") < out.lastIndexOf("load interstitial"));
    }

    @Test
    public void gravityCodesFollowTheKeypad() {
        launch();
        // Codes follow a keypad, 1 top left to 9 bottom right, with 0 and 10 both at top centre.
        int[] expected = {
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                Gravity.TOP | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER,
                Gravity.BOTTOM | Gravity.RIGHT, Gravity.TOP | Gravity.CENTER_HORIZONTAL};
        for (int code = 0; code <= 10; code++) {
            activity.createMiddle(code, "");
            idle();
            assertEquals("code " + code, expected[code], gravity(adViews().get(0)));
        }
        // Each createMiddle replaces the previous middle view, so eleven calls leave one AdView.
        assertEquals(1, adViews().size());
    }

    @Test
    public void bannerIsScaledDownToItsLimitOnly() {
        launch();
        // The screen is 470 px high and the smart banner 50 px: a limit of 200/1280 leaves it as it is.
        activity.createBanner(8, "", 200, 1280);
        idle();
        // The limit is 200 * 470 / 1280 = 73 px by integer division, above the 50 px banner, so
        // the scale stays 1.
        assertEquals(1f, adViews().get(0).getScaleY(), 0.001f);
        // 100/1280 of 470 px is 36 px, scaled towards the bottom edge.
        activity.createBanner(8, "", 100, 1280);
        idle();
        AdView banner = adViews().get(0);
        // 100 * 470 / 1280 truncates 36.7 to 36, giving a scale of 36/50 = 0.72.
        assertEquals(36f / 50, banner.getScaleY(), 0.001f);
        // Bottom gravity puts the pivot at the full 50 px height.
        assertEquals(50f, banner.getPivotY(), 0.001f);
    }
}
