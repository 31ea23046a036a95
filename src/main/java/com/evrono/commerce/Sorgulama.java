/*
 * Runs reports and shows them as an on-screen table, a PDF opened in a viewer app, or a pie chart.
 * The user picks online or offline mode, chooses a report in KisaYollar, which fills queryInfo and
 * selectedReportName, and may replace placeholders in queryInfo.eSorgu through FiltreUygula before
 * pressing the query button. Online queries run through MyTask into TEMP_QUERY and are rendered by
 * getView once the task reports success. Offline reports are built from local tables by
 * getViewFromOffline. Both paths turn rows into a JSONArray keyed by columInfo names, then call
 * RaporEkle or Helper.CreatePdfFile.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrono.commerce.Class.DataColorSet;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.LineInsert;
import com.evrono.commerce.Class.PrintOrientation;
import com.evrono.commerce.Class.SayfaYapisi;
import com.evrono.commerce.Class.columInfo;
import com.evrono.commerce.Class.tableDesign;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements PieChartView.Callback so the chart can report back through onDrawFinised after
 * drawing and onSliceClick when a slice is touched.
 */
public class Sorgulama extends Activity implements PieChartView.Callback {

    private String m_Text = "";
    /**
     * Output choice from the spCiktiTuru spinner. Only the exact text "Tablo" renders a table; any
     * other value, including the initial empty string, takes the PDF path.
     */
    String raportUnit = "";
    /**
     * Report number passed to Utils.print, and 0 makes the print button do nothing. Offline table
     * reports with rows set it to 5, 6, 7 or 8. Sorgula hides the button on each run but never
     * clears this value.
     */
    short raporNumarasi=0;
    /**
     * Page orientation handed to Helper.CreatePdfFile. It starts as Vertical in onCreate, and the
     * orientation spinner changes it.
     */
    PrintOrientation reportOrientation;
    boolean messageValue = false;
    TableLayout tl;
    Button bSorgula;
    Button bKisaYollar;
    Button bFiltre;
    Button bPrint;
    PieChartView pieChartView;
    CheckBox cbReportType;
    String url;
    /**
     * Running id given to every header and data cell. It is never reset, so ids keep growing
     * across runs on the same screen.
     */
    int tvId = 0;
    /**
     * Number shown in each data row's first cell and used as the row's view id. It is reset to 1
     * before every render, so odd ids get the dark gray stripe that RenkAyarla restores.
     */
    int otoID = 1;
    /**
     * Stays null until a report is chosen in KisaYollar. FiltreUygula does nothing while it is
     * null, and getViewFromOffline picks its branch by substring match on it.
     */
    String selectedReportName = null;
    /**
     * Last clicked table row; RenkAyarla gives it back its stripe color when another row is
     * clicked.
     */
    TableRow renkTableRow;
    /**
     * Container of the filter dialog's input rows. onActivityResult scans it to find the EditText
     * for a picker result, and it stays null until FiltreUygula first builds a dialog.
     */
    LinearLayout layout;
    /**
     * Holds the chosen report's query text, its display kind and the online/offline label; see
     * queryinfo.
     */
    queryinfo queryInfo;
    /**
     * Pie chart data filled by getView, one entry per result row in result order, parallel to
     * names.
     */
    float[] values;
    String[] names;

