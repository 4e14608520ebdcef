// Stand-in for Play Games' invitations client (play-services-games, not served here): the
// in-process server (see RealTimeMultiplayerClient) keeps each player's callback and invitations.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class InvitationsClient {
    /** The inbox lists the player's invitations in "invitations" and answers with the chosen one in "invitation". */
    public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";

    private final Player player;

    InvitationsClient(Player player) {
        this.player = player;
    }

    public void registerInvitationCallback(InvitationCallback callback) {
        synchronized (RealTimeMultiplayerClient.server()) {
            RealTimeMultiplayerClient.invitationCallbacks.put(player.getPlayerId(), callback);
        }
    }

    public Task<Intent> getInvitationInboxIntent() {
        ArrayList<Invitation> mine = new ArrayList<Invitation>();
        synchronized (RealTimeMultiplayerClient.server()) {
            for (Invitation invitation : RealTimeMultiplayerClient.invitations)
                if (invitation.invitedPlayerId.equals(player.getPlayerId()))
                    mine.add(invitation);
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_INVITATIONS).putParcelableArrayListExtra("invitations", mine));
    }
}
