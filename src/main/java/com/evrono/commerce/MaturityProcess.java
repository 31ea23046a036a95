/*
 * Lists the current customer's open debit transactions from TEMP_PAYTRANS and works out whether
 * the maturity limits held in activity.vadegun are exceeded. getMaturity first sums the credit
 * rows (SIGN=1), then walks the debit rows (SIGN=0) in date order and uses up that sum against
 * them oldest first. Each debit left open becomes one JSON row keyed by the names in columInfos,
 * with a running balance. The rows and the overdue flag go back in a miniInfo, and
 * OverdueDetailView can display those rows.
 */
package com.evrono.commerce;

import android.database.Cursor;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.columInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Maturity calculation used by OrderEnterActivity
class MaturityProcess {
	/**
	 * Owning screen; supplies the miniInfo instance and the vadegun limits checked below.
	 */
	final OrderEnterActivity activity;
	/**
	 * Column definitions; the first seven names are used, in order, as the keys of each JSON row.
	 */
	final List columInfos;

	MaturityProcess(
			OrderEnterActivity activity,
			List list) {
		this.activity = activity;
		columInfos = list;
	}

	public OrderEnterActivity.miniInfo getMaturity()
	{
		OrderEnterActivity.miniInfo mInfo = activity.new miniInfo();

		JSONArray satirlar = new JSONArray();
		boolean tmpVadeFound = false;
		try
		{
			boolean YpbRadio = true,RdRadio = false;
			String islemturu = "";
			double TahsilatToplami = 0,montTotal,bakiye = 0;
			Boolean reportrateyok = false;
			String tableName = "TEMP_PAYTRANS";

			try {
				String totalsql = "";

				if (YpbRadio)
					totalsql = "SUM(CASE WHEN TRCURR = 0 THEN TOTAL WHEN TRCURR >= 1 THEN TOTAL*TRRATE END) AS TOTAL";

				if (RdRadio)
					totalsql = "SUM(CASE WHEN TRCURR = 0 THEN TOTAL/REPORTRATE WHEN TRCURR >= 1 THEN (TOTAL*TRRATE)/REPORTRATE END) AS TOTAL";

				// Total of all credit rows, with foreign-currency amounts multiplied by their
				// TRRATE.
				Cursor rrr = TransferService.databaseadapter.getCursor("SELECT " + totalsql + " FROM " + tableName + " WHERE (SIGN=1)");
				if (rrr.moveToFirst())
					TahsilatToplami = rrr.getDouble(rrr.getColumnIndex("TOTAL"));
				rrr.close();

			} catch (Exception ex) {
				// If the sum query fails, nothing counts as paid, so every debit row stays open.
				TahsilatToplami = 0;
			}

			montTotal = 0d;
			String Fieldsql = "";

			if (YpbRadio)
				Fieldsql = "CASE WHEN TRCURR = 0 THEN TOTAL WHEN TRCURR >= 1 THEN TOTAL*TRRATE END AS TOTAL";

			if (RdRadio)
				Fieldsql = "CASE WHEN TRCURR = 0 THEN TOTAL/REPORTRATE WHEN TRCURR >= 1 THEN (TOTAL*TRRATE)/REPORTRATE END AS TOTAL";

			String siralama = "ORDER BY DATE_";

			try {
				HashMap h = new HashMap();
				h.put("message_num1", 65);
				// Numerator setting 65: if its value contains "0", rows are ordered by PROCDATE
				// instead of DATE_, which changes which debits the credits close first.
				if(TransferService.databaseadapter.getNumaratorValue(h).contains("0")) siralama = "ORDER BY PROCDATE";
			}catch (Exception ex){}

			Cursor rr = TransferService.databaseadapter.getCursor("SELECT CARDREF, DATE_, MODULENR, SIGN, TRCODE, PROCDATE, TRCURR, TRRATE, REPORTRATE,CLOSINGRATE," + Fieldsql + " FROM " + tableName + " WHERE (SIGN=0) " + siralama);
			try {
			if (rr.moveToFirst())
			{
				do {

					boolean kapatildi = false;String aciklama = "";
					double tutar =  rr.getDouble(rr.getColumnIndex("TOTAL"));

					if (RdRadio)
						if (rr.getDouble(rr.getColumnIndex("reportrate")) == 0) {
							reportrateyok = true;
						}

					// Credits are used up oldest first. For example, with credits of 150 and
					// debits of 100 and 80, the first debit closes and 50 is left; the second
					// debit drops to 30 and the credit sum drops to 0.
					if (TahsilatToplami >= tutar) {
						TahsilatToplami -= tutar;
						kapatildi = true;
					}
					else if (TahsilatToplami > 0 && TahsilatToplami < tutar) { tutar -= TahsilatToplami; TahsilatToplami = 0; }

					if (!kapatildi && !reportrateyok) {

						//MODULENR=5
						if (rr.getShort(rr.getColumnIndex("MODULENR")) == 5)
							switch (rr.getShort(rr.getColumnIndex("TRCODE"))) {
								case 3://Borç Dekontu
									islemturu = "Borç Dekontu";
									break;
								case 14://Açılış Fişi
									islemturu = "Açılış İşlemi";
									aciklama = "Önceki Dönemden Devir";
									break;
								default:
									break;
							}

						//MODULENR=4
						if (rr.getShort(rr.getColumnIndex("MODULENR")) == 4)
							switch (rr.getShort(rr.getColumnIndex("TRCODE"))) {
								case 7://Perakende Satış Faturası
									islemturu = "Perakende Satış Faturası";
									break;
								case 8://Toptan Satış Faturası
									islemturu = "Toptan Satış Faturası";
									break;
								case 9://Verilen Hizmet Faturası
									islemturu = "Verilen Hizmet Faturası";
									break;
								default:
									break;
							}

						Date dtVade = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rr.getString(rr.getColumnIndex("DATE_")));

						Date dtSistem = new Date();

						// Days from now to DATE_; the integer division truncates toward zero, so a
						// due date 2.5 days past gives -2, and a negative value means overdue.
						long tsGunFarki = (dtVade.getTime() - dtSistem.getTime()) / (1000 * 60 * 60 * 24);

						// Running total of the open amounts, shown with " (B)" in each row.
						bakiye += tutar;

						JSONObject satir = new JSONObject();
						try {
							satir.put(((columInfo) columInfos.get(0)).name, DataBaseAdapter.getDateFromView(rr.getString(rr.getColumnIndex("DATE_")), Global.dateFormat.def, Global.dateFormat.tr).substring(0,10));
							satir.put(((columInfo) columInfos.get(1)).name, DataBaseAdapter.getDateFromView(rr.getString(rr.getColumnIndex("PROCDATE")), Global.dateFormat.def, Global.dateFormat.tr).substring(0,10));
							satir.put(((columInfo) columInfos.get(2)).name, tsGunFarki);
							satir.put(((columInfo) columInfos.get(3)).name, islemturu);
							satir.put(((columInfo) columInfos.get(4)).name, Helper.TlNumberFormat(tutar, false));
							satir.put(((columInfo) columInfos.get(5)).name, Helper.TlNumberFormat(bakiye, false) + " (B)");
							satir.put(((columInfo) columInfos.get(6)).name, aciklama);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						satirlar.put(satir);

						// Check mode 0 tests each row on its own: the row is flagged when its
						// overdue days reach getGun and the running balance has reached
						// getMinTutar.
						if(activity.vadegun.getGun() != 0 && activity.vadegun.getKontrolSekli() == 0 && tsGunFarki < 0)
							if(tsGunFarki * -1 >= activity.vadegun.getGun() && bakiye >= activity.vadegun.getMinTutar())
								tmpVadeFound = true;

						// Work setting 64 containing "EVET" turns on a month-based check, which
						// ignores the day limit.
						if(TransferService.databaseadapter.getWorkValue(64).contains("EVET")) {
							Calendar calProcDate = Calendar.getInstance();
							calProcDate.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rr.getString(rr.getColumnIndex("PROCDATE"))));

							// Month index, year*12+month; a PROCDATE two or more months from the
							// current month counts toward montTotal, while one month apart does
							// not.
							int monthLogo = calProcDate.get(Calendar.YEAR) * 12 + calProcDate.get(Calendar.MONTH) + 1;
							Calendar calNow = Calendar.getInstance();
							int montCurr = calNow.get(Calendar.YEAR) * 12 + calNow.get(Calendar.MONTH) + 1;
							if (monthLogo != montCurr && Math.abs(monthLogo - montCurr) > 1)
								montTotal += tutar;

							if (monthLogo != montCurr && Math.abs(monthLogo - montCurr) > 1)
								if (montTotal >= activity.vadegun.getMinTutar()) {
									tmpVadeFound = true;
									// Message type 1 marks that the flag came from the month-based
									// check.
									activity.vadegun.setMsgType((byte) 1);
								}
						}

					}

				} while (rr.moveToNext());
			}
			} finally {
			if (rr != null)
				rr.close();
			}

