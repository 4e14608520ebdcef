package com.evvolia.dartplugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * View intents on the public links of Google Play, the Naver App Store and ONE store (once SK's T
 * store). Each may return null, and then there is nothing to open: one that takes an activity when
 * no installed app opens its link, one that takes only a keyword or id when that is empty.
 */
public class callShop {

    // The studio's developer page on Google Play
    static final String DEVELOPER_ID = "examplestudio";

    public static Intent shopDeveloperSiteGoogle(Activity activity) {
        return ifOpened(activity, "market://dev?id=" + DEVELOPER_ID);
    }

    public static Intent shopSearchGoogle(String keyword) {
        return ifGiven("market://search?q=", keyword);
    }

    public static Intent shopProductGoogle(String packageName) {
        return ifGiven("market://details?id=", packageName);
    }

    public static Intent shopSearchNaver(String keyword) {
        return ifGiven("appstore://store?version=7&action=search&searchWord=", keyword);
    }

    public static Intent shopProductNaver(Activity activity, String packageName) {
        return ifOpened(activity, "appstore://store?version=7&action=view&packageName=" + Uri.encode(packageName));
    }

    public static Intent shopSearchOneStore(String keyword) {
        return ifGiven("onestore://common/search/", keyword);
    }

    public static Intent shopProductSK(Activity activity, String productId) {
        return ifOpened(activity, "onestore://common/product/" + Uri.encode(productId));
    }

    private static Intent ifGiven(String link, String value) {
        if (value == null || value.length() == 0)
            return null;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link + Uri.encode(value)));
    }

    private static Intent ifOpened(Activity activity, String link) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (it.resolveActivity(activity.getPackageManager()) == null)
            return null;
        return it;
    }
}