    /**
     * Renders the rows MyTask left in TEMP_QUERY, and is called only from the task's success
     * callback. Column metadata comes from databaseadapter.getMapsNew, and each cursor row becomes
     * a JSONObject keyed by column name. queryInfo.eType then chooses between table or PDF output
     * (0) and a pie chart (anything else).
     */
    public void getView() {

        otoID = 1;
        tl.removeAllViews();
        List<columInfo> columInfos = new ArrayList<columInfo>();

        JSONArray satirlar = new JSONArray();
        try {

            // This cursor only tests that TEMP_QUERY has at least one row; the data itself is read
            // through the second cursor below.
            Cursor cursor = TransferService.databaseadapter.rawQuery("SELECT * FROM TEMP_QUERY",null);
            if (cursor.moveToFirst()) {

                for (tableDesign s : TransferService.databaseadapter.getMapsNew("TEMP_QUERY" , false)) {
                    // Turns a SQL type string into a display width. For text types it parses the
                    // number between the parentheses, so "nvarchar(50)" gives 50. "int" keeps the
                    // default 10, and so does "nvarchar(max)", because its parse failure is
                    // swallowed.
                    class characterSize {
                        String value;

                        characterSize(String value) {
                            this.value = value;
                        }

                        public Integer getSize() {
                            Integer retValue = 10;
                            if (this.value.contains("nvarchar") || this.value.contains("nchar") || this.value.contains("varchar") || this.value.contains("ntext"))
                                try {
                                    retValue = Integer.parseInt(this.value.substring(this.value.indexOf('(') + 1, this.value.indexOf(')')));
                                } catch (RuntimeException e) {
                                }
                            return retValue;
                        }
                    }

                    // The column name serves as both header text and JSON key. The raw type is
                    // kept so the datetime check below can see it.
                    columInfos.add(new columInfo(s.columnName, s.columnName,
                            new characterSize(s.columnType).getSize(), false, s.columnType));
                }
                Cursor tmpDataRow = TransferService.databaseadapter.rawQuery("SELECT * FROM TEMP_QUERY",null);
                if (tmpDataRow.moveToFirst()) {

                    do {
                        JSONObject satir = new JSONObject();
                        try {
                            for(int i=0; i<columInfos.size(); i++){
                                String tmpValue=tmpDataRow.getString( tmpDataRow.getColumnIndex(columInfos.get(i).name));
                                // Datetime columns are converted from Global.dateFormat.def to
                                // Global.dateFormat.tr by DataBaseAdapter.getDateFromView, so both
                                // table and PDF show the converted form.
                                if(columInfos.get(i).datatype.contains("datetime")){
                                    tmpValue=DataBaseAdapter.getDateFromView(tmpDataRow.getString(
                                            tmpDataRow.getColumnIndex(columInfos.get(i).name)), Global.dateFormat.def, Global.dateFormat.tr);
                                }
                                satir.put(columInfos.get(i).name, tmpValue);
                            }
                        } catch (JSONException e) {
                            // A JSON failure leaves this row with only the columns put so far, and
                            // it is still added below.
                            e.printStackTrace();
                        }
                        satirlar.put(satir);
                    } while (tmpDataRow.moveToNext());
                }
                if (tmpDataRow != null) {
                    tmpDataRow.close();
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // An empty result renders nothing; the table was already cleared at the top, and the
            // progress view is still hidden at the end.
            if (satirlar.length() != 0) {
                if (queryInfo.eType == 0) {
                    if (raportUnit.equals("Tablo")) {
                        RaporEkle(columInfos, satirlar);
                    } else {
                        pdfView(Helper.CreatePdfFile(columInfos, satirlar, SayfaYapisi.a4, reportOrientation));
                    }

                } else {
                    // Chart mode needs a numeric VALUE column and a NAME column in the result.
                    // Each row becomes one slice, in result order.
                    values = new float[satirlar.length()];
                    names = new String[satirlar.length()];
                    // If any row lacks VALUE or NAME, err stays true and the chart is not updated,
                    // so whatever it showed before remains.
                    boolean err = false;
                    for (int itm = 0; itm < satirlar.length(); itm++) {
                        try {
                            values[itm] = (float) satirlar.getJSONObject(itm).getDouble("VALUE");
                            names[itm] = satirlar.getJSONObject(itm).getString("NAME");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            err = true;
                        }

                    }
                    if (err == false) {
                        // setCallback(this) routes the chart's draw-finished and slice-click
                        // events to onDrawFinised and onSliceClick below.
                        pieChartView = (PieChartView) findViewById(R.id.pie_chart);
                        pieChartView.setDataPoints(values, names);
                        pieChartView.setCallback(this);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; other exceptions propagate to the MyTask
            // completion callback.
            Toast.makeText(Sorgulama.this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
        }
        // Reached on every path that does not throw, including an empty result, to hide the view
        // Sorgula made visible before starting MyTask.
        findViewById(R.id.llreportView).setVisibility(View.GONE);
    }

    /**
     * Builds one of five fixed reports from local tables, choosing the branch by substring match
     * on selectedReportName. queryInfo.eSorgu, as written by KisaYollar and filled in by
     * FiltreUygula, is the WHERE condition. Each branch defines its columns, fills a JSONArray
     * through LineInsert with values in column order, and ends with the same table-or-PDF choice.
     */
    private void getViewFromOffline() {

        otoID = 1;
        tl.removeAllViews();
        List<columInfo> columInfos;
        JSONArray satirlar;
        // Fixed row layout: islemno names what a row sums, and master=1 marks a group header. Both
        // columns have width 0, so RaporEkle hides them, yet they are still read by the loops
        // below.
        if (selectedReportName.contains("Faaliyet Raporu")) {
            columInfos = new ArrayList<columInfo>();
            columInfos.add(new columInfo("İşlem", "islem", 290, false, ""));
            columInfos.add(new columInfo("Borç", "borc", 10, true, ""));
            columInfos.add(new columInfo("Alacak", "alacak", 10, true, ""));
            columInfos.add(new columInfo("Bakiye", "bakiye", 10, true, ""));
            columInfos.add(new columInfo("SıraNo", "islemno", 0, false, ""));
            columInfos.add(new columInfo("Grup", "master", 0, false, ""));
            satirlar = new JSONArray();

            // LineInsert values follow columInfos order: islem, borc, alacak, bakiye, islemno,
            // master. Amount cells start empty and are filled only when a query returns a non-zero
            // sum.
            satirlar.put(new LineInsert(columInfos, new Object[]{"Siparişler", "", "", "", 1, 1}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"  Satış Sipariş", "", "", "", 2, 0}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"  Ver.Sipariş", "", "", "", 3, 0}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"Stok İşlemleri     ", "", "", "", 4, 1}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"  Girişler", "", "", "", 5, 0}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"  Çıkışlar", "", "", "", 6, 0}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"Faturalar", "", "", "", 7, 1}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"  Alım İşlemi", "", "", "", 8, 0}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"  Satış İşlemi", "", "", "", 9, 0}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"CH İşlemleri", "", "", "", 10, 1}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"  Kredi Kartı Slipleri (B)", "", "", "", 12, 0}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"Müşteri Ç/S", "", "", "", 13, 1}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"  Portföyde", "", "", "", 14, 0}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"Kasa İşlemi", "", "", "", 15, 1}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"  Kasa İşlem(B)", "", "", "", 16, 0}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"  Kasa İşlem(A)", "", "", "", 17, 0}).parse());
            satirlar.put(new LineInsert(columInfos, new Object[]{"Genel Toplam   ", "", "", "", 18, 0}).parse());


            // For each row, islemno selects a source table, a SELECT list of one or two sums, and
            // extra WHERE conditions. Header rows and row 18 get no table, so the length check
            // below skips their query.
            for (int itm = 0; itm < satirlar.length(); itm++) {
                Short islemNR = 0;
                try {
                    // If the lookup fails, islemNR stays 0, so the row gets no table and no query.
                    islemNR = Short.parseShort(satirlar.getJSONObject(itm).getString("islemno"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String tmpTableName = "";
                if (islemNR == 2 || islemNR == 3) {
                    tmpTableName = "ORFICHE";
                }
                if (islemNR == 5 || islemNR == 6) {
                    tmpTableName = "STFICHE";
                }
                if (islemNR == 8 || islemNR == 9) {
                    tmpTableName = "INVOICE";
                }
                if (islemNR == 12) {
                    tmpTableName = "CLFICHE";
                }
                if (islemNR == 14) {
                    tmpTableName = "CSROLL";
                }
                if (islemNR == 16 || islemNR == 17) {
                    tmpTableName = "KSLINES";
                }

                // Each islemno adds one or two SUM expressions aliased col1 and col2; the reading
                // code below depends on those aliases.
                String Query = "SELECT ";
                if (islemNR == 2) {
                    Query = Query + "SUM(CASE WHEN TRCODE=1 THEN NETTOTAL END ) col1 ";
                }
                if (islemNR == 3) {
                    Query = Query + "SUM(CASE WHEN TRCODE=2 THEN NETTOTAL END ) col1 ";
                }
                // Rows 5 and 8, like 6 and 9 below, share the same sum expressions and differ only
                // in table; their two sums are added together when stored.
                if (islemNR == 5 || islemNR == 8) {
                    Query = Query + "SUM(CASE WHEN TRCODE IN (1,26) AND GRPCODE=1 THEN NETTOTAL END ) col1, SUM(CASE WHEN TRCODE=3 AND GRPCODE=2 THEN NETTOTAL END ) col2 ";
                }
                if (islemNR == 6 || islemNR == 9) {
                    Query = Query + "SUM(CASE WHEN TRCODE IN (7,8) AND GRPCODE=2 THEN NETTOTAL END ) col1, SUM(CASE WHEN TRCODE=6 AND GRPCODE=1 THEN NETTOTAL END ) col2 ";
                }
                if (islemNR == 12) {
                    Query = Query + "SUM(CREDIT) col1 ";
                }
                if (islemNR == 14) {
                    Query = Query + "SUM(TOTAL) col1 ";
                }
                if (islemNR == 16) {
                    Query = Query + "SUM(CASE WHEN TRCODE=11 THEN AMOUNT END ) col1 ";
                }
                if (islemNR == 17) {
                    Query = Query + "SUM(CASE WHEN TRCODE=12 THEN AMOUNT END ) col1 ";
                }

                // The filter dialog writes dates as quoted 'yyyy-MM-dd HH:mm:ss'. Removing "
                // 00:00:00" leaves 'yyyy-MM-dd', which compares directly with date(DATE_).
                Query = Query + "FROM " + tmpTableName + " WHERE " + queryInfo.eSorgu.replace(" 00:00:00", "") + " ";
                if (islemNR == 5 || islemNR == 6) {
                    Query = Query + "AND BILLED = 0 AND TRCODE IN (1,6,7,8,3,26) ";
                }
                if (islemNR == 12) {
                    Query = Query + "AND TRCODE = 70 ";
                }
                if (islemNR == 14) {
                    Query = Query + "AND TRCODE IN (1,2) ";
                }
                if (islemNR == 16) {
                    Query = Query + "AND TRCODE = 11 ";
                }
                if (islemNR == 17) {
                    Query = Query + "AND TRCODE = 12 ";
                }
                // Only rows that got a table run a query; all others keep their empty amounts.
                if (tmpTableName.length() > 0) {
                    try {
                        Cursor tmpDataRow = TransferService.databaseadapter.getCursor(Query);
                        if (tmpDataRow.moveToFirst()) {
                            // When the SELECT has only col1, getColumnIndex returns -1 for col2
                            // and the read throws. The catch then leaves icol2 at 0, as it does
                            // for any other failed read.
                            double icol1 = 0, icol2 = 0;
                            try {
                                icol1 = tmpDataRow.getDouble(tmpDataRow.getColumnIndex("col1"));
                            } catch (Exception e) {
                            }
                            try {
                                icol2 = tmpDataRow.getDouble(tmpDataRow.getColumnIndex("col2"));
                            } catch (Exception e) {
                            }
                            // A zero total leaves borc and alacak empty. Otherwise the rounded sum
                            // goes to borc or alacak, by islemno. For example, row 5 with col1 120
                            // and col2 30 stores 150 in borc.
                            if (icol1 + icol2 != 0) {
                                //borç
                                if (islemNR == 3 || islemNR == 5 || islemNR == 8 || islemNR == 12 || islemNR == 14 || islemNR == 16) {
                                    ((JSONObject) satirlar.get(itm)).put("borc", String.valueOf(Helper.RoundToNearest(icol1 + icol2, Global.getPenny())));
                                }
                                //alacak
                                if (islemNR == 2 || islemNR == 6 || islemNR == 9 || islemNR == 17) {
                                    ((JSONObject) satirlar.get(itm)).put("alacak", String.valueOf(Helper.RoundToNearest(icol1 + icol2, Global.getPenny())));
                                }
                            }
                        }
                        if (tmpDataRow != null) {
                            tmpDataRow.close();
                        }
                    } catch (Exception e) {
                        // Any query failure abandons the whole report: the toast shows and nothing
                        // is rendered.
                        Toast.makeText(Sorgulama.this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            class setBakiye {
                Double ypbBorc = 0.0, ypbAlacak = 0.0;
                String ypbbakiye = "";

                public setBakiye(List<columInfo> columInfos) {
                    for(int i=1; i<tl.getChildCount(); i++) {
                        TableRow row= (TableRow)tl.getChildAt(i);
                        Short masterNr = Short.parseShort(new ColumnValueGetter(columInfos, "master", row).getValue());
                        if (masterNr != 1) {
                            try
                            {
                                ypbBorc = ypbBorc + Double.parseDouble(new ColumnValueGetter(columInfos, "borc", row).getValue());
                            }catch(Exception e){}
                            try
                            {
                                ypbAlacak = ypbAlacak + Double.parseDouble(new ColumnValueGetter(columInfos, "alacak", row).getValue());
                            }catch(Exception e){}
                            if (ypbBorc > ypbAlacak) {
                                ypbbakiye = String.format("%15.2f", ypbBorc - ypbAlacak) + " (B)";
                            }
                            if (ypbAlacak > ypbBorc) {
                                ypbbakiye = String.format("%15.2f", ypbAlacak - ypbBorc) + " (A)";
                            }
                            new ColumnValueSetter(columInfos, "bakiye", row, String.valueOf(ypbbakiye));
                            Short tempNr = Short.parseShort(new ColumnValueGetter(columInfos, "islemno", row).getValue());
                            if (tempNr == 18) {
                                new ColumnValueSetter(columInfos, "borc", row, String.valueOf(Helper.RoundToNearest(ypbBorc, Global.getPenny())));
                                new ColumnValueSetter(columInfos, "alacak", row, String.valueOf(Helper.RoundToNearest(ypbAlacak, Global.getPenny())));
                                new ColumnValueSetter(columInfos, "bakiye", row, String.valueOf(""));
                            }
                        }
                        else
                        {
                            new ColumnValueSetter(columInfos, "bakiye", row, String.valueOf(""));
                        }
                    }

                }
            }

            // running balance over the JSON rows; group header rows get no balance
            Double ypbBorc = 0.0, ypbAlacak = 0.0;
            // The balance text carries over between rows. If the totals become equal, the previous
            // text is kept, and it stays empty until the totals first differ.
            String ypbbakiye = "";
            try {
                // Worked case: a row with borc 100 and then a row with alacak 30 gives totals 100
                // and 30, so the second row shows 70.00 right-aligned in 15 characters followed by
                // " (B)". Empty amount strings fail to parse and add nothing.
                for (int itm = 0; itm < satirlar.length(); itm++) {
                    Short masterNr = Short.parseShort(satirlar.getJSONObject(itm).getString("master"));
                    if (masterNr != 1) {
                        try {
                            ypbBorc = ypbBorc + Double.parseDouble(satirlar.getJSONObject(itm).getString("borc"));
                        } catch (Exception e) {
                        }
                        try {
                            ypbAlacak = ypbAlacak + Double.parseDouble(satirlar.getJSONObject(itm).getString("alacak"));
                        } catch (Exception e) {
                        }
                        if (ypbBorc > ypbAlacak) {
                            ypbbakiye = String.format("%15.2f", ypbBorc - ypbAlacak) + " (B)";
                        }
                        if (ypbAlacak > ypbBorc) {
                            ypbbakiye = String.format("%15.2f", ypbAlacak - ypbBorc) + " (A)";
                        }
                        ((JSONObject) satirlar.get(itm)).put("bakiye", ypbbakiye);
                        // Row 18 is a non-header row, so its own empty amounts add nothing; it
                        // then receives the accumulated totals and an empty balance.
                        Short tempNr = Short.parseShort(satirlar.getJSONObject(itm).getString("islemno"));
                        if (tempNr == 18) {
                            ((JSONObject) satirlar.get(itm)).put("borc", String.valueOf(Helper.RoundToNearest(ypbBorc, Global.getPenny())));
                            ((JSONObject) satirlar.get(itm)).put("alacak", String.valueOf(Helper.RoundToNearest(ypbAlacak, Global.getPenny())));
                            ((JSONObject) satirlar.get(itm)).put("bakiye", String.valueOf(""));
                        }
                    } else {
                        ((JSONObject) satirlar.get(itm)).put("bakiye", String.valueOf(""));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This report never sets raporNumarasi, so the print button that Sorgula hid stays
            // hidden.
            if (raportUnit.equals("Tablo")) {
                RaporEkle(columInfos, satirlar);
            } else {
                pdfView(Helper.CreatePdfFile(columInfos, satirlar, SayfaYapisi.a4, reportOrientation));
            }
        }
        // Lists every account line that matches the filter, with a running balance. ORDER BY
        // groups lines by customer and then by date. The totals are not reset when the customer
        // changes, so the closing Toplam row holds the net of all listed lines.
        if (selectedReportName.contains("Cari Hesap Hareket Dökümü")) {
            columInfos = new ArrayList<columInfo>();
            columInfos.add(new columInfo("Tarih", "tarih", 10, false, ""));
            columInfos.add(new columInfo("Türü", "fisturu", 210, false, ""));
            columInfos.add(new columInfo("Müşteri Ünvan", "unvan", 210, false, ""));
            columInfos.add(new columInfo("Tutar", "tutar", 10, true, ""));

            String Query = "SELECT CLFLINE.MODULENR, CLFLINE.TRCODE, CLFLINE.SIGN, CLFLINE.DATE_, CLFLINE.TRANNO, CLFLINE.AMOUNT, CLCARD.DEFINITION_ FROM CLFLINE  LEFT OUTER JOIN CLCARD ON CLCARD.LOGICALREF = CLFLINE.CLIENTREF WHERE "
                    + queryInfo.eSorgu.replace(" 00:00:00", "") + " ";
            Query = Query + "ORDER BY CLFLINE.CLIENTREF, CLFLINE.DATE_ ";

            satirlar = new JSONArray();

            double ypbBorc = 0.0, ypbAlacak = 0.0;
            String ypbbakiye = "";

            try {
                Cursor cursor = TransferService.databaseadapter.getCursor(Query);
                if (cursor.moveToFirst()) {
                    do {
                        String FisTuru="", SatirTutar="";
                        // SIGN 0 adds to the debit total and tags the amount "(B)", and SIGN 1
                        // adds to the credit total with "(A)". Any other SIGN leaves the amount
                        // cell empty and both totals unchanged.
                        if(cursor.getShort(cursor.getColumnIndex("SIGN"))==0) {
                            ypbBorc += cursor.getDouble(cursor.getColumnIndex("AMOUNT"));
                            SatirTutar=String.format("%15.2f",cursor.getDouble(cursor.getColumnIndex("AMOUNT")))+"(B)";
                        }
                        if(cursor.getShort(cursor.getColumnIndex("SIGN"))==1) {
                            ypbAlacak += cursor.getDouble(cursor.getColumnIndex("AMOUNT"));
                            SatirTutar=String.format("%15.2f",cursor.getDouble(cursor.getColumnIndex("AMOUNT")))+"(A)";
                        }
                        // Example: debits of 300 and credits of 120 so far give "180.00(B)",
                        // padded to 15 characters before the tag.
                        if(ypbBorc>ypbAlacak){ypbbakiye=String.format("%15.2f", ypbBorc-ypbAlacak)+"(B)";}
                        if(ypbAlacak>ypbBorc){ypbbakiye=String.format("%15.2f", ypbAlacak-ypbBorc)+"(A)";}
                        // The label depends on both MODULENR and TRCODE. The same TRCODE means
                        // different things in different modules, and an unmatched pair gives an
                        // empty label.
                        if(cursor.getShort(cursor.getColumnIndex("MODULENR"))==10) {
                            switch (cursor.getShort(cursor.getColumnIndex("TRCODE"))) {
                                case 1: FisTuru="Nakit Tahsilat";break;
                                case 2:FisTuru="Nakit Ödeme";break;
                                default:FisTuru="";break;
                            }
                        }
                        if(cursor.getShort(cursor.getColumnIndex("MODULENR"))==5) {
                            switch (cursor.getShort(cursor.getColumnIndex("TRCODE"))) {
                                case 1: FisTuru="Nakit Tahsilat";break;
                                case 2:FisTuru="Nakit Ödeme";break;
                                case 3:FisTuru="Borç Dekontu";break;
                                case 4:FisTuru="Alacak Dekontu";break;
                                case 5:FisTuru="Virman Fişi";break;
                                case 14:FisTuru="Açılış Fişi";break;
                                case 70:FisTuru="Kredi Kartı Fişi";break;
                                default:FisTuru="";break;
                            }
                        }
                        if(cursor.getShort(cursor.getColumnIndex("MODULENR"))==6) {
                            switch (cursor.getShort(cursor.getColumnIndex("TRCODE"))) {
                                case 61: FisTuru="Çek Giriş";break;
                                case 62:FisTuru="Senet Giriş";break;
                                case 63:FisTuru="Çek Çıkış (Cari Hesaba)";break;
                                case 64:FisTuru="Senet Çıkış (Cari Hesaba)";break;
                                case 65:FisTuru="Çek Çıkış (Banka Tahsile)";break;
                                case 66:FisTuru="Senet Çıkış (Banka Tahsile)";break;
                                case 67:FisTuru="Çek Çıkış (Banka Teminata)";break;
                                case 68:FisTuru="Senet Çıkış (Banka Teminata)";break;
                                default:FisTuru="";break;
                            }
                        }
                        if(cursor.getShort(cursor.getColumnIndex("MODULENR"))==7) {
                            switch (cursor.getShort(cursor.getColumnIndex("TRCODE"))) {
                                case 20: FisTuru="Gelen Havaleler";break;
                                case 21:FisTuru="Gönderilen Havaleler";break;
                                default:FisTuru="";break;
                            }
                        }
                        if(cursor.getShort(cursor.getColumnIndex("MODULENR"))==4) {
                            switch (cursor.getShort(cursor.getColumnIndex("TRCODE"))) {
                                case 31: FisTuru="Mal Alım Faturası";break;
                                case 32:FisTuru="Perakende S.İade Faturası";break;
                                case 33:FisTuru="Toptan S.İade Faturası";break;
                                case 34:FisTuru="Alınan Hizmet Faturası";break;
                                case 36:FisTuru="Malalım iade Faturası";break;
                                case 37:FisTuru="Perakende Satış Faturası";break;
                                case 38:FisTuru="Toptan Satış Faturası";break;
                                case 39:FisTuru="Verilen Hizmet Faturası";break;
                                case 44:FisTuru="Verilen Fiyat Farkı Faturası";break;
                                default:FisTuru="";break;
                            }
                        }

                        // DateFormat.parse reads only the leading yyyy-MM-dd and ignores any
                        // trailing time. If parsing fails, date_ keeps the current time, so the
                        // row shows today's date.
                        Date date_=new Date();
                        try {
                            date_ = new SimpleDateFormat("yyyy-MM-dd").parse(cursor.getString(cursor.getColumnIndex("DATE_")).trim());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        satirlar.put(new LineInsert(columInfos,
                                new Object[]{
                                        new SimpleDateFormat("dd/MM/yyyy").format(date_),
                                        FisTuru,
                                        cursor.getString(cursor.getColumnIndex("DEFINITION_")),
                                        SatirTutar
                                }).parse());

                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // A failure stops collecting rows, but rendering continues with the rows gathered
                // so far plus the total row.
                Log.d("hata", e.getMessage());
            }

            // The total row is always appended, so satirlar is never empty here and the print
            // button is shown in table mode even when no lines matched.
            satirlar.put(new LineInsert(columInfos,
                    new Object[]{
                            "",
                            "",
                            "Toplam",
                            ypbbakiye
                    }).parse());

            if (raportUnit.equals("Tablo")) {
                RaporEkle(columInfos, satirlar);
                if (satirlar.length() != 0) {
                    bPrint.setVisibility(View.VISIBLE);
                    raporNumarasi=7;
                    // Stores the rendered columns and rows through movetoReportData before
                    // raporNumarasi 7 becomes usable by the print button.
                    TransferService.databaseadapter.movetoReportData(columInfos,satirlar);
                }
            } else {
                pdfView(Helper.CreatePdfFile(columInfos, satirlar, SayfaYapisi.a4, reportOrientation));
            }
        }
        // One row per item code and name. The query sums quantity (AMOUNT) and base amount
        // (VATMATRAH) separately for TRCODE 7 or 8 and for TRCODE 3, and keeps only lines with
        // LINETYPE 0 and a non-zero stock reference.
        if (selectedReportName.contains("Ayrıntılı Satış Raporu")) {
            columInfos = new ArrayList<columInfo>();
            columInfos.add(new columInfo("Kodu", "malkod", 60, false, ""));
            columInfos.add(new columInfo("Açıklaması", "malad", 210, false, ""));
            columInfos.add(new columInfo("S.Miktarı", "satmik", 10, false, ""));
            columInfos.add(new columInfo("İade Miktarı", "iademik", 10, false, ""));
            columInfos.add(new columInfo("Net Satış", "netsat", 10, false, ""));
            columInfos.add(new columInfo("S.Tutarı", "sattut", 10, false, ""));
            columInfos.add(new columInfo("İade Tutarı", "iadetut", 10, false, ""));
            columInfos.add(new columInfo("Net S.Tutarı", "netsattut", 10, false, ""));

            String Query = "SELECT ITEMS.CODE, ITEMS.NAME ,SUM(CASE WHEN STLINE.TRCODE IN (7,8) THEN STLINE.VATMATRAH END ) sattut, SUM(CASE WHEN STLINE.TRCODE IN (7,8) THEN STLINE.AMOUNT END ) satmik, SUM(CASE WHEN STLINE.TRCODE=3 THEN STLINE.VATMATRAH END ) iadetut,SUM(CASE WHEN STLINE.TRCODE=3 THEN STLINE.AMOUNT END ) iademik FROM STLINE LEFT OUTER JOIN ITEMS ON (STLINE.STOCKREF = ITEMS.LOGICALREF) WHERE ";
            Query = Query + "(STLINE.LINETYPE = 0) AND (STLINE.TRCODE IN (7,8,3)) AND (STLINE.STOCKREF <> 0) AND ";
            Query = Query + queryInfo.eSorgu.replace(" 00:00:00", "") + " ";
            Query = Query + "GROUP BY ITEMS.CODE,ITEMS.NAME ";
            satirlar = new JSONArray();

            double topsatmik = 0, topiademik = 0, topnetsat = 0, topsattut = 0, topiadetut = 0, topnetsattut = 0;

            try {
                Cursor cursor = TransferService.databaseadapter.getCursor(Query);
                if (cursor.moveToFirst()) {
                    do {
                        // Each sum falls back to 0 when its read throws. Example: satmik 10 and
                        // iademik 2 give netsat 8, and sattut 500 and iadetut 100 give netsattut
                        // 400.
                        double satmik, iademik, netsat, sattut, iadetut, netsattut;
                        try {
                            satmik = cursor.getDouble(cursor.getColumnIndex("satmik"));
                        } catch (Exception e) {
                            satmik = 0;
                        }
                        try {
                            iademik = cursor.getDouble(cursor.getColumnIndex("iademik"));
                        } catch (Exception e) {
                            iademik = 0;
                        }
                        netsat = satmik - iademik;
                        try {
                            sattut = cursor.getDouble(cursor.getColumnIndex("sattut"));
                        } catch (Exception e) {
                            sattut = 0;
                        }
                        try {
                            iadetut = cursor.getDouble(cursor.getColumnIndex("iadetut"));
                        } catch (Exception e) {
                            iadetut = 0;
                        }
                        netsattut = sattut - iadetut;

                        // Grand totals include the derived net columns, so the Toplam row's netsat
                        // equals topsatmik minus topiademik.
                        topsatmik += satmik;
                        topiademik += iademik;
                        topnetsat += netsat;
                        topsattut += sattut;
                        topiadetut += iadetut;
                        topnetsattut += netsattut;

                        satirlar.put(new LineInsert(columInfos,
                                new Object[]{
                                        cursor.getString(cursor.getColumnIndex("CODE")),
                                        cursor.getString(cursor.getColumnIndex("NAME")),
                                        satmik,
                                        iademik,
                                        netsat,
                                        sattut,
                                        iadetut,
                                        netsattut
                                }).parse());

                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.d("hata", e.getMessage());
            }

            // The Toplam row is added even when no item matched, so table mode always enables
            // printing with report number 8.
            satirlar.put(new LineInsert(columInfos,
                    new Object[]{
                            "",
                            "Toplam",
                            topsatmik,
                            topiademik,
                            topnetsat,
                            topsattut,
                            topiadetut,
                            topnetsattut
                    }).parse());

            if (raportUnit.equals("Tablo")) {
                RaporEkle(columInfos, satirlar);
                if (satirlar.length() != 0) {
                    bPrint.setVisibility(View.VISIBLE);
                    raporNumarasi=8;
                    TransferService.databaseadapter.movetoReportData(columInfos,satirlar);
                }
            } else {
                // PDF output for this and the next two reports uses the a3 page size; the other
                // reports use a4.
                pdfView(Helper.CreatePdfFile(columInfos, satirlar, SayfaYapisi.a3, reportOrientation));
            }
        }
        // Before querying, the user must be allowed to use the warehouse number written into the
        // filter.
        if (selectedReportName.contains("Stok Durum Raporu")) {

            boolean ambarYetkiKontrol = false;
            // The filter is expected in the form " (GNTOTST.INVENNO=3)". The split gives "3)" as
            // the second part, which becomes 3 once ")" is removed. If AMBAR_NO was never filled
            // in, parseInt throws, and Sorgula shows the error in a toast.
            String[] tmpAmbar = queryInfo.eSorgu.split("=");
            // Walks the warehouse cards available to the current user and compares each card's NR
            // from L_CAPIWHOUSE with the requested number.
            for (Kart kart : TransferService.databaseadapter.getCard(Global.sec.ambar, HomeActivity.userInfo.userId)) {
                Short ambarNo = TransferService.databaseadapter.getShortValue("L_CAPIWHOUSE", "NR", "LOGICALREF=?", new String[]{String.valueOf(kart.getID())});
                if (Integer.parseInt(tmpAmbar[1].replace(")", "").trim()) == ambarNo) {
                    ambarYetkiKontrol = true;
                    break;
                }
            }

            // A warehouse the user may not use ends the report with no message, leaving the
            // cleared table empty.
            if (!ambarYetkiKontrol) return;

            columInfos = new ArrayList<columInfo>();
            columInfos.add(new columInfo("Kodu", "COL1", 60, false, "nvarchar"));
            columInfos.add(new columInfo("Açıklaması", "COL2", 210, false, "nvarchar"));
            columInfos.add(new columInfo("Birim", "COL3", 10, false, "nvarchar"));
            columInfos.add(new columInfo("Miktarı", "COL4", 10, false, "float"));

            // The filter is used as written, since this report has no date placeholder. ONHAND
            // falls back to 0 when missing, and the unit is the first line (LINENR=1) of the
            // item's unit set.
            String Query = "SELECT ITEMS.CODE, ITEMS.NAME, UNITSETL.CODE UNITCODE, IFNULL(GNTOTST.ONHAND,0) ONHAND FROM GNTOTST LEFT OUTER JOIN ITEMS ON (GNTOTST.STOCKREF = ITEMS.LOGICALREF) LEFT OUTER JOIN UNITSETL ON (ITEMS.UNITSETREF = UNITSETL.UNITSETREF ) AND (UNITSETL.LINENR=1) WHERE ";
            Query = Query + queryInfo.eSorgu + " ";
            Query = Query + " ORDER BY ITEMS.CODE ";
            satirlar = new JSONArray();

            try {
                Cursor cursor = TransferService.databaseadapter.getCursor(Query);
                if (cursor.moveToFirst()) {
                    do {
                        // Only items with positive stock are listed; zero and negative on-hand
                        // quantities are dropped.
                        if (cursor.getDouble(cursor.getColumnIndex("ONHAND")) > 0) {
                            satirlar.put(new LineInsert(columInfos,
                                    new Object[]{
                                            trimmedString(cursor, "CODE"),
                                            trimmedString(cursor, "NAME"),
                                            trimmedString(cursor, "UNITCODE"),
                                            Helper.RoundToNearest(cursor.getDouble(cursor.getColumnIndex("ONHAND")), 5)
                                    }).parse());
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.d("hata", e.getMessage());
            }

            if (raportUnit.equals("Tablo")) {
                RaporEkle(columInfos, satirlar);
                if (satirlar.length() != 0) {
                    bPrint.setVisibility(View.VISIBLE);
                    raporNumarasi=5;
                    TransferService.databaseadapter.movetoReportData(columInfos,satirlar);
                }
            } else {
                pdfView(Helper.CreatePdfFile(columInfos, satirlar, SayfaYapisi.a3, reportOrientation));
            }
        }
        if (selectedReportName.contains("Tahsilat Listesi")) {
            columInfos = new ArrayList<columInfo>();
            columInfos.add(new columInfo("Cari Ünvan", "COL1", 33, false, "nvarchar"));
            columInfos.add(new columInfo("Ödeme Türü", "COL2", 10, false, "nvarchar"));
            columInfos.add(new columInfo("Tutar", "COL3", 10, false, "float"));

            String Query = "SELECT CLFLINE.MODULENR, CLFLINE.TRCODE, CLFLINE.SIGN, CLFLINE.DATE_, CLFLINE.TRANNO, IFNULL(CLFLINE.AMOUNT,0) AMOUNT, CLCARD.DEFINITION_ FROM CLFLINE  LEFT OUTER JOIN CLCARD ON CLCARD.LOGICALREF = CLFLINE.CLIENTREF WHERE "
                    + queryInfo.eSorgu.replace(" 00:00:00", "") + " AND SIGN=1 AND TRCODE IN (1, 61, 62, 70) ";
            Query = Query + "ORDER BY CLFLINE.CLIENTREF, CLFLINE.DATE_ ";

            satirlar = new JSONArray();
            // Running total per payment label, stored as a list of single-entry maps in first-seen
            // order, so the summary rows keep the order in which each label first appeared.
            ArrayList<HashMap> odemeToplamlari = new ArrayList();
            try {
                Cursor cursor = TransferService.databaseadapter.getCursor(Query);
                if (cursor.moveToFirst()) {
                    do {
                        String FisTuru = "";
                        // The query already limits rows to TRCODE 1, 61, 62 and 70, so the empty
                        // default label is reached only if that filter changes.
                        switch (cursor.getShort(cursor.getColumnIndex("TRCODE"))) {
                            case 1:
                                FisTuru = "Nakit Tahsilat";
                                break;
                            case 61:
                                FisTuru = "Çek";
                                break;
                            case 62:
                                FisTuru = "Senet";
                                break;
                            case 70:
                                FisTuru = "Kredi Kartı";
                                break;
                            default:
                                FisTuru = "";
                                break;
                        }

                        satirlar.put(new LineInsert(columInfos,
                                new Object[]{
                                        trimmedString(cursor, "DEFINITION_"),
                                        FisTuru,
                                        cursor.getDouble(cursor.getColumnIndex("AMOUNT"))
                                }).parse());
                        // Example: cash 100, then cheque 50, then cash 20 give [{Nakit Tahsilat:
                        // 120}, {Çek: 50}]. The matching map gets the previous value plus the new
                        // amount; an unseen label gets a new map.
                        Boolean tmpKontrol = false;
                        Double tmpTopla = 0.0;
                        for (HashMap map : odemeToplamlari) {
                            if (map.containsKey(FisTuru)) {
                                tmpTopla = tmpTopla + (Helper.toDouble(map.get(FisTuru)) + cursor.getDouble(cursor.getColumnIndex("AMOUNT")));
                                map.put(FisTuru, tmpTopla);
                                tmpKontrol = true;
                                break;
                            }
                        }
                        if (!tmpKontrol) {
                            HashMap t = new HashMap();
                            t.put(FisTuru, cursor.getDouble(cursor.getColumnIndex("AMOUNT")));
                            odemeToplamlari.add(t);
                        }
                    } while (cursor.moveToNext());
                }

                // The summary appears only when there are lines: a Toplam row with the sum of all
                // label totals (170 in the example above), then one row per label.
                if (satirlar.length() != 0) {
                    Double toplam = 0.0;
                    for (HashMap hashMap : odemeToplamlari) {
                        for (Object key : hashMap.keySet()) {
                            toplam = toplam + Helper.toDouble(hashMap.get(key));
                        }
                    }
                    satirlar.put(new LineInsert(columInfos,
                            new Object[]{
                                    "",
                                    "Toplam",
                                    toplam,
                            }).parse());

                    for (HashMap hashMap : odemeToplamlari) {
                        for (Object key : hashMap.keySet()) {
                            satirlar.put(new LineInsert(columInfos,
                                    new Object[]{
                                            "",
                                            key,
                                            Helper.toDouble(hashMap.get(key)),
                                    }).parse());
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.d("hata", e.getMessage());
            }

            if (raportUnit.equals("Tablo")) {
                RaporEkle(columInfos, satirlar);
                if (satirlar.length() != 0) {
                    bPrint.setVisibility(View.VISIBLE);
                    // Unlike the debit/credit and sales reports, an empty result here leaves
                    // printing disabled, because no Toplam row is added.
                    raporNumarasi=6;
                    TransferService.databaseadapter.movetoReportData(columInfos,satirlar);
                }
            } else {
                pdfView(Helper.CreatePdfFile(columInfos, satirlar, SayfaYapisi.a3, reportOrientation));
            }
        }
    }

    /**
     * Reads a column as text, giving "" for NULL so LineInsert and the table never receive null.
     */
    private static String trimmedString(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value.trim();
    }

    /**
     * Opens the generated PDF in an external viewer. A null file means CreatePdfFile failed; that
     * case, like a device with no PDF viewer, only shows a short toast.
     */
    void pdfView(File f) {
        if (f == null) {
            Toast.makeText(this, "Sorunlu Pdf", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkURI = FileProvider.getUriForFile(
                    getApplicationContext(),
                    getPackageName() + ".provider", f);
            pdfIntent.setDataAndType(apkURI, "application/pdf");
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            pdfIntent.setDataAndType(Uri.fromFile(f), "application/pdf");
        }
        try {
            startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Sorunlu Pdf", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up the layout, full-screen window and action bar, wires the controls through
     * Kontroller, and clears TransferService.alGonder while this screen is alive; onDestroy sets
     * it back to true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorgulama);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utils.actionBarSetup(getActionBar(), "Raporlar");
        Utils.sHasPermanentMenuKey(this);

        // Default until the orientation spinner reports its first selection.
        reportOrientation=PrintOrientation.Vertical;

        // A fresh queryinfo has all fields null, so Sorgula refuses to run until KisaYollar
        // selects a report.
        queryInfo = new queryinfo();
        Kontroller();
        TransferService.alGonder = false;

    }

    /**
     * Chart callback after drawing: rebuilds the legend under the chart with one entry per slice,
     * showing its color swatch and its value formatted as "%15.2f - name".
     */
    public void onDrawFinised(DataColorSet[] data) {
        LinearLayout keyContainer = (LinearLayout) findViewById(R.id.key);
        // Old legend entries are removed first, so repeated draws do not stack duplicate keys.
        if (keyContainer.getChildCount() > 0) {
            keyContainer.removeAllViews();
        }
        for (int i = 0; i < data.length; ++i) {
            DataColorSet dataColorSet = data[i];
            LinearLayout keyItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.key_item, null);
            LinearLayout colorView = (LinearLayout) keyItem.findViewById(R.id.color);
            // The slice color is given without "#", so it is prefixed before Color.parseColor.
            colorView.setBackgroundColor(Color.parseColor("#" + dataColorSet.getColor()));

            TextView valueView = (TextView) keyItem.findViewById(R.id.value);
            valueView.setText(String.format("%15.2f", dataColorSet.getDataValue()) +
                    " - " + dataColorSet.getDataName());
            // Inserting at index i keeps legend entries in slice order.
            keyContainer.addView(keyItem, i);
        }
    }

    @Override
    public void onSliceClick(DataColorSet data) {

        // Shows the touched slice's raw value and name; nothing else reacts to slice clicks.
        Toast.makeText(this, data.getDataValue() + " " + data.getDataName(),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the flag cleared in onCreate and clears the table and any filter dialog rows.
        TransferService.alGonder = true;
        if (tl != null) {
            tl.removeAllViews();
        }
        if (layout != null) {
            layout.removeAllViews();
        }
    }

    /**
     * Binds the buttons, checkbox and spinners. The spinner listeners store the user's choices in
     * queryInfo.ereportType, raportUnit and reportOrientation, which Sorgula, getView and
     * getViewFromOffline read later.
     */
    private void Kontroller() {
        // sorgu btn
        bSorgula = (Button) findViewById(R.id.bSorgula);
        bKisaYollar = (Button) findViewById(R.id.bKisaYollar);
        bFiltre = (Button) findViewById(R.id.bFiltre);
        bPrint = (Button) findViewById(R.id.bPrint);
        cbReportType = (CheckBox) findViewById(R.id.cbReportType_);
        // Only relabels the checkbox; KisaYollar reads isChecked to choose the report list:
        // checked uses the Querys.xml asset, unchecked uses queries stored in the database.
        cbReportType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbReportType.isChecked()) {
                    cbReportType.setText("Standart Raporlar");
                } else {
                    cbReportType.setText("Kullanıcı Tanımlı Raporlar");
                }

            }
        });
        // Button backgrounds are tinted with HomeActivity.themeColor, which must be a string that
        // Color.parseColor accepts.
        bSorgula.getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        bSorgula.setTextColor(Color.WHITE);
        bKisaYollar.getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        bKisaYollar.setTextColor(Color.WHITE);

        bFiltre.getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        bFiltre.setTextColor(Color.WHITE);
        bPrint.getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        bPrint.setTextColor(Color.WHITE);
        // Hidden until an offline table report with rows makes it visible; Sorgula hides it again
        // on each run.
        bPrint.setVisibility(View.GONE);

        tl = (TableLayout) findViewById(R.id.tlSonuc);

        bSorgula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sorgula(queryInfo.eSorgu);
            }
        });
        bKisaYollar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KisaYollar();
            }
        });
        bFiltre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FiltreUygula();
            }
        });

        bPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing is ignored until a report has set a non-zero report number.
                if(raporNumarasi != 0) {
                    Utils.print(Sorgulama.this, null, 0, 0, raporNumarasi);
                }
            }
        });

        Spinner sptumu = (Spinner) findViewById(R.id.spRaporTipi);
        ArrayAdapter aatumu = new ArrayAdapter(
                this, android.R.layout.simple_spinner_item,
                new String[]{"Çevrimiçi", "Çevrimdışı"});
        aatumu.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        sptumu.setAdapter(aatumu);
        // Android also reports the initial selection, so ereportType becomes "Çevrimiçi" after
        // layout. Offline mode unchecks and disables the checkbox, because the offline list in
        // KisaYollar ignores it.
        sptumu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                queryInfo.ereportType=parent.getItemAtPosition(pos).toString();
                if(queryInfo.ereportType != null && queryInfo.ereportType.equals("Çevrimiçi")){
                    cbReportType.setEnabled(true);
                }else{
                    cbReportType.setChecked(false);
                    cbReportType.setEnabled(false);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        Spinner spUnite = (Spinner) findViewById(R.id.spCiktiTuru);
        ArrayAdapter aUnite = new ArrayAdapter(
                this, android.R.layout.simple_spinner_item,
                new String[]{"Tablo", "Pdf"});
        aUnite.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spUnite.setAdapter(aUnite);
        spUnite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the raw label; only "Tablo" is tested elsewhere, so "Pdf" and any other
                // value produce a PDF.
                raportUnit = parent.getItemAtPosition(pos).toString();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spOrientation = (Spinner) findViewById(R.id.spOrientation);
        ArrayAdapter aOrientation = new ArrayAdapter(
                this, android.R.layout.simple_spinner_item,
                new String[]{"Dikey", "Yatay"});
        aOrientation.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spOrientation.setAdapter(aOrientation);
        spOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Any label containing "Dikey" gives Vertical; everything else gives Horizontal.
                reportOrientation = parent.getItemAtPosition(pos).toString().contains("Dikey")? PrintOrientation.Vertical : PrintOrientation.Horizontal;
                Log.e("dur", ""+ reportOrientation);

            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    /**
     * Adds the header row: a "Key " cell above the row numbers, then one cell per column. Columns
     * with width 0 are present but hidden, so cell positions stay aligned with ColumnValueGetter's
     * c+1 indexing.
     */
    private void RaporKolonEkle(List<columInfo> cols) {

        try {
            TableRow rowHeader = new TableRow(this);
            TextView ID = new TextView(this);
            ID.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
            ID.setText("Key ");
            rowHeader.addView(ID);

            rowHeader.setBackgroundColor(Color.LTGRAY);
            for (int i = 0; i < cols.size(); i++) {
                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                tv.setText(cols.get(i).dispName);

                tv.setId(tvId);
                tv.setTextColor(Color.WHITE);
                // Width 0 marks helper columns, such as islemno and master in the activity report,
                // that stay in the row but are not shown.
                if (cols.get(i).width == 0) {
                    tv.setVisibility(View.GONE);

                }
                rowHeader.addView(tv);

                tvId += 1;
            }
            tl.addView(rowHeader);

        } catch (Exception ex) {
        }
    }

    /**
     * Appends the header and one striped row per JSON object. Every row has the number cell first
     * and then one cell per column in cols order. Rows become clickable for highlighting, and the
     * shown count excludes the header.
     */
    private void RaporEkle(List<columInfo> cols, JSONArray jArra) {
        int satirSayisi = 0;
        int rowColor = Color.BLACK;
        try {
            RaporKolonEkle(cols);
            for (int itm = 0; itm < jArra.length(); itm++) {
                TableRow row = new TableRow(this);
                // A click first restores the previously selected row's stripe, then paints this
                // row orange.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RenkAyarla(view);
                        view.setBackgroundColor(Color.rgb(245, 92, 44));
                    }
                });
                //id
                TextView tvID = new TextView(this);
                tvID.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                tvID.setText(String.valueOf(otoID));
                // The row id equals its number, so RenkAyarla can recover the stripe color from
                // the id's parity.
                row.setId(otoID);
                row.addView(tvID);

                // Colors alternate starting with dark gray. Row 1 is dark gray and row 2 black,
                // which matches RenkAyarla's odd and even rule.
                if (rowColor == Color.BLACK) {
                    rowColor = Color.DKGRAY;
                    row.setBackgroundColor(Color.DKGRAY);
                } else {
                    rowColor = Color.BLACK;
                    row.setBackgroundColor(Color.BLACK);
                }
                otoID += 1;

                for (int i = 0; i < cols.size(); i++) {
                    TextView tv = new TextView(this);
                    tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                    if (cols.get(i).rightjustify) {
                        tv.setGravity(Gravity.RIGHT);
                    }
                    // optString yields "" for a key the row lacks. The trailing space pads every
                    // cell and is trimmed again by ColumnValueGetter.
                    tv.setText(jArra.getJSONObject(itm).optString(cols.get(i).name) + " ");
                    tv.setId(tvId);
                    tv.setTextColor(Color.WHITE);
                    if (cols.get(i).width == 0) {
                        tv.setVisibility(View.GONE);
                    }
                    row.addView(tv);
                    tvId += 1;
                }
                satirSayisi += 1;
                tl.addView(row);

            }
            // Exceptions end row building quietly and keep the rows already added; only
            // OutOfMemoryError shows a message.
            Toast.makeText(Sorgulama.this, satirSayisi + " tane satır listelendi", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            Toast.makeText(Sorgulama.this, "Hata : " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the selected report. Online mode checks the query text, fills user-specific
     * placeholders and starts MyTask, and getView renders once the task succeeds. Offline mode
     * renders at once through getViewFromOffline.
     */
    private void Sorgula(String sorgu) {
        bPrint.setVisibility(View.GONE);
        if (sorgu == null) {
            Toast.makeText(Sorgulama.this, "Sorgu seçilmeli. ", Toast.LENGTH_LONG).show();
        } else {
            try {
                if (queryInfo.ereportType != null && queryInfo.ereportType.equals("Çevrimiçi")) {

                    // This is a plain substring test on the upper-cased text, so any occurrence of
                    // these words, even inside a longer name, blocks the run.
                    if ((sorgu.toUpperCase().contains("DELETE") || sorgu.toUpperCase().contains("DROP") || sorgu.toUpperCase().contains("UPDATE"))) {
                        Toast.makeText(Sorgulama.this, "Sorgu çalıştırılamaz !..", Toast.LENGTH_LONG).show();
                    }
                    else {

                        // CARI_YETKI_KODU_FIXED becomes the user's code from CyphCodeSelect(26,
                        // userId), or '' when that is empty, so the SQL still has a value in that
                        // spot.
                        if(sorgu.contains("CARI_YETKI_KODU_FIXED")){
                            String tmpCyphCode= TransferService.databaseadapter.CyphCodeSelect(26, HomeActivity.userInfo.userId);
                            if(tmpCyphCode.length()<=0){tmpCyphCode="''";}
                            sorgu=sorgu.replace("CARI_YETKI_KODU_FIXED", tmpCyphCode);
                        }

                        // The replacements go into local copies, so queryInfo.eSorgu keeps its
                        // placeholders for later runs.
                        String s = sorgu;
                        if(sorgu.contains("SALES_CODE_FIXED")){
                            s= sorgu.replace("SALES_CODE_FIXED", Utils.QueStr(HomeActivity.userInfo.Code));
                        }

                        // Made visible while MyTask runs, and hidden again at the end of getView.
                        findViewById(R.id.llreportView).setVisibility(View.VISIBLE);
                        MyTask mytask = new MyTask(Sorgulama.this, s
                                , "TEMP_QUERY", true);
                        mytask.execute();
                        // getView runs only when the task reports true; on failure the view shown
                        // above stays visible.
                        mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                            @Override
                            public void setMyTaskComplete(boolean message) {
                                if(message) {
                                    getView(); // trigger from complete callback
                                }
                            }
                        });
                    }
                }
                else
                {
                    // Offline mode skips the keyword check and the user placeholders; its SQL
                    // comes from getViewFromOffline's fixed templates plus the filtered eSorgu.
                    getViewFromOffline();
                }
            } catch (Exception e) {
                Toast.makeText(Sorgulama.this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
            } catch (OutOfMemoryError e) {
                Toast.makeText(Sorgulama.this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // filtre
    private void FiltreUygula() {
        // Opens a dialog with one input per placeholder token that appears in queryInfo.eSorgu. On
        // OK, each entered value is converted by its declared type and written into the query
        // text. Without a chosen report it does nothing; without query text it shows a message.
        if (selectedReportName != null) {
            if (queryInfo.eSorgu != null) {
                boolean defFound = false;
                // A placeholder counts only when indexOf returns a position greater than 0.
                for (int j = 0; j < strArray.length; j++) {
                    if (queryInfo.eSorgu.indexOf(strArray[j][0]) > 0) {
                        defFound = true;
                        break;
                    }
                }
                if (!defFound) {
                    Utils.makeText(this, "Sorgu içersinde Filtre bulunmamaktadır.");
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    layout = new LinearLayout(this);
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setLayoutParams(parms);
                    layout.setGravity(Gravity.CLIP_VERTICAL);
                    layout.setPadding(2, 2, 2, 2);

                    TextView tv = new TextView(this);
                    tv.setText("Filtre Girişi");
                    tv.setPadding(40, 40, 40, 40);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(20);

                    // Both arrays are indexed like strArray and stay sparse: entries for
                    // placeholders absent from the query remain null, and the OK handler skips
                    // them.
                    final EditText[] etCollection = new EditText[strArray.length];
                    final Button[] btCollection = new Button[strArray.length];
                    //Add edittext
                    for (int j = 0; j < strArray.length; j++) {
                        if (queryInfo.eSorgu.indexOf(strArray[j][0]) > 0) {
                            LinearLayout childlayout = new LinearLayout(this);
                            childlayout.setLayoutParams(parms);
                            String iType = strArray[j][2];
                            final EditText et = new EditText(this);
                            // The strArray index doubles as the EditText id and as the picker's
                            // request code, which lets onActivityResult find this field.
                            et.setId(j);
                            et.setInputType(iType.equals("Date") ? InputType.TYPE_CLASS_DATETIME :
                                    iType.equals("Integer") ? InputType.TYPE_CLASS_NUMBER :
                                            InputType.TYPE_CLASS_TEXT);

                            et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, .1f));
                            if (iType.equals("Date")) {
                                // Focusing a date field acts as a click, so it opens the date
                                // picker instead of waiting for typed input.
                                et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            v.performClick();
                                        }
                                    }
                                });
                                et.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Calendar c = Calendar.getInstance();
                                        int mYear = c.get(Calendar.YEAR);
                                        int mMonth = c.get(Calendar.MONTH);
                                        int mDay = c.get(Calendar.DAY_OF_MONTH);

                                        new DatePickerDialog(Sorgulama.this, new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                // Writes the picked date as dd/MM/yyyy, the format
                                                // the OK handler parses. DatePicker months are
                                                // 0-based, hence the +1.
                                                et.setText(Helper.padLeft(String.valueOf(dayOfMonth), 2)
                                                        + "/" + Helper.padLeft(String.valueOf(monthOfYear + 1), 2) + "/" + year);
                                            }
                                        }, mYear, mMonth, mDay).show();
                                    }
                                });
                            }
                            etCollection[j] = et;
                            // Placeholders marked "btn" get a picker button that opens the
                            // customer or material list, depending on the placeholder.
                            if (strArray[j][3].equals("btn")) {
                                Button bt = new Button(this);
                                bt.setId(j);
                                bt.setText("- - -");
                                bt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (strArray[bt.getId()][0].equals("CARI_UNVANI")) {
                                            Intent intentGetMessage = new Intent(Sorgulama.this.getApplicationContext(), CustomersActivity.class);
                                            intentGetMessage.putExtra("SelectFor", true);
                                            // The button id, which is the strArray index, is the
                                            // request code; onActivityResult matches it against
                                            // EditText ids.
                                            startActivityForResult(intentGetMessage , bt.getId());
                                        }
                                        if (strArray[bt.getId()][0].equals("STOK_ADI")) {
                                            Intent intentGetMessage = new Intent(Sorgulama.this.getApplicationContext(), MaterialsActivity.class);
                                            intentGetMessage.putExtra("SelectFor", true);
                                            intentGetMessage.putExtra("grpCode", "");
                                            intentGetMessage.putExtra("FicheReference", -1);
                                            intentGetMessage.putExtra("DOC", "");
                                            startActivityForResult(intentGetMessage , bt.getId());
                                        }
                                    }
                                });
                                btCollection[j] = bt;
                            } else {
                                // Fields without a picker get a hidden button, so every input row
                                // has the same two children.
                                btCollection[j] = new Button(this);
                                btCollection[j].setVisibility(View.GONE);
                            }
                            // The hint is the key the OK handler uses to pair this field with its
                            // strArray row, so hints must stay unique.
                            et.setHint(strArray[j][1]);
                            childlayout.addView(etCollection[j]);
                            childlayout.addView(btCollection[j]);
                            layout.addView(childlayout);
                        }
                    }
                    alertDialogBuilder.setView(layout);
                    alertDialogBuilder.setCustomTitle(tv);
                    alertDialogBuilder
                            .setCancelable(false)
                            .setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    for (int j = 0; j < strArray.length; j++) {
                                        for (int i = 0; i < etCollection.length; i++) {
                                            if (etCollection[i] != null) {
                                                if (strArray[j][1].equals(etCollection[i].getHint())) {
                                                    String value = etCollection[i].getText().toString();
                                                    // Text values are quoted. An empty name filter,
                                                    // whose quoted form is '', becomes the quoted
                                                    // wildcard %, so the LIKE matches every name.
                                                    if (strArray[j][2].equals("String")) {
                                                        value = Utils.QueStr(value);
                                                        if (strArray[j][0].equals("STOK_ADI") || strArray[j][0].equals("CARI_UNVANI")) {
                                                            if (value.equals("''")) {
                                                                value = Utils.QueStr("%");
                                                            }
                                                        }
                                                    }
                                                    // A whole number such as "12" goes in unquoted;
                                                    // anything else, for example "abc", is quoted.
                                                    if (strArray[j][2].equals("Integer")) {
                                                        value = value.trim();
                                                        if (!value.matches("-?\\d+")) {
                                                            value = Utils.QueStr(value);
                                                        }
                                                    }
                                                    // A dd/MM/yyyy entry, with '-' also accepted as
                                                    // separator, is rewritten as quoted 'yyyy-MM-dd
                                                    // 00:00:00'. If parsing fails, the raw text is
                                                    // quoted as typed.
                                                    if (strArray[j][2].equals("Date")) {
                                                        value = value.replace('-', '/');
                                                        try {
                                                            value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("dd/MM/yyyy").parse(value));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        value = Utils.QueStr(value);
                                                    }
                                                    // Every occurrence of the token is replaced in
                                                    // place. After OK the placeholders are gone, so
                                                    // filtering again requires choosing the report again
                                                    // in KisaYollar.
                                                    queryInfo.eSorgu = queryInfo.eSorgu.replace(strArray[j][0], value);
                                                }
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Utils.makeText(this, "Sorgu seçimi yapılmamış");
            }
        }
    }

    /**
     * Each row's index is reused as view id and request code in FiltreUygula; the token in column
     * 0 is what the query text must contain.
     */
    final String[][] strArray =
            {
                    // placeholder, hint, input type, picker button
                    {"STOK_ADI", "Malzeme Açıklaması", "String", "btn"},
                    {"CARI_UNVANI", "Cari Ünvanı", "String", "btn"},
                    {"SATICI_KODU", "Satıcı Kodu", "String", ""},
                    {"BAS_TARIHI", "Başlangıç Tarihi", "Date", ""},
                    {"BITIS_TARIHI", "Bitiş Tarihi", "Date", ""},
                    {"ISYERI_NO", "İşyeri No", "Integer", ""},
                    {"AMBAR_NO", "Ambar No", "Integer", ""}

            };

    /**
     * Handles results from the customer or material pickers. It finds the filter EditText whose id
     * equals the request code and fills it with the picked text, read from the clcard_definition_
     * extra for both pickers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // layout is the dialog container built by FiltreUygula; each child is a row holding
            // one EditText and one button.
            for (int i = 0; i < layout.getChildCount(); i++) {
                View v = layout.getChildAt(i);
                if (v instanceof LinearLayout) {
                    LinearLayout ch = (LinearLayout) v;
                    for (int j = 0; j < ch.getChildCount(); j++) {
                        View cv = ch.getChildAt(j);
                        if (cv instanceof EditText) {
                            EditText t = (EditText) cv;
                            if (requestCode == t.getId()) {
                                t.setText(data.getStringExtra("clcard_definition_"));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sorgulama, menu);
        return true;
    }

    // toolbarda geri dönüş
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow returns to HomeActivity through Utils.startActivityAfterCleanup; other
        // items go to the default handling.
        boolean flag;
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.startActivityAfterCleanup(Sorgulama.this, HomeActivity.class);
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    private float[] calculateData(float[] data) {
        float total = 0;

        for (int i = 0; i < data.length; i++) {
            total += data[i];
        }

        for (int i = 0; i < data.length; i++) {
            data[i] = 360 * (data[i] / total);
        }

        return data;
    }

    /**
     * Restores the previously highlighted row to its stripe color, taken from the parity of its
     * id, and remembers the newly clicked row; the caller then paints the new row.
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
     * Labels shown in the report chooser; the click handler reads cs[item] to know which report
     * was picked.
     */
    CharSequence[] cs;

    /**
     * Fills cs from one of three sources and opens a chooser. Online mode uses either the stored
     * queries allowed for the user's CyphCode and Position or the Querys.xml asset, depending on
     * the checkbox; offline mode uses five fixed names. Choosing one sets queryInfo and
     * selectedReportName.
     */
    private void KisaYollar() {
        if (queryInfo.ereportType != null && queryInfo.ereportType.equals("Çevrimiçi")) {

            if (!cbReportType.isChecked()) {
                Cursor c = TransferService.databaseadapter.getQuerys(HomeActivity.userInfo.CyphCode, HomeActivity.userInfo.Position);
                cs = new String[c.getCount()];
                Integer i = 0;
                // A new cursor is positioned before its first row, so moveToNext visits every row.
                while (c.moveToNext()) {
                    cs[i++] = c.getString(c.getColumnIndex("NAME")).trim();
                }
                if (c != null) {
                    c.close();
                }
            } else {
                ArrayList<Query> ql = QueryList();
                Integer i = 0;
                cs = new String[ql.size()];
                for (Query query : ql) {
                    cs[i++] = query.Name;
                }
            }
        } else {
            // These names must stay substrings of the branch tests in getViewFromOffline, which
            // picks its branch with contains.
            cs = new String[5];
            cs[0] = "Faaliyet Raporu";
            cs[1] = "Cari Hesap Hareket Dökümü";
            cs[2] = "Ayrıntılı Satış Raporu";
            cs[3] = "Stok Durum Raporu";
            cs[4] = "Tahsilat Listesi";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rapor Seçiniz").setIcon(R.drawable.query)
                .setItems(cs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Cleared first, so a failed lookup leaves no report selected and
                        // FiltreUygula stays inactive.
                        selectedReportName = null;
                        if (queryInfo.ereportType != null && queryInfo.ereportType.equals("Çevrimiçi")) {
                            if (!cbReportType.isChecked()) {
                                HashMap<String, Object> map = TransferService.databaseadapter.getQuery(cs[item].toString());
                                if (map != null) {
                                    queryInfo.eSorgu = map.get("QUERY").toString();
                                    // The GRAPH value becomes eType: 0 means table or PDF,
                                    // anything else a pie chart.
                                    queryInfo.eType = (Integer) map.get("GRAPH");
                                    selectedReportName = cs[item].toString();
                                }
                            } else {
                                ArrayList<Query> ql = QueryList();
                                for (Query query : ql) {
                                    // When names repeat in the XML list, the last match wins,
                                    // because the loop does not stop at the first.
                                    if (query.Name.equals(cs[item].toString())) {
                                        queryInfo.eSorgu = query.Query;
                                        queryInfo.eType = query.Graph;
                                        selectedReportName = query.Name;
                                    }
                                }
                            }
                        } else {
                            // Offline reports get a WHERE template with placeholder tokens such as
                            // BAS_TARIHI and CARI_UNVANI, which FiltreUygula replaces with quoted
                            // values.
                            if (cs[item].toString().contains("Faaliyet Raporu")) {
                                queryInfo.eSorgu = "((date(DATE_) >= BAS_TARIHI) AND (date(DATE_) <= BITIS_TARIHI))";
                            }
                            if (cs[item].toString().contains("Cari Hesap Hareket Dökümü")) {
                                queryInfo.eSorgu = " (CLCARD.DEFINITION_ LIKE CARI_UNVANI) AND ";
                                queryInfo.eSorgu += "((date(CLFLINE.DATE_) >= BAS_TARIHI) AND (date(CLFLINE.DATE_) <= BITIS_TARIHI))";
                            }
                            if (cs[item].toString().contains("Ayrıntılı Satış Raporu")) {
                                queryInfo.eSorgu = " (ITEMS.NAME LIKE STOK_ADI) AND ";
                                queryInfo.eSorgu += "((date(STLINE.DATE_) >= BAS_TARIHI) AND (date(STLINE.DATE_) <= BITIS_TARIHI))";
                            }
                            if (cs[item].toString().contains("Stok Durum Raporu")) {
                                // This form is what the warehouse check in getViewFromOffline
                                // splits on "=" to read the number.
                                queryInfo.eSorgu = " (GNTOTST.INVENNO=AMBAR_NO)";
                            }
                            if (cs[item].toString().contains("Tahsilat Listesi")) {
                                queryInfo.eSorgu = "((date(DATE_) >= BAS_TARIHI) AND (date(DATE_) <= BITIS_TARIHI))";
                            }
                            // Offline reports always render as table or PDF, never as a chart.
                            queryInfo.eType = 0;
                            selectedReportName = cs[item].toString();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Parses assets/Querys.xml into Query objects. Each QueryInfo element starts an entry, its Id,
     * Name, Query and Graph child elements fill it, and its end tag adds it to the list. Returns
     * null when the asset cannot be opened or parsed before the start-of-document event.
     */
    public ArrayList<Query> QueryList() {
        ArrayList<Query> Querys = null;
        InputStream in_s = null;
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            in_s = getApplicationContext().getAssets().open("Querys.xml");
            // With namespace processing off, getName returns element names exactly as written,
            // which is what the equals checks below expect.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in_s, null);

            int eventType = parser.getEventType();
            Query currentQuery = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    String name = "";
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // The list exists only once START_DOCUMENT is seen, which the parser
                            // reports as its first event.
                            Querys = new ArrayList();
                            break;
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
                            if (name.equals("QueryInfo")) {
                                currentQuery = new Query();
                            } else if (currentQuery != null) {
                                if (name.equals("Id")) {
                                    currentQuery.Id = Integer.parseInt(parser.nextText());
                                } else if (name.equals("Name")) {
                                    currentQuery.Name = parser.nextText();
                                } else if (name.equals("Query")) {
                                    currentQuery.Query = parser.nextText();
                                } else if (name.equals("Graph")) {
                                    currentQuery.Graph = Integer.parseInt(parser.nextText());
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Closing QueryInfo tags that appear before any opening one are
                            // ignored, because currentQuery is still null.
                            if (parser.getName().equalsIgnoreCase("QueryInfo") && currentQuery != null) {
                                Querys.add(currentQuery);
                            }
                    }
                    eventType = parser.next();
                } catch (Exception e) {
                    // Errors inside the loop, such as a non-numeric Id or Graph, are rethrown
                    // unchecked, so they escape the catch clauses below; the stream is still
                    // closed in finally.
                    throw new RuntimeException(e);
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Helper.closeQuietly(in_s);
        }
        return Querys;
    }

    /**
     * State of the current selection. eSorgu is the WHERE or full query text, still holding
     * placeholders until the filter is applied. eType chooses table/PDF (0) or chart. ereportType
     * is the online/offline spinner label.
     */
    class queryinfo {
        public String eSorgu = null;
        public Integer eType = null;
        public String ereportType = null;
    }

    /**
     * One report entry read from Querys.xml: the id, the GRAPH display kind, the name shown in the
     * chooser, and the SQL text.
     */
    class Query {
        public Integer Id;
        public Integer Graph;
        public String Name;
        public String Query;
    }
}
