// Stand-in for Google sign-in's Auth entry point (play-services-auth, not served here; the sign-in
// service can't be had): reads the sign-in screen's answer.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        /** The screen answers with the chosen account's name in "account"; without one, sign-in failed. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null)
                return null;
            String name = data.getStringExtra("account");
            return new GoogleSignInResult(name == null ? null : new GoogleSignInAccount(name));
        }
    }
}
