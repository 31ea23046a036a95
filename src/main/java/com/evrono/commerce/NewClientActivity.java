/*
 * Screen for entering a new customer card. It can first check the tax number against a lookup
 * service, then posts the card to a server and stores it locally. The lookup button runs getGib,
 * whose JSON reply fills ISGIBUSER and the two alias fields. The save button builds a JSONObject
 * from the form and runs postCustomer. When the server answers with a positive LOGICALREF, the
 * card is inserted into the local CLCARD table and the activity closes. Both tasks report to an
 * OnComplete listener on the main thread.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

public  class NewClientActivity extends Activity {
	/**
	 * Lookup results shared by the two click handlers; each lookup resets them, and saving reads
	 * them.
	 */
	Integer ISGIBUSER= Integer.valueOf(0);
	String EINVOICEPKALIAS= "";
	String EINVOICEGBALIAS= "";
	/**
	 * Tax number sent in the last lookup. Saving applies the lookup fields only while the entered
	 * tax number still equals it, so editing the number after a lookup drops them.
	 */
	String GIBTAXNR= "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_client);
		
		getActionBar().setTitle("Yeni Müşteri Tanımlama");
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(HomeActivity.themeColor)));
		
		Button btnGib=(Button) findViewById(R.id.btnGib);
		// The lookup button is made visible only when getNumaratorNewValue(71) contains "EVET";
		// otherwise it keeps the visibility set in the layout.
		if(TransferService.databaseadapter.getNumaratorNewValue(71).contains("EVET")){
		  btnGib.setVisibility(View.VISIBLE);
		}
		btnGib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ISGIBUSER=0;
				EINVOICEPKALIAS="";
				EINVOICEGBALIAS="";
				
				String etNewTaxNr_=((EditText)findViewById(R.id.etNewTaxNr)).getText().toString().trim();		
				if(!etNewTaxNr_.isEmpty() && etNewTaxNr_.length()!=0){					
					GIBTAXNR=etNewTaxNr_;
					// For tax number 1234567890, the request string is
					// "VKN=1234567890|DOCUMENTTYPE=0".
					getGib getgib=new getGib("VKN="+etNewTaxNr_+"|DOCUMENTTYPE=0");
					getgib.execute();
					// Attaching the listener after execute still works because onPostExecute is
					// posted to the main thread and runs only after this click handler returns.
					getgib.setCompleteListener(new OnComplete() {						
						@Override
						public void setComplete(JSONObject message) {
							 if(message!= null){
								 try {
									 // Only the first element of "Data" is read. Its RECORD is a
									 // semicolon-separated list of NAME=value pairs:
									 // "ISGIBUSER=1;EINVOICEPKALIAS=a;EINVOICEGBALIAS=b" sets all
									 // three fields. The split limit of -1 keeps an empty value,
									 // so "EINVOICEPKALIAS=" yields "".
									 String[] fields=message.getJSONArray("Data").getJSONObject(0).getString("RECORD").split(";");
									 for (String field : fields) {
										 if(field.startsWith("ISGIBUSER")){
											 ISGIBUSER=Integer.parseInt(field.split("=", -1)[1]); 
										 }
										 if(field.startsWith("EINVOICEPKALIAS")){
											 EINVOICEPKALIAS=field.split("=", -1)[1]; 
										 }	
										 	if(field.startsWith("EINVOICEGBALIAS")){
												 EINVOICEGBALIAS=field.split("=", -1)[1]; 
											 }																				 
									}
								} catch (JSONException | NumberFormatException e) {
									// After a parse error, fields set before the error keep their
									// values and the others stay reset, so the toast below still
									// reflects ISGIBUSER.
									e.printStackTrace();									
								}
								if(ISGIBUSER.equals(1)){
								  Utils.makeText(NewClientActivity.this, "E-Fatura Müşterisi");
								}else{
								  Utils.makeText(NewClientActivity.this, "Kayıt Bulunamadı !..");	
								}										
							 }else{
							   Utils.makeText(NewClientActivity.this, "Sorgulama yapılamadı !..");
							 }									
						}
					});						
				}else{
				  Utils.makeText(NewClientActivity.this, "Vergi No Girilmemiş !");	
				}				
			}
		});
		
		Button btnSave=(Button) findViewById(R.id.btnNewClientNew);
		btnSave.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String etNewDefinition_=((EditText)findViewById(R.id.etNewDefinition)).getText().toString().trim();
				String etNewTaxNr_=((EditText)findViewById(R.id.etNewTaxNr)).getText().toString().trim();
				String etNewTcNo_=((EditText)findViewById(R.id.etNewTcNo)).getText().toString().trim();
				
				// The name is checked first; after that, at least one of the tax number or the TC
				// number is required.
				if(etNewDefinition_.isEmpty()){
					Utils.makeText(NewClientActivity.this, "Cari Ünvan girilmeli !..");										
				}else if(etNewTaxNr_.isEmpty() && etNewTcNo_.isEmpty()){
					Utils.makeText(NewClientActivity.this, "Tc No veya Vergi No dan biri girilmeli !..");						
				}else{
					String etNewAddr1_=((EditText)findViewById(R.id.etNewAddr1)).getText().toString().trim();	
					String etNewAddr2_=((EditText)findViewById(R.id.etNewAddr2)).getText().toString().trim();	
					String etNewTel1_=((EditText)findViewById(R.id.etNewTel1)).getText().toString().trim();
					String etNewMeal_=((EditText)findViewById(R.id.etNewMeal)).getText().toString().trim();
					String etNewTaxOffice_=((EditText)findViewById(R.id.etNewTaxOffice)).getText().toString().trim();
					String etNewCity_=((EditText)findViewById(R.id.etNewCity)).getText().toString().trim();
					
					
					// A one-element array lets the anonymous listener clear the object after use
					// while the reference itself stays final.
					final JSONObject[] valInsUp={new JSONObject()};
					try {
						valInsUp[0].put("MACHINE_ID", TransferService.m_androidId);
						valInsUp[0].put("ACTIVE", 0);		
						valInsUp[0].put("CARDTYPE", 3);
						// Each value is cut to its length limit; a 250-character name is stored as
						// its first 200 characters.
						valInsUp[0].put("DEFINITION_", etNewDefinition_.length()>200?etNewDefinition_.substring(0, 200):etNewDefinition_);
						valInsUp[0].put("ADDR1", etNewAddr1_.length()>200?etNewAddr1_.substring(0, 200):etNewAddr1_);
						valInsUp[0].put("ADDR2", etNewAddr2_.length()>200?etNewAddr2_.substring(0, 200):etNewAddr2_);
						valInsUp[0].put("TELNRS1", etNewTel1_.length()>50?etNewTel1_.substring(0, 50):etNewTel1_);
						valInsUp[0].put("EMAILADDR", etNewMeal_.length()>250?etNewMeal_.substring(0, 250):etNewMeal_);
						valInsUp[0].put("TAXOFFICE", etNewTaxOffice_.length()>30?etNewTaxOffice_.substring(0, 30):etNewTaxOffice_);
						valInsUp[0].put("TAXNR", etNewTaxNr_.length()>50?etNewTaxNr_.substring(0, 50):etNewTaxNr_);
						valInsUp[0].put("CITY", etNewCity_.length()>20?etNewCity_.substring(0, 20):etNewCity_);
						valInsUp[0].put("TCKNO", etNewTcNo_.length()>20?etNewTcNo_.substring(0, 20):etNewTcNo_);
						// ISPERSCOMP is 1 whenever a TC number is entered, whether or not a tax
						// number is also given.
						valInsUp[0].put("ISPERSCOMP", etNewTcNo_.isEmpty()?0:1);
						// Single quotes are stripped from the value returned by CyphCodeSelect.
						valInsUp[0].put("CYPHCODE", TransferService.databaseadapter.CyphCodeSelect(Integer.valueOf(26),Integer.valueOf(HomeActivity.userInfo.userId)).replace("'",""));
						
											
						// ISGIBUSER must be 1 and the tax number must be unchanged since the
						// lookup.
						if(ISGIBUSER.equals(1) && etNewTaxNr_.equals(GIBTAXNR)){						
							valInsUp[0].put("PROFILEID",1);							
							valInsUp[0].put("ACCEPTEINV",1);							
							valInsUp[0].put("POSTLABELCODE",EINVOICEPKALIAS);							
							valInsUp[0].put("SENDERLABELCODE",EINVOICEGBALIAS);					
						}
						
					} catch (JSONException e) {
						// Keys put before the error are kept, and the customer is still posted
						// with them.
						e.printStackTrace();
					}	
					
					postCustomer postcustomer=new postCustomer(valInsUp[0]);
					postcustomer.execute();
					postcustomer.setCompleteListener(new OnComplete() {						
						@Override
						public void setComplete(JSONObject message) {
							 if(message!= null){
								Integer jlogicalref = null;
								String jCode=null;
								try {								
									// If LOGICALREF is missing or not an integer, jlogicalref
									// stays null and the failure toast is shown.
									jlogicalref=message.getInt("LOGICALREF");
									jCode=message.getString("CODE");							
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(jlogicalref!= null && jlogicalref>0){									
									try {
										// The server's LOGICALREF and CODE replace MACHINE_ID
										// before the local insert.
										valInsUp[0].remove("MACHINE_ID");
										valInsUp[0].put("LOGICALREF", jlogicalref);
										valInsUp[0].put("CODE", jCode);	
																					
										Integer lineId=TransferService.databaseadapter.insertSmart("CLCARD",valInsUp[0],false);
										valInsUp[0]=null;
										// A non-positive lineId leaves the screen open with no
										// message.
										if(lineId>0){		
											Utils.makeText(NewClientActivity.this, "Kayıt tamam");
											NewClientActivity.this.finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
								  Utils.makeText(NewClientActivity.this, "Cari Kart Logo'ya yazılamadı!");	
								}
								valInsUp[0]=null;
							 }									
						}
					});						
				}					
			}
		});		
	}

			
	/**
	 * Posts the prepared customer JSON to the CreateCustomer endpoint, built in the constructor
	 * from TransferService values. A cancelable progress dialog is shown while the request runs,
	 * and the reply goes to the listener.
	 */
	class postCustomer extends AsyncTask<String, String, JSONObject> {
		String url = "";
	    ProgressDialog dialog;
	    JSONObject list;
	    public postCustomer(final JSONObject list){
	        dialog = new ProgressDialog(NewClientActivity.this);
	        this.list=list;
	        url = "HTTP://"+TransferService.INTERNET_ADDRESS + TransferService.Prefix + "/api/CreateCustomer/Create";
	    }
	    
		private OnComplete onComplete;
		
		public void setCompleteListener(OnComplete onComplete) {
			this.onComplete = onComplete;
		}
		
	    
	    protected void onPreExecute() {	    	
	    	//it is executed on Main Thread but before Background thread executes
	    	// Do Pre thread work, work with GUI (e.g Displaying Progress bar)
	    	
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
	    protected JSONObject doInBackground(String... args) {	
			// Whatever SendHttpPost returns, including null, is passed unchanged to onPostExecute.
			return (new PostClass()).SendHttpPost(url,list,0);		
	    }
		protected void onPostExecute(JSONObject message) {	 
	    	if(dialog.isShowing())
	    	    dialog.dismiss();
	    	if (onComplete != null) {
				onComplete.setComplete(message);
			}
	    }
	}	    
	/**
	 * Sends the lookup string as the extraQuery of a POSTBOXSERVICE GET request and returns the
	 * reply parsed as JSON, or null on a network or parse error.
	 */
	class getGib extends AsyncTask<String, String, JSONObject>{	
	
		private OnComplete onComplete;
		private String gipData;
		
		public void setCompleteListener(OnComplete onComplete) {
			this.onComplete = onComplete;
		}
		
		String URL=null;
		private JSONObject jsonObject=null;
		private ProgressDialog dialog;
	
		public getGib(final String gipData){
			this.gipData=gipData;
			URL = TransferService.MAP_API_URL +"getjsonresult";
			dialog = new ProgressDialog(NewClientActivity.this); 
		}
		protected void onPreExecute() {
			//it is executed on Main Thread but before Background thread executes
			// Do Pre thread work, work with GUI (e.g Displaying Progress bar)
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
		protected JSONObject doInBackground(String... arg0) {
			List<NameValuePair> TablePram = new ArrayList<NameValuePair>(1);
			TablePram.add(new BasicNameValuePair("mykey", "YOUR_API_KEY"));
			TablePram.add(new BasicNameValuePair("progrestype", "POSTBOXSERVICE"));
			TablePram.add(new BasicNameValuePair("machine_id", TransferService.m_androidId));
			TablePram.add(new BasicNameValuePair("Date", "11/16/1968 00:00:00"));
			TablePram.add(new BasicNameValuePair("extraQuery", gipData));
			
			String paramString = URLEncodedUtils.format(TablePram, "utf-8");
		        // Like MyTask, this appends to the URL field, which is safe only because each
		        // instance executes once.
		        URL = URL+"?"+paramString;		    
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(URL);
			try {
		    	HttpResponse response = httpclient.execute(httpget);
		        HttpEntity entity = response.getEntity();
		        if (entity != null) {
		            InputStream instream = entity.getContent();
		            String result= convertStreamToString(instream);
		            instream.close();		            	    
		            jsonObject = new JSONObject(result);
		        }
	    	} catch (ClientProtocolException e) {
	    		e.printStackTrace();
	    	} catch (IOException | JSONException e) {
	    		e.printStackTrace();
	    	} finally {
	    		httpclient.getConnectionManager().shutdown();
	    	}
	    	return jsonObject;	    	
		}
		protected void onPostExecute(JSONObject message) {	   
	    	if(dialog.isShowing())
	    	    dialog.dismiss();
	    	
			if (onComplete != null) {
				onComplete.setComplete(message);
			}	    	
		}
	    /**
	     * After a cancel, AsyncTask calls this instead of onPostExecute, so the listener is never
	     * called and no toast appears.
	     */
	    protected void onCancelled() {
	    	
		}
	    /**
	     * Uses the platform default charset, which on Android is UTF-8, and adds "\n" after each
	     * line read.
	     */
	    private String convertStreamToString(InputStream is) {
	 		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	 	    StringBuilder sb = new StringBuilder();
	 	    String line = null;
	 	    try {
	 	      while ((line = reader.readLine()) != null) {
	 	        sb.append(line + "\n");
	 	      }
	 	    } catch (IOException e) {
	 			e.printStackTrace();
	 	    } finally {
	 	      try {
	 	        is.close();
	 	      } catch (IOException e) {
	 			e.printStackTrace();
	 	      }
	 	    }
	 	    return sb.toString();		
	 	}
	}
	
	interface OnComplete {
		//called when the task finishes, with its JSON result or null on failure
		void setComplete(JSONObject message);
	}
}
