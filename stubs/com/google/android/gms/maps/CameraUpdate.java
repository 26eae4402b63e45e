/*
 * Stand-in for Google Play services, which can't be had here (its maps come only as AndroidX
 * builds and need the Play services app): only the members that MapActivity calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target, a new zoom, or both; null leaves that part as it is. */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
