/*
 * Runs a work stopwatch for a chosen project and turns its elapsed time into work reports sent to
 * the server. The timer state (start, pause start and stop, summed pause, pause metadata, project
 * data) lives in sessionManager, so onCreateView can rebuild the display from it, while fields
 * carry values from the stop dialog to the GPS callback and the save-locally dialog. Play with no
 * timer opens the project list, onActivityResult records the start and begins a Handler loop that
 * calls updateTimer every TIMER_INTERVAL. Stop opens an options dialog whose onSubmit either sends
 * the report at once or waits for a location fix in gotNewLocation. A run reaching a day's length
 * is split into two reports inside updateTimer.
 */
package at.infocom.infotemp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.infocom.infotemp.Constants;
import at.infocom.infotemp.R;
import at.infocom.infotemp.activities.MoreActivity;
import at.infocom.infotemp.activities.ProjectListActivity;
import at.infocom.infotemp.activities.RecordActivity;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.Project;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.database.InfotempDBHelper;
import at.infocom.infotemp.dialogs.SaveReportFragmentDialog;
import at.infocom.infotemp.dialogs.TimerOptionsFragmentDialog;
import at.infocom.infotemp.enums.AlertDialogAction;
import at.infocom.infotemp.enums.AlertDialogType;
import at.infocom.infotemp.enums.RecordType;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.enums.TimerStatus;
import at.infocom.infotemp.utils.DateTimeHelper;
import at.infocom.infotemp.utils.EncodeDecodeData;
import at.infocom.infotemp.utils.GPS;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.RequestHelper;
import at.infocom.infotemp.utils.ResponseHelper;
import at.infocom.infotemp.utils.RunnableHelper;
import at.infocom.infotemp.utils.SessionManager;
import at.infocom.infotemp.utils.UIHelper;

import java.io.UnsupportedEncodingException;
import java.util.Date;


/**
 * TimerFragment displays a stopwatch that the user can use to track work time for a selected project. The stopwatch has three buttons: Play, Pause, and Stop.
 */
public class TimerFragment extends InfotempParentFragment implements TimerOptionsFragmentDialog.ITimerOptionListener, SaveReportFragmentDialog.ISaveReportListener, GPS.INewLocationListener {

    public static final String TAG = "TimerFragment";
    public static final int PROJECT_SELECTION_REQUEST_CODE = 1;
    /**
     * Delay between display refreshes; the runnable reposts itself with this delay, so the shown
     * time updates twice a second.
     */
    private static final int TIMER_INTERVAL = 500; // in milliseconds
    private ImageView playImage;
    private ImageView pauseImage;
    private ImageView stopImage;
    private ImageView moreIcon;
    private LinearLayout playLayoutButton;
    private LinearLayout pauseLayoutButton;
    private LinearLayout stopLayoutButton;
    /**
     * projectId and userId are filled from sessionManager just before a report is built and reused
     * later by gotNewLocation when the report waits for a location fix.
     */
    private int projectId;
    /**
     * Report bounds copied from sessionManager in onSubmit; stop is shifted back there before use,
     * and gotNewLocation rebuilds the report from these same values.
     */
    private long start, stop;
    private String userId;
    private AlertDialog radiusDialog;
    private TimerStatus timerStatus;
    /**
     * Day boundary after the end of an overnight pause, set by the Play handler and read by
     * updateTimer when overnightPause is true.
     */
    private Date midnightStop;
    /**
     * Gates gotNewLocation: only while true is an incoming fix used to send the report, and it is
     * cleared as soon as one fix is handled.
     */
    private boolean hasLocation;
    /**
     * Last built report payload; it is sent, offered for local saving after a connection failure,
     * or decoded and stored by the not-found dialog, and cleared once the server accepts a REPORT.
     */
    private String recordRequestData;
    private SaveReportFragmentDialog saveReportFragmentDialog;
    private TimerOptionsFragmentDialog timerOptionsFragmentDialog;
    private RunnableHelper runnable;
    private Activity mActivity;
    private Handler handler;
    private TextView comment;
    private TextView timerTextView;
    private TextView projectName;
    /**
     * Set when a resumed pause crossed a day boundary, so the next day split in updateTimer
     * records that pause in the second report.
     */
    private boolean overnightPause = false;

    /**
     * preInit runs here and again in newInstance, so each path ends with its own dialog, Handler
     * and runnable before the fragment is attached.
     */
    public TimerFragment() {
        preInit(this);
    }

    /**
     * Creates a new instance of the fragment.
     */
    public static TimerFragment newInstance(String fragmentId, String fragmentTitle) {
        TimerFragment fragment = new TimerFragment();
        fragment.setArguments(fragment.initBundle(fragmentId, fragmentTitle));
        preInit(fragment);
        return fragment;
    }

