/*
 * Runs the sign-in screen: it requests location and storage permissions, hosts a LoginFragment,
 * and obtains a Google or Facebook account id that it stores in that fragment before asking it to
 * log in. For Google, googlePlusLogin opens the sign-in screen under RC_SIGN_IN. onActivityResult
 * then stores the id, sets signedInUser and reconnects the GoogleApiClient, and onConnected reads
 * the current Plus person and re-runs onResume, which starts the Google login once. For Facebook,
 * any other request code returning RESULT_OK builds a fresh CallbackManager in onFblogin and
 * forwards the result to it. A Graph "me" request then supplies the id and starts the login
 * directly, while fbRequestCompleted and fbError stop later Facebook results from being handled
 * until the public setters clear them.
 */
package at.infocom.infotemp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import at.infocom.infotemp.R;
import at.infocom.infotemp.fragments.LoginFragment;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.UIHelper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends InfotempParentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Request code for both the Google sign-in screen and connection resolutions; onActivityResult
     * treats every other request code as a Facebook result.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * Last connection failure that has a resolution, stored by onConnectionFailed for
     * resolveSignInError to launch.
     */
    private ConnectionResult mConnectionResult;
    private LoginFragment loginFragment;
    /**
     * A new instance is created on each onFblogin call, and onActivityResult calls onFblogin
     * before it uses this field. It belongs to this activity, whose callback it holds.
     */
    public CallbackManager callbackmanager;
    public GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen is open, and while it is set onConnectionFailed keeps the
     * result it already stored. It is cleared when the RC_SIGN_IN result arrives or when the
     * resolution intent could not be sent.
     */
    private boolean mIntentInProgress;
    /**
     * Set by a successful Google result or by onConnected. onResume starts the Google login only
     * while it is true and then clears it, so each sign-in triggers one login.
     */
    private boolean signedInUser;
    /**
     * Once true, onActivityResult ignores further Facebook results; it is set after the Graph
     * request returned an id.
     */
    private boolean fbRequestCompleted;
    /**
     * Set by a Facebook error and, like fbRequestCompleted, makes onActivityResult skip Facebook
     * results.
     */
    private boolean fbError;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The listener ignores the report, so the screen continues whether the permissions are
        // granted or denied; when a rationale is due, the request simply goes on without showing
        // one.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();

        // Initialised before onFblogin or facebookLogout use LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_fragment_container);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage passes this activity as the failure listener, so failures reach
        // onConnectionFailed; the Plus API is needed for getCurrentPerson in onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* OnConnectionFailedListener */, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // On a fresh start the fragment is created and added. After recreation the fragment
        // manager restores it and it is found by tag, so loginFragment is set before onResume
        // reads it.
        if (savedInstanceState == null) {
            Log.d(TAG, " onCreate() savedInstanceState is null");
            loginFragment = LoginFragment.newInstance(LoginFragment.TAG, getString(R.string.login_title));
            fragmentManager.beginTransaction().add(R.id.content, loginFragment, LoginFragment.TAG).commitAllowingStateLoss();
        } else {
            loginFragment = (LoginFragment) fragmentManager.findFragmentByTag(LoginFragment.TAG);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + loginFragment.getFacebookId());
        Log.d(TAG, "onResume: " + loginFragment.getGoogleId() + signedInUser);
        // A Facebook id takes precedence: when both ids are set, only the Facebook login runs. The
        // Google branch also needs signedInUser and clears it, so a later resume does not log in
        // again.
        if (loginFragment.getFacebookId() != null) {
            loginFragment.loginWithFacebookId();
        } else if ((loginFragment.getGoogleId() != null) && (signedInUser)) {
            loginFragment.loginWithGooglePlusId();
            signedInUser = false;
        }
    }

    // Facebook Login
    private void onFblogin() {
        Log.d(TAG, "onFblogin");

        // The callback below is registered on this new manager. onActivityResult forwards the
        // Facebook result to it right after this method returns; the login button has already
        // opened the login screen that gave this result, so no new login is started here.
        callbackmanager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackmanager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // Asks Graph for the current user with the new access token; only the "id"
                        // field of the answer is read.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject json, GraphResponse response) {
                                        // On a Graph error nothing is stored and no flag is set,
                                        // so a later Facebook result is handled again.
                                        if (response.getError() != null) {
                                            Log.d(TAG, "Facebook login error.");
                                        } else {
                                            try {
                                                loginFragment.setFacebookId(json.getString("id"));
                                                fbRequestCompleted = true;
                                                // onResume has already run before this answer came,
                                                // so the login starts here, with or without the app.
                                                // The Facebook session is then logged out, and only
                                                // the id is kept.
                                                loginFragment.loginWithFacebookId();
                                                facebookLogout();
                                            } catch (JSONException e) {
                                                Log.d(TAG, e);
                                            }
                                        }
                                    }
                                });

                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "Facebook onCancel .");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Set so that later activity results are no longer forwarded to a callback
                        // manager.
                        fbError = true;
                        UIHelper.showToast(LoginActivity.this, getString(R.string.no_internet_error), Toast.LENGTH_LONG, false);
                        Log.d(TAG, "Facebook onError error." + exception.toString());
                    }
                });
    }

    public void facebookLogout() {
        LoginManager.getInstance().logOut();
        Log.d(TAG, "FB logout");
    }

    // Google sign-in result, otherwise Facebook login result
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Log.d(TAG, "OnActivityResult");
        // A result under RC_SIGN_IN is always treated as Google, whatever its response code; any
        // other request code is handled only with RESULT_OK.
        if (requestCode == RC_SIGN_IN) {
            Log.d(TAG, "OnActivityResult RC_SIGN_IN");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            // A successful result always sets the flag. The account id is only stored when the
            // account is non-null. A result without sign-in data (null) counts as unsuccessful.
            if (result != null && result.isSuccess()) {
                Log.d(TAG, "OnActivityResult Success");
                GoogleSignInAccount acct = result.getSignInAccount();
                signedInUser = true;

                if (acct != null) {
                    loginFragment.setGoogleId(acct.getId());
                }
            } else {
                signedInUser = false;
            }

            // The sign-in or resolution screen has closed, so onConnectionFailed may store new
            // results again.
            mIntentInProgress = false;

            // Reconnecting lets onConnected fetch the Plus person for the chosen account; a
            // connect already under way is left alone.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }

        } else if (responseCode == RESULT_OK) {
            // Example: after a successful Graph answer fbRequestCompleted is true, so any later
            // RESULT_OK result with a request code other than 0 is dropped here.
            if (!fbRequestCompleted && !fbError) {
                onFblogin();
                callbackmanager.onActivityResult(requestCode, responseCode, intent);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on every start; onStop logs out and disconnects, so each visible period starts
        // from a new connection.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only when connected, googlePlusLogout clears the default account and the fragment's
        // Google id, and then the client is disconnected for the stopped state.
        if (mGoogleApiClient.isConnected()) {
            googlePlusLogout();
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Get person!");

        // Reads the profile of the connected account; a null result is handled as a failure below.
        Person person = Plus.PeopleApi
                .getCurrentPerson(mGoogleApiClient);

        if (person != null) {
            signedInUser = true;

            String googlePlusId = person.getId();
            loginFragment.setGoogleId(googlePlusId);

            Log.d(TAG, googlePlusId);
            // Re-runs onResume to reuse its dispatch. With the Google id set and signedInUser
            // true, the Google login starts unless a Facebook id is already set.
            onResume();
        } else {
            UIHelper.showToast(LoginActivity.this, getString(R.string.no_internet_error), Toast.LENGTH_LONG, false);
            // Clears the default account so the next connection does not reuse it.
            googlePlusLogout();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspension.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without a resolution, the Play Services error dialog is shown instead. Its request code
        // 0 equals RC_SIGN_IN, so its result goes to the Google branch of onActivityResult.
        if (!connectionResult.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
            return;
        }

        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = connectionResult;
            // The resolution screen opens only once the user has signed in; otherwise the result
            // is only stored.
            if (signedInUser) {
                resolveSignInError();
            }
        }

    }

    private void resolveSignInError() {
        // Relies on mConnectionResult being set; onConnectionFailed assigns it just before calling
        // here.
        if (mConnectionResult.hasResolution()) {
            try {
                // Set before launching, so failures reported meanwhile do not replace the pending
                // result.
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    public void googlePlusLogin() {

        Log.d(TAG, "googlePlusLogin");
        // The chosen account returns to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void googlePlusLogout() {
        if (mGoogleApiClient.isConnected()) {
            // Clearing the default account and reconnecting makes the next sign-in ask for an
            // account, and clearing the Google id keeps onResume from logging in with it. When the
            // client is not connected, the stored id stays.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();

            loginFragment.setGoogleId(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without calling super, so no items are added here and the parent's menu
        // setup is skipped.
        return true;
    }

    /**
     * Setting false lets onActivityResult handle a new Facebook result.
     */
    public void setFbRequestCompleted(boolean fbRequestCompleted) {
        this.fbRequestCompleted = fbRequestCompleted;
    }

    /**
     * Setting false re-enables Facebook result handling after an error.
     */
    public void setFbError(boolean fbError) {
        this.fbError = fbError;
    }
}
