/*
 * Shows one customer's card and lets the user query the customer's accounts on five tabs: card
 * details, account movements, open-item collection detail, documents and a picture. Most buttons
 * send a SQL Server query to MyTask together with a local temporary table name. The completion
 * listener reads that table back through getView, which turns each row into a JSONObject keyed
 * col1, col2 and so on. RaporlaTools then draws those objects as TableLayout rows. Around the
 * extract, collection-detail and document-line queries, TransferService.alGonder is set false and
 * set back to true in the completion listener. Clicking a movement row opens its document lines
 * through SatirGoster, and the documents tab lists local fiches through myAdapter, whose context
 * menu sends, deletes or prints them.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.evrono.commerce.Class.Filter;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Global.TableNames;
import com.evrono.commerce.Class.Global.eTableName;
import com.evrono.commerce.Class.IconClass;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.MenuClass;
import com.evrono.commerce.Class.MenuView;
import com.evrono.commerce.Class.columInfo;
import com.evrono.commerce.Class.trType;
import com.evrono.commerce.Class.viewDocument;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.evrono.commerce.TransferService.databaseadapter;

/**
 * Implements myCallback so that MenuView can hand the picked menu entry back through run.
 */
public class CustomerInfoActivity extends Activity implements myInterface.myCallback {
    /**
     * Created by docList for the current etablename. onContextItemSelected reads the chosen
     * document from it at listPosition, and onDestroy clears it.
     */
    private myAdapter myadapter;
    ListView list;

    /**
     * Both hold the raw spinner text. divCode filters the balance query and ReptdivCode filters
     * the extract query; the constructor's "-1" means no BRANCH condition until a branch is
     * picked.
     */
    String divCode, ReptdivCode;
    /**
     * Period number chosen in spPeriod, first set to the active period. It becomes the
     * two-character period part of the table names in the extract and document-line queries.
     */
    int periodNr;

    private TextView txtTarih1;
    private TextView txtTarih2;
    /**
     * Filled from the current date each time a date picker opens, and used only as that picker's
     * starting date.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;

    TabHost tabHost;

    /**
     * Document type picked in spListe. It decides which local table docList lists, which status
     * the adapter looks up and which branch the context menu takes.
     */
    eTableName etablename;
    int kolonSayisi = 0;
    TableLayout tlHareketler, tlAyrintili;
    TableRow renkTableRow;
    /**
     * tvId is a running view id handed to every header and data cell and is never reset. otoID
     * numbers the rows of one report and restarts at 1 in getView. clcard_logicalref is the
     * customer reference from the starting intent.
     */
    int tvId = 0, otoID = 1, clcard_logicalref;
    String clcard_definition_;

    /**
     * Position of the document whose menu icon was tapped. A long-press context menu overwrites it
     * with the adapter position.
     */
    Integer listPosition = -1;

    /**
     * Starts with the "-1" sentinel so the extract query adds no branch condition before the
     * report branch spinner reports a choice.
     */
    public CustomerInfoActivity() {
        ReptdivCode = "-1";
    }

    /**
     * Fills the report branch spinner from getReptDiv and stores the chosen item's text in
     * ReptdivCode for the extract query.
     */
    private void setViews() {
        Spinner spReptDivCode = findViewById(R.id.spReptBranch);
        ArrayAdapter<String> adReptDivCode = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                databaseadapter.getReptDiv());
        adReptDivCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spReptDivCode.setAdapter(adReptDivCode);

