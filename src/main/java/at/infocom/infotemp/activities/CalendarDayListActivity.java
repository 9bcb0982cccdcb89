/*
 * Shows one calendar day by hosting a CalendarDayListFragment in R.id.content. The date comes from
 * the SELECTED_DATE intent extra and is passed to the fragment when it is created. The Up button
 * goes back to the month list. The fragment is added once, and after a recreation the activity
 * finds it again by its tag.
 */
package at.infocom.infotemp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import at.infocom.infotemp.R;
import at.infocom.infotemp.fragments.CalendarDayListFragment;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.UIHelper;

public class CalendarDayListActivity extends InfotempParentActivity {

    public static final String SELECTED_DATE = "selectedDate";

    private static final String TAG = CalendarDayListActivity.class.getSimpleName();

    private CalendarDayListFragment calendarDayListFragment;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle(R.string.menu_calendar);

        FragmentManager fm = getSupportFragmentManager();
        // On first creation getStringExtra returns null when SELECTED_DATE is missing, and that
        // null is passed on to the fragment as the date.
        if (state == null) {
            Log.d(TAG, " onCreate() savedInstanceState is null");
            calendarDayListFragment = CalendarDayListFragment.newInstance(CalendarDayListFragment.TAG, getString(R.string.menu_calendar), getIntent().getStringExtra(SELECTED_DATE));
            // The tag check stops a second copy of the fragment from being added to the same
            // container.
            if (fm.findFragmentByTag(CalendarDayListFragment.TAG) == null) {
                fm.beginTransaction().add(R.id.content, calendarDayListFragment, CalendarDayListFragment.TAG).commit();
            }
        } else {
            // After a recreation the fragment manager has already restored the fragment, so only
            // the reference is looked up again. It stays null if nothing is stored under that tag.
            calendarDayListFragment = (CalendarDayListFragment) fm.findFragmentByTag(CalendarDayListFragment.TAG);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, " onOptionsItemSelected()");
        UIHelper.hideSoftKeyboard(this);
        // The activity opens the month list and finishes itself, so Back from the month list does
        // not return to this day.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this,CalendarMonthListActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public CalendarDayListFragment getCalendarDayListFragment() {
        return calendarDayListFragment;
    }

}
