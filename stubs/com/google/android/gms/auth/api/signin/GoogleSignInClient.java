// Stand-in for Google sign-in's client and service (play-services-auth, not served here; the
// sign-in service can't be had). Like the service, it remembers the last account that signed in,
// in the application's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.AppGlobals;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** The sign-in screen; it answers with the chosen account's name in the extra "account". */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private static SharedPreferences service() {
        return AppGlobals.getInitialApplication().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    static void remember(String name) {
        service().edit().putString("account", name).commit();
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        String name = service().getString("account", null);
        if (name == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        return Tasks.forResult(new GoogleSignInAccount(name));
    }

    public Task<Void> signOut() {
        service().edit().remove("account").commit();
        return Tasks.forResult(null);
    }
}
