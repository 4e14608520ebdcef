/*
 * Shared integer codes for the plugin. Values 1 to 11 name the kinds of multiplayer messages, and
 * values 101 to 120 are the codes sent to Unity through CustomActivity.SendMessage and its
 * variants. The SIGNIN_ values double as the follow-up type stored in
 * GooglePlayService._signin_type, where 0 means no follow-up. Every value is distinct, so a single
 * number identifies its meaning.
 */
package com.evvolia.dartplugins;

public class Def {
    //GPGS Multiplay Message Define
    public static int READY_FOR_START = 1;
    public static int GIVEUP = 2;
    public static int DATA = 3;
    public static int SYNCHRO = 4;
    public static int ENEMY_NATIONAL = 5;
    public static int ENEMY_WINCOUNT = 6;
    public static int ENEMY_LOSECOUNT = 7;
    public static int REMATCH = 8;
    /**
     * Also sent to Unity by CustomActivity.onPause when a multiplayer game is running at pause
     * time.
     */
    public static int GAMECLEAR = 9;
    public static int GAMEOVER = 10;
    public static int PING = 11;

    //Send GPGS Message to Unity Define

    //// Single
    public static int TOUCH_RESTORE = 101;
    /**
     * Sent only after TOUCH_RESTORE, from GooglePlayService.onConnect. SIGNOUT follows
     * TOUCH_RESTORE in the same way from onDisconnected.
     */
    public static int SIGNIN = 102;
    public static int SIGNOUT = 103;
    public static int SAVE_SAVEDGAME = 104;
    public static int LOAD_SAVEDGAME = 105;

    //// Multi
    public static int ENEMY_LEFT = 106;
    public static int ENEMY_NAME = 107;
    public static int RECEIVED_INVITE = 108;
    public static int REQUEST_MATCHINFO = 109;

    // Signin Type
    // 110 Achi / Leader / Multi / Invite / Invitation

    public static int SIGNIN_ACHI = 110; //>> Achievement
    public static int SIGNIN_LEADER = 111; // >> Leader
    public static int SIGNIN_MULTI = 112; // >> Multi
    public static int SIGNIN_INVITE = 113; // >> Invite
    public static int SIGNIN_INVITATION = 114;

    // InApp Define
    public static int INAPP_INIT = 115;
    /**
     * Sent with the consumed purchase's index through SendMessageInt. INAPP_INIT instead carries
     * the price string.
     */
    public static int INAPP_PURCHASE = 116;
    public static int INAPP_CANCEL = 117;
    public static int INAPP_RESTORE = 118;

    // Sound Control >> PAUSE / RESUME
    public static int SOUND_PAUSE = 119;
    public static int SOUND_RESUME = 120;
}
