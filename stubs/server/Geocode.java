// Part of the stand-in for outside services (see ErpServer): Google's Geocoding API
// (https://maps.googleapis.com/maps/api/geocode/json), which MapsActivity asks for a customer's
// position. It answers /maps/api/geocode/json?address=… from the table GEOCODE_PLACES (the demo
// customers' cities, stubs/server/sql/21_customers.sql) in Google's reply shape:
// {"results": [{"formatted_address": …, "geometry": {"location": {"lat": …, "lng": …}}}], "status": "OK"},
// or no results ("ZERO_RESULTS") when no part of the address (split at commas) names a place.
package server;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Geocode {

    private static final Locale TR = new Locale("tr", "TR");

    private Geocode() {
    }

    static void register() {
        ErpServer.route("geocode/json", new ErpServer.Handler() {
            public Object handle(ErpServer.Request request) throws Exception {
                return geocode(request.param("address"));
            }
        });
    }

    static Map<String, Object> geocode(String address) throws Exception {
        List<Object> results = new ArrayList<Object>();
        Statement st = ErpServer.database().createStatement();
        ResultSet rs = st.executeQuery("SELECT NAME, LAT, LNG FROM GEOCODE_PLACES");
        while (rs.next() && results.isEmpty()) {
            for (String part : address.split(",")) {
                if (part.trim().toUpperCase(TR).equals(rs.getString(1).toUpperCase(TR))) {
                    Map<String, Object> location = new LinkedHashMap<String, Object>();
                    location.put("lat", rs.getDouble(2));
                    location.put("lng", rs.getDouble(3));
                    Map<String, Object> geometry = new LinkedHashMap<String, Object>();
                    geometry.put("location", location);
                    Map<String, Object> result = new LinkedHashMap<String, Object>();
                    result.put("formatted_address", rs.getString(1) + ", Türkiye");
                    result.put("geometry", geometry);
                    results.add(result);
                    break;
                }
            }
        }
        st.close();
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("results", results);
        reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return reply;
    }
}
