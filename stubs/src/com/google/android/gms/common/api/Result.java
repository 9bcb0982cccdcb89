// Stand-in for Google Play services (common): the result of an API call, carrying its status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
