/*
 * Runs a two-player real-time match through the Google Play Games real-time multiplayer API. It
 * creates or joins rooms (quick match, the invite screens, a stored invitation or one that
 * launched the app), relays game messages, and reports events to the game through static
 * CustomActivity calls. onConnect must run first, because it builds the clients that the room
 * methods dereference. Once a room exists, a worker thread polls shared fields every 100 ms.
 * During setup it waits until both sides have sent and received a 21-byte SYNCHRO packet, then
 * compares random four-byte rolls to pick the map and start; during play it sends pings and leaves
 * when the peer goes silent. Room callbacks, the message listener and the worker thread all read
 * and write the same plain fields, and _threadType selects what each tick does.
 */
package com.evvolia.dartplugins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GPGSMultiplay {
	private final String TAG = "GPGSMultiplay";
	Activity _activity = null;
	ProgressDialog _waitDialog = null;
	
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell the waiting
	 * room, the opponent picker and the invitation inbox apart.
	 */
	private final int RC_WAITROOM = 90006;
	private final int RC_INVITE = 90007;
	private final int RC_INVITE_INBOX = 90008;
	
	
	/**
	 * Kept after create or join because leftGame needs the same config, together with _roomID, to
	 * leave the room.
	 */
	private RoomConfig _roomConfig = null;													
	private RealTimeMultiplayerClient _realtimeMultiplayerClient = null;
	private InvitationsClient _invitationsClient = null;
	private String _myPlayerId = null;
	/**
	 * _myParticipantId is looked up in onConnectedToRoom from _myPlayerId; sendData uses it to
	 * skip sending to ourselves.
	 */
	private String _roomID = null, _myParticipantId = null;					
	private List<String> _participantIDs = null;
	private String _inviteID = null;
	
	/**
	 * Random roll used only to decide which side's map level both players use; the bytes are
	 * compared in order by checkUserLevel.
	 */
	private byte[] _myUserLevel = new byte[4];
	private byte[] _enemyUserLevel = new byte[4];
	private byte _myNetVersion = 0, _enemyNetVersion = 0;
	private byte _myMode = 0, _enemyMode = 0;
	private int _myMapLevel = 0, _enemyMapLevel = 0;
	private int _myWin = 0, _myLose = 0;
	/**
	 * _isSendInfo/_isReceivedInfo and _isSendRematch/_isReceivedRematch are the two halves of each
	 * handshake; the worker thread acts only when both halves of a pair are true.
	 */
	boolean _playing = false, _isSendInfo = false, _isReceivedInfo = false, _isSendRematch = false, _isReceivedRematch = false;
	public GPGSMultiplay(Activity activity){
		_activity = activity;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the waiting room returns OK, the info handshake starts: roll a new level and send
		// our SYNCHRO packet.
		if (requestCode == RC_WAITROOM) {
			if (resultCode == Activity.RESULT_OK) 
			{
				debugToast("start game onActivityResult");
				createUserLevel();
				sendMyInfo();
			}else if (resultCode == Activity.RESULT_CANCELED) 
			{
				// Stop the worker thread before leaving, so it does not act on a room that is
				// being torn down.
				_threadEnd = true;
				leftGame();
				CustomActivity.ShowToast("USER_CANCEL");
				debugToast("leave room with back button");
				DismissWaitDialog();
				CustomActivity.SendMessage(Def.TOUCH_RESTORE);
			}
			// the player left the waiting room
			else if (resultCode == 10005) {
				_threadEnd = true;
				leftGame();
				CustomActivity.ShowToast("EXIT_WAITING_ROOM");
				CustomActivity.SendMessage(Def.TOUCH_RESTORE);
				DismissWaitDialog();
			}
		}
		else if(requestCode == RC_INVITE_INBOX )
		{
			// A reconnect-required result signs the player out; it is not RESULT_OK, so the method
			// then restores touch and returns.
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) 
				CustomActivity.Instance._gpgs.signOut();
			if (resultCode != Activity.RESULT_OK) {
				CustomActivity.SendMessage(Def.TOUCH_RESTORE);
				return;
			}
			// The inbox returns the chosen invitation as the "invitation" extra; joining it
			// reports back through onJoinedRoom.
			Invitation invitation = data.getExtras().getParcelable("invitation");
			_roomConfig = makeBasicRoomConfigBuilder().setInvitationIdToAccept(invitation.getInvitationId())
					.build();
			_realtimeMultiplayerClient.join(_roomConfig);
			showWaitDialog();
		}
		else if (requestCode == RC_INVITE )
		{
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) 
				CustomActivity.Instance._gpgs.signOut();
			if (resultCode != Activity.RESULT_OK) {
				CustomActivity.SendMessage(Def.TOUCH_RESTORE);
				return;
			}
			final ArrayList<String> invites = data.getStringArrayListExtra("players");
			final int min_automatch_players = data.getIntExtra("min_automatch_players", 0);
			final int max_automatch_players = data.getIntExtra("max_automatch_players", 0);
			Bundle autoMatchCriteria = null;
			// Auto-match criteria are added only when the picker asked for at least one
			// auto-matched player; with only named invitees the room has none. The exclusive bit
			// mask is always 0.
			if (min_automatch_players > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(min_automatch_players,
						max_automatch_players, 0);
			} else {
				autoMatchCriteria = null;
			}
			RoomConfig.Builder rcb = makeBasicRoomConfigBuilder();
			rcb.addPlayersToInvite(invites);
			if (autoMatchCriteria != null)
				rcb.setAutoMatchCriteria(autoMatchCriteria);
			_roomConfig = rcb.build();
			_realtimeMultiplayerClient.create(_roomConfig);		
			showWaitDialog();
		}
	}
	private boolean _hasMultiInfo = false;
	private int _result = 0;
	private boolean _isReadyForStart = false;
	/**
	 * Called by the worker thread once both SYNCHRO packets are exchanged. A different net version
	 * or mode ends the match. Equal rolls re-roll and resend, with the flags cleared so the thread
	 * waits for a fresh exchange. Otherwise the game starts in INGAME state.
	 */
	private void checkGameStart(){
		if(_myNetVersion != _enemyNetVersion){
			CustomActivity.ShowToast("INCORRECT_VERSION");
			debugToast("error diff version");
			resetData();
			leftGame();
		}else if(_myMode != _enemyMode){
			CustomActivity.ShowToast("INCORRECT_VERSION");
			debugToast("error diff version");
			resetData();
			leftGame();
		}else{
			final int result = checkUserLevel();
			if(result == 0){
				_isReceivedInfo = false;
				_isSendInfo = false;
				createUserLevel();
				sendMyInfo();
			}else{
				// A result of -1 means our roll is higher, so we take the peer's mode and map
				// level. The lower roller keeps its own, so both sides end up on the same map.
				// Example: rolls {5,..} vs {9,..} give us 1, keep our level, and the peer copies
				// it.
				if(result < 0){
					_myMode = _enemyMode;
					_myMapLevel = _enemyMapLevel;
				}
				// Cleared before the game is marked as playing, so the mark stays.
				resetData();
				_playing = true;
				_threadType = THREAD_INGAME;
				_isReceivedInfo = false;
				_isSendInfo = false;
				_isReceivedRematch = false;
				_isSendRematch = false;
				// Caches the start so StartGameWithCache can replay it later; sendReadyForStart
				// clears this cache.
				_hasMultiInfo = true;
				_result = result;
				CustomActivity.GameStart(_myMapLevel,result);
				_isReadyForStart = false;
				DismissWaitDialog();
			}
		}
	}
	/**
	 * Clears only the handshake flags and the peer's values; our own settings, room ID and
	 * participant list are kept.
	 */
	private void resetData(){
		_isSendInfo = false;
		_isSendRematch = false;
		_isReceivedInfo = false;
		_isReceivedRematch = false;
		_playing = false;
		_enemyNetVersion = 0;
		_enemyMapLevel = 0;
		_enemyMode = 0;
		for(int i=0; i<4; i++){
			_enemyUserLevel[i] = 0;
		}
	}
	private void createUserLevel(){
		Random rnd = new Random();
		// nextInt(127) yields 0 to 126, so every byte is non-negative and the signed byte
		// comparison in checkUserLevel orders them as plain numbers.
		_myUserLevel[0] = (byte)rnd.nextInt(127);
		_myUserLevel[1] = (byte)rnd.nextInt(127);
		_myUserLevel[2] = (byte)rnd.nextInt(127);
		_myUserLevel[3] = (byte)rnd.nextInt(127);
	}
	/**
	 * Compares the four bytes in order, like digits, so the first unequal byte decides. Example:
	 * mine {3,7,..} vs peer {3,9,..} differ at index 1, 7 < 9, so the result is 1. Only four equal
	 * bytes give 0.
	 */
	private int checkUserLevel(){
		// 상대보다 낮으면 1, 높으면 -1, 같으면 0이 되야 한다.
		int flag = -1;
		if(_myUserLevel[0] > _enemyUserLevel[0]){
			flag = -1;
		}else{
			if(_myUserLevel[0] < _enemyUserLevel[0]){
				flag = 1;
			}else{
				if(_myUserLevel[1] > _enemyUserLevel[1]){
					flag = -1;
				}else{
					if(_myUserLevel[1] < _enemyUserLevel[1]){
						flag = 1;
					}else{
						if(_myUserLevel[2] > _enemyUserLevel[2]){
							flag = -1;
						}else{
							if(_myUserLevel[2] < _enemyUserLevel[2]) {
								flag = 1;
							}else{
								if(_myUserLevel[3] > _enemyUserLevel[3]){
									flag = -1;
								}else{
									if(_myUserLevel[3] < _enemyUserLevel[3]) {
										flag = 1;
									}else{
										flag = 0;	
									}
								}
							}
						}
					}
				}
			}
		}
		return flag;
	}
	private void sendMyInfo(){
		// SYNCHRO layout: [0] tag, [1] net version, [2..5] roll, [6] mode, [7..8] first two bytes
		// of the national code, [9..12] wins, [13..16] losses, [17..20] map level, ints
		// big-endian. The receiver parses the same offsets.
		byte[] data = new byte[21];
		String localCode = Plugins.Instance().GetNationalCode();
		byte[] localz = localCode.getBytes();
		byte[] win = int2byteArray(_myWin);
		byte[] lose = int2byteArray(_myLose);
		byte[] level = int2byteArray(_myMapLevel);
		data[0] = (byte) Def.SYNCHRO;
		data[1] = _myNetVersion;
		data[2] = _myUserLevel[0];
		data[3] = _myUserLevel[1];
		data[4] = _myUserLevel[2];
		data[5] = _myUserLevel[3];
		data[6] = _myMode;
		// A code shorter than two bytes is sent as zeros, and the receiver then skips forwarding a
		// national code.
		if(localz.length>=2){
			data[7] = localz[0];
			data[8] = localz[1];
		}
		else
		{
			data[7] = 0;
			data[8] = 0;
		}
		System.arraycopy(win, 0, data, 9, 4);
		System.arraycopy(lose, 0, data, 13, 4);
		System.arraycopy(level, 0, data, 17, 4);
		sendData(data);
		_isSendInfo = true;
		// Sending puts the thread in MAPSELECT even when called from the rematch branch, so that
		// branch sends only once per rematch.
		_threadType = THREAD_MAPSELECT;
	}
	/**
	 * Sent only while in a room; it also drops any cached start, so a later StartGameWithCache
	 * does nothing until checkGameStart runs again.
	 */
	public void sendReadyForStart(){
		if(_roomID != null){
			byte[] data = new byte[1];
			data[0] = (byte) Def.READY_FOR_START;
			sendData(data);
			_hasMultiInfo = false;
			_result = 0;
		}
	}
	/**
	 * Multiplayer
	 */
	public void startQuickGame() {
		// auto-match criteria to invite one random automatch opponent.
		showWaitDialog();
		// Min and max of 1 asks for exactly one auto-matched opponent; the result arrives in
		// onRoomCreated.
		final int rMinPlayer = 1;
		final int rMaxPlayer = 1;
		Bundle am = RoomConfig.createAutoMatchCriteria(rMinPlayer, rMaxPlayer, 0);
		// build the room config:
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setAutoMatchCriteria(am);
		_roomConfig = roomConfigBuilder.build();
		// create room:		
		_realtimeMultiplayerClient.create(_roomConfig);
	}
	/**
	 * The status code 0 means success. On success, both create and join reset the handshake, start
	 * a new worker thread in MAPSELECT and open the waiting room. The dialog is swapped for a
	 * cancelable one so the player can back out before the info exchange finishes.
	 */
	private RoomUpdateCallback _roomUpdateCallback = new RoomUpdateCallback() {			
		@Override
		public void onRoomCreated(int statusCode, @Nullable Room room) {
			if (statusCode != 0) {			
				CustomActivity.SendMessage(Def.TOUCH_RESTORE);
				CustomActivity.ShowToast("ROOM_CREATE_FAIL");
				debugToast("roomCreate fail : "+ statusCode);
				DismissWaitDialog();
			} else {
				_roomID = room.getRoomId();
				debugToast("room create success");
				resetData();
				_threadEnd = false;
				// Asks the game side for its match info, which is expected to arrive through
				// setMatchInfo before sendMyInfo reads it.
				CustomActivity.SendMessage(Def.REQUEST_MATCHINFO);
				_threadType = THREAD_MAPSELECT;
				new workThread().start();
				_realtimeMultiplayerClient.getWaitingRoomIntent(room, 0)
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						_activity.startActivityForResult(intent, RC_WAITROOM);
					}
				});
				DismissWaitDialog();
				showWaitDialogCancelable();
			}
		}
		@Override
		public void onJoinedRoom(int statusCode, @Nullable Room room) {
			if (statusCode != 0) {	
				debugToast("room join fail");
				DismissWaitDialog();
			} else {
				resetData();
				_roomID = room.getRoomId();
				_threadEnd = false;
				CustomActivity.SendMessage(Def.REQUEST_MATCHINFO);
				_threadType = THREAD_MAPSELECT;
				new workThread().start();
				_realtimeMultiplayerClient.getWaitingRoomIntent(room, 0)
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						_activity.startActivityForResult(intent, RC_WAITROOM);
					}
				});
				DismissWaitDialog();
				showWaitDialogCancelable();
			}
		}
		@Override
		public void onLeftRoom(int statusCode, @NonNull String roomId) {
			// Any leave result stops the worker thread, whether it succeeded or not.
			_threadEnd = true;
			if (statusCode != 0) {		
				debugToast("room left fail : "+statusCode);
			} else {
				CustomActivity.ShowToast("DISCONNECTED");
				debugToast("room left success");
				_playing = false;
			}
		}
		@Override
		public void onRoomConnected(int statusCode, @Nullable Room room) {			
			if (statusCode != 0) {		
				_threadEnd = true;
				CustomActivity.ShowToast("ROOM_CONNECT_FAIL");
				debugToast("room connect fail : "+statusCode);
			} else {
				CustomActivity.ShowToast("CONNECTED");
				debugToast("room connect success");
			}
		}
	};
	/**
	 * Every create and join uses this builder, so all rooms share the same room, status and
	 * message callbacks.
	 */
	private RoomConfig.Builder makeBasicRoomConfigBuilder() {
		return RoomConfig.builder(_roomUpdateCallback)
				.setOnMessageReceivedListener(_onRealTimeMessageReceivedListener)
				.setRoomStatusUpdateCallback(_roomStatusupdateCallback);
	}
	/**
	 * Does nothing until a room ID, config and client all exist. The room ID and config are
	 * cleared only in the leave completion, so they stay set until the platform confirms the
	 * leave.
	 */
	public void leftGame(){
		if(_roomID != null){
			if(_roomConfig != null){
				if(_realtimeMultiplayerClient != null){
					// GIVEUP is sent before leaving, while the room and participant list are still
					// valid for sendData.
					giveup();
					_realtimeMultiplayerClient.leave(_roomConfig, _roomID)
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {		
							_roomConfig = null;
							_roomID = null;					
							_threadType = THREAD_NONE;
							_threadEnd = true;
						}
					});
				}
			}
		}		
	}
	public void giveup()
	{
		if(_participantIDs != null && _roomID != null )
		{
			byte[] data = new byte[1];
			data[0] = (byte) Def.GIVEUP;
			sendData(data);
		}
	}
	/**
	 * Room & RoomStatus update Callback
	 */
	private RoomStatusUpdateCallback _roomStatusupdateCallback = new RoomStatusUpdateCallback() {
		@Override
		public void onPeersDisconnected(@Nullable Room room, @NonNull List<String> peers) {
			// The peer is reported as gone before the room is left.
			CustomActivity.SendMessage(Def.ENEMY_LEFT);
			_playing = false;
			if(!_playing)
				leftGame();
		}
		@Override
		public void onPeersConnected(@Nullable Room room, @NonNull List<String> peers) {
			debugToast("peer connected");
		}
		@Override
		public void onPeerLeft(@Nullable Room room, @NonNull List<String> peers) {			
			_threadEnd = true;
			_playing = false;
			CustomActivity.ShowToast("ENEMY_LEFT_ROOM");
			debugToast("enemy left : "+peers.get(0));
			CustomActivity.SendMessage(Def.ENEMY_LEFT);
		}	
		@Override
		public void onPeerJoined(@Nullable Room room, @NonNull List<String> peers) {			
			// Only the first joined peer's name is forwarded; rooms here hold one opponent.
			String name = room.getParticipant(peers.get(0)).getDisplayName();
			CustomActivity.SendMessageString(Def.ENEMY_NAME,name);
		}
		@Override
		public void onPeerDeclined(@Nullable Room room, @NonNull List<String> peers) {
			//roomCreate fail. -> 최소 플레이어보다 적거나 참여 거부 했을때.
			if(!_playing)
				leftGame();
			debugToast("onPeerDeclined");
		}
		@Override
		public void onConnectedToRoom(@Nullable Room room) {
			// Participant IDs come only from this callback, so sendData, giveup and sendGameover
			// send nothing before it runs.
			_roomID = room.getRoomId();
			_participantIDs = room.getParticipantIds();
			// Relies on _myPlayerId having been filled by the asynchronous getCurrentPlayer call
			// in onConnect.
			_myParticipantId = room.getParticipantId(_myPlayerId);
			for (int i=0;i<_participantIDs.size();i++) {
				debugToast("p id : "+_participantIDs.get(i));
			}
		}
		@Override
		public void onDisconnectedFromRoom(@Nullable Room room) {
			_threadEnd = true;
			_playing = false;
			debugToast("disConnected From Room : " + room);
			leftGame();
		}
		@Override
		public void onP2PConnected(@NonNull String participantId) {
		}
		@Override
		public void onP2PDisconnected(@NonNull String participantId) {
		}
		@Override
		public void onRoomConnecting(@Nullable Room room) {
		}
		@Override
		public void onRoomAutoMatching(@Nullable Room room) {
		}
		@Override
		public void onPeerInvitedToRoom(@Nullable Room room,
				@NonNull List<String> participantIds) {
		}
	};
	/**
	 * Sends a reliable message to each participant except ourselves; the null callback means no
	 * delivery result is observed.
	 */
	private void sendData(byte[] _data){
		if(_participantIDs != null && _roomID != null ){
			for (String p : _participantIDs) {
				if (!p.equals(_myParticipantId)) {
					_realtimeMultiplayerClient.sendReliableMessage(_data, _roomID, p, null);
				}
			}
		}
	}
	// Message Received data
	private OnRealTimeMessageReceivedListener _onRealTimeMessageReceivedListener = new OnRealTimeMessageReceivedListener() {			
		@Override
		public void onRealTimeMessageReceived(@NonNull RealTimeMessage rtm) {
			// handle the message being received.
			byte[] data = rtm.getMessageData();
			// Any incoming message resets the silence counter, including PING, which has no branch
			// below; that reset is its only effect here.
			_pingTimer = 0;
			if(data == null || data.length == 0){
				return;
			}
			// DATA packets carry game payload after the tag byte, which is stripped before
			// forwarding (the reverse of sendGameData).
			if(data[0] == Def.DATA){
				byte[] realData = new byte[data.length - 1];
				System.arraycopy(data, 1, realData, 0, data.length - 1);
				CustomActivity.SendMessageByteArray(realData);				
			}
			else if(data[0] == Def.SYNCHRO){
				// Short SYNCHRO packets are dropped, so _isReceivedInfo stays false and the
				// handshake keeps waiting.
				if(data.length < 21){
					return;
				}
				_enemyNetVersion = data[1];
				System.arraycopy(data, 2, _enemyUserLevel, 0, 4);
				_enemyMode = data[6];
				// The national code is forwarded only if both bytes are non-zero, matching the
				// zeros sendMyInfo writes for a short code.
				if(!(data[7] == 0 || data[8] == 0)){
					byte[] localz = new byte[2];
					localz[0] = data[7];
					localz[1] = data[8];
					String localCode = new String(localz);
					CustomActivity.SendMessageString(Def.ENEMY_NATIONAL, localCode);
				}
				byte[] win = new byte[4];
				byte[] lose = new byte[4];
				System.arraycopy(data, 9, win, 0, 4);
				System.arraycopy(data, 13, lose, 0, 4);
				byte[] level = new byte[4];
				System.arraycopy(data, 17, level, 0, 4);
				_enemyMapLevel = byteArray2int(level);
				CustomActivity.SendMessageInt(Def.ENEMY_WINCOUNT, byteArray2int(win));
				CustomActivity.SendMessageInt(Def.ENEMY_LOSECOUNT, byteArray2int(lose));
				_isReceivedInfo =true;
			}
			else if(data[0] == Def.GIVEUP)
			{
				CustomActivity.SendMessage(Def.GIVEUP);
			}
			else if(data[0]== Def.REMATCH){
				// Marks the peer's half of the rematch handshake; the worker thread re-rolls once
				// our own sendRematch has also run.
				_isReceivedRematch = true;
				_threadType = THREAD_REMATCH;
			}
			else if(data[0] == Def.GAMECLEAR){
				CustomActivity.SendMessage(Def.GAMECLEAR);
			} 
			else if(data[0] == Def.GAMEOVER){
				CustomActivity.SendMessage(Def.GAMEOVER);
			}
			else if(data[0] == Def.READY_FOR_START){
				// Remembered so StartGameWithCache can tell the game whether the peer was already
				// ready.
				_isReadyForStart = true;
				CustomActivity.SendMessage(Def.READY_FOR_START);
			}
		}
	};
	/**
	 * Prefixes a DATA tag byte; a payload of n bytes goes out as n + 1 bytes.
	 */
	public void sendGameData(byte[] _data){
		byte[] data = new byte[_data.length + 1];
		data[0] = (byte) Def.DATA;
		System.arraycopy(_data, 0, data, 1, _data.length);
		sendData(data);		
	}
	public void sendPing(){
		byte[] data = new byte[1];
		data[0] = (byte) Def.PING;
		sendData(data);
	}
	public void sendGameclear(){
		byte[] data = new byte[1];
		data[0] = (byte) Def.GAMECLEAR;
		sendData(data);
	}
	/**
	 * Marks our half of the rematch handshake and asks the game for fresh match info before the
	 * next SYNCHRO is sent.
	 */
	public void sendRematch(){
		byte[] data = new byte[1];
		data[0] = (byte) Def.REMATCH;
		sendData(data);
		CustomActivity.SendMessage(Def.REQUEST_MATCHINFO);
		_isSendRematch = true;
		_threadType = THREAD_REMATCH;
		CustomActivity.ShowToast("WAIT_RESPONSE");
		debugToast("send rematch");
	}
	public void sendGameover(){
		if(_participantIDs != null){
			byte[] data = new byte[1];
			data[0] = (byte) Def.GAMEOVER;
			sendData(data);
		}
	}
	/**
	 * invite and Friend Invite Callback
	 */
	private InvitationCallback _invitationCallback = new InvitationCallback() {			
		@Override
		public void onInvitationRemoved(@NonNull String invitationId) {
		}
		@Override
		public void onInvitationReceived(@NonNull Invitation invitation) {
			// Only the latest invitation ID is kept; a new one replaces the old before
			// acceptInvite or declineInvite can use it.
			_inviteID = invitation.getInvitationId();
			String name = invitation.getInviter().getDisplayName();	
			if(_playing)
				CustomActivity.ShowToast("INVITED_FRIEND");
			else
				CustomActivity.SendMessageString(Def.RECEIVED_INVITE,name);
		}
	};	
	
	public void showInvite() {
		final int rMinPlayer = 1;
		final int rMaxPlayer = 1;
		// Opponent picker limited to exactly one other player; the result is handled under
		// RC_INVITE.
		_realtimeMultiplayerClient.getSelectOpponentsIntent(rMinPlayer, rMaxPlayer)
		.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				_activity.startActivityForResult(intent, RC_INVITE);
			}
		});
	}
	public void showInviteInbox() {
		_invitationsClient.getInvitationInboxIntent()
		.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				_activity.startActivityForResult(intent, RC_INVITE_INBOX);
			}
		});
	}
	/**
	 * Joins the stored invitation unless a match is running; the join result arrives in
	 * onJoinedRoom.
	 */
	public void acceptInvite() {
		if(!_playing){
			resetData();
			RoomConfig.Builder builder = makeBasicRoomConfigBuilder();
			builder.setInvitationIdToAccept(_inviteID);
			_roomConfig = builder.build();
			_realtimeMultiplayerClient.join(_roomConfig);
			showWaitDialog();
		}
	}
	public void declineInvite()
	{
		_realtimeMultiplayerClient.declineInvitation(_inviteID);
		_inviteID = null;
	}
	
	// connect
	void onConnect(GoogleSignInAccount account){
		// Must run before any room method, since those dereference the clients created here.
		_realtimeMultiplayerClient = Games.getRealTimeMultiplayerClient(_activity, account);
		_invitationsClient = Games.getInvitationsClient(_activity, account);
		PlayersClient playersClient = Games.getPlayersClient(_activity, account);
		playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
			@Override
			public void onSuccess(Player player) {
				_myPlayerId = player.getPlayerId();	
			}
		});
		_invitationsClient.registerInvitationCallback(_invitationCallback);
		GamesClient gamesClient = Games.getGamesClient(_activity, account);
		// If the app was opened from an invitation, the hint carries it and the room is joined
		// straight away, without a wait dialog.
		gamesClient.getActivationHint().addOnSuccessListener(new OnSuccessListener<Bundle>() {
			@Override
			public void onSuccess(Bundle hint) {
				if (hint != null) {
					Invitation invitation = hint.getParcelable("invitation");
					if (invitation != null && invitation.getInvitationId() != null) {		
						_inviteID = invitation.getInvitationId();
						RoomConfig.Builder builder = makeBasicRoomConfigBuilder();
						builder.setInvitationIdToAccept(_inviteID);
						_roomConfig = builder.build();
						_realtimeMultiplayerClient.join(_roomConfig);
					}
				}
			}
		});
	}	
	/**
	 * Worker thread: checks match state and sends pings
	 */
	class workThread extends Thread {		
		/**
		 * In INGAME, a ping goes out every 51 ticks (about 5.1 s at 100 ms per tick).
		 */
		final int MAX_PING = 50;
		int nCnt = 0;
		public void run(){
			// Runs until a callback, leftGame or an error sets _threadEnd. Each room create or
			// join sets it false and starts a new thread.
			while (_threadEnd == false) 
			{
				try {
					Thread.sleep(100);					
					if (_threadType == THREAD_MAPSELECT)
					{
						// Pings are not checked during setup, so the counter stays at 0 until play
						// starts.
						_pingTimer = 0;
						if(_isReceivedInfo && _isSendInfo){
							checkGameStart();
						}						
					}
					else if(_threadType == THREAD_REMATCH){
						if(_isReceivedRematch && _isSendRematch){
							createUserLevel();
							sendMyInfo();
						}
					}
					else if(_threadType == THREAD_INGAME){
						// Each ping period also counts one period of silence. Incoming messages
						// reset _pingTimer, so 6 periods in a row with no message (about 30 s) end
						// the game as disconnected.
						nCnt++;
						if(nCnt > MAX_PING){
							nCnt = 0;
							_pingTimer++;
							if(_pingTimer>5){
								_pingTimer = 0;
								leftGame();
								CustomActivity.ShowToast("DISCONNECTED");
								CustomActivity.SendMessage(Def.GAMEOVER);
								_threadEnd = true;
							}
							sendPing();
						}						
					}
					else
					{
						// NONE or any unknown state ends the thread.
						_threadType = THREAD_NONE;
						_threadEnd = true;						
					}
				} catch (Exception e) {
					// Any exception also ends the thread, so a failure in checkGameStart or
					// sendMyInfo stops the polling.
					e.printStackTrace();
					_threadType = THREAD_NONE;
					_threadEnd = true;
				}				
			}
		}
	}
	final int THREAD_NONE = 0;
	final int THREAD_MAPSELECT = 1;
	final int THREAD_REMATCH = 2;
	final int THREAD_INGAME = 3;
	/**
	 * Set by callbacks and read by the worker loop as its stop signal.
	 */
	boolean _threadEnd = false;
	public int _threadType = THREAD_NONE;
	/**
	 * Counts ping periods since the last incoming message; reset by the message listener and
	 * during MAPSELECT.
	 */
	int _pingTimer = 0;	
	public void setMatchInfo(int netVer, int mode, int level, int win, int lose){
		// Ignored once our SYNCHRO has gone out in this round, so our state matches what the peer
		// received. The casts keep only the low 8 bits: 257 becomes 1.
		if(!_isSendInfo){
			_myNetVersion = (byte)netVer;
			_myMode = (byte)mode;
			_myMapLevel = level;
			_myWin = win;
			_myLose = lose;
		}
	}
	/**
	 * Replays a start that checkGameStart cached, then clears the cache so it fires at most once.
	 */
	public void StartGameWithCache(){
		if(_hasMultiInfo){
			_hasMultiInfo = false;
			CustomActivity.GameStartWithCache(_myMapLevel,_result, _isReadyForStart);
			_result = 0;
			_isReadyForStart = false;
		}
	}
	private void showWaitDialog(){		
		// The null check runs on the caller's thread while the dialog is created later on the UI
		// thread.
		if(_waitDialog == null){
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					_waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
				}
			});		
		}	
	}
	private void showWaitDialogCancelable(){
		if(_waitDialog == null){
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					_waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
					_waitDialog.setCancelable(true);
					_waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling leaves the room only before the info exchange is complete
							// and while no game is running; later cancels just close the dialog.
							if(!(_isSendInfo && _isReceivedInfo)){
								if(!_playing){
									resetData();
									_threadEnd = true;
									leftGame();
								}
							}
						}
					});
				}
			});		
		}	
	}
	public void DismissWaitDialog(){		
		if(_waitDialog != null){
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					// TOUCH_RESTORE is sent only if a dialog was actually showing, and the
					// reference is cleared either way.
					if(_waitDialog != null && _waitDialog.isShowing()){
						_waitDialog.dismiss();
						CustomActivity.SendMessage(Def.TOUCH_RESTORE);
					}
					_waitDialog = null;
				}
			});
		}
	}
	/**
	 * Needs exactly 4 bytes, read big-endian: {0,0,1,2} gives 258. More than 4 overflows on put,
	 * and fewer leave too little for getInt after the flip.
	 */
	private int byteArray2int(byte[] b) {
	    ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
	    buffer.order(ByteOrder.BIG_ENDIAN);
	    buffer.put(b);
	    ((Buffer) buffer).flip();
	    return buffer.getInt();
	}
	/**
	 * Inverse of byteArray2int: 258 becomes {0,0,1,2}.
	 */
	private byte[] int2byteArray(int v) {
	    ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
	    buffer.order(ByteOrder.BIG_ENDIAN);
	    buffer.putInt(v);

	    return buffer.array();
	}	
	private void toast(String text){
		Toast.makeText(_activity, text, Toast.LENGTH_SHORT).show();
	}
	private void debugToast(String text){
	}
}
