package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.evrono.commerce.Class.KontrolluMalGirCik;
import com.evrono.commerce.Class.columInfo;
import com.evrono.commerce.Class.tableInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {

	String doc = null; // Belge kodu
	int clcard_logicalref;               // Cari Hesabin referans numarasi...
	ArrayList<KontrolluMalGirCik> kontrolluMalGirCik = new ArrayList<>();
	int ficheref;
	boolean riskKontrolTamam = false;
	boolean belgeKontrolTamam = false;
	vadeGun vadegun;
	boolean KontrolluMalTamam = true;
	boolean vadeKontrolTamam=false;

	/**
	 * Builds the list of differences between the order lines in ORFLINE_TEMPS and the stock lines
	 * of the current fiche. An empty list means everything matches, and no dialog is shown.
	 */
	private void kontrolluMalKabulCikisVoid() {
		kontrolluMalGirCik.clear();
		Cursor rr1 = TransferService.databaseadapter.getCursor("SELECT * FROM ORFLINE_TEMPS");
		if (rr1.moveToFirst()) {
			do {
				// An order line counts as unmet when no STLINE of this fiche has its STOCKREF.
				// This pass matches on stock only, not on the order line reference.
				if (TransferService.databaseadapter.getIntValue("STLINE", "LOGICALREF",
						new tableInfo(doc).getWherename() + "=? AND STOCKREF=?",
						new String[]{String.valueOf(ficheref), String.valueOf(rr1.getInt(rr1.getColumnIndex("STOCKREF")))}) == 0) {
					// Unmet rows show an entered amount of 0 and the waiting amount. Detay then
					// reads, for example, "5.0 Karşılanmamış".
					kontrolluMalGirCik.add(new KontrolluMalGirCik(rr1.getString(rr1.getColumnIndex("CODE")),
							rr1.getString(rr1.getColumnIndex("NAME")), (double) 0,
							rr1.getDouble(rr1.getColumnIndex("WAIT")), rr1.getDouble(rr1.getColumnIndex("WAIT")) + " Karşılanmamış"));
				}
			} while (rr1.moveToNext());
		}

		if (rr1 != null) rr1.close();

		// Only LINETYPE=0 lines of this fiche are compared in this second pass.
		Cursor rows = TransferService.databaseadapter.getRecords("STLINE", new tableInfo(doc).getWherename()
				+ "=? AND LINETYPE=0", new String[]{String.valueOf(ficheref)});
		if (rows.moveToFirst()) {

			do {
				boolean karsipvarmi = false;
				boolean stokvarmi = false;
				// A fiche line matches an order line only when both STOCKREF and ORDTRANSREF agree
				// with the temp row's STOCKREF and LOGICALREF.
				if (TransferService.databaseadapter.getIntValue("ORFLINE_TEMPS", "LOGICALREF", "STOCKREF=?" +
						" AND LOGICALREF=?", new String[]{String.valueOf(rows.getInt(rows.getColumnIndex("STOCKREF"))),
						String.valueOf(rows.getInt(rows.getColumnIndex("ORDTRANSREF")))}) != 0)
					stokvarmi = true;
				// karsipvarmi always equals stokvarmi here, so exactly one of the two branches
				// below runs.
				karsipvarmi = stokvarmi;
				class itemsSelect {
					public HashMap getItem(Integer ItemId) {
						HashMap tmpItems = TransferService.databaseadapter.getHash("SELECT * FROM ITEMS WHERE LOGICALREF="
								+ ItemId);
						return tmpItems;
					}
				}
				HashMap tmpMap = new itemsSelect().getItem(rows.getInt(rows.getColumnIndex("STOCKREF")));

				if (!karsipvarmi && !stokvarmi) {
					kontrolluMalGirCik.add(new KontrolluMalGirCik(tmpMap.get("CODE").toString().trim(),
							tmpMap.get("NAME").toString().trim(),
							rows.getDouble(rows.getColumnIndex("AMOUNT")), (double) 0, rows.getDouble(rows.getColumnIndex("AMOUNT")) + " Sipariş Dışı"));
				}

				if (karsipvarmi && stokvarmi) {
					Double tmpWait = TransferService.databaseadapter.getDoubleValue("ORFLINE_TEMPS", "WAIT",
							"STOCKREF=? AND LOGICALREF=?",
							new String[]{String.valueOf(rows.getInt(rows.getColumnIndex("STOCKREF"))),
									String.valueOf(rows.getInt(rows.getColumnIndex("ORDTRANSREF")))});

					// With AMOUNT 12 and WAIT 10, Detay becomes "2.0 Fazla". Equal amounts add no
					// row.
					if (rows.getDouble(rows.getColumnIndex("AMOUNT")) > tmpWait) {
						kontrolluMalGirCik.add(new KontrolluMalGirCik(tmpMap.get("CODE").toString().trim(),
								tmpMap.get("NAME").toString().trim(),
								rows.getDouble(rows.getColumnIndex("AMOUNT")), tmpWait,
								rows.getDouble(rows.getColumnIndex("AMOUNT")) - tmpWait + " Fazla"));
					}
					// With AMOUNT 7 and WAIT 10, Detay becomes "3.0 Eksik".
					if (rows.getDouble(rows.getColumnIndex("AMOUNT")) < tmpWait) {
						kontrolluMalGirCik.add(new KontrolluMalGirCik(tmpMap.get("CODE").toString().trim(),
								tmpMap.get("NAME").toString().trim(),
								rows.getDouble(rows.getColumnIndex("AMOUNT")), tmpWait,
								tmpWait - rows.getDouble(rows.getColumnIndex("AMOUNT")) + " Eksik"));
					}
				}
			} while (rows.moveToNext());
		}
		if (rows != null) rows.close();
		if (kontrolluMalGirCik.size() == 0) {
			KontrolluMalTamam = true;
		} else {
			class viewMessages {
				public void view() {

					AlertDialog.Builder builder = new AlertDialog.Builder(OrderEnterActivity.this);

					builder.setTitle("Eksik, fazla veya Sipariş Dışı");

					ScrollView v_view = new ScrollView(OrderEnterActivity.this);
					HorizontalScrollView h_view = new HorizontalScrollView(OrderEnterActivity.this);

					TableLayout ll = new TableLayout(OrderEnterActivity.this);
					TableRow row = new TableRow(OrderEnterActivity.this);

					row.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
					row.setBackgroundColor(Color.LTGRAY);

					TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1);

					final TextView tvId = new TextView(OrderEnterActivity.this);
					tvId.setText("Kodu ");
					tvId.setTextColor(Color.WHITE);
					tvId.setLayoutParams(rowLayoutParams);
					row.addView(tvId);

					final TextView tvId1 = new TextView(OrderEnterActivity.this);
					tvId1.setText("Aciklama ");
					tvId1.setTextColor(Color.WHITE);
					tvId1.setLayoutParams(rowLayoutParams);
					row.addView(tvId1);

					final TextView tvId2 = new TextView(OrderEnterActivity.this);
					tvId2.setText("GirMiktar ");
					tvId2.setTextColor(Color.WHITE);
					tvId2.setLayoutParams(rowLayoutParams);
					row.addView(tvId2);

					final TextView tvId3 = new TextView(OrderEnterActivity.this);
					tvId3.setText("SipMiktar ");
					tvId3.setTextColor(Color.WHITE);
					tvId3.setLayoutParams(rowLayoutParams);
					row.addView(tvId3);

					final TextView tvId4 = new TextView(OrderEnterActivity.this);
					tvId4.setText("Detay ");
					tvId4.setTextColor(Color.WHITE);
					tvId4.setLayoutParams(rowLayoutParams);
					row.addView(tvId4);

					ll.addView(row);
					int rowColor = Color.BLACK;
					// Rows alternate colours starting with DKGRAY, because rowColor starts as
					// BLACK.
					for (KontrolluMalGirCik malGirCik : kontrolluMalGirCik) {
						TableRow row1 = new TableRow(OrderEnterActivity.this);
						if (rowColor == Color.BLACK) {
							rowColor = Color.DKGRAY;
							row1.setBackgroundColor(Color.DKGRAY);
						} else {
							rowColor = Color.BLACK;
							row1.setBackgroundColor(Color.BLACK);
						}

						final TextView tvId5 = new TextView(OrderEnterActivity.this);
						tvId5.setText(malGirCik.Kodu + " ");
						tvId5.setTextColor(Color.WHITE);
						tvId5.setLayoutParams(rowLayoutParams);
						row1.addView(tvId5);

						final TextView tvId6 = new TextView(OrderEnterActivity.this);
						tvId6.setText(malGirCik.Aciklama + " ");
						tvId6.setTextColor(Color.WHITE);
						tvId6.setLayoutParams(rowLayoutParams);
						row1.addView(tvId6);

						final TextView tvId7 = new TextView(OrderEnterActivity.this);
						tvId7.setText(malGirCik.GirMiktar + " ");
						tvId7.setTextColor(Color.WHITE);
						tvId7.setLayoutParams(rowLayoutParams);
						row1.addView(tvId7);

						final TextView tvId8 = new TextView(OrderEnterActivity.this);
						tvId8.setText(malGirCik.SipMiktar + " ");
						tvId8.setTextColor(Color.WHITE);
						tvId8.setLayoutParams(rowLayoutParams);
						row1.addView(tvId8);

						final TextView tvId9 = new TextView(OrderEnterActivity.this);
						tvId9.setText(malGirCik.Detay + " ");
						tvId9.setTextColor(Color.WHITE);
						tvId9.setLayoutParams(rowLayoutParams);
						row1.addView(tvId9);

						ll.addView(row1);
					}
					h_view.addView(ll);
					v_view.addView(h_view);
					builder.setView(v_view);

					builder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Saving first deletes the zero-amount product lines of this fiche.
							Cursor rows = TransferService.databaseadapter.getRecords("STLINE", new tableInfo(doc).getWherename()
									+ "=? AND AMOUNT=0 AND LINETYPE=0", new String[]{String.valueOf(ficheref)});
							if (rows.moveToFirst()) {
								do {
									TransferService.databaseadapter.execSQL("DELETE FROM STLINE WHERE LOGICALREF="
											+ rows.getInt(rows.getColumnIndex("LOGICALREF")) + " AND " +
											new tableInfo(doc).getWherename() + "=" + String.valueOf(ficheref));
								} while (rows.moveToNext());
							}
							if (rows != null) rows.close();
							OrderEnterActivity.this.onRestart();
							// If no lines remain after the deletion, nothing further happens and
							// gonder is not called.
							Short tmpMaxValue = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
							if (tmpMaxValue != 0) {

								// Work value 62 sets the rule. Empty or "0" allows saving and "1"
								// always blocks it. "2" blocks only when a Sipariş Dışı or Fazla
								// row exists. Any other value leaves the flag false.
								KontrolluMalTamam = false;

								String tmpKmkCheck = TransferService.databaseadapter.getWorkValue(62);
								if (tmpKmkCheck.length() == 0 || tmpKmkCheck.equals("0")) {
									KontrolluMalTamam = true;
								}

								if (tmpKmkCheck.equals("1")) {
									KontrolluMalTamam = false;
								}
								if (tmpKmkCheck.equals("2")) {
									KontrolluMalTamam = true;

									for (KontrolluMalGirCik malGirCik : kontrolluMalGirCik) {
										// This uses the list built before the zero-amount lines
										// were deleted.
										if (malGirCik.Detay.contains("Sipariş Dışı") || malGirCik.Detay.contains("Fazla")) {
											KontrolluMalTamam = false;
											break;
										}
									}
								}
								if (!KontrolluMalTamam) {
									Utils.makeText(OrderEnterActivity.this, "Sipariş Dışı veya Fazla işlem var, kayıt edilemez.");
								}
								// gonder is called whether or not the check passed;
								// KontrolluMalTamam carries the result.
								OrderEnterActivity.this.gonder();
							} //end if
						}
					});

					builder.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			new viewMessages().view();
		}
	}
	/**
	 * Runs only when the fiche has lines. It counts INVOICE transfers with TRCODE 7 or 8 for this
	 * device's MACHINEID that are still PLACED=0.
	 */
	private void  islenmemisBelgekontrol() {
		Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
		if (kaylineno_ > 0) {

			// BS_DEFINITION tablosundaki MACADDRS alanından değer okunur...
			String macAdrss =	TransferService.databaseadapter.getStringValue("BS_DEFINITION","MACADDRS","",null).trim();

			// Single quotes in the address are doubled so the value stays inside the SQL string
			// literal.
			String sqltext = "SELECT COUNT(*) ROWCOUNTS FROM POSDB.dbo.BS_TERMINAL_TRANSFER WITH (NOLOCK) WHERE " +
					"MACHINEID='"+macAdrss.replace("'", "''")+"' AND TABLENAME='INVOICE' AND TRCODE IN (7,8) AND PLACED=0";
			MyTask mytask = new MyTask(this, sqltext, "TEMP_PLACED", true);
			mytask.execute();
			mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
				@Override
				public void setMyTaskComplete(boolean message) {
					if (message) {
						// The remote count is read back from the local TEMP_PLACED table that
						// MyTask fills.
						Integer rowCounts = TransferService.databaseadapter.getIntValue("TEMP_PLACED", "ROWCOUNTS", "", null);
						// Each check sets its flag and calls gonder again only on success. A
						// failure leaves the flag false and only shows a message.
						if (rowCounts == 0) {
							belgeKontrolTamam =true;
							OrderEnterActivity.this.gonder();
						} else
							Utils.makeText(OrderEnterActivity.this, "İşlenmemiş belgeler var, Kayıt yapılamaz !.. ");

					}
				}
			});
		}
	}

	class miniInfo{
		public boolean retvalue;
		public JSONArray jarr;

	}
	/**
	 * Loads the account's unpaid, uncashed and uncancelled payment lines, ordered by SIGN
	 * descending and then by date. MaturityProcess decides whether any of them block saving.
	 */
	private void vadeKontrol(){
		List<columInfo> columInfos = new ArrayList<columInfo>();
		columInfos.add(new columInfo("Vade Tarihi", "col1", 120, false, ""));
		columInfos.add(new columInfo("İşlem Tarihi", "col2", 120, false, ""));
		columInfos.add(new columInfo("Gün", "col3", 150, false, ""));
		columInfos.add(new columInfo("İşlem Türü", "col4", 130, false, ""));
		// Only the Tutar and Bakiye columns are created with true in the fourth argument.
		columInfos.add(new columInfo("Tutar", "col5", 130, true, ""));
		columInfos.add(new columInfo("Bakiye", "col6", 220, true, ""));
		columInfos.add(new columInfo("Açıklama", "col7", 220, false, ""));

		Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
		if (kaylineno_ > 0) {
			String sqltext ="SELECT LOGICALREF, CARDREF, DATE_, MODULENR, SIGN, TRCODE, PROCDATE, TOTAL, TRCURR, TRRATE, " +
					"REPORTRATE,CLOSINGRATE FROM "+
					TransferService.databaseadapter.getFirmDb() +".dbo.LG_FFF_DD_PAYTRANS "+
					"WHERE (CARDREF="+clcard_logicalref+") AND (PAID=0) AND (PAIDINCASH=0) AND (CANCELLED=0) ORDER BY SIGN DESC, DATE_";

			MyTask mytask = new MyTask(this, sqltext, "TEMP_PAYTRANS", true);
			mytask.execute();
			mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
				@Override
				public void setMyTaskComplete(boolean message) {
					if (message) {

						miniInfo mInfo= new MaturityProcess(OrderEnterActivity.this, columInfos)
								.getMaturity() ;

						if (!mInfo.retvalue){
							vadeKontrolTamam=true;
							OrderEnterActivity.this.gonder();
						}else{
							new MaturityView(OrderEnterActivity.this, columInfos)
									.getView(mInfo.jarr) ;

							// The message text depends on vadegun's message type; type 1 means
							// old-dated invoices.
							if ( vadegun.getMsgType()==1)
							{
								Utils.makeText(OrderEnterActivity.this, "Eski tarihli faturalar var, kayıt yapılmaz.");
							}
							else
							{
								Utils.makeText(OrderEnterActivity.this, "Vade aşımı faturalar var, kayıt yapılmaz.");
							}
						}
						// The array is released after the view is built.
						mInfo.jarr =null;
					}
				}

			});
		}
	}
	private void riskkontrol()
	{
		Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
		if (kaylineno_ > 0) {
			// NEWRISKTOTAL is the total limit minus the net risk, plus the balanced part added
			// back. With limits 1000+500+0, RISKTOTAL 800, ACCRSKBLNCED 100, ORDRISKTOTAL 300 and
			// suggested 0, it is 1500-(700+300)+100 = 600. It is 0 if any input is NULL.
			String sqltext ="SELECT ACCRISKOVER, ORDRISKOVER, ORDRISKOVERSUGG, RISKTOTAL, ORDRISKTOTAL, ORDRISKTOTALSUGG, " +
					"ACCRISKLIMIT, ORDRISKLIMIT, ORDRISKLIMITSUGG," +
					"ISNULL( (" +
					"(ACCRISKLIMIT+ ORDRISKLIMIT+ ORDRISKLIMITSUGG) " +
					"- ( RISKTOTAL-ACCRSKBLNCED + ORDRISKTOTAL+ORDRISKTOTALSUGG) ) " +
					" + ACCRSKBLNCED" +
					", 0) NEWRISKTOTAL" +
					" FROM "+ TransferService.databaseadapter.getFirmDb() +".dbo.LG_FFF_DD_CLRNUMS WITH (NOLOCK) " +
					"WHERE CLCARDREF = "+ clcard_logicalref;

			MyTask mytask = new MyTask(this, sqltext, "TEMP_CLRNUMS", true);
			mytask.execute();
			mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
				@Override
				public void setMyTaskComplete(boolean message) {
					if (message) {
						// sonuc() returning true means the risk is exceeded, so sending stops.
						if (!new RiskCheck(OrderEnterActivity.this).sonuc())
						{
							riskKontrolTamam =true;
							OrderEnterActivity.this.gonder();
						}
						else
							Utils.makeText(OrderEnterActivity.this, "Cari Hesabın riski aşılmıştır, Gönderim yapılamaz !.. ");
					}
				}
			});
		}
	}

}
