// Stand-in for Play Games' room config (play-services-games, not served here).
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Public final fields carry the settings, whereas Play Games' RoomConfig is abstract and offers
 * getters, with getInvitedPlayerIds returning a String array.
 */
public class RoomConfig {
    public final RoomUpdateCallback roomUpdateCallback;
    public final RoomStatusUpdateCallback roomStatusUpdateCallback;
    public final OnRealTimeMessageReceivedListener messageReceivedListener;
    public final String invitationId;
    public final ArrayList<String> invitedPlayerIds;
    public final Bundle autoMatchCriteria;

    private RoomConfig(Builder b) {
        roomUpdateCallback = b.roomUpdateCallback;
        roomStatusUpdateCallback = b.roomStatusUpdateCallback;
        messageReceivedListener = b.messageReceivedListener;
        invitationId = b.invitationId;
        invitedPlayerIds = b.invitedPlayerIds;
        autoMatchCriteria = b.autoMatchCriteria;
    }

    public static Builder builder(RoomUpdateCallback callback) {
        return new Builder(callback);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static final class Builder {
        private final RoomUpdateCallback roomUpdateCallback;
        private RoomStatusUpdateCallback roomStatusUpdateCallback;
        private OnRealTimeMessageReceivedListener messageReceivedListener;
        private String invitationId;
        private final ArrayList<String> invitedPlayerIds = new ArrayList<String>();
        private Bundle autoMatchCriteria;

        private Builder(RoomUpdateCallback callback) {
            roomUpdateCallback = callback;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            messageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            roomStatusUpdateCallback = callback;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
