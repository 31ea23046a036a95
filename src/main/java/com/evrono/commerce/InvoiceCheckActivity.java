/*
 * Runs a controlled goods check against an existing sales invoice or an open sales or purchase
 * order. A filter dialog picks the check kind and date range, and a query loads matching document
 * headers into TEMP_TEMPS, shown as a table. Tapping a table row fills the shared Mini header, and
 * Aktar loads that document's lines into TEMP_CHECKINVOICE and then into dataModels and the list
 * adapter. Barcode entry and manual quantity edits update each line's scanned amount. Apply then
 * either writes a new STFICHE header with STLINE rows and queues it for transfer, or asks the
 * server to confirm the invoice. The calls run in the order Filter, addInvoice,
 * QueryClickListener, QueryTaskListener, RowClickListener, Aktar and Apply, and they share the
 * filitre, mini, adapter and dataModels fields.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.PropertiesCache;
import com.evrono.commerce.Class.barcodeInfo;
import com.evrono.commerce.Class.trType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every dialog and listener below; the nested listener classes reach its
 * filitre and mini fields through the activity reference they are given.
 */
public class InvoiceCheckActivity extends Activity {
	/**
	 * Lines of the selected document, built when Aktar's load completes; the same list is handed
	 * to the adapter, so edits made through adapter items and through dataModels.get(position)
	 * change the same objects.
	 */
	private ArrayList<DataModel> dataModels;
	private ListView listView;
	private CustomAdapter adapter;
	/**
	 * Root of the barcode-entry dialog, assigned only in barkodRead; onActivityResult walks its
	 * child rows to find the barcode field, and Apply and onDestroy empty it.
	 */
	private LinearLayout linearlayout;
	/**
	 * Year, month and day the date pickers open on; each picker click overwrites them with today's
	 * date before the dialog is built.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Counts spinner selection callbacks on the activity. Only calls after the first one save the
	 * choice, so the callback fired when the spinner first gets its adapter and selection does not
	 * overwrite the stored value. The counter is never reset, so in later Filter dialogs every
	 * callback is saved.
	 */
	private int checksptradGrp = 0;
	/**
	 * Check kind and date range chosen in the latest Filter dialog; replaced with a fresh object
	 * on each Filter call and read by addInvoice, QueryClickListener and the Apply button.
	 */
	Filitre filitre;
	/**
	 * Header of the document picked in the query table; cleared by addInvoice and filled by
	 * RowClickListener, and it gates both Aktar and Apply.
	 */
	Mini mini;

