/*
 * Shows the month calendar by hosting a CalendarMonthListFragment in R.id.content. On recreation
 * it looks the fragment up by its tag instead of adding a new one. The options menu shows the
 * refresh item, which makes the fragment reload its data.
 */
package at.infocom.infotemp.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import at.infocom.infotemp.R;
import at.infocom.infotemp.fragments.CalendarMonthListFragment;
import at.infocom.infotemp.utils.Log;

public class CalendarMonthListActivity extends InfotempParentActivity {

    private static final String TAG = UnsentRecordListActivity.class.getSimpleName();

    private CalendarMonthListFragment calendarMonthListFragment;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle(R.string.menu_calendar);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when no fragment with that tag already exists, so it is never
        // added twice.
        if (state == null) {
            Log.d(TAG, " onCreate() savedInstanceState is null");
            calendarMonthListFragment = CalendarMonthListFragment.newInstance(CalendarMonthListFragment.TAG, getString(R.string.menu_calendar));
            if (fm.findFragmentByTag(CalendarMonthListFragment.TAG) == null) {
                fm.beginTransaction().add(R.id.content, calendarMonthListFragment, CalendarMonthListFragment.TAG).commit();
            }
        } else {
            // The field holds the restored fragment, which the refresh handler and the getter both
            // need.
            calendarMonthListFragment = (CalendarMonthListFragment) fm.findFragmentByTag(CalendarMonthListFragment.TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // findItem returns null if the menu built by super has no refresh item, and then this line
        // throws.
        menu.findItem(R.id.refresh_project_menu_button).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The activity reloads through the fragment and then still passes the item to super, so
        // the parent sees it too.
        if (item.getItemId() == R.id.refresh_project_menu_button) {
            calendarMonthListFragment.getData();
        }
        return super.onOptionsItemSelected(item);
    }

    public CalendarMonthListFragment getCalendarMonthListFragment() {
        return calendarMonthListFragment;
    }

}
