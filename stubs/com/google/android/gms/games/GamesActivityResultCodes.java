// Stand-in for Play Games' result codes (play-services-games, not served here), at their real values.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
