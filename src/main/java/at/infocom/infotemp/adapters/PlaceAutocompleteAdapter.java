/*
 * Suggestions come from a Filter built by getFilter. Its performFiltering runs getAutocomplete,
 * which blocks on the query, copies each returned Place into a PlaceAutocomplete and releases the
 * buffer. publishResults then swaps resultList and notifies the view. getCount and getItem read
 * only resultList, so ArrayAdapter's own item list stays unused. The client, bounds and filter are
 * fixed at construction and shared by every query.
 */
package at.infocom.infotemp.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import at.infocom.infotemp.utils.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Suggestions for the place search field. Filtering asks the Places Geo Data API for the places
 * matching the typed text; each row shows a place's name and address, and the chosen row fills
 * the field with that text.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> {
    private static final String TAG = "PlaceAutocompleteAdapter";

    /**
     * Used by every query; this adapter neither connects nor disconnects it.
     */
    private final GoogleApiClient googleApiClient;
    /**
     * bounds and placeFilter are handed unchanged to each query.
     */
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;
    /**
     * Replaced as a whole by publishResults and never changed in place; it starts empty, so
     * getCount is 0 before the first filtering.
     */
    private List<PlaceAutocomplete> resultList = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        // resource is the row layout for ArrayAdapter; no items are added to the superclass,
        // because the count and items come from resultList.
        super(context, resource);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        // position must be below getCount(); otherwise the list's get throws
        // IndexOutOfBoundsException.
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        // A new Filter on each call, but all of them write the same resultList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's own thread, so the query may wait for its result.
                FilterResults results = new FilterResults();
                // A null constraint leaves count 0 and values null, which makes publishResults
                // clear the list.
                if (constraint != null) {
                    List<PlaceAutocomplete> predictions = getAutocomplete(constraint);
                    results.values = predictions;
                    results.count = predictions.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any result with count 0, including a failed query's empty list, is replaced by a
                // fresh empty list, so old suggestions disappear.
                if (results != null && results.count > 0) {
                    resultList = (List<PlaceAutocomplete>) results.values;
                } else {
                    resultList = new ArrayList<>();
                }
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // After a pick the field holds the description text, for example "Name, Address".
                return ((PlaceAutocomplete) resultValue).description;
            }
        };
    }

    /**
     * Queries the Places Geo Data API; an unsuccessful query gives no suggestions.
     */
    private List<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        Log.d(TAG, "Starting autocomplete query for: " + constraint);
        // await has no timeout and holds the filter thread until the reply arrives.
        PlaceBuffer places = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, constraint.toString(), bounds, placeFilter)
                .await();

        if (!places.getStatus().isSuccess()) {
            Log.e(TAG, "Error getting autocomplete prediction API call: " + places.getStatus().toString());
            // The buffer is released on this path as well as on the success path.
            places.release();
            return Collections.emptyList();
        }

        List<PlaceAutocomplete> resultList = new ArrayList<>(places.getCount());
        for (int i = 0; i < places.getCount(); i++) {
            Place place = places.get(i);
            // A place named "Name" with address "Address" gives "Name, Address".
            resultList.add(new PlaceAutocomplete(place.getId(), place.getName() + ", " + place.getAddress()));
        }
        // All values are copied out before release, so the list does not depend on the buffer
        // afterwards.
        places.release();
        return resultList;
    }

    /**
     * One suggestion: the place id for the details query and the text shown.
     */
    public static class PlaceAutocomplete {

        /**
         * Not read by this adapter; kept so a caller can look up the chosen place.
         */
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter's default row view shows an item's toString(), so rows display the
            // description.
            return description.toString();
        }
    }
}
