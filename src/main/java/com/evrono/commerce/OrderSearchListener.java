/*
 * Handles the search button for open orders. It builds an SQL query over the firm database for the
 * current customer's orders at the current warehouse, limited either by a range of slip numbers or
 * by a range of dates. The query runs through MyTask, which fills ORFICHE_TEMPS. When the task
 * completes, that table is read into one TableRow per order in orderTable. Tapping a row
 * highlights it and copies its reference, salesman and payment-plan values into the shared
 * tmpOrderId array.
 */
package com.evrono.commerce;

import android.graphics.Color;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

// Order search button listener used by OrderEnterActivity
class OrderSearchListener implements View.OnClickListener {
	final OrderEnterActivity activity;
	final RadioGroup radioGroup;
	/**
	 * Range inputs: the number fields are used when radio id 1 is checked, and the date fields
	 * otherwise.
	 */
	final EditText begNumText, endNumText, begDateText, endDateText;
	final TableLayout orderTable;
	final String trcodeStr;
	/**
	 * Array of at least three slots shared with the caller, filled with the selected order's
	 * hidden values.
	 */
	final String[] tmpOrderId;

	OrderSearchListener(
			OrderEnterActivity activity,
			RadioGroup radioGroup,
			EditText begNumText, EditText endNumText,
			EditText begDateText, EditText endDateText,
			TableLayout orderTable, String trcodeStr,
			String[] tmpOrderId) {
		this.activity = activity;
		this.radioGroup = radioGroup;
		this.begNumText = begNumText;
		this.endNumText = endNumText;
		this.begDateText = begDateText;
		this.endDateText = endDateText;
		this.orderTable = orderTable;
		this.trcodeStr = trcodeStr;
		this.tmpOrderId = tmpOrderId;
	}

	@Override
	public void onClick(View v) {
		int secilenRadio = radioGroup.getCheckedRadioButtonId();
		String addQuery = "";
		// Both ends of the number range must be filled in; an empty field stops the search before
		// the table is cleared.
		if (secilenRadio == 1)
		{
			if(  begNumText.getText().toString().length()==0 || endNumText.getText().toString().length()==0){
				Utils.makeText(activity, "Numara girilmemiş");
				return;
			}
			// Both bounds are inclusive, and so are the date bounds below.
			addQuery = " AND (ORFICHE.FICHENO >= " + Utils.QueStr(begNumText.getText().toString()) + ") AND (ORFICHE.FICHENO <= " + Utils.QueStr(endNumText.getText().toString()) + ") ";
		}else{
			addQuery = " AND (ORFICHE.DATE_ >= " + Utils.DateConvert(begDateText.getText().toString()) + ") AND (ORFICHE.DATE_ <= " + Utils.DateConvert(endDateText.getText().toString()) +") ";
		}

		// The old results are removed before the new query, so a failed search leaves an empty
		// table.
		if(orderTable != null)
			orderTable.removeAllViews();

		// Turns the activity's warehouse logical reference into its NR, which is matched against
		// ORFICHE.SOURCEINDEX.
		final Short ambarNo = TransferService.databaseadapter.getShortValue("L_CAPIWHOUSE", "NR", "LOGICALREF=?", new String[]{String.valueOf(activity.ambarId)});
		String sqltext = "";
		sqltext = "SELECT CLCARD.DEFINITION_ as 'Cari_Unvan', ORFICHE.FICHENO AS 'Fis_No', ORFICHE.DATE_ AS 'Tarih', ORFICHE.DOCODE as 'Belge_No', ORFICHE.SPECODE AS 'Ozel_Kod', ORFICHE.NETTOTAL AS 'Toplam', ORFICHE.LOGICALREF as 'Referans_No',ORFICHE.SALESMANREF, ORFICHE.PAYDEFREF";
		sqltext += " FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFICHE ORFICHE WITH (NOLOCK) LEFT OUTER JOIN " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) ON CLCARD.LOGICALREF = ORFICHE.CLIENTREF";
		// Keeps only orders that have at least one line with amount still above the shipped
		// amount, STATUS 4, not closed, the given trcode and WITHPAYTRANS 0.
		sqltext += " WHERE  ORFICHE.LOGICALREF IN (select OTRNS.ORDFICHEREF FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFLINE OTRNS  WHERE (NOT OTRNS.amount <= OTRNS.shIppedamount) and (OTRNS.STATUS=4) AND (OTRNS.CLOSED=0) AND (OTRNS.trcode=" + trcodeStr + ") and (OTRNS.WITHPAYTRANS = 0) GROUP BY OTRNS. ORDFICHEREF) AND (ORFICHE.SOURCEINDEX = " + ambarNo + ") ";
		sqltext += " AND (ORFICHE.CLIENTREF = " + String.valueOf(activity.clcard_logicalref) + ") " + addQuery;
		sqltext += "ORDER BY ORFICHE.DATE_";

