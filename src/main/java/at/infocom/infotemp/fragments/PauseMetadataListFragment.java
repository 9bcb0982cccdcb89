/*
 * Shows an editable list of pause entries passed in through the fragment arguments, and hands them
 * back to the calling activity once they pass validation. onCreateView reads the list, binds it to
 * an adapter, adds a blank entry when the adapter is empty, and locks the list and hides the save
 * button when the launching intent marks the pauses approved or the session forbids manual
 * reports. On save, validate() sorts a copy by start time, rejects entries lacking either time or
 * overlapping the previous one, and fills sum, minFrom and maxTo, which the click handler puts
 * into the result intent along with the list.
 */
package at.infocom.infotemp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import at.infocom.infotemp.Constants;
import at.infocom.infotemp.R;
import at.infocom.infotemp.adapters.PauseMetadataListAdapter;
import at.infocom.infotemp.beans.PauseMetadata;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.utils.DateTimeHelper;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.SessionManager;
import at.infocom.infotemp.utils.UIHelper;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment added to pause metadata list activity.
 * - When pause metadata is empty, add a metadata.
 * - Form validation.
 * - Send back the result.
 */

public class PauseMetadataListFragment extends InfotempParentFragment {
    public static final String TAG = "PauseMetadataListFragment";
    public static final String PAUSE_DATA = "pauseData";
    public static final String PAUSE_SUM = "pauseSum";
    public static final String PAUSE_MIN_FROM = "pauseMinFrom";
    public static final String PAUSE_MAX_TO = "pauseMaxTo";
    public static final String PAUSE_APPROVED = "pauseApproved";
    /**
     * Total pause length in milliseconds, reset to zero at the start of each validate() call and
     * only complete when validate() returns true.
     */
    private int sum = 0;
    /**
     * Start of the earliest-starting entry and end of the entry that starts last, both set by
     * validate(); an empty list leaves them at their previous values, null at first.
     */
    private String minFrom;
    private String maxTo;

    /**
     * Read from the arguments in onCreateView, handed to the adapter, and returned unsorted in the
     * result intent.
     */
    ArrayList<PauseMetadata> pauseMetadataList;
    private PauseMetadataListAdapter pauseMetadataListAdapter;
    LinearLayout sendButton;

    public PauseMetadataListFragment() {
    }

    /**
     * Stores the list under PAUSE_DATA in the base bundle from initBundle, where onCreateView
     * reads it back.
     */
    public static PauseMetadataListFragment newInstance(String id, String title, ArrayList<PauseMetadata> pauseMetadataList) {
        PauseMetadataListFragment fragment = new PauseMetadataListFragment();
        Bundle args = fragment.initBundle(id, title);
        args.putParcelableArrayList(PAUSE_DATA, pauseMetadataList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        if (getArguments() != null) {
            pauseMetadataList = getArguments().getParcelableArrayList(PAUSE_DATA);
        }

        View view = inflater.inflate(R.layout.activity_pause_metadata_list_layout, container, false);

        ListView pauseMetadataListView = (ListView) view.findViewById(R.id.pause_metadata_list);
        pauseMetadataListAdapter = new PauseMetadataListAdapter(getActivity(), R.layout.pause_metadata_list_item_layout, pauseMetadataList);
        pauseMetadataListView.setAdapter(pauseMetadataListAdapter);
        pauseMetadataListView.setEmptyView(view.findViewById(R.id.empty));

        sendButton = (LinearLayout) view.findViewById(R.id.saveLayoutButton);

        // An empty list gets one blank pause, so the user always has a row to fill in.
        if (pauseMetadataListAdapter.getCount() == 0) {
            newPause();
        }

        // If pause data are approved.
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        String pauseApproved = extras.getString(PAUSE_APPROVED);
        // Only the exact string "1" locks the list; any other value or a missing key leaves it
        // editable.
        if (pauseApproved != null && pauseApproved.equals("1")) {
            pauseMetadataListView.setClickable(false);
            pauseMetadataListView.setEnabled(false);
            pauseMetadataListView.setFocusable(false);
            sendButton.setVisibility(View.GONE);
        }

        // Applies the same lock independently, so either this check or the approval check alone is
        // enough to disable editing.
        if (!sessionManager.isAllowedManualReport()) {
            pauseMetadataListView.setClickable(false);
            pauseMetadataListView.setEnabled(false);
            pauseMetadataListView.setFocusable(false);
            sendButton.setVisibility(View.GONE);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                    Intent returnIntent = new Intent();
                     // validate() must run before the extras are read, since it recomputes sum,
                     // minFrom and maxTo; PAUSE_SUM carries the formatted short duration, not
                     // milliseconds.
                     if (validate()) {
                         returnIntent.putParcelableArrayListExtra(PAUSE_DATA, pauseMetadataList);
                         returnIntent.putExtra(PAUSE_SUM, DateTimeHelper.getDurationAsStringShort(sum));
                         returnIntent.putExtra(PAUSE_MIN_FROM, minFrom);
                         returnIntent.putExtra(PAUSE_MAX_TO, maxTo);
                         getActivity().setResult(Activity.RESULT_OK, returnIntent);
                         getActivity().finish();
                     }
                     else {
                         // On failure the activity stays open, so the user can correct the entries
                         // and press save again.
                         UIHelper.showToast(getActivity(), getString(R.string.pause_validation_fail), Toast.LENGTH_LONG, false);
                     }
                 }
        });

