/*
 * Sends one HTTP request off the UI thread and parses the response body as a JSON object. The
 * constructor fixes the URL, the method ("POST" or "GET") and the name/value pairs, and
 * doInBackground ignores its own varargs. It sends the pairs either as a form-encoded POST body or
 * as a UTF-8 query string, with a 3 s connect and a 5 s read timeout. It returns the parsed
 * object, or null when there is no body or a caught error comes before parsing ends.
 * convertStreamToString turns the response stream into text for the parser.
 */
package com.evrono.commerce;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundTask extends AsyncTask<String, String, JSONObject> {

    /**
     * Form pairs, sent as the POST body or as the GET query string; the constructor replaces this
     * list with its own argument.
     */
    List<NameValuePair> postparams = new ArrayList<NameValuePair>();
    String URL = null;
    String method = null;
    /**
     * Result holder, left null when the response has no entity or a request, read or parse error
     * is caught.
     */
    private JSONObject jsonObject=null;

    public BackGroundTask(String url, String method, List<NameValuePair> params)
    {
        this.URL = url;
        this.postparams = params;
        this.method = method;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpParams httpParameters = new BasicHttpParams();
        // Connect timeout is 3000 ms and the socket read timeout is 5000 ms; a request that
        // exceeds either ends in the IOException branch.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        HttpUriRequest rp=null;
        HttpGet gp= null;
        // A new client is made for each run and shut down in the finally block.
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        // For GET the parameters are appended to the URL as a query string
        if(method.equals("POST")) {
            rp = new HttpPost(this.URL);
            try {
                ((HttpPost) rp).setEntity(new UrlEncodedFormEntity(postparams));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if(method.equals("GET"))  {
            // For pairs a=1 and b=2 this gives "a=1&b=2", so the URL becomes "<url>?a=1&b=2".
            String param = URLEncodedUtils.format(postparams,"utf-8");
            this.URL += "?" + param;
            gp = new HttpGet(this.URL);
        }

        try {
            // The ternary sends the POST request when method is "POST", otherwise the GET request
            // built above.
            HttpResponse response = httpclient.execute(  method.equals("POST") ?    rp :  gp);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                // The whole body is read before parsing, and a body that is not a JSON object
                // throws JSONException, so the result stays null.
                jsonObject = new JSONObject(convertStreamToString(instream));
            }
        } catch (ClientProtocolException e) {
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        }
        catch (OutOfMemoryError e) {
            e.getMessage();
        }
        finally {
            // Releases the client's connections whether the request succeeded or not.
            httpclient.getConnectionManager().shutdown();
        }
        return jsonObject;
    }

/**
 * Reads the stream as UTF-8 line by line and adds "\n" after each line, so "a\r\nb" becomes
 * "a\nb\n"; the stream is closed afterwards.
 */
private String convertStreamToString(InputStream is) {

    String line = "";
    StringBuilder total = new StringBuilder();

    BufferedReader rd = null;
    try {
        rd = new BufferedReader(new InputStreamReader(is,"utf-8"),8);
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
    if (rd != null) {
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (
                OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    // Returns the text read before any error, or an empty string if nothing was read.
    return total.toString();
}
}