	/**
	 * Shows the filter dialog that starts each check. It sets the kind and dates on a new Filitre,
	 * refuses to continue while STFICHE transfers are pending and otherwise opens addInvoice.
	 * Cancel closes the activity.
	 */
	public void Filter() {
		filitre = new Filitre();
		// Single-element array so the anonymous spinner and button listeners can change the chosen
		// text while the local reference stays effectively final.
		final String[] tmpSelectValue = { "Satış Faturası Kontrolü" };
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Uygulanacak Filitreler");
		View dialogView = getLayoutInflater().inflate(R.layout.controlleditem, null);
		dialogBuilder.setView(dialogView);

		final TextView txtTarih1 = (TextView) dialogView.findViewById(R.id.tvInvCheckDateBegin);
		// Both date fields start at today in dd/MM/yyyy, the same day/month/year order the picker
		// callbacks write back.
		txtTarih1.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
		txtTarih1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker always opens on today, not on the date already shown in the field.
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dpd = new DatePickerDialog(InvoiceCheckActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1: picking the third month gives
						// monthOfYear 2 and a month part built from 3.
						txtTarih1.setText(Helper.padLeft(String.valueOf(dayOfMonth), 2) + "/" + Helper.padLeft(String.valueOf(monthOfYear + 1), 2) + "/" + year);
					}
				}, mYear, mMonth, mDay);
				dpd.show();
			}
		});

		final TextView txtTarih2 = (TextView) dialogView.findViewById(R.id.tvInvCheckDateEnd);
		txtTarih2.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
		txtTarih2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dpd = new DatePickerDialog(InvoiceCheckActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						txtTarih2.setText(Helper.padLeft(String.valueOf(dayOfMonth), 2) + "/" + Helper.padLeft(String.valueOf(monthOfYear + 1), 2) + "/" + year);
					}
				}, mYear, mMonth, mDay);
				dpd.show();
			}
		});

		Spinner spControl = (Spinner) dialogView.findViewById(R.id.spControler);

		// The three entry texts must match the contains checks in the Sorgula handler, and also
		// any value saved under the CheckInvoıceForSales property, for the restore below to find a
		// position.
		ArrayAdapter adControl = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
				new String[] { "Satış Faturası Kontrolü", "Kontrollü Mal Sevkiyatı", "Kontrollü Mal Kabul" });
		adControl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spControl.setAdapter(adControl);
		spControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				checksptradGrp++;
				if (checksptradGrp > 1) {
					tmpSelectValue[0] = parent.getItemAtPosition(pos).toString();
					// Persists the chosen text so the next Filter dialog, even after the activity
					// restarts, preselects the same kind.
					PropertiesCache.getInstance().setProperty("CheckInvoıceForSales", tmpSelectValue[0]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		String tmpLocate = "";
		try {
			// A missing property throws here and the exception is swallowed, leaving tmpLocate
			// empty and the default choice in place.
			tmpLocate = PropertiesCache.getInstance().getProperty("CheckInvoıceForSales").toString();
			tmpSelectValue[0] = tmpLocate;
		} catch (Exception ex) {
		}
		// getPosition gives -1 when the saved text is not one of the three entries, for example
		// when it is empty.
		spControl.setSelection(adControl.getPosition(tmpLocate));


		dialogBuilder.setPositiveButton("Sorgula", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Maps the chosen text to a check kind. The three texts don't contain one another,
				// so at most one branch matches.
				if (tmpSelectValue[0].contains("Satış Faturası Kontrolü")) {
					filitre.Turu = eFilitreEnum.CheckInvoıceForSales;
				}
				if (tmpSelectValue[0].contains("Kontrollü Mal Sevkiyatı")) {
					filitre.Turu = eFilitreEnum.CheckOrderForSales;
				}
				if (tmpSelectValue[0].contains("Kontrollü Mal Kabul")) {
					filitre.Turu = eFilitreEnum.CheckOrderForBuy;
				}

				// filitre was created fresh in this call, so these null checks always pass and the
				// dates always come from the two text fields.
				if (filitre.Tarih_begin == null)
					filitre.Tarih_begin = txtTarih1.getText().toString();
				if (filitre.Tarih_end == null)
					filitre.Tarih_end = txtTarih2.getText().toString();
				// Falls back to the invoice check when the chosen text matched none of the three
				// entries.
				if (filitre.Turu == null)
					filitre.Turu = eFilitreEnum.CheckInvoıceForSales;

				// Pending STFICHE transfers block a new check: the user is told and the filter
				// dialog is opened again rather than moving on.
				if (transferredTostfiche()) {
					Utils.makeText(InvoiceCheckActivity.this, "İletilmemiş İrsaliyeler var, sonra tekrar deneyiniz!");
					Filter();
				}
				else
				{
					addInvoice();
				}
			}
		});
		dialogBuilder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancelling the first dialog leaves the activity, since nothing can be checked
				// without a filter.
				finish();
			}
		});
		AlertDialog b = dialogBuilder.create();
		b.show();
	}

	// Henüz iletilmemiş STFICHE aktarımı var mı?
	boolean transferredTostfiche() {
		// Returns true when any BS_TRANSFER row for STFICHE has a STATUS other than 3. The
		// database is reopened first. A query failure is swallowed and counts as nothing pending.
		TransferService.databaseadapter.reOpen();
		boolean retValue = false;
		try {
			Cursor tmp = TransferService.databaseadapter.rawQuery("SELECT STATUS FROM BS_TRANSFER WHERE (STATUS<>3) AND TABLENAME=" + Utils.QueStr("STFICHE"), null);
			if (tmp.moveToFirst())
				retValue = true;
			tmp.close();
		} catch (Exception ex) {
		}
		return retValue;
	}

	/**
	 * Dialog for editing one line's scanned quantity by typing or with the plus and minus buttons.
	 * Uygula writes the value back to the DataModel and refreshes the list; Vazgeç leaves the line
	 * unchanged.
	 */
	void miktarGir(final DataModel dataModel) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		layout.setGravity(Gravity.CLIP_VERTICAL);
		layout.setPadding(2, 2, 2, 2);
		layout.setWeightSum(1.0f);


		TextView tv = new TextView(this);
		tv.setText("Miktar Girişi");
		tv.setPadding(40, 40, 40, 40);
		tv.setGravity(Gravity.CENTER);

		final EditText miktar = new EditText(this);
		miktar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		miktar.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		miktar.setHint("Miktar Giriniz");
		// The field is prefilled with the current scanned amount; an unscanned line shows 0.0.
		miktar.setText(dataModel.getOkutulan().equals(0.0) ? "0.0" : String.valueOf(dataModel.getOkutulan()));
		miktar.setSelectAllOnFocus(true);
		miktar.selectAll();
		layout.addView(miktar);

		final Button artir = new Button(this);
		artir.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f));
		artir.setText("+");
		artir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmpRahman = miktar.getText().toString();
				// An empty field is ignored rather than parsed; otherwise the typed value goes up
				// by one.
				if (tmpRahman.length() != 0) {
					double Miktar = Double.parseDouble(tmpRahman);
					miktar.setText(String.valueOf(Miktar + 1));
				}
			}
		});

		final Button eksilt = new Button(this);
		eksilt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f));
		eksilt.setText("-");
		eksilt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmpRahman = miktar.getText().toString();
				if (tmpRahman.length() != 0) {
					double Miktar = Double.parseDouble(tmpRahman);
					// The minus button never takes the value below zero: at 0.5, pressing minus
					// would give -0.5, so it returns and the field stays at 0.5.
					if (Miktar - 1 < 0)
						return;
					miktar.setText(String.valueOf(Miktar - 1));
				}
			}
		});
		// Minus is added before plus, so it sits to the left of plus, right after the number
		// field.
		layout.addView(eksilt);
		layout.addView(artir);
		alertDialogBuilder.setView(layout);
		alertDialogBuilder.setCustomTitle(tv);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialogBuilder.setPositiveButton("Uygula", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideSoftKeyboard();
				// A comma is turned into a dot so "2,5" parses as 2.5, and an empty field counts
				// as 0.
				String tmpStr = miktar.getText().toString().replace(',', '.');
				if (tmpStr.length() == 0)
					tmpStr = "0";
				Double tmpValue = Double.parseDouble(tmpStr);
				// A positive value sets the scanned amount and the difference from the expected
				// amount. With Miktar 10, entering 4 gives Fark 6 and entering 12 gives Fark -2.
				// Zero or a negative value resets both the scanned amount and Fark to 0.
				if (tmpValue > 0.0) {
					dataModel.setOkutulan(tmpValue);
					dataModel.setFark(dataModel.getMiktar() - dataModel.getOkutulan());
				} else {
					dataModel.setOkutulan(0.0);
					dataModel.setFark(0.0);
				}
				dialog.dismiss();
				// Redraws the list so the line's amounts and colour band reflect the new value.
				adapter.notifyDataSetChanged();
			}
		});

		AlertDialog b = alertDialogBuilder.create();
		b.show();
	}

	/**
	 * Hides the keyboard only when some view has focus, because the window token comes from that
	 * view.
	 */
	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void showSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		view.requestFocus();
		inputMethodManager.showSoftInput(view, 0);
	}

	// activity oluştuğunda çalışır
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the screen: a fixed orientation, Enter handling on the barcode field and the
		// Apply button's validation and save logic. The Filter call at the end opens the first
		// dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_check);
		Utils.actionBarSetup(getActionBar(), "Kontrollü Sevk İşlemleri");
		// The orientation is pinned so the activity is not recreated by rotation while dialogs and
		// the scanner hold state in fields.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		listView = (ListView) findViewById(R.id.Checklist);
		final EditText BarcodeEntry = (EditText) findViewById(R.id.etControlCheckBarcodeEntry);
		BarcodeEntry.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter or the D-pad centre triggers a lookup. The amount
				// field is read as a whole number and defaults to 1, so barcode X with an empty
				// amount becomes barkodFind("X", "1"). Both fields are then cleared.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							if (BarcodeEntry.getText().toString().length() != 0) {
								String strAmount = ((EditText) findViewById(R.id.etControlCheckAmountEntry)).getText().toString();
								Integer Amount = strAmount.length() != 0 ? Integer.parseInt(strAmount) : 1;
								String Barcode = BarcodeEntry.getText().toString();
								barkodFind(Barcode, String.valueOf(Amount));
								BarcodeEntry.setText("");
								((EditText) findViewById(R.id.etControlCheckAmountEntry)).setText("");
							}
							// Returning true consumes Enter so the field doesn't act on it
							// further; every other key returns false and reaches the EditText
							// normally.
							return true;
						default:
							break;
					}
				}
				return false;
			}
		});
		BarcodeEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});


		Button btnApply = (Button) findViewById(R.id.btnApply);
		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is validated before a document's lines have been loaded into the
				// adapter.
				if (adapter == null) return;
				boolean enazbirkayitokutulmus = false;
				boolean fazlaGiris = false;
				boolean adetleriFarkliSatirlarVar = false;
				boolean varError = false;
				// Any scanned line whose item has CANCONFIGURE 1 in ITEMS but no variant
				// (variantref 0) stops the save with a message before the other checks run.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (!adapter.getItem(i).getOkutulan().equals(0.0)) {
						Integer tmpVariantlimi = TransferService.databaseadapter.getIntValue("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[]{String.valueOf(adapter.getItem(i).getItemref())});
						if (tmpVariantlimi.equals(1) && adapter.getItem(i).getVariantref() == 0) {
							varError = true;
							break;
						}
					}
				}
				if (varError == true) {
					Utils.makeText(InvoiceCheckActivity.this, "Variantı olmayan satırlar var!");
					return;
				}


				// One pass sets three flags: any line scanned above its expected amount, any line
				// whose scanned amount differs from the expected amount (unscanned lines count),
				// and at least one scanned line.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItem(i).getOkutulan() > adapter.getItem(i).getMiktar())
						fazlaGiris = true;
					if (!adapter.getItem(i).getOkutulan().equals(adapter.getItem(i).getMiktar()))
						adetleriFarkliSatirlarVar = true;
					if (!adapter.getItem(i).getOkutulan().equals(0.0))
						enazbirkayitokutulmus = true;
				}
				// These messages only warn; whether anything is saved is decided by the conditions
				// on the two branches below.
				if ((filitre.Turu == eFilitreEnum.CheckOrderForSales || filitre.Turu == eFilitreEnum.CheckOrderForBuy) && fazlaGiris == true)
					Utils.makeText(InvoiceCheckActivity.this, "Fazla girişi olan kayıtlar var");
				if (enazbirkayitokutulmus == false) {
					Utils.makeText(InvoiceCheckActivity.this, "Hiç Giriş yapılmamış");
				}

				if (filitre.Turu == eFilitreEnum.CheckInvoıceForSales && adetleriFarkliSatirlarVar == true) {
					Utils.makeText(InvoiceCheckActivity.this, "Uyuşmayan satırlar var");
				}
				// The order flows save only with a selected document, at least one scanned line
				// and no line above its expected amount. Lines scanned below their amount are
				// still accepted here.
				if ((filitre.Turu == eFilitreEnum.CheckOrderForSales || filitre.Turu == eFilitreEnum.CheckOrderForBuy) && mini != null && fazlaGiris == false && enazbirkayitokutulmus == true) {
					// Yeni belge oluşturma, STFICHE kaydı
					JSONObject vals = null;
					try {
						vals = new JSONObject();
						// The new header's TRCODE is 8 for the sales order flow and 1 for the
						// purchase flow; client and salesman come from the selected order.
						vals.put("TRCODE", (filitre.Turu == eFilitreEnum.CheckOrderForSales) ? 8 : 1);
						vals.put("CLIENTREF", mini.clientref);
						vals.put("SALESMANREF", mini.Salesmanref);
						vals.put("CYPHCODE", "");
						vals.put("DEDUCTIONPART1", 2);
						vals.put("DEDUCTIONPART2", 3);
						vals.put("AFFECTRISK", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					boolean devam = false;
					// defaultCreate returns the new header's reference; lines are written only
					// when it is positive and the JSON was built.
					Integer ficheref = TransferService.databaseadapter.defaultCreate("STFICHE", vals);
					// Satır kayıtlarının oluşturulması, STLINE kaydı
					if (vals != null && ficheref > 0) {
						// Each line with a nonzero scanned amount becomes one STLINE row;
						// unscanned lines are left out.
						for (int i = 0; i < adapter.getCount(); i++) {
							if (!adapter.getItem(i).getOkutulan().equals(0.0)) {
								try {
									JSONObject valInsUp = new JSONObject();
									valInsUp.put("STOCKREF", adapter.getItem(i).getItemref());
									valInsUp.put("STFICHEREF", ficheref);
									// The line number is the current maximum for this header plus
									// one, so rows are numbered in the order they are written.
									Short kaylineno_ = Short.valueOf(TransferService.databaseadapter.getMaxRecord("STFICHE", ficheref));
									kaylineno_ = (short) (kaylineno_ + (short) 1);
									valInsUp.put("STFICHELNNO", kaylineno_);
									// Reads the new header back so each line copies its FTIME,
									// salesman, client, TRCODE and DATE_, and gets an IOCODE from
									// trType for that TRCODE.
									Cursor orfice_cursor = TransferService.databaseadapter.getRecords("STFICHE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
									if (orfice_cursor.moveToFirst()) {
										valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("FTIME")));
										valInsUp.put("SALESMANREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("SALESMANREF")));
										valInsUp.put("CLIENTREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
										valInsUp.put("LINETYPE", 0);
										valInsUp.put("TRCODE", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));

										trType trtype = new trType(orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));

										valInsUp.put("IOCODE", trtype.LineForIOCODE);
										valInsUp.put("DATE_", orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
									}
									if (orfice_cursor != null) {
										orfice_cursor.close();
									}
									// A VAT-inclusive price is turned into a net price before
									// rounding to Global.getPenny(): 118 at VAT 18 becomes 118 /
									// (118 / 100) = 100. TOTAL is the scanned amount times that
									// price, so 3 units give 300.
									Double _Price = adapter.getItem(i).getPrice();
									if (adapter.getItem(i).getVatInc() == 1) {
										_Price = _Price / ((adapter.getItem(i).getVat() + 100) / 100);
									}
									_Price = Helper.RoundToNearest(_Price, Global.getPenny());

									valInsUp.put("AMOUNT", adapter.getItem(i).getOkutulan());
									valInsUp.put("PRICE", _Price);
									valInsUp.put("TOTAL", adapter.getItem(i).getOkutulan() * _Price);
									valInsUp.put("VAT", adapter.getItem(i).getVat());
									valInsUp.put("USREF", adapter.getItem(i).getUsref());
									valInsUp.put("UOMREF", adapter.getItem(i).getUomref());
									valInsUp.put("UINFO1", adapter.getItem(i).getUinfo1());
									valInsUp.put("UINFO2", adapter.getItem(i).getUinfo2());
									valInsUp.put("STATUS", 1);
									valInsUp.put("RECSTATUS", 1);

									// ORDFICHEREF and ORDTRANSREF tie the new line to the source
									// order and the order line it came from.
									valInsUp.put("ORDFICHEREF", mini.docId);
									valInsUp.put("ORDTRANSREF", adapter.getItem(i).getLineId());
									valInsUp.put("LINEEXP", adapter.getItem(i).getLineEXP());
									valInsUp.put("REPORTRATE", adapter.getItem(i).getReportRate());
									valInsUp.put("PRCURR", adapter.getItem(i).getPrCurr());
									valInsUp.put("PRRATE", adapter.getItem(i).getPrRate());
									valInsUp.put("TRRATE", adapter.getItem(i).getTrRate());
									valInsUp.put("TRCURR", adapter.getItem(i).getTrCurr());
									valInsUp.put("PRPRICE", adapter.getItem(i).getPrPrice());

									valInsUp.put("VARIANTREF", adapter.getItem(i).getVariantref());

									valInsUp.put("SOURCEINDEX", mini.sourceindex);

									TransferService.databaseadapter.insertSmart("STLINE", valInsUp);
									// devam records that at least one line was written; only then
									// is the document queued and the screen reset.
									devam = true;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Son işlem sonrası STFICHE kaydındaki geçici alanların güncellenmesi...
					ContentValues valUpd = new ContentValues();
					// These header fields are set after the lines are written. This update runs
					// whether or not any line was inserted, and the header takes the rates,
					// currency, source index and payment plan from the selected order.
					valUpd.put("REPORTRATE", mini.reportRate);
					valUpd.put("TRCURR", mini.trCurr);
					valUpd.put("TRRATE", mini.trRate);
					valUpd.put("GENEXCTYP", mini.genexcTyp);
					valUpd.put("LINEEXCTYP", mini.lineexcTyp);
					valUpd.put("SOURCEINDEX", mini.sourceindex);
					valUpd.put("PAYDEFREF", mini.paydefref);
					// Belge güncellemesi sırasında şube bilgilerini de güncelle...
					JSONObject json = TransferService.databaseadapter.getBranchFromNr(mini.sourceindex);
					// When a branch is found for the source index, its COSTGRP and DIVISNR are
					// also written to the header; otherwise these fields are left out.
					if (json != null) {
						try {
							valUpd.put("SOURCECOSTGRP", (Integer) json.get("COSTGRP"));
							valUpd.put("BRANCH", (Integer) json.get("DIVISNR"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					TransferService.databaseadapter.update("STFICHE", valUpd, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
					if (devam) {
						// Queues the header for transfer with status 0 when the send type is
						// automatic and -1 otherwise.
						TransferService.databaseadapter.insertTransfer(ficheref, "STFICHE", TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic ? 0 : -1);
						Utils.makeText(InvoiceCheckActivity.this, "İşlem başarılı");
						// Clears the lines, the list and the barcode dialog, then opens the filter
						// again so another document can be checked.
						if (dataModels != null)
							dataModels.clear();
						if (adapter != null)
							adapter.clear();
						if (linearlayout != null)
							linearlayout.removeAllViews();
						Filter();
					}
				}


				// The invoice check confirms only when every line's scanned amount equals its
				// expected amount. It calls setInvoiceCheckControl with the firm, period, invoice
				// reference and the device's android id.
				if (filitre.Turu == eFilitreEnum.CheckInvoıceForSales && mini != null && adetleriFarkliSatirlarVar == false) {

					List<NameValuePair> appParams = new ArrayList<NameValuePair>();
					appParams.add(new BasicNameValuePair("FirmNr", String.valueOf(TransferService.databaseadapter.getFirmnr())));
					appParams.add(new BasicNameValuePair("Donemnr", String.valueOf(TransferService.databaseadapter.getPeriod())));
					appParams.add(new BasicNameValuePair("InvoiceId", String.valueOf(mini.docId)));
					appParams.add(new BasicNameValuePair("machine_id", TransferService.m_androidId));
					try {
						// execute().get() waits for the response before Data is read; an
						// interrupted or failed call returns without any message.
						JSONObject setJSON = (JSONObject) new BackGroundTask(TransferService.MAP_API_URL + "setInvoiceCheckControl", "GET", appParams).execute().get();
						String tmpStr = setJSON.optString("Data").trim();
						// Data "0" returns quietly and the activity stays open; any other Data
						// value shows the approval message and closes the activity.
						if (tmpStr.equals("0")) return;
						Utils.makeText(InvoiceCheckActivity.this, "Fatura Onaylandı");
						finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					} catch (ExecutionException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		Filter();
	}

	/**
	 * Adds a scanned quantity to the first line of the document with the same item, converting
	 * between units. It returns a summary of that line, or null with a toast when the barcode
	 * doesn't resolve or the item isn't in the document. It expects the adapter to have been built
	 * by Aktar's load.
	 */
	String barkodFind(String tmpBarcode, String tmpValue) {
		String dataInfo = null;
		Integer tmpItemref = null;
		Integer tmpUnitlineref = null;

		// A null or empty amount counts as 1. The barcode and amount used after this come from the
		// returned barcodeInfo, not directly from the arguments.
		barcodeInfo barcodeInfo = TransferService.databaseadapter.getBarcode(tmpBarcode, ((tmpValue != null) && !tmpValue.isEmpty()) ? Double.parseDouble(tmpValue) : 1);
		Double tmpInputAmount = barcodeInfo.getAmount();
		String barcode = barcodeInfo.getBarcode();

		try {
			// A failed lookup is swallowed and leaves both references null, which leads to the
			// "not registered" message below.
			Cursor tmpBarcursor = TransferService.databaseadapter.searchBarcode(barcode);
			if (tmpBarcursor.moveToFirst()) {
				tmpItemref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("ITEMREF"));
				tmpUnitlineref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("UNITLINEREF"));
			}
			if (tmpBarcursor != null) {
				tmpBarcursor.close();
			}
		} catch (Exception ex) {
		}
		boolean kayeslesdi = false;
		Double AmountEntry;

		if (tmpItemref != null && tmpUnitlineref != null) {
			HashMap<String, Object> jItmunita = TransferService.databaseadapter.itmunita(tmpItemref, tmpUnitlineref);
			// Only the first line with a matching item is updated, because the loop stops at the
			// first match.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (tmpItemref.equals(adapter.getItem(i).getItemref())) {
					// The scanned quantity and the line's current scanned amount are each scaled
					// by Utils.Lg_Convfact of their own unit factors, added, and scaled back into
					// the line's unit. If the scanned unit's factor is 12 and the line's is 1,
					// scanning 2 onto a line at 3 gives (2*12 + 3*1) / 1 = 27.
					AmountEntry = Utils.Lg_Convfact((Double) jItmunita.get("CONVFACT1"), (Double) jItmunita.get("CONVFACT2")) * tmpInputAmount;
					double d = Utils.Lg_Convfact(adapter.getItem(i).Uinfo1, adapter.getItem(i).Uinfo2);
					Double AmountLine = adapter.getItem(i).getOkutulan() * d;
					Double Amount = AmountEntry + AmountLine;
					Amount = Amount / Utils.Lg_Convfact(adapter.getItem(i).Uinfo1, adapter.getItem(i).Uinfo2);
					adapter.getItem(i).setFark(adapter.getItem(i).getMiktar() - Amount);
					adapter.getItem(i).setOkutulan(Amount);
					// Builds the multi-line summary (name, unit, ordered, scanned, difference)
					// that barkodRead shows under its fields.
					dataInfo = adapter.getItem(i).getAciklama() + "\r\n";
					dataInfo += "Satır Birimi :" + adapter.getItem(i).Birim + "\r\n";
					dataInfo += "Sip.Miktarı : " + adapter.getItem(i).getMiktar() + "\r\n";
					dataInfo += "Okutulan Miktar : " + adapter.getItem(i).getOkutulan() + "\r\n";
					dataInfo += "Fark : " + adapter.getItem(i).getFark() + "\r\n";

					kayeslesdi = true;
					break;
				}
			}
			if (kayeslesdi) adapter.notifyDataSetChanged();
		}

		if (kayeslesdi == false) {
			Utils.makeText(InvoiceCheckActivity.this, "Belgede kayıtlı değil !.. ");
		}
		return dataInfo;
	}

	/**
	 * Request code for the scanner activity. Its value 0 is also the id given to the barcode field
	 * in barkodRead, which is how onActivityResult finds the field to fill.
	 */
	static final int SCANNER_CONTACT_REQUEST = 0;

	/**
	 * Handles the scanner's result. The scanned text goes into the EditText in the barcode dialog
	 * whose id equals the request code, and a synthetic Enter press is sent so the text is
	 * processed as if it had been typed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == SCANNER_CONTACT_REQUEST) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				if (linearlayout != null) {
					for (int i = 0; i < linearlayout.getChildCount(); i++) {
						View v = linearlayout.getChildAt(i);
						if (v instanceof LinearLayout) {
							LinearLayout ch = ((LinearLayout) v);
							for (int j = 0; j < ch.getChildCount(); j++) {
								View cv = ch.getChildAt(j);
								if (cv instanceof EditText) {
									EditText t = (EditText) cv;
									if (requestCode == t.getId()) {
										t.setText(contents);
										// Enter tuşuna basılmış gibi davran
										KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
										// The Enter key-down reaches the barcode field's key
										// listener, which clicks Satıra Ekle and runs barkodFind.
										t.dispatchKeyEvent(keyEvent);
									}
								}

							}
						}
					}
				} else {
					// Shows the do-not-rotate notice when the barcode dialog's layout isn't
					// available.
					Utils.makeText(this, "Lütfen Cihazı döndürmeyiniz !..");
				}
			} else if (resultCode == RESULT_CANCELED) {
				// Handle cancel
				Utils.makeText(this, "Scanner iptal edildi!");
			}
		}
	}

	/**
	 * Builds the barcode-entry dialog: a barcode field with a scanner button, an amount field, a
	 * QR toggle, an add button and an info line. It stores its root in linearlayout so scanner
	 * results can be routed back to the barcode field.
	 */
	void barkodRead() {
		String TitleName = "Barkod Girişi";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(TitleName);
		linearlayout = new LinearLayout(this);
		final Button btBarcode = new Button(this);
		final EditText etAmount = new EditText(this);
		final Button btAddLine = new Button(this);
		final TextView tvInfo = new TextView(this);
		final CheckBox cbQr = new CheckBox(this);

		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setLayoutParams(parms);

		LinearLayout childlayout = new LinearLayout(this);
		childlayout.setLayoutParams(parms);
		// Barkod girdisi
		final EditText etBarcode = new EditText(this);
		// Id 0 matches SCANNER_CONTACT_REQUEST so onActivityResult can locate this field.
		etBarcode.setId(0);
		etBarcode.setHint("Barkod");
		etBarcode.setInputType(InputType.TYPE_CLASS_TEXT);
		etBarcode.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));
		etBarcode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							// Enter in the barcode field behaves like pressing Satıra Ekle.
							btAddLine.performClick();
							return true;
					}
				}
				return false;
			}
		});
		etBarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		Drawable img = getResources().getDrawable(R.drawable.barcode_scanner_48);
		btBarcode.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		btBarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Starts an external scanner app through its SCAN intent action, limited to
					// the listed formats. If no app handles the action, a dialog offers to install
					// one.
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
					intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
					startActivityForResult(intent, SCANNER_CONTACT_REQUEST);
				} catch (ActivityNotFoundException e) {
					CharSequence stringButtonYes = "Tamam";
					CharSequence stringButtonNo = "İptal";
					Utils.showDownloadDialog(InvoiceCheckActivity.this, "Dikkat", "Scanner programı mevcut değil, yüklemek için Tamam'a basınız. ", stringButtonYes, stringButtonNo);
				}
			}
		});

		childlayout.addView(etBarcode);
		childlayout.addView(btBarcode);

		linearlayout.addView(childlayout);
		// Barkod girdisi sonu
		LinearLayout childlayout1 = new LinearLayout(this);
		childlayout1.setLayoutParams(parms);

		// Miktar girdisi
		etAmount.setHint("Miktar");
		// Amount starts at 1 and is reset to 1 after every add, so a plain scan counts one unit.
		etAmount.setText("1");
		etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
		etAmount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		childlayout1.addView(etAmount);
		linearlayout.addView(childlayout1);
		// Miktar girdisi sonu

		// Karekod mu barkod mu ?

		LinearLayout childlayout2 = new LinearLayout(this);
		childlayout2.setLayoutParams(parms);

		boolean setQrChecked = false;
		try {
			// The QR toggle's state is kept in the QrCode property. A missing property is
			// swallowed and means unchecked.
			if ("true".equals(PropertiesCache.getInstance().getProperty("QrCode").toString())) setQrChecked = true;
		} catch (Exception ex) {
		}
		cbQr.setHint(setQrChecked == false ? "Barkod" : "KareKod");
		cbQr.setChecked(setQrChecked);
		cbQr.setInputType(InputType.TYPE_CLASS_NUMBER);
		cbQr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		cbQr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click saves the new state and switches the hint between Barkod and KareKod.
				PropertiesCache.getInstance().setProperty("QrCode", String.valueOf(cbQr.isChecked()));
				cbQr.setHint(cbQr.isChecked() == false ? "Barkod" : "KareKod");
			}
		});
		childlayout2.addView(cbQr);
		linearlayout.addView(childlayout2);

		LinearLayout childlayout3 = new LinearLayout(this);
		childlayout3.setLayoutParams(parms);

		btAddLine.setText("Satıra Ekle");
		btAddLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		btAddLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmpView = null;
				// Looks up only when at least one field has text, then always clears the barcode
				// and resets the amount.
				if (etBarcode.getText().toString().length() != 0 || etAmount.getText().toString().length() != 0) {
					String tmpBarcode = etBarcode.getText().toString().trim();
					// With QR on, text starting with 012 or 010 is cut to Helper.mySubString(text,
					// 3, 13) before the lookup; other text is used as typed.
					if (cbQr.isChecked() && (tmpBarcode.startsWith("012") || tmpBarcode.startsWith("010"))) {
						tmpBarcode = Helper.mySubString(tmpBarcode, 3, 13);
					}
					tmpView = barkodFind(tmpBarcode, etAmount.getText().toString());
				}
				etBarcode.setText("");
				etAmount.setText("1");
				// The info line keeps its previous text when nothing matched.
				if (tmpView != null) tvInfo.setText(tmpView);
			}
		});
		childlayout3.addView(btAddLine);
		linearlayout.addView(childlayout3);
		LinearLayout childlayout4 = new LinearLayout(this);
		childlayout4.setLayoutParams(parms);
		childlayout4.addView(tvInfo);
		linearlayout.addView(childlayout4);

		builder.setView(linearlayout);
		builder.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Opens the document list for the chosen kind and date range. Tapping a row selects it, and
	 * Aktar loads its lines into the check list. Kapat goes back to the filter dialog.
	 */
	void addInvoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (filitre.Turu == eFilitreEnum.CheckInvoıceForSales) {
			builder.setTitle("Fatura Kontrolü");
		} else {
			builder.setTitle((filitre.Turu == eFilitreEnum.CheckOrderForSales) ? "Kontrollü Mal Sevkiyatı" : "Kontrollü Mal Kabul");
		}

		// Resets the previous selection so Aktar and Apply can't act on a document picked in an
		// earlier list.
		mini = null;
		ScrollView v_view = new ScrollView(this);
		HorizontalScrollView h_view = new HorizontalScrollView(this);
		final LinearLayout s_linearLayout = new LinearLayout(this);
		TableLayout s_tableLayout = new TableLayout(this);

		s_linearLayout.setOrientation(LinearLayout.VERTICAL);
		s_linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		final Button btnQuery = new Button(this);
		btnQuery.setText("Sorgula");
		btnQuery.setOnClickListener(new QueryClickListener(this, s_tableLayout));
		s_linearLayout.addView(btnQuery);
		s_linearLayout.addView(s_tableLayout);
		h_view.addView(s_linearLayout);
		v_view.addView(h_view);
		builder.setView(v_view);
		builder.setPositiveButton("Aktar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Without a picked row, or when the picked row's record wasn't found (docId 0),
				// Aktar goes back to the filter instead of loading lines.
				if (mini == null || mini.docId == 0) {
					Filter();
				} else {
					String sorgu;
					// Extra currency and rate columns; for order lines they are later copied onto
					// the new STLINE rows.
					String extRate=",L.REPORTRATE, L.PRCURR, L.PRRATE, L.TRRATE, L.TRCURR, L.PRPRICE ";
					sorgu = "SELECT ISNULL(GNTOTST.ONHAND,0) ONHAND, L.LOGICALREF LINEID, I.LOGICALREF ITEMREF, I.CODE, I.NAME, L.AMOUNT, U.CODE UNITCODE, L.UOMREF, L.PRICE, L.VAT, L.USREF, L.UINFO1, L.UINFO2, L.VATINC, L.LINEEXP, L.VARIANTREF "+extRate;
					if (filitre.Turu == eFilitreEnum.CheckInvoıceForSales) {
						sorgu += "FROM LG_FFF_DD_STLINE L WITH (NOLOCK) INNER JOIN LG_FFF_ITEMS I WITH (NOLOCK) ON I.LOGICALREF = L.STOCKREF INNER JOIN LG_FFF_DD_INVOICE F WITH (NOLOCK) ON F.LOGICALREF = L.INVOICEREF INNER JOIN LG_FFF_UNITSETL U WITH (NOLOCK) ON U.LOGICALREF = L.UOMREF LEFT OUTER JOIN LV_FFF_DD_GNTOTST GNTOTST WITH (NOLOCK) ON GNTOTST.STOCKREF = l.STOCKREF AND GNTOTST.INVENNO=L.SOURCEINDEX WHERE L.LINETYPE=0 AND L.GLOBTRANS=0 AND F.LOGICALREF=" + String.valueOf(mini.docId)+ " ORDER BY L.INVOICELNNO";
					} else {
						// For orders the line amount is the quantity still to ship: ordered 10
						// with 4 shipped gives 6.
						sorgu=sorgu.replace("L.AMOUNT","(amount - shIppedamount) AMOUNT");
						sorgu += "FROM LG_FFF_DD_ORFLINE L WITH (NOLOCK) INNER JOIN LG_FFF_ITEMS I WITH (NOLOCK) ON I.LOGICALREF = L.STOCKREF INNER JOIN LG_FFF_DD_ORFICHE F WITH (NOLOCK) ON F.LOGICALREF = L.ORDFICHEREF INNER JOIN LG_FFF_UNITSETL U WITH (NOLOCK) ON U.LOGICALREF = L.UOMREF LEFT OUTER JOIN LV_FFF_DD_GNTOTST GNTOTST WITH (NOLOCK) ON GNTOTST.STOCKREF = l.STOCKREF AND GNTOTST.INVENNO=L.SOURCEINDEX WHERE L.LINETYPE=0 AND L.GLOBTRANS=0 AND F.LOGICALREF=" + String.valueOf(mini.docId)+ " ORDER BY L.LINENO_";
					}
					try {
						// The completion listener reads TEMP_CHECKINVOICE, the table name passed
						// to MyTask, when the task reports success.
						MyTask mytask = new MyTask(InvoiceCheckActivity.this, sorgu, "TEMP_CHECKINVOICE", true);
						mytask.execute();
						mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
							@Override
							public void setMyTaskComplete(boolean message) {
								if (message) {
									dataModels = new ArrayList<>();
									Cursor tmpDataRow = TransferService.databaseadapter.rawQuery("SELECT * FROM TEMP_CHECKINVOICE", null);
									if (tmpDataRow.moveToFirst()) {
										do {
											// Lines with no positive amount are skipped, so fully
											// shipped order lines don't appear. Each line starts
											// with scanned amount 0, difference 0 and colour state
											// 0.
											if (tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")) > 0)
												dataModels.add(new DataModel(tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")), 0.0, 0.0,
														tmpDataRow.getString(tmpDataRow.getColumnIndex("CODE")),
														tmpDataRow.getString(tmpDataRow.getColumnIndex("NAME")),
														tmpDataRow.getString(tmpDataRow.getColumnIndex("UNITCODE")),
														tmpDataRow.getInt(tmpDataRow.getColumnIndex("UOMREF")),
														tmpDataRow.getInt(tmpDataRow.getColumnIndex("ITEMREF")),
														tmpDataRow.getInt(tmpDataRow.getColumnIndex("LINEID")), (byte) 0,
														tmpDataRow.getDouble(tmpDataRow.getColumnIndex("PRICE")),
														tmpDataRow.getDouble(tmpDataRow.getColumnIndex("VAT")),
														tmpDataRow.getInt(tmpDataRow.getColumnIndex("USREF")),
														tmpDataRow.getDouble(tmpDataRow.getColumnIndex("UINFO1")),
														tmpDataRow.getDouble(tmpDataRow.getColumnIndex("UINFO2")),
														tmpDataRow.getInt(tmpDataRow.getColumnIndex("VATINC")),
														tmpDataRow.getString(tmpDataRow.getColumnIndex("LINEEXP")),
														tmpDataRow.getDouble(tmpDataRow.getColumnIndex("REPORTRATE")),
														tmpDataRow.getInt(tmpDataRow.getColumnIndex("PRCURR")),
														tmpDataRow.getDouble(tmpDataRow.getColumnIndex("PRRATE")),
														tmpDataRow.getDouble(tmpDataRow.getColumnIndex("TRRATE")),
														tmpDataRow.getDouble(tmpDataRow.getColumnIndex("TRCURR")),
														tmpDataRow.getDouble(tmpDataRow.getColumnIndex("ONHAND")),
														tmpDataRow.getDouble(tmpDataRow.getColumnIndex("PRPRICE")),
														tmpDataRow.getInt(tmpDataRow.getColumnIndex("VARIANTREF"))));
										} while (tmpDataRow.moveToNext());
									}
									if (tmpDataRow != null) {
										tmpDataRow.close();
									}

									// A new adapter over dataModels replaces any earlier one.
									// Tapping a list row opens the quantity dialog for that row's
									// DataModel.
									adapter = new CustomAdapter(dataModels, getApplicationContext());
									listView.setAdapter(adapter);
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											miktarGir(dataModels.get(position));
										}
									});
								}
							}

						});
					} catch (Exception | OutOfMemoryError ex) {
						return;
					}
					// Empties the document table's views once the line query has been started.
					if (s_linearLayout != null)
						s_linearLayout.removeAllViews();
					if (s_tableLayout != null)
						s_tableLayout.removeAllViews();
					if (v_view != null)
						v_view.removeAllViews();
					if (h_view != null)
						h_view.removeAllViews();
				}
			}
		});
		// Closing the list discards its views and returns to the filter dialog.
		builder.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (s_linearLayout != null)
					s_linearLayout.removeAllViews();
				if (s_tableLayout != null)
					s_tableLayout.removeAllViews();
				if (v_view != null)
					v_view.removeAllViews();
				if (h_view != null)
					h_view.removeAllViews();
				Filter();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		btnQuery.setVisibility(View.GONE);
		// The query button is hidden and clicked once so the document list is loaded.
		btnQuery.performClick();
	}

