// Stand-in for Play Games' achievements client (play-services-games, not served here; the games
// service can't be had): prints what it receives, and refuses an empty achievement id, as the
// service refuses an id that it doesn't know.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public Task<Void> unlockImmediate(String id) {
        System.out.println("Play Games: unlock achievement " + id);
        return id.isEmpty() ? Tasks.<Void>forException(unknown()) : Tasks.<Void>forResult(null);
    }

    public Task<Boolean> setStepsImmediate(String id, int steps) {
        System.out.println("Play Games: achievement " + id + " set to " + steps + " steps");
        return id.isEmpty() ? Tasks.<Boolean>forException(unknown()) : Tasks.forResult(true);
    }

    private static Exception unknown() {
        return new IllegalArgumentException("no such achievement");
    }
}
