// Stand-in for the Play Store's billing service, which can't be had here. It sells the products of
// catalogue.properties and answers unpaid: only a test's own call to pay makes a product owned,
// and only then does getBuyIntent open a buy screen. Owned purchases are kept in the application's
// preferences, as the store keeps them for the account.
package com.android.vending.billing;

import android.app.AppGlobals;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class StandInStore implements IInAppBillingService {
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_NOT_OWNED = 8;

    private static SharedPreferences owned() {
        return AppGlobals.getInitialApplication().getSharedPreferences("stand_in_store", Context.MODE_PRIVATE);
    }

    private static Properties catalogue() {
        Properties catalogue = new Properties();
        try (InputStream in = StandInStore.class.getResourceAsStream("catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return catalogue;
    }

    /** A test's own call: pays for the product, which the store then holds as owned. */
    public static void pay(String sku) {
        Context app = AppGlobals.getInitialApplication();
        try {
            JSONObject purchase = new JSONObject()
                    .put("packageName", app.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString());
            owned().edit().putString(sku, purchase.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Properties catalogue = catalogue();
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                try {
                    // Each entry here has only productId, type and price; the Play Store also
                    // gives title, description, price_amount_micros and price_currency_code.
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", catalogue.getProperty(sku)).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** Unpaid products are refused as cancelled; a paid one opens the buy screen with its purchase. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        System.out.println("Billing: buy " + sku + " with payload " + developerPayload);
        Bundle answer = new Bundle();
        String purchase = owned().getString(sku, null);
        // Here only a paid product gets a buy screen and any other is answered USER_CANCELED,
        // while the Play Store offers unowned products and answers an owned one with
        // ITEM_ALREADY_OWNED (7).
        if (purchase == null) {
            answer.putInt("RESPONSE_CODE", USER_CANCELED);
        } else {
            // INAPP_DATA_SIGNATURE is left empty here, where the Play Store signs the purchase
            // data with the developer's key.
            Intent buyScreen = new Intent(ACTION_BUY)
                    .putExtra("RESPONSE_CODE", OK)
                    .putExtra("INAPP_PURCHASE_DATA", purchase)
                    .putExtra("INAPP_DATA_SIGNATURE", "");
            answer.putInt("RESPONSE_CODE", OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(AppGlobals.getInitialApplication(), 0, buyScreen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchases = new ArrayList<String>();
        for (Object purchase : owned().getAll().values())
            purchases.add((String) purchase);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        // Only this list is given, and type and continuationToken are ignored; the Play Store also
        // returns the item and signature lists.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, ?> purchase : owned().getAll().entrySet()) {
            try {
                if (new JSONObject((String) purchase.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                    owned().edit().remove(purchase.getKey()).commit();
                    System.out.println("Billing: consumed " + purchase.getKey());
                    return OK;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return ITEM_NOT_OWNED;
    }
}
