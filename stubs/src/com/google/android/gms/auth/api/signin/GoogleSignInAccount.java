// Stand-in for Google Sign-In (Play services auth): a signed-in Google account (its id).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;

    public GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
