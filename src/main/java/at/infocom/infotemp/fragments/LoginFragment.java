/*
 * Login screen that takes an email and password, or starts a Google or Facebook sign-in through
 * the hosting LoginActivity, and sends a LOGIN request through HttpRequestProcess with this
 * fragment as listener. Social logins take two steps: the button click records the provider and
 * the stay-logged-in switch, then the id arrives through setGoogleId or setFacebookId, and
 * loginWithGooglePlusId or loginWithFacebookId sends the request, so the id must be set first. A
 * successful reply creates the session, stores credentials as the switch allows and opens
 * TimerActivity if the server permits. Registration and password pages open in a WebView dialog,
 * and a VIEW intent carrying credentials logs in at once.
 */
package at.infocom.infotemp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import at.infocom.infotemp.Constants;
import at.infocom.infotemp.R;
import at.infocom.infotemp.activities.LoginActivity;
import at.infocom.infotemp.activities.TimerActivity;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.enums.AlertDialogAction;
import at.infocom.infotemp.enums.AlertDialogType;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.ErrorHelper;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.RequestHelper;

import com.google.android.gms.common.SignInButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LoginFragment extends InfotempParentFragment implements HttpRequestProcess.ITaskListener {
    public static final String TAG = LoginFragment.class.getSimpleName();
    private String login;
    private String password;
    private Activity mActivity;
    /**
     * Read from the switch at each button click, not when the switch changes, and used later when
     * the response arrives.
     */
    private boolean stayLoggedInChecked;
    private String facebookId;
    private String googleId;
    /**
     * The provider flags only choose the error text in handleInValidResponse; both are cleared
     * after each error.
     */
    private boolean loginByGoogle = false;
    private boolean loginByFacebook = false;

    //request callback for this fragment
    private HttpRequestProcess.ITaskListener listener = this;

    public LoginFragment() {

    }

    //set title and ID of the fragment as its arguments
    public static LoginFragment newInstance(String fragmentId, String fragmentTitle) {
        LoginFragment loginFragment = new LoginFragment();
        //set bundle values
        Bundle args = loginFragment.initBundle(fragmentId, fragmentTitle);
        loginFragment.setArguments(args);
        return loginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        final Switch stayLoggedInSwitch = (Switch) rootView.findViewById(R.id.stay_logged_in);
        final EditText loginField = (EditText) rootView.findViewById(R.id.email);
        final EditText passwordField = (EditText) rootView.findViewById(R.id.password);

        SignInButton gPlusBtnText = (SignInButton) rootView.findViewById(R.id.google_plus_login_button);
        gPlusBtnText.setColorScheme(2);
        // The label is set by replacing the text of the button's first TextView child.
        setGooglePlusButtonText(gPlusBtnText, getString(R.string.google_plus_sign_in));

        gPlusBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.logoutUser();
                // loginByFacebook is not reset here, so after a Facebook click and then a Google
                // click both flags are true; handleInValidResponse checks Google first.
                loginByGoogle = true;
                stayLoggedInChecked = stayLoggedInSwitch.isChecked();

                // The switch has one case, and it always matches because this listener is set on
                // that button alone.
                switch (v.getId()) {
                    case R.id.google_plus_login_button:
                        ((LoginActivity) mActivity).googlePlusLogin();
                        break;
                }
            }
        });

        rootView.findViewById(R.id.facebook_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.logoutUser();
                loginByFacebook = true;
                loginByGoogle = false;
                stayLoggedInChecked = stayLoggedInSwitch.isChecked();
                ((LoginActivity) mActivity).setFbRequestCompleted(false);
                ((LoginActivity) mActivity).setFbError(false);
            }
        });

        rootView.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sessionManager.logoutUser();
                if (mActivity != null) {
                    // mActivity is null before onAttach; the check keeps popupBrowser from
                    // building views without a context.
                    popupBrowser(Constants.REGISTRATION_URL);
                }
            }
        });

        rootView.findViewById(R.id.forgottenPasswordButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mActivity != null) {
                    popupBrowser(Constants.PASSWORD_FORGOT_URL);
                }
            }
        });

        rootView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //read values into variables
                login = loginField.getText().toString();
                // The chained assignment clears both provider flags so that errors use the
                // plain-login message.
                loginByGoogle = loginByFacebook = false;
                stayLoggedInChecked = stayLoggedInSwitch.isChecked();

                // Type 2 is the plain-login value InitFragment switches on when it logs in again
                // at start-up. It is stored before validation, so even an empty form changes it.
                sessionManager.storeLoginType(2);
                password = passwordField.getText().toString();

                // trim makes whitespace-only input count as empty; for example, a login of three
                // spaces shows the alert and no request is sent.
                if (login == null || login.trim().length() <= 0 || password == null || password.trim().length() <= 0) {
                    String correctLoginMessage = getResources().getString(R.string.provide_username_password);
                    String titleMessage = getResources().getString(R.string.login_failed);
                    showAlertDialog(titleMessage, correctLoginMessage, AlertDialogAction.NOTHING, AlertDialogType.FAIL);
                } else {
                    // The credentials stay in fields for now; handleValidResponse saves them once
                    // the server accepts them.
                    String json = RequestHelper.createLoginRequestData(login, password);
                    asyncTask = new HttpRequestProcess(listener, RequestType.LOGIN);
                    asyncTask.execute(json);

                }
            }
        });

        // A VIEW action means the activity was opened from a link, which triggers an immediate
        // login from the link's data.
        if (mActivity.getIntent().getAction() != null) {
            if (mActivity.getIntent().getAction().equals("android.intent.action.VIEW")) {
                deepLinkListener();
            }
        }


        Log.d(TAG, sessionManager.getUserLogin() + "");


        return rootView;
    }

    /**
     * Stores type 0 and the id together with the switch state captured at the last Facebook click,
     * then sends the request; facebookId must already be set.
     */
    public void loginWithFacebookId() {
        Log.d(TAG, "facebookId: " + facebookId);
        sessionManager.storeLoginType(0);
        sessionManager.storeFacebookCredentials(facebookId, stayLoggedInChecked);

        String json = RequestHelper.createLoginRequestDataFB(facebookId);
        asyncTask = new HttpRequestProcess(listener, RequestType.LOGIN);
        asyncTask.execute(json);

    }


    /**
     * Same flow as the Facebook login, with type 1 and the Google id.
     */
    public void loginWithGooglePlusId() {
        Log.d(TAG, "googleId: " + googleId);
        sessionManager.storeLoginType(1);
        sessionManager.storeGooglePlusCredentials(googleId, stayLoggedInChecked);

        String json = RequestHelper.createLoginRequestDataGP(googleId);
        asyncTask = new HttpRequestProcess(listener, RequestType.LOGIN);
        asyncTask.execute(json);
    }




    @Override
    public void handleValidResponse(ServerResponse serverResponse) {

        // The session is created with the switch state captured at the click that started this
        // login.
        sessionManager.createLoginSession(serverResponse.getInfotempResponse(), stayLoggedInChecked);
        // Only the login button fills login, so a social login with no earlier plain attempt takes
        // the else branch and stores only the stay-logged-in flag.
        if (stayLoggedInChecked && login != null) {
            FirebaseCrashlytics.getInstance().setUserId(login);
            sessionManager.storeDefaultCredentials(login, password, stayLoggedInChecked);
        } else {
            sessionManager.storeStayLoginCredential(stayLoggedInChecked);
        }


        //user shouldn't be allowed to enter the app if server didn't allow him to do so
        if(!sessionManager.hasMobileAppAllowed()){
            String correctLoginMessage = getString(R.string.app_not_allowed);
            String titleMessage = getString(R.string.warnings_title);
            showAlertDialog(titleMessage, correctLoginMessage, AlertDialogAction.NOTHING, AlertDialogType.FAIL);
        } else {
            Intent timerActivityIntent = new Intent(mActivity.getApplicationContext(), TimerActivity.class);
            timerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // startActivity needs an attached fragment; mActivity.finish runs either way.
            if (getActivity() != null) {
                startActivity(timerActivityIntent);
            }

            mActivity.finish();
            return;
        }



    }

    @Override
    public void handleInValidResponse(ServerResponse serverResponse) {
        Log.d(TAG, serverResponse + "");
        // errorCode is parsed as an integer, so a non-numeric or null value throws before any
        // alert is shown.
        String errorCode = serverResponse.getInfotempResponse().getErrorCode();
        String errorMessage;

        switch (Integer.parseInt(errorCode)) {
            // For code 1 the text depends on how the user logged in: Google is checked before
            // Facebook, and plain login is the fallback.
            case 1:
                if(loginByGoogle){
                    errorMessage = new ErrorHelper(mActivity).getErrorMessage(serverResponse.getRequestType(), "4");
                } else if(loginByFacebook){
                    errorMessage = new ErrorHelper(mActivity).getErrorMessage(serverResponse.getRequestType(), "5");
                } else {
                    errorMessage = new ErrorHelper(mActivity).getErrorMessage(serverResponse.getRequestType(), "1");
                }

                showAlertDialog(getResources().getString(R.string.warnings_title), errorMessage, AlertDialogAction.NOTHING, AlertDialogType.FAIL);
                break;
            case 2:
                errorMessage = new ErrorHelper(mActivity).getErrorMessage(serverResponse.getRequestType(), "2");
                showAlertDialog(getResources().getString(R.string.warnings_title), errorMessage, AlertDialogAction.NOTHING, AlertDialogType.FAIL);
                break;
            case 3:
                errorMessage = new ErrorHelper(mActivity).getErrorMessage(serverResponse.getRequestType(), "3");
                showAlertDialog(getResources().getString(R.string.warnings_title), errorMessage, AlertDialogAction.NOTHING, AlertDialogType.FAIL);
                break;
            // Unknown codes are only logged, and no alert appears.
            default:
                Log.d(TAG, "Default scenario");
                break;
        }
        // The flags and the Facebook id are cleared so the next attempt starts fresh; googleId is
        // kept.
        loginByGoogle = false;
        loginByFacebook = false;

        facebookId = null;
    }

    public void setFacebookId(String facebookId) {

        // The id goes to Crashlytics even when null, while setGoogleId skips null.
        FirebaseCrashlytics.getInstance().setUserId(facebookId);
        this.facebookId = facebookId;
    }

    public String getFacebookId() {
        return facebookId;
    }


    public void setGoogleId(String googleId) {
        if (googleId != null) {
            FirebaseCrashlytics.getInstance().setUserId(googleId);
        }

        this.googleId = googleId;
    }

    public String getGoogleId() {
        return googleId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Stops at the first TextView child; if there is none, the button keeps its default text.
     */
    private void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    private void popupBrowser(String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Returning true from onCheckIsTextEditor lets the soft keyboard open for form fields
        // inside the WebView shown in the dialog.
        WebView webView = new WebView(mActivity){
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };
        WebSettings settings = webView.getSettings();

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.loadUrl(url);
        // All WebView cookies are removed each time a page dialog opens.
        CookieManager.getInstance().removeAllCookie();
        settings.setJavaScriptEnabled(true);


        webView.setWebViewClient(new WebViewClient() {
            public void onLoadResource(WebView view, String url) {
                // Any loaded resource URL that contains the deep-link prefix is passed to the
                // system as a VIEW intent, the same action deepLinkListener reacts to.
                if (url.contains(Constants.DEEP_LINK_PREFIX)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        builder.setView(webView);


        // The dialog has only a Close button and no positive action.
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    private void deepLinkListener() {
        // Reads the credentials from the launching intent's URI, saves them with stay-logged-in
        // forced on and login type 2, then logs in; with no URI, nothing happens.
        Uri dataLink = mActivity.getIntent().getData();
        Log.d(TAG, "Deep link recognized");
        if (dataLink != null) {
            Log.d(TAG, "Original data: " + dataLink);
            Log.d(TAG, "Parsed data: " + sessionManager.parseDeepLink(dataLink));

            sessionManager.parseDeepLinkLogin(dataLink);
            sessionManager.parseDeepLinkPassword(dataLink);
            Log.d(TAG, "Login: " + sessionManager.parseDeepLinkLogin(dataLink));
            sessionManager.storeDefaultCredentials(sessionManager.parseDeepLinkLogin(dataLink), sessionManager.parseDeepLinkPassword(dataLink), true);
            sessionManager.storeStayLoginCredential(true);
            sessionManager.storeLoginType(2);
            Log.d(TAG, "Check login: " + sessionManager.getUserLogin());
            // The request is built from the values read back from SessionManager, so it uses
            // exactly what was stored.
            String paramsJSON = RequestHelper.createLoginRequestData(sessionManager.getUserLogin(), sessionManager.getUserPassword());
            asyncTask = new HttpRequestProcess(listener, RequestType.LOGIN);
            asyncTask.execute(paramsJSON);
        }

    }


}
