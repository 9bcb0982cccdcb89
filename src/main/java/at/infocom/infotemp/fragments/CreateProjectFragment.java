/*
 * Builds the create-project screen: name, description, a place field with autocomplete suggestions
 * from the Places Geo Data API, a current-position icon and an optional radius. Picking a
 * suggestion or tapping the position icon fills the shared newProject with coordinates and
 * reverse-geocoded address details. sendRequest validates the form, copies it into newProject and
 * sends it as a CREATE_PROJECT request through the parent's HttpRequestProcess. The parent then
 * calls handleValidResponse, which resets the form and starts a fresh project, or
 * handleInValidResponse. The GoogleApiClient is built in onCreateView, so it exists before onStart
 * connects it and onStop disconnects it.
 */
package at.infocom.infotemp.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import at.infocom.infotemp.R;
import at.infocom.infotemp.adapters.PlaceAutocompleteAdapter;
import at.infocom.infotemp.asyncTask.HttpRequestProcess;
import at.infocom.infotemp.beans.Project;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.ErrorHelper;
import at.infocom.infotemp.utils.GPS;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.RequestHelper;
import at.infocom.infotemp.utils.UIHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the connection-failure listener of the places client and as the GPS
 * listener, so that gotNewLocation can enable the position icon.
 */
public class CreateProjectFragment extends InfotempParentFragment implements GoogleApiClient.OnConnectionFailedListener, GPS.INewLocationListener {

    public static final String TAG = CreateProjectFragment.class.getSimpleName();
    /**
     * Passed to PlaceAutocompleteAdapter as the bounds for its suggestions.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    //Fragment Views
    private EditText description;
    private EditText projectName;
    private EditText radius;

    //Autocomplete
    protected GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mAdapter;
    private AutoCompleteTextView mAutocompleteView;

    /**
     * Collects the project's fields from several places: coordinates and address come from the
     * place callbacks and gotNewLocation, and name, description and radius are copied in
     * sendRequest. The parent retains this fragment, so the object outlives a recreated view.
     */
    private Project newProject;

    private TextView radiusLabel;
    private Switch radiusSwitch;
    private ImageView positionIcon;

    /**
     * Stores id and title through initBundle, and the parent's onCreate reads them back into
     * fragmentId and fragmentTitle.
     */
    public static CreateProjectFragment newInstance(String fragmentId, String title) {
        CreateProjectFragment fragment = new CreateProjectFragment();
        Bundle bundle = fragment.initBundle(fragmentId, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        View view = inflater.inflate(R.layout.activity_create_project_layout, container, false);

        projectName = (EditText) view.findViewById(R.id.projectName);
        description = (EditText) view.findViewById(R.id.description);
        radius = (EditText) view.findViewById(R.id.radius);
        radiusSwitch = (Switch) view.findViewById(R.id.radiusSwitch);
        radiusLabel = (TextView) view.findViewById(R.id.radiusLabel);
        positionIcon = (ImageView) view.findViewById(R.id.positionIcon);

        description.setLines(5);
        description.setGravity(Gravity.START);

        view.findViewById(R.id.sendLayoutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.hideSoftKeyboard(getActivity());
                sendRequest();
            }
        });

        // Only a first creation starts a blank project with the radius row hidden; a recreated
        // view keeps the existing newProject of the retained instance.
        if (savedInstanceState == null) {
            newProject = new Project();
            showRadiusOption(false);
        }

