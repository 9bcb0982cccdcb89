/*
 * Opens the project-creation screen by adding a CreateProjectFragment to R.id.content on first
 * creation only. After a recreation the fragment manager restores the fragment by itself, so the
 * activity keeps no reference to it.
 */
package at.infocom.infotemp.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import at.infocom.infotemp.R;
import at.infocom.infotemp.fragments.CalendarDayListFragment;
import at.infocom.infotemp.fragments.CreateProjectFragment;
import at.infocom.infotemp.utils.Log;

public class CreateProjectActivity extends InfotempParentActivity {

    private static final String TAG = CalendarDayListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle(R.string.create_project_title);

        FragmentManager fm = getSupportFragmentManager();
        if (state == null) {
            Log.d(TAG, " onCreate() savedInstanceState is null");
            // The fragment is given CalendarDayListFragment.TAG and the calendar title, and it is
            // also added under that tag. The duplicate check on the next line therefore searches
            // for the same tag.
            CreateProjectFragment createProjectFragment = CreateProjectFragment.newInstance(CalendarDayListFragment.TAG,  getString(R.string.menu_calendar));
            if (fm.findFragmentByTag(CalendarDayListFragment.TAG) == null) {
                fm.beginTransaction().add(R.id.content, createProjectFragment, CalendarDayListFragment.TAG).commit();
            }
        }
    }
}
