// Stand-in for Google Places (Play services location): search and details over the place list
// shipped in stubs/data/places.json (a class-path resource). A search finds the places whose
// name or address contains the typed text (ignoring case), in list order; the bounds and filter
// only bias the real service's ranking and change nothing here. Details are looked up by id.
// Both need a connected client, as the real service does.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {
    private static final int STATUS_ERROR = 13;

    private List<Place> places;

    public PendingResult<PlaceBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                  LatLngBounds bounds, AutocompleteFilter filter) {
        if (!client.isConnected()) {
            return notConnected();
        }
        String text = query.toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place place : getPlaces()) {
            if (place.getName().toLowerCase(Locale.ROOT).contains(text)
                    || place.getAddress().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(place);
            }
        }
        return new PendingResult<>(new PlaceBuffer(new Status(0, null), found));
    }

    /** Fails when no place has the id. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId) {
        if (!client.isConnected()) {
            return notConnected();
        }
        for (Place place : getPlaces()) {
            if (place.getId().equals(placeId)) {
                return new PendingResult<>(new PlaceBuffer(new Status(0, null), Collections.singletonList(place)));
            }
        }
        return new PendingResult<>(new PlaceBuffer(new Status(STATUS_ERROR, "No place with id " + placeId),
                Collections.<Place>emptyList()));
    }

    private static PendingResult<PlaceBuffer> notConnected() {
        return new PendingResult<>(new PlaceBuffer(new Status(STATUS_ERROR, "GoogleApiClient is not connected"),
                Collections.<Place>emptyList()));
    }

    private synchronized List<Place> getPlaces() {
        if (places == null) {
            try (InputStream in = GeoDataApi.class.getResourceAsStream("/places.json")) {
                JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                List<Place> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject place = array.getJSONObject(i);
                    list.add(new Place(place.getString("id"), place.getString("name"), place.getString("address"),
                            new LatLng(place.getDouble("lat"), place.getDouble("lng"))));
                }
                places = list;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read places.json", e);
            }
        }
        return places;
    }
}