        return view;
    }

    /**
     * Works on a sorted copy so the displayed and returned list keep the user's own order.
     */
    private boolean validate() {
        sum = 0;

        if (pauseMetadataList.size() == 0) {
            return true; // Empty list - ok.
        }

        List<PauseMetadata> tmpPauseMetadataList = new ArrayList<>(pauseMetadataList);

        // Tmp list is sorted by 'from'.
        Collections.sort(tmpPauseMetadataList, new Comparator<PauseMetadata>() {
            @Override
            public int compare(PauseMetadata lhs, PauseMetadata rhs) {
                 // Entries whose start does not parse, where getTime returns null, sort after all
                 // others and compare equal among themselves.
                 Time lhsFrom = DateTimeHelper.getTime(lhs.getFrom());
                 Time rhsFrom = DateTimeHelper.getTime(rhs.getFrom());

                 if (lhsFrom == null && rhsFrom != null) {
                     return 1;
                 }

                 if (lhsFrom != null && rhsFrom == null) {
                     return -1;
                 }

                 if (lhsFrom == null && rhsFrom == null) {
                     return 0;
                 }

                 return lhsFrom.compareTo(rhsFrom);
            }
        });

        for (int i = 0; i < tmpPauseMetadataList.size(); i++) {
            Time currentFrom = DateTimeHelper.getTime(tmpPauseMetadataList.get(i).getFrom());
            Time currentTo = DateTimeHelper.getTime(tmpPauseMetadataList.get(i).getTo());

            // Any entry with a missing or unparsable time fails the whole validation, even if
            // earlier entries were fine.
            if (currentFrom == null || currentTo == null) {
                return false; // Pause items must be set.
            }

            sum += (currentTo.getTime() - currentFrom.getTime());

            // A pause whose to lies before its from runs past midnight, and one day is added for it.
            // For 23:00 to 01:00 that is -22 h + 24 h = 2 h; the pauses before it stay counted.
            if (currentTo.getTime() < currentFrom.getTime()) {
                sum += Constants.DAY_IN_MILLIS;  // Add one day.
            }

            // Overwritten on every pass, so it ends as the end time of the entry that starts last.
            maxTo = tmpPauseMetadataList.get(i).getTo();

            // An entry starting before the previous one ends fails; touching pauses such as
            // 10:00–10:30 then 10:30–11:00 pass because equal times compare as 0. preTo is never
            // null here, as the previous pass already checked it.
            if (i != 0) { // Is not first element.
                Time preTo = DateTimeHelper.getTime(tmpPauseMetadataList.get(i-1).getTo());
                if (currentFrom.compareTo(preTo) < 0) {
                    return false;
                }
            }
            else { // First element.
                minFrom = tmpPauseMetadataList.get(i).getFrom();
            }
        }

        return true;
    }

    /**
     * Appends an empty PauseMetadata through the adapter and refreshes the list view so the new
     * row appears.
     */
    public void newPause() {
        pauseMetadataListAdapter.add(new PauseMetadata());
        pauseMetadataListAdapter.notifyDataSetChanged();
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    @Override
    public void handleValidResponse(ServerResponse verifiedResponse) {

    }

    @Override
    public void handleInValidResponse(ServerResponse notVerifiedResponse) {

    }
}
