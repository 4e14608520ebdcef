// Stand-in for a Play Games real-time room (play-services-games, not served here), as the
// in-process server keeps it.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A concrete class with public, mutable participants and autoMatching fields, whereas Play Games'
 * Room is an interface offering only getters.
 */
public class Room {
    private final String roomId;
    public final List<Participant> participants = new CopyOnWriteArrayList<Participant>();
    /** Waiting for an auto-matched player to fill it. */
    public boolean autoMatching;

    public Room(String roomId, boolean autoMatching) {
        this.roomId = roomId;
        this.autoMatching = autoMatching;
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (Participant p : participants)
            ids.add(p.participantId);
        return ids;
    }

    public String getParticipantId(String playerId) {
        for (Participant p : participants)
            if (p.playerId.equals(playerId))
                return p.participantId;
        return null;
    }

    public Participant getParticipant(String participantId) {
        for (Participant p : participants)
            if (p.participantId.equals(participantId))
                return p;
        return null;
    }
}
