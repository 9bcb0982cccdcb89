// Stand-in for Google Play services (common): an API that a GoogleApiClient is built with.
// Here it only names the API; the stand-in services need no setup.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
