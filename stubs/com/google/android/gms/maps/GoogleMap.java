/*
 * Stand-in for Google Play services, which can't be had here (its maps come only as AndroidX
 * builds and need the Play services app): only the members that MapActivity calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Locale;

/**
 * Draws the map plainly: the camera and the zoom buttons on top, then one row a marker (its title
 * and snippet) that taps as the marker; the shown info window is the highlighted row. A tap on the
 * background closes it. The visible region is Web Mercator over the view's size in pixels.
 */
public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    /** At zoom z the world is TILE_SIZE * 2^z pixels wide. */
    private static final double TILE_SIZE = 256;
    private static final int INFO_WINDOW_COLOR = 0xFFFFF59D;

    final LinearLayout view;
    private final TextView cameraLabel;
    private final LinearLayout markerRows;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    /** The row of the marker whose info window shows, or null. */
    private View infoWindow;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFE8F5E9);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfoWindow();
            }
        });
        LinearLayout zoomBar = new LinearLayout(context);
        zoomBar.addView(zoomButton(context, "+", 1));
        zoomBar.addView(zoomButton(context, "\u2212", -1));
        cameraLabel = new TextView(context);
        zoomBar.addView(cameraLabel);
        view.addView(zoomBar);
        markerRows = new LinearLayout(context);
        markerRows.setOrientation(LinearLayout.VERTICAL);
        view.addView(markerRows);
    }

    private Button zoomButton(Context context, String text, final int step) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveCamera(CameraUpdateFactory.zoomTo(zoom + step));
            }
        });
        return button;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    /** The stand-in draws no my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Moves at once; as a real map does when a move ends, the camera-idle listener is then called. */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        cameraLabel.setText(String.format(Locale.ITALY, " %.5f, %.5f  zoom %.0f", target.latitude, target.longitude, zoom));
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        double world = TILE_SIZE * Math.pow(2, zoom);
        double x = (target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double halfWidth = view.getWidth() / 2.0;
        double halfHeight = view.getHeight() / 2.0;
        LatLngBounds bounds = new LatLngBounds(toLatLng(x - halfWidth, y + halfHeight, world),
                toLatLng(x + halfWidth, y - halfHeight, world));
        return new Projection(new VisibleRegion(bounds));
    }

    private static LatLng toLatLng(double x, double y, double world) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, x / world * 360 - 180);
    }

    public Marker addMarker(MarkerOptions options) {
        final TextView row = new TextView(view.getContext());
        final Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                // As on Google's map, opening one info window closes the one that is open.
                if (infoWindow != row) {
                    closeInfoWindow();
                }
                infoWindow = row;
                refreshRows();
            }
        });
        row.setTag(marker);
        row.setText(marker.getTitle() + "\n" + marker.getSnippet());
        row.setPadding(16, 12, 16, 12);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        markerRows.addView(row);
        return marker;
    }

    public void clear() {
        markerRows.removeAllViews();
        infoWindow = null;
    }

    private void closeInfoWindow() {
        if (infoWindow != null) {
            Marker closed = (Marker) infoWindow.getTag();
            infoWindow = null;
            refreshRows();
            if (onInfoWindowCloseListener != null) {
                onInfoWindowCloseListener.onInfoWindowClose(closed);
            }
        }
    }

    private void refreshRows() {
        for (int i = 0; i < markerRows.getChildCount(); i++) {
            View row = markerRows.getChildAt(i);
            row.setBackgroundColor(row == infoWindow ? INFO_WINDOW_COLOR : Color.TRANSPARENT);
        }
    }
}
