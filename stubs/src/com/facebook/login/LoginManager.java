// Stand-in for the Facebook SDK: the login service. Logging in opens the stand-in login screen
// (FacebookActivity) for a result under LOGIN_REQUEST_CODE; the callback registered on a
// CallbackManager turns that result into onSuccess (an access token with the user id the screen
// returned) or onCancel (no result or no id). The stand-in keeps no session beyond the token it
// hands to the callback, so logging out has nothing to clear.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The stand-in screen asks for no permissions; it returns the user id only. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
                if (resultCode == Activity.RESULT_OK && userId != null && !userId.isEmpty()) {
                    callback.onSuccess(new LoginResult(new AccessToken(userId)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logOut() {
    }
}
