/*
 * Shared base for the start-up fragments that send HTTP requests through HttpRequestProcess and
 * react to its callbacks. onCreate gets the SessionManager singleton and reads the id and title
 * that initBundle put into the arguments, so subclasses are built with those arguments and created
 * while attached to an activity. When a task starts, a progress dialog is shown. When it finishes,
 * the dialog is dismissed and the response is routed: a missing body or a transport failure shows
 * an alert here, an API error goes to handleInValidResponse, and a good reply goes to
 * handleValidResponse. onDetach closes any dialogs still open.
 */
package at.infocom.infotemp.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import at.infocom.infotemp.R;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.dialogs.AlertFragmentDialog;
import at.infocom.infotemp.enums.AlertDialogAction;
import at.infocom.infotemp.enums.AlertDialogType;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.ExceptionHelper;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.SessionManager;



/**
 * Base fragment serving as a callback for async http requests;
 * it shows progress and error dialogs and hands server responses to subclasses.
 * @see HttpRequestProcess
 */
public abstract class InitParentFragment extends Fragment implements HttpRequestProcess.ITaskListener {

    //argument keys
    private static final String FRAGMENT_ID = "fragmentId";
    private static final String FRAGMENT_TITLE = "fragmentTitle";

    protected String fragmentTitle;
    /**
     * Last alert shown by showAlertDialog, kept so onDetach can dismiss it if it is still visible.
     */
    protected DialogFragment dialog;
    public static final String TAG = InitParentFragment.class.getSimpleName();
    //progress dialog shown while a request is running
    ProgressDialog progressDialog;
    /**
     * Set by subclasses when they start a request; each new request replaces the reference.
     */
    protected HttpRequestProcess asyncTask;
    /**
     * Assigned in onCreate, so subclasses can use it from onCreateView on.
     */
    protected SessionManager sessionManager;

    protected String fragmentId;

    //init arguments bundle with fragment id and title
    protected Bundle initBundle(String fragmentId, String fragmentTitle) {
        // Both keys are read back in onCreate, so callers pass this bundle to setArguments before
        // the fragment is added.
        Bundle b = new Bundle();
        b.putString(FRAGMENT_ID, fragmentId);
        b.putString(FRAGMENT_TITLE, fragmentTitle);
        return b;
    }


    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    private void showAlertDialog(String title, String message) {
        // If show throws IllegalStateException, the error is only logged and the alert is dropped
        // instead of crashing the callback.
        try {
            dialog = AlertFragmentDialog.newInstance(title, message, AlertDialogAction.NOTHING, AlertDialogType.FAIL);
            // Without a fragment manager (the fragment is not attached), nothing is shown.
            if (getFragmentManager() != null) {
                dialog.show(getFragmentManager(), AlertFragmentDialog.TAG);
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "Connection problems.");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "fragments onCreate() savedInstance: " + savedInstanceState);
        // Retaining the instance keeps this fragment, and the task callback it serves, across
        // configuration changes instead of recreating it.
        setRetainInstance(true);

        //init sessionManger
        if (getActivity() != null) {
            // Uses the application context, which outlives the activity.
            sessionManager = SessionManager.getInstance(getActivity().getApplicationContext());
        }

        // Arguments are absent when the fragment is built without newInstance; fragmentId and
        // fragmentTitle then stay null.
        if (getArguments() != null) {
            Log.d(TAG, "fragments onCreate() - not null args");
            Log.d(TAG, getArguments() + "");
            fragmentId = getArguments().getString(FRAGMENT_ID);
            fragmentTitle = getArguments().getString(FRAGMENT_TITLE);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, " onDetach()");
        // Dialogs are dismissed here because their windows belong to the activity the fragment is
        // leaving.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onTaskStarted() {
        Log.d(TAG, " onTaskStarted()");
        // A new dialog is created for every task, replacing the reference to any earlier one.
        progressDialog = HttpRequestProcess.initProgressDialog(getActivity());
        progressDialog.show();
    }

    @Override
    public void onTaskFinished(ServerResponse serverResponse) {
        Log.d(TAG, " onTaskFinished()");

        // Dismissed before routing, so a handler that starts another activity or shows an alert
        // does not leave the spinner on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        //request finished without exception
        if (serverResponse.getException() == null) {
            // A completed request with no parsed body only shows an alert; neither subclass
            // handler runs.
            if(serverResponse.getInfotempResponse() == null){
                showAlertDialog(getString(R.string.no_api_title), getString(R.string.no_api_error));
                Log.d(TAG, "No response from API side.");
            } else if(serverResponse.getInfotempResponse() != null && serverResponse.getInfotempResponse().hasError()){
                Log.d(TAG, "Error on API side.");
                handleInValidResponse(serverResponse);
            } else {
                Log.d(TAG, "Request was successfully sent and response received.");
                handleValidResponse(serverResponse);
            }

            //network conn issues(exception not null)
        } else {
            // On a transport failure, a REPORT request is passed to the subclass like an API
            // error; every other request type shows a no-internet alert.
            if (InfotempParentFragment.isConnectionFailure(serverResponse.getException())) {
                //show custom alert dialog according to exception
                if (serverResponse.getRequestType() == RequestType.REPORT) {
                    handleInValidResponse(serverResponse);
                } else {
                    try {
                        // If this attempt throws IllegalStateException, it is tried once more, but
                        // only while an activity is still attached.
                        showAlertDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_error));
                    } catch (IllegalStateException ex) {
                        if (getActivity() != null) {
                            showAlertDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_error));
                        }
                    }
                }


                //any other exception
            } else if (getActivity() != null) {
                // Other exceptions are shown through toString, and only while attached, since
                // getString needs a context.
                showAlertDialog(getString(R.string.exception_occurred), serverResponse.getException().toString());
            }
            // The stack trace is logged in every exception branch, whether or not an alert was
            // shown.
            Log.d(TAG, ExceptionHelper.stackTraceToString(serverResponse.getException()));
        }
    }

    /**
     * Called only when the body is present and reports no error.
     */
    public abstract void handleValidResponse(ServerResponse serverResponse);

    /**
     * Called for API errors and for connection failures of REPORT requests; in the latter case the
     * response carries an exception.
     */
    public abstract void handleInValidResponse(ServerResponse serverResponse);

}
