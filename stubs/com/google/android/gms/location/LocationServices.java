/*
 * Stand-in for Google Play services, which can't be had here (its maps come only as AndroidX
 * builds and need the Play services app): only the members that MapActivity calls.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
