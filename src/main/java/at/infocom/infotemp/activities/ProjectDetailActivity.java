/*
 * Shows one Project, received as the "project" intent extra, in two tabs: details and map. Each
 * tab button replaces the fragment in the container with a new ProjectDetailFragment or
 * ProjectMapFragment and restyles both buttons. Both fragments share one tag, so the fragment
 * shown before recreation can be found afterwards and its tab marked.
 */
package at.infocom.infotemp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import at.infocom.infotemp.R;
import at.infocom.infotemp.beans.Project;
import at.infocom.infotemp.fragments.ProjectDetailFragment;
import at.infocom.infotemp.fragments.ProjectMapFragment;
import at.infocom.infotemp.utils.Log;

public class ProjectDetailActivity extends InfotempParentActivity {

    private final static String TAG = ProjectDetailActivity.class.getSimpleName();
    private Project project;
    /**
     * Tag taken from a string resource and used for whichever tab fragment is in the container.
     */
    private String CONTENT_FRAGMENT_TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_project_detail_layout);

        // The extra must be present, because its name sets the title at once.
        project = getIntent().getParcelableExtra("project");
        setTitle(project.getName());

        CONTENT_FRAGMENT_TAG = getString(R.string.project_detail_title);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        Log.d(TAG, " onCreate() savedInstanceState is " + savedInstanceState);

        // Only a fresh start adds the detail fragment; after recreation the fragment manager
        // restores the one that was shown.
        if (savedInstanceState == null) {
            ProjectDetailFragment fragment = ProjectDetailFragment.newInstance(ProjectDetailFragment.TAG, getString(R.string.project_detail_title), project);
            fragmentManager
                    .beginTransaction()
                    .add(R.id.project_detail_frament_container, fragment, CONTENT_FRAGMENT_TAG)
                    .commit();
        }

        final TextView detailButton = (TextView) findViewById(R.id.detailButton);
        final TextView mapButton = (TextView) findViewById(R.id.mapButton);

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new fragment from the same project, even when that tab is
                // already showing.
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.project_detail_frament_container, ProjectDetailFragment.newInstance(ProjectDetailFragment.TAG,
                                getString(R.string.project_detail_title), project), CONTENT_FRAGMENT_TAG)
                        .commit();
                // Mirror image of selectMapTab: the detail tab gets the selected background and
                // white text, and the map tab the unselected one and black text.
                detailButton.setBackgroundResource(R.drawable.tab_select_left_profile);
                mapButton.setBackgroundResource(R.drawable.tab_unselect_right_profile);
                detailButton.setTextColor(Color.WHITE);
                mapButton.setTextColor(Color.BLACK);
            }
        });

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.project_detail_frament_container, ProjectMapFragment.newInstance(ProjectMapFragment.TAG,
                                getString(R.string.project_detail_title), project), CONTENT_FRAGMENT_TAG)
                        .commit();
                selectMapTab(mapButton, detailButton);
            }
        });

        // A restored map tab is marked as selected again.
        if (fragmentManager.findFragmentByTag(CONTENT_FRAGMENT_TAG) instanceof ProjectMapFragment) {
            selectMapTab(mapButton, detailButton);
        }

        View viewWithFragmentContainer = findViewById(R.id.project_detail_frament_container);

    }

    /**
     * The backgrounds and text colours that mark the map tab as the selected one.
     */
    private static void selectMapTab(TextView mapButton, TextView detailButton) {
        mapButton.setBackgroundResource(R.drawable.tab_select_right_profile);
        detailButton.setBackgroundResource(R.drawable.tab_unselected_left_profile);
        mapButton.setTextColor(Color.WHITE);
        detailButton.setTextColor(Color.BLACK);
    }


}