    /**
     * PreInitialises the logic and content elements of the fragment
     *
     * @param fragment An instance of a TimerFragment
     */
    private static void preInit(final TimerFragment fragment) {
        // Static so the anonymous runnable holds the given fragment explicitly. Each doWork
        // refreshes the display and posts itself again after TIMER_INTERVAL, so the loop only
        // stops when handler.removeCallbacks(runnable) is called.
        fragment.timerOptionsFragmentDialog = TimerOptionsFragmentDialog.newInstance();
        fragment.handler = new Handler();
        fragment.runnable = new RunnableHelper() {
            @Override
            public void doWork() {
                fragment.updateTimer();
                // Reposting after the update keeps exactly one pending callback per run; posting
                // the runnable again while one is pending would make the display tick twice as
                // often.
                fragment.handler.postDelayed(this, TIMER_INTERVAL);
            }
        };
    }

    /**
     * The method keeps track of the duration of the tracked time after the start of the stopwatch.
     */
    private void updateTimer() {
        Log.d(TAG, "TICK");
        // Reads stored values on every tick instead of caching them, so pauses saved by the button
        // handlers show up on the next refresh.
        long pause = sessionManager.getTimerPauseDuration(); // duration in miliseconds that is set when a stopwatch is paused
        long start = sessionManager.getTimerStart();

        // Elapsed work time is the span from start to now minus the summed pause; for example a
        // start three hours ago with 30 minutes of pause gives a span of 2.5 hours.
        timerTextView.setText(DateTimeHelper.getDurationAsString(start, System.currentTimeMillis() - pause));

        Log.d(TAG, "Pause duration: " + sessionManager.getTimerPauseDuration());
        // Split point: once a full day has passed since start, the run is closed as two reports
        // and the timer is reset.
        if (System.currentTimeMillis() - start >= Constants.DAY_IN_MILLIS) { // If the stopwatch has been running for longer than 24 hours
            long startTime = start + Constants.DAY_IN_MILLIS; // +24 hours to start time
            // Subtracting the remainder floors startTime to a multiple of DAY_IN_MILLIS since the
            // epoch; for startTime = 10 days + 5000 ms this gives exactly 10 days, and the next
            // line moves it back by the fixed 7260000 ms.
            Date endDate = new Date(startTime - (startTime % Constants.DAY_IN_MILLIS));
            endDate.setTime((endDate.getTime() - 7260000L));

            userId = sessionManager.getUserId();
            projectId = Integer.parseInt(sessionManager.getProjectId());

            // Adds one minute of pause before the first report is built, so the first report's
            // pause duration is one minute longer than what was recorded.
            sessionManager.savePauseDuration(sessionManager.getTimerPauseDuration() + Constants.MINUTE_IN_MILLIS);

            long pauseDuration = sessionManager.getTimerPauseDuration();

            // First report: from the timer start to the computed boundary, carrying all pause
            // metadata and the summed pause recorded so far.
            recordRequestData = RequestHelper.createRecordRequestDataFromTimer(userId, new Date(start),
                    new Date(endDate.getTime()), comment.getText().toString(), RecordType.WORK, projectId,
                    sessionManager.getTimerPauseMetadata(), projectName.getText().toString(), pauseDuration);
            saveReport(recordRequestData); // save the report from start time to midnight

            long timeDiff2;
            // After an overnight pause, the second report gets a single pause from midnightStop up
            // to startTime and that span as its duration; otherwise its pause metadata is emptied
            // and duration is zero.
            if (overnightPause) {
                sessionManager.resetTimerPauseMetadata();
                sessionManager.saveTimerPauseMetadata(midnightStop.getTime(), startTime);
                sessionManager.savePauseDuration(startTime - midnightStop.getTime());
                timeDiff2 = sessionManager.getTimerPauseDuration();
                overnightPause = false;
            } else {
                // The first record carries the pauses so far; the second one has none.
                sessionManager.resetTimerPauseMetadata();
                timeDiff2 = 0L;
            }

            // Second report starts one minute after the first one ends and ends one minute before
            // start plus a day, so the two ranges never touch.
            recordRequestData = RequestHelper.createRecordRequestDataFromTimer(userId,
                    new Date(endDate.getTime() + Constants.MINUTE_IN_MILLIS), new Date(startTime - Constants.MINUTE_IN_MILLIS),
                    comment.getText().toString(), RecordType.WORK, projectId,
                    sessionManager.getTimerPauseMetadata(), projectName.getText().toString(), timeDiff2);
            saveReport(recordRequestData); // save the report from midnight to stopwatch end

            // reset the timer
            sessionManager.resetTimerValues();
            // The timer is cleared after both reports are sent, so the next Play press starts with
            // project selection again.
            resetTimerView();
            activateTimerButtons(TimerStatus.STOPED);
            comment.setText("");
            projectName.setText("");
            // A stop time is stored even though the timer was reset, so later reads of
            // getTimerStop see the moment of the split.
            sessionManager.saveTimerStop(DateTimeHelper.getCurrentTimeAsLong());
            // kill is paired with revive in the Play handler, which is called when a new timer is
            // started from NOT_USED.
            runnable.kill();
            sendTimerInfoToAPI(RequestType.TIMER_CLEAR_STOP_WATCH);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        Log.d(TAG, "onCreateView() - bundle: " + savedInstanceState);
        timerTextView = view.findViewById(R.id.timerValue);
        comment = view.findViewById(R.id.description);
        projectName = view.findViewById(R.id.projectName);
        moreIcon = view.findViewById(R.id.moreLayoutButtonIcon);

        // Clears any project-selection flag left from an earlier screen; the Play handler sets it
        // only while the project list is open.
        sessionManager.setProjectSelection(false);

        initTimerButtons(view);

        projectName.setText(sessionManager.getProjectName());

        // Restores the display after the view is recreated: a running timer resumes ticking, a
        // paused one shows a frozen value; for start 9:00, pause start 11:00 and 15 minutes of
        // earlier pause, the span is 1 hour 45 minutes.
        if (timerStatus == TimerStatus.RUNNING) {
            handler.postDelayed(runnable, TIMER_INTERVAL);
        } else if (timerStatus == TimerStatus.PAUSED) {
            long pause = sessionManager.getTimerPauseDuration();
            long start = sessionManager.getTimerStart();
            long pauseStart = sessionManager.getTimerPauseStart();

            timerTextView.setText(DateTimeHelper.getDurationAsString(start, pauseStart - pause));
        }

        // The manual report entry is hidden entirely when the session does not allow manual
        // reports, rather than disabled.
        if (sessionManager.isAllowedManualReport()) {
            view.findViewById(R.id.manualReportLayoutButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent manualReportIntent = new Intent(mActivity, RecordActivity.class);
                    manualReportIntent.putExtra("TYPE", RecordType.WORK.name());
                    startActivity(manualReportIntent);
                }
            });
        } else {
            view.findViewById(R.id.manualReportLayoutButton).setVisibility(View.GONE);
        }

