// Stand-in for a Play Games player (play-services-games, not served here): id and display name
// come from the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
    private final String name;

    Player(GoogleSignInAccount account) {
        name = account.getDisplayName();
    }

    public String getPlayerId() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }
}
