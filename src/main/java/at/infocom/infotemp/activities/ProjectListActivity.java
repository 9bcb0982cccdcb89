/*
 * Hosts a ProjectListFragment and its menu: a refresh item that reloads the list, and an add item,
 * shown with the create-project permission, that opens CreateProjectActivity.
 */
package at.infocom.infotemp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.infocom.infotemp.R;
import at.infocom.infotemp.fragments.ProjectListFragment;
import at.infocom.infotemp.utils.Log;

public class ProjectListActivity extends InfotempParentActivity {

    private final String TAG = ProjectListActivity.class.getSimpleName();

    /**
     * Set in onCreate, either newly built or found by tag after recreation; the refresh item uses
     * it.
     */
    private ProjectListFragment projectListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_projects);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (savedInstanceState == null) {
            Log.d(TAG, " onCreate() savedInstanceState is null");

            projectListFragment = ProjectListFragment.newInstance(ProjectListFragment.TAG, getString(R.string.menu_projects));

            // Keeps a second list fragment from being added when one with this tag already exists.
            if (fragmentManager.findFragmentByTag(ProjectListFragment.TAG) == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content, projectListFragment, ProjectListFragment.TAG).commit();
            }

        } else {
            projectListFragment = (ProjectListFragment) fragmentManager.findFragmentByTag(ProjectListFragment.TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Without the permission, the add item keeps whatever visibility the menu from super gave
        // it.
        if (sessionManager.isAllowedCreateProject()) {
            menu.findItem(R.id.add_project_menu_button).setVisible(true);
        }

        menu.findItem(R.id.refresh_project_menu_button).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes this screen instead of navigating up.
                finish();
                return true;
            case R.id.add_project_menu_button:
                // Opens the create screen; the list is not reloaded here.
                intent = new Intent(this, CreateProjectActivity.class);
                startActivity(intent);
                return true;
            case R.id.refresh_project_menu_button:
                projectListFragment.reloadData();
                // falls through to the default handling

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public ProjectListFragment getProjectListFragment() {
        return projectListFragment;
    }
}
