/*
 * Fragment for entering one time record (work, holiday, illness, unpaid holiday or overtime) and
 * sending it to the server; the RecordType chosen at creation decides which controls are shown and
 * how the record is checked. A record passed in the host activity's intent prefills the form,
 * either from the calendar (edit) or from the unsent-records list (retry). The send button parses
 * the pickers, validates dates, times and pause bounds, builds recordRequestData and asks for
 * confirmation. Work records whose project has a radius first wait for a GPS fix in gotNewLocation
 * before sending. Server and save-local callbacks then delete retried rows, return the edited
 * record to the calendar, or offer to store the report locally.
 */
package at.infocom.infotemp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.infocom.infotemp.R;
import at.infocom.infotemp.activities.PauseMetadataListActivity;
import at.infocom.infotemp.activities.ProjectListActivity;
import at.infocom.infotemp.activities.UnsentRecordListActivity;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.PauseMetadata;
import at.infocom.infotemp.beans.Project;
import at.infocom.infotemp.beans.Record;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.database.InfotempDBHelper;
import at.infocom.infotemp.dialogs.SaveReportFragmentDialog;
import at.infocom.infotemp.enums.RecordType;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.pickers.PickerFragmentDialog;
import at.infocom.infotemp.utils.DateTimeHelper;
import at.infocom.infotemp.utils.EncodeDecodeData;
import at.infocom.infotemp.utils.GPS;
import at.infocom.infotemp.utils.JSONHelper;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.RequestHelper;
import at.infocom.infotemp.utils.ResponseHelper;
import at.infocom.infotemp.utils.UIHelper;

import java.io.UnsupportedEncodingException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;


/**
 * Fragment for Holiday, illness, unpaid holiday and overtimes.
 * For work record call newInstance() with fragmentId 'WORK'
 *
 */

public class RecordFragment extends InfotempParentFragment implements SaveReportFragmentDialog.ISaveReportListener, GPS.INewLocationListener {
    public final static String TAG = RecordFragment.class.getSimpleName();
    /**
     * Intent extra key that tells the pause list activity the record is already approved.
     */
    private final static String PAUSE_APPROVED = "pauseApproved";
    /**
     * Request code for the pause list activity; onActivityResult treats every other request code
     * as a project selection.
     */
    private final static int ADD_PAUSE_CODE = 2;
    /**
     * recordRequestData is built on send and reused by the GPS path, the save-local dialog and
     * onSaveReportSubmit.
     */
    private String comment, recordRequestData;
    private Date dateFrom, dateTo;
    private Time timeFrom, timeTo;
    private AlertDialog radiusDialog;
    /**
     * hasLocation arms location handling: while true, gotNewLocation checks the next fix against
     * the project radius.
     */
    private boolean hasLocation, calledFromCalendar = false, calledFromUnsentRecord = false;
    private EditText description;
    private TextView pauseDuration, timeToTw, timeFromTw, dateToTw, dateFromTw, projectName;
    private LinearLayout addPauseLayoutButton;
    private SaveReportFragmentDialog saveReportFragmentDialog;
    private Project selectedProject;
    private Record data;
    private int projectId;
    /**
     * Set by newInstance, or in onCreateView from fragmentId when the fragment was recreated
     * without it.
     */
    protected RecordType type;
    private ArrayList<PauseMetadata> pauseMetadataList;
    private String pauseDurationString, pauseMetadata;
    /**
     * Earliest pause start and latest pause end returned by the pause list activity; both stay
     * null until a pause list is confirmed.
     */
    private Time pauseMinFrom, pauseMaxTo;
    /**
     * Host activity, stored in onAttach and used for every dialog, toast, intent and database
     * helper here.
     */
    private Activity mActivity;

