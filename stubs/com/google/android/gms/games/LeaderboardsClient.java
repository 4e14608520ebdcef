// Stand-in for Play Games' leaderboards client (play-services-games, not served here; the games
// service can't be had): prints the scores it receives.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";

    public Task<Intent> getLeaderboardIntent(String id) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboard", id));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }

    public void submitScore(String id, long score) {
        System.out.println("Play Games: score " + score + " submitted to " + id);
    }
}
