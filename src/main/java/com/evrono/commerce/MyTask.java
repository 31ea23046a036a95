/*
 * Runs a server-side query off the main thread, copies the result into a local table through
 * TransferService.databaseadapter, and reports success or failure to an optional listener. The
 * constructor builds the endpoint and, when asked, shows a cancelable progress dialog.
 * doInBackground sends the query as a GET parameter, parses the reply as JSON, creates the table
 * from its "Shema" object and bulk-inserts its "Data" array. onPostExecute dismisses the dialog
 * and passes true to the listener only when a JSON object came back.
 */
package com.evrono.commerce;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTask extends AsyncTask<String, String, JSONObject> {

	/**
	 * doInBackground appends the encoded parameters to this base endpoint; AsyncTask allows only
	 * one execution per instance.
	 */
	String URL=null;
	/**
	 * Holds the parsed reply and is returned as the task result; it stays or is set back to null
	 * on the failure paths below.
	 */
	private JSONObject jsonObject=null;
	private String TempQuery;	
	private String tmpTable;
	private boolean tmpViewMsg;
	private OnTaskComplete onTaskComplete;
	
	private ProgressDialog dialog;
	/**
	 * When tmpViewMsg is false no dialog is created, and the null checks in onPreExecute and
	 * onPostExecute skip it. Cancelling the dialog cancels the task, so AsyncTask calls
	 * onCancelled instead of onPostExecute and the listener is never told.
	 */
	public MyTask(Context context,String TempQuery,String tmpTable,boolean tmpViewMsg) {
		this.TempQuery = TempQuery;
		this.tmpTable = tmpTable;
		this.tmpViewMsg = tmpViewMsg;
		URL = TransferService.MAP_API_URL +"getjsonresult";
		if(tmpViewMsg){		
			dialog = new ProgressDialog(context);
			dialog.setMessage("Lütfen Bekleyiniz ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {		
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});			
			dialog.show();		
		}
	}
	
	/**
	 * Must be set before the task finishes; if onPostExecute finds it null, the outcome is not
	 * reported.
	 */
	public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete) {
		this.onTaskComplete = onTaskComplete;
	}
	public interface OnTaskComplete {
		void setMyTaskComplete(boolean result);	
	}
    
    protected void onPreExecute() {    	    	
    	//it is executed on Main Thread but before Background thread executes
    	// Do Pre thread work, work with GUI (e.g Displaying Progress bar)
			if(dialog != null) {
				dialog.show();
			}
    }
	
	protected JSONObject doInBackground(String... params) {
		// Runs on the background thread: fetches the query result and stores it in the local table.

		List<NameValuePair> TablePram = new ArrayList<NameValuePair>(1);
		TablePram.add(new BasicNameValuePair("mykey", "YOUR_API_KEY"));
		TablePram.add(new BasicNameValuePair("progrestype", "QUERY"));
		TablePram.add(new BasicNameValuePair("machine_id", TransferService.m_androidId));
		TablePram.add(new BasicNameValuePair("Date", "11/16/1968 00:00:00"));
		TablePram.add(new BasicNameValuePair("extraQuery", TempQuery));
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
        // Percent-encodes each name and value as UTF-8 and joins the pairs with '&', for example
        // "progrestype=QUERY&extraQuery=...".
        String paramString = URLEncodedUtils.format(TablePram, "utf-8");
        URL = URL+"?"+paramString;
		HttpGet httpGet = new HttpGet(URL);
		
		try {

			HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
            	// The whole body is read into memory first; a body that is not a JSON object
            	// throws a JSONException caught below, leaving jsonObject null.
            	jsonObject = new JSONObject(convertStreamToString(entity.getContent()));

            	try{
	            	// The rows are inserted only when createSchema returns true. If it returns
	            	// false, the parsed object is still returned, so the listener receives true.
	            	if(TransferService.databaseadapter.createSchema(tmpTable, jsonObject.getJSONObject("Shema"))){
		            	TransferService.databaseadapter.BulkInsertFromJSON(tmpTable,jsonObject.getJSONArray("Data"));

	            	}
	            }catch (JSONException e1) {
	        		// A missing "Shema" or "Data" key, or a JSONException from the adapter, clears
	        		// the result so the listener receives false.
	        		jsonObject=null;
	            }			    
			}
        }catch (ClientProtocolException e) {
           // These failures are swallowed. The task returns null unless the JSON parse had already
           // succeeded before the error.
           e.getMessage();
        }catch (IOException e1) {
        	e1.getMessage();
        } catch (JSONException e2) {
            e2.getMessage();        	
        } catch (OutOfMemoryError e3) {
            e3.getMessage();
        } finally {
            // The client is created per call, so its connection manager is shut down on every
            // path.
            httpClient.getConnectionManager().shutdown();
        }
		return jsonObject;
	}

	/**
	 * Reads the stream as UTF-8 line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". After a read error, the text read so far is returned, and the stream is closed
	 * either way.
	 */
	private String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is,"utf-8"), 8);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} //Encoding
		// The reader is null only if the UTF-8 encoding is unsupported; the empty string is then
		// returned.
		if (reader != null) {
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
			} catch (OutOfMemoryError e2) {
				e2.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();		
	}
	
	public void setData(){
		
	}

    /**
     * Runs on the main thread after doInBackground; a null result becomes false.
     */
    protected void onPostExecute(JSONObject message) {
    	if(dialog!=null) {
    		dialog.dismiss();    		
    	}
		boolean retval= false;
		if(message!=null){		 
			retval= true;
		 }
			 
		if(onTaskComplete!=null) 
		   onTaskComplete.setMyTaskComplete(retval);	
    }
}