    /**
     * Creates a new instance
     *
     * @param fragmentId    Record type name, also used as identifier of this Fragment
     * @param fragmentTitle Title of this Fragment
     */
    public static RecordFragment newInstance(String fragmentId, String fragmentTitle) {
        RecordFragment recordFragment = new RecordFragment();
        Bundle bundle = recordFragment.initBundle(fragmentId, fragmentTitle);
        recordFragment.setArguments(bundle);
        // RecordType.valueOf throws IllegalArgumentException unless fragmentId is exactly a
        // RecordType constant name.
        recordFragment.type = RecordType.valueOf(fragmentId);
        return recordFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupLayout must run before preselectValues, because preselectValues writes into the
        // views it looks up.
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        // A fragment rebuilt by the system (default constructor) takes its type from its id.
        if (type == null) type = RecordType.valueOf(fragmentId);
        Log.d(TAG, "fragment is created from Month calendars");
        Log.d(TAG, "onCreateView() - bundle: " + savedInstanceState);
        Log.d(TAG, "onCreateView() - Type: " + type);
        setupLayout(view);

        // An intent carrying a "data" record means editing; the extra "unsentID" tells a retry
        // from the unsent list apart from a calendar edit.
        Bundle bundle = mActivity.getIntent().getExtras();
        if (bundle != null && bundle.getParcelable("data") != null) {
            data = bundle.getParcelable("data");
            if (bundle.getString("unsentID") != null) {
                calledFromUnsentRecord = true;
                Log.d(TAG, "fragment is created from unsent records screen");
            } else {
                calledFromCalendar = true;
                Log.d(TAG, "fragment is created from calendar");
            }
            preselectValues(data);
        }

        LinearLayout sendBtn = view.findViewById(R.id.sendLayoutButton);
        LinearLayout projectBtn = view.findViewById(R.id.projectLayoutButton);
        // Read-only mode applies only to calendar-opened work records with a matching project
        // (selectedProject is only set by preselectValues here), and only when the record is
        // approved ("1") or manual reports are not allowed.
        if (isManualWorkRecord() && selectedProject != null && calledFromCalendar) {
            if (data.getApproved().equals("1") || !sessionManager.isAllowedManualReport()) {
                sendBtn.setVisibility(View.GONE);
                dateFromTw.setEnabled(false);
                dateToTw.setEnabled(false);
                timeFromTw.setEnabled(false);
                timeToTw.setEnabled(false);
                description.setInputType(InputType.TYPE_NULL);
                description.setSingleLine(false);
                projectBtn.setEnabled(false);

                // The pause button stays usable when a pause exists, so the approved pause list
                // can still be viewed; it is disabled only for "00:00".
                if(pauseDuration.getText().toString().equals("00:00")){
                    addPauseLayoutButton.setEnabled(false);
                }
            }
        }

        // The fragment itself is handed to createQuestionDialog as the listener that receives the
        // HTTP response callbacks.
        RecordFragment recordFragment = this;
        sendBtn.setOnClickListener(v -> {
            dateFrom = DateTimeHelper.getDate(dateFromTw.getText().toString());
            dateTo = DateTimeHelper.getDate(dateToTw.getText().toString());
            timeFrom = null;
            timeTo = null;
            // Local copies of the pause bounds are what validation and validatePauseRange see for
            // this click.
            Time mPauseMinFrom = pauseMinFrom;
            Time mPauseMaxTo = pauseMaxTo;

            hasLocation = false;
            pauseDurationString = pauseDuration.getText().toString();
            // Non-work records always keep project id 0; a work record takes the numeric id of the
            // chosen project, and parseInt throws if that id is not numeric.
            projectId = 0; // Non-work records are sent with project id 0

            if (isManualWorkRecord()) {
                if (selectedProject != null) {
                    projectId = Integer.parseInt(selectedProject.getId());
                }
            }
            if (!isManualWorkRecord()) {
                Log.d(TAG, "Not a manual record.");
            }

            timeFrom = DateTimeHelper.getTime(timeFromTw.getText().toString());
            timeTo = DateTimeHelper.getTime(timeToTw.getText().toString());

            // A work record cannot be sent without a project; this is checked before any date or
            // time validation.
            if (isManualWorkRecord() && selectedProject == null) {
                UIHelper.showToast(mActivity, getString(R.string.project_selection_fail), Toast.LENGTH_LONG, false);
            } else {
                if (validation(dateFrom, dateTo, timeFrom, timeTo, mPauseMinFrom, mPauseMaxTo)) {
                    try {
                        // For a null selectedProject hasRadius() throws, the exception is caught
                        // and hasLocation stays false, so no location check is done.
                        gps = GPS.getInstance(mActivity, null);
                        hasLocation = selectedProject.hasRadius();
                    } catch (NullPointerException e) {
                        Log.d(TAG, "Project doesn't have a location");
                    }

                    // If the project needs a location but GPS is off, the user is sent to location
                    // settings and nothing is sent on this click; pressing send again repeats the
                    // checks.
                    if (hasLocation && !gps.isGPSEnabled()) {
                        AlertDialog alert = new AlertDialog.Builder(mActivity).create();
                        alert.setMessage(mActivity.getString(R.string.gps_alert_message));
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.gps_settings_title), (dialog, which) -> {
                            mActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                            sessionManager.rememberGpsSettings();
                        });

                        alert.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel_button), (dialog, which) -> dialog.dismiss());

                        TextView title = new TextView(mActivity);
                        title.setText(mActivity.getString(R.string.gps_alert_title));
                        title.setPadding(0, 20, 0, 0);
                        title.setGravity(Gravity.CENTER);
                        title.setTextColor(Color.BLACK);
                        title.setTextSize(25);

                        alert.setCustomTitle(title);
                        alert.show();
                    } else {
                        comment = description.getText().toString();
                        String uId = sessionManager.getUserId();
                        // Continues unless both times are set and equal; for example 08:00 to
                        // 08:00 is rejected, while a record with no times passes.
                        if (isLongerThanMinute(timeFrom, timeTo)) {
                            // Pause range only applies to work records; validation already
                            // guaranteed the pause bounds are both set or both null here.
                            if (isManualWorkRecord() && !validatePauseRange(timeFrom, timeTo, mPauseMinFrom, mPauseMaxTo)) {
                                UIHelper.showToast(mActivity, getString(R.string.error_pause_overflow), Toast.LENGTH_LONG, false);
                            } else {
                                // When editing an existing record the bean is updated in place, so
                                // handleValidResponse can return it to the calendar.
                                if (data != null) {
                                    data.setComment(comment);
                                    data.setFromDate(DateTimeHelper.getDateString(dateFrom));
                                    data.setToDate(DateTimeHelper.getDateString(dateTo));
                                    // Missing times are stored as empty strings, matching what
                                    // preselectValues treats as unset.
                                    data.setFromTime(timeFrom != null ? DateTimeHelper.getTimeString(timeFrom) : "");
                                    data.setToTime(timeTo != null ? DateTimeHelper.getTimeString(timeTo) : "");
                                    data.setProjectName(projectName.getText().toString());
                                    data.setProjectId(String.valueOf(projectId));
                                    data.setPause(pauseDurationString);
                                    data.setPauseMetadata(pauseMetadata);
                                }
                                // With a radius, the request carries the project's latitude,
                                // longitude and radius; gotNewLocation rebuilds it with the device
                                // coordinates before sending.
                                if (hasLocation) {
                                    recordRequestData = RequestHelper.createRecordRequestData(uId, dateFrom, dateTo, timeFrom, timeTo, comment, type, projectId, projectName.getText().toString(), pauseMetadata, pauseDurationString, selectedProject.getLatitude(), selectedProject.getLongitude(), selectedProject.getRadius());
                                } else {
                                    recordRequestData = RequestHelper.createRecordRequestData(uId, dateFrom, dateTo, timeFrom, timeTo, comment, type, projectId, projectName.getText().toString(), pauseMetadata, pauseDurationString);
                                }
                                // Nothing is sent yet: the request only runs after the user
                                // confirms in this dialog.
                                createQuestionDialog(recordFragment);
                            }
                        } else {
                            UIHelper.showToast(mActivity, getString(R.string.report_shorter_than_minute), Toast.LENGTH_LONG, false);
                        }
                    }
                } else {
                    UIHelper.showToast(mActivity, getString(R.string.date_time_validation_fail), Toast.LENGTH_LONG, false);
                }
            }
        });
        return view;
    }

    private void preselectValues(Record data) {
        // A project is only restored when the stored record has this fragment's type; otherwise
        // selectedProject stays null.
        if (type == data.getType()) {
            selectedProject = new Project();
            try {
                selectedProject.setId(data.getProjectId());
            } catch (NumberFormatException e) {
                // An id that fails to parse falls back to "0".
                selectedProject.setId("0");
            }

            projectName.setText(data.getProjectName());
        }

        // Setting dateFrom fires the TextWatcher added in setupLayout, which copies it into
        // dateTo; only unsent records then overwrite dateTo with their own value.
        dateFromTw.setText(data.getFromDate());
        if (calledFromUnsentRecord) {
            if (data.getToDate() != null) {
                dateToTw.setText(data.getToDate());
            }

            // This needs selectedProject, which preselectValues only creates when the record type
            // matches this fragment's type; otherwise there is no project to locate.
            if (selectedProject != null) {
                selectedProject.setLatitude(data.getProjectLatitude());
                selectedProject.setLongitude(data.getProjectLongitude());
                selectedProject.setRadius(data.getProjectRadius());
            }
        }

        // Empty or missing times fall back to the picker placeholder text.
        timeFromTw.setText((data.getFromTime() == null || data.getFromTime().equals("")) ? getString(R.string.time_from) : data.getFromTime());
        timeToTw.setText((data.getToTime() == null || data.getToTime().equals("")) ? getString(R.string.time_to) : data.getToTime());
        description.setText(data.getComment());

        // A missing pause shows as "00:00", the value onCreateView treats as no pause.
        pauseDuration.setText((data.getPause() == null || data.getPause().equals("")) ? "00:00" : data.getPause());
        pauseMetadata = data.getPauseMetadata();
        // The stored JSON is parsed so the pause list activity opens with the existing entries.
        pauseMetadataList = (pauseMetadata == null || pauseMetadata.equals("")) ?
                new ArrayList<>() : JSONHelper.getPauseMetadataList(pauseMetadata);
    }

    /**
     * Returns false only for a work record with both times set when the pause bounds are
     * inconsistent or span the whole working time; for example 08:00 to 16:00 with pauses from
     * 08:00 to 16:00 (both 8 hours) fails, while 12:00 to 12:30 passes.
     */
    private boolean validatePauseRange(Time timeFrom, Time timeTo, Time mPauseMinFrom, Time mPauseMaxTo) {
        if ((timeTo != null && timeFrom != null)) {
            if (mPauseMinFrom == null && mPauseMaxTo == null) {
                return true;
            }

            // mPauseMaxTo is dereferenced here, which relies on validation having required both
            // bounds to be set together.
            if ((mPauseMinFrom == null) || (mPauseMaxTo.getTime() - mPauseMinFrom.getTime()) == (timeTo.getTime() - timeFrom.getTime())) {
                return false;
            }
        }
        return true;
    }

    private boolean isLongerThanMinute(Time timeFrom, Time timeTo) {
        // Compares the two times for equality only; any null time counts as long enough.
        return !((timeTo != null && timeFrom != null) && (timeTo.compareTo(timeFrom)) == 0);
    }

    private void setupLayout(View view) {
        final LinearLayout projectBtn = view.findViewById(R.id.projectLayoutButton);
        // Non-work records hide project selection, the pause button and its label; they are never
        // sent with a project or pauses.
        if (!isManualWorkRecord()) {
            projectBtn.setVisibility(View.GONE);
            addPauseLayoutButton = view.findViewById(R.id.pauseLayoutButton);
            addPauseLayoutButton.setVisibility(View.GONE);
            TextView pauseLabel = view.findViewById(R.id.pauseLabel);
            pauseLabel.setVisibility(View.GONE);
        } else {
            projectBtn.setOnClickListener(v -> {
                Intent projectIntent = new Intent(mActivity, ProjectListActivity.class);
                // The session flag marks that project selection is in progress; onActivityResult
                // clears it for every non-pause result.
                sessionManager.setProjectSelection(true);
                startActivityForResult(projectIntent, 1);
            });
        }
        projectName = view.findViewById(R.id.project);

        // Pickers 1 to 4 keep the text of views from an earlier onCreateView, so recreating the
        // view does not reset entered values.
        dateFromTw = PickerFragmentDialog.pickerTextView(this, view, R.id.dateFromText, 1, PickerFragmentDialog.PickerType.DATE_PICKER, dateFromTw != null ? dateFromTw.getText().toString() : getString(R.string.date_from));
        dateToTw = PickerFragmentDialog.pickerTextView(this, view, R.id.dateToText, 2, PickerFragmentDialog.PickerType.DATE_PICKER, dateToTw != null ? dateToTw.getText().toString() : getString(R.string.date_to));
        timeFromTw = PickerFragmentDialog.pickerTextView(this, view, R.id.timeFromText, 3, PickerFragmentDialog.PickerType.TIME_PICKER, timeFromTw != null ? timeFromTw.getText().toString() : getString(R.string.time_from));
        timeToTw = PickerFragmentDialog.pickerTextView(this, view, R.id.timeToText, 4, PickerFragmentDialog.PickerType.TIME_PICKER, timeToTw != null ? timeToTw.getText().toString() : getString(R.string.time_to));

        addPauseLayoutButton = view.findViewById(R.id.pauseLayoutButton);
        addPauseLayoutButton.setOnClickListener(v -> {
            Intent pauseIntent = new Intent(mActivity, PauseMetadataListActivity.class);
            // The list is created lazily so the pause activity always receives a non-null list.
            if (pauseMetadataList == null) pauseMetadataList = new ArrayList<>();
            if (data != null && data.getApproved().equals("1")) {
                pauseIntent.putExtra(PAUSE_APPROVED, data.getApproved());
            }
            pauseIntent.putParcelableArrayListExtra("pauseData", pauseMetadataList);
            startActivityForResult(pauseIntent, ADD_PAUSE_CODE);
        });

        // The session setting can hide the pause button even for work records.
        if (sessionManager.isPauseNotAllowed()) {
            addPauseLayoutButton.setVisibility(View.GONE);
        }

        description = view.findViewById(R.id.description);
        pauseDuration = view.findViewById(R.id.pauseDuration);

        dateFromTw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change to the from date overwrites the to date, so choosing a start date
                // resets the end date to the same day.
                dateToTw.setText(s.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, " onActivity result");
        // A confirmed pause list replaces the list, its JSON form, the displayed total and both
        // pause bounds together, keeping them consistent for validation.
        if (requestCode == ADD_PAUSE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                pauseMetadataList = data.getParcelableArrayListExtra("pauseData");
                pauseMetadata = JSONHelper.createPauseMetadata(pauseMetadataList);
                pauseDuration.setText(data.getStringExtra("pauseSum"));
                pauseMinFrom = DateTimeHelper.getTime(data.getStringExtra("pauseMinFrom"));
                pauseMaxTo = DateTimeHelper.getTime(data.getStringExtra("pauseMaxTo"));
            }
        } else {
            // Any other request code is taken as the project list; a cancelled selection keeps the
            // previous project.
            if (resultCode == Activity.RESULT_OK) {
                Project project = data.getParcelableExtra("projectData");
                selectedProject = project;
                projectName.setText(project.getName());
            }
            sessionManager.setProjectSelection(false);
        }
    }

    private boolean validation(Date dateFrom, Date dateTo, Time timeFrom, Time timeTo) {
        if (timeFrom == null || timeTo == null) {
            if (dateFrom != null && dateTo != null && !(dateFrom.compareTo(dateTo) > 0)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (dateFrom != null && dateTo != null && !(dateFrom.compareTo(dateTo) > 0)) {
                if (timeFrom != null && timeTo != null) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean validation(Date dateFrom, Date dateTo, Time timeFrom, Time timeTo, Time mPauseMinFrom, Time mPauseMaxTo) {
        if (!isManualWorkRecord()) {
            return validation(dateFrom, dateTo, timeFrom, timeTo);
        } else {
            return (validation(dateFrom, dateTo, timeFrom, timeTo) && mPauseMinFrom == null && mPauseMaxTo == null) ||
                    (validation(dateFrom, dateTo, timeFrom, timeTo) && mPauseMinFrom != null && mPauseMaxTo != null);
        }
    }

    private boolean isManualWorkRecord() {
        return (type == RecordType.WORK);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // If the save-local dialog is still showing when the fragment detaches, it is dismissed
        // and the host activity closed.
        if (saveReportFragmentDialog != null && saveReportFragmentDialog.isVisible()) {
            saveReportFragmentDialog.dismiss();
            mActivity.finish();
        }
    }

    @Override
    public void handleValidResponse(ServerResponse validResponse) {
        ResponseHelper.handleValidResponse(validResponse.getInfotempResponse().getStoreReportResponse(), this, false);
        // A successfully sent retry removes its local database row and returns to the unsent list.
        if (calledFromUnsentRecord) {
            Log.d(TAG, "Unsent record ID: " + data.getDbId());
            InfotempDBHelper dbHelper = new InfotempDBHelper(mActivity);
            dbHelper.deleteRecord(data.getDbId());

            startActivity(new Intent(mActivity, UnsentRecordListActivity.class));
            mActivity.finish();
        }

        // A calendar edit returns the updated record bean as the activity result.
        if (calledFromCalendar) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data", data);
            mActivity.setResult(Activity.RESULT_OK, returnIntent);
            mActivity.finish();
        }
        mActivity.finish();
    }

    @Override
    public void handleInValidResponse(ServerResponse errorResponse) {
        if (errorResponse.getException() != null) {
            // Connection failures (refused, reset, timed out, unknown host) offer to save the report
            // locally. Server-side errors go to ResponseHelper.
            if (isConnectionFailure(errorResponse.getException())) {
                saveReportFragmentDialog = SaveReportFragmentDialog.newInstance();
                // The dialog is only shown while the fragment is attached to an activity.
                if (getActivity() != null) {
                    saveReportFragmentDialog.show(getActivity().getSupportFragmentManager(), SaveReportFragmentDialog.TAG);
                }
            }
        } else {
            // Without an exception the server answered with an error, which ResponseHelper
            // reports.
            ResponseHelper.handleInValidResponse(errorResponse.getInfotempResponse().getStoreReportResponse(), this);
        }
    }

    @Override
    public void onSaveReportSubmit(int button) {
        // When retrying an unsent record, its existing row is deleted before the parent's handler
        // processes the chosen button with the same request data.
        if (mActivity.getIntent().hasExtra("unsentID")) {
            InfotempDBHelper dbHelper = new InfotempDBHelper(mActivity);
            dbHelper.deleteRecord(data.getDbId());
        }
        onSaveReportSubmit(button, saveReportFragmentDialog, recordRequestData);
    }

    /**
     * Create a question depending on the type of record
     */
    private void createQuestionDialog(final HttpRequestProcess.ITaskListener context) {
        new AlertDialog.Builder(mActivity)
                .setMessage(dialogMessage())
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    Log.d(TAG, "Yes");
                    // A fresh HttpRequestProcess is created per confirmation, since gotNewLocation
                    // or the else branch executes it once.
                    asyncTask = new HttpRequestProcess(context, RequestType.REPORT);

                    // A work record with a project radius and network available waits for a GPS
                    // fix; the request is then executed from gotNewLocation instead of here.
                    if (hasLocation && isManualWorkRecord() && sessionManager.isNetworkAvailable()) {
                        initializeGPS();

                        progressDialogSwitch();
                        // The progress dialog shown while waiting for the fix cannot be cancelled
                        // by the user.
                        progressDialog.setMax(645);
                        progressDialog.setCancelable(false);
                    } else {
                        asyncTask.execute(recordRequestData);
                    }
                })
                .setNegativeButton(R.string.no, (dialog, which) -> Log.d(TAG, "No"))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Depending on the record type
     *
     * @return returns the question to the user
     */
    private String dialogMessage() {
        // WORK and any other unlisted type fall through to the work question.
        if (type == RecordType.HOLIDAY) {
            return (String) getText(R.string.question_holiday);
        } else if (type == RecordType.ILLNESS) {
            return (String) getText(R.string.question_illness);
        } else if (type == RecordType.UNPAID_HOLIDAY) {
            return (String) getText(R.string.question_unpaid_holiday);
        } else if (type == RecordType.OVERTIMES) {
            return (String) getText(R.string.question_overtime);
        } else {
            return (String) getText(R.string.question_work);
        }
    }

    /**
     * Creates and displays an alert dialog
     */
    private void showRadiusAlertDialog() {
        radiusDialog = new AlertDialog.Builder(mActivity).create();
        radiusDialog.setTitle(mActivity.getString(R.string.project_radius_title));
        radiusDialog.setMessage(mActivity.getString(R.string.project_radius_info));
        // In this base dialog the save button does nothing and "get location" only shows the
        // progress dialog; showLocationNotFoundDialog replaces both actions.
        radiusDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mActivity.getString(R.string.save), (dialog, which) -> {});
        radiusDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.get_location), (dialog, which) -> progressDialog.show());
        radiusDialog.setCancelable(false);

        radiusDialog.show();
    }

    private void showLocationNotFoundDialog() {
        showRadiusAlertDialog();

        // The base dialog is already showing, so its message and button actions are replaced on
        // the visible dialog.
        radiusDialog.setMessage(mActivity.getString(R.string.not_in_project_radius));
        radiusDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mActivity.getString(R.string.save), (dialog, which) -> {
            try {
                // The encoded request data is decoded and stored in the local database for the
                // user, so it can be sent later from the unsent records.
                new InfotempDBHelper(mActivity).insertRecord(sessionManager.getUserId(), new EncodeDecodeData().DecodeData(recordRequestData));
                UIHelper.showToast(mActivity, mActivity.getString(R.string.record_saved), Toast.LENGTH_LONG, true);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });

        radiusDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(mActivity.getString(R.string.save));
        radiusDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        // "Get location" starts a new GPS fix and so a new radius check, which the fix may pass.
        radiusDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.get_location), (dialog, which) -> {
            hasLocation = true;
            initializeGPS();
        });
        radiusDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        radiusDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        radiusDialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void gotNewLocation(Location location) {
        // Fixes are ignored unless a check is armed; clearing hasLocation first makes only the
        // first fix after arming count.
        if (hasLocation) {
            try {
                progressDialog.dismiss();
                hasLocation = false;
                // The record is sent when the device is inside the project radius or the project
                // does not require the location only; the request then carries the device
                // coordinates.
                if ((gps.getLocation() != null && isInRadius(gps.getLocation())) || !selectedProject.onlyLocation()) {
                    recordRequestData = RequestHelper.createRecordRequestData(sessionManager.getUserId(), dateFrom, dateTo, timeFrom, timeTo, comment, type, projectId, projectName.getText().toString(), pauseMetadata, pauseDurationString, String.valueOf(gps.getLocation().getLatitude()), String.valueOf(gps.getLocation().getLongitude()));
                    asyncTask.execute(recordRequestData);
                } else {
                    showLocationNotFoundDialog();
                }
            } catch (NullPointerException npe) {
                hasLocation = false;
                showLocationNotFoundDialog();
            }
        }
    }

    private boolean isInRadius(Location currentLocation) {
        Location projectLocation = new Location("tmp");
        try {
            // Project coordinates and radius are strings; a value that fails to parse gives false,
            // while a null string throws NullPointerException that gotNewLocation catches.
            projectLocation.setLatitude(Double.parseDouble(selectedProject.getLatitude()));
            projectLocation.setLongitude(Double.parseDouble(selectedProject.getLongitude()));

            // distanceTo returns metres, so a device 120 m away passes a stored radius of "150".
            if (currentLocation.distanceTo(projectLocation) <= Double.parseDouble(selectedProject.getRadius())) {
                return true;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    private void initializeGPS() {
        // The fragment registers itself as the listener, so fixes arrive in gotNewLocation.
        initGPS(this, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is assumed to be an Activity; it is stored before onCreateView, which
        // already uses it.
        mActivity = (Activity) context;
    }
}
