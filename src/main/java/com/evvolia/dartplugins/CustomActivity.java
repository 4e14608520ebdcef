/*
 * Hosts the Unity player and bridges it to the ad, game sign-in, multiplayer and in-app purchase
 * helpers, all built in onCreate. Unity calls the public methods, and each one forwards to its
 * helper only when that helper exists, so a call before onCreate does nothing. Lifecycle callbacks
 * and every activity result are passed on to the helpers. Results go back through the static
 * senders, which address fixed Unity objects with a Def code plus a payload joined by "|" or ",".
 * The static Instance lets the helpers reach this activity and its multiplayer helper.
 */
package com.evvolia.dartplugins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;
import com.evvolia.googleinappv2.GoogleInapp;
import com.evvolia.googleinappv2.GooglePurchaseCallback;
import com.evvolia.util.MoreManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

public class CustomActivity extends UnityPlayerActivity {

    /**
     * Set in onCreate. GooglePlayService reaches the multiplayer helper through it and
     * cross_getCountry gets the telephony service from it, so both need onCreate to have run.
     */
    public static CustomActivity Instance = null;

    /**
     * handleMessage only calls the default implementation, so messages posted here get no extra
     * handling.
     */
    public static Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    MoreManager _moreManager = null;
    private EvvoliaAdMob _admob = null;

    //스트랩, 미들, 전면 광고 세팅
    private final String ADX_BANNER = "ca-mb-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID"; //banner
    private final String ADX_MIDDLE = "ca-mb-app-pub-XXXXXXXXXXXXXXXX/MIDDLE_AD_UNIT_ID"; //mr
    private final String ADX_INTER = "ca-mb-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID"; //inter


    //구글 플레이 서비스
    public GooglePlayService _gpgs = null;
    public GPGSMultiplay _gpgsMulti = null;

    //인앱
    public GoogleInapp _inapp = null;
    /**
     * gameId, gameType and pids go unchanged to every GoogleInapp built here. The index Unity
     * passes to purchase is handed to GoogleInapp as is.
     */
    final String gameId = "1299";
    final String gameType = "0";
    final String pids[] = new String[]{"com.evvolia.dart_continue_3000"};

