/*
 * Lists the time records stored locally for the session's user that have not yet reached the
 * server, and sends one when asked. Records are read from InfotempDBHelper, parsed from JSON into
 * Record objects and shown through UnsentRecordListAdapter; rows whose JSON does not parse are
 * skipped. sendRecord keeps the chosen record in currentRecord and, when a project location
 * applies, requires GPS to be on and the user to be inside the project radius before doAsyncTask
 * builds and runs the request. A valid response deletes that record from the database and the
 * list; an invalid one leaves it stored.
 */
package at.infocom.infotemp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import at.infocom.infotemp.R;
import at.infocom.infotemp.adapters.UnsentRecordListAdapter;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.Record;
import at.infocom.infotemp.beans.Result;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.database.InfotempDBHelper;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.DateTimeHelper;
import at.infocom.infotemp.utils.GPS;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.RequestHelper;
import at.infocom.infotemp.utils.ResponseHelper;
import at.infocom.infotemp.utils.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsentRecordListFragment extends InfotempParentFragment implements GPS.INewLocationListener {
    public final static String TAG = UnsentRecordListFragment.class.getSimpleName();
    /**
     * Backing list shared with the adapter; getUnsentRecordData only appends to it, so callers
     * must clear first to avoid duplicate rows.
     */
    private List<Record> unsentRecordList = new ArrayList<Record>();
    private UnsentRecordListAdapter unsentRecordListAdapter;
    private Activity mActivity;
    /**
     * Record of the send in progress; handleValidResponse deletes exactly this record, so it must
     * be set by sendRecord before a response is handled, and it is nulled after success.
     */
    private Record currentRecord;
    /**
     * Last known user position; stays null until GPS delivers a fix, which makes isInRadius return
     * false.
     */
    private Location userLocation;
    /**
     * Set by sendRecord only after a successful radius check, read once by doAsyncTask and reset
     * there, so it never carries over to the next send.
     */
    private boolean inRadius;


    public static UnsentRecordListFragment newInstance(String fragmentId, String fragmentTitle) {
        UnsentRecordListFragment unsentRecordListFragment = new UnsentRecordListFragment();
        unsentRecordListFragment.setArguments(unsentRecordListFragment.initBundle(fragmentId, fragmentTitle));

        return unsentRecordListFragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        Log.d(TAG, "onCreateView()");
        // Inflate the layout for this fragment
        View unsentRecordListLayoutView = inflater.inflate(R.layout.activity_unsent_record_list_layout, container, false);
        ListView recordList = unsentRecordListLayoutView.findViewById(R.id.unsent_record_list);

        unsentRecordListAdapter = new UnsentRecordListAdapter(mActivity, R.layout.unsent_record_list_item_layout, unsentRecordList);
        recordList.setAdapter(unsentRecordListAdapter);
        recordList.setEmptyView(unsentRecordListLayoutView.findViewById(R.id.empty));

        // Fills the list before the emptiness check below, so GPS is started only when there is
        // something to send.
        getUnsentRecordData();

        if (!unsentRecordList.isEmpty()) {
            // Get the information about current user position only when needed
            initGPS(UnsentRecordListFragment.this, true);
            // May still be null or an old fix; gotNewLocation replaces it once a new position
            // arrives.
            userLocation = gps.getLocation();
        }
        return unsentRecordListLayoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");
    }

    public void sendRecord(Record record) {
        currentRecord = record;
        Log.d(TAG, "sendRecord() " + record.getRequestString());

        Log.d(TAG, currentRecord.getProjectLatitude() + " and " + currentRecord.getProjectLongitude());

        // True when the stored project coordinates differ from the record's own coordinates. The
        // check compares strings exactly, so "48.2" and "48.20" count as different; when both
        // pairs match, the record is sent without any location check.
        boolean projectRadius =
                !currentRecord.getProjectLatitude().equals(currentRecord.getLatitude()) ||
                        !currentRecord.getProjectLongitude().equals(currentRecord.getLongitude());

        if (projectRadius) {
            // With GPS off the record is not sent: the dialog only offers the location settings,
            // and the user must call sendRecord again afterwards.
            if (!gps.isGPSEnabled()) {
                if (mActivity != null) {
                    AlertDialog alert = new AlertDialog.Builder(mActivity).create();
                    alert.setTitle(mActivity.getString(R.string.gps_alert_title));
                    alert.setMessage(mActivity.getString(R.string.gps_alert_message));
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.gps_settings_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mActivity != null) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                mActivity.startActivityForResult(intent, 0);
                            }
                            // Runs on the settings button even if the activity is gone, so the
                            // choice is recorded either way.
                            sessionManager.rememberGpsSettings();
                        }
                    });
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            } else {
                // Uses userLocation as last reported, not a fresh reading; if no fix has arrived
                // yet this is false.
                boolean isInRadius = isInRadius(userLocation, currentRecord.getProjectLatitude(), currentRecord.getProjectLongitude(), currentRecord.getProjectRadius());

                if (isInRadius) {
                    // Must be set before doAsyncTask so the request includes the current GPS
                    // coordinates.
                    inRadius = true;
                    doAsyncTask(currentRecord);

                } else {
                    if (mActivity != null) {
                        AlertDialog alert = new AlertDialog.Builder(mActivity).create();
                        alert.setTitle(mActivity.getString(R.string.unsent_project_radius_title));
                        alert.setMessage(mActivity.getString(R.string.unsent_project_radius_info));
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.get_location_unsent_records), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only restarts location updates to refresh userLocation; the
                                // record is not resent, so the user must tap send again once a fix
                                // arrives.
                                initializeGPS();
                            }
                        });
                        // Not cancelable, so the only way out is the button that requests a new
                        // position.
                        alert.setCancelable(false);
                        alert.show();
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    }
                }
            }
        } else {
            doAsyncTask(currentRecord);
        }
    }

    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Empties the rows before reloading, since getUnsentRecordData appends and would otherwise
        // list every record twice on each resume.
        unsentRecordListAdapter.clear();
        getUnsentRecordData();

    }

    private void getUnsentRecordData() {
        String userId = sessionManager.getUserId();
        List<Result> resultList = new InfotempDBHelper(mActivity).getRecords(userId);
        for (Result result : resultList) {
            Log.d(TAG, result.getId());
            Log.d(TAG, result.getValue());
            try {
                // The database row id is kept in the Record so a successful send can delete the
                // right row; a row with invalid JSON is dropped from the view but stays in the
                // database.
                Record record = new Record(new JSONObject(result.getValue()), result.getId());
                unsentRecordList.add(record);
            } catch (JSONException e) {
                //NOP
            }
        }
        unsentRecordListAdapter.notifyDataSetChanged();
    }

    public void handleValidResponse(ServerResponse response) {
        Log.d(TAG, "valid response()");
        InfotempDBHelper dbhelper = new InfotempDBHelper(mActivity);
        // Deletes from the database before the in-memory list, so the record is gone even if the
        // list update fails.
        dbhelper.deleteRecord(currentRecord.getDbId());
        unsentRecordList.remove(currentRecord);

        unsentRecordListAdapter.notifyDataSetChanged();
        currentRecord = null;

        // Show notification
        UIHelper.showToast(mActivity, getString(R.string.record_sent), Toast.LENGTH_LONG, true);
    }

    /**
     * Connection failures (refused, reset, timed out, unknown host) only produce a toast; other
     * failures go to ResponseHelper. In both cases the record stays stored and listed.
     */
    public void handleInValidResponse(ServerResponse response) {
        Log.d(TAG, "invalid response()");
        // Network is off: only notify the user
        if (!isConnectionFailure(response.getException())) {
            try {
                // A NullPointerException here means the server answer lacks the nested report
                // response; it is only logged and the record stays listed.
                ResponseHelper.handleInValidResponse(response.getInfotempResponse().getStoreReportResponse(), this);
            } catch (NullPointerException nullPointerException) {
                Log.d(TAG, "Response is empty.");
            }
        } else {
            // Show notification
            UIHelper.showToast(mActivity, getString(R.string.no_internet_error), Toast.LENGTH_LONG, false);
        }
    }

    @Override
    public void gotNewLocation(Location location) {
        // Takes the location from gps rather than the argument, then stops updates, so each
        // initGPS call yields one fix and closes the progress dialog.
        userLocation = gps.getLocation();

        Log.d(TAG, "User location: " + userLocation);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        gps.stopReceivingLocation();
    }

    /**
     * Returns false on a missing location or on any coordinate or radius string that is not a
     * number. Example: a project radius of "100" and a distance of 120 m gives false, while 80 m
     * gives true.
     */
    private boolean isInRadius(Location currentLocation, String projectLatitude, String projectLongitude, String projectRadius) {
        Location projectLocation = new Location("tmp");
        try {
            projectLocation.setLatitude(Double.parseDouble(projectLatitude));
            projectLocation.setLongitude(Double.parseDouble(projectLongitude));

            // Location.distanceTo returns metres, so projectRadius is compared as metres.
            return currentLocation != null && currentLocation.distanceTo(projectLocation) <= Double.parseDouble(projectRadius);
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private void doAsyncTask(Record currentRecord) {
        asyncTask = new HttpRequestProcess(UnsentRecordListFragment.this, RequestType.REPORT);

        String data;
        // The radius-checked branch adds the device's current latitude and longitude; the other
        // branch sends the record without coordinates.
        if (inRadius) {
            data = RequestHelper.createRecordRequestDataFromTimer(
                    currentRecord.getUserId(),
                    new Date(convertTime(currentRecord.getFromDate(), currentRecord.getFromTime())),
                    new Date(convertTime(currentRecord.getToDate(), currentRecord.getToTime())),
                    DateTimeHelper.getTime(currentRecord.getFromTime()),
                    DateTimeHelper.getTime(currentRecord.getToTime()),
                    currentRecord.getComment(),
                    currentRecord.getType(),
                    Integer.parseInt(currentRecord.getProjectId()),
                    currentRecord.getPauseMetadata(),
                    currentRecord.getProjectName(),
                    sessionManager.getTimerPauseDuration(),
                    String.valueOf(gps.getLocation().getLatitude()),
                    String.valueOf(gps.getLocation().getLongitude()));


            // Reset straight after use so a later send that skips the radius check does not reuse
            // these coordinates.
            inRadius = false;
        } else {
            data = RequestHelper.createRecordRequestDataFromTimer(
                    currentRecord.getUserId(),
                    new Date(convertTime(currentRecord.getFromDate(), currentRecord.getFromTime())),
                    new Date(convertTime(currentRecord.getToDate(), currentRecord.getToTime())),
                    DateTimeHelper.getTime(currentRecord.getFromTime()),
                    DateTimeHelper.getTime(currentRecord.getToTime()),
                    currentRecord.getComment(),
                    currentRecord.getType(),
                    Integer.parseInt(currentRecord.getProjectId()),
                    currentRecord.getPauseMetadata(),
                    currentRecord.getProjectName(),
                    sessionManager.getTimerPauseDuration());
        }

        asyncTask.executeSync(data);
    }

    /**
     * Parses a date in dd.MM.yyyy and a time in HH:mm into epoch milliseconds in the default time
     * zone. An empty time parses the date alone, giving midnight of that day. Parsing is strict,
     * so a day of 32 or a month of 13 fails, and any failure returns 0, which new Date turns into
     * the epoch.
     */
    private long convertTime(String fromDate, String toTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault());
        sdf.setLenient(false);

        String text = fromDate + ", " + toTime;

        if (toTime.length() == 0) {
            text = fromDate;
            sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        }

        try {
            return sdf.parse(text).getTime();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /*==========================================================================================*/
    /*======================================== Location HELPER =================================*/

    private void initializeGPS() {
        initGPS(UnsentRecordListFragment.this, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }
}