/**
 * Loads the document headers for the current filter from the firm database into TEMP_TEMPS and
 * hands the rest to QueryTaskListener.
 */
class QueryClickListener
   implements View.OnClickListener
 {
   final InvoiceCheckActivity activity;
   final TableLayout tableLayout;
   
   QueryClickListener(InvoiceCheckActivity activity, TableLayout layout)
   {
     this.activity = activity;
     this.tableLayout = layout;
   }
   
   @Override
   public void onClick(View v)
   {
     String extRate;
     // CyphCodeSelect(26, user) returns a list for an IN clause on the client's CYPHCODE; an empty
     // result adds no restriction.
     String tmpCyphCode = TransferService.databaseadapter.CyphCodeSelect(26, HomeActivity.userInfo.userId);
     if (tmpCyphCode.length() > 0) {
      tmpCyphCode = "AND CLCARD.CYPHCODE IN(" + tmpCyphCode + ")";
     } else {
       tmpCyphCode = "";
     }
     extRate = ",TABLE.REPORTRATE, TABLE.REPORTNET, TABLE.TRCURR, TABLE.TRRATE, TABLE.TRNET, TABLE.GENEXCTYP, TABLE.LINEEXCTYP ";
     
     String sqltext = "SELECT CLCARD.LOGICALREF CLIENTREF, CLCARD.DEFINITION_ as 'Cari_Unvan', TABLE.FICHENO AS 'Fis_No', TABLE.DOCODE AS 'Belge_No', TABLE.DATE_ AS 'Tarih', TABLE.NETTOTAL AS 'Toplam', TABLE.SPECODE AS Ozel_Kodu, TABLE.LOGICALREF as 'Referans_No', TABLE.SALESMANREF, TABLE.PAYDEFREF, TABLE.SOURCEINDEX " + extRate;
     // Invoices are limited to TRCODE 7 or 8, dates within the filter range as converted by
     // Utils.DateConvert, and an empty SPECODE.
     if (this.activity.filitre.Turu == InvoiceCheckActivity.eFilitreEnum.CheckInvoıceForSales)
      sqltext = sqltext + "FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_INVOICE INVOICE WITH (NOLOCK) INNER JOIN " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) ON CLCARD.LOGICALREF = INVOICE.CLIENTREF " + tmpCyphCode + " WHERE INVOICE.trcode IN (7,8) AND (INVOICE.DATE_ >= " + Utils.DateConvert(this.activity.filitre.Tarih_begin) + " AND INVOICE.DATE_ <= " + Utils.DateConvert(this.activity.filitre.Tarih_end) + ") AND INVOICE.SPECODE=''";
     else{
       // Orders qualify when they have at least one line with quantity left to ship, STATUS 4, not
       // closed, no WITHPAYTRANS, and TRCODE 1 for the sales flow or 2 for the purchase flow.
       String trcode = this.activity.filitre.Turu == InvoiceCheckActivity.eFilitreEnum.CheckOrderForSales ? "1" : "2";
      sqltext = sqltext + "FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFICHE ORFICHE WITH (NOLOCK) INNER JOIN " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) ON CLCARD.LOGICALREF = ORFICHE.CLIENTREF " + tmpCyphCode + " WHERE  ORFICHE.LOGICALREF IN (  SELECT OTRNS.ORDFICHEREF FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFLINE OTRNS   WHERE (NOT OTRNS.amount <= OTRNS.shIppedamount) AND (OTRNS.STATUS=4) AND (OTRNS.CLOSED=0)  AND (OTRNS.trcode=" + trcode + ") and (OTRNS.WITHPAYTRANS = 0)   GROUP BY OTRNS. ORDFICHEREF ) AND (ORFICHE.DATE_ >= " + Utils.DateConvert(this.activity.filitre.Tarih_begin) + " AND ORFICHE.DATE_ <= " + Utils.DateConvert(this.activity.filitre.Tarih_end) + ") ";
     }
     // Newest documents come first in the table.
     sqltext += "ORDER BY TABLE.DATE_ DESC";
     // TABLE is a placeholder for the alias of the queried fiche table
     sqltext = sqltext.replace("TABLE", this.activity.filitre.Turu == InvoiceCheckActivity.eFilitreEnum.CheckInvoıceForSales ? "INVOICE" : "ORFICHE");
     try
     {
       // Results go into TEMP_TEMPS, which QueryTaskListener renders and RowClickListener reads
       // again by Referans_No.
       MyTask mytask=new MyTask(this.activity, sqltext, "TEMP_TEMPS", true);
       mytask.execute(new String[0]);
       mytask.setMyTaskCompleteListener(new QueryTaskListener(this));
     }
     catch (Exception exception) {}catch (OutOfMemoryError error) {}
    }
  }

