/*
 * Checks CrossManager against a launched CustomActivity, with each test calling init first. The
 * tests cover the settings string init sends to Unity, opening a market link, toasts, and the
 * country and language lookups. They also cover Firebase topic and analytics calls, whose effect
 * shows only in the printed output.
 */
package com.evvolia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evvolia.dartplugins.UnityCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

public class CrossManagerTest extends UnityCase {
    final CrossManager cross = new CrossManager();

    @Test
    public void initSendsThePushUrlOrTheNotificationLink() {
        launch(new Intent().putExtra("push_url", "http://notice.example/push"));
        cross.init(activity, "AOS", "png", "hd", CrossManager.NOTI_ORIENT_VERTICAL);
        launch();
        cross.init(activity, "AOS", "png", "hd", CrossManager.NOTI_ORIENT_HORIZONTAL);
        // With push_url the link is passed through and the last field is 1; without it the
        // notification json link is sent with 0. The fourth field follows the orientation: 0 for
        // vertical, 1 for horizontal.
        assertEquals(Arrays.asList("AOS|png|hd|0|com.evvolia.dartplugins|http://notice.example/push|1",
                "AOS|png|hd|1|com.evvolia.dartplugins|http://notice.example/Game_Notification/game_notification.json|0"),
                sent("CrossManager NativeCrossSet"));
    }

    @Test
    public void marketToastCountryAndLanguage() {
        launch();
        cross.init(activity, "AOS", "png", "hd", 0);
        CrossManager.cross_goMarketApp(0, "com.evvolia.bowling");
        // An empty text shows no toast, so the count stays 0.
        CrossManager.cross_makeToast("");
        idle();
        assertEquals("market://details?id=com.evvolia.bowling", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(0, ShadowToast.shownToastCount());
        CrossManager.cross_makeToast("hi");
        idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        assertEquals("us", CrossManager.cross_getCountry());
        Locale.setDefault(Locale.US);
        // With Locale.US the language comes back as language and country joined by an underscore,
        // "en_US".
        assertEquals("en_US", CrossManager.cross_getLanguage());
    }

    @Test
    public void topicsAndAnalyticsReachFirebase() {
        launch();
        cross.init(activity, "AOS", "png", "hd", 0);
        CrossManager.cross_setSubscribeTopic("news");
        CrossManager.cross_setUnsubscribeTopic("news");
        // Parameters arrive as a JSON array of key/value objects and are printed as one map, here
        // {mode=501, stage=3}.
        CrossManager.cross_sendAnalytics("stage_clear", "[{\"key\":\"stage\",\"value\":\"3\"},{\"key\":\"mode\",\"value\":\"501\"}]");
        // Malformed JSON such as "{" leads to no printed event.
        CrossManager.cross_sendAnalytics("broken", "{");
        String out = printed.toString();
        assertTrue(out.contains("Firebase: app initialised for com.evvolia.dartplugins"));
        assertTrue(out.contains("Firebase Messaging: subscribe to news"));
        assertTrue(out.contains("Firebase Messaging: unsubscribe from news"));
        assertTrue(out.contains("Firebase Analytics: event stage_clear {mode=501, stage=3}"));
        assertTrue(!out.contains("event broken"));
    }
}
