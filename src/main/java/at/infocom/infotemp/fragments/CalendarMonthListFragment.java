/*
 * Shows a month of calendar entries fetched from the server, with buttons to step one month back
 * or forward and pull-to-refresh. The month lives in a Calendar field that starts at the current
 * date; each step changes it, relabels the header and requests the month again. Data is also
 * loaded when the activity is created and after a RESULT_OK from another activity, and each valid
 * response replaces the adapter's contents.
 */
package at.infocom.infotemp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.infocom.infotemp.R;
import at.infocom.infotemp.adapters.CalendarMonthListAdapter;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.CalendarMonth;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.DateTimeHelper;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.RequestHelper;
import at.infocom.infotemp.utils.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarMonthListFragment extends InfotempParentFragment {

    public static final String TAG = "CalendarMonthListFragment";

    private CalendarMonthListAdapter calendarMonthListAdapter;

    private List<CalendarMonth> calendarMonthList = new ArrayList<CalendarMonth>();

    /**
     * Shared by both buttons, the label and getData; it is mutable, so each add() changes the
     * month that all of them see.
     */
    private Calendar selectedDate = Calendar.getInstance();
    private TextView dateLabel;

    public static CalendarMonthListFragment newInstance(String fragmentID, String currentTitle){
        CalendarMonthListFragment calendarMonthListFragment = new CalendarMonthListFragment();
        calendarMonthListFragment.setArguments(calendarMonthListFragment.initBundle(fragmentID, currentTitle));
        return calendarMonthListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        View view = inflater.inflate(R.layout.activity_calendar_month_list_layout, container, false);
        dateLabel = (TextView) view.findViewById(R.id.dateLabel);
        // The label is set before any data arrives, so the header shows the current month at once.
        dateLabel.setText(DateTimeHelper.getCalendarMonthDateLabel(selectedDate.getTime()));

        TextView textViewPrevious = ((TextView)view.findViewById(R.id.previous));
        // fromHtml turns the numeric character reference into the single character shown on the
        // button.
        textViewPrevious.setText(Html.fromHtml("&#10094;"));

        TextView textViewNext = ((TextView)view.findViewById(R.id.next));
        textViewNext.setText(Html.fromHtml("&#10095;"));

        view.findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add() steps back from January to December of the previous year and keeps the
                // day within the shorter month, so the 31st never rolls over into the next month.
                selectedDate.add(Calendar.MONTH, -1);
                dateLabel.setText(DateTimeHelper.getCalendarMonthDateLabel(selectedDate.getTime()));
                getData();
            }
        });
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the previous button, one month forward; December moves to January
                // of the next year.
                selectedDate.add(Calendar.MONTH, 1);
                dateLabel.setText(DateTimeHelper.getCalendarMonthDateLabel(selectedDate.getTime()));
                getData();
            }
        });

        ListView mListView = (ListView) view.findViewById(R.id.calendar_month_list);
        calendarMonthListAdapter = new CalendarMonthListAdapter(getActivity(), R.layout.calendar_month_list_item_layout, calendarMonthList);
        mListView.setAdapter(calendarMonthListAdapter);
        mListView.setEmptyView(view.findViewById(R.id.empty));

        // Lookup the swipe container view
        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setRefreshing(false) runs right after the request starts, so the spinner hides
                // before the response arrives.
                getData();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated()");
        // Loads on a fresh start, and on a restore whose fragment holds no month yet (one rebuilt
        // by the system); a retained fragment keeps its month.
        if(savedInstanceState  == null || calendarMonthList.isEmpty()) {
            getData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivity result");

        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "Result OK");
            // Any RESULT_OK reloads the whole selected month; requestCode and the returned data
            // are not inspected.
            getData();
        }
    }

    public void getData(){
        // Request data is built from the user's id from the inherited sessionManager and the whole
        // selected Calendar.
        String mURL = RequestHelper.createCalendarMonthRequestData(sessionManager.getUserId(), selectedDate);
        asyncTask = new HttpRequestProcess(this, RequestType.CALENDAR_MONTH);
        asyncTask.execute(mURL);
    }

    @Override
    public void handleValidResponse(ServerResponse response) {
        Log.d(TAG, "valid response()");

        // Replaces the field with the server's list; onActivityCreated checks this field to decide
        // on a reload.
        calendarMonthList = response.getInfotempResponse().getCalendarMonthList();

        Log.d(TAG, "" + calendarMonthList.size());

        // Clearing first matters because navigation and refresh reuse the same adapter; without it
        // rows of several months would pile up.
        calendarMonthListAdapter.clear();
        calendarMonthListAdapter.addAll(calendarMonthList);
        calendarMonthListAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleInValidResponse(ServerResponse response) {
        Log.d(TAG, "invalid response()");

        // On failure the list keeps the earlier month's rows while the header already shows the
        // new month.
        UIHelper.showToast(getActivity(), getString(R.string.calendar_loading_error), Toast.LENGTH_LONG, false);
    }
}
