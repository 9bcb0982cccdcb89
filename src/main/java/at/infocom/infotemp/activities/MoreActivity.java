/*
 * Wires each button of activity_more to a screen: openOnClick and recordOnClick build the
 * launchers, and the projects button first switches the session to browse mode. All four record
 * buttons open RecordActivity and differ only in the RecordType they pass. onResume refreshes the
 * unsent-records label each time the screen returns to the front, so the count is current after
 * coming back from the unsent list.
 */
package at.infocom.infotemp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import at.infocom.infotemp.R;
import at.infocom.infotemp.enums.RecordType;

/**
 * Hub opened by the timer's "more" button: projects, calendar, the absence records, unsent
 * records, profile and logout.
 */
public class MoreActivity extends InfotempParentActivity {

    /**
     * Kept as a field because onResume rewrites its text after onCreate has set it up.
     */
    private Button unsentRecordsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, since it sets sessionManager, which the projects listener and onResume
        // use.
        super.onCreate(savedInstanceState);
        // Replaces the fragment container layout that the parent activity sets.
        setContentView(R.layout.activity_more);
        setTitle(R.string.menu_more);

        findViewById(R.id.more_projects_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browse mode: a row opens the project's details instead of returning it.
                sessionManager.setProjectSelection(false);
                startActivity(new Intent(MoreActivity.this, ProjectListActivity.class));
            }
        });
        findViewById(R.id.more_calendar_button).setOnClickListener(openOnClick(CalendarMonthListActivity.class));
        findViewById(R.id.more_holiday_button).setOnClickListener(recordOnClick(RecordType.HOLIDAY));
        findViewById(R.id.more_illness_button).setOnClickListener(recordOnClick(RecordType.ILLNESS));
        findViewById(R.id.more_overtimes_button).setOnClickListener(recordOnClick(RecordType.OVERTIMES));
        findViewById(R.id.more_unpaid_holiday_button).setOnClickListener(recordOnClick(RecordType.UNPAID_HOLIDAY));
        unsentRecordsButton = findViewById(R.id.more_unsent_records_button);
        unsentRecordsButton.setOnClickListener(openOnClick(UnsentRecordListActivity.class));
        findViewById(R.id.more_profile_button).setOnClickListener(openOnClick(ProfileActivity.class));
        findViewById(R.id.more_logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutUser();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count of reports saved on the phone is shown beside the label while there are any.
        int unsent = sessionManager.getUnsentRecordSize(this);
        String label = getString(R.string.menu_unsent_records);
        // With 3 unsent reports the button reads the label followed by " (3)"; with 0 it shows the
        // bare label.
        unsentRecordsButton.setText(unsent > 0 ? label + " (" + unsent + ")" : label);
    }

    /**
     * Each call returns a listener that starts the given activity with an Intent that carries no
     * extras.
     */
    private View.OnClickListener openOnClick(final Class<?> activityClass) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity.this, activityClass));
            }
        };
    }

    /**
     * Passes the constant's name as text under RecordActivity.TYPE_ARG, for example "ILLNESS" for
     * RecordType.ILLNESS.
     */
    private View.OnClickListener recordOnClick(final RecordType type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this, RecordActivity.class);
                intent.putExtra(RecordActivity.TYPE_ARG, type.name());
                startActivity(intent);
            }
        };
    }
}
