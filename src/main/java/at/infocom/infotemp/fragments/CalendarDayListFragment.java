/*
 * Shows the records of one day, given as a date string, in a list fetched from the server.
 * newInstance stores the date in the arguments, onCreateView reads it, extends the activity title
 * and wires the adapter, and every onResume clears the list and requests the day again. The
 * response handler fills and sorts the adapter; a RESULT_OK from another activity swaps the edited
 * record into the list by its database id.
 */
package at.infocom.infotemp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import at.infocom.infotemp.R;
import at.infocom.infotemp.adapters.CalendarDayListAdapter;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.Record;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.DateTimeHelper;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.RequestHelper;
import at.infocom.infotemp.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class CalendarDayListFragment extends InfotempParentFragment {

    public static final String TAG = "CalendarDayListFragment";

    /**
     * Backing list handed to the adapter at creation; handleValidResponse later points it at the
     * server's list, and onActivityResult searches it.
     */
    private List<Record> calendarDayList = new ArrayList<Record>();
    private CalendarDayListAdapter calendarDayListAdapter;

    /**
     * Date string from the arguments; it feeds both the title and the request.
     */
    private String selectedDate;

    public static CalendarDayListFragment newInstance(String fragmentID, String currentTitle, String selectedDate){
        CalendarDayListFragment calendarDayListFragment = new CalendarDayListFragment();

        Bundle bundle = calendarDayListFragment.initBundle(fragmentID, currentTitle);
        bundle.putString("selectedDate", selectedDate);
        calendarDayListFragment.setArguments(bundle);

        return calendarDayListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        if(getArguments() != null){
            selectedDate = getArguments().getString("selectedDate");
        }

        // append the selected date to the title
        if (getActivity()!=null) {
            // Appends to whatever title the activity shows at this moment, separated by one space.
            getActivity().setTitle(getActivity().getTitle() + " " + DateTimeHelper.getDateString(DateTimeHelper.getDateAPI(selectedDate)));
        }

        View view = inflater.inflate(R.layout.activity_calendar_day_list_layout, container, false);
        ListView mListView = (ListView) view.findViewById(R.id.calendar_day_list);
        calendarDayListAdapter = new CalendarDayListAdapter(getActivity(), R.layout.calendar_day_list_item_layout, calendarDayList);
        mListView.setAdapter(calendarDayListAdapter);
        mListView.setEmptyView(view.findViewById(R.id.empty));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Clearing first keeps the refetched day from landing on top of the rows already shown,
        // since handleValidResponse only adds.
        calendarDayListAdapter.clear();
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, " onActivity result");

        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "Result OK");
            // The returned record is read from the "data" extra, so data must be non-null whenever
            // the result is RESULT_OK.
            Record record = (Record) data.getParcelableExtra("data");

            boolean replaced = false;

            // The replaced flag stops the loop at the first record with the same database id; with
            // no match the list is left as is and only the sort runs.
            for (int i = 0; i < calendarDayList.size() && !replaced; i++) {
                Record tmpRecord = calendarDayList.get(i);
                if (tmpRecord.getDbId().equals(record.getDbId())) {
                    calendarDayList.set(i, record);

                    // Rebuilds the adapter from the whole list so the replaced entry is shown.
                    calendarDayListAdapter.clear();
                    calendarDayListAdapter.addAll(calendarDayList);
                    calendarDayListAdapter.notifyDataSetChanged();

                    replaced = true;
                }
            }

            calendarDayListAdapter.sort();
        }
    }

    private void getData(){
        // Request data combines the user's id from the inherited sessionManager with the selected
        // date.
        String mURL = RequestHelper.createCalendarDayRequestData(sessionManager.getUserId(), selectedDate);
        // This fragment is passed to the task together with CALENDAR_DAY, the request type whose
        // URL part is calendarday.
        asyncTask = new HttpRequestProcess(this, RequestType.CALENDAR_DAY);
        asyncTask.execute(mURL);
    }

    @Override
    public void handleValidResponse(ServerResponse response) {
        Log.d(TAG, "valid response()");

        // Replaces the field with the server's list rather than copying into it.
        calendarDayList = response.getInfotempResponse().getCalendarDayList();

        Log.d(TAG, "" + calendarDayList.size());

        calendarDayListAdapter.addAll(calendarDayList);
        calendarDayListAdapter.sort();
        calendarDayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleInValidResponse(ServerResponse response) {
        Log.d(TAG, "invalid response()");

        // Only a long toast is shown; the adapter keeps what it held, which after onResume is
        // nothing.
        UIHelper.showToast(getActivity(), getString(R.string.calendar_loading_error), Toast.LENGTH_LONG, false);
    }
}
