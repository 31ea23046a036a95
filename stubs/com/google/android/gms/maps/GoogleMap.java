// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which is not
// served. Only the members the app calls; the map is a plain view with the camera target and the
// markers' titles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map's state: camera, map type, layers and markers. Made by SupportMapFragment.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    // Told of every change, by the fragment's view.
    Runnable onChange;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        changed();
    }

    /**
     * There is no animation: the camera is at its new position at once, and the callback, if any,
     * is told it finished.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    /**
     * What the plain map view shows: the camera target and zoom, then one line per marker title.
     */
    String describe() {
        StringBuilder text = new StringBuilder(String.format(Locale.ROOT, "%.4f, %.4f (zoom %.0f)",
                cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom));
        for (Marker marker : markers) {
            text.append("\n\u25CF ").append(marker.getTitle());
        }
        return text.toString();
    }
}
