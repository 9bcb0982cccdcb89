/*
 * Base fragment for screens that send server requests through HttpRequestProcess. It reads
 * fragment id and title from the arguments, keeps the session manager and host activity, and
 * retains its instance so that running tasks and field state survive activity recreation. Task
 * callbacks show a progress dialog and then route each ServerResponse to the subclass's
 * handleValidResponse or handleInValidResponse, or to an alert dialog. It also starts GPS for
 * subclasses and handles report submission or local saving. onAttach must run before onCreate,
 * since the session manager, dialogs and GPS all use the stored activity.
 */
package at.infocom.infotemp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import at.infocom.infotemp.R;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.database.InfotempDBHelper;
import at.infocom.infotemp.dialogs.AlertFragmentDialog;
import at.infocom.infotemp.dialogs.SaveReportFragmentDialog;
import at.infocom.infotemp.enums.AlertDialogAction;
import at.infocom.infotemp.enums.AlertDialogType;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.EncodeDecodeData;
import at.infocom.infotemp.utils.ExceptionHelper;
import at.infocom.infotemp.utils.GPS;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.SessionManager;
import at.infocom.infotemp.utils.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public abstract class InfotempParentFragment extends Fragment implements HttpRequestProcess.ITaskListener {

    public static final String TAG = InfotempParentFragment.class.getSimpleName();
    /**
     * The argument keys written by initBundle and read back in onCreate.
     */
    private static final String FRAGMENT_ID = "fragmentId";
    private static final String FRAGMENT_TITLE = "fragmentTitle";
    public ProgressDialog progressDialog;
    protected String fragmentId;
    protected String fragmentTitle;
    protected GPS gps;
    protected DialogFragment dialog;
    protected SessionManager sessionManager;    // current session manager
    protected HttpRequestProcess asyncTask;
    /**
     * Set by onTaskStarted and cleared by onTaskFinished. It lets onActivityCreated restore the
     * progress dialog after recreation and stops onTaskStarted from opening a second dialog.
     */
    private boolean isTaskRunning = false;
    private Activity mActivity;

    protected Bundle initBundle(String fragmentID, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(FRAGMENT_ID, fragmentID);
        bundle.putString(FRAGMENT_TITLE, title);
        return bundle;
    }

    /**
     * Nothing is shown when the fragment has no fragment manager. An IllegalStateException from
     * showing after the state was saved is only logged.
     */
    public void showAlertDialog(String title, String message, AlertDialogAction action, AlertDialogType type) {
        try {
            dialog = AlertFragmentDialog.newInstance(title, message, action, type);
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

        // Retaining the instance keeps asyncTask, isTaskRunning and subclass fields across
        // configuration changes, and onCreate is not called again then.
        setRetainInstance(true);
        // mActivity is set in onAttach, which runs before onCreate in the fragment lifecycle.
        if (mActivity != null) {
            sessionManager = SessionManager.getInstance(mActivity.getApplicationContext());
        }
        if (getArguments() != null) {

            Log.d(TAG, "fragments onCreate() - not null args");
            fragmentId = getArguments().getString(FRAGMENT_ID);
            fragmentTitle = getArguments().getString(FRAGMENT_TITLE);
        }
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation with a task still running, a progress dialog is created again for the
        // new activity.
        if (isTaskRunning) {
            progressDialog = HttpRequestProcess.initProgressDialog(mActivity);

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, " onDetach()");
        // Dialogs are dismissed and GPS is cleaned up when the fragment leaves its activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }
        if (gps != null) {
            gps.cleanUp();
        }
    }

    @Override
    public void onTaskStarted() {
        Log.d(TAG, " onTaskStarted()");
        // A repeated start while a task is running does nothing, so only one dialog is opened.
        if (!isTaskRunning) {
            isTaskRunning = true;
            progressDialog = HttpRequestProcess.initProgressDialog(mActivity);

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Each call creates a dialog through initProgressDialog and shows it, or dismisses it if it is
     * already showing.
     */
    public void progressDialogSwitch() {
        progressDialog = HttpRequestProcess.initProgressDialog(mActivity);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTaskFinished(ServerResponse serverResponse) {
        Log.d(TAG, " onTaskFinished()");

        // progress dialogs with a max of 645 are left open
        if (progressDialog != null && progressDialog.getMax() != 645) {
            progressDialog.dismiss();
        }

        // The flag is cleared before dispatch, so a handler that starts a new task gets a fresh
        // progress dialog from onTaskStarted.
        isTaskRunning = false;
        if (serverResponse.getException() == null) {
            // A null parsed response without an exception shows the no-API alert, except for
            // TIMER_START_STOP_WATCH requests, which are only logged.
            if (serverResponse.getInfotempResponse() == null) { //Cannot be parsed. Or error occurred
                Log.d(TAG, "" + serverResponse.getRequestType());
                if (!serverResponse.getRequestType().equals(RequestType.TIMER_START_STOP_WATCH)) {
                    showAlertDialog(mActivity.getString(R.string.no_api_title),
                            mActivity.getString(R.string.no_api_error),
                            AlertDialogAction.NOTHING,
                            AlertDialogType.FAIL);
                }
                Log.d(TAG, "No response from API side.");
            } else if (serverResponse.getInfotempResponse() != null && serverResponse.getInfotempResponse().hasError()) {    //Invalid response

                Log.d(TAG, "Invalid response.");
                handleInValidResponse(serverResponse);
            } else {
                Log.d(TAG, "Request was successfully sent and response received.");
                handleValidResponse(serverResponse);
            }
        } else {
            // Connection failures on REPORT requests go to the subclass handler instead of the
            // generic no-internet alert. Any other exception shows its text in an alert, and every
            // exception has its stack trace logged.
            if (isConnectionFailure(serverResponse.getException())) {
                if (serverResponse.getRequestType() == RequestType.REPORT) {
                    handleInValidResponse(serverResponse);
                } else {
                    try {
                        showAlertDialog(mActivity.getString(R.string.no_internet_title),
                                mActivity.getString(R.string.no_internet_error),
                                AlertDialogAction.NOTHING,
                                AlertDialogType.FAIL);
                    } catch (IllegalStateException e) {
                        Log.d(TAG, "No Internet");
                    }
                }
            } else {
                showAlertDialog(mActivity.getString(R.string.exception_occurred),
                        "" + serverResponse.getException().toString(),
                        AlertDialogAction.NOTHING,
                        AlertDialogType.FAIL);
            }
            Log.d(TAG, ExceptionHelper.stackTraceToString(serverResponse.getException()));
        }
        if (progressDialog != null && progressDialog.getMax() != 645) {
            progressDialog.dismiss();
        }
    }

    /**
     * The failures treated as lost connectivity: a refused, reset or timed-out connection, or an
     * unknown host.
     */
    static boolean isConnectionFailure(Exception exception) {
        // Subclasses of these types count as well, because instanceof matches them.
        return exception instanceof HttpHostConnectException
                || exception instanceof SocketException
                || exception instanceof ConnectTimeoutException
                || exception instanceof UnknownHostException;
    }

    // Process Buttons dialog results
    protected void onSaveReportSubmit(int which, SaveReportFragmentDialog fragmentDialog, String params) {
        // The positive button dismisses the dialog and sends the report. Any other button stores
        // it on the phone instead.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (fragmentDialog != null && fragmentDialog.isVisible()) {
                fragmentDialog.dismiss();
            }
            asyncTask = new HttpRequestProcess(this, RequestType.REPORT);
            asyncTask.execute(params);
        } else {
            saveReport(params);
            if (mActivity != null) {
                UIHelper.showToast(mActivity,
                        mActivity.getString(R.string.record_saved_in_phone),
                        Toast.LENGTH_LONG, true);
            }
        }
    }

    protected void initGPS(GPS.INewLocationListener listener, boolean updates) {
        // Only starts location updates when both GPS and the network provider are enabled. The
        // updates flag is passed on to startReceivingLocation.
        gps = GPS.getInstance(mActivity, listener);
        // Check if GPS enabled
        if (gps.isGPSEnabled() && gps.isNetworkProviderEnabled()) {
            gps.startReceivingLocation(updates);    // start getting position through gps
        } else if (!sessionManager.wasGpsSettingsConfirmed()){
            Log.d(TAG, "initGPS: This method was edited.");
        }
    }

    /**
     * Saves data in phone SqlLite database.
     */
    protected void saveReport(String requestData){
        try {
            final InfotempDBHelper db = new InfotempDBHelper(mActivity);
            final String userId = sessionManager.getUserId();
            // The request data is decoded before storage and filed under the current user id. If
            // decoding throws, the error is logged and nothing is stored.
            requestData = new EncodeDecodeData().DecodeData(requestData);
            db.insertRecord(userId, requestData);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws.
        mActivity = (Activity) context;
    }

    /**
     * onTaskFinished calls this when there is no exception and the parsed response has no error.
     */
    public abstract void handleValidResponse(ServerResponse serverResponse);

    /**
     * onTaskFinished calls this when the parsed response has an error, and for REPORT requests
     * that failed to connect.
     */
    public abstract void handleInValidResponse(ServerResponse serverResponse);
}
