// Stand-in for the Facebook SDK: the "Log in with Facebook" button. A click runs the app's click
// listener, then opens the Facebook login screen through LoginManager for a result, which the
// hosting activity receives under LoginManager.LOGIN_REQUEST_CODE.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Collections;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Collections.<String>emptyList());
        return handled;
    }

    private Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
