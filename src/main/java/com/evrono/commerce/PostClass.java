package com.evrono.commerce;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts a JSON object to a server address and returns the JSON object it answers with.
 */
public class PostClass {

    /**
     * The body is the JSON text (UTF-8, application/json). timeout is the connection and read
     * timeout in milliseconds; 0 waits without limit. Returns null when the call or the parsing
     * fails.
     */
    public JSONObject SendHttpPost(String url, JSONObject jsonObjSend, int timeout) {
        DefaultHttpClient httpclient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httpPostRequest = new HttpPost(url);

            StringEntity se = new StringEntity(jsonObjSend.toString(), "UTF-8");
            httpPostRequest.setEntity(se);
            httpPostRequest.setHeader("Accept", "application/json");
            httpPostRequest.setHeader("Content-type", "application/json; charset=utf-8");

            HttpResponse response = httpclient.execute(httpPostRequest);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String resultString = EntityUtils.toString(entity, "UTF-8");
                return new JSONObject(resultString);
            }
        } catch (Exception e) {
            Log.e("PostClass", "SendHttpPost: " + e.toString());
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return null;
    }
}
