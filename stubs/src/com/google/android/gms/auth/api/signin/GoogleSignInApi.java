// Stand-in for Google Sign-In (Play services auth): the sign-in service. getSignInIntent opens the
// stand-in sign-in screen (SignInActivity); getSignInResultFromIntent reads the account id that
// screen returns and remembers that account as the signed-in one until Plus.AccountApi clears it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    private GoogleSignInAccount signedInAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    /** Unsuccessful when the screen returned no intent or no account id. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String accountId = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_ID);
        if (accountId == null || accountId.isEmpty()) {
            return new GoogleSignInResult(null);
        }
        signedInAccount = new GoogleSignInAccount(accountId);
        return new GoogleSignInResult(signedInAccount);
    }

    /** The account signed in through the sign-in screen, or null. */
    public GoogleSignInAccount getSignedInAccount() {
        return signedInAccount;
    }

    public void clearSignedInAccount() {
        signedInAccount = null;
    }
}
