/*
 * Wraps the AIDL billing service for one package and the "inapp" type. Callers must construct it,
 * call startSetup and wait for a successful setup result, because launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync each check mSetupDone and throw IllegalStateException until
 * it is true. A purchase keeps its request code and listener until the host activity passes its
 * onActivityResult arguments to handleActivityResult, which delivers the answer once and clears
 * the listener. Queries and consumes post their IabResult outcomes through mMainHandler, with
 * negative codes for the helper's own failures. dispose unbinds the service and returns the helper
 * to its not-set-up state.
 */
package com.evvolia.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, API version 3, for "inapp" products. Queries and
 * consumes run on a background thread and answer on the main thread.
 */
public class IabHelper {
    final String TAG = "IabHelper";

    /**
     * Codes the service returns; 3 also stands in for a failed bind in startSetup.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own failures
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * These are negative so they never match a service code, and isSuccess is false for each of
     * them.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Called from onServiceConnected, or from inside startSetup itself when the bind fails.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Called inside launchPurchaseFlow when the flow cannot start, otherwise from
     * handleActivityResult; the purchase is null unless the result is a success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Called on the main thread once per purchase, in the order the purchases were given.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        /**
         * Called on the main thread once after every purchase, with results index-aligned to the
         * purchases.
         */
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    Context mContext;
    String mGameId;
    String mGameType;
    boolean mDebugLog = false;
    boolean mSetupDone = false;

    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Tied to the main looper at construction, so the helper can be built on any thread and still
     * answer on the main one.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    // The purchase flow under way
    int mRequestCode;
    /**
     * Non-null only while a purchase flow is waiting for its answer.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String gameId, String gameType) {
        // The application context is kept, so the bind belongs to the application rather than to
        // the passed context.
        mContext = ctx.getApplicationContext();
        mGameId = gameId;
        mGameType = gameType;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the billing service and reports whether it supports "inapp" products.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // Only an OK response sets up the helper; any other code leaves every later
                    // operation throwing.
                    mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                    logDebug("Billing supported: " + mSetupDone);
                    // The listener gets the raw response, so callers check isSuccess rather than
                    // assume setup worked.
                    listener.onIabSetupFinished(new IabResult(response, "Checking billing v3 support"));
                } catch (RemoteException e) {
                    // A remote failure leaves mSetupDone false.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // An explicit package is needed because Android rejects implicit intents for bindService
        // from API 21 on.
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false no connection will come, so the listener is answered
        // synchronously with code 3.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    public void dispose() {
        mSetupDone = false;
        // Dispose may be called before or after a failed setup; it unbinds only when a connection
        // exists.
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        // A purchase answer arriving after dispose then makes handleActivityResult return false.
        mPurchaseListener = null;
    }

    /**
     * Starts the buy screen for the product, for the given request code. A refusal is reported to
     * the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Throws before the try, so the IllegalStateException reaches the caller rather than the
        // listener.
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // Bundle.getInt gives 0 for a missing key, which reads as OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            mRequestCode = requestCode;
            // Both are stored before the screen starts, so handleActivityResult can match its
            // answer.
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clears the listener stored just above, so a later result with this code is not
            // delivered.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        } catch (RemoteException e) {
            // getBuyIntent throws before the listener is stored, so nothing needs clearing here.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the buy screen's answer for the flow under way; any other request code returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code or no flow under way returns false, so the caller handles that
        // result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a repeated result for the same code returns false.
        mPurchaseListener = null;

        // Null data counts as a bad response; a missing RESPONSE_CODE extra defaults to OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        IabResult result;
        Purchase purchase = null;
        // For example, RESULT_OK with response 0 and no purchase data falls to the last branch and
        // gives -1002, while RESULT_OK with response 7 gives 7.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                purchase = new Purchase(purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled");
        } else {
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Problem purchasing item");
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Reads the owned purchases and, when asked, the given products' details. Before setup it
     * throws IllegalStateException.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        // Checked on the caller's thread before any thread starts.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The inventory reaches the listener even on failure, holding whatever was read
                // before the failure.
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(inv);
                    // Product details are read only when asked and the purchases query succeeded.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
                        response = querySkuDetails(inv, moreSkus);
                    result = new IabResult(response, "Inventory refresh");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        // Wraps the one purchase so the per-purchase listener gets exactly one call.
        consumeAsyncInternal(Collections.singletonList(purchase), listener, null);
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        consumeAsyncInternal(purchases, null, listener);
    }

    /**
     * The public overloads pass exactly one non-null listener.
     */
    void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener, final OnConsumeMultiFinishedListener multiListener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                // Purchases are consumed one after another on this thread, keeping their order.
                for (final Purchase purchase : purchases) {
                    final IabResult result = consume(purchase);
                    results.add(result);
                    if (singleListener != null) {
                        // Each purchase's result is posted as soon as it is consumed, before the
                        // next consume starts.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                singleListener.onConsumeFinished(purchase, result);
                            }
                        });
                    }
                }
                if (multiListener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted after all per-purchase work, with the same list the caller
                            // passed in.
                            multiListener.onConsumeMultiFinished(purchases, results);
                        }
                    });
                }
            }
        }).start();
    }

    IabResult consume(Purchase purchase) {
        try {
            // The token comes from the purchase JSON parsed in Purchase.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            logDebug("Consumed " + purchase.getSku() + ": " + response);
            return new IabResult(response, "Consuming " + purchase.getSku());
        } catch (RemoteException e) {
            // A remote failure becomes a result for this purchase, and a multi-consume goes on to
            // the next one.
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase);
        }
    }

    /**
     * Reads owned purchases page by page; a non-empty continuation token asks for the next page.
     */
    int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // A failure on a later page returns its code with earlier pages already in the
            // inventory.
            if (response != BILLING_RESPONSE_RESULT_OK)
                return response;
            for (String purchaseData : ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
                inv.addPurchase(new Purchase(purchaseData));
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        Bundle querySkus = new Bundle();
        // Copied because putStringArrayList takes an ArrayList; all ids go in one request.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        int response = skuDetails.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK)
            return response;
        for (String details : skuDetails.getStringArrayList("DETAILS_LIST"))
            inv.addSkuDetails(new SkuDetails(details));
        return BILLING_RESPONSE_RESULT_OK;
    }

    void checkSetupDone(String operation) {
        // The operation name serves only in the exception message.
        if (!mSetupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    void logDebug(String msg) {
        // Logs only after enableDebugLogging(true).
        if (mDebugLog)
            Log.d(TAG, msg);
    }
}
