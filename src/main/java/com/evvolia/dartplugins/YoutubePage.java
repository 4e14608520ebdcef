/*
 * Opens a fixed YouTube channel link with a view intent from the given activity, with no check
 * that any app can handle it.
 */
package com.evvolia.dartplugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the studio's YouTube channel.
 */
public class YoutubePage {

    static final String CHANNEL_URL = "https://www.youtube.com/@examplestudio";

    public static void openYoutubePage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_URL)));
    }
}
