// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which is not
// served. Only the members the app calls; the map is a plain view with the camera target and the
// markers' titles.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