    /**
     * Holds the last string from inappPriceInfo and is null until that arrives. A getInappPrices
     * call before then sends "115|null", because Java turns a null String into "null" when
     * concatenating.
     */
    private String _prices = null;
    /**
     * Both failure paths report INAPP_CANCEL. purchaseFinished does nothing, so Unity hears of a
     * purchase only after it is consumed, as INAPP_PURCHASE with the index, for example "116|0".
     */
    GooglePurchaseCallback _inappCallback = new GooglePurchaseCallback() {
        @Override
        public void inappConsumeFailed() {
            SendMessage(Def.INAPP_CANCEL);
        }

        @Override
        public void inappFinishFailed() {
            SendMessage(Def.INAPP_CANCEL);
        }

        @Override
        public void inappPriceInfo(String prices) {
            _prices = prices;
        }

        @Override
        public void purchaseFinished(int idx) {}

        @Override
        public void purchaseConsumed(int idx) {
            SendMessageInt(Def.INAPP_PURCHASE, idx);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the helpers are built, so anything created below that reads
        // CustomActivity.Instance sees this activity.
        Instance = this;

        _moreManager = new MoreManager();
        _moreManager.init(Instance,"AOS_PACKAGE","png",1);

        _inapp = new GoogleInapp(this, gameId, gameType, pids, _inappCallback, false);
        _admob = new EvvoliaAdMob( UnityPlayer.currentActivity );

        _gpgs = new GooglePlayService(this);
        _gpgsMulti = new GPGSMultiplay(this);
    }

    @Override
    protected void onPause() {
        // Pausing during a running multiplayer game sends GAMECLEAR to Unity and gives the game up.
        // The plug-in's own screens (invite, inbox, waiting room, purchase) pause it outside a game.
        final boolean playing = _gpgsMulti != null && _gpgsMulti._playing;
        if (playing)
            SendMessage(Def.GAMECLEAR);
        super.onPause();
        // The keep-screen-on flag is dropped while paused and added back in onResume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (_admob != null)
            _admob.pause();

        // Reuses the value read before GAMECLEAR was sent, so the give-up happens in exactly the
        // case Unity was told the game ended.
        if (playing)
            _gpgsMulti.giveup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // GooglePlayService.onResume starts a silent sign-in. Each resume therefore ends with
        // TOUCH_RESTORE followed by SIGNIN or SIGNOUT being sent to Unity.
        if (_gpgs != null)
            _gpgs.onResume();
        if (_admob != null)
            _admob.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate already builds _inapp, and onDestroy does not null it, so this only acts if
        // _inapp is null when the activity starts.
        if (_inapp == null) {
            _inapp = new GoogleInapp(this, gameId, gameType, pids, _inappCallback, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (_gpgs != null)
            _gpgs.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (_admob != null)
            _admob.destroy();

        if (_inapp != null)
            _inapp.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all three helpers, and each one acts only on its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (_gpgs != null)
            _gpgs.onActivityResult(requestCode, resultCode, data);
        if (_gpgsMulti != null)
            _gpgsMulti.onActivityResult(requestCode, resultCode, data);
        if (_inapp != null)
            _inapp.onActivityResult(requestCode, resultCode, data);
        // Besides GoogleInapp's own handling, a purchase screen closed without RESULT_OK also
        // sends INAPP_CANCEL.
        if (GoogleInapp.REQUEST_CODE == requestCode) {
            if (resultCode != RESULT_OK) {
                SendMessage(Def.INAPP_CANCEL);
            }
        }

    }

    /********************** AdMob Lib Link Start **********************/

    public void createBanner(int gravity, String uIds, int limitSize, int designSize) {
        // The banner uses the smart banner size, and its position comes from the integer code
        // mapped by getGravity.
        if (_admob != null)
            _admob.createBannerAd(AdSize.SMART_BANNER, getGravity(gravity),ADX_BANNER, uIds, limitSize, designSize );
    }

    public void createMiddle(int gravity, String uIds) {
        if (_admob != null)
            _admob.createMiddleAd(AdSize.MEDIUM_RECTANGLE, getGravity(gravity),ADX_MIDDLE, uIds );
    }

    public void createInterstitial(String uIds) {
        if (_admob != null)
            _admob.createFullAd(ADX_INTER, uIds );
    }

    /**
     * showBanner and showMiddle each hide the other ad before showing their own, so switching
     * between them leaves only the requested one visible.
     */
    public void showBanner() {
        if (_admob != null) {
            _admob.middleOnlyView(false);
            _admob.bannerOnlyView(true);
        }
    }

    public void hideBanner() {
        if (_admob != null)
            _admob.bannerOnlyView(false);
    }

    public void showMiddle() {
        if (_admob != null) {
            _admob.bannerOnlyView(false);
            _admob.middleOnlyView(true);
        }
    }

    public void hideMiddle() {
        if (_admob != null)
            _admob.middleOnlyView(false);
    }

    public void showInterstitial() {
        if (_admob != null ) _admob.fullOnlyView( );
    }

    /**
     * Codes 1 to 9 follow a 3x3 grid read row by row: 1 to 3 on top, 4 to 6 in the middle, 7 to 9
     * at the bottom, each row going left, centre, right. For example, 8 gives BOTTOM|CENTER and 4
     * gives CENTER_VERTICAL|LEFT. Code 2 has no case, so it, 0 and any other value fall to
     * TOP|CENTER_HORIZONTAL.
     */
    private int getGravity(int type) {
        int gravity;
        switch (type) {
            case 0:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 1:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 4:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case 5:
                gravity = Gravity.CENTER;
                break;
            case 6:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case 7:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 8:
                gravity = Gravity.BOTTOM | Gravity.CENTER;
                break;
            case 9:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
        }
        return gravity;
    }

    /************************* AdMob Lib Link End *****************************/

    /********************** Google Play Game Service Lib Link Start **********************/

    //Google Play Game Sign In
    public void signIn(int type) {
        // The type is stored after the sign-in screen is launched, which works because the result
        // arrives later. onConnect then reads the type, runs the matching follow-up (achievements,
        // leaderboards, quick game, invite or inbox) and resets it to 0.
        if (_gpgs != null) {
            _gpgs.signIn();
            _gpgs._signin_type = type;
        }
    }

    //Google Play Game Sign Out
    public void signOut() {
        if (_gpgs != null)
            _gpgs.signOut();
    }

    //Give Leaderboard information
    public void submitLeaderboard(String leaderID, long score) {
        if (_gpgs != null)
            _gpgs.submitLeaderboard(leaderID, score);
    }

    public void showLeaderboard(String leaderID) {
        if (_gpgs != null)
            _gpgs.showLeaderboard(leaderID);
    }

    //Show Google Play Game Leaderboards
    public void showLeaderboards() {
        if (_gpgs != null)
            _gpgs.showLeaderboards();
    }

    //Give Achievement information
    public void unlockAchievement(String achiID) {
        if (_gpgs != null)
            _gpgs.unlockAchievement(achiID);
    }

    public void setStepsAchievement(String achiID, int step) {
        if (_gpgs != null)
            _gpgs.setStepsAchievement(achiID, step);
    }

    //Show Google Play Game Achievements
    public void showAchievements() {
        if (_gpgs != null)
            _gpgs.showAchievements();
    }

    /************************* Google Play Game Service Lib Link End *****************************/

    /********************* Multiplayer Lib Link Start*************************/
    public void setMatchInfo(int netVer, int mode, int level, int win, int lose) {
        if(_gpgsMulti != null)
            _gpgsMulti.setMatchInfo(netVer, mode, level, win, lose);
    }

    public void createQuickGame() {
        if (_gpgsMulti != null)
            _gpgsMulti.startQuickGame();
    }

    public void sendRematch() {
        if (_gpgsMulti != null)
            _gpgsMulti.sendRematch();
    }

    public void leftRoom() {
        if (_gpgsMulti != null)
            _gpgsMulti.leftGame();
    }

    public void sendGameclear() {
        if (_gpgsMulti != null)
            _gpgsMulti.sendGameclear();
    }

    public void sendGameOver() {
        if (_gpgsMulti != null)
            _gpgsMulti.sendGameover();
    }

    public void showInvite() {
        if (_gpgsMulti != null)
            _gpgsMulti.showInvite();
    }

    public void showInbox() {
        if (_gpgsMulti != null)
            _gpgsMulti.showInviteInbox();
    }

    public void sendReady() {
        if (_gpgsMulti != null)
            _gpgsMulti.sendReadyForStart();
    }

    public void startGameWithCache() {
        if (_gpgsMulti != null)
            _gpgsMulti.StartGameWithCache();
    }

    /**
     * Bytes coming from Unity are handed to the multiplayer helper's sendGameData.
     */
    public void receiveMessage(byte[] data) {
        if (_gpgsMulti != null)
            _gpgsMulti.sendGameData(data);
    }

    /********************** InApp Lib Link Start **********************/

    public void purchase(int idx) {
        if (_inapp != null)
            _inapp.purchase(idx);
    }

    /********************** InApp Lib Link End **********************/

    // Message Link
    public static void SendMessage(int msg) {
        // Every sender below except the cross-promotion and more-game ones targets the Unity
        // object SocialManagerAndroid. This one sends only the code as text, so
        // SendMessage(Def.SIGNIN) delivers "102" to ReceiveMessage.
        UnityPlayer.UnitySendMessage("SocialManagerAndroid", "ReceiveMessage", msg + "");
    }

    public static void SendMessageInt(int msg, int index) {
        UnityPlayer.UnitySendMessage("SocialManagerAndroid", "ReceiveMessageInt", msg + "|" + index);
    }

    public static void SendMessageString(int msg, String str) {
        UnityPlayer.UnitySendMessage("SocialManagerAndroid", "ReceiveMessageString", msg + "|" + str);
    }

    /**
     * Converts each signed byte to its unsigned value from 0 to 255 and joins the values with
     * commas. For example, {-1, 5, 0} becomes "255,5,0", and an empty array sends "".
     */
    public static void SendMessageByteArray(byte[] msg) {
        StringBuilder s = new StringBuilder();

        for (int i = 0; i < msg.length; i++) {
            int val = msg[i];
            // Adding 256 undoes sign extension. The byte 0xFF reads as -1 and becomes 255.
            val = val < 0 ? (val + 256) : val;
            s.append(val);
            if (i < msg.length - 1)
                s.append(',');
        }

        UnityPlayer.UnitySendMessage("SocialManagerAndroid", "ReceiveMessageByteArray", s.toString());
    }

    public static void ShowToast(String msg) {
        UnityPlayer.UnitySendMessage("SocialManagerAndroid", "showToast", msg);
    }

    public static void GameStart(int level, int winLose) {
        // For example, level 3 and winLose 1 arrive as "3,1".
        UnityPlayer.UnitySendMessage("SocialManagerAndroid", "gameStart", level + "," + winLose);
    }

    /**
     * The flag is written as "True" or "False" with a capital letter, so (2, 0, true) sends
     * "2,0,True".
     */
    public static void GameStartWithCache(int level, int winLose, boolean isReadyForStart) {
        StringBuilder s = new StringBuilder();
        s.append(level);
        s.append(',');
        s.append(winLose);
        s.append(',');
        if (isReadyForStart)
            s.append("True");
        else
            s.append("False");
        UnityPlayer.UnitySendMessage("SocialManagerAndroid", "receiveGameStartWithCache", s.toString());
    }

    public static void callbackAchievement(String achievementID) {
        UnityPlayer.UnitySendMessage("SocialManagerAndroid", "callbackAchievement", achievementID);
    }

    //Cross Promotion

    public void NativeCrossSet(String osName, String extName, String sizename, int kind, String aid, String url, int orient) {
        // Sends the seven values to the CrossManager object as one "|"-joined string, in parameter
        // order.
        UnityPlayer.UnitySendMessage("CrossManager", "NativeCrossSet", osName + "|" + extName + "|" + sizename + "|" + kind + "|" + aid + "|" + url + "|" + orient);
    }

    public String cross_getCountry() { //국가코드를 가져옴 : 없으면 ""
        // Goes through Instance rather than this and returns the network country code from the
        // telephony service.
        TelephonyManager tm = (TelephonyManager)Instance.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();

    }

    public String cross_getLanguage() {
        // Locale.toString gives language and country joined by an underscore, such as "en_US", or
        // just the language when no country is set.
        return Locale.getDefault().toString();
    }

    //More Game

    public void NativeMoreSet(String _os, String _imgext, String _country, String _aid, String _url, int _screen, int _pushstart) {
        // Sends the seven values to the MoreManager object as one "|"-joined string, in parameter
        // order.
        UnityPlayer.UnitySendMessage("MoreManager", "NativeMoreSet", _os + "|" + _imgext + "|" + _country + "|" + _aid + "|" + _url + "|" + _screen + "|" + _pushstart);
    }

    // More Install Setting

    public void NativeInstallPackage(String packagename) {
        UnityPlayer.UnitySendMessage("MoreManager", "NativeInstallPackage", packagename);
    }

    public void getInappPrices() {
        // Sends INAPP_INIT with whatever price string was last received, for example "115|"
        // followed by that string.
        SendMessageString(Def.INAPP_INIT, _prices);
    }
}
