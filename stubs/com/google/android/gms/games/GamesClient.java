// Stand-in for Play Games' games client (play-services-games, not served here): no invitation
// started the app, so there is no activation hint.
package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    public Task<Bundle> getActivationHint() {
        return Tasks.forResult(null);
    }
}
