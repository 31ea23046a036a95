package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Indirim;
import com.evrono.commerce.Class.tableInfo;
import java.util.ArrayList;

public class OrderEnterActivity extends Activity implements View.OnClickListener,
		myInterface.myCallback {

	int ambarId = 0;
	
	private TextView txtTarih;

	eState estate;

	vadeGun vadegun;

	Short tmpTrcode;
	

	private boolean onSaveDown = false;
	boolean riskKontrolSistem = false;
	boolean negKontrolSistem = false;
	boolean belgeKontrolSistem = false;
	boolean vadeKontrolSistem = false;

	boolean riskKontrolTamam = false;
	boolean negKontrolTamam = false;
	boolean belgeKontrolTamam = false;
	boolean KontrolluMalTamam = true;
	boolean vadeKontrolTamam = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.orderNetDiscount:
			// The rights check comes before the transmitted check, so a user without right 51 gets
			// the message either way.
			if (!TransferService.databaseadapter.RIGHTS(
					HomeActivity.userInfo.Code, 51, 0)) {
				Utils.makeText(this, "Yetkiniz Bulunmamaktad\u0131r. !!!");
				return true;
			}
			// Once the document has been transmitted, the discount and condition items are
			// consumed without doing anything.
			if (iletildi)
				return true;
			// Only one global discount is allowed. If one is already applied, a message is shown
			// instead of the dialog.
			if (gnlUygulanmis() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Net \u0130ndirim");

				final EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);

				builder.setView(input);

				builder.setPositiveButton("Tamam",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// If either value fails to parse it stays 0.0, and the check below
								// then does nothing without any message.
								Double tmpNetInd = 0.0, tmpTop = 0.0;
								try {
									tmpNetInd = Double.parseDouble(input
											.getText().toString().trim());
								} catch (Exception ex) {
								}
								try {
									tmpTop = Double
											.parseDouble(((TextView) findViewById(R.id.etNet))
													.getText().toString());
								} catch (Exception ex) {
								}
								if (tmpNetInd > 0.0 && tmpTop > 0.0) {
									ArrayList<Indirim> IskontoArray = new ArrayList<Indirim>();
									// The fixed amount is turned into a percentage of the net
									// total, e.g. 25 on a total of 200 gives 12.5.
									Double IndOrani = Helper.RoundToNearest(
											(tmpNetInd / tmpTop) * 100, 5);
									// A discount equal to or larger than the total is ignored, so
									// the discounted net stays above zero.
									if (IndOrani > 0.0 && tmpNetInd < tmpTop) {
										IskontoArray
												.add(new Indirim(
														"Gnl.\u0130ndirim",
														IndOrani, 'N',
														tmpNetInd));
										genelIndirimUygula(IskontoArray);
									}
								}
							}
						});

				builder.setNegativeButton("Vazge\u00e7",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			} else {
				Utils.makeText(this, "Genele'e indirim uygulanm\u0131\u015f !.. ");
			}
			break;

		case R.id.orderFreeDiscount:
			if (iletildi)
				return true;
			if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code,
					44, 0)) {
				new DiscountView(this, this).GetBtFree();
			} else
				Utils.makeText(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");
			break;
		case R.id.orderDefDiscount:
			if (iletildi)
				return true;
			if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code,
					34, 0)) {
				new DiscountView(this, this).GetBtDefined("GENELE");
			} else
				Utils.makeText(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");
			break;
		case R.id.orderChDiscount:
			if (iletildi)
				return true;
			if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code,
					34, 0)) {
				ArrayList<Indirim> IskontoArray = new ArrayList<Indirim>();
				Double IndOrani = TransferService.databaseadapter.getDoubleValue(
						"CLCARD", "DISCRATE",
						"DISCTYPE=0 AND LOGICALREF=?",
						new String[] { String
								.valueOf(clcard_logicalref) });
				if (IndOrani > 0.0) {
					// Existing global discount lines at the same rate are removed first, so that
					// applying the card rate again does not stack it. The rate is matched through
					// its string form.
					TransferService.databaseadapter.execSQL("DELETE FROM "
							+ new tableInfo(doc).getLineName()
							+ " WHERE LINETYPE=2"
							+ " AND GLOBTRANS=1"
							+ " AND DISCPER=" + String.valueOf(IndOrani)
							+ " AND "
							+ new tableInfo(doc).getWherename() + "="
							+ String.valueOf(ficheref));

					IskontoArray.add(new Indirim("Gnl.\u0130ndirim", IndOrani,
							'E', 0.0));
					genelIndirimUygula(IskontoArray);
				}

			} else
				Utils.makeText(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");
			break;
		case R.id.orderCampain:
			if (iletildi)
				return true;
			this.kampanya();
			break;
		case R.id.orderCampainDeleted:
			if (iletildi)
				return true;
			kampanyaTemizle();
			// onRestart is called directly so the screen reloads after the campaign lines are
			// removed.
			onRestart();
			break;
		case R.id.orderCondition:
			if (iletildi)
				return true;
			satisKosullari();
			break;
		case R.id.orderService:
			addService();
			break;
		case R.id.lastDocument:
			getLastDocument();
			break;
		case R.id.docSave:
			// Each save starts these two checks over, so a pass from an earlier save cannot carry
			// over. The belge and vade flags are not reset here; they become true only in the else
			// branches further down.
			riskKontrolTamam = false;
			negKontrolTamam = false;
			onSaveDown = true;
			Kaydet();

			// tmpTrcode is unboxed in every trcode comparison below, so it must be set before a
			// save is handled.
			if ((doc.equals("INVOICE")
					&& (tmpTrcode == 7 || tmpTrcode == 8) || (doc
						.equals("ORFICHE") && tmpTrcode == 1))) {
				ContentValues updatedDoc = new ContentValues();
				if (doc.equals("INVOICE") && (tmpTrcode == 7 || tmpTrcode == 8)) {
					updatedDoc.put("PROFILEID", estate.eTip.getValue());
				}
				updatedDoc.put("EINVOICE", estate.eDevlet.getValue());
				
				TransferService.databaseadapter.update(
						doc,
						updatedDoc,
						"LOGICALREF=?",
						new String[] { String
								.valueOf(ficheref) });
			}

			boolean err = false;
			if (TransferService.databaseadapter.getPeriodControl(DataBaseAdapter
					.parseDate(txtTarih.getText().toString(),
							Global.dateFormat.tr))) {
				err = true;
				Utils.makeText(this, "Belge Tarhi Mali D\u00f6nem d\u0131\u015f\u0131nda!");
			}
			double tmpTotal = TransferService.databaseadapter
					.getDoubleValue(doc, "NETTOTAL",
							"LOGICALREF=?", new String[] { String
									.valueOf(ficheref) });
			if (tmpTotal < 0) {
				err = true;
				Utils.makeText(this, "Belge Toplam\u0131 negatif olamaz!");
			}
			// The warehouse message appears only when neither the period check nor the total check
			// has already failed.
			if (!err && ambarId == 0) {
				err = true;
				Utils.makeText(this,
						"Ambar se\u00e7imi yap\u0131lmam\u0131\u015f, ambar yetkileri kontrol ediniz!");
			}

			if (!err) {
				String nasilOlacak = TransferService.databaseadapter
						.getNumaratorNewValue(67);
				// Numerator 67 holds the highest allowed line count. An empty or non-numeric value
				// leaves the limit at 0, which means no limit.
				if ((nasilOlacak.length() != 0)) {
					Integer maxRowCheck = 0;
					try {
						maxRowCheck = Integer.parseInt(nasilOlacak);
					} catch (Exception f) {
					}
					if (maxRowCheck > 0) {
						Short maxKayit = TransferService.databaseadapter
								.getMaxRecord(doc, ficheref);
						if (maxKayit > maxRowCheck) {
							err = true;
							Utils.makeText(
									this,
									"\u0130zin verilen sat\u0131r say\u0131s\u0131 a\u015f\u0131lm\u0131\u015f !.. Sat\u0131r say\u0131s\u0131:[ "
											+ maxRowCheck + " ] olmal\u0131");
						}
					}
				}
			}

			boolean serilotFarkliAmbar = false;
			boolean serilotMiktarFarkli = false;
			if (!err && !doc.equals("ORFICHE")) {
				int tmpBelgeAmbari = 0, tmpInvenno = 0;
				Short tmptracktype = 0;
				double dbAmount = 0.0, tmpAmount = 0.0;
				Cursor rows = TransferService.databaseadapter
						.getRecords("STLINE",
								"LINETYPE IN (0,5) AND "
										+ new tableInfo(doc)
												.getWherename() + "=?",
								new String[] { String
										.valueOf(ficheref) });
				// For serial or lot tracked items (TRACKTYPE 1 or 2), the SLTRANS amounts for the
				// line must add up to exactly the line amount. The SLTRANS warehouse must also
				// equal the document's SOURCEINDEX. If any lookup throws, that row is skipped.
				if (rows.moveToFirst()) {
					do {
						try {
							tmptracktype = TransferService.databaseadapter
									.getShortValue(
											"ITEMS",
											"TRACKTYPE",
											"LOGICALREF=?",
											new String[] { String
													.valueOf(rows.getInt(rows
															.getColumnIndex("STOCKREF"))) });
							if (tmptracktype == 1 || tmptracktype == 2) {
								tmpBelgeAmbari = TransferService.databaseadapter
										.getIntValue(
												doc,
												"SOURCEINDEX",
												"LOGICALREF=?",
												new String[] { String
														.valueOf(ficheref) });
								dbAmount = rows.getDouble(rows
										.getColumnIndex("AMOUNT"));
								tmpAmount = TransferService.databaseadapter
										.getDoubleValue(
												"SLTRANS",
												"IFNULL(SUM(AMOUNT),0)",
												"STFICHEREF=? AND STTRANSREF=? AND ITEMREF=?",
												new String[] {
														String
																.valueOf(ficheref),
														String.valueOf(rows
																.getInt(rows
																		.getColumnIndex("LOGICALREF"))),
														String.valueOf(rows
																.getInt(rows
																		.getColumnIndex("STOCKREF"))) });
								tmpInvenno = TransferService.databaseadapter
										.getShortValue(
												"SLTRANS",
												"INVENNO",
												"STFICHEREF=? AND STTRANSREF=? AND ITEMREF=?",
												new String[] {
														String
																.valueOf(ficheref),
														String.valueOf(rows
																.getInt(rows
																		.getColumnIndex("LOGICALREF"))),
														String.valueOf(rows
																.getInt(rows
																		.getColumnIndex("STOCKREF"))) })
										.shortValue();
								if (tmpAmount != dbAmount) {
									err = true;
									serilotMiktarFarkli = true;
								}
								if (tmpInvenno != tmpBelgeAmbari) {
									err = true;
									serilotFarkliAmbar = true;
								}
							}
						} catch (Exception myx) {
						}
					} while (rows.moveToNext());
				}
				rows.close();
				if (err) {
					if (serilotMiktarFarkli)
						Utils.makeText(
								this,
								"Seri/Lot ili\u015fkilendirilmemi\u015f sat\u0131rlar var !");
					if (serilotFarkliAmbar)
						Utils.makeText(
								this,
								"Seri/Lot Ambar\u0131yla != Belge Ambar\u0131  farkl\u0131 !");
				}
			}

			String tmpOnayTarihi = TransferService.databaseadapter
					.getStringValue("BS_TERMINAL_WORKINFO",
							TransferService.databaseadapter.getWorkValueName(),
							"MESSAGE_NUM=?", new String[] { String.valueOf(52) })
					.trim();
			// The approval date is stored without a time, so midnight is appended before parsing.
			// Documents dated before that day are rejected. This check runs even when an earlier
			// check already failed.
			if (tmpOnayTarihi.length() > 0) {
				if (DataBaseAdapter.parseDate(txtTarih.getText()
						.toString(), Global.dateFormat.tr).getTime() < DataBaseAdapter
						.parseDate(tmpOnayTarihi + " 00:00:00",
								Global.dateFormat.def).getTime()) {
					err = true;
					Utils.makeText(this, "Onay Tarihinden \u00d6ncesine Kay\u0131t Giremezsiniz !!");
				}
			}

			// The trcode here is read from the stored record, while the other checks use
			// tmpTrcode.
			Short Dociden = TransferService.databaseadapter.getShortValue(
					doc, "TRCODE", "LOGICALREF=?", new String[] { String
							.valueOf(ficheref) });

			if (!err
					&& (((doc.contains("INVOICE") || doc.contains("STFICHE")) && (Dociden == 6
							|| Dociden == 7 || Dociden == 8 || Dociden == 61)) || (doc
							.contains("ORFICHE") && tmpTrcode == 1))) {
				Cursor rows = TransferService.databaseadapter.getRecords(
						new tableInfo(doc).getLineName(), "LINETYPE=0 AND "
								+ new tableInfo(doc).getWherename() + "=?",
						new String[] { String.valueOf(ficheref) });
				if (rows.moveToFirst()) {
					do {
						Integer tmpVariantlimi = TransferService.databaseadapter
								.getIntValue(
										"ITEMS",
										"CANCONFIGURE",
										"LOGICALREF=?",
										new String[] { String.valueOf(rows
												.getInt(rows
														.getColumnIndex("STOCKREF"))) });
						// Items with CANCONFIGURE 1 must have a variant on every line. A single
						// line without one fails the save.
						if (tmpVariantlimi.equals(1)) {
							if (rows.getInt(rows.getColumnIndex("VARIANTREF")) == 0) {
								err = true;
							}
						}
					} while (rows.moveToNext());
				}
				rows.close();
				if (err)
					Utils.makeText(this, "Variant\u0131 olmayan sat\u0131rlar var!");
			}

			Boolean timeOnay = TransferService.databaseadapter.getHourse();
			if (!err && !timeOnay) {
				err = true;
				Utils.makeText(this, "Mesai saatleri d\u0131\u015f\u0131nda i\u015flem yap\u0131lamaz!");
			}

			if (!err
					&& (((doc.contains("INVOICE") || doc.contains("STFICHE")) && (Dociden == 6
							|| Dociden == 7 || Dociden == 8)) || (doc
							.contains("ORFICHE") && tmpTrcode == 1))) {
				// vadeKontrolSistem is only ever set to true here, so once a document has payment
				// days it stays set for later saves.
				if (vadegun.getGun() != 0) {
					vadeKontrolSistem = true;
				}

				if (vadeKontrolSistem) {
					vadeKontrol();
				}
			} else {
				vadeKontrolTamam = true;
			}

			boolean sipNegKontrol = false;
			if (!err && doc.contains("ORFICHE") && tmpTrcode == 1) {
				String tmpOrderNegativChech = TransferService.databaseadapter
						.getStringValue(
								"BS_TERMINAL_WORKINFO",
								TransferService.databaseadapter.getWorkValueName(),
								"MESSAGE_NUM=?",
								new String[] { String.valueOf(58) }).trim();
				// Work value 58 turns on the negative stock check for orders when it contains
				// "EVET".
				if (tmpOrderNegativChech != null
						&& tmpOrderNegativChech.length() > 0 && tmpOrderNegativChech.toUpperCase().contains("EVET"))
					sipNegKontrol = true;
			}

			// If the document does not qualify, or an earlier check failed, the flag is marked
			// done so it does not hold anything back.
			if (!err
					&& (tmpTrcode == 6 || tmpTrcode == 7
							|| tmpTrcode == 8 || tmpTrcode == 25 || sipNegKontrol)) {
				if (negKontrolSistem) {
					negatifStokKontrol();
				}
			} else {
				negKontrolTamam = true;
			}

			if (!err
					&& (tmpTrcode == 7 || tmpTrcode == 8 || (doc
							.contains("ORFICHE") && tmpTrcode == 1))) {
				if (riskKontrolSistem) {
					riskkontrol();
				}
			} else {
				riskKontrolTamam = true;
			}

			if (!err && (tmpTrcode == 7 || tmpTrcode == 8)) {
				if (belgeKontrolSistem) {
					islenmemisBelgekontrol();
				}
			} else {
				belgeKontrolTamam = true;
			}

			// Work value 59 is a minimum sale total. An empty value, a non-numeric value or 0
			// disables the check. This is reached only while err is false, so the else branch
			// leaves err unchanged.
			if (!err && (tmpTrcode == 7 || tmpTrcode == 8)) {
				String tmpMinAmount = TransferService.databaseadapter
						.getWorkValue(59);
				if (!tmpMinAmount.isEmpty()) {
					if (Helper.isNumeric(tmpMinAmount)) {
						Double minimumAmount = Double.valueOf(tmpMinAmount);
						if (minimumAmount != 0) {
							if (tmpTotal < minimumAmount) {
								err = true;
							} else {
								err = false;
							}
							if (err)
								Utils.makeText(
										this,
										"Minimum Sat\u0131\u015f Tutar\u0131 Alt\u0131nda Sat\u0131\u015f Yapamazs\u0131n\u0131z.");
						}
					}
				}
			}

			// This flag is reset on every save. It becomes false only for receipts or dispatches
			// (trcode 1 or 8) that have at least one line linked to an order.
			KontrolluMalTamam = true;
			if (!err
					&& (doc.contains("STFICHE") || doc
							.contains("INVOICE"))
					&& (tmpTrcode == 1 || tmpTrcode == 8)
					&& TransferService.databaseadapter
							.getIntValue("STLINE", "LOGICALREF",
									new tableInfo(doc).getWherename()
											+ "=? AND ORDFICHEREF<>0",
									new String[] { String.valueOf(ficheref) }) != 0) {
				KontrolluMalTamam = false;
				kontrolluMalKabulCikisVoid();
			}

			// Nothing is sent if any check above failed. Each check shows its own message.
			if (!err)
				gonder();
			break;
		case R.id.orderControlTransfer:
			boolean devam = false;
			String trcodestr = "";
			// trcode 1 is paired with order type "2" and trcode 8 with order type "1". Any other
			// document type stops here with a message.
			if ((doc.contains("STFICHE") || doc.contains("INVOICE"))
					&& tmpTrcode == 1) {
				trcodestr = "2";
				devam = true;
			}

			if ((doc.contains("STFICHE") || doc.contains("INVOICE"))
					&& tmpTrcode == 8) {
				trcodestr = "1";
				devam = true;
			}
			if (!devam) {
				Utils.makeText(
						this,
						"Belge T\u00fcr\u00fc uygun de\u011fil !!!, Al\u0131\u015f veya Sat\u0131\u015f \u0130rsaliyesi olmal\u0131");
				return true;
			}
			if ((doc.contains("STFICHE") || doc.contains("INVOICE"))
					&& (tmpTrcode == 1 || tmpTrcode == 8))
				addOrder(trcodestr);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * This callback applies the discount it is given. A null result, as when nothing was chosen,
	 * is ignored.
	 */
	@Override
	public void run(Object data) {
		if (data != null)
			genelIndirimUygula(data);
	}

	int clcard_logicalref, ficheref;

	boolean iletildi = false;

	String doc = null;

}
