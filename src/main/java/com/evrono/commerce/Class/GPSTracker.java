/*
 * Gives callers a device position that comes from a stored fix when the tracker is built and is
 * replaced later through listener callbacks. The constructor runs getLocation, which sets
 * canGetLocation, prefers a GPS fix over a network one and registers this object for one fresh
 * update per enabled provider. onLocationChanged then overwrites latitude and longitude. The
 * coordinates stay 0 until some fix is found, so a true canGetLocation does not by itself mean a
 * position is known.
 */
package com.evrono.commerce.Class;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

/**
 * The device position from the location service: the last known fix of the GPS or network
 * provider, read when the tracker is created. A fresh fix is requested for the next reading.
 */
public class GPSTracker implements LocationListener {

    private final Context mContext;
    private boolean canGetLocation = false;
    /**
     * Both coordinates stay 0 when no provider is enabled or no fix has arrived yet.
     */
    private double latitude = 0;
    private double longitude = 0;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With neither provider enabled, canGetLocation stays false and no update is
            // requested.
            if (!isGPSEnabled && !isNetworkEnabled)
                return;
            canGetLocation = true;
            Location location = null;
            // The GPS fix wins, and the network fix is read only when GPS is off or returned null.
            // For example, GPS on with no stored fix and network on gives the network position.
            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Updates are delivered on the main looper, so the callbacks run on the UI thread.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
            }
            if (isNetworkEnabled) {
                if (location == null)
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            Log.e("GPSTracker", "getLocation: " + e.toString());
            // A missing location permission ends here and marks the position as unreadable.
            canGetLocation = false;
        }
    }

    /**
     * True when a location provider (GPS or network) is enabled and may be read.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to turn on location in the settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Konum Ayarları");
        alertDialog.setMessage("Konum servisi kapalı. Ayarlara gitmek ister misiniz?");
        alertDialog.setPositiveButton("Ayarlar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both single updates may arrive, and the later one overwrites the earlier. canGetLocation
        // is left as it was.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * Provider status and enable or disable events are ignored, so canGetLocation keeps the value
     * set at construction.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
