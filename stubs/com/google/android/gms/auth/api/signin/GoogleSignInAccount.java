// Stand-in for Google sign-in's account (play-services-auth, not served here): the account's name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String name;

    public GoogleSignInAccount(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }
}
