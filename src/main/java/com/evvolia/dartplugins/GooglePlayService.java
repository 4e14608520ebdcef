/*
 * Manages game sign-in and the achievements and leaderboards clients. Sign-in happens either
 * silently on each resume or through the sign-in screen, whose result comes back via
 * onActivityResult. Both paths end in onConnect or onDisconnected, which set or clear the clients
 * and report TOUCH_RESTORE then SIGNIN or SIGNOUT to Unity. The show, submit and unlock methods do
 * nothing while the clients are null, that is, before a successful connect. onConnect also passes
 * the account to the multiplayer helper and runs the follow-up chosen through _signin_type.
 */
package com.evvolia.dartplugins;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GooglePlayService {

    private final String TAG = "GooglePlayService";

    private Activity _activity = null;
    /**
     * These request codes share one stream of results with the other helpers, because
     * CustomActivity forwards every result to all of them. They must stay distinct from those
     * helpers' codes.
     */
    private final int RC_ACHIEVEMENT = 90001;
    private final int RC_LEADERBOARD = 90002;
    private final int RC_LEADERBOARDS = 90003;
    private final int RC_SAVEDGAMES = 90004;
    private final int RC_SIGN_IN = 90005;

    public String currentSaveName = "snapshotTemp";

    private String _json = null;

    private boolean _isConnect = false;
    private boolean _isSavedGameSaveAble = false;

    /**
     * Written by CustomActivity.signIn with a Def.SIGNIN_ value and read once by onConnect. Both
     * onConnect and onDisconnected reset it to 0.
     */
    public int _signin_type = 0;

    /**
     * onConnect compares the incoming account with this reference to decide whether to redo its
     * setup.
     */
    private GoogleSignInAccount mSignedInAccount = null;
    private GoogleSignInClient mGoogleSignInClient = null;

    private AchievementsClient mAchievementsClient	= null;
    private LeaderboardsClient mLeaderboardsClient	= null;

    public GooglePlayService( Activity activity ) {
        _activity = activity;
        // Built once and used for the sign-in screen and for sign-out. The silent path builds its
        // own client with the same options.
        mGoogleSignInClient = GoogleSignIn.getClient (_activity, new GoogleSignInOptions.Builder (GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build ());
    }

    public void onResume() {
        signInSilently();
    }

    public void onStop() {
        _isSavedGameSaveAble = false;
    }

    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if(requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result is ignored. A failed result clears the session through onDisconnected.
            if (result != null) { if(result.isSuccess())  { onConnect(result.getSignInAccount()); } else { onDisconnected(); } }
        } else if( requestCode == RC_LEADERBOARD || requestCode == RC_ACHIEVEMENT || requestCode == RC_LEADERBOARDS ) {
            // When a games screen reports that a reconnect is needed, signing out leads to
            // onDisconnected, so the clients are cleared and Unity hears SIGNOUT.
            if( resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED ) signOut();
        }
    }

    private void signInSilently() {
        if( _activity != null ) {
            GoogleSignInOptions _signInOption = new GoogleSignInOptions.Builder (GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build ();
            GoogleSignInClient _signInClient = GoogleSignIn.getClient (_activity, _signInOption);

            // The listener is tied to the activity, so the Task API drops it if the activity stops
            // before completion. A failed silent attempt calls onDisconnected, which sends SIGNOUT
            // even when no one was signed in.
            _signInClient.silentSignIn ().addOnCompleteListener (_activity, new OnCompleteListener <GoogleSignInAccount> () {
                @Override
                public void onComplete(@NonNull Task <GoogleSignInAccount> task) {
                    if (task.isSuccessful ()) { onConnect (task.getResult ()); } else { onDisconnected (); }
                }
            });
        }
    }

    public void signIn( ) {
        Intent intent = mGoogleSignInClient.getSignInIntent();
        _activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    public void signOut() {
        // onDisconnected runs whether or not the sign-out task succeeded, because the result is
        // not checked.
        mGoogleSignInClient.signOut().addOnCompleteListener(_activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                onDisconnected();
            }
        });
    }

    private void onConnect( GoogleSignInAccount signInAccount ) {
        // Compares object identity. The same account object arriving again does nothing, while a
        // new object, even for the same user, repeats the setup and the messages to Unity.
        if( mSignedInAccount != signInAccount ) {
            mSignedInAccount = signInAccount;

            mAchievementsClient = Games.getAchievementsClient(_activity, signInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(_activity, signInAccount);

            _isConnect = true;

            CustomActivity.SendMessage( Def.TOUCH_RESTORE );
            CustomActivity.SendMessage( Def.SIGNIN );

            // Needs CustomActivity.Instance and its _gpgsMulti, both of which are built in
            // CustomActivity.onCreate.
            CustomActivity.Instance._gpgsMulti.onConnect( signInAccount );

            if( _signin_type == Def.SIGNIN_ACHI ) {
                //업적
                showAchievements();
            } else if( _signin_type == Def.SIGNIN_LEADER ) {
                //리더보드
                showLeaderboards();
            } else if( _signin_type == Def.SIGNIN_MULTI ) {
                //멀티
                CustomActivity.Instance._gpgsMulti.startQuickGame();
            } else if( _signin_type == Def.SIGNIN_INVITE ) {
                //초대
                CustomActivity.Instance._gpgsMulti.showInvite();
            } else if( _signin_type == Def.SIGNIN_INVITATION ) {
                //초대수락
                CustomActivity.Instance._gpgsMulti.showInviteInbox();
            }
            // Cleared so that a later silent sign-in on resume does not repeat the follow-up
            // screen or game.
            _signin_type = 0;
        }
    }

    private void onDisconnected() {
        mSignedInAccount = null;

        mAchievementsClient	= null;
        mLeaderboardsClient	= null;

        _isConnect = false;
        _signin_type = 0;

        CustomActivity.SendMessage( Def.TOUCH_RESTORE );
        CustomActivity.SendMessage( Def.SIGNOUT );
    }

    public void showAchievements() {
        if( mAchievementsClient != null ) {
            // The screen opens only if fetching its intent succeeds. A failure is not reported.
            // RC_ACHIEVEMENT lets onActivityResult detect a reconnect request.
            mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    _activity.startActivityForResult(intent, RC_ACHIEVEMENT);
                }
            });
        }
    }

    public void unlockAchievement(final String achiID) {
        if( mAchievementsClient != null ) {
            mAchievementsClient.unlockImmediate(achiID).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Unity gets callbackAchievement only when the unlock succeeded.
                    if (task.isSuccessful()) { Log.i(TAG, "unlockAchievement success"); CustomActivity.callbackAchievement(achiID); }
                    else { Log.i(TAG, "unlockAchievement fail"); }
                }
            });
        }
    }

    public void setStepsAchievement(final String achiID, final int step) {
        if( mAchievementsClient != null ) {
            // A step count of 0 or less makes no call and sends no callback to Unity.
            if (step > 0) {
                mAchievementsClient.setStepsImmediate(achiID, step).addOnCompleteListener(new OnCompleteListener <Boolean> () {

                    @Override
                    public void onComplete(@NonNull Task <Boolean> task) {
                        // As with unlockAchievement, Unity is told only of a success.
                        if (task.isSuccessful ()) { Log.i(TAG, "setStepsAchievements success : " + step); CustomActivity.callbackAchievement (achiID); } else { Log.i(TAG, "setStepsAchievements fail : " + step); }
                    }
                });
            }
        }
    }

    public void showLeaderboard(String leaderID) {
        if( mLeaderboardsClient != null ) {
            // Opens a single leaderboard by id. RC_LEADERBOARD routes its result to the reconnect
            // check in onActivityResult.
            mLeaderboardsClient.getLeaderboardIntent(leaderID).addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    _activity.startActivityForResult(intent, RC_LEADERBOARD);
                }
            });
        }
    }

    public void showLeaderboards() {
        if( mLeaderboardsClient != null ) {
            mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    _activity.startActivityForResult(intent, RC_LEADERBOARDS);
                }
            });
        }
    }

    public void submitLeaderboard( String leaderID, long score ) {
        // Submits without a listener, so neither success nor failure is reported back to Unity.
        if( mLeaderboardsClient != null ) mLeaderboardsClient.submitScore(leaderID, score);
    }

    private void toast( String text ) {
        Toast.makeText( _activity, text, Toast.LENGTH_SHORT ).show();
    }

    private void debugToast( String text ) {
    }

}
