/*
 * Lists the user's projects, first from the copy cached in the session and then from the server.
 * onCreate starts GPS and builds the no-project message; onCreateView creates the adapter from the
 * cached list and the current location. onActivityCreated and swipe-to-refresh call reloadData,
 * which starts a PROJECTS request and pushes the current location to the adapter. A valid response
 * replaces the session list and the adapter contents, and shows an alert when the list is empty,
 * while an invalid response empties both. Each location update refills the adapter from the
 * session list with the new position.
 */
package at.infocom.infotemp.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.infocom.infotemp.R;
import at.infocom.infotemp.adapters.ProjectListAdapter;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.Project;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.enums.AlertDialogAction;
import at.infocom.infotemp.enums.AlertDialogType;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.GPS;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.RequestHelper;

import java.util.ArrayList;
import java.util.List;

public class ProjectListFragment extends InfotempParentFragment implements GPS.INewLocationListener {
    public static final String TAG = "ProjectListFragment";
    public static final String PROJECT_DATA = "projectData";
    private ListView projectListView;
    private ProjectListAdapter projectListAdapter;
    /**
     * Alert text for a user without projects, built in onCreate with the administrator's name and
     * email in place of #HOLDER#.
     */
    private String message;
    /**
     * Root view kept so handleValidResponse can find the empty view again.
     */
    private View view;

    public ProjectListFragment() {
    }

    public static ProjectListFragment newInstance(String id, String title) {
        ProjectListFragment fragment = new ProjectListFragment();
        Bundle args = fragment.initBundle(id, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        /**
         * Initialize the view.
         */
        view = inflater.inflate(R.layout.activity_project_list_layout, container, false);
        projectListView = (ListView) view.findViewById(R.id.project_list);
        /**
         * Initialise the projects adapter. Projects are saved in the
         * session manager.
         */
        projectListAdapter = new ProjectListAdapter(getActivity(), R.layout.project_list_item_layout,
                sessionManager.getProjectList(),
                gps != null ? gps.getLocation() : null);
        // The adapter is only attached to the list in handleValidResponse; until then the list
        // shows nothing but its empty view.
        projectListView.setEmptyView(view.findViewById(R.id.empty));

        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Start reloading the data and hide the refresh indicator.
                reloadData();
                // The indicator is hidden at once, because reloadData returns as soon as the
                // request is started, not when it finishes.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");

        // Runs after onCreateView, so the adapter the response callbacks use already exists.
        reloadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");
        // The no-project message and GPS are set up on first creation, and when the system rebuilt
        // this fragment without them; a retained fragment keeps its own.
        if (savedInstanceState == null || message == null) {

            initGPS(this, false);

            // Gives a holder text of the form "<first> <last> (<email>)".
            String pmName = sessionManager.getAdministratorFirstName() + " " + sessionManager.getAdministratorLastName() + " (" + sessionManager.getAdministratorEmail() + ")";
            message = getString(R.string.no_project_situation).replace("#HOLDER#", pmName);
        }
    }

    /**
     * Requests the newest project data from the server.
     */
    public void reloadData() {
        Log.d(TAG, "reloadData()");

        // GPS is set up again before gps.getLocation() is read at the end of this method.
        initGPS(this, false);

        //Request data
        String requestData = RequestHelper.createUserIDRequestData(sessionManager.getUserId());

        // The result arrives later in handleValidResponse or handleInValidResponse.
        asyncTask = new HttpRequestProcess(this, RequestType.PROJECTS);
        asyncTask.execute(requestData);

        // Initialize location
        gotNewLocation(gps.getLocation());
    }

    @Override
    public void handleValidResponse(ServerResponse verifiedResponse) {
        Log.d(TAG, "valid response()");
        List<Project> projectList = verifiedResponse.getInfotempResponse().getProjectList();
        // The session is updated first because the empty check below reads the list back from it.
        sessionManager.setProjectList(projectList);
        projectListAdapter.clear();
        projectListAdapter.addAll(projectList);

        if (sessionManager.getProjectList().size() == 0) {
            // No projects assigned.
            showAlertDialog(
                    String.valueOf(getText(R.string.notification)),
                    message,
                    AlertDialogAction.NOTHING,
                    AlertDialogType.FAIL
            );
        }

        // The adapter is first attached here, and again on each valid response.
        projectListView.setAdapter(projectListAdapter);
        projectListView.setEmptyView(view.findViewById(R.id.empty));
        projectListAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleInValidResponse(ServerResponse notVerifiedResponse) {
        // A failed request clears the cached projects instead of keeping the old ones.
        sessionManager.setProjectList(new ArrayList<Project>());
        projectListAdapter.clear();
        projectListAdapter.addAll(sessionManager.getProjectList());
        projectListAdapter.notifyDataSetChanged();
    }

    @Override
    public void gotNewLocation(Location location) {
        Log.d(TAG, "I got a new location!");
        // The rows are cleared and added again after the location is set, so each one is rebuilt
        // with the new position.
        projectListAdapter.setLocation(location);
        projectListAdapter.clear();
        projectListAdapter.addAll(sessionManager.getProjectList());
        projectListAdapter.notifyDataSetChanged();
    }
}
