package at.infocom.infotemp.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device position, shared by all screens, over the GPS and network location providers.
 * getInstance hands out one instance per application; a non-null listener replaces the current
 * one, while a null listener (callers that only ask whether GPS is on) keeps it. Fixes reach the
 * listener on the main thread.
 */
public class GPS implements LocationListener {

    private static final String TAG = GPS.class.getSimpleName();
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final long MIN_UPDATE_TIME = 1000;
    private static GPS instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private INewLocationListener listener;
    private Location location;
    private boolean updates;

    public interface INewLocationListener {
        void gotNewLocation(Location location);
    }

    private GPS(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(context, Locale.ENGLISH);
    }

    /**
     * A null activity throws NullPointerException.
     */
    public static synchronized GPS getInstance(Activity activity, INewLocationListener listener) {
        Context appContext = activity.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            if (instance != null) {
                instance.stopReceivingLocation();
            }
            instance = new GPS(appContext);
        }
        if (listener != null) {
            instance.listener = listener;
        }
        return instance;
    }

    public boolean isGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * With updates false the listener gets one location: the last known one when there is one,
     * otherwise the first new fix. With updates true it gets the last known location (if any) and
     * then every new fix until stopReceivingLocation or cleanUp.
     */
    public void startReceivingLocation(boolean updates) {
        stopReceivingLocation();
        this.updates = updates;

        final Location lastKnown = getLastKnownLocation();
        if (lastKnown != null) {
            location = lastKnown;
            // Posted, so the caller finishes its own work (e.g. showing a progress dialog) first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(lastKnown);
                }
            });
            if (!updates) {
                return;
            }
        }

        for (String provider : PROVIDERS) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.d(TAG, e);
            }
        }
    }

    public void stopReceivingLocation() {
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(this);
    }

    /**
     * The latest fix, or the last known location while there is none; null when neither exists.
     */
    public Location getLocation() {
        if (location == null) {
            location = getLastKnownLocation();
        }
        return location;
    }

    /**
     * Stops the updates and forgets the listener and the shared instance.
     */
    public void cleanUp() {
        stopReceivingLocation();
        listener = null;
        synchronized (GPS.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * The first address the geocoder finds at the location, or null.
     */
    public Address getAddress(Location location) {
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /**
     * The address lines of getAddress joined by ", " (or its street, postal code, city and
     * country when it has no lines); null without an address.
     */
    public String getAddressString(Location location) {
        Address address = getAddress(location);
        if (address == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            append(text, address.getAddressLine(i));
        }
        if (text.length() == 0) {
            append(text, address.getThoroughfare());
            append(text, address.getPostalCode());
            append(text, address.getLocality());
            append(text, address.getCountryName());
        }
        return text.toString();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
        if (!updates) {
            locationManager.removeUpdates(this);
        }
        deliver(newLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void deliver(Location newLocation) {
        if (listener != null) {
            listener.gotNewLocation(newLocation);
        }
    }

    /**
     * The newest last known location of the GPS and network providers.
     */
    private Location getLastKnownLocation() {
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location candidate = locationManager.getLastKnownLocation(provider);
                if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                    best = candidate;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.d(TAG, e);
            }
        }
        return best;
    }

    private static void append(StringBuilder text, String part) {
        if (part != null && !part.isEmpty()) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(part);
        }
    }
}