			if (bakiye != 0 ) {
				Double ortvade = 0d;
				try {
					for (int i = 0; i < satirlar.length(); i++) {
						// Weighted average of days by amount: each row's "col3" value times its
						// "col5" amount, divided by the balance. The amount text is converted back
						// from display form by removing non-breaking spaces (char 160) and '.'
						// separators and turning ',' into '.', so "1.234,50" becomes 1234.50.
						ortvade += Double.valueOf(satirlar.getJSONObject(i).getString("col3").trim()) * Double.valueOf(satirlar.getJSONObject(i).getString("col5").replace(String.valueOf((char) 160), "").trim().replace(".", "").replace(',', '.')) / bakiye;
					}
				} catch (Exception ex) {
				}

				// Check mode 1 tests the weighted average instead of each row.
				if (activity.vadegun.getGun() != 0 && activity.vadegun.getKontrolSekli() == 1 && ortvade < 0)
					if (ortvade * -1 >= activity.vadegun.getGun() && bakiye >= activity.vadegun.getMinTutar())
						tmpVadeFound = true;
			}

		} catch (Exception exh) {}

		// An exception anywhere above still returns the flag and the rows collected up to that
		// point.
		mInfo.retvalue = tmpVadeFound;
		mInfo.jarr = satirlar;
		return mInfo;
	 }
}