        // Shows the radius label and field only while the switch is on; reset unchecks it, so the
        // same path hides them again.
        radiusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showRadiusOption(radiusSwitch.isChecked());
            }
        });

        // Construct a GoogleApiClient for the {@link Places#GEO_DATA_API}; connect() and
        // disconnect() are called explicitly in onStart() and onStop().
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addOnConnectionFailedListener(this)
                .build();

        // Retrieve the AutoCompleteTextView that will display Place suggestions.
        mAutocompleteView = (AutoCompleteTextView)
                view.findViewById(R.id.autocomplete_places);

        // Register a listener that receives callbacks when a suggestion has been selected
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);

        // Set up the adapter that will retrieve suggestions from the Places Geo Data API,
        // biased towards the Greater Sydney bounds.
        mAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1,
                mGoogleApiClient, BOUNDS_GREATER_SYDNEY, null);
        // The adapter gets the client before it connects in onStart, so suggestions can only load
        // once the fragment is started.
        mAutocompleteView.setAdapter(mAdapter);

        return view;
    }

    /**
     * Sending params to server.
     */
    private void sendRequest() {

        // The session manager is set by the parent's onCreate, which always runs before a click
        // can reach this method.
        String userId = sessionManager.getUserId();
        boolean everythingIsFilled = true;
        boolean radiusIsFilled = true;

        // Name and description are copied even when validation fails, so newProject always holds
        // the latest text.
        newProject.setName(projectName.getText().toString());
        newProject.setDescription(description.getText().toString());

        // The radius is checked only when the switch is on and a location was chosen; otherwise
        // onlyLocation is "0" and any radius text is ignored.
        if (radiusSwitch.isChecked() && newProject.getLatitude() != null) {
            newProject.setOnlyLocation("1");
            newProject.setRadius(radius.getText().toString());
            // Examples: "" gives radius_not_filled, "abc" throws NumberFormatException, "49" fails
            // the minimum check, and "50" passes.
            if (!radius.getText().toString().equals("")) {
                try {
                    // the radius has to be at least 50
                    if (Integer.parseInt(radius.getText().toString()) >= 50) {
                        radiusIsFilled = true;
                    } else {
                        UIHelper.showToast(getActivity(), getString(R.string.invalid_radius), Toast.LENGTH_SHORT, false);
                        radiusIsFilled = false;
                    }
                } catch (NumberFormatException e) {
                    UIHelper.showToast(getActivity(), getString(R.string.invalid_radius_exception), Toast.LENGTH_SHORT, false);
                    radiusIsFilled = false;
                }
            } else {
                UIHelper.showToast(getActivity(), getString(R.string.radius_not_filled), Toast.LENGTH_SHORT, false);
                radiusIsFilled = false;
            }
        } else {
            newProject.setOnlyLocation("0");
        }

        // The name check runs even after a radius error, so both toasts can appear for the same
        // click.
        if (newProject.getName().equals("")) {
            everythingIsFilled = false;
            UIHelper.showToast(getActivity(), getString(R.string.enter_project_name), Toast.LENGTH_SHORT, false);
        }

        // The request is built only when both flags hold, and the parent's onTaskFinished receives
        // the result.
        if (everythingIsFilled && radiusIsFilled) {
            String requestData = RequestHelper.createCreateProjectRequestData(userId, newProject);
            asyncTask = new HttpRequestProcess(this, RequestType.CREATE_PROJECT);
            asyncTask.execute(requestData);
        }
    }

    /**
     * Show or hide radius layout.
     * @param show true if you want to show it, otherwise false
     */
    private void showRadiusOption(boolean show) {
        if (show) {
            radiusLabel.setVisibility(View.VISIBLE);
            radius.setVisibility(View.VISIBLE);
        } else {
            radiusLabel.setVisibility(View.GONE);
            radius.setVisibility(View.GONE);
        }
    }

    /**
     * Reset layouts.
     */
    private void reset() {

        // A new Project drops the old coordinates and address details, so the next submission
        // cannot reuse them.
        newProject = new Project();

        projectName.setText("");
        description.setText("");
        mAutocompleteView.setText("");

        radiusSwitch.setChecked(false);
        showRadiusOption(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // GPS starts only on first creation; the retained instance keeps its gps object when the
        // activity is recreated.
        if (savedInstanceState == null) {
            initGPS(this, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart - connecting");
        // The client built in onCreateView is connected only while the fragment is started;
        // autocomplete and getPlaceById depend on that connection.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStart - disconnecting");
        mGoogleApiClient.disconnect();
    }

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API
     * to retrieve more details about the place.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        // This field is initialized when the fragment is constructed, so it already exists when
        // onCreateView registers it.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /*
             Retrieve the place ID of the selected item from the Adapter.
              */
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
            // The adapter item gives both the place id sent to getPlaceById and the description
            // that is logged.
            final String placeId = String.valueOf(item.placeId);
            Log.d(TAG, "Autocomplete item selected: " + item.description);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            // The lookup is asynchronous, and mUpdatePlaceDetailsCallback later fills newProject
            // from the result.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            Log.d(TAG, "Called getPlaceById to get Place details for " + item.placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query that parses the first place result
     * into the new project.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(@NonNull PlaceBuffer places) {
            // The buffer is released on this path as well before returning, so no path leaves it
            // open.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            // Only the first place in the buffer is used, and it is parsed before the buffer is
            // released.
            parsePlace(place);

            Log.d(TAG, "Place details received: " + place.getName());

            places.release();
        }
    };

    /**
     * Parse places and fill fragment vars with needed information.
     */
    private void parsePlace(Place place) {
        Address address = null;
        // An earlier place's address details are cleared first, so a place without an address
        // is never sent with them.
        setProjectAddressDetails(new Address(Locale.ENGLISH));
        // Reverse geocoding uses English, so country and city names are stored in English.
        Geocoder geocoder = new Geocoder(getActivity(), Locale.ENGLISH);

        try {
            List<Address> addresses = null;
            // Asks for at most one address at the place's coordinates.
            addresses = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);

            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);

                StringBuilder addressString = new StringBuilder();

                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    addressString.append(address.getAddressLine(i)).append("\n");
                }

                // Overwrites the empty details set above; without a result they stay empty
                // strings.
                setProjectAddressDetails(address);

            } else {
                UIHelper.showToast(getActivity(), getString(R.string.no_address_found), Toast.LENGTH_SHORT, false);
            }
        } catch (IOException e) {
            Log.e(TAG, e);
            UIHelper.showToast(getActivity(), getString(R.string.address_parse_error), Toast.LENGTH_LONG, false);
        }

        // The coordinates are set even if geocoding found nothing or threw, so a selected place
        // always marks newProject as having a location for the radius check.
        newProject.setLatitude(String.valueOf(place.getLatLng().latitude));
        newProject.setLongitude(String.valueOf(place.getLatLng().longitude));
    }

    /**
     * Set parsed address.
     */
    private void setProjectAddressDetails(Address address) {
        if (address != null) {
            newProject.setCountry(getAddressValue(address.getCountryName()));
            newProject.setPostalCode(getAddressValue(address.getPostalCode()));
            newProject.setCountry(getAddressValue(address.getCountryName()));
            // When there is no locality the sub-admin area is used as the city, and either null
            // value becomes "".
            if (address.getLocality() != null) {
                newProject.setCity(getAddressValue(address.getLocality()));
            } else {
                newProject.setCity(getAddressValue(address.getSubAdminArea()));
            }
            // Only the first address line is stored as the street address.
            newProject.setAddress(getAddressValue(address.getAddressLine(0)));
        }
    }

    /**
     * Getting valid server response.
     */
    @Override
    public void handleValidResponse(ServerResponse response) {

        // The parent calls this for a response with no exception and no error flag.
        Log.d(TAG, "valid response()");

        UIHelper.showToast(getActivity(), getString(R.string.create_project_saved), Toast.LENGTH_LONG, true);
        // Clears the form and replaces newProject so that a second tap does not submit the same
        // project again.
        reset();
    }

    /**
     * Getting invalid server response.
     */
    @Override
    public void handleInValidResponse(ServerResponse response) {
        Log.d(TAG, "invalid response()");

        // ErrorHelper turns the request type and the server's error code into the message that is
        // shown.
        String message = new ErrorHelper(getActivity()).getErrorMessage(response.getRequestType(),
                response.getInfotempResponse().getErrorCode());
        UIHelper.showToast(getActivity(), message, Toast.LENGTH_LONG, false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only reports the failure; autocomplete suggestions are not available while the client is
        // not connected.
        UIHelper.showToast(getActivity(), getString(R.string.google_api_connection_fail), Toast.LENGTH_LONG, false);
        Log.e(TAG, getString(R.string.google_api_connection_fail));
    }

    @Override
    public void gotNewLocation(final Location location) {
        UIHelper.showDefaultShortToast(getActivity(), getString(R.string.position_found));
        // Full opacity marks the position icon as usable once a fix has arrived.
        positionIcon.setAlpha(1.0F);
        positionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no address is found, only an error toast is shown and the address details
                // stay as they were, but the coordinates below are still set.
                if (gps.getAddress(location) != null) {
                    setProjectAddressDetails(gps.getAddress(location));
                    mAutocompleteView.setText(gps.getAddressString(location));
                } else {
                    UIHelper.showToast(getActivity(), getString(R.string.address_parse_error), Toast.LENGTH_SHORT,
                            false);
                }
                // The coordinates come from gps.getLocation() when the icon is clicked, not from
                // the location captured when this listener was set.
                newProject.setLatitude(String.valueOf(gps.getLocation().getLatitude()));
                newProject.setLongitude(String.valueOf(gps.getLocation().getLongitude()));
            }
        });
    }

    /**
     * Fix address string if it is null.
     */
    private String getAddressValue(String string) {
        // Turns null address parts into "", so the project never holds a null for these fields.
        if (string == null) {
            return "";
        } else {
            return string;
        }
    }
}
