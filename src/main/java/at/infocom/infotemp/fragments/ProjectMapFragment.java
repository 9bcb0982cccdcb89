/*
 * Shows one project on a Google map: a pin at its coordinates, a circle for its radius when it has
 * one, and a second pin for the device's position that follows GPS updates. onCreateView adds a
 * child SupportMapFragment when none is found and requests the map; onMapReady stores the map and
 * calls setUpMap. onDestroyView keeps the camera position, so that when the view is rebuilt
 * setUpMap restores it instead of zooming onto the project. GPS is started in onCreateView,
 * released in onStop and started again in each onResume after the first.
 */
package at.infocom.infotemp.fragments;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import at.infocom.infotemp.R;
import at.infocom.infotemp.beans.Project;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.utils.GPS;
import at.infocom.infotemp.utils.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ProjectMapFragment extends InfotempParentFragment implements GPS.INewLocationListener, OnMapReadyCallback {
    public static final String TAG = "ProjectMapFragment";
    /**
     * Set by newInstance or restored from the arguments in onCreate; setUpMap reads it without a
     * null check.
     */
    private Project project;
    private GoogleMap googleMap;
    /**
     * Captured in onDestroyView and kept for as long as this fragment instance lives.
     */
    private CameraPosition savedCameraPosition;
    /**
     * Null until the own-position pin is first added; after that it is moved rather than added
     * again.
     */
    private Marker myPositionMarker;
    /**
     * Lets the first onResume skip starting GPS, because onCreateView has already done so.
     */
    private boolean alreadyLoaded;

    /**
     * A newly constructed fragment has no arguments yet, so this branch does not set the field;
     * newInstance or onCreate does.
     */
    public ProjectMapFragment() {
        if (getArguments() != null) {
            this.project = getArguments().getParcelable("project");
        }
    }

    public static ProjectMapFragment newInstance(String id, String title, Project project) {
        ProjectMapFragment fragment = new ProjectMapFragment();
        Bundle args = fragment.initBundle(id, title);
        fragment.project = project;
        // Uses the same "project" key that onCreate reads back.
        args.putParcelable("project", project);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView() " + savedInstanceState);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_project_map, container, false);

        setUpMapIfNeeded();
        initGPS(this, true);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() " + savedInstanceState);
        // A fragment rebuilt by the system gets its arguments only after the constructor.
        if (project == null && getArguments() != null) {
            project = getArguments().getParcelable("project");
        }
    }

    // Adds a map fragment if none exists yet and requests the map asynchronously.
    private void setUpMapIfNeeded() {
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment f =(SupportMapFragment) fm.findFragmentById(R.id.map);
        if( f == null ) {
            f = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.project_detail_frament_container, f).commit();
        }
        // The map arrives later through onMapReady, which then draws the markers.
        f.getMapAsync(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop() " );
        try {
            // Releases location updates; the catch covers a gps field that was never set.
            gps.cleanUp();
        }
        catch (NullPointerException e) {
            Log.d(TAG, "GPS was not initialized.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() " );
        // The first resume follows onCreateView, which already started GPS; later resumes restart
        // what onStop released.
        if(!alreadyLoaded){
            alreadyLoaded = true;
        }
        else {
            initGPS(this, true);
        }
    }

    /**
     * Sets up the map with the project marker, its radius and the own position.
     * A camera position saved in onDestroyView() is restored.
     */
    private void setUpMap() {
        String projectName = project.getName();

        // Without coordinates only a toast is shown, but the own position is still marked below.
        if (project.hasLocation()) {
            double projectLatitude = Double.parseDouble(project.getLatitude());
            double projectLongitude = Double.parseDouble(project.getLongitude());

            try {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);

                /**
                 * Check to see if we just navigated away from this view and came back to it.
                 * If yes, we restore the last zoom level and position. If not simply navigate
                 * to the location, where the project is.
                 */
                CameraPosition defaultPosition = new CameraPosition.Builder()
                        .target(new LatLng(projectLatitude, projectLongitude))      // Sets the center of the map to Location
                        .zoom(17)                                               // Sets the zoom
                        .build();

                // A camera position saved before the view was destroyed takes precedence over the
                // default zoom of 17 on the project.
                CameraPosition cameraPosition = savedCameraPosition != null ? savedCameraPosition : defaultPosition;
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                MarkerOptions markerAddress = new MarkerOptions()
                        .position(new LatLng(projectLatitude, projectLongitude))
                        .title(projectName)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_icon));
                googleMap.addMarker(markerAddress);

                /** Radius zeichnen **/
                if (project.hasRadius()) {
                    // A radius that fails to parse throws inside the try, so it is only logged and
                    // the project pin already added stays.
                    double radius = Double.parseDouble(project.getRadius());
                    CircleOptions circleOptions = new CircleOptions()
                            .center( new LatLng(projectLatitude, projectLongitude))   // center
                            .radius( radius )                                           // radius in meters
                            .strokeWidth(2)
                            .strokeColor(Color.parseColor("#66000000"))
                            .fillColor(Color.parseColor("#66ecd1c5"));
                    googleMap.addCircle(circleOptions);
                }

            } catch (Exception e) {
                Log.d(TAG, e);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_project_location), Toast.LENGTH_LONG).show();
        }

        /** Meine position zeichnen, falls vorhanden! **/
        try {
            // The catch covers a gps field that was never set, leaving the map without the
            // own-position pin.
            if (gps.getLocation() != null) {
                MarkerOptions markerPosition = new MarkerOptions()
                        .position(new LatLng(gps.getLocation().getLatitude(), gps.getLocation().getLongitude()))
                        .title(getString(R.string.actual_position))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_icon2));
                Log.d(TAG, "Mark my location.");
                myPositionMarker = googleMap.addMarker(markerPosition);
            }
        }
        catch (NullPointerException e) {
            Log.d(TAG, "GPS not found.");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (googleMap != null) {
            // Saved only when a map was received, so a view destroyed before onMapReady keeps any
            // earlier saved position.
            savedCameraPosition = googleMap.getCameraPosition();
        }
    }

    @Override
    public void gotNewLocation(Location location) {
        // The first update creates the own-position marker if setUpMap() did not. Later updates
        // move it. Before the map has come, setUpMap() marks the position once it does.
        if (googleMap == null) {
            return;
        }
        if (myPositionMarker == null) {
            MarkerOptions markerPosition = new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .title(getString(R.string.actual_position))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_icon2));
            Log.d(TAG, "Got new location. Mark my location.");
            myPositionMarker = googleMap.addMarker(markerPosition);
        }
        else {
            LatLng latLng = new LatLng(gps.getLocation().getLatitude(), gps.getLocation().getLongitude());
            myPositionMarker.setPosition(latLng);
        }
    }

    @Override
    public void handleValidResponse(ServerResponse verifiedResponse) {

    }

    @Override
    public void handleInValidResponse(ServerResponse notVerifiedResponse) {

    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Drawing waits until the map exists, so setUpMap always has a map to draw on.
        if (googleMap != null)
            setUpMap();
    }
}
