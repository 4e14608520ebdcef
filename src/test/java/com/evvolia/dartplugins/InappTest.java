/*
 * Tests CustomActivity's in-app billing against StandInStore. Prices are fetched and forwarded to
 * Unity. A purchase opens a buy screen through an IntentSender. The buy screen's answer is then
 * fed back to onActivityResult, where it is consumed and reported. Results are read from the
 * messages UnityPlayer recorded, so most tests clear UnityPlayer.messages after launch to check
 * only what follows.
 */
package com.evvolia.dartplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StandInStore;
import com.evvolia.googleinappv2.GoogleInapp;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.Arrays;
import java.util.List;

public class InappTest extends UnityCase {
    /**
     * The product that StandInStore.pay marks as paid, and the name the "Billing: consumed" output
     * carries once the purchase is used up.
     */
    static final String PRODUCT = "com.evvolia.dart_continue_3000";

    /**
     * Purchase results arrive on ReceiveMessageInt, for example "116|0" after a successful
     * consume; codes such as 117 go to ReceiveMessage instead.
     */
    static List<String> results() {
        return sent("SocialManagerAndroid ReceiveMessageInt");
    }

    /** Launches and waits until the billing helper has reported the prices. */
    void launchWithPrices() throws InterruptedException {
        launch();
        // The prices may not be ready right after launch, so each poll asks for them again until
        // the last message no longer ends in "|null".
        waitFor(() -> {
            activity.getInappPrices();
            return !messages().get(messages().size() - 1).endsWith("|null");
        });
    }

    /** Buys the first product and gives the buy screen that opens for it. */
    Intent buyScreen() {
        activity.purchase(0);
        // purchase opens its screen through an IntentSender, so the request code is read from the
        // shadow's last IntentSender request; the intent it opened is then read as the next
        // started activity.
        IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(GoogleInapp.REQUEST_CODE, request.requestCode);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(StandInStore.ACTION_BUY, screen.getAction());
        // The returned intent is what the tests hand back as the buy screen's result data, with
        // its INAPP_PURCHASE_DATA extra.
        return screen;
    }

    @Test
    public void pricesGoToUnity() throws Exception {
        launchWithPrices();
        List<String> prices = sent("SocialManagerAndroid ReceiveMessageString");
        assertEquals("115|\u20a93,300", prices.get(prices.size() - 1));
    }

    @Test
    public void purchaseIsRefusedUnpaidAndConsumedOncePaid() throws Exception {
        launchWithPrices();
        // Clears the launch and price messages so codes() holds only what the unpaid purchase
        // sends.
        UnityPlayer.messages.clear();
        activity.purchase(0);
        assertEquals(Arrays.asList("117"), codes());

        // Paying before the buy screen is answered makes the purchase one the store can consume.
        StandInStore.pay(PRODUCT);
        activity.onActivityResult(GoogleInapp.REQUEST_CODE, Activity.RESULT_OK, buyScreen());
        waitFor(() -> !results().isEmpty());
        assertEquals(Arrays.asList("116|0"), results());
        assertTrue(printed.toString().contains("Billing: consumed " + PRODUCT));
    }

    @Test
    public void purchasePaidBeforeStartIsRestored() throws Exception {
        // Paid before launch, so the start-up query alone finds the owned purchase and consumes it
        // without any buy screen, giving the same "116|0".
        StandInStore.pay(PRODUCT);
        launch();
        waitFor(() -> !results().isEmpty());
        assertEquals(Arrays.asList("116|0"), results());
    }

    @Test
    public void purchaseRules() throws Exception {
        launchWithPrices();
        UnityPlayer.messages.clear();
        // An index past the product list does nothing.
        activity.purchase(1);
        assertTrue(messages().isEmpty());

        // A buy screen answered RESULT_CANCELED sends 117.
        StandInStore.pay(PRODUCT);
        // Even a paid product gives 117 when the screen is answered RESULT_CANCELED.
        activity.onActivityResult(GoogleInapp.REQUEST_CODE, Activity.RESULT_CANCELED, buyScreen());
        assertTrue(codes().contains("117"));

        // A purchase whose token the store doesn't hold fails to consume: 117.
        UnityPlayer.messages.clear();
        Intent answer = buyScreen();
        // The regex swaps only the purchaseToken value inside the purchase JSON, so the data stays
        // well-formed but names a token StandInStore doesn't hold.
        answer.putExtra("INAPP_PURCHASE_DATA", answer.getStringExtra("INAPP_PURCHASE_DATA").replaceAll("\"purchaseToken\":\"[^\"]*\"", "\"purchaseToken\":\"forged\""));
        activity.onActivityResult(GoogleInapp.REQUEST_CODE, Activity.RESULT_OK, answer);
        waitFor(() -> !codes().isEmpty());
        assertEquals(Arrays.asList("117"), codes());
        // The failed consume sends no ReceiveMessageInt result at all.
        assertTrue(results().isEmpty());
    }
}
