// Stand-in for Google+ (Play services plus): the signed-in person and the default account. The
// person is the account signed in through the stand-in sign-in screen (Auth.GoogleSignInApi),
// seen while the client is connected; clearDefaultAccount forgets that account, so afterwards
// there is no current person.
package com.google.android.gms.plus;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static class People {
        /** Null when the client is not connected or no account is signed in. */
        public Person getCurrentPerson(GoogleApiClient client) {
            GoogleSignInAccount account = Auth.GoogleSignInApi.getSignedInAccount();
            if (!client.isConnected() || account == null) {
                return null;
            }
            return new Person(account.getId());
        }
    }

    public static class Account {
        public void clearDefaultAccount(GoogleApiClient client) {
            Auth.GoogleSignInApi.clearSignedInAccount();
        }
    }
}
