// Stand-in for Play Games' real-time multiplayer client (play-services-games, not served here) and
// for the game's server behind it, which can't be had: one in-process server, so that the players
// of this process meet. Its callbacks go out on the main looper, as the real service's do.
package com.google.android.gms.games;

import android.app.AppGlobals;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayerClient {
    public static final String ACTION_SHOW_WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";

    public interface ReliableMessageSentCallback {
    }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<Room> rooms = new ArrayList<Room>();
    static final List<Invitation> invitations = new ArrayList<Invitation>();
    static final Map<String, InvitationCallback> invitationCallbacks = new HashMap<String, InvitationCallback>();
    private static Context process = null;
    private static int lastId = 0;

    private final Player player;

    RealTimeMultiplayerClient(Player player) {
        this.player = player;
    }

    /** The server's state, under its lock. The players of an ended process are gone with it. */
    static Object server() {
        synchronized (rooms) {
            if (process != AppGlobals.getInitialApplication()) {
                process = AppGlobals.getInitialApplication();
                rooms.clear();
                invitations.clear();
                invitationCallbacks.clear();
            }
        }
        return rooms;
    }

    /** Auto-match joins a room that waits for one, else opens one; invited players get an invitation. */
    public void create(RoomConfig config) {
        synchronized (server()) {
            Room room = null;
            if (config.autoMatchCriteria != null) {
                for (Room waiting : rooms)
                    if (waiting.autoMatching && waiting.participants.size() == 1 && waiting.getParticipantId(player.getPlayerId()) == null)
                        room = waiting;
            }
            if (room == null) {
                room = new Room("room_" + (++lastId), config.autoMatchCriteria != null);
                rooms.add(room);
            } else {
                room.autoMatching = false;
            }
            Participant inviter = enter(room, config, true);
            for (String invited : config.invitedPlayerIds) {
                final Invitation invitation = new Invitation("invitation_" + (++lastId), inviter, invited, room);
                invitations.add(invitation);
                final InvitationCallback callback = invitationCallbacks.get(invited);
                if (callback != null)
                    main.post(() -> callback.onInvitationReceived(invitation));
            }
        }
    }

    public void join(RoomConfig config) {
        synchronized (server()) {
            Invitation invitation = take(config.invitationId);
            if (invitation == null) {
                // Any status but 0 is a failure: the invitation is gone.
                main.post(() -> config.roomUpdateCallback.onJoinedRoom(1, null));
                return;
            }
            enter(invitation.room, config, false);
        }
    }

    public Task<Void> declineInvitation(String invitationId) {
        synchronized (server()) {
            Invitation invitation = take(invitationId);
            if (invitation != null) {
                List<String> declined = Collections.singletonList(Participant.idOf(player.getPlayerId()));
                for (Participant p : invitation.room.participants)
                    main.post(() -> p.config.roomStatusUpdateCallback.onPeerDeclined(invitation.room, declined));
            }
        }
        return Tasks.forResult(null);
    }

    /** The leaver gets onLeftRoom; the others are told that the peer left and disconnected. */
    public Task<Void> leave(RoomConfig config, String roomId) {
        synchronized (server()) {
            Room room = find(roomId);
            Participant me = room == null ? null : room.getParticipant(Participant.idOf(player.getPlayerId()));
            if (me != null) {
                room.participants.remove(me);
                List<String> gone = Collections.singletonList(me.participantId);
                for (Participant p : room.participants) {
                    main.post(() -> {
                        p.config.roomStatusUpdateCallback.onPeerLeft(room, gone);
                        p.config.roomStatusUpdateCallback.onPeersDisconnected(room, gone);
                    });
                }
                if (room.participants.isEmpty())
                    rooms.remove(room);
            }
        }
        main.post(() -> config.roomUpdateCallback.onLeftRoom(0, roomId));
        return Tasks.forResult(null);
    }

    public Task<Integer> sendReliableMessage(byte[] data, String roomId, String participantId, ReliableMessageSentCallback callback) {
        synchronized (server()) {
            Room room = find(roomId);
            Participant to = room == null ? null : room.getParticipant(participantId);
            if (to != null) {
                RealTimeMessage message = new RealTimeMessage(data.clone());
                // The message goes straight to the recipient's listener and the
                // ReliableMessageSentCallback is never called, unlike Play Games, which reports
                // each reliable message's delivery through it.
                main.post(() -> to.config.messageReceivedListener.onRealTimeMessageReceived(message));
            }
            return Tasks.forResult(++lastId);
        }
    }

    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        // minParticipantsToStart is ignored here, whereas the Play Games waiting room uses it to
        // decide when the game may start.
        return Tasks.forResult(new Intent(ACTION_SHOW_WAITING_ROOM).putExtra("room", room.getRoomId()));
    }

    /** The picker answers with "players", the chosen player ids, and the auto-match range. */
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
        // minPlayers and maxPlayers are ignored and the picker gets no limits, unlike Play Games,
        // whose picker keeps the choice within them.
        return Tasks.forResult(new Intent(ACTION_SELECT_OPPONENTS));
    }

    /** Once two players are in, both are told of each other and connected. */
    private Participant enter(Room room, RoomConfig config, boolean created) {
        Participant me = new Participant(player.getPlayerId(), player.getDisplayName(), config);
        room.participants.add(me);
        main.post(() -> {
            if (created)
                config.roomUpdateCallback.onRoomCreated(0, room);
            else
                config.roomUpdateCallback.onJoinedRoom(0, room);
        });
        // Peers are connected only when the second participant enters, so a third gets no
        // connection callbacks, whereas Play Games real-time rooms take up to eight players.
        if (room.participants.size() == 2) {
            for (Participant p : room.participants) {
                List<String> peers = room.getParticipantIds();
                peers.remove(p.participantId);
                main.post(() -> {
                    p.config.roomStatusUpdateCallback.onPeerJoined(room, peers);
                    p.config.roomStatusUpdateCallback.onConnectedToRoom(room);
                    p.config.roomStatusUpdateCallback.onPeersConnected(room, peers);
                    p.config.roomUpdateCallback.onRoomConnected(0, room);
                });
            }
        }
        return me;
    }

    private static Room find(String roomId) {
        for (Room room : rooms)
            if (room.getRoomId().equals(roomId))
                return room;
        return null;
    }

    private static Invitation take(String invitationId) {
        for (Invitation invitation : invitations) {
            if (invitation.getInvitationId().equals(invitationId)) {
                invitations.remove(invitation);
                return invitation;
            }
        }
        return null;
    }
}
