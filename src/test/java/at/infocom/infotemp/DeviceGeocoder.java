/*
 * Replaces Robolectric's Geocoder with a shadow so address lookups have data. isPresent answers
 * true, so the service reports itself as available. getFromLocation reads places.json from the
 * test classpath on every call and scans it in file order. It returns a single-element list for
 * the first place within range, or an empty list when none is in range.
 */
package at.infocom.infotemp;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service, which Robolectric lacks: a position within 500 m of a place of
 * the Places stand-in's list (stubs/data/places.json, "street, postal code city, country") gives
 * that place's address; any other position gives none.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws Exception {
        try (InputStream in = DeviceGeocoder.class.getResourceAsStream("/places.json")) {
            JSONArray places = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                float[] metres = new float[1];
                Location.distanceBetween(latitude, longitude, place.getDouble("lat"), place.getDouble("lng"), metres);
                // The first place within 500 m wins, even when a later one is closer.
                if (metres[0] <= 500) {
                    // parts[0] becomes the address line and parts[2] the country.
                    String[] parts = place.getString("address").split(", ");
                    Address address = new Address(Locale.ENGLISH);
                    address.setAddressLine(0, parts[0]);
                    // parts[1] is split only at its first space, so the postal code is the first
                    // word and a city of several words stays whole.
                    address.setPostalCode(parts[1].split(" ", 2)[0]);
                    address.setLocality(parts[1].split(" ", 2)[1]);
                    address.setCountryName(parts[2]);
                    address.setLatitude(place.getDouble("lat"));
                    address.setLongitude(place.getDouble("lng"));
                    return Collections.singletonList(address);
                }
            }
        }
        return Collections.emptyList();
    }
}
