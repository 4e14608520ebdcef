// Stand-in for Firebase Cloud Messaging (firebase-messaging, not served here; its servers can't be
// had): prints each topic change it receives.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public Task<Void> subscribeToTopic(String topic) {
        System.out.println("Firebase Messaging: subscribe to " + topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        System.out.println("Firebase Messaging: unsubscribe from " + topic);
        return Tasks.forResult(null);
    }
}
