/*
 * Shows one project's country, postal code, city, address, radius, description and location-only
 * flag in a detail layout. newInstance sets the project field directly and also stores it in the
 * arguments, so that onCreate can restore it when the system rebuilds the fragment. onCreateView
 * fills the views only when a project is present; otherwise the layout stays as inflated. The
 * server-response callbacks do nothing.
 */
package at.infocom.infotemp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import at.infocom.infotemp.R;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.Project;
import at.infocom.infotemp.beans.ServerResponse;

public class ProjectDetailFragment extends InfotempParentFragment implements HttpRequestProcess.ITaskListener {
    public static final String TAG = "ProjectDetailFragment";
    public static final String PROJECT_KEY = "project";
    private Project project;

    /**
     * A newly constructed fragment has no arguments yet, so this branch does not set the field;
     * newInstance or onCreate does.
     */
    public ProjectDetailFragment() {
        if (getArguments() != null) {
            this.project = getArguments().getParcelable(PROJECT_KEY);
        }
    }

    /**
     * Use this factory method to create a new instance of this fragment
     */
    public static ProjectDetailFragment newInstance(String id, String title, Project project) {
        ProjectDetailFragment fragment = new ProjectDetailFragment();
        Bundle args = fragment.initBundle(id, title);
        // Set directly as well, so this instance has its project without reading the bundle back.
        fragment.project = project;
        args.putParcelable(PROJECT_KEY, project);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt by the system gets its arguments only after the constructor.
        if (project == null && getArguments() != null) {
            project = getArguments().getParcelable(PROJECT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_project_detail, container, false);

        // Without a project, all views keep their layout defaults.
        if (project != null) {
            TextView country = (TextView) view.findViewById(R.id.country);
            country.setText(project.getCountry());

            TextView zipCode = (TextView) view.findViewById(R.id.zipCode);
            zipCode.setText(project.getPostalCode());

            TextView city = (TextView) view.findViewById(R.id.city);
            city.setText(project.getCity());

            TextView address = (TextView) view.findViewById(R.id.address);
            address.setText(project.getAddress());

            TextView radius = (TextView) view.findViewById(R.id.radius);
            radius.setText(project.getRadius());

            EditText description = (EditText) view.findViewById(R.id.description);
            description.setText(project.getDescription());

            TextView locationOnly = (TextView) view.findViewById(R.id.locationOnly);
            // Shows the localized yes or no string depending on onlyLocation().
            locationOnly.setText(getString(project.onlyLocation() ? R.string.yes : R.string.no));
        }

        return view;
    }

    @Override
    public void handleValidResponse(ServerResponse verifiedResponse) {

    }

    @Override
    public void handleInValidResponse(ServerResponse notVerifiedResponse) {

    }
}
