// Stand-in for Google Maps (Play services maps): a marker on the map; moving it redraws the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final BitmapDescriptor icon;
    private final Runnable onChange;
    private LatLng position;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
