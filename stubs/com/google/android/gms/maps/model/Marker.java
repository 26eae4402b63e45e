/*
 * Stand-in for Google Play services, which can't be had here (its maps come only as AndroidX
 * builds and need the Play services app): only the members that MapActivity calls.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final String snippet;
    private final Runnable showInfoWindow;
    private Object tag;

    /** showInfoWindow: how the map that draws this marker opens its info window. */
    public Marker(MarkerOptions options, Runnable showInfoWindow) {
        this.title = options.title;
        this.snippet = options.snippet;
        this.showInfoWindow = showInfoWindow;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        showInfoWindow.run();
    }
}
