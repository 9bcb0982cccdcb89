package at.infocom.infotemp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.infocom.infotemp.R;
import at.infocom.infotemp.activities.LoginActivity;
import at.infocom.infotemp.activities.TimerActivity;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.beans.User;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.RequestHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class InitFragment extends InitParentFragment implements HttpRequestProcess.ITaskListener {

    private Activity mActivity;
    public static final String TAG = InitFragment.class.getSimpleName();

    //request callback for this fragment
    private HttpRequestProcess.ITaskListener listener = this;


    public InitFragment() {
    }

    //set title and ID of the fragment as its arguments
    public static InitFragment newInstance(String fragmentId, String fragmentTitle) {
        InitFragment initFragment = new InitFragment();
        Bundle args = initFragment.initBundle(fragmentId, fragmentTitle);
        initFragment.setArguments(args);
        return initFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //set the layout which should be available until async task
        // starts and succesfully finishes
        View rootView = inflater.inflate(R.layout.init_fragment, container, false);



        //call login activity if user hasn't logged in
        Intent loginActivityIntent = new Intent(mActivity, LoginActivity.class);

        if(!sessionManager.isNetworkAvailable()){
            //reuse the activity if it is already on top
            loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(loginActivityIntent);
            mActivity.finish();
            return rootView;
        }



        Log.d(TAG, "Is logged in: " + sessionManager.isLoggedIn());


//    log in again with the stored credentials if user has logged in
        if (sessionManager.isLoggedIn()) {
            Log.d(TAG, "Login type: " + sessionManager.getLoginType());

//            0 - fb 1 - gp 2 - standard login
            switch(sessionManager.getLoginType()){
                case 0:
                    String jsonFacebook = RequestHelper.createLoginRequestDataFB(sessionManager.getUserFacebookID());
                    asyncTask = new HttpRequestProcess(listener, RequestType.LOGIN);
                    asyncTask.execute(jsonFacebook);

                    break;
                case 1:
                    String jsonGooglePlus = RequestHelper.createLoginRequestDataGP(sessionManager.getUserGooglePlusID());
                    asyncTask = new HttpRequestProcess(listener, RequestType.LOGIN);
                    asyncTask.execute(jsonGooglePlus);

                    break;
                case 2:
                    String json = RequestHelper.createLoginRequestData(sessionManager.getUserLogin(), sessionManager.getUserPassword());
                    asyncTask = new HttpRequestProcess(listener, RequestType.LOGIN);
                    asyncTask.execute(json);

                    break;
            }

            //dismiss a progress dialog that may still be showing
            if(progressDialog != null){
                progressDialog.dismiss();
            }
        } else  {
            //reuse the activity if it is already on top
            loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(loginActivityIntent);
            mActivity.finish();
        }






        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        mActivity = (Activity) context;
        super.onAttach(context);
    }



    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void handleValidResponse(ServerResponse serverResponse) {
        sessionManager.createLoginSession(serverResponse.getInfotempResponse(), sessionManager.isLoggedIn());

        //send user's login to crashlytics
        User user = serverResponse.getInfotempResponse().getUser();

        if(user.getEmail() != null && !user.getEmail().equals("") && !user.getEmail().equalsIgnoreCase("null")){
            FirebaseCrashlytics.getInstance().setUserId(user.getEmail());
        } else if(user.getPhone() != null && !user.getPhone().equals("") && !user.getPhone().equalsIgnoreCase("null")) {
            FirebaseCrashlytics.getInstance().setUserId(user.getPhone());
        } else if(user.getId() != null && !user.getId().equals("") && !user.getId().equalsIgnoreCase("null")) {
            FirebaseCrashlytics.getInstance().setUserId(user.getId());
        }

        Intent timerActivityIntent = new Intent(mActivity, TimerActivity.class);
        timerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //user shouldn't be allowed to enter the app if server didn't allow him to do so
        if(!sessionManager.hasMobileAppAllowed()){
            timerActivityIntent = new Intent(mActivity, LoginActivity.class);
            timerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(timerActivityIntent);
            mActivity.finish();
            return;
        }

        if(isAdded()){
            startActivity(timerActivityIntent);
        }
        mActivity.finish();


    }

    @Override
    public void handleInValidResponse(ServerResponse serverResponse) {
        //reuse the activity if it is already on top
        Intent loginActivityIntent = new Intent(mActivity, LoginActivity.class);
        loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(loginActivityIntent);
        mActivity.finish();
    }


}
