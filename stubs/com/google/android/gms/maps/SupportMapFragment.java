// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which is not
// served. Only the members the app calls; the map is a plain view with the camera target and the
// markers' titles.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A fragment that holds a map; a layout's <fragment android:name="com.google.android.gms.maps.SupportMapFragment">
 * can hold it.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    /**
     * A plain view in the map's place: the camera target and the markers' titles, kept up to date.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView view = new TextView(inflater.getContext());
        view.setPadding(24, 24, 24, 24);
        view.setBackgroundColor(Color.rgb(170, 211, 223));
        view.setTextColor(Color.BLACK);
        view.setText(map.describe());
        map.onChange = new Runnable() {
            @Override
            public void run() {
                view.setText(map.describe());
            }
        };
        return view;
    }

    /**
     * The callback gets the map on the main thread, after the current call returns.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