		try {
			MyTask mytask = new MyTask(
					activity,
					sqltext,
					"ORFICHE_TEMPS",
					true);
			mytask.execute();

			mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
				@Override
				public void setMyTaskComplete(boolean message) {
					if (!message) //hatalı oluşmuşsa
					{
					} else {
						// One-element array so the row listeners can replace the previously
						// selected row.
						TableRow[] renkTableRow = {
								new TableRow(activity)};

						String tmp;
						int rowColor = Color.BLACK;


						Cursor tmpOrderControl = TransferService.databaseadapter.getCursor("SELECT * FROM ORFICHE_TEMPS");
						if (tmpOrderControl.moveToFirst()) {

							do {
								class renkAyarla {
									public void RenkAyarla(View view) {
										if (renkTableRow[0] != null) {
											TableRow renk = renkTableRow[0];
											// Restores the previous row's own colour from its id
											// parity. Ids are assigned as child count+1, so the
											// first row has id 1, which is odd and gives DKGRAY,
											// matching the alternation below, which starts with
											// DKGRAY.
											if (renk.getId() % 2 == 0)
												renk.setBackgroundColor(
														Color.BLACK);
											else
												renk.setBackgroundColor(
														Color.DKGRAY);
										}
										renkTableRow[0] = (TableRow) view;
									}
								}

								final TableRow row = new TableRow(activity);
								row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
								row.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new renkAyarla().RenkAyarla(v);

										v.setBackgroundColor(Color.rgb(245, 92, 44));
										// Child order is 0 hidden Referans_No, 1 Fis_No, 2 date, 3
										// total, 4 hidden SALESMANREF, 5 hidden PAYDEFREF, 6
										// checkbox. So tmpOrderId receives the reference, the
										// salesman and the payment plan, in that order.
										tmpOrderId[0] =
												((TextView) row.getChildAt(0)).
														getText().toString().trim();

										tmpOrderId[1] =
												((TextView) row.getChildAt(4)).
														getText().toString().trim();

										tmpOrderId[2] =
												((TextView) row.getChildAt(5)).
														getText().toString().trim();
									}
								});

								//alternatif renk oluştur
								{
									// rowColor starts at BLACK, so the first row is DKGRAY and the
									// colours then alternate.
									if (rowColor == Color.BLACK) {
										rowColor = Color.DKGRAY;
										row.setBackgroundColor(Color.DKGRAY);
									} else {
										rowColor = Color.BLACK;
										row.setBackgroundColor(Color.BLACK);
									}
								}

								//hiddenFields
								{
									TextView tvId = new TextView(activity);
									tmp = String.valueOf(tmpOrderControl.getInt(tmpOrderControl.getColumnIndex("Referans_No")));
									// A trailing space is added to each cell's text; the click
									// handler trims it off again.
									tvId.setText(tmp + " ");
									tvId.setVisibility(TextView.GONE);
									tvId.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
									row.addView(tvId);
								}

								//table1Fields
								{

									TextView tvId = new TextView(activity);
									tvId.setText(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Fis_No")) + " ");
									tvId.setTextColor(Color.WHITE);
									tvId.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
									row.addView(tvId);

									tvId = new TextView(activity);

									try {
										SimpleDateFormat sfRead = new SimpleDateFormat("yyyy-MM-dd");
										SimpleDateFormat sfShow = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
										// Reads the yyyy-MM-dd start of Tarih and shows it as
										// dd/MM/yyyy. If parsing fails, the cell is still added,
										// empty, so the child indices stay the same.
										String dateString = sfShow.format(sfRead.parse(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Tarih"))));
										tvId.setText(dateString + " ");
									} catch (ParseException e) {
										e.printStackTrace();
									}
									tvId.setTextColor(Color.WHITE);
									tvId.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
									row.addView(tvId);

									tvId = new TextView(activity);
									tvId.setText(String.valueOf(Helper.TlNumberFormat(tmpOrderControl.getDouble(tmpOrderControl.getColumnIndex("Toplam")), false)));
									tvId.setTextColor(Color.WHITE);
									tvId.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
									row.addView(tvId);
								}
								//hiddenFields
								{
									TextView tvId = new TextView(activity);
									tmp = String.valueOf(tmpOrderControl.getInt(tmpOrderControl.getColumnIndex("SALESMANREF")));
									tvId.setText(tmp + " ");
									tvId.setVisibility(TextView.GONE);
									tvId.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
									row.addView(tvId);
								}
								//hiddenFields
								{
									TextView tvId = new TextView(activity);
									tmp = String.valueOf(tmpOrderControl.getInt(tmpOrderControl.getColumnIndex("PAYDEFREF")));
									tvId.setText(tmp + " ");
									tvId.setVisibility(TextView.GONE);
									tvId.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
									row.addView(tvId);

									CheckBox chkControl = new CheckBox(activity);
									// Each order starts out checked.
									chkControl.setChecked(true);
									row.addView(chkControl);
								}
								// The id is the row's 1-based position and drives the parity check
								// used when a selection is undone.
								row.setId(orderTable.getChildCount() + 1);
								orderTable.addView(row);
							} while (tmpOrderControl.moveToNext());
						}
						if (tmpOrderControl != null)
							tmpOrderControl.close();
					}
				}
			});
		}
		catch(Exception e){ }
		catch(OutOfMemoryError e){ }
	}
}