        spReptDivCode.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        ReptdivCode = (parent.getAdapter().getItem(pos)).toString();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                }
        );
    }

    /**
     * A null filter clears any tint. Otherwise a LightingColorFilter with add 0 multiplies each
     * RGB channel of the background by the matching channel of filter, so 0xFF808080 roughly
     * halves the brightness.
     */
    private void setColorFilter(View v, Integer filter)
    {

        if (filter == null)
            v.getBackground().clearColorFilter();
        else
        {
            LightingColorFilter darken = new LightingColorFilter(filter, 0);
            v.getBackground().setColorFilter(darken);
        }

        v.getBackground().invalidateSelf();
    }

    /**
     * Rebuilds one report from a local temp table chosen by tmp. TEMP_PAYTRANS fills tlAyrintili,
     * TEMP_CLFLINE fills tlHareketler, and TEMP_GNTOTCL fills the two balance labels from
     * tmpSorgu. Any other tmp only clears the tables.
     */
    public void getView(String tmp, String tmpSorgu){
        // Restarting otoID makes the key column and the row ids used by RenkAyarla for striping
        // start at 1. Both tables are cleared so a report from the other tab does not stay on
        // screen.
        otoID=1;
        tlHareketler.removeAllViews();
        tlAyrintili.removeAllViews();

        try {
            // Open-item view. Collections (SIGN=1) are pooled into one total, and the pool then
            // closes debt rows (SIGN=0) in order. Only the open, or partly open, remainder of each
            // debt is listed.
            if (tmp.equals("TEMP_PAYTRANS")) {
                // Each columInfo gives a header text, the JSON key the row objects use, a width
                // where 0 hides the column, and a right-align flag. RaporlaTools reads the cells
                // by key in this list order.
                List<columInfo> columInfos = new ArrayList<>();
                columInfos.add(new columInfo("Vade Tarihi", "col1", 120, false, ""));
                columInfos.add(new columInfo("İşlem Tarihi", "col2", 120, false, ""));
                columInfos.add(new columInfo("Gün", "col3", 150, false, ""));
                columInfos.add(new columInfo("İşlem Türü", "col4", 130,  false, ""));
                columInfos.add(new columInfo("Tutar", "col5", 130, true, ""));
                columInfos.add(new columInfo("Bakiye", "col6", 220,  true, ""));
                columInfos.add(new columInfo("Açıklama", "col7", 220,  false, ""));

                JSONArray satirlar = new JSONArray();
                DataBaseAdapter.getDateFromView(txtTarih1.getText().toString(), Global.dateFormat.tr, Global.dateFormat.def);


                RadioButton ypbRadio = findViewById(R.id.ypb);
                RadioButton rdRadio  = findViewById(R.id.rd);

                JSONObject satir;

                // TahsilatToplami is the pool of collected money, bakiye the running open total,
                // and reportrateyok marks a missing report currency rate in rd mode.
                double TahsilatToplami = 0;
                String islemturu = "";
                double bakiye  = 0;
                Boolean reportrateyok=false;
                double tutar;
                String aciklama="";


                String tableName = "TEMP_PAYTRANS";
                Cursor rr = null;
                try{
                    String totalsql = "";
                    // The radio buttons pick the currency of every amount. TRCURR 0 keeps TOTAL,
                    // while a foreign row is multiplied by TRRATE. In rd mode the result is then
                    // divided by REPORTRATE, so TOTAL 10 with TRRATE 30 gives 300, or 15 when
                    // REPORTRATE is 20.
                    if(ypbRadio.isChecked()){ totalsql = "SUM(CASE WHEN TRCURR = 0 THEN TOTAL WHEN TRCURR >= 1 THEN TOTAL*TRRATE END) AS TOTAL";}
                    if(rdRadio.isChecked()){ totalsql  = "SUM(CASE WHEN TRCURR = 0 THEN TOTAL/REPORTRATE WHEN TRCURR >= 1 THEN (TOTAL*TRRATE)/REPORTRATE END) AS TOTAL";}
                    // Sums all collection rows in the chosen currency into one value, read back
                    // through the TOTAL alias.
                    Cursor rrr = databaseadapter.getCursor("SELECT "+totalsql+" FROM " + tableName + " WHERE (SIGN=1)" );
                    if (rrr.moveToFirst()) {
                        TahsilatToplami = rrr.getDouble(rrr.getColumnIndex("TOTAL"));
                    }
                    rrr.close();
                }catch (Exception e){
                    // A failed sum is treated as no collections, so every debt row is then listed
                    // at its full amount.
                    TahsilatToplami =0;
                }

                try {
                    String Fieldsql  = "";
                    if(ypbRadio.isChecked()){ Fieldsql = "CASE WHEN TRCURR = 0 THEN TOTAL WHEN TRCURR >= 1 THEN TOTAL*TRRATE END AS TOTAL";}
                    if(rdRadio.isChecked()){ Fieldsql  = "CASE WHEN TRCURR = 0 THEN TOTAL/REPORTRATE WHEN TRCURR >= 1 THEN (TOTAL*TRRATE)/REPORTRATE END AS TOTAL";}
                    // Debt rows are matched in DATE_ order. When the value of numerator 65
                    // contains "0" they are ordered by PROCDATE instead, and a failure reading it
                    // keeps DATE_.
                    String siralama = "ORDER BY DATE_";
                    try {
                        HashMap h = new HashMap<>();
                        h.put("message_num1", 65);
                        if (databaseadapter.getNumaratorValue(h).contains("0")){
                            siralama = "ORDER BY PROCDATE";
                        }
                    }catch (Exception ignored ){}
                    // Fieldsql converts each row the same way as the pool sum, so the pool and the
                    // row amounts are in one currency.
                    rr = databaseadapter.getCursor(
                            "SELECT CARDREF, DATE_, MODULENR, SIGN, TRCODE, PROCDATE, TRCURR, TRRATE, REPORTRATE,CLOSINGRATE," + Fieldsql + " FROM " + tableName + " WHERE (SIGN=0) " + siralama
                            );
                    if (rr.moveToFirst()) {
                        do {
                            Boolean kapatildi=false;
                            aciklama="";
                            // tutar is the row's converted amount, and the pool is subtracted from
                            // it below.
                            tutar   = rr.getDouble(rr.getColumnIndex("TOTAL"));
                            if(rdRadio.isChecked()){
                                // Once a row with REPORTRATE 0 is seen in rd mode, reportrateyok
                                // stays true for the rest of the loop. That row and every later
                                // row are then left out of the list, though they still draw from
                                // the pool.
                                if (rr.getDouble(rr.getColumnIndex("REPORTRATE"))==0){reportrateyok = true;}
                            }

                            // Example: with a pool of 150 and debts of 100 then 80, the first row
                            // is fully covered (pool 50, row hidden). The second is shown as 30
                            // and the pool drops to 0, and every later row appears at its full
                            // amount.
                            if (TahsilatToplami >= tutar){
                                TahsilatToplami -= tutar;
                                kapatildi = true;
                            } else {
                                if (TahsilatToplami > 0 && TahsilatToplami < tutar) {
                                    tutar = tutar - TahsilatToplami;
                                    TahsilatToplami = 0;
                                }
                            }

                            // Labels are set only for MODULENR 5 with TRCODE 3 or 14 and for
                            // MODULENR 4 with TRCODE 7, 8 or 9. islemturu is declared outside the
                            // loop and is not cleared per row, while aciklama is.
                            if (!kapatildi && !reportrateyok ){
                                if(rr.getShort(rr.getColumnIndex("MODULENR"))==5){
                                    switch (rr.getShort(rr.getColumnIndex("TRCODE"))) {
                                        case 3:
                                            islemturu ="Borç Dekontu";
                                            break;
                                        case 14:
                                            islemturu ="Açılış İşlemi";
                                            aciklama="Önceki Dönemden Devir";
                                            break;
                                    }
                                }
                                if(rr.getShort(rr.getColumnIndex("MODULENR"))==4){
                                    switch (rr.getShort(rr.getColumnIndex("TRCODE"))) {
                                        case 7:
                                            islemturu ="Perakende Satış Faturası";
                                            break;
                                        case 8:
                                            islemturu ="Toptan Satış Faturası";
                                            break;
                                        case 9:
                                            islemturu ="Verilen Hizmet Faturası";
                                            break;
                                    }
                                }
                                // DATE_ must be in yyyy-MM-dd HH:mm:ss form. A ParseException goes
                                // to the outer catch, which closes the cursor and draws no rows.
                                Date dtVade = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rr.getString(rr.getColumnIndex("DATE_")));
                                Date dtSistem = new Date();
                                // Days until the due date: positive ahead, negative when overdue.
                                // Long division truncates toward zero, so 36 hours ahead gives 1
                                // and 36 hours behind gives -1.
                                long tsGunFarki = (dtVade.getTime() - dtSistem.getTime()) / (24 * 60 * 60 * 1000);
                                // bakiye accumulates only listed amounts, so the last row's Bakiye
                                // equals the sum of the Tutar column.
                                bakiye += tutar;
                                satir = new JSONObject();
                                try {
                                    // Dates are converted from database form to display form, and
                                    // only the first ten characters are kept, so the time part is
                                    // dropped.
                                    satir.put(columInfos.get(0).name,DataBaseAdapter.getDateFromView(rr.getString(rr.getColumnIndex("DATE_")),Global.dateFormat.def,Global.dateFormat.tr).substring(0,10));
                                    satir.put(columInfos.get(1).name,DataBaseAdapter.getDateFromView(rr.getString(rr.getColumnIndex("PROCDATE")),Global.dateFormat.def,Global.dateFormat.tr).substring(0,10));
                                    satir.put(columInfos.get(2).name,tsGunFarki);
                                    satir.put(columInfos.get(3).name,islemturu);
                                    satir.put(columInfos.get(4).name, Helper.TlNumberFormat(tutar,false));
                                    satir.put(columInfos.get(5).name, Helper.TlNumberFormat(bakiye,false)+" (B)" );
                                    satir.put(columInfos.get(6).name, aciklama);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                satirlar.put(satir);
                            }
                        } while (rr.moveToNext());
                    }
                    if(rr != null)
                        rr.close();

                    // The weighted average runs only for a non-zero open total, which also keeps
                    // the division inside the loop off zero.
                    if (bakiye != 0 ){
                        Double ortvade = 0.0;
                        try {
                            for (int i = 0; i < satirlar.length(); i++) {
                                // Each row adds days × amount / bakiye, read back from the
                                // formatted cells. Non-breaking spaces and dots are stripped and
                                // the comma becomes the decimal point, so "1.234,50" reads as
                                // 1234.50. Example: 30 days on 100 and 60 days on 200 with bakiye
                                // 300 give 10 + 40 = 50. A parse failure ends the loop and keeps
                                // the partial sum.
                                ortvade +=  (Double.valueOf(satirlar.getJSONObject(i).getString("col3").trim()) * Double.valueOf(satirlar.getJSONObject(i).getString("col5").replace(String.valueOf('\u00A0'), "").trim().replace(".", "").replace(',', '.')) / bakiye);
                            }
                        }catch (Exception ignored ){}

                        TextView ort = findViewById(R.id.textViewOrt);
                        ort.setTypeface(null, Typeface.BOLD);
                        // The average is cut to whole days and added to today's date to give the
                        // expected collection date, for example 50 days from today.
                        ort.setText("Ortalama Gün: "+ ortvade.intValue()  + " Tarih " + new SimpleDateFormat("dd/MM/yyyy").format(Utils.DateUtil.addDays(new Date(),ortvade.intValue()) ));

                    }
                    if (reportrateyok) {
                    }


                    // With no open rows RaporlaTools is not called, so the tab stays empty with no
                    // header and no row-count toast.
                    if (satirlar.length() != 0) {
                        RaporlaTools(columInfos, satirlar, tlAyrintili);
                    }
                } catch (Exception errr){
                    // A failure after the pool is computed closes the cursor and draws nothing. In
                    // rd mode it also warns that some rows have no report currency rate.
                    if (rr != null) rr.close();
                    if(rdRadio.isChecked()){
                        Utils.makeText(CustomerInfoActivity.this,"Raporlama Dövizi girilmemiş satırlar var !..");
                    }
                }
            }
            // Account extract. TEMP_CLFLINE holds every movement up to the end date, so rows
            // before the start date are folded into one carried-forward line. Rows from the start
            // date onward are listed, each with a running balance.
            if (tmp.equals("TEMP_CLFLINE")){

                List<columInfo> columInfos = new ArrayList<>();
                columInfos.add(new columInfo("Tarih", "col1", 120, false, ""));
                columInfos.add(new columInfo("İşlem No", "col2", 120, false, ""));
                columInfos.add(new columInfo("Türü", "col3", 150,  false, ""));
                columInfos.add(new columInfo("Tutar", "col4", 130,  true, ""));
                columInfos.add(new columInfo("Bakiye", "col5", 130,  true, ""));
                columInfos.add(new columInfo("Açıklama", "col6", 220,  false, ""));
                // Width 0 hides these two columns. They carry SOURCEFREF and MODULENR, which
                // SatirGoster reads back as the row's children at index 7 and 8.
                columInfos.add(new columInfo("Sourceref", "col7", 0,  false, ""));
                columInfos.add(new columInfo("modelenr", "col8", 0,  false, ""));
                JSONArray satirlar = new JSONArray();
                // The picked dates are converted from display form to database form so they
                // compare with DATE_ in the WHERE clauses below.
                String begdatetime = DataBaseAdapter.getDateFromView(txtTarih1.getText().toString(), Global.dateFormat.tr, Global.dateFormat.def);
                String enddatetime = DataBaseAdapter.getDateFromView(txtTarih2.getText().toString(), Global.dateFormat.tr, Global.dateFormat.def);

                JSONObject satir;
                Cursor tmpDataRow;

                // ypbBorc and ypbAlacak start as the debit and credit before the start date and
                // keep growing through the list, so every listed balance includes the
                // carried-forward amount.
                double ypbBorc=0,ypbAlacak=0;
                String ypbirimi  = "";
                String ypbbakiye = "";
                String tmpSign;
                Byte tekrar = 0;
                tekrar = 0;

                // Stays true unless the opening debit and credit come out equal, zero and zero
                // included, or the query fails. In those cases no carried-forward line is added.
                boolean devredenvar=true;
                String tmpSQL="sum( case when SIGN = 0 then AMOUNT end ) as YPBBORC, " ;
                tmpSQL+="sum( case when SIGN = 1 then AMOUNT end ) as YPBALACAK ";
                try {
                    // PAIDINCASH rows are left out of the opening sum. In the listed range each
                    // such row is paired with an offsetting line, so there too it leaves the
                    // balance unchanged.
                    tmpDataRow = databaseadapter.rawQuery("SELECT " + tmpSQL + " FROM TEMP_CLFLINE WHERE (DATE_<'" + begdatetime + "') AND (PAIDINCASH=0) ", null);
                    if (tmpDataRow.moveToFirst()) {
                        try { ypbBorc   = tmpDataRow.getDouble(tmpDataRow.getColumnIndex("YPBBORC"));} catch (Exception ignored) {}
                        try { ypbAlacak = tmpDataRow.getDouble(tmpDataRow.getColumnIndex("YPBALACAK"));} catch (Exception ignored) {}
                        // The balance is always shown as a positive figure with its side: (B) when
                        // debit is larger, (A) when credit is larger. Debit 700 and credit 250
                        // give 450 (B).
                        if (ypbBorc>ypbAlacak) {ypbbakiye = Helper.TlNumberFormat(ypbBorc-ypbAlacak,false) + "(B)"; }
                        if (ypbAlacak>ypbBorc) {ypbbakiye = Helper.TlNumberFormat(ypbAlacak-ypbBorc,false) + "(A)"; }
                        if (ypbAlacak==ypbBorc) {devredenvar=false; }
                    }
                    if(tmpDataRow != null)
                        tmpDataRow.close();
                } catch (Exception ignored){
                    devredenvar=false;
                }

                if (devredenvar) {
                    satir = new JSONObject();
                    try {
                        satir.put(columInfos.get(0).name,txtTarih1.getText().toString() );
                        satir.put(columInfos.get(1).name,"" );
                        satir.put(columInfos.get(2).name, "Devreden Durum" );
                        satir.put(columInfos.get(3).name, "");
                        satir.put(columInfos.get(4).name, ypbbakiye);
                        satir.put(columInfos.get(5).name, "");
                        // The hidden reference cells of the carried-forward line hold fixed text
                        // containing none of the digits 3, 4 or 6. Clicking this line therefore
                        // builds no query in SatirGoster.
                        satir.put(columInfos.get(6).name, "Sourcefref");
                        satir.put(columInfos.get(7).name, "modelenr");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    satirlar.put(satir);
                }

                // Rows from the start date through the end date, ordered by DATE_. They continue
                // the balance from the carried-forward totals.
                tmpDataRow = databaseadapter.rawQuery("SELECT * FROM TEMP_CLFLINE WHERE  (DATE_ >= '" + begdatetime + "') AND (DATE_ <= '" + enddatetime + "') ORDER BY DATE_", null);
                if (tmpDataRow.moveToFirst()) {
                    do {
                        tekrar = 0;
                        // tekrar 1 makes the inner loop run twice, so a row paid in cash produces
                        // two report lines.
                        if (tmpDataRow.getInt(tmpDataRow.getColumnIndex("PAIDINCASH")) == 1){
                            tekrar = 1;
                        }
                        tmpSign = tmpDataRow.getInt(tmpDataRow.getColumnIndex("SIGN"))+"";
                        // The first pass shows the row with its own sign and FisTipi. tmpSign is
                        // then flipped, so the second pass books the same amount on the other side
                        // labelled Fatura Bedeline Mahsuben. A 500 debit paid in cash shows
                        // 500(B), then 500(A), and the balance ends where it started.
                        for (byte say=0; say<=tekrar; say++ ) {
                            ypbirimi = "";
                            ypbbakiye = "";
                            // A zero amount leaves the amount cell blank and the running totals
                            // unchanged.
                            if (tmpSign.equals("0") && tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")) != 0) {ypbirimi = Helper.TlNumberFormat(tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")),false) + "(B)"; ypbBorc  += tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")); }
                            if (tmpSign.equals("1") && tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")) != 0) {ypbirimi = Helper.TlNumberFormat(tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")),false) + "(A)"; ypbAlacak+= tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")); }
                            // ypbbakiye is cleared for every line and neither branch runs when
                            // debit equals credit, so a settled balance shows as an empty cell.
                            if (ypbBorc>ypbAlacak) ypbbakiye = Helper.TlNumberFormat(ypbBorc-ypbAlacak,false) + "(B)";
                            if (ypbAlacak>ypbBorc) ypbbakiye = Helper.TlNumberFormat(ypbAlacak-ypbBorc,false) + "(A)";
                            satir = new JSONObject();
                            try {
                                // The date cell keeps the first ten characters of the display-form
                                // date, dropping the time.
                                satir.put(columInfos.get(0).name,DataBaseAdapter.getDateFromView(tmpDataRow.getString(tmpDataRow.getColumnIndex("DATE_")),Global.dateFormat.def,Global.dateFormat.tr ).substring(0,10));
                                satir.put(columInfos.get(1).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("TRANNO")));
                                if (say==0) satir.put(columInfos.get(2).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("FisTipi")));else  satir.put(columInfos.get(2).name, "Fatura Bedeline Mahsuben");
                                satir.put(columInfos.get(3).name, ypbirimi );
                                satir.put(columInfos.get(4).name, ypbbakiye);
                                satir.put(columInfos.get(5).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("LINEEXP") ));
                                satir.put(columInfos.get(6).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("SOURCEFREF")));
                                satir.put(columInfos.get(7).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("MODULENR") ));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            satirlar.put(satir);
                            // The flip matters only before the second pass of a cash-paid row; for
                            // other rows the loop ends first.
                            if (tmpSign.equals("1")){ tmpSign="0";}else{tmpSign="1";};
                        }
                    } while (tmpDataRow.moveToNext());
                }
                if(tmpDataRow != null)
                    tmpDataRow.close();
                if (satirlar.length() != 0) {
                    RaporlaTools(columInfos, satirlar, tlHareketler);
                }
            }
            // Balance summary. When online the query already ran remotely into TEMP_GNTOTCL and
            // tmpSorgu is a plain select of it. When offline tmpSorgu is the query itself, run
            // here against local tables.
            if (tmp.equals("TEMP_GNTOTCL")){
                TextView textViewTL = findViewById(R.id.textViewTL);
                textViewTL.setText("");
                TextView textViewUSD = findViewById(R.id.textViewUSD);
                textViewUSD.setText("");
                Cursor cursor = databaseadapter.rawQuery(tmpSorgu, null);
                // Only the first result row is read. Its TOTTYP picks the label: 1 fills the Ypb
                // label and 2 the Rd label, while the other label keeps the 0.00 text set just
                // below.
                if (cursor.moveToFirst()) {
                    try {
                        textViewTL.setText("Ypb 0.00");
                        textViewUSD.setText("Rd 0.00");
                        double DEBIT = 0, CREDIT = 0;
                        int TOTTYP = 0;
                        try {
                            DEBIT  = cursor.getDouble(cursor.getColumnIndex("DEBIT"));
                            CREDIT = cursor.getDouble(cursor.getColumnIndex("CREDIT"));
                            TOTTYP = cursor.getInt(cursor.getColumnIndex("TOTTYP"));
                        } catch (Exception ignored) {}
                        // Example: DEBIT 1200, CREDIT 800 and TOTTYP 1 put 400, formatted by
                        // TlNumberFormat, with (B) into the Ypb label. Equal totals leave 0.00 in
                        // place.
                        if (DEBIT > CREDIT) { if (TOTTYP == 1) textViewTL.setText("Ypb " +Helper.TlNumberFormat(DEBIT - CREDIT,false) + " (B)");}
                        if (DEBIT > CREDIT) { if (TOTTYP == 2) textViewUSD.setText("Rd " + Helper.TlNumberFormat(DEBIT-CREDIT, false) + " (B)");  }
                        if (CREDIT > DEBIT) { if (TOTTYP == 1) textViewTL.setText("Ypb " + Helper.TlNumberFormat(CREDIT - DEBIT,false) + " (A)");}
                        if (CREDIT > DEBIT) { if (TOTTYP == 2) textViewUSD.setText("Rd " + Helper.TlNumberFormat(CREDIT-DEBIT, false) + " (A)");  }
                    } catch (Exception e) {
                        return;
                    }
                }
                if(cursor != null)
                    cursor.close();
            }

        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught at this level, and it is reported in a long toast.
            Toast.makeText(CustomerInfoActivity.this,"HATA :"+e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A query cancelled from its progress dialog never reports back, so sending resumes here.
        TransferService.alGonder = true;
        // Drops the adapter and removes the report rows built by RaporlaTools from both tables.
        myadapter = null;
        if (tlHareketler != null){
            tlHareketler.removeAllViews();
        }
        if (tlAyrintili != null){
            tlAyrintili.removeAllViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, since every view and spinner comes
        // from it.
        setContentView(R.layout.activity_customer_info);

        Button btnSave = findViewById(R.id.btnMapView);

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The map screen gets only the customer reference.
                Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                intent.putExtra("clcard_logicalref", clcard_logicalref);
                startActivity(intent);
            }
        });


        Intent intent = getIntent();
        // A missing extra yields 0, which then matches no CLCARD row, so the detail fields keep
        // their layout defaults.
        clcard_logicalref = intent.getIntExtra("clcard_logicalref",0);
        clcard_definition_ = intent.getStringExtra("clcard_definition_");
        Utils.actionBarSetup(getActionBar(),clcard_definition_);

        tabHost = findViewById(R.id.tabhost);
        tabHost.setup();

        // Tabs are added in this order, giving indexes 0 Bilgi, 1 Hareketler, 2 Ayrıntılı
        // Tahsilat, 3 Belgeler (Tab2) and 4 Resim. onRestart relies on index 3 being the documents
        // tab.
        TabHost.TabSpec spec = tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab1);
        spec.setIndicator("Bilgi");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab3);
        spec.setIndicator("Hareketler");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab4);
        spec.setIndicator("Ayrıntılı Tahsilat");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab2);
        spec.setIndicator("Belgeler");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tag5");
        spec.setContent(R.id.Tab5);
        spec.setIndicator("Resim");
        tabHost.addTab(spec);

        // Every tab switch repaints all tab backgrounds so that only the newly selected tab keeps
        // the highlight colour.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String arg0) {
                setTabColor(tabHost);
            }
        });

        // Paints the initial selection, since the change listener does not cover the starting tab.
        setTabColor(tabHost);

        // tlHareketler receives the extract and tlAyrintili the open-item report. Both must be
        // assigned before any getView call.
        tlHareketler = findViewById(R.id.reportlist);
        tlAyrintili = findViewById(R.id.reportAyrintili);

        setViews();

        // The chosen branch text goes into divCode. A value containing "Tümü" drops the branch
        // filter; otherwise the text before the first comma is used as the BRANCH number.
        Spinner spDivCode = findViewById(R.id.spDiv);
        ArrayAdapter<String> adDivCode = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                databaseadapter.getDiv());
        adDivCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDivCode.setAdapter(adDivCode);

        spDivCode.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        divCode = (parent.getAdapter().getItem(pos)).toString();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                }
        );

        // The spinner items are Kart entries whose id is mapped to an eTableName. That choice
        // drives docList, the adapter's status lookup and the context menu.
        Spinner spListe = findViewById(R.id.spListType);
        ArrayAdapter<Kart> adListe = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                Global.reportName());
        adListe.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spListe.setAdapter(adListe);

        spListe.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        etablename = Global.eTableName.fromInt(((Kart) parent.getAdapter().getItem(pos)).getID());
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                }
        );


        // Period choices come from getCard for Global.sec.Period, and the item id becomes
        // periodNr.
        Spinner spPeriod = findViewById(R.id.spPeriod);
        ArrayAdapter<Kart> adSource = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                databaseadapter.getCard(Global.sec.Period, 0));
        adSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPeriod.setAdapter(adSource);


        spPeriod.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        periodNr = (((Kart) parent.getAdapter().getItem(pos)).getID());
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                }
        );

        // Starts from the active period and selects the first spinner item with that id, so the
        // period tables match it before the user picks another.
        periodNr = databaseadapter.getActivePeriod();
        for (int i = 0; i < adSource.getCount(); i++) {
            // The match is by the item's id, the same value the listener stores in periodNr.
            // The first match in adapter order is selected.
            if (adSource.getItem(i).getID() == periodNr) {
                spPeriod.setSelection(i);
                break;
            }
        }


        // The default range runs from one month ago to today.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH,-1);

        // The start date text is parsed back by getView and the reports, so it must stay in
        // dd/MM/yyyy form.
        txtTarih1 = findViewByIdAndCast(R.id.textViewBegin);
        txtTarih1.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime()));

        txtTarih1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                // The picker opens on today's date, not on the date already shown in the field.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(CustomerInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            // DatePicker months are zero-based, hence monthOfYear + 1. Day and
                            // month are padded to two characters to keep the dd/MM/yyyy form the
                            // reports parse.
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                txtTarih1.setText(Helper.padLeft(String.valueOf(dayOfMonth),2) + "/" + Helper.padLeft(String.valueOf(monthOfYear + 1),2)
                                        + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });

        // The end date defaults to today in the same dd/MM/yyyy form.
        txtTarih2 = findViewByIdAndCast(R.id.textViewEnd);
        txtTarih2.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));

        txtTarih2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                // As with the start date, the picker opens on today rather than on the shown end
                // date.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(CustomerInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            // Writes the end date in the same padded form the extract query
                            // converts with Utils.DateConvert.
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                txtTarih2.setText(Helper.padLeft(String.valueOf(dayOfMonth),2) + "/" + Helper.padLeft(String.valueOf(monthOfYear + 1),2)
                                        + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });

        // Lists the customer's documents of the type picked in spListe; etablename must already be
        // set.
        Button buttonListe = findViewByIdAndCast(R.id.btListing);
        buttonListe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                docList(clcard_logicalref);
            }
        });

        // Fetches the customer's open payment items and builds the open-item report from them.
        Button buttonAyrinti = findViewByIdAndCast(R.id.buttonAyrinti);
        buttonAyrinti.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only rows not paid, not paid in cash and not cancelled for this card are
                // fetched. SIGN DESC puts collections before debts within the result.
                String sorgu = "SELECT LOGICALREF, CARDREF, DATE_, MODULENR, SIGN, TRCODE, PROCDATE, TOTAL, TRCURR, TRRATE, REPORTRATE,CLOSINGRATE FROM "+databaseadapter.getFirmDb()+".dbo.LG_FFF_DD_PAYTRANS WHERE (CARDREF="+clcard_logicalref+") AND (PAID=0) AND (PAIDINCASH=0) AND (CANCELLED=0) ORDER BY SIGN DESC, DATE_";
                try {
                    if (sorgu == null) {
                        Toast.makeText(CustomerInfoActivity.this, "Sorgu seçilmeli. ", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // Gönderme işlatma kapatılıyor.
                            TransferService.alGonder=false;
                            // MyTask receives the remote query and the local table TEMP_PAYTRANS
                            // that getView then reads.
                            MyTask mytask = new MyTask(CustomerInfoActivity.this, sorgu, "TEMP_PAYTRANS", true);
                            mytask.execute();
                            // The report is rebuilt only when the task reports success. Sending is
                            // switched back on in both outcomes.
                            mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                                @Override
                                public void setMyTaskComplete(boolean message) {
                                    if (message) {
                                        getView("TEMP_PAYTRANS","");
                                    }
                                    // Gönderme işlatma açılıyor.
                                    TransferService.alGonder=true;
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                } catch (OutOfMemoryError e) {
                    Toast.makeText(CustomerInfoActivity.this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });


        // Builds the account extract for the chosen period and end date.
        Button buttonExtre = findViewByIdAndCast(R.id.buttonExtre);
        buttonExtre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Firm number and period are padded to three and two characters and joined into
                // the LG_<fff>_<dd>_CLFLINE table name.
                String fff = Helper.padLeft(databaseadapter.getFirmnr().toString(),3);
                String dd =  Helper.padLeft(periodNr+"",2);
                // There is no start-date condition, so every movement up to the end date is
                // fetched and getView splits it into the carried-forward line and the listed
                // range. TRTEMP is 0 for TRCODE 14 under MODULENR 5 and 1 otherwise, so those rows
                // sort first within their date. ReptdivCode "-1" adds no branch condition.
                String sorgu = "SELECT " +
                        "FiS.FisTipi," +
                        "CLFLINE.SIGN, " +
                        "CLFLINE.REPORTRATE, " +
                        "CLFLINE.TRCURR, " +
                        "CLFLINE.TRRATE, " +
                        "CLFLINE.SOURCEFREF ," +
                        "CLFLINE.TRCODE, " +
                        "CLFLINE.DATE_," +
                        "CLFLINE.TRANNO, " +
                        "CLFLINE.AMOUNT, " +
                        "CLFLINE.REPORTNET, " +
                        "CLFLINE.LINEEXP, " +
                        "CLFLINE.MODULENR, " +
                        "CLFLINE.PAIDINCASH, " +
                        "CASE WHEN CLFLINE.TRCODE=14 AND CLFLINE.MODULENR=5 THEN 0 ELSE 1 END AS TRTEMP " +
                        "FROM "+databaseadapter.getFirmDb()+".dbo.LG_"+fff+"_"+dd+"_CLFLINE CLFLINE WITH (NOLOCK) " +
                        "LEFT JOIN LogoFisTipleri Fis on (CLFLINE.TRCODE = Fis.TRCODE) " +
                        "WHERE (CLFLINE.CLIENTREF="+clcard_logicalref+") " +
                        "AND (CLFLINE.DATE_ <= "+Utils.DateConvert(txtTarih2.getText().toString())+") "+
                        "AND (CLFLINE.CANCELLED=0) "+
                        (!ReptdivCode.equals("-1") ? "AND (CLFLINE.BRANCH="+ReptdivCode+")" : " ")+
                        "ORDER BY CLFLINE.DATE_, TRTEMP";

                try {
                    if (sorgu == null) {
                        Toast.makeText(CustomerInfoActivity.this, "Sorgu seçilmeli. ", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // Gönderme işlatma kapatılıyor.
                            TransferService.alGonder=false;
                            MyTask mytask = new MyTask(CustomerInfoActivity.this, sorgu, "TEMP_CLFLINE", true);
                            mytask.execute();
                            mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                                @Override
                                public void setMyTaskComplete(boolean message) {
                                    if (message) {
                                        getView("TEMP_CLFLINE","");
                                    }
                                    // Gönderme işlatma açılıyor.
                                    TransferService.alGonder=true;
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                } catch (OutOfMemoryError e) {
                    Toast.makeText(CustomerInfoActivity.this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Queries the debit/credit totals for the customer, or for its whole group, and shows them
        // in the two balance labels.
        Button buttonBakiye = findViewByIdAndCast(R.id.buttonBakiyeQry);

        buttonBakiye.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                TextView textViewTL = findViewById(R.id.textViewTL);
                textViewTL.setText("");
                TextView textViewUSD = findViewById(R.id.textViewUSD);
                textViewUSD.setText("");

                // The %s placeholders are filled below with remote view names when online or local
                // table names when offline.
                String sorgu = "SELECT GNTOTCL.TOTTYP, SUM(GNTOTCL.DEBIT) AS DEBIT, " +
                        "SUM(GNTOTCL.CREDIT) AS CREDIT FROM %s GNTOTCL WITH (NOLOCK) " +
                        "WHERE GNTOTCL.CARDREF = "+clcard_logicalref+" "+
                        (divCode.contains("Tümü") ? "" : "AND GNTOTCL.BRANCH="+divCode.split(",")[0]+" ")+
                        "GROUP BY GNTOTCL.TOTTYP";

                // Both values start at 0, so a failed lookup leaves the single-card query in
                // place.
                Integer CH_GrupCode = 0;
                Short CH_TypeCode = 0;
                try {
                    CH_GrupCode = databaseadapter.getIntValue("CLCARD","LOWLEVELCODES1","LOGICALREF=?",new String[]{String.valueOf(clcard_logicalref)});//Cari Grup Code
                    CH_TypeCode = databaseadapter.getShortValue("CLCARD","CARDTYPE","LOGICALREF=?",new String[]{String.valueOf(clcard_logicalref)}); //Cari Türü
                } catch (Exception ignored) {}
                // With a non-zero group code and card type 4, the totals are summed over the
                // group's cards whose CARDTYPE is neither 22 nor 4, instead of over this card
                // alone.
                if ((CH_GrupCode != 0 ) && (CH_TypeCode == 4)){
                    sorgu = "SELECT GNTOTCL.TOTTYP, " +
                            "SUM(GNTOTCL.DEBIT) AS DEBIT, " +
                            "SUM(GNTOTCL.CREDIT) AS CREDIT " +
                            "FROM %s GNTOTCL WITH (NOLOCK) " +
                            "LEFT OUTER JOIN %s CLCARD WITH(NOLOCK) " +
                            "ON (GNTOTCL.CARDREF  =  CLCARD.LOGICALREF) " +
                            "WHERE " +  (divCode.contains("Tümü") ? "" : "GNTOTCL.BRANCH="+divCode.split(",")[0]+" AND ")+
                            "(CLCARD.CARDTYPE <> 22) AND " +
                            "(CLCARD.CARDTYPE <> 4) AND (CLCARD.LOWLEVELCODES1 =" + String.valueOf(CH_GrupCode) + " ) " +
                            "GROUP BY GNTOTCL.TOTTYP";
                }

                if (sorgu != null) {
                    try {
                        try {

                            // Online, the query runs remotely into TEMP_GNTOTCL; offline, it runs
                            // straight against the local GNTOTCL and CLCARD tables.
                            if(TransferService.global.getOnline()){
                                // Both names are always supplied. The single-card query has only
                                // one %s, and String.format ignores the unused second argument.
                                sorgu = String.format(sorgu, databaseadapter.getFirmDb()+".dbo.LV_FFF_DD_GNTOTCL",databaseadapter.getFirmDb()+".dbo.LV_FFF_CLCARD");
                                MyTask mytask = new MyTask(CustomerInfoActivity.this, sorgu, "TEMP_GNTOTCL", true);
                                mytask.execute();
                                mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                                    @Override
                                    public void setMyTaskComplete(boolean message) {
                                        if (message) {
                                            // getView then reads the first row of the filled local
                                            // table.
                                            getView("TEMP_GNTOTCL","SELECT * FROM TEMP_GNTOTCL");
                                        }
                                    }
                                });
                            }else {
                                // The SQL Server table hint is removed for the local query, which
                                // getView runs through rawQuery.
                                sorgu = String.format(sorgu, "GNTOTCL","CLCARD").replace("WITH (NOLOCK)","");
                                getView("TEMP_GNTOTCL",sorgu);
                            }

                            if (sorgu == null) {
                                Toast.makeText(CustomerInfoActivity.this, "Sorgu seçilmeli. ", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ignored)
                        {
                        }
                    } catch (OutOfMemoryError ignored) {
                    }
                }

            }
        });

        // When the value of numerator 81 contains "HAYIR" the balance button is hidden. INVISIBLE
        // keeps its space in the layout.
        if (databaseadapter.getNumaratorNewValue(81).contains("HAYIR")){/** Mobil Bakiye Sorgulama **/
            buttonBakiye.setVisibility(View.INVISIBLE);
        }

        // Dials the number shown in the card's phone field; an empty field does nothing.
        Button buttonCall = findViewByIdAndCast(R.id.phoneCall);
        buttonCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                aramaFonk(((TextView) findViewById(R.id.textSetTel)).getText().toString());
            }
        });


        // Exports the extract table as an HTML file and hands it to Utils.createInstagramIntent
        // for sharing.
        Button buttonMeal = findViewByIdAndCast(R.id.btMeal);
        buttonMeal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder Aciklama = new StringBuilder();
                TableRow row;
                // The HTML head and title lines are written only when the extract table has rows;
                // an empty table produces no file.
                if(tlHareketler.getChildCount()>0){
                    Aciklama.append(" <?xml version=\"1.0\" encoding=\"ISO-8859-9\"?>");
                    Aciklama.append("<html>");
                    Aciklama.append("<body>");
                    String firmName = "";
                    HashMap tmpHas = databaseadapter.GetFirmInfo();
                    if (tmpHas != null) {
                        if (tmpHas.size() !=0) {
                            // FIRM_NAME is read only from a non-null, non-empty firm info map;
                            // otherwise the firm line stays blank.
                            firmName = tmpHas.get("FIRM_NAME").toString().trim();
                        }
                    }
                    Aciklama.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Cari Ekstre</font><br/>");
                    Aciklama.append("<br/>");
                    Aciklama.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Firma Bilgisi :"+firmName+"</font><br/>");
                    Aciklama.append("<br/>");
                    Aciklama.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Cari Bilgisi :"+clcard_definition_+"</font><br/>");
                    Aciklama.append("<br/>");
                    Aciklama.append("<table style=\"width:100%\">");
                }
                // Cells 1 to 6 of every row are copied, header row included, which gives the Tarih
                // to Açıklama columns. Cell 0 is the key column, and cells 7 and 8 are the hidden
                // reference columns.
                for (int i = 0; i < tlHareketler.getChildCount(); i++) {
                    row = (TableRow) tlHareketler.getChildAt(i);
                    Aciklama.append("<tr>");
                    Aciklama.append("<td>" + ((TextView) row.getChildAt(1)).getText().toString() + "</td>");
                    Aciklama.append("<td>" + ((TextView) row.getChildAt(2)).getText().toString() + "</td>");
                    Aciklama.append("<td>" + ((TextView) row.getChildAt(3)).getText().toString() + "</td>");
                    Aciklama.append("<td>" + ((TextView) row.getChildAt(4)).getText().toString() + "</td>");
                    Aciklama.append("<td>" + ((TextView) row.getChildAt(5)).getText().toString() + "</td>");
                    Aciklama.append("<td>" + ((TextView) row.getChildAt(6)).getText().toString() + "</td>");
                    Aciklama.append("</tr>");
                }
                if(tlHareketler.getChildCount()>0){
                    Aciklama.append("</table>");
                    Aciklama.append("</body>");
                    Aciklama.append("</html>");
                    String filename = "CariHareketListesi.html";
                    // The file name is fixed, so each export replaces the previous one under
                    // MobileSales/Reports on external storage.
                    Helper.writeToSDFile(filename, Aciklama);
                    String type = "text/plain";
                    String mediaPath = new File(new File(Environment.getExternalStorageDirectory()
                            .getPath() + "/MobileSales/", "Reports"), filename).getPath();
                    String captionText = "Cari Hesap Hareket Listesi";
                    // The last argument is the text of the e-mail field, which the card section
                    // below fills from EMAILADDR.
                    Utils.createInstagramIntent(CustomerInfoActivity.this, type, mediaPath, captionText, captionText, ((TextView) findViewById(R.id.etmeal)).getText().toString());
                }
            }
        });

        /*region Cari DOC*/
        String tmpSql = "SELECT * FROM CLCARD WHERE LOGICALREF="+clcard_logicalref;
        // Reads the customer's local CLCARD row to fill the information tab. With no matching row
        // the fields keep their layout text.
        Cursor tmpDataRow = databaseadapter.rawQuery(tmpSql, null);
        if (tmpDataRow.moveToFirst()) {
            TextView txtUnvan = findViewById(R.id.textSetUnvan);
            TextView txtTel = findViewById(R.id.textSetTel);
            TextView txtAdres = findViewById(R.id.textSetAdres);
            TextView txtMeal   = findViewById(R.id.etmeal);

            ((TextView) findViewById(R.id.textOzelKod)).setText(tmpDataRow.getString(tmpDataRow.getColumnIndex("SPECODE")));

            // ISPERSCOMP 0 fills the two tax fields. Otherwise the label switches to TC Kimlik
            // No., TCKNO is shown and the second field is blanked.
            if (tmpDataRow.getInt(tmpDataRow.getColumnIndex("ISPERSCOMP"))==0) {
                ((TextView) findViewById(R.id.tvVergiDairesi)).setText(tmpDataRow.getString(tmpDataRow.getColumnIndex("TAXNR")));
                ((TextView) findViewById(R.id.tvVergiNosu)).setText(tmpDataRow.getString(tmpDataRow.getColumnIndex("TAXOFFICE")));
            }else{
                ((TextView) findViewById(R.id.textTax)).setText("TC Kimlik No.");
                ((TextView) findViewById(R.id.tvVergiDairesi)).setText(tmpDataRow.getString(tmpDataRow.getColumnIndex("TCKNO"))+" ");
                ((TextView) findViewById(R.id.tvVergiNosu)).setText(" ");
            }

            txtUnvan.setText(tmpDataRow.getString(tmpDataRow.getColumnIndex("DEFINITION_")));
            txtTel.setText(tmpDataRow.getString(tmpDataRow.getColumnIndex("TELNRS1")));
            try {
                // A missing EMAILADDR column is ignored and the e-mail field stays as laid out.
                txtMeal.setText(tmpDataRow.getString(tmpDataRow.getColumnIndex("EMAILADDR")));
            } catch (Exception ignored){}

            // Address lines and city are joined with "\n\r" so each appears on its own line.
            String adres = tmpDataRow.getString(tmpDataRow.getColumnIndex("ADDR1"));
            adres += "\n\r";
            adres+= tmpDataRow.getString(tmpDataRow.getColumnIndex("ADDR2"));
            adres += "\n\r";
            adres += tmpDataRow.getString(tmpDataRow.getColumnIndex("CITY"));
            txtAdres.setText(adres);

            // The e-invoice icon appears only when the value of numerator 71 contains "EVET", the
            // card has ACCEPTEINV 1 and a SENDERLABELCODE longer than one character after
            // trimming.
            if ((databaseadapter.getNumaratorNewValue(71).contains("EVET"))) {
                if (
                        tmpDataRow.getInt(tmpDataRow.getColumnIndex("ACCEPTEINV")) == 1
                                && tmpDataRow.getString(tmpDataRow.getColumnIndex("SENDERLABELCODE")) != null
                                && tmpDataRow.getString(tmpDataRow.getColumnIndex("SENDERLABELCODE")).trim().length() > 1
                        ) {

                    ((ImageView) findViewById(R.id.ivDevlet)).setImageResource(R.drawable.efatura);
                }
            }

        }
        if(tmpDataRow != null)
            tmpDataRow.close();
        /*endregion Cari DOC*/

        /*region Riskler*/
        findViewByIdAndCast(R.id.btnRiskQuery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three risk fields are cleared first, so a failed query leaves them blank
                // rather than showing the previous customer's figures.
                final EditText edLimitler = findViewById(R.id.edLimitler);edLimitler.setText("");
                final EditText edKapananRiskler = findViewById(R.id.edKapananRiskler);edKapananRiskler.setText("");
                final EditText edRiskToplam = findViewById(R.id.edRiskToplam);edRiskToplam.setText("");
                // LIMITLER adds the three limits, KAPANANRISKLER adds the three balanced amounts,
                // and TOPLAMLAR adds each risk total minus its balanced part.
                String sorgu =
                        "SELECT "+
                                "ACCRISKLIMIT+ ORDRISKLIMIT+ ORDRISKLIMITSUGG AS LIMITLER, "+
                                "ACCRSKBLNCED+ ORDRSKBLNCEDSUG+ORDRSKBLNCED AS KAPANANRISKLER,"+
                                "(RISKTOTAL - ACCRSKBLNCED) +"+
                                "(ORDRISKTOTALSUGG - ORDRSKBLNCEDSUG)+ "+
                                "(ORDRISKTOTAL - ORDRSKBLNCED) AS TOPLAMLAR "+
                                "FROM "+databaseadapter.getFirmDb()+".dbo.LG_FFF_DD_CLRNUMS WITH (NOLOCK) "+
                                "WHERE CLCARDREF="+String.valueOf(clcard_logicalref);

                try {
                    // Unlike the extract and detail queries, this task does not switch
                    // TransferService.alGonder.
                    MyTask mytask = new MyTask(CustomerInfoActivity.this, sorgu, "TEMP_CLRNUMS", true);
                    mytask.execute();
                    mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                        @Override
                        public void setMyTaskComplete(boolean message) {
                            if (message) {
                                Cursor rrr = databaseadapter.getCursor("SELECT * FROM TEMP_CLRNUMS");
                                if (rrr.moveToFirst()) {
                                    // Values are formatted with two decimals; String.format uses
                                    // the default locale for the decimal separator.
                                    edLimitler.setText(String.format("%.2f",rrr.getDouble(rrr.getColumnIndex("LIMITLER"))));
                                    edKapananRiskler.setText(String.format("%.2f",rrr.getDouble(rrr.getColumnIndex("KAPANANRISKLER"))));
                                    edRiskToplam.setText(String.format("%.2f",rrr.getDouble(rrr.getColumnIndex("TOPLAMLAR"))));
                                }
                                if(rrr != null)
                                    rrr.close();
                            }
                        }
                    });
                } catch (Exception | OutOfMemoryError errr) {
                }

            }
        });
        /*endregion Riskler*/


        findViewByIdAndCast(R.id.btnCustomerImage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fetches the customer's picture, stored as text in LDATA, into
                // TEMP_CLCARD_FIRMDOC.
                String sorgu = "SELECT LDATA FROM " + databaseadapter.getFirmDb() + ".dbo.LG_FFF_FIRMDOC ITMSM WITH (NOLOCK) WHERE INFOTYP=21 AND DOCTYP=0 AND DOCNR=11 AND INFOREF=" + String.valueOf(clcard_logicalref);

                MyTask mytask = new MyTask(CustomerInfoActivity.this, sorgu, "TEMP_CLCARD_FIRMDOC", true);
                mytask.execute();
                mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                    @Override
                    public void setMyTaskComplete(boolean message) {
                        if (message) {
                            Cursor cursor = databaseadapter.rawQuery("SELECT * FROM TEMP_CLCARD_FIRMDOC", null);
                            if (cursor.moveToFirst()) {
                                try {
                                    // An anonymous object holds a one-off helper that
                                    // Base64-decodes the LDATA text and decodes the bytes into a
                                    // Bitmap. Failures, OutOfMemoryError included, are ignored and
                                    // leave the image view unchanged.
                                    Bitmap bitmap = new Object() {
                                        Bitmap getBitmapFromString(String jsonString) {
                                            byte[] decodedString = Base64.decode(jsonString, Base64.DEFAULT);
                                            Bitmap decodedByte =
                                                    BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                            return decodedByte;

                                        }
                                    }.getBitmapFromString(cursor.getString(cursor.getColumnIndex("LDATA")));

                                    ((ImageView) findViewById(R.id.ivCustomerImage)).setImageBitmap(bitmap);

                                } catch (Exception | OutOfMemoryError ignored) {
                                }

                            }
                            if (cursor != null)
                                cursor.close();
                        }
                    }
                });
            }
        });
    }


    /**
     * Starts a direct call with a tel: URI. Any failure, such as a missing call permission, is
     * only printed.
     */
    private void aramaFonk(String telefonNo){
        try {
            if (telefonNo.length() != 0) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + telefonNo));
                startActivity(intent);
            }

        } catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Gives every tab the theme background with a white title, then repaints the selected tab in
     * its own colour. The selected tab is painted after the loop so its colour is not overwritten.
     */
    public void setTabColor(TabHost tabhost) {
        for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) {
            tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(HomeActivity.themeColor));
            ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
        }

        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FF8CB39F")); // selected

    }



    /**
     * Restores the previously highlighted row to its stripe colour and remembers the newly clicked
     * row. Even ids get black and odd ids dark grey, matching RaporlaTools, where row 1 is dark
     * grey and row 2 black.
     */
    private void RenkAyarla(View view) {
        if (renkTableRow != null) {
            TableRow tr = renkTableRow;
            if (tr.getId() % 2 == 0) {
                tr.setBackgroundColor(Color.BLACK);
            } else {
                tr.setBackgroundColor(Color.DKGRAY);
            }
        }
        renkTableRow = (TableRow) view;
    }


    /**
     * Adds the header row: a "Key " cell for the row number column, then one cell per column with
     * its display name.
     */
    private void CarihareketColEkle(List<columInfo> cols, TableLayout tlayout) {
        try {
            String dispName;
            TableRow rowHeader;
            rowHeader = new TableRow(this);
            rowHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            int tmpwidth = 1;
            TextView tv;
            TextView ID = new TextView(this);
            // Every cell gets weight 1, so a column's width value only serves as the hidden flag
            // below.
            ID.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, tmpwidth));
            ID.setText("Key ");
            rowHeader.addView(ID);
            rowHeader.setBackgroundColor(Color.LTGRAY);
            for (int i = 0; i < cols.size(); i++) {
                tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, tmpwidth));
                dispName = cols.get(i).dispName;
                tv.setText(dispName);
                // tvId keeps counting across all tables and rebuilds, so every cell gets its own
                // id.
                tv.setId(tvId);
                tv.setTextColor(Color.WHITE);
                if (cols.get(i).width == 0 ) {
                    tv.setVisibility(View.GONE);
                }
                rowHeader.addView(tv);
                tvId++;
            }
            tlayout.addView(rowHeader);
        }catch (Exception errr){
        }
    }


    /**
     * Shows the lines of the document behind a clicked extract row in a dialog. The query is
     * picked by the MODULENR text in the row's hidden cell.
     */
    private void SatirGoster(TableRow row){
        String fff = Helper.padLeft(databaseadapter.getFirmnr().toString(),3);
        String dd =  Helper.padLeft(periodNr+"",2);
        String docSourceref = null;
        String tmpdocmodulenr = null;
        try {
            // Child 0 is the key cell, so children 7 and 8 are the hidden SOURCEFREF and MODULENR
            // columns. If reading them fails both stay null and nothing is queried.
            docSourceref = ((TextView) row.getChildAt(7)).getText().toString();
            tmpdocmodulenr = ((TextView) row.getChildAt(8)).getText().toString().trim();
        } catch (Exception ignored){}
        String sorgu = null ;
        final String docmodulenr = tmpdocmodulenr;
        final String finalDocSourceref = docSourceref;
        if (docmodulenr != null) {


            // Satış faturası.
            if (docmodulenr.contains("4")) {
                // Invoice lines are joined to ITEMS for the name. Discount lines (LINETYPE 2) get
                // İndirim or Gnl.İndirim depending on GLOBTRANS, and unmatched lines get an empty
                // name.
                sorgu = "SELECT " +
                        "CASE " +
                        "  WHEN LINETYPE IN (0,5) AND GLOBTRANS=0 THEN ITEMS.NAME "+
                        "  WHEN LINETYPE=2 AND GLOBTRANS=0 THEN 'İndirim'" +
                        "  WHEN LINETYPE=2 AND GLOBTRANS=1 THEN 'Gnl.İndirim'" +
                        "  ELSE ''" +
                        "END AS NAME, " +
                        "STLINE.VAT, " +
                        "STLINE.AMOUNT, " +
                        "STLINE.PRICE, " +
                        "STLINE.TOTAL, " +
                        "STLINE.INVOICELNNO, " +
                        "STLINE.LINETYPE, " +
                        "STLINE.DISCPER " +
                        "FROM "+databaseadapter.getFirmDb()+".dbo.LG_"+fff+"_"+dd+"_STLINE STLINE WITH (NOLOCK) " +
                        "LEFT OUTER JOIN "+databaseadapter.getFirmDb()+".dbo.LG_"+fff+"_ITEMS ITEMS WITH (NOLOCK) " +
                        "ON ITEMS.LOGICALREF = STLINE.STOCKREF WHERE INVOICEREF = "+docSourceref+" ORDER BY INVOICELNNO ";
            }

            // Sipariş listesi sorgusu.
            if (docmodulenr.contains("3")) {
                // Order lines use the same naming rule, keyed by ORDFICHEREF and ordered by
                // LINENO_.
                sorgu = "SELECT " +
                        "CASE " +
                        "  WHEN LINETYPE IN (0,5) AND GLOBTRANS=0 THEN ITEMS.NAME "+
                        "  WHEN LINETYPE=2 AND GLOBTRANS=0 THEN 'İndirim'" +
                        "  WHEN LINETYPE=2 AND GLOBTRANS=1 THEN 'Gnl.İndirim'" +
                        "  ELSE ''" +
                        "END AS NAME, " +
                        "ORFLINE.VAT, " +
                        "ORFLINE.AMOUNT, " +
                        "ORFLINE.PRICE, " +
                        "ORFLINE.TOTAL, " +
                        "ORFLINE.LINENO_, " +
                        "ORFLINE.LINETYPE, " +
                        "ORFLINE.DISCPER " +
                        "FROM "+databaseadapter.getFirmDb()+".dbo.LG_"+fff+"_"+dd+"_ORFLINE ORFLINE WITH (NOLOCK) " +
                        "LEFT OUTER JOIN "+databaseadapter.getFirmDb()+".dbo.LG_"+fff+"_ITEMS ITEMS WITH (NOLOCK) " +
                        "ON ITEMS.LOGICALREF = ORFLINE.STOCKREF WHERE ORFLINE.ORDFICHEREF = "+docSourceref+" ORDER BY ORFLINE.LINENO_ ";
            }

            if (docmodulenr.contains("6")) {
                // For module 6 the cheque or note cards of the roll are read through CSTRANS by
                // ROLLREF.
                sorgu = "SELECT " +
                        "CSCARD.BANKNAME, " +
                        "CSCARD.BNBRANCHNO, " +
                        "CSCARD.OWING, " +
                        "CSCARD.DUEDATE, " +
                        "CSCARD.AMOUNT, " +
                        "CSCARD.NEWSERINO " +
                        "FROM "+databaseadapter.getFirmDb()+".dbo.LG_"+fff+"_"+dd+"_CSTRANS CSTRANS " +
                        "LEFT OUTER JOIN "+databaseadapter.getFirmDb()+".dbo.LG_"+fff+"_"+dd+"_CSCARD CSCARD ON CSCARD.LOGICALREF = CSTRANS.CSREF WHERE CSTRANS.ROLLREF = "+docSourceref;
            }


            if (sorgu != null) {
                try {
                    // Sending stays off until the completion listener sets it back, whether the
                    // query succeeded or not.
                    TransferService.alGonder=false;
                    MyTask mytask = new MyTask(CustomerInfoActivity.this, sorgu, "TEMP_EXAMINATION", true);
                    mytask.execute();
                    mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                        @Override
                        public void setMyTaskComplete(boolean message) {
                            if (message) {
                                // Belge detayını sql ile çekiyoruz.
                                String tmpOrder = "";
                                // Only invoice lines are re-sorted locally, by INVOICELNNO.
                                if (docmodulenr.contains("4")) {tmpOrder = "ORDER BY INVOICELNNO";}
                                Cursor tmpDataRow = databaseadapter.rawQuery("SELECT * FROM TEMP_EXAMINATION " + tmpOrder , null);
                                if (tmpDataRow.moveToFirst()) {
                                    // rowColor alternates the line backgrounds, starting with dark
                                    // grey for the first line.
                                    int rowColor = Color.BLACK;
                                    final AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(CustomerInfoActivity.this);
                                    final ScrollView s_view =new ScrollView(CustomerInfoActivity.this);
                                    final HorizontalScrollView h_view = new HorizontalScrollView(CustomerInfoActivity.this);

                                    final TableLayout layout = new TableLayout(CustomerInfoActivity.this);

                                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) LinearLayout.LayoutParams.MATCH_PARENT, (int)LinearLayout.LayoutParams.WRAP_CONTENT);

                                    layout.setOrientation(LinearLayout.VERTICAL);
                                    layout.setLayoutParams(parms);
                                    layout.setGravity(Gravity.CLIP_VERTICAL);
                                    layout.setPadding(2,2,2,2);

                                    TextView tv = new TextView(CustomerInfoActivity.this);
                                    tv.setText("Belge Detayı");
                                    tv.setPadding(40, 40, 40, 40);
                                    tv.setGravity(Gravity.CENTER);
                                    tv.setTextSize(20);

                                    // The four-column header is added for invoice and order lines
                                    // only; module 6 rows get a single text cell.
                                    if ((docmodulenr.contains("4")) || (docmodulenr.contains("3"))){
                                        TableRow rowHeader = new TableRow(CustomerInfoActivity.this);
                                        rowHeader.setBackgroundColor(Color.GRAY);
                                        TextView tv_ = new TextView(CustomerInfoActivity.this);tv_.setText("AÇIKLAMA  ");tv_.setTextColor(Color.WHITE); rowHeader.addView(tv_);
                                        tv_ = new TextView(CustomerInfoActivity.this);tv_.setText("MİKTAR ");tv_.setTextColor(Color.WHITE); rowHeader.addView(tv_);
                                        tv_ = new TextView(CustomerInfoActivity.this);tv_.setText("B.FİYAT ");tv_.setTextColor(Color.WHITE); rowHeader.addView(tv_);
                                        tv_ = new TextView(CustomerInfoActivity.this);tv_.setText("TUTAR ");tv_.setTextColor(Color.WHITE); rowHeader.addView(tv_);
                                        layout.addView(rowHeader);
                                    }

                                    do{
                                        TextView tv_;
                                        TableRow rowHeader = new TableRow(CustomerInfoActivity.this);

                                        if (rowColor == Color.BLACK)
                                        {
                                            rowColor = Color.DKGRAY;
                                            rowHeader.setBackgroundColor(Color.DKGRAY);
                                        }else{
                                            rowColor = Color.BLACK;
                                            rowHeader.setBackgroundColor(Color.BLACK);
                                        }

                                        if ((docmodulenr.contains("4")) || (docmodulenr.contains("3"))){
                                            String name ;
                                            name = tmpDataRow.getString(tmpDataRow.getColumnIndex("NAME"));
                                            // Discount lines show their percentage instead of a
                                            // name, for example İnd. %5.0.
                                            if (tmpDataRow.getInt(tmpDataRow.getColumnIndex("LINETYPE"))==2){
                                                name = "İnd. %"+tmpDataRow.getDouble(tmpDataRow.getColumnIndex("DISCPER"))+"";
                                            }
                                            tv_ = new TextView(CustomerInfoActivity.this);tv_.setText(name+" "); tv_.setTextColor(Color.WHITE); rowHeader.addView(tv_);
                                            tv_ = new TextView(CustomerInfoActivity.this);tv_.setText(tmpDataRow.getString(tmpDataRow.getColumnIndex("AMOUNT"))+" ");tv_.setGravity(Gravity.RIGHT);tv_.setTextColor(Color.WHITE); rowHeader.addView(tv_);
                                            tv_ = new TextView(CustomerInfoActivity.this);tv_.setText(String.format("%.2f",  tmpDataRow.getDouble(tmpDataRow.getColumnIndex("PRICE"))) +" ");tv_.setGravity(Gravity.RIGHT);tv_.setTextColor(Color.WHITE); rowHeader.addView(tv_);
                                            tv_ = new TextView(CustomerInfoActivity.this);tv_.setText(String.format("%.2f",  tmpDataRow.getDouble(tmpDataRow.getColumnIndex("TOTAL")))+" ");tv_.setGravity(Gravity.RIGHT);tv_.setTextColor(Color.WHITE); rowHeader.addView(tv_);
                                        }

                                        // Each module 6 row becomes one multi-line cell with bank,
                                        // branch, debtor, due date, serial number and amount.
                                        if ((docmodulenr.contains("6"))){
                                            String name ;
                                            String  string  = tmpDataRow.getString(tmpDataRow.getColumnIndex("BANKNAME"));
                                            String  string1 = tmpDataRow.getString(tmpDataRow.getColumnIndex("BNBRANCHNO"));
                                            String  string2 = tmpDataRow.getString(tmpDataRow.getColumnIndex("OWING"));
                                            name = "Banka :"+string+"\n";
                                            name +="Şube  :"+string1+"\n";
                                            name +="Borçlu :"+string2+"\n";
                                            name +="Vade Tarihi :"+DataBaseAdapter.getDateFromView(tmpDataRow.getString(tmpDataRow.getColumnIndex("DUEDATE")),Global.dateFormat.def,Global.dateFormat.tr).substring(0,10)+"\n";
                                            name +="Seri No :"+tmpDataRow.getString(tmpDataRow.getColumnIndex("NEWSERINO"))+"\n";
                                            name +="Tutar :"+tmpDataRow.getString(tmpDataRow.getColumnIndex("AMOUNT"));
                                            tv_ = new TextView(CustomerInfoActivity.this);tv_.setText(name);tv_.setTextColor(Color.WHITE); rowHeader.addView(tv_);
                                        }
                                        layout.addView(rowHeader);
                                    } while (tmpDataRow.moveToNext());

                                    String dipQuery ;
                                    // Footer totals are read from the invoice header: discounts,
                                    // NETTOTAL minus VAT, VAT and net.
                                    dipQuery = "SELECT TOTALDISCOUNTS AS TOPLAMINDIRIM, NETTOTAL-TOTALVAT AS TOPLAM,TOTALVAT AS TOPLAMKDV, NETTOTAL AS NET FROM "+databaseadapter.getFirmDb()+".dbo.LG_FFF_DD_INVOICE WHERE LOGICALREF="+String.valueOf(finalDocSourceref);

                                    // The totals are read from the invoice table, so only an invoice gets them.
                                    MyTask mytask = new MyTask(CustomerInfoActivity.this, dipQuery, "TEMP_ENDTOTAL", docmodulenr.contains("4"));
                                    if (docmodulenr.contains("4")) mytask.execute();
                                    mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                                        @Override
                                        public void setMyTaskComplete(boolean message) {
                                            if (message) {
                                                Cursor tmpDataRow = databaseadapter.rawQuery("SELECT * FROM TEMP_ENDTOTAL" , null);
                                                if (tmpDataRow.moveToFirst()) {
                                                    TextView tv_;
                                                    String FieldDipMame;
                                                    String DispName;
                                                    // Four footer rows are added, each with the label in
                                                    // the third cell and the value in the fourth, so the
                                                    // values line up under the TUTAR column.
                                                    for (int i = 1; i <= 4; i++) {
                                                        TableRow rowHeader = new TableRow(CustomerInfoActivity.this);
                                                        rowHeader.setBackgroundColor(Color.GRAY);
                                                        FieldDipMame = "";
                                                        DispName = "";
                                                        switch (i) {
                                                            case 1:
                                                                FieldDipMame = "TOPLAMINDIRIM";
                                                                DispName = "Toplam İndirim";
                                                                break;
                                                            case 2:
                                                                FieldDipMame = "TOPLAM";
                                                                DispName = "Toplam";
                                                                break;
                                                            case 3:
                                                                FieldDipMame = "TOPLAMKDV";
                                                                DispName = "Toplam KDV";
                                                                break;
                                                            case 4:
                                                                FieldDipMame = "NET";
                                                                DispName = "NET";
                                                                break;
                                                        }
                                                        for (int j = 1; j <= 3; j++) {
                                                            tv_ = new TextView(CustomerInfoActivity.this);
                                                            if (j == 3) {
                                                                tv_.setText(DispName + " ");
                                                            } else {
                                                                tv_.setText(" ");
                                                            }
                                                            tv_.setGravity(Gravity.LEFT);
                                                            tv_.setTextColor(Color.WHITE);
                                                            rowHeader.addView(tv_);
                                                        }
                                                        tv_ = new TextView(CustomerInfoActivity.this);
                                                        tv_.setText(String.format("%.2f", tmpDataRow.getDouble(tmpDataRow.getColumnIndex(FieldDipMame))) + " ");
                                                        tv_.setGravity(Gravity.RIGHT);
                                                        tv_.setTextColor(Color.WHITE);
                                                        rowHeader.addView(tv_);
                                                        layout.addView(rowHeader);
                                                    }
                                                }
                                                if(tmpDataRow != null)
                                                    tmpDataRow.close();
                                            }
                                        }
                                    });

                                    // The dialog is built and shown right after the lines are
                                    // drawn. The invoice totals arrive later and are appended to
                                    // the same layout when their task completes.
                                    h_view.addView(layout);
                                    s_view.addView(h_view);
                                    alertDialogBuilder.setView(s_view);
                                    alertDialogBuilder.setCustomTitle(tv);
                                    // The dialog can be closed only with Kapat, which also empties
                                    // the layout and scroll view.
                                    alertDialogBuilder.setCancelable(false);
                                    alertDialogBuilder.setPositiveButton("Kapat", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            layout.removeAllViews();
                                            s_view.removeAllViews();
                                            dialog.dismiss();
                                        }
                                    });

                                    final AlertDialog dialog = alertDialogBuilder.create();
                                    try {
                                        dialog.show();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }

                            }
                            // Sending is switched back on whether or not the query succeeded.
                            TransferService.alGonder=true;
                        }
                    });

                } catch (Exception ignored) {
                } catch (OutOfMemoryError e) {
                    Toast.makeText(CustomerInfoActivity.this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Draws a report: a header row from CarihareketColEkle, then one TableRow per JSON object with
     * a key cell and one cell per column, in list order.
     */
    private void RaporlaTools(List<columInfo> cols, JSONArray jArra, TableLayout tlayout) {
        TextView tv;
        TextView tvID;
        int satirSayisi = 0;
        int rowColor = Color.BLACK;
        try{
            CarihareketColEkle(cols, tlayout);
            for (int itm = 0; itm < jArra.length(); itm++) {
                final TableRow row = new TableRow(this);
                // Clicking a row opens its document detail and then moves the highlight from the
                // previous row to this one.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SatirGoster(row);
                        RenkAyarla(view);
                        view.setBackgroundColor(Color.rgb(245,92,44));
                    }
                });
                tvID = new TextView(this);
                tvID.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // The key cell and the row id both come from otoID, so the row id parity drives
                // RenkAyarla's stripe restore.
                tvID.setText(otoID+"");
                row.setId(otoID);
                row.addView(tvID);
                // The first data row is dark grey and the rows alternate after it.
                if (rowColor == Color.BLACK)
                {
                    rowColor = Color.DKGRAY;
                    row.setBackgroundColor(Color.DKGRAY);
                }else{
                    rowColor = Color.BLACK;
                    row.setBackgroundColor(Color.BLACK);
                }
                otoID++;
                for (int i = 0; i < cols.size(); i++) {
                    tv = new TextView(this);
                    tv.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    // Right alignment comes only from the column's flag.
                    if (cols.get(i).rightjustify) {
                        tv.setGravity(Gravity.RIGHT);
                    }

                    // optString gives an empty cell when a row object lacks the key. JSONObject.put
                    // with a null value removes it, for example a null FisTipi from the LEFT JOIN.
                    tv.setText(jArra.getJSONObject(itm).optString(cols.get(i).name) + " ");
                    tv.setId(tvId);
                    tv.setTextColor(Color.WHITE);
                    // Hidden columns still get a cell so that child positions stay fixed for
                    // SatirGoster and the HTML export.
                    if (cols.get(i).width == 0 ) {
                        tv.setVisibility(View.GONE);
                    }
                    row.addView(tv);
                    tvId++;
                }
                satirSayisi ++;
                tlayout.addView(row);
            }
            // The toast counts data rows only, not the header.
            Toast.makeText(CustomerInfoActivity.this, satirSayisi+" tane satır listelendi", Toast.LENGTH_LONG).show();
        }catch (Exception ignored){
        }catch (OutOfMemoryError err) {
            Toast.makeText(CustomerInfoActivity.this, "Hata : " + err.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the activity reloads the document list only when the Belgeler tab, index 3,
        // is showing.
        if(tabHost.getCurrentTab() == 3){
            docList(clcard_logicalref);
        }
    }

    /**
     * Rebuilds the document list for the customer and the current etablename, and sets what a tap
     * does.
     */
    public void docList(int clientref) {
        list = findViewById(R.id.siplist);
        myadapter = new myAdapter(CustomerInfoActivity.this, R.layout.list_row_order,databaseadapter.getList(clientref,etablename,null));
        list.setAdapter(myadapter);
        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id_) {
                viewDocument dokumInfo = (viewDocument) parent.getItemAtPosition(position);
                // The document is looked up again in its local table. A result of 0 or less means
                // it is no longer there, and the user is asked to refresh the list.
                Integer tmpLogicalref = databaseadapter.getIntValue(etablename.name(),"LOGICALREF","LOGICALREF=?",new String[]{String.valueOf(dokumInfo.doc_logicalref)});
                if (tmpLogicalref>0) {
                    // Fiche types open OrderEnterActivity in change mode with this activity's
                    // customer.
                    if (etablename == eTableName.ORFICHE || etablename == eTableName.INVOICE || etablename == eTableName.STFICHE) {
                        Intent intent_ = new Intent(getApplicationContext(), OrderEnterActivity.class);
                        intent_.putExtra("clcard_logicalref", clcard_logicalref);
                        intent_.putExtra("clcard_definition_", clcard_definition_);
                        intent_.putExtra("FicheReference", dokumInfo.doc_logicalref);
                        intent_.putExtra("Change", true);
                        intent_.putExtra("DOC", etablename.name());
                        startActivity(intent_);
                    }
                    // Cash, account and roll documents open their own screens, with the customer
                    // fields taken from the listed document.
                    if (etablename == eTableName.KSLINES || etablename == eTableName.CLFICHE || etablename == eTableName.CSROLL) {
                        Intent intent = null;
                        if (etablename == eTableName.KSLINES) {
                            intent = new Intent(getApplicationContext(), CashActivity.class);
                        }
                        if (etablename == eTableName.CLFICHE) {
                            intent = new Intent(getApplicationContext(), CrediActivity.class);
                        }
                        if (etablename == eTableName.CSROLL) {
                            intent = new Intent(getApplicationContext(), CsrolActivity.class);
                        }
                        intent.putExtra("clcard_logicalref", dokumInfo.clcard_logicalref);
                        intent.putExtra("clcard_definition_", dokumInfo.clcard_definition_);
                        intent.putExtra("FicheReference", dokumInfo.doc_logicalref);
                        intent.putExtra("Change", true);
                        intent.putExtra("DOC", etablename.name());
                        startActivity(intent);
                    }
                }else {Utils.makeText(getBaseContext(),"Listeyi yenileyiniz");}
            }
        });
    }

    /**
     * List adapter for the documents tab. It holds its own copy of the documents and binds them to
     * list_row_order rows.
     */
    public class myAdapter extends ArrayAdapter<viewDocument> {

        private LayoutInflater inflater = null;

        private ArrayList<viewDocument> viewDocumentList = new ArrayList<>();

        public myAdapter(Context context, int textViewResourceId, ArrayList<viewDocument> viewDocumentList) {
            super(context, textViewResourceId, viewDocumentList);
            // The given list is copied, so later changes to the caller's list do not reach this
            // adapter.
            this.viewDocumentList.addAll(viewDocumentList);
        }

        private final class ViewHolder {
            TextView definition;
            TextView addr1;
            TextView nettotal;
            TextView date_;
            ImageView img;
            CheckBox checkBox_;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Views are inflated only for a new row. Recycled rows reuse the holder stored in the
            // tag, and the listeners below are attached once per inflated row.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_row_order, null);

                holder = new ViewHolder();
                holder.definition = convertView.findViewById(R.id.order_Definition_);
                holder.addr1 = convertView.findViewById(R.id.order_Addr1);
                holder.nettotal = convertView.findViewById(R.id.order_nettotal);
                holder.date_ = convertView.findViewById(R.id.order_Date_);
                holder.img = convertView.findViewById(R.id.list_image);
                holder.checkBox_ = convertView.findViewById(R.id.checkBox_);
                final ImageView im = convertView.findViewById(R.id.ivMenu);

                convertView.setTag(holder);

                // The checkbox tag holds the bound document, so a click updates the document
                // currently shown in a recycled row.
                holder.checkBox_.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        viewDocument document = (viewDocument) cb.getTag();
                        document.setSelected(cb.isChecked());
                    }
                });
                // Tapping the menu icon opens the context menu and records the row position, which
                // onContextItemSelected uses when the menu did not come from a long press.
                im.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        registerForContextMenu(list);
                        openContextMenu(im);
                        listPosition = list.getPositionForView(v);
                    }
                });

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            viewDocument dokumanBilgi = viewDocumentList.get(position);
            holder.definition.setText(dokumanBilgi.clcard_definition_);
            holder.addr1.setText(dokumanBilgi.clcard_addr1);
            // The net total is rounded with RoundToNearest to Global.getPenny before display.
            holder.nettotal.setText("Tutar " + Helper.RoundToNearest(dokumanBilgi.doc_nettotal,Global.getPenny()) + " TL. "+dokumanBilgi.doc_fistipi);
            holder.date_.setText(new SimpleDateFormat(Global.dateFormat.tr.getPattern()).format(dokumanBilgi.doc_date_));
            // Transfer status picks the icon: 3 forward, 0 yellow, 1 or 2 red, -1 manual, and null
            // (no transfer record) draft. Other values keep the recycled icon.
            Integer tmpSend = databaseadapter.isTransferStatus(etablename.name(), dokumanBilgi.doc_logicalref);
            if ((tmpSend != null) && (tmpSend==3)) {
                holder.img.setImageResource(R.drawable.ic_action_forward);
            }else if ((tmpSend != null) && (tmpSend==0)) {
                holder.img.setImageResource(R.drawable.ic_action_forward_yellow);
            }else if ((tmpSend != null) && ((tmpSend==1) || (tmpSend==2) )) {
                holder.img.setImageResource(R.drawable.ic_action_forward_red);
            }else if ((tmpSend != null) && (tmpSend==-1)) {
                holder.img.setImageResource(R.drawable.ic_action_manuel);
            }else if (tmpSend==null) {
                holder.img.setImageResource(R.drawable.ic_action_draft);
            }

            // The check state is set from the document on every bind, so a recycled row does not
            // keep the previous document's tick.
            holder.checkBox_.setChecked(dokumanBilgi.isSelected());
            holder.checkBox_.setTag(dokumanBilgi);

            return convertView;
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Called by MenuView with the picked MenuClass. If it has sub-menus other than id 27, those
     * are shown; otherwise a new fiche of that menu id is started for this customer. A null pick
     * does nothing.
     */
    @Override
    public void run(Object data) {
        if (data != null) {
            List<MenuClass> subMenus = Filter.filter(new IconClass().getMenusInMaster(((MenuClass)data).getId()),new Predicate<MenuClass>() {
                @Override
                public boolean apply(MenuClass s) {
                    return !s.getId().equals(27);
                }
            });
            if (subMenus.size() != 0) {
                new MenuView(this, this).getMenu(subMenus, ((MenuClass)data).getExplain());
            } else {
                new IconClass().addFiche(this, ((MenuClass)data).getId(),clcard_logicalref);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customerinfo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns to HomeActivity through Utils.startActivityAfterCleanup. IdMenu offers the
        // menus with ids 8, 16 and 26, and their choice comes back to run.
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.startActivityAfterCleanup(CustomerInfoActivity.this, HomeActivity.class);
                break;
            case R.id.IdMenu:
                List<MenuClass> menus = Filter.filter(new IconClass().getAllMenu(),new Predicate<MenuClass>() {
                    @Override
                    public boolean apply(MenuClass s) {
                        return ( (s.getId().equals(8)) ||  (s.getId().equals(16)) || (s.getId().equals(26)) );
                    }
                });
                new MenuView(this, this).getMenu(menus,"İşlem Seçiniz");
                break;
        }
        return true;
    }

    /**
     * Every item uses the view's id, so onContextItemSelected tells them apart by title. E-posta
     * Gönder is offered only for ORFICHE documents.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("İşlemler");
        menu.add(0, v.getId(), 0, "Sil");
        menu.add(0, v.getId(), 0, "Yazdır");
        menu.add(0, v.getId(), 0, "İlet");
        if (etablename == eTableName.ORFICHE){menu.add(0, v.getId(), 0, "E-posta Gönder");}
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            // A long press on the list supplies the position. A menu opened from the row icon uses
            // the position saved by the adapter.
            listPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        }
        final viewDocument vDoc = myadapter.getItem(listPosition);
        // Each action runs only while the document still exists in its local table.
        Integer tmpLogicalref = databaseadapter.getIntValue(etablename.name(),"LOGICALREF","LOGICALREF=?",new String[]{String.valueOf(vDoc.doc_logicalref)});
        if (tmpLogicalref > 0)
        {
            // İlet works only in manual send mode. A document with status -1 has its BS_TRANSFER
            // STATUS set to 0 by REFERANSNR, and a document without a transfer record is reported
            // as a draft.
            if (item.getTitle() == "İlet") {
                if (databaseadapter.getSendType() == DataBaseAdapter.sendType.manuel) {
                    Integer tmpSend = databaseadapter.isTransferStatus(etablename.name(), vDoc.doc_logicalref);
                    if ((tmpSend != null) && (tmpSend == -1)) {
                        try {
                            ContentValues updatedValues;
                            updatedValues = new ContentValues();
                            updatedValues.put("STATUS", 0);
                            databaseadapter.update("BS_TRANSFER", updatedValues, "REFERANSNR=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                            Utils.makeText(CustomerInfoActivity.this, "İletilmek üzere işleme alındı.");
                        } catch (Exception ignored) {
                        }
                    }
                    if (tmpSend == null) {
                        Utils.makeText(CustomerInfoActivity.this, "Belge henüz taslak aşamasında, belgeyi düzenleyip kaydediniz!");
                    }
                } else {Utils.makeText(CustomerInfoActivity.this, "Gönderim Şekli Otomatik!");}
            } else if (item.getTitle() == "Sil") {

                Integer tmpSend = databaseadapter.isTransferStatus(etablename.name(), vDoc.doc_logicalref);
                // Documents with any transfer status other than -1 cannot be deleted. Those with
                // -1 or no record are deleted after confirmation.
                if ((tmpSend != null) && (tmpSend != -1))
                {
                    Utils.makeText(CustomerInfoActivity.this, "İletilmiş veya iletilmek üzere olan fişler silinemez!. ");

                }else {
                    new AlertDialog.Builder(CustomerInfoActivity.this).setMessage("Fiş silinecek ?").setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Fiche types: an invoice first reverses its NETTOTAL on the customer
                            // totals with the sign of its TRCODE. Non-order fiches then have their
                            // serial/lot rows removed, and the fiche itself is deleted with
                            // tranDel.
                            if ((etablename == eTableName.ORFICHE) || (etablename == eTableName.INVOICE) || (etablename == eTableName.STFICHE) ) {
                                if (etablename == eTableName.INVOICE) {
                                    Short tmpTrcode = databaseadapter.getShortValue(etablename.name(), "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                    Double tmpTotal = databaseadapter.getDoubleValue(etablename.name(), "NETTOTAL", "LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                    Short tmpBranch = databaseadapter.getShortValue(etablename.name(), "BRANCH", "LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                    databaseadapter.Update_ClTrans(clcard_logicalref, new trType(tmpTrcode).Sign, 0.0, tmpTotal, tmpBranch); //stoklu fatura
                                }
                                if (!etablename.name().equals("ORFICHE")){
                                    try {
                                        // Each SLTRANS row tied to the fiche is deleted along with
                                        // the SERILOTN row it points to through SLREF.
                                        Cursor tmpDataRow = databaseadapter.getRecords("SLTRANS", "STFICHEREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});//Stok Hareketine Bağlı Seri Lotları Sil
                                        if (tmpDataRow.moveToFirst()) {
                                            do {
                                                databaseadapter.execSQL("DELETE FROM SERILOTN WHERE LOGICALREF=" + tmpDataRow.getInt(tmpDataRow.getColumnIndex("SLREF")));
                                                databaseadapter.execSQL("DELETE FROM SLTRANS WHERE LOGICALREF=" + tmpDataRow.getInt(tmpDataRow.getColumnIndex("LOGICALREF")));
                                            } while (tmpDataRow.moveToNext());
                                        }
                                        tmpDataRow.close();
                                    }catch (Exception ignored){}
                                }

                                Short tmpTrcode = databaseadapter.getShortValue(etablename.name(), "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                if (etablename == eTableName.INVOICE || etablename == eTableName.STFICHE ) {
                                    // Invoices match their serial/lot rows by INVOICEREF and stock
                                    // fiches by STFICHEREF.
                                    databaseadapter.Delete_SlTrans(etablename.name().equals("INVOICE") ? "INVOICEREF=" + vDoc.doc_logicalref : "STFICHEREF=" + vDoc.doc_logicalref, tmpTrcode, etablename.name());//SLTRANS' a bağlı seralitleri sil.
                                }

                                databaseadapter.tranDel(vDoc.doc_logicalref, TableNames.valueOf(etablename.name()));
                            }else{
                                // Cash, account and roll documents read their sign from CLFLINE by
                                // SOURCEFREF and module 10, 5 or 6. They reverse their amount on
                                // the customer totals before tranDel.
                                if (etablename == eTableName.KSLINES) {
                                    Short tmpSign = databaseadapter.getShortValue("CLFLINE", "SIGN", "SOURCEFREF=? AND MODULENR=10", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                    Double tmpTotal = databaseadapter.getDoubleValue("KSLINES", "AMOUNT", "LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                    Short tmpBranch = databaseadapter.getShortValue(etablename.name(), "BRANCH", "LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                    databaseadapter.Update_ClTrans(clcard_logicalref, Byte.parseByte(String.valueOf(tmpSign)), 0.0, tmpTotal, tmpBranch);
                                    databaseadapter.tranDel(vDoc.doc_logicalref, TableNames.KSLINES);
                                }else if (etablename == eTableName.CLFICHE) {
                                        Short tmpSign = databaseadapter.getShortValue("CLFLINE", "SIGN", "SOURCEFREF=? AND MODULENR=5", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                        Double tmpTotal = databaseadapter.getDoubleValue("CLFLINE", "AMOUNT", "SOURCEFREF=? AND MODULENR=5", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                        Short tmpBranch = databaseadapter.getShortValue(etablename.name(), "BRANCH", "LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                        databaseadapter.Update_ClTrans(clcard_logicalref, Byte.parseByte(String.valueOf(tmpSign)), 0.0, tmpTotal, tmpBranch);
                                        databaseadapter.tranDel(vDoc.doc_logicalref, TableNames.CLFICHE);
                                }else if (etablename == eTableName.CSROLL) {
                                    Short tmpSign = databaseadapter.getShortValue("CLFLINE", "SIGN", "SOURCEFREF=? AND MODULENR=6", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                    Double tmpTotal = databaseadapter.getDoubleValue("CSROLL", "TOTAL", "LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                    Short tmpBranch = databaseadapter.getShortValue(etablename.name(), "BRANCH", "LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                                    databaseadapter.Update_ClTrans(clcard_logicalref, Byte.parseByte(String.valueOf(tmpSign)), 0.0, tmpTotal, tmpBranch);
                                    databaseadapter.tranDel(vDoc.doc_logicalref, TableNames.CSROLL);
                                }
                            }
                            // The list is reloaded after a delete so the removed document
                            // disappears.
                            docList(clcard_logicalref);
                        }
                    }).setNegativeButton("Hayır", null).show();
                }
            } else if (item.getTitle() == "Yazdır") {
                // Printing is allowed only for these TRCODEs: KSLINES 11, INVOICE 3, 7 or 8,
                // STFICHE 6, 7, 8, 25 or 64, ORFICHE 2, CLFICHE 70, CSROLL 1 or 2. Other codes do
                // nothing.
                if ((etablename == eTableName.INVOICE) || (etablename == eTableName.KSLINES) || (etablename == eTableName.CLFICHE) || (etablename == eTableName.CSROLL) || (etablename == eTableName.ORFICHE) || (etablename == eTableName.STFICHE) ) {
                    boolean yazdir=true;
                    if (etablename == eTableName.KSLINES){
                        Short tmpTrcode = databaseadapter.getShortValue("KSLINES","TRCODE","LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                        if ((tmpTrcode!=11)) {yazdir=false;}
                    }
                    if (etablename == eTableName.INVOICE){
                        Short tmpTrcode = databaseadapter.getShortValue("INVOICE","TRCODE","LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                        if (((tmpTrcode!=7) && (tmpTrcode!=8) )&& (tmpTrcode!=3)) {yazdir=false;}
                    }
                    if (etablename == eTableName.STFICHE){
                        Short tmpTrcode = databaseadapter.getShortValue("STFICHE","TRCODE","LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                        if ((tmpTrcode!=6)&&(tmpTrcode!=7) &&(tmpTrcode!=8) &&(tmpTrcode!=25) &&(tmpTrcode!=64)) {yazdir=false;}
                    }
                    if (etablename == eTableName.ORFICHE){
                        Short tmpTrcode = databaseadapter.getShortValue("ORFICHE","TRCODE","LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                        if ((tmpTrcode!=2)) {yazdir=false;}
                    }
                    if (etablename == eTableName.CLFICHE){
                        Short tmpTrcode = databaseadapter.getShortValue("CLFICHE","TRCODE","LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                        if ((tmpTrcode!=70)) {yazdir=false;}
                    }
                    if (etablename == eTableName.CSROLL){
                        Short tmpTrcode = databaseadapter.getShortValue("CSROLL","TRCODE","LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                        if ((tmpTrcode!=1) && (tmpTrcode!=2)) {yazdir=false;}
                    }
                    if (yazdir) {
                        Utils.print(this,etablename.name(), vDoc.doc_logicalref, 0, (short) 0);
                    }
                }

            } else if (item.getTitle() == "E-posta Gönder") {
                // Sends the order by e-mail through Helper.mealSend.
                Helper.mealSend(this, etablename, vDoc.doc_logicalref);
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a logged-in user code the activity returns to HomeActivity.
        if ((HomeActivity.userInfo.Code == null)) {
            Utils.startActivityAfterCleanup(this, HomeActivity.class);
        }
    }

    /**
     * The cast is unchecked, so a wrong view type fails with ClassCastException where the result
     * is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findViewByIdAndCast(int id) {
        View view = findViewById(id);
        return (T) view;
    }

}
