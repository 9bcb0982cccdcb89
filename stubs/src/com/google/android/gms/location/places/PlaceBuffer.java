// Stand-in for Google Places (Play services location): the places a query found, with its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class PlaceBuffer implements Result {
    private final Status status;
    private List<Place> places;

    public PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int position) {
        return places.get(position);
    }

    /** The buffer is empty afterwards. */
    public void release() {
        places = Collections.emptyList();
    }
}
