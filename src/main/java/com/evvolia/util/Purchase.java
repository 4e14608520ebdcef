/*
 * Parses the billing service's purchase JSON, keeping the product id and token that IabHelper
 * files and consumes it by; a missing field throws JSONException, and toString shows the whole
 * original JSON.
 */
package com.evvolia.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service describes it in its purchase JSON.
 */
public class Purchase {
    String mOriginalJson;
    String mSku;
    String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
