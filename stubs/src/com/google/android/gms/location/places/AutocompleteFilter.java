// Stand-in for Google Places (Play services location): narrows autocomplete results by place
// type. The app passes none, so it has no settings here.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
