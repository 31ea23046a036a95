// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which is not
// served. Only the members the app calls; the map is a plain view with the camera target and the
// markers' titles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: either a whole position, or a target and zoom that keep the current tilt and
 * bearing. Made by CameraUpdateFactory.
 */
public final class CameraUpdate {
    final CameraPosition position;
    final LatLng target;
    final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
