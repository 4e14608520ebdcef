// Stand-in for Firebase Analytics (firebase-analytics, not served here; its servers can't be had):
// prints each event it receives with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeMap;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<String, Object>();
        for (String key : params.keySet())
            values.put(key, params.get(key));
        System.out.println("Firebase Analytics: event " + name + " " + values);
    }
}
