// Stand-in for Google sign-in's result (play-services-auth, not served here). The service
// remembers the account of a successful sign-in for later silent ones.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
        if (account != null)
            GoogleSignInClient.remember(account.getDisplayName());
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
