/*
 * Shows one customer card's address on a Google map. onCreate reads the card reference from the
 * intent and requests the map. onMapReady builds an address line from the card's stored fields,
 * warns about missing fields and starts a geocoding task. That task fetches coordinates over HTTP
 * and, back on the UI thread, moves the camera and drops a marker titled with the card name. mMap
 * is set in onMapReady before the task starts, so the task's onPostExecute can use it.
 */
package com.evrono.commerce;

import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evrono.commerce.Class.PropertiesCache;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    // array of supported map types
    private final int[] MAP_TYPES = {
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_NONE };

    private int curMapTypeIndex = 0;
    /**
     * Stays 0 when the intent carries no "clcard_logicalref" extra.
     */
    private int clcard_logicalref = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        Utils.actionBarSetup(getActionBar(),"Evrono Map Application");


        clcard_logicalref = getIntent().getIntExtra("clcard_logicalref", 0);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs once the map is available; nothing else uses the map before then.
        mapFragment.getMapAsync(this);
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Geocodes the client card's address and, if found, moves the camera there and adds a marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Collects labels of missing fields and stays null when nothing is missing or no card is
        // found.
        String tmpMesaj = null;

        try {
            String locationName, clName;
            locationName = "";
            clName = "";
            Double lat = 0.0, _long = 0.0;

            HashMap hasMap = TransferService.databaseadapter.getClcard(clcard_logicalref);
            // With no card, locationName stays "" and the geocoding request is still sent with an
            // empty address.
            if (hasMap != null) {

                if (hasMap.get("DEFINITION_") != null) {
                    clName = (String)hasMap.get("DEFINITION_");
                }
                else {
                    clName = "";
                }

                // Blank or null parts keep their commas, e.g. ADDR1 " Main St ", ADDR2 null and
                // CITY "Ankara" give "Main St,,Ankara,Türkiye".
                locationName = (hasMap.get("ADDR1") != null? ((String) hasMap.get("ADDR1")).trim(): "") + "," +
                        (hasMap.get("ADDR2") != null? ((String) hasMap.get("ADDR2")).trim(): "")  + "," +
                        (hasMap.get("CITY") != null? ((String) hasMap.get("CITY")).trim(): "")  + "," +
                        "Türkiye";

                Utils.makeText(MapsActivity.this, locationName);

                // City is checked before address, so with both missing the labels are joined as
                // city label, comma, address label.
                if (hasMap.get("CITY") == null || ((String) hasMap.get("CITY")).trim().length() == 0)
                    tmpMesaj = "Şehir";

                if (hasMap.get("ADDR1") == null || ((String) hasMap.get("ADDR1")).trim().length() == 0)
                    tmpMesaj = tmpMesaj == null ? "Adres" : tmpMesaj + ",Adres";


            }

            if (tmpMesaj != null) {
                Utils.makeText(MapsActivity.this, "Bu bilgiler eksik, [" + tmpMesaj + "] !!! ");
            }

            // clName is set before execute because the task's onPostExecute reads it for the
            // marker title.
            googleMap task = new  googleMap(locationName);
            task.clName = clName;
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initCamera(Address location)
    {
        CameraPosition position = CameraPosition.builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(8f)
                .bearing(0f)
                .tilt(0f)
                .build();

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);

        mMap.setMapType(MAP_TYPES[5]);
        mMap.setTrafficEnabled(true);
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }


    /**
     * Geocodes one address; the varargs parameters are not read, since everything comes from the
     * constructor.
     */
    private class googleMap extends AsyncTask<String, String, locationInfo> {

        List<NameValuePair> msgParam = new ArrayList<NameValuePair>(1);
        String URL = null;
        String clName = "";

        public googleMap(String address) {
            // The address and the API key become the query parameters of the geocoding request.
            msgParam.add(new BasicNameValuePair("address", address));
            msgParam.add(new BasicNameValuePair("key", "YOUR_GOOGLE_MAPS_API_KEY"));

            // The geocoding service's base address is the setting MapsApiAddress, Google's own
            // when it is not set.
            String mapsApi = PropertiesCache.getInstance().getProperty("MapsApiAddress");
            URL = (mapsApi == null ? "https://maps.googleapis.com" : mapsApi) + "/maps/api/geocode/json";
        }

        @Override
        protected locationInfo doInBackground(String... params) {

            String paramString = URLEncodedUtils.format(msgParam, "utf-8");

            // Appends to the URL field itself, which holds because an AsyncTask instance can
            // execute only once.
            URL = URL + "?" + paramString;

            HttpGet httpPost = new HttpGet(URL);
            HttpClient httpclient = new DefaultHttpClient();

            StringBuilder stringBuilder = new StringBuilder();
            HttpResponse httpResponse = null;

            try {
                httpResponse = httpclient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();

                InputStream stream = entity.getContent();

                int b;

                // Reads byte by byte and turns each byte into one char; the digits parsed below
                // are ASCII, so they survive this.
                while ((b = stream.read()) != -1) {
                    stringBuilder.append((char)b);
                }
                stream.close();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            // Starts as an empty object, so unparsable or empty text still reaches the lookup
            // below, which then fails and leaves the result null.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {

                e.printStackTrace();
            }

            locationInfo locationinfo = null;

            try {
                // coordinates of the first geocoding result
                JSONObject location = jsonObject.getJSONArray("results").getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location");

                // Created only after the location object is found; if "lat" or "lng" is missing,
                // the object is returned with 0.0 there and onPostExecute rejects it.
                locationinfo = new locationInfo();

                locationinfo.lat = location.getDouble("lat");
                locationinfo.lng = location.getDouble("lng");
            } catch (JSONException e) {
                e.printStackTrace();
            }



            return locationinfo;
        }

        @Override
        protected void onPostExecute(locationInfo locationinfo) {
            try {
                // A null result or a coordinate of exactly 0 shows the failure message instead of
                // moving the map.
                if (locationinfo != null && locationinfo.lat != 0 && locationinfo.lng !=0) {
                    LatLng position = new LatLng(locationinfo.lat, locationinfo.lng);

                    // Jumps straight to zoom level 8 without animation; the marker title is ""
                    // when no card was found.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position,8));
                    mMap.addMarker(new MarkerOptions().position(position).title(clName));

                    mMap.setTrafficEnabled(true);
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setZoomControlsEnabled(true);
                }
                else
                {
                    Utils.makeText(MapsActivity.this, "Konum bilgisi alınamadı !!! ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain holder for the geocoded coordinates; both default to 0.0, the value onPostExecute
     * treats as missing.
     */
    public class locationInfo {
        public double lat;
        public double lng;
    }
}
