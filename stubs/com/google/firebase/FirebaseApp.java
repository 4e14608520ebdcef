// Stand-in for Firebase's app (firebase-common; Firebase is not served here and its servers can't
// be had).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        System.out.println("Firebase: app initialised for " + context.getPackageName());
        return new FirebaseApp();
    }
}
