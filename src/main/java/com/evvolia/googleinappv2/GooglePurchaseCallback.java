package com.evvolia.googleinappv2;

/**
 * What GoogleInapp reports back. Indexes are the product's position in the ids it was given.
 */
public interface GooglePurchaseCallback {
    void inappConsumeFailed();

    void inappFinishFailed();

    void inappPriceInfo(String prices);

    void purchaseFinished(int idx);

    void purchaseConsumed(int idx);
}