        view.findViewById(R.id.moreLayoutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moreIntent = new Intent(mActivity, MoreActivity.class);
                startActivity(moreIntent);
            }
        });
        return view;
    }

    /**
     * Sets onClickListeners for the Play, Pause and Stop buttons.
     *
     * @param view The fragment's layout view
     */
    private void initTimerButtons(View view) {
        playLayoutButton = view.findViewById(R.id.playLayoutButton);
        pauseLayoutButton = view.findViewById(R.id.pauseLayoutButton);
        stopLayoutButton = view.findViewById(R.id.stopLayoutButton);
        playImage = view.findViewById(R.id.playImageView);
        pauseImage = view.findViewById(R.id.pauseImageView);
        stopImage = view.findViewById(R.id.stopImageView);

        // The stored status string must match a TimerStatus constant; valueOf throws
        // IllegalArgumentException for any other value and NullPointerException for null.
        timerStatus = TimerStatus.valueOf(sessionManager.getTimerStatus());
        Log.d(TAG, "timer status: " + timerStatus);
        Log.d(TAG, "PlayLayoutButton: " + playLayoutButton.toString());
        activateTimerButtons(timerStatus);
        // When pauses are not allowed the Pause button is removed from the layout, so its listener
        // is never reached.
        if (sessionManager.isPauseNotAllowed()) {
            pauseLayoutButton.setVisibility(View.GONE);
        }

        playLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerStatus = TimerStatus.valueOf(sessionManager.getTimerStatus());

                // With no timer yet, Play only opens the project list; the timer actually starts
                // in onActivityResult once a project comes back.
                if (timerStatus == TimerStatus.NOT_USED) { // If the stopwatch hasn't been started
                    Intent projectIntent = new Intent(mActivity, ProjectListActivity.class); // starts ProjectlistActivity
                    sessionManager.setProjectSelection(true);
                    startActivityForResult(projectIntent, PROJECT_SELECTION_REQUEST_CODE);
                    runnable.revive();
                } else if (timerStatus == TimerStatus.PAUSED) { // If the stopwatch is paused
                    sessionManager.saveTimerPauseEnd(DateTimeHelper.getCurrentTimeAsLong());

                    // Resuming: the pause length is the gap between the stored pause start and the
                    // end just saved. Pauses of a minute or less are not added to the total or the
                    // metadata.
                    long time = sessionManager.getTimerPauseStop() - sessionManager.getTimerPauseStart();
                    if (DateTimeHelper.isMoreThanMinute(time)) {
                        sessionManager.savePauseDuration(sessionManager.getTimerPauseDuration() + time);
                        // Both pause ends are floored to a day multiple and shifted by the same
                        // fixed offset, so comparing them tells whether the pause crossed a day
                        // boundary.
                        Date startTime = new Date(sessionManager.getTimerPauseStart() - (sessionManager.getTimerPauseStart() % Constants.DAY_IN_MILLIS));
                        startTime.setTime((startTime.getTime() - 7200000L));

                        midnightStop = new Date(sessionManager.getTimerPauseStop() - (sessionManager.getTimerPauseStop() % Constants.DAY_IN_MILLIS));
                        midnightStop.setTime((midnightStop.getTime() - 7200000L));

                        // Crossed boundary: the full pause is taken back out and only the part
                        // from pause start up to midnightStop is added, so the current day's total
                        // ignores the time after the boundary.
                        if (midnightStop.getTime() > startTime.getTime()) { // pause is over the 'day' border -> calculating pause not to overcome the border
                            Log.d(TAG, "Pause midnight one: " + sessionManager.getTimerPauseStart());
                            Log.d(TAG, "Pause two: " + sessionManager.getTimerPauseStop());

                            sessionManager.savePauseDuration(sessionManager.getTimerPauseDuration() - time);
                            time = midnightStop.getTime() - sessionManager.getTimerPauseStart();
                            sessionManager.savePauseDuration(sessionManager.getTimerPauseDuration() + time);
                            time = sessionManager.getTimerPauseDuration();
                            sessionManager.savePauseDuration(time);
                            // Metadata records the pause as ending at midnightStop, and
                            // overnightPause tells updateTimer to put the remaining part into the
                            // second report.
                            sessionManager.saveTimerPauseMetadata(sessionManager.getTimerPauseStart(), midnightStop.getTime());

                            overnightPause = true;
                        } else { // regular pause ->
                            Log.d(TAG, "Pause one: " + sessionManager.getTimerPauseStart());
                            Log.d(TAG, "Pause two: " + sessionManager.getTimerPauseStop());

                            sessionManager.saveTimerPauseMetadata(sessionManager.getTimerPauseStart(), sessionManager.getTimerPauseStop());
                        }
                    }
                    // Clears the pause start and stop markers so onSubmit sees -1 for the stop and
                    // a later pause starts fresh.
                    sessionManager.resetPauseStartAndStopTime();

                    activateTimerButtons(TimerStatus.RUNNING);
                    sendTimerInfoToAPI(RequestType.TIMER_START_STOP_WATCH);
                    // Restarts the display loop, which Pause had removed with removeCallbacks.
                    handler.postDelayed(runnable, TIMER_INTERVAL);
                }
            }
        });


        pauseLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerStatus = TimerStatus.valueOf(sessionManager.getTimerStatus());
                if (timerStatus == TimerStatus.RUNNING) {
                    // Only a running timer gets a new pause start; pressing Pause while already
                    // paused keeps the original pause start.
                    sessionManager.saveTimerPauseStart(DateTimeHelper.getCurrentTimeAsLong());
                    activateTimerButtons(TimerStatus.PAUSED);
                }

                // the stopwatch will be stopped whether it wasn't paused or already paused
                sendTimerInfoToAPI(RequestType.TIMER_PAUSE_STOP_WATCH);
                // Removing the callback freezes the display at the pause moment.
                handler.removeCallbacks(runnable);
            }
        });

        stopLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status read here is the one onSubmit later uses to decide how to resume
                // after a cancel or a rejected stop.
                timerStatus = TimerStatus.valueOf(sessionManager.getTimerStatus());
                // All buttons are disabled until the options dialog is answered, because each
                // onSubmit branch sets the buttons again.
                activateTimerButtons(false, false, false);

                // The stop time is saved before the dialog opens, so the reported end is the
                // moment Stop was pressed, not when the dialog was answered.
                sessionManager.saveTimerStop(DateTimeHelper.getCurrentTimeAsLong());
                Log.d(TAG, sessionManager.getTimerStop() + " ");
                handler.removeCallbacks(runnable);
                // The dialog is shown only while the fragment is attached to an activity, because
                // getParentFragmentManager throws otherwise.
                if (mActivity != null && isAdded()) {
                    timerOptionsFragmentDialog.show(getParentFragmentManager(), TimerOptionsFragmentDialog.TAG);
                }
            }
        });
    }

    /**
     * Warning icon is displayed on the MoreLayout button if there have been any reports saved locally.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the session from the application context, which must exist here since
        // onAttach has set mActivity.
        sessionManager = SessionManager.getInstance(mActivity.getApplicationContext());
        // Uses the warning icon whenever at least one locally saved report is still unsent.
        if (sessionManager.getUnsentRecordSize(mActivity) > 0) {
            moreIcon.setImageResource(R.drawable.icon_more_warning);
        } else {
            moreIcon.setImageResource(R.drawable.icon_more);
        }
    }

    /**
     * Starts the stopwatch for the selected project.
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivity result");

        // Only RESULT_OK starts a timer; a cancelled project list leaves the status unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Project project = data.getParcelableExtra("projectData");

            if (project != null) {
                projectName.setText(project.getName()); // sets the project name for further reporting
                sessionManager.saveProjectId(project.getId());
                sessionManager.saveProjectName(project.getName());
                // The timer start is taken when the project returns, not when Play was pressed, so
                // time spent choosing a project is not counted.
                sessionManager.saveTimerStart(DateTimeHelper.getCurrentTimeAsLong());

                // Location data is saved only for projects with a radius; a NullPointerException
                // from the project's radius fields is logged and the project is treated as having
                // none.
                try {
                    if (project.hasRadius()) {
                        sessionManager.saveProjectRadius(project.getRadius());
                        sessionManager.saveProjectHasRadius(true);
                        sessionManager.saveProjectLatitude(project.getLatitude());
                        sessionManager.saveProjectLongitude(project.getLongitude());
                        sessionManager.saveProjectOnlyLocation(project.onlyLocation());
                        hasLocation = true;
                    }
                } catch (NullPointerException npe) {
                    Log.d(TAG, "Project doesn't have radius.");
                }

                activateTimerButtons(TimerStatus.RUNNING);
                sendTimerInfoToAPI(RequestType.TIMER_START_STOP_WATCH);
                handler.postDelayed(runnable, TIMER_INTERVAL);
            }
        }
        // Runs on every result, cancelled or not, ending the project-selection state set by the
        // Play handler.
        sessionManager.setProjectSelection(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Open dialogs are dismissed while the fragment can still reach its fragment manager, and
        // the tick loop is stopped so it no longer touches this fragment's views.
        if (timerOptionsFragmentDialog != null && timerOptionsFragmentDialog.isVisible()) {
            timerOptionsFragmentDialog.dismiss();
        }
        if (saveReportFragmentDialog != null && saveReportFragmentDialog.isVisible()) {
            saveReportFragmentDialog.dismiss();
        }

        handler.removeCallbacks(runnable);
    }

    private void resetTimerView() {
        timerTextView.setText("00:00:00");
    }


    /**
     * Activates the given timer buttons.
     *
     */
    private void activateTimerButtons(TimerStatus activeButton) {
        // Maps a status to the enabled buttons: NOT_USED enables Play only, RUNNING enables Pause
        // and Stop, PAUSED enables Play and Stop, and any other status enables Play only.
        if (activeButton == TimerStatus.NOT_USED) { // stopwatch hasn't been started
            activateTimerButtons(true, false, false);
        } else if (activeButton == TimerStatus.RUNNING) {
            activateTimerButtons(false, true, true);
        } else {
            activateTimerButtons(true, false, activeButton == TimerStatus.PAUSED);
        }

    }

    /**
     * Displays the appropriate buttons based on the status of the stopwatch.
     *
     * @param start Status of the Start button
     * @param pause Status of the Pause button
     * @param stop  Status of the Stop button
     */
    private void activateTimerButtons(boolean start, boolean pause, boolean stop) {
        playLayoutButton.setEnabled(start);
        pauseLayoutButton.setEnabled(pause);
        stopLayoutButton.setEnabled(stop);

        // Disabled buttons are shown at half opacity with the disabled background, enabled ones at
        // full opacity.
        if (start) {
            playImage.setAlpha(1.0f);
            playLayoutButton.setBackgroundResource(R.color.layout_button_background_color);
        } else {
            playImage.setAlpha(0.5f);
            playLayoutButton.setBackgroundResource(R.color.layout_button_disabled_background_color);
        }
        if (pause) {
            pauseImage.setAlpha(1.0f);
            pauseLayoutButton.setBackgroundResource(R.color.layout_button_background_color);
        } else {
            pauseImage.setAlpha(0.5f);
            pauseLayoutButton.setBackgroundResource(R.color.layout_button_disabled_background_color);
        }
        if (stop) {
            stopImage.setAlpha(1.0f);
            stopLayoutButton.setBackgroundResource(R.color.layout_button_background_color);
        } else {
            stopImage.setAlpha(0.5f);
            stopLayoutButton.setBackgroundResource(R.color.layout_button_disabled_background_color);
        }

    }

    @Override
    public void handleValidResponse(final ServerResponse serverResponse) {
        // Only REPORT responses are handled here; responses to the start, pause and clear calls
        // are ignored by this fragment.
        if (serverResponse.getRequestType() == RequestType.REPORT) {
            ResponseHelper.handleValidResponse(serverResponse.getInfotempResponse().getStoreReportResponse(), this, false);
            // Clearing the payload after success means a later save-locally action cannot store a
            // report the server already accepted.
            recordRequestData = null;
        }
    }

    @Override
    public void handleInValidResponse(final ServerResponse serverResponse) {
        if (serverResponse.getRequestType() == RequestType.REPORT) {
            Log.d(TAG, "This is the response: " + serverResponse.getException());
            // A response carrying an exception never reached the server; only connection failures
            // offer local saving, and other exceptions are only logged.
            if (serverResponse.getException() != null) {
                // Connection failures (refused, reset, timed out, unknown host) offer to save the
                // report locally.
                if (isConnectionFailure(serverResponse.getException())) {//unable to connect host
                    saveReportFragmentDialog = SaveReportFragmentDialog.newInstance();
                    if (mActivity != null && isAdded()) {
                        saveReportFragmentDialog.show(getParentFragmentManager(), SaveReportFragmentDialog.TAG);
                    }
                }
            } else {
                // No exception means the server answered but rejected the report, so its response
                // is handled by ResponseHelper.
                ResponseHelper.handleInValidResponse(serverResponse.getInfotempResponse().getStoreReportResponse(), this);
            }
        }
    }

    @Override
    public void onSubmit(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                // Stopping while paused: the pause end is the resume time if one was stored,
                // otherwise the stop time, since -1 marks an unset pause stop.
                if (timerStatus == TimerStatus.PAUSED) {
                    long pause = sessionManager.getTimerPauseStop() != -1 ? sessionManager.getTimerPauseStop() : sessionManager.getTimerStop();
                    long time = pause - sessionManager.getTimerPauseStart();

                    if (DateTimeHelper.isMoreThanMinute(time)) {
                        sessionManager.savePauseDuration(sessionManager.getTimerPauseDuration() + time);
                        sessionManager.saveTimerPauseMetadata(sessionManager.getTimerPauseStart(), pause);
                    }
                }

                // start and stop are copied into fields because the report may be built again
                // later in gotNewLocation.
                start = sessionManager.getTimerStart();
                stop = sessionManager.getTimerStop();

                hasLocation = sessionManager.getProjectHasRadius();
                Log.d(TAG, "Has location? " + hasLocation);

                // A NullPointerException from GPS.getInstance is logged and gps keeps its earlier
                // value.
                try {
                    gps = GPS.getInstance(mActivity, null);
                } catch (NullPointerException e) {
                    Log.d(TAG, "Project doesn't have a location");
                }

                // A project with a radius needs GPS; if it is off, the user is sent to the
                // location settings and the timer is resumed as it was, so Stop can be pressed
                // again.
                if (hasLocation && !gps.isGPSEnabled()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                    alertDialog.setTitle(mActivity.getString(R.string.gps_alert_title));
                    alertDialog.setMessage(mActivity.getString(R.string.gps_alert_message));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.gps_settings_title), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                            sessionManager.rememberGpsSettings();
                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();

                    if (timerStatus == TimerStatus.PAUSED) {
                        activateTimerButtons(TimerStatus.PAUSED);
                    } else if (timerStatus == TimerStatus.RUNNING) {
                        handler.postDelayed(runnable, TIMER_INTERVAL);
                        activateTimerButtons(TimerStatus.RUNNING);
                    }
                } else {
                    // Reports must exceed a minute; shorter runs show a warning and resume instead
                    // of being sent or discarded.
                    if (DateTimeHelper.isMoreThanMinute(stop - start)) {
                        userId = sessionManager.getUserId();
                        projectId = Integer.parseInt(sessionManager.getProjectId());
                        // The reported end is moved back by 59000 ms before the report is built.
                        stop -= 59000;

                        // The server-side stopwatch is cleared before the report is sent.
                        sendTimerInfoToAPI(RequestType.TIMER_CLEAR_STOP_WATCH);

                        // With a project radius the report carries the project's coordinates and
                        // radius; without one it carries no location data.
                        if (hasLocation) { // by this point, if it is set true, GPS has been enabled by the user
                            recordRequestData = RequestHelper.createRecordRequestDataFromTimer(userId, new Date(start),
                                    new Date(stop), comment.getText().toString(), RecordType.WORK, projectId,
                                    sessionManager.getTimerPauseMetadata(), projectName.getText().toString(),
                                    sessionManager.getTimerPauseDuration(), sessionManager.getProjectLatitude(),
                                    sessionManager.getProjectLongitude(), sessionManager.getProjectRadius());
                        } else {
                            recordRequestData = RequestHelper.createRecordRequestDataFromTimer(userId, new Date(start),
                                    new Date(stop), comment.getText().toString(), RecordType.WORK, projectId,
                                    sessionManager.getTimerPauseMetadata(), projectName.getText().toString(), sessionManager.getTimerPauseDuration());
                        }

                        // The request task is created now but, on the location path, executed only
                        // in gotNewLocation once a fix arrives.
                        asyncTask = new HttpRequestProcess(this, RequestType.REPORT);
                        // With a radius and a network, sending waits for a location fix behind a
                        // non-cancelable progress dialog; otherwise the report is sent immediately
                        // and the timer reset.
                        if (hasLocation && sessionManager.isNetworkAvailable()) {
                            Log.d(TAG, "Has location.");
                            initGPS(this, true); // gets the user location
                            progressDialog.setMax(645);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } else {
                            Log.d(TAG, "Executing2!");
                            asyncTask.executeSync(recordRequestData);
                            sessionManager.resetTimerValues();
                            resetTimerView();
                            activateTimerButtons(TimerStatus.STOPED);
                            comment.setText("");
                            projectName.setText("");
                        }
                    } else {
                        // A run of a minute or less is kept: the warning is shown and the timer
                        // state from the Stop press is restored.
                        showAlertDialog(getString(R.string.warnings_title), getString(R.string.report_shorter_than_minute), AlertDialogAction.NOTHING, AlertDialogType.FAIL);
                        if (timerStatus == TimerStatus.PAUSED) {
                            activateTimerButtons(TimerStatus.PAUSED);
                        } else if (timerStatus == TimerStatus.RUNNING) {
                            handler.postDelayed(runnable, TIMER_INTERVAL);
                            activateTimerButtons(TimerStatus.RUNNING);
                        }
                    }
                }
                break;
            // Discard: the timer is reset and the server stopwatch cleared without any report
            // being built.
            case DialogInterface.BUTTON_NEGATIVE:
                sessionManager.resetTimerValues();
                resetTimerView();
                activateTimerButtons(TimerStatus.STOPED);
                comment.setText("");
                projectName.setText("");
                sendTimerInfoToAPI(RequestType.TIMER_CLEAR_STOP_WATCH);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Cancel: resumes exactly as before Stop, restarting the tick loop only for a
                // running timer.
                if (timerStatus == TimerStatus.PAUSED) {
                    activateTimerButtons(TimerStatus.PAUSED);
                } else if (timerStatus == TimerStatus.RUNNING) {
                    handler.postDelayed(runnable, TIMER_INTERVAL);
                    activateTimerButtons(TimerStatus.RUNNING);
                }
                break;
        }
    }

    @Override
    public void onSaveReportSubmit(int whichButton) {
        // Passes the current payload and dialog to the inherited handler, which acts on the button
        // pressed in the save-report dialog.
        onSaveReportSubmit(whichButton, saveReportFragmentDialog, recordRequestData);
    }

    /**
     * The method creates a Calendar Day Request Data which is crucial in that sense that it performs the 'start watch', 'clear watch' or 'pause watch'
     * function.
     *
     * @param requestType The type of the request to send
     */
    private void sendTimerInfoToAPI(RequestType requestType) {
        // Offline, nothing is sent and no retry is queued, so the server-side stopwatch state can
        // differ from the local one.
        if (sessionManager.isNetworkAvailable()) {
            // The payload is the user id and today's date for every request type; the request type
            // alone chooses start, pause or clear.
            String dataToSend = RequestHelper.createCalendarDayRequestData(sessionManager.getUserId(), DateTimeHelper.longToDate(DateTimeHelper.getCurrentTimeAsLong()));
            asyncTask = new HttpRequestProcess(this, requestType);
            asyncTask.executeSync(dataToSend);
        }
    }

    @Override
    public void gotNewLocation(Location location) {
        // Fixes that arrive while no report is waiting are ignored.
        if (hasLocation) {
            Log.d(TAG, "Obtained location.");
            try {
                progressDialog.dismiss();
                // Cleared before checking, so further fixes from the same GPS session do not send
                // the report twice.
                hasLocation = false;

                // Sends when the fix is inside the project radius, or whenever the project does
                // not require location; when not required but the fix is null, getLatitude throws
                // and the catch shows the not-found dialog.
                if (gps.getLocation() != null && isInRadius(gps.getLocation()) || !sessionManager.getProjectOnlyLocation()) {
                    Log.d(TAG, "Executing 2!");
                    // Rebuilt with the user's measured coordinates instead of the project's, from
                    // the fields saved in onSubmit.
                    recordRequestData = RequestHelper.createRecordRequestDataFromTimer(userId, new Date(start), new Date(stop),
                            comment.getText().toString(), RecordType.WORK, projectId, sessionManager.getTimerPauseMetadata(), projectName.getText().toString(),
                            sessionManager.getTimerPauseDuration(), String.valueOf(gps.getLocation().getLatitude()), String.valueOf(gps.getLocation().getLongitude()));
                    asyncTask.executeSync(recordRequestData);
                    sessionManager.resetTimerValues();
                    resetTimerView();
                    activateTimerButtons(TimerStatus.STOPED);
                    comment.setText("");
                    projectName.setText("");
                    sessionManager.saveProjectHasRadius(false);
                } else { // not in the radius
                    showLocationNotFoundDialog();
                }

            } catch (NullPointerException e) {
                // Any NullPointerException in sending, such as a missing fix, leads to the same
                // dialog that offers local saving or another attempt.
                hasLocation = false;
                showLocationNotFoundDialog();
            }
        }
    }

    private void showRadiusAlertDialog() {
        // Builds a non-cancelable dialog whose neutral button does nothing and whose negative
        // button reopens the progress dialog.
        radiusDialog = new AlertDialog.Builder(mActivity).create();
        radiusDialog.setTitle(mActivity.getString(R.string.project_radius_title));
        radiusDialog.setMessage(mActivity.getString(R.string.project_radius_info));
        radiusDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mActivity.getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        radiusDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.get_location), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.show();
            }
        });
        radiusDialog.setCancelable(false);
        radiusDialog.show();
    }

    private void showLocationNotFoundDialog() {
        // Reuses the radius dialog and then replaces its message and buttons with the not-found
        // variant.
        showRadiusAlertDialog();
        radiusDialog.setMessage(mActivity.getString(R.string.not_in_project_radius));
        radiusDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mActivity.getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    InfotempDBHelper infotempDBHelper = new InfotempDBHelper(mActivity);
                    // Saving stores the decoded payload in the local database, so it appears as
                    // unsent and shows the warning icon in onResume.
                    infotempDBHelper.insertRecord(sessionManager.getUserId(), new EncodeDecodeData().DecodeData(recordRequestData));
                    UIHelper.showToast(mActivity, mActivity.getString(R.string.record_saved), Toast.LENGTH_LONG, true);
                    sessionManager.resetTimerValues();
                    resetTimerView();
                    activateTimerButtons(TimerStatus.STOPED);
                    comment.setText("");
                    projectName.setText("");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        // getButton is called after showRadiusAlertDialog has shown the dialog, as AlertDialog
        // creates its buttons only then.
        radiusDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(mActivity.getString(R.string.save));
        radiusDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        // Retry re-arms hasLocation so the next fix is checked again by gotNewLocation.
        radiusDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.get_location), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // returns the user location, which gotNewLocation checks again
                hasLocation = true;
                initializeGPS();
            }
        });
        radiusDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        radiusDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);

        // The positive button is made to wrap its text.
        Button saveButton = radiusDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        saveButton.setLayoutParams(positiveButtonLL);
    }

    private void initializeGPS() {
        // Starts a new location request and restores the buttons and tick loop for the status
        // saved when Stop was pressed.
        initGPS(this, true);
        if (timerStatus == TimerStatus.PAUSED) {
            activateTimerButtons(TimerStatus.PAUSED);
        } else if (timerStatus == TimerStatus.RUNNING) {
            handler.postDelayed(runnable, TIMER_INTERVAL);
            activateTimerButtons(TimerStatus.RUNNING);
        }
    }

    /**
     * Compares the user location with the one obtained to check if an user is in the projects desired radius.
     *
     * @param l User location to be compared
     * @return True if user's location is found in the project location radius. False if the location can not be parsed.
     */

    private boolean isInRadius(Location l) {
        // The project position is parsed from stored strings; distanceTo gives metres, which are
        // compared with the stored radius.
        Location projectLocation = new Location("tmp");

        try {
            projectLocation.setLatitude(Double.parseDouble(sessionManager.getProjectLatitude()));
            projectLocation.setLongitude(Double.parseDouble(sessionManager.getProjectLongitude()));

            if (l.distanceTo(projectLocation) <= Double.parseDouble(sessionManager.getProjectRadius())) { // inside of Project radius
                return true;
            }
        } catch (NumberFormatException e) {
            // An unparsable coordinate or radius counts as outside; a null string throws
            // NullPointerException instead, which gotNewLocation catches.
            return false;
        }
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; mActivity is then used for intents,
        // dialogs and the session.
        mActivity = (Activity) context;
    }


}