/**
 * Fills the document table once the header query succeeds: one header row, then one clickable row
 * per TEMP_TEMPS record.
 */
class QueryTaskListener implements MyTask.OnTaskComplete
 {
   final QueryClickListener clickListener;
   
   QueryTaskListener(QueryClickListener clickListener)
   {
     this.clickListener = clickListener;
   }
   
   @Override
   public void setMyTaskComplete(boolean message)
   {
     if (message)
     {
       // Single-element holder shared by every row listener from this load; it remembers the
       // highlighted row so the next click can restore its colour. It starts with a TableRow that
       // isn't in the table.
       TableRow[] renkTableRow = { new TableRow(this.clickListener.activity) };
       boolean rowColor = true;
       int rowNo = 0;
       
       TableRow rowHead = new TableRow(this.clickListener.activity);
       rowHead.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
       // Six header cells in the same order as the data cells below: hidden reference, date,
       // document number, client, total and fiche number.
       for (int i = 0; i <= 5; i++)
       {
         TextView tvId = new TextView(this.clickListener.activity);
         
         tvId.setBackgroundColor(Color.WHITE);
         tvId.setTextColor(Color.BLACK);
         tvId.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
         tvId.setTypeface(Typeface.SANS_SERIF, 0);
         tvId.setTextSize(1, 18.0F);
         tvId.setGravity(Gravity.CENTER);
         if (i == 0)
         {
            tvId.setText("Referans_No ");
           tvId.setVisibility(View.GONE);
         }
         if (i == 1) {
            tvId.setText("Tarih");
         }
         if (i == 2) {
            tvId.setText("Belge No ");
         }
         if (i == 3) {
            tvId.setText("Cari Ünvan ");
         }
         if (i == 4)
         {
            tvId.setText("Toplam ");
           tvId.setGravity(Gravity.RIGHT);
         }
         if (i == 5) {
            tvId.setText("Fiş No ");
         }
         rowHead.addView(tvId);
       }
       this.clickListener.tableLayout.addView(rowHead);
       
       Cursor tmpOrderControl = TransferService.databaseadapter.getCursor("SELECT * FROM TEMP_TEMPS");
       if (tmpOrderControl.moveToFirst()) {
         do
         {
           TableRow row = new TableRow(this.clickListener.activity);
           row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
           row.setOnClickListener(new RowClickListener(this, renkTableRow, row));
           // Row ids count up from 1, and colours alternate starting with dark gray, so odd ids
           // are dark gray and even ids black; renkAyarla relies on this parity to restore a row.
           row.setId(++rowNo);
           if (rowColor)
           {
              rowColor=false;
             row.setBackgroundColor(Color.DKGRAY);
           }
           else
           {
            rowColor=true;
             row.setBackgroundColor(Color.BLACK);
           }
           TextView tvId = new TextView(this.clickListener.activity);
           // The hidden first cell holds the document reference that RowClickListener parses back
           // into a number.
           tvId.setText(String.valueOf(tmpOrderControl.getInt(tmpOrderControl.getColumnIndex("Referans_No"))));
           tvId.setVisibility(View.GONE);
           tvId.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
           tvId.setTextColor(Color.WHITE);
           row.addView(tvId);
           
           // The date text is converted between two Global.dateFormat formats and cut to its first
           // 10 characters.
           String tmpDate = DataBaseAdapter.getDateFromView(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Tarih")), Global.dateFormat.def, Global.dateFormat.tr).substring(0, 10);
           
           TextView tvId0 = new TextView(this.clickListener.activity);
           tvId0.setText(tmpDate + " ");
           tvId0.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
           tvId0.setTypeface(Typeface.SANS_SERIF, 0);
           tvId0.setTextSize(1, 18.0F);
           tvId0.setTextColor(Color.WHITE);
           row.addView(tvId0);
           
           TextView tvId1 = new TextView(this.clickListener.activity);
           tvId1.setText(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Belge_No")) + " ");
           tvId1.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
           tvId1.setTypeface(Typeface.SANS_SERIF, 0);
           tvId1.setTextSize(1, 18.0F);
           tvId1.setTextColor(Color.WHITE);
           row.addView(tvId1);
           
           TextView tvId2 = new TextView(this.clickListener.activity);
           tvId2.setText(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Cari_Unvan")) + " ");
           tvId2.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
           tvId2.setTypeface(Typeface.SANS_SERIF, 0);
           tvId2.setTextSize(1, 18.0F);
           tvId2.setTextColor(Color.WHITE);
           row.addView(tvId2);
           
           TextView tvId3 = new TextView(this.clickListener.activity);
           // The total is shown with two decimals in the device's default locale.
           tvId3.setText(String.format("%.2f", new Object[] { Double.valueOf(tmpOrderControl.getDouble(tmpOrderControl.getColumnIndex("Toplam"))) }) + " ");
           tvId3.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
           tvId3.setGravity(Gravity.RIGHT);
           tvId3.setTypeface(Typeface.SANS_SERIF, 0);
           tvId3.setTextSize(1, 18.0F);
           tvId3.setTextColor(Color.WHITE);
           row.addView(tvId3);
           
           TextView tvId4 = new TextView(this.clickListener.activity);
           tvId4.setText(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Fis_No")) + " ");
           tvId4.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
           tvId4.setTypeface(Typeface.SANS_SERIF, 0);
           tvId4.setTextSize(1, 18.0F);
           tvId4.setTextColor(Color.WHITE);
           row.addView(tvId4);
           
           this.clickListener.tableLayout.addView(row);
         } while (tmpOrderControl.moveToNext());
       }
       if (tmpOrderControl != null) {
         tmpOrderControl.close();
       }
     }
   }
 }

/**
 * Selects one document row: highlights it, loads its header fields from TEMP_TEMPS into a new
 * Mini, and puts the document and client in the action bar title.
 */
class RowClickListener implements View.OnClickListener
 {
   final QueryTaskListener taskListener;
   final TableRow[] renkTableRow;
   final TableRow row;
   
   RowClickListener(QueryTaskListener taskListener, TableRow[] rows, TableRow row)
   {
     this.taskListener = taskListener;
     this.renkTableRow = rows;
     this.row = row;
   }
   
   @Override
   public void onClick(View v)
   {
     // The previously highlighted row gets its stripe colour back before this row is marked.
     new renkAyarla(this.taskListener, this.renkTableRow).RenkAyarla(v);
     
     v.setBackgroundColor(Color.rgb(245, 92, 44));
     
     // Cell 0 is the hidden Referans_No; trim removes any surrounding spaces before parsing.
     Integer tmpDocId = Integer.valueOf(((TextView)this.row.getChildAt(0)).getText().toString().trim());
     
     // A new Mini is created before the lookup, so when no TEMP_TEMPS record matches, docId stays
     // 0 and Aktar sends the user back to the filter.
     this.taskListener.clickListener.activity.mini = this.taskListener.clickListener.activity.new Mini();
     
     Cursor tmpCursor = TransferService.databaseadapter.rawQuery("SELECT * FROM TEMP_TEMPS WHERE Referans_No=" + tmpDocId, null);
     if (tmpCursor.moveToFirst())
     {
       this.taskListener.clickListener.activity.mini.docId = tmpDocId;
       this.taskListener.clickListener.activity.mini.clientref = tmpCursor.getInt(tmpCursor.getColumnIndex("CLIENTREF"));
       this.taskListener.clickListener.activity.mini.Salesmanref = tmpCursor.getInt(tmpCursor.getColumnIndex("SALESMANREF"));
       this.taskListener.clickListener.activity.mini.paydefref = tmpCursor.getInt(tmpCursor.getColumnIndex("PAYDEFREF"));
       this.taskListener.clickListener.activity.mini.sourceindex = tmpCursor.getInt(tmpCursor.getColumnIndex("SOURCEINDEX"));
       
       this.taskListener.clickListener.activity.mini.reportRate = tmpCursor.getDouble(tmpCursor.getColumnIndex("REPORTRATE"));
       this.taskListener.clickListener.activity.mini.reportNet = tmpCursor.getDouble(tmpCursor.getColumnIndex("REPORTNET"));
       this.taskListener.clickListener.activity.mini.trCurr = tmpCursor.getInt(tmpCursor.getColumnIndex("TRCURR"));
       this.taskListener.clickListener.activity.mini.trRate = tmpCursor.getDouble(tmpCursor.getColumnIndex("TRRATE"));
       this.taskListener.clickListener.activity.mini.trNet = tmpCursor.getDouble(tmpCursor.getColumnIndex("TRNET"));
       this.taskListener.clickListener.activity.mini.genexcTyp = tmpCursor.getInt(tmpCursor.getColumnIndex("GENEXCTYP"));
       this.taskListener.clickListener.activity.mini.lineexcTyp = tmpCursor.getInt(tmpCursor.getColumnIndex("LINEEXCTYP"));
     }
     if (tmpCursor != null) {
       tmpCursor.close();
     }
     // Cells 2 and 3 hold the document number and client, each with a trailing space that is
     // trimmed. "A12 " and "Acme " give "A12/Acme"; a blank document number gives just "Acme".
     Utils.actionBarSetup(this.taskListener.clickListener.activity.getActionBar(), (((TextView)this.row.getChildAt(2)).getText().toString().trim().length() == 0 ? "" : new StringBuilder().append(((TextView)this.row.getChildAt(2)).getText().toString().trim()).append("/").toString()) + ((TextView)this.row.getChildAt(3)).getText().toString().trim());
   }
 }

/**
 * Restores the stripe colour of the previously highlighted row and records the newly clicked one
 * in the shared holder.
 */
class renkAyarla
{
   final QueryTaskListener taskListener;
   final TableRow[] renkTableRow;
  renkAyarla(QueryTaskListener taskListener, TableRow[] rows){
this.taskListener=taskListener;
this.renkTableRow=rows;
  } 
   // Restores the background of the previously selected row and remembers the new one
   public void RenkAyarla(View view)
   {
     if (renkTableRow[0] != null)
     {
       TableRow tr = renkTableRow[0];
       // Even ids are painted black and odd ids dark gray, matching how QueryTaskListener coloured
       // them; the first click restores the detached starter row, which has no effect on screen.
       if (tr.getId() % 2 == 0) {
         tr.setBackgroundColor(Color.BLACK);
       } else {
         tr.setBackgroundColor(Color.DKGRAY);
       }
     }
     renkTableRow[0] = ((TableRow)view);
    }
 }

	/**
	 * The action bar's home button goes through the same confirmation as the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Back always asks for confirmation; Evet closes the activity and Hayır just dismisses the
	 * question.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
				.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InvoiceCheckActivity.this.finish();
					}
				})
				.setNegativeButton("Hayır", null)
				.show();
	}

	/**
	 * Returning to the screen without a logged-in user code sends the app back to HomeActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (HomeActivity.userInfo.Code == null || HomeActivity.userInfo.Code.isEmpty()) {
			Utils.startActivityAfterCleanup(InvoiceCheckActivity.this, HomeActivity.class);
		}
	}

	/**
	 * Drops the loaded lines, the adapter's contents and the barcode dialog views when the
	 * activity ends.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataModels != null)
			dataModels.clear();
		if (adapter != null)
			adapter.clear();
		if (linearlayout != null)
			linearlayout.removeAllViews();
	}

	/**
	 * Kind of check being run. Code in this activity compares the constants by identity, so the
	 * two constants that share value 1 still select different flows.
	 */
	enum eFilitreEnum {
		CheckInvoıceForSales(1),
		CheckOrderForSales(1),
		CheckOrderForBuy(2);

		private int value;

		private eFilitreEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Filter chosen in the first dialog; the dates are dd/MM/yyyy strings taken straight from the
	 * dialog's text fields.
	 */
	class Filitre {
		public eFilitreEnum Turu = null;
		public String Tarih_begin = null;
		public String Tarih_end = null;
	}

	/**
	 * List adapter for the document's lines. It shows expected, scanned and difference amounts
	 * plus stock, and colours a band by how far each line has been scanned.
	 */
	class CustomAdapter extends ArrayAdapter<DataModel> {
		/**
		 * Row backgrounds alternate between the two colours by position parity.
		 */
		private int[] colors = new int[]{ Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};
		private ArrayList<DataModel> dataSet;
		Context mContext;
		private int lastPosition = -1;

		public CustomAdapter(ArrayList<DataModel> data, Context context) {
			super(context, R.layout.invoice_check_row, data);
			this.dataSet = data;
			this.mContext = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CustomAdapter.ViewHolder viewHolder;
			final View result;
			DataModel dataModel = getItem(position);

			// A new row layout is inflated only when no recycled view is given; recycled views
			// reuse the ViewHolder kept in their tag.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.invoice_check_row, parent, false);
				viewHolder.txtName = (TextView) convertView.findViewById(R.id.name);
				viewHolder.txtCode = (TextView) convertView.findViewById(R.id.code);
				viewHolder.txtBirim = (TextView) convertView.findViewById(R.id.unitName);
				viewHolder.txtMiktar = (TextView) convertView.findViewById(R.id.Satir_Miktar);
				viewHolder.txtOkutulan = (TextView) convertView.findViewById(R.id.Okutulan_Miktar);
				viewHolder.txtFark = (TextView) convertView.findViewById(R.id.Fark_Miktar);
				viewHolder.linearLayoutColor = (LinearLayout) convertView.findViewById(R.id.myColor);

				result = convertView;
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (CustomAdapter.ViewHolder) convertView.getTag();
				result = convertView;
			}


			lastPosition = position;

			viewHolder.txtName.setText(dataModel.Aciklama);
			viewHolder.txtCode.setText(dataModel.Kodu);
			viewHolder.txtBirim.setText("Birim <" + dataModel.Birim + "> Fiili Stok:" + String.format("%.2f", dataModel.getOnHand()) + " ");
			viewHolder.txtMiktar.setText(String.format("%.2f", dataModel.getMiktar()) + " ");
			viewHolder.txtOkutulan.setText(String.format("%.2f", dataModel.getOkutulan()) + " ");
			viewHolder.txtFark.setText(String.format("%.2f", dataModel.getFark()) + " ");
			// fall is recomputed on every draw. With Miktar 10: 0 scanned gives 0, 4 gives 1, 10
			// gives 2 and 12 gives 3. A value matching none of the branches keeps the previous
			// fall.
			if (dataModel.getOkutulan() == 0.0)
				dataModel.setFall((byte) 0);
			else if ((dataModel.getOkutulan() > 0.0) && (dataModel.getOkutulan() < dataModel.getMiktar()))
				dataModel.setFall((byte) 1);
			else if (dataModel.getOkutulan().equals(dataModel.getMiktar()))
				dataModel.setFall((byte) 2);
			else if (dataModel.getOkutulan() > dataModel.getMiktar())
				dataModel.setFall((byte) 3);

			//fall 0= no color 1=yellow 2=green 3=red
			if (dataModel.getFall() == 0)//no color
				viewHolder.linearLayoutColor.setBackgroundColor(Color.TRANSPARENT);
			else
			   if (dataModel.getFall() == 1)//yellow
				viewHolder.linearLayoutColor.setBackgroundColor(Color.YELLOW);
			else
			   if (dataModel.getFall() == 2)//green
				viewHolder.linearLayoutColor.setBackgroundColor(Color.GREEN);
			else
			   if (dataModel.getFall() == 3)//Red
				viewHolder.linearLayoutColor.setBackgroundColor(Color.RED);

			// The stripe colour is applied to the whole row, while the band above shows the scan
			// state.
			result.setBackgroundColor(colors[position % colors.length]);

			return convertView;
		}

		class ViewHolder {
			TextView txtName;
			TextView txtCode;
			TextView txtBirim;
			TextView txtMiktar;
			TextView txtOkutulan;
			TextView txtFark;
			LinearLayout linearLayoutColor;
		}
	}

	/**
	 * One line of the checked document. Miktar is the expected quantity, Okutulan the quantity
	 * scanned so far, and Fark is set to Miktar minus Okutulan after each scan or edit; it starts
	 * at 0. The other fields are copied onto STLINE when an order check is saved.
	 */
	class DataModel {
		private Double Miktar;
		private Double Okutulan;
		private Double Fark;
		private String Kodu;
		private String Aciklama;
		private String Birim;
		private Integer Uomref;
		private Integer itemref;
		private Integer LineId;
		private Double Vat;
		private Double Price;
		private Integer Usref;
		private Double Uinfo1;
		private Double Uinfo2;
		private Integer VatInc;
		private String LineEXP;
		private Integer prCurr;
		private Double reportRate;
		private Double trRate;
		private Double prRate;
		private Double trCurr;
		private byte fall;
		private Double OnHand;
		private Double prPrice;
		private Integer Variantref;

		/**
		 * Argument order differs from the field order. Callers pass Price before Vat, and
		 * reportRate, prCurr, prRate, trRate, trCurr, OnHand, prPrice and Variantref in that
		 * sequence.
		 */
		public DataModel(Double Miktar, Double Okutulan, Double Fark, String Kodu, String Aciklama, String Birim,
						 Integer Uomref, Integer itemref, Integer LineId, byte fall, Double Price, Double Vat, Integer Usref, Double Uinfo1, Double Uinfo2, Integer VatInc, String LineEXP,
						 Double reportRate, Integer prCurr, Double prRate, Double trRate, Double trCurr, Double OnHand, Double prPrice, Integer Variantref) {
			this.setMiktar(Miktar);
			this.setOkutulan(Okutulan);
			this.setFark(Fark);
			this.setKodu(Kodu);
			this.setAciklama(Aciklama);
			this.setBirim(Birim);
			this.setUomref(Uomref);
			this.setItemref(itemref);
			this.setLineId(LineId);
			this.setFall(fall);
			this.setPrice(Price);
			this.setPrice(Price);
			this.setVat(Vat);
			this.setUsref(Usref);
			this.setUinfo1(Uinfo1);
			this.setUinfo2(Uinfo2);
			this.setVatInc(VatInc);
			this.setLineEXP(LineEXP);
			this.setReportRate(reportRate);
			this.setPrCurr(prCurr);
			this.setPrRate(prRate);
			this.setTrRate(trRate);
			this.setTrCurr(trCurr);
			this.setOnHand(OnHand);
			this.setPrPrice(prPrice);
			this.setVariantref(Variantref);
		}

		public Double getMiktar() {
			return Miktar;
		}

		public void setMiktar(Double miktar) {
			Miktar = miktar;
		}

		public Double getOkutulan() {
			return Okutulan;
		}

		public void setOkutulan(Double okutulan) {
			Okutulan = okutulan;
		}

		public Double getFark() {
			return Fark;
		}

		public void setFark(Double fark) {
			Fark = fark;
		}

		public String getKodu() {
			return Kodu;
		}

		public void setKodu(String kodu) {
			Kodu = kodu;
		}

		public String getAciklama() {
			return Aciklama;
		}

		public void setAciklama(String aciklama) {
			Aciklama = aciklama;
		}

		public String getBirim() {
			return Birim;
		}

		public void setBirim(String birim) {
			Birim = birim;
		}

		public Integer getUomref() {
			return Uomref;
		}

		public void setUomref(Integer uomref) {
			Uomref = uomref;
		}

		public Integer getItemref() {
			return itemref;
		}

		public void setItemref(Integer itemref) {
			this.itemref = itemref;
		}

		public Integer getLineId() {
			return LineId;
		}

		public void setLineId(Integer LineId) {
			this.LineId = LineId;
		}

		public byte getFall() {
			return fall;
		}

		public void setFall(byte fall) {
			this.fall = fall;
		}

		public Double getVat() {
			return Vat;
		}

		public void setVat(Double vat) {
			Vat = vat;
		}

		public Integer getUsref() {
			return Usref;
		}

		public void setUsref(Integer usref) {
			Usref = usref;
		}

		public Double getUinfo1() {
			return Uinfo1;
		}

		public void setUinfo1(Double uinfo1) {
			Uinfo1 = uinfo1;
		}

		public Double getUinfo2() {
			return Uinfo2;
		}

		public void setUinfo2(Double uinfo2) {
			Uinfo2 = uinfo2;
		}

		public Double getPrice() {
			return Price;
		}

		public void setPrice(Double price) {
			Price = price;
		}

		public Integer getVatInc() {
			return VatInc;
		}

		public void setVatInc(Integer vatInc) {
			VatInc = vatInc;
		}

		public String getLineEXP() {
			return LineEXP;
		}

		public void setLineEXP(String lineEXP) {
			LineEXP = lineEXP;
		}

		public Double getReportRate() {
			return reportRate;
		}

		public void setReportRate(Double reportRate) {
			this.reportRate = reportRate;
		}

		public Double getTrRate() {
			return trRate;
		}

		public void setTrRate(Double trRate) {
			this.trRate = trRate;
		}

		public Integer getPrCurr() {
			return prCurr;
		}

		public void setPrCurr(Integer prCurr) {
			this.prCurr = prCurr;
		}

		public Double getPrRate() {
			return prRate;
		}

		public void setPrRate(Double prRate) {
			this.prRate = prRate;
		}

		public Double getTrCurr() {
			return trCurr;
		}

		public void setTrCurr(Double trCurr) {
			this.trCurr = trCurr;
		}

		public Double getOnHand() {
			return OnHand;
		}

		public void setOnHand(Double onHand) {
			OnHand = onHand;
		}

		public Double getPrPrice() {
			return prPrice;
		}

		public void setPrPrice(Double prPrice) {
			this.prPrice = prPrice;
		}

		public Integer getVariantref() {
			return Variantref;
		}

		public void setVariantref(Integer variantref) {
			Variantref = variantref;
		}
	}

	/**
	 * Header of the selected document, filled by RowClickListener. docId stays 0 until a matching
	 * TEMP_TEMPS record is found. The rates, currency and source index are copied onto the new
	 * STFICHE, and docId is used as the order or invoice reference.
	 */
	class Mini {
		public int docId, clientref = 0, Salesmanref = 0, paydefref = 0, sourceindex = 0;
		public double reportRate = 0, reportNet = 0;
		public int trCurr = 0;
		public double trRate = 0, trNet = 0;
		public int genexcTyp = 0;
		public int lineexcTyp = 0;
	}
}
