/*
 * Drives Play Games sign-in, leaderboards, achievements and two-player real-time matches through
 * CustomActivity. Alice plays on the launched activity, while Bob, and once Carol, are separate
 * GPGSMultiplay instances on a plain Activity. A match goes through these steps: create or join a
 * room, pause for the waiting room, exchange setMatchInfo, answer the waiting room with RESULT_OK,
 * then wait for a gameStart from each side. Workers are ended by setting _threadEnd, and the
 * @After method does this for Alice and Bob.
 */
package com.evvolia.dartplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayGamesTest extends UnityCase {
    /**
     * Request codes of the games screens: the waiting room, the player picker answered with a
     * "players" list, and the invitation inbox answered with an "invitation".
     */
    static final int RC_WAITROOM = 90006;
    static final int RC_INVITE = 90007;
    static final int RC_INVITE_INBOX = 90008;

    Activity bobActivity;
    GPGSMultiplay bob;

    /** Alice signs in silently as the activity starts; Bob plays on a second device. */
    void launchTwoPlayers() {
        // Hands Alice's account to the sign-in API before launch, so the silent sign-in at start
        // finds an account.
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent().putExtra("account", "alice"));
        launch();
        // Bob gets his own Activity, so his screens don't land on Alice's shadow, which lastScreen
        // reads.
        bobActivity = Robolectric.buildActivity(Activity.class).setup().get();
        bob = new GPGSMultiplay(bobActivity);
        // onConnect gives Bob his account directly, without any sign-in screen.
        bob.onConnect(new GoogleSignInAccount("bob"));
        idle();
    }

    @After
    public void stopWorkers() {
        // Both checks are needed because not every test launches the activity or creates Bob.
        if (activity != null) activity._gpgsMulti._threadEnd = true;
        if (bob != null) bob._threadEnd = true;
    }

    /** Both start a quick game, answer REQUEST_MATCHINFO and their waiting rooms, which pause Alice's activity. */
    void quickGame(int aliceNetVer, int aliceMode, int bobNetVer, int bobMode) {
        activity.createQuickGame();
        bob.startQuickGame();
        idle();
        // The pause covers Alice's activity as the waiting room would;
        // quickGameStartsBothPlayersOnOneMap checks that this pause sends neither 9 nor 2.
        controller.pause();
        // The last three values differ between the players, so the counts each side reports can be
        // told apart.
        activity.setMatchInfo(aliceNetVer, aliceMode, 5, 3, 2);
        bob.setMatchInfo(bobNetVer, bobMode, 7, 4, 1);
        controller.resume();
        idle();
        // Only after both sides answer the waiting room with RESULT_OK do the gameStart messages
        // follow, so callers wait for two starts.
        activity.onActivityResult(RC_WAITROOM, Activity.RESULT_OK, null);
        bob.onActivityResult(RC_WAITROOM, Activity.RESULT_OK, null);
    }

    static List<String> starts() {
        return sent("SocialManagerAndroid gameStart");
    }

    /** One side has result -1, the other 1, and both play the same map. */
    static void assertOneGameStarted(List<String> starts) {
        // Each gameStart payload is comma separated: the first field is the map, the second the
        // result; sorting makes the check independent of which player got -1.
        String[] a = starts.get(0).split(","), b = starts.get(1).split(",");
        assertEquals(a[0], b[0]);
        assertEquals(Arrays.asList("-1", "1"), Arrays.asList(a[1], b[1]).stream().sorted().toList());
    }

    @Test
    public void signInOpensTheScreenThatTheTypeAsksFor() {
        launch();
        String[] screens = {"SHOW_ACHIEVEMENTS", "SHOW_ALL_LEADERBOARDS", "SHOW_REAL_TIME_WAITING_ROOM", "SELECT_OPPONENTS", "SHOW_INVITATIONS"};
        // Covers every type from SIGNIN_ACHI to SIGNIN_INVITATION; screens is indexed by type -
        // SIGNIN_ACHI, so its order must follow those constants.
        for (int type = Def.SIGNIN_ACHI; type <= Def.SIGNIN_INVITATION; type++) {
            UnityPlayer.messages.clear();
            activity.signIn(type);
            // The first screen each type opens is the sign-in screen; only after it is answered
            // does the type's own screen open.
            assertEquals("com.google.android.gms.auth.SIGN_IN", answer(Activity.RESULT_OK, new Intent().putExtra("account", "alice")));
            assertEquals(Arrays.asList("101", "102"), codes().subList(0, 2));
            assertEquals("com.google.android.gms.games." + screens[type - Def.SIGNIN_ACHI], lastScreen().intent.getAction());
        }
        activity.leftRoom();

        UnityPlayer.messages.clear();
        // A pause and resume while signed in sends the same 101, 102 pair as the successful
        // sign-ins above.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("101", "102"), codes());

        activity.signOut();
        idle();
        // signOut adds 101, 103, the same pair as the failed silent sign-in at launch.
        assertEquals(Arrays.asList("101", "102", "101", "103"), codes());
    }

    @Test
    public void leaderboardsAndAchievementsReachTheGamesService() {
        launchTwoPlayers();
        activity.submitLeaderboard("board", 120);
        // The score submission is seen only in the printed output.
        assertTrue(printed.toString().contains("score 120 submitted to board"));
        activity.showLeaderboard("board");
        idle();
        assertEquals("board", lastScreen().intent.getStringExtra("leaderboard"));
        activity.showLeaderboards();
        idle();
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", lastScreen().intent.getAction());

        activity.unlockAchievement("first");
        activity.setStepsAchievement("steps", 3);
        // Of these five calls only "first" and "steps" reach callbackAchievement; zero steps and
        // an empty id send nothing.
        activity.setStepsAchievement("none", 0);
        activity.unlockAchievement("");
        activity.setStepsAchievement("", 3);
        idle();
        assertEquals(Arrays.asList("first", "steps"), sent("SocialManagerAndroid callbackAchievement"));

        activity.showAchievements();
        idle();
        UnityPlayer.messages.clear();
        // Answering the achievements screen with result code 10001 sends the same 101, 103 pair as
        // a sign-out.
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", answer(10001, null));
        assertEquals(Arrays.asList("101", "103"), codes());
    }

    @Test
    public void quickGameStartsBothPlayersOnOneMap() throws Exception {
        launchTwoPlayers();
        quickGame(1, 0, 1, 0);
        waitFor(() -> starts().size() == 2);
        assertOneGameStarted(starts());
        List<String> counts = sent("SocialManagerAndroid ReceiveMessageInt");
        // containsAll ignores order, since the two sides report their exchanged values at their
        // own pace.
        assertTrue(counts.containsAll(Arrays.asList("6|4", "7|1", "6|3", "7|2")));
        assertTrue(messages().contains("SocialManagerAndroid ReceiveMessageString 107|bob"));
        // The waiting room's pause gave nothing up.
        assertFalse(codes().contains("9") || codes().contains("2"));
    }

    @Test
    public void inGameMessagesReachTheOtherPlayer() throws Exception {
        launchTwoPlayers();
        quickGame(1, 0, 1, 0);
        waitFor(() -> starts().size() == 2);

        bob.sendReadyForStart();
        idle();
        // Called twice, but only one receiveGameStartWithCache is sent, and its payload is a
        // gameStart payload with ",True" appended.
        activity.startGameWithCache();
        activity.startGameWithCache();
        List<String> replays = sent("SocialManagerAndroid receiveGameStartWithCache");
        assertEquals(1, replays.size());
        assertTrue(starts().contains(replays.get(0).replace(",True", "")));

        UnityPlayer.messages.clear();
        // Bytes reach Unity as unsigned values: -2 arrives as 254.
        activity.receiveMessage(new byte[]{1, -2});
        activity.sendGameclear();
        activity.sendGameOver();
        idle();
        assertEquals(Arrays.asList("1,254"), sent("SocialManagerAndroid ReceiveMessageByteArray"));
        // sendGameclear and sendGameOver give 9 and 10 in call order.
        assertEquals(Arrays.asList("9", "10"), codes());

        UnityPlayer.messages.clear();
        // Messages were cleared, so after both players ask for a rematch, starts() counts only the
        // new pair of gameStart messages.
        bob.sendRematch();
        activity.sendRematch();
        waitFor(() -> starts().size() == 2);
        assertOneGameStarted(starts());

        // An invitation during the game only shows a toast.
        GPGSMultiplay carol = new GPGSMultiplay(bobActivity);
        carol.onConnect(new GoogleSignInAccount("carol"));
        // Carol invites Alice by answering the player picker with "alice" while Alice is in a
        // game.
        carol.onActivityResult(RC_INVITE, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList("alice"))));
        idle();
        // Ended here because stopWorkers only knows Alice and Bob.
        carol._threadEnd = true;
        assertTrue(sent("SocialManagerAndroid showToast").contains("INVITED_FRIEND"));
        // No ReceiveMessageString is sent, so the invitation never reaches Unity as a 108 message.
        assertTrue(sent("SocialManagerAndroid ReceiveMessageString").isEmpty());

        // Pausing during the game gives it up.
        UnityPlayer.messages.clear();
        controller.pause();
        idle();
        // Unlike the waiting-room pause, a pause during the game sends 9 and then 2.
        assertEquals(Arrays.asList("9", "2"), codes());
        controller.resume();
        idle();

        UnityPlayer.messages.clear();
        activity.leftRoom();
        idle();
        // Leaving the room sends 2, then 106.
        assertEquals(Arrays.asList("2", "106"), codes().subList(0, 2));
    }

    @Test
    public void invitedPlayerDeclinesThenAcceptsFromTheInbox() throws Exception {
        launchTwoPlayers();
        ArrayList<String> players = new ArrayList<String>(Arrays.asList("bob"));
        activity.showInvite();
        idle();
        // Answering Alice's player picker with Bob sends the invitation, which Unity sees as
        // 108|alice.
        answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", players));
        assertEquals(Arrays.asList("108|alice"), sent("SocialManagerAndroid ReceiveMessageString"));
        bob.declineInvite();
        idle();
        // Without this pause, Bob's accept could run before the declined room's worker has ended.
        Thread.sleep(300); // the worker of the declined room ends
        // The declined invitation can't be joined: the wait dialog goes and touch comes back.
        UnityPlayer.messages.clear();
        // Accepting the declined invitation sends only 101.
        bob.acceptInvite();
        idle();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("101"), codes());

        activity.showInvite();
        idle();
        answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", players));
        bob.showInviteInbox();
        idle();
        // The inbox lists exactly one invitation, though two were sent.
        ArrayList<Invitation> inbox = lastScreen().intent.getParcelableArrayListExtra("invitations");
        assertEquals(1, inbox.size());
        // Answering the inbox with that invitation joins the room; the usual match info and
        // waiting-room steps follow, this time without the pause.
        bob.onActivityResult(RC_INVITE_INBOX, Activity.RESULT_OK, new Intent().putExtra("invitation", inbox.get(0)));
        idle();
        activity.setMatchInfo(1, 0, 5, 3, 2);
        bob.setMatchInfo(1, 0, 7, 4, 1);
        activity.onActivityResult(RC_WAITROOM, Activity.RESULT_OK, null);
        bob.onActivityResult(RC_WAITROOM, Activity.RESULT_OK, null);
        waitFor(() -> starts().size() == 2);
        assertOneGameStarted(starts());
    }

    @Test
    public void handshakeRules() throws Exception {
        launchTwoPlayers();
        // A SYNCHRO shorter than 21 bytes is ignored.
        activity.createQuickGame();
        bob.startQuickGame();
        idle();
        // The room id comes from the waiting room screen's extra, so Bob's message goes into the
        // same room.
        String room = lastScreen().intent.getStringExtra("room");
        // One byte short of the 21 the handshake needs; only the first byte is set, marking it as
        // SYNCHRO.
        byte[] shortSynchro = new byte[20];
        shortSynchro[0] = (byte) Def.SYNCHRO;
        Games.getRealTimeMultiplayerClient(bobActivity, new GoogleSignInAccount("bob")).sendReliableMessage(shortSynchro, room, "p_alice", null);
        idle();
        // _isReceivedInfo stays false, which shows the short message was dropped.
        assertFalse(activity._gpgsMulti._isReceivedInfo);
        activity.leftRoom();
        bob.leftGame();
        idle();

        // A different net version or mode leaves the room.
        for (int[] bobInfo : new int[][]{{2, 0}, {1, 1}}) {
            // Gives the previous room's worker time to end before the next quick game.
            Thread.sleep(300);
            UnityPlayer.messages.clear();
            quickGame(1, 0, bobInfo[0], bobInfo[1]);
            // Waits for the DISCONNECTED toast, after which INCORRECT_VERSION must also have been
            // shown.
            waitFor(() -> sent("SocialManagerAndroid showToast").contains("DISCONNECTED"));
            assertTrue(sent("SocialManagerAndroid showToast").contains("INCORRECT_VERSION"));
            assertTrue(starts().isEmpty());
        }
    }

    @Test
    public void cancelledOrLeftWaitingRoomRestoresTouch() {
        launch();
        // Without a prepared account launch ends signed out, so Alice is connected here directly.
        activity._gpgsMulti.onConnect(new GoogleSignInAccount("alice"));
        // Both results end with 101; RESULT_CANCELED prints USER_CANCEL and 10005 prints
        // EXIT_WAITING_ROOM.
        for (int result : new int[]{Activity.RESULT_CANCELED, 10005}) {
            activity.createQuickGame();
            idle();
            UnityPlayer.messages.clear();
            activity.onActivityResult(RC_WAITROOM, result, null);
            idle();
            assertTrue(codes().contains("101"));
        }
        assertTrue(printed.toString().contains("showToast USER_CANCEL"));
        assertTrue(printed.toString().contains("showToast EXIT_WAITING_ROOM"));
    }
}
