// Stand-in for a Play Games invitation (play-services-games, not served here). The server side
// keeps the invited player and the room beside it.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.realtime.Room;

public class Invitation implements Parcelable {
    private final String invitationId;
    private final Participant inviter;
    public final String invitedPlayerId;
    public final Room room;

    public Invitation(String invitationId, Participant inviter, String invitedPlayerId, Room room) {
        this.invitationId = invitationId;
        this.inviter = inviter;
        this.invitedPlayerId = invitedPlayerId;
        this.room = room;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invitationId);
    }
}
