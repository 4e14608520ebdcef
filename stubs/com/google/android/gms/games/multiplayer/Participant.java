// Stand-in for a Play Games room participant (play-services-games, not served here). The server
// side keeps the player's id and room config beside it.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

public class Participant {
    public final String participantId;
    public final String playerId;
    public final RoomConfig config;
    private final String displayName;

    public Participant(String playerId, String displayName, RoomConfig config) {
        this.participantId = idOf(playerId);
        this.playerId = playerId;
        this.displayName = displayName;
        this.config = config;
    }

    /** The participant id that the server gives a player in any room. */
    public static String idOf(String playerId) {
        return "p_" + playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
