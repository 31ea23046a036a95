/*
 * Loads an item's picture from a remote query service, saves it as a JPEG on external storage and
 * shows it in an ImageView, as an AsyncTask. onPreExecute shows a cancelable spinner.
 * doInBackground sends a SQL query for the item as a GET parameter, reads the base64 LDATA field
 * of the first JSON row, decodes it to a bitmap and writes the file. onPostExecute closes the
 * dialog and shows the bitmap only on a true result. The background thread writes the bitmap and
 * errOut fields, and onPostExecute reads them afterwards on the UI thread.
 */
package com.evrono.commerce;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LongTask extends AsyncTask<Void, Void, Boolean> {

    private String TAG = "LongTask.java";
    /**
     * Set when an OutOfMemoryError is caught while reading or decoding the response, and read in
     * onPostExecute to show a toast.
     */
    private boolean errOut = false;
    private ProgressDialog progress;
    private String url = null, filename;
    /**
     * Filled by doInBackground, handed to the ImageView in onPostExecute, then cleared.
     */
    private Bitmap bitmap;
    private ImageView imageView;
    private Context ctx;
    private volatile boolean running = true;
    private Integer itemId;

    public LongTask(String fileurl, String filename, ImageView imageView, Context ctx, Integer itemId) {
        this.url = fileurl;
        this.ctx = ctx;
        // The file name comes from itemId, not from the filename argument, e.g. itemId 42 gives
        // "Item_42" and later "Item_42.jpg".
        this.filename = "Item_" + itemId;
        // The dialog is built here with ctx, so it exists before onPreExecute shows it.
        progress = new ProgressDialog(this.ctx);
        this.imageView = imageView;
        this.bitmap = null;
        this.itemId = itemId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress.setMessage("Saving image to SD Card");
        progress.setIndeterminate(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling the dialog calls cancel(true), which interrupts the background work;
        // AsyncTask then runs onCancelled instead of onPostExecute, so no image is set.
        progress.setCancelable(true);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LongTask.this.cancel(true);
            }
        });
        progress.show();
    }

    @Override
    protected void onCancelled(){
        running = false;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Pictures go under <external storage>/MobileSales/Picture.
        File location = new File(Environment.getExternalStorageDirectory().getPath() + "/MobileSales/", "Picture");

        if (!location.exists()) {
            if (!location.mkdirs()) {
                // A null result is treated like false by onPostExecute's null check.
                return null;
            }
        }

        String c_param;
        // The item id is appended as text, e.g. itemId 42 ends the query with "INFOREF=42".
        c_param = "SELECT LDATA FROM LG_FFF_FIRMDOC ITMSM WITH (NOLOCK) WHERE INFOTYP=20 AND DOCTYP=0 AND DOCNR=11 AND INFOREF=" + itemId;

        String theURL = TransferService.MAP_API_URL + "getjsonresult";

        List<NameValuePair> msgParams = new ArrayList<>(1);

        msgParams.add(new BasicNameValuePair("mykey", "YOUR_KEY"));
        msgParams.add(new BasicNameValuePair("progrestype", "QUERY"));
        msgParams.add(new BasicNameValuePair("machine_id", TransferService.m_androidId));
        msgParams.add(new BasicNameValuePair("Date", "01/01/2012 12:20:00"));
        msgParams.add(new BasicNameValuePair("extraQuery", c_param));

        // All five pairs are form-encoded as UTF-8, so the SQL text's spaces and '=' signs travel
        // as encoded characters in the query string.
        c_param = URLEncodedUtils.format(msgParams, "utf-8");

        theURL = theURL + "?" + c_param;

        // make GET request to the given URL
        HttpGet httpGet = new HttpGet(theURL);

        HttpClient httpclient = new DefaultHttpClient();

        try {
            HttpResponse response = httpclient.execute(httpGet);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Any status other than 200 returns false at once, but the outer finally still shuts
            // the client down.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {

                    InputStream instream = null;
                    try {

                        // convertStreamToString closes the content stream itself.
                        String jsonString = convertStreamToString(entity.getContent());
                        JSONObject jsonObject = new JSONObject(jsonString);

                        JSONArray contacts = null;
                        // Getting the Data array
                        contacts = jsonObject.optJSONArray("Data");
                        // A response without a "Data" array writes nothing and ends at the final
                        // return false.
                        if (contacts != null) {
                            // Only the first row is used; an empty array throws a JSONException
                            // that reaches the outer catch and yields false.
                            JSONObject c = contacts.getJSONObject(0);

                            // If the bytes are not an image, the bitmap is null and compress
                            // throws, which the catch below turns into a false result.
                            bitmap = getBitmapFromString(c.getString("LDATA"));

                            File thumburl = new File(location, filename + ".jpg");

                            FileOutputStream fOut = null;
                            try {
                                File file = new File(thumburl.getPath());
                                fOut = new FileOutputStream(file);
                                // JPEG at quality 60.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                                fOut.flush();
                                fOut.close();
                                // file saved
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                Helper.closeQuietly(fOut);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        errOut = true;
                    } finally {
                        if (instream != null) {
                            instream.close();
                        }
                        // Releases the entity on every path through the inner try.
                        entity.consumeContent();
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, including JSON errors, aborts the request and falls through to false.
            httpGet.abort();
        } finally {
            // Runs on every path, including after return true.
            httpclient.getConnectionManager().shutdown();
        }
        return false;
    }

    private byte[] decodeUTF8(String string) {
        byte[] bytes;
        try {
            bytes = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = string.getBytes();
        }
        return bytes;
    }

    /**
     * Decodes base64 with the DEFAULT flags, then lets BitmapFactory build the image;
     * decodeByteArray gives null for bytes it cannot read as an image.
     */
    private Bitmap getBitmapFromString(String stringPicture) {

        byte[] decodedString = Base64.decode(stringPicture, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        return decodedByte;

    }

    /**
     * Joins the stream line by line, adding "\n" after each line, so "a\nb" comes back as
     * "a\nb\n". On an IOException or OutOfMemoryError it returns whatever was read so far.
     */
    private String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (r != null) {
            try {
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                errOut = true;
                e.printStackTrace();
            } finally {
                try {
                    // The stream is closed only when the reader was created; if the encoding is
                    // rejected, the result is "".
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(Boolean value) {
        super.onPostExecute(value);

        progress.dismiss();

        // Both null (directory not made) and false leave the view unchanged.
        if (value != null && value)
            imageView.setImageBitmap(bitmap);

        if (errOut)
            Toast.makeText(ctx, "Resim Çok büyük", Toast.LENGTH_SHORT).show();

        // Drops the task's reference once the view holds the bitmap.
        bitmap = null;

    }
}
