/*
 * Fills the dialog's FiyatSonuc table with a price report read from one of two temporary tables.
 * getView picks the column set by table name, turns each cursor row into a JSONObject keyed by
 * column name and passes the array to RaporlaTools. RaporlaTools adds a header through
 * SonalisSatisColEkle and then one numbered, striped row per object. Tapping a row highlights it,
 * and RenkAyarla restores the stripe colour of the row highlighted before. These calls share the
 * counters otoID and tvId and the remembered row renkTableRow.
 */
package com.evrono.commerce;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.columInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewList {
   final Dialog dialog;
    final MaterialsActivity activity;
    /**
     * Number shown in the Key column and used as the row's view id; getView resets it to 1, so ids
     * in one report run 1, 2, 3 and their parity matches the stripe colour.
     */
    Integer otoID;
    /**
     * View id given to each header and data cell; only the constructor sets it to 0, so ids keep
     * growing across reports.
     */
    int tvId;
    /**
     * Row currently highlighted, or null before the first tap; RenkAyarla reads it to undo that
     * highlight.
     */
    TableRow renkTableRow;
    TableLayout tlSonalisSatisFiyat;

    ViewList(MaterialsActivity _activity,Dialog _dialog){
        activity=_activity;
        dialog=_dialog;
        otoID=0;
        tvId=0;
    }

    /**
     * tmp picks the report and must be TEMP_DEFPRICE or TEMP_LASTPRICE for anything to show; a
     * null tmp throws. tmpSorgu is run only for TEMP_DEFPRICE.
     */
    void getView(String tmp,String tmpSorgu) {
        otoID = 1;
        tlSonalisSatisFiyat = (TableLayout) dialog.findViewById(R.id.FiyatSonuc);
        // If the dialog has no such table, the field stays null and the later addView calls throw
        // inside RaporlaTools, where the exception is swallowed.
        if (tlSonalisSatisFiyat != null) {
            tlSonalisSatisFiyat.removeAllViews();
        }
        try {
            if (tmp.equals("TEMP_DEFPRICE")) {
                List<columInfo> columInfos = new ArrayList<columInfo>();
                columInfos.add(new columInfo("Odeme_Kodu", "col1", 120, false, ""));
                columInfos.add(new columInfo("Fiyat", "col2", 120, true, ""));
                columInfos.add(new columInfo("Kdv", "col3", 120, false, ""));
                columInfos.add(new columInfo("Birim", "col4", 150, false, ""));
                columInfos.add(new columInfo("Cari_Kodu", "col5", 130, false, ""));
                columInfos.add(new columInfo("Özel_Kod", "col6", 130, false, ""));
                columInfos.add(new columInfo("Öncelik", "col7", 120, false, ""));
                columInfos.add(new columInfo("Sıra_No", "col8", 120, false, ""));
                columInfos.add(new columInfo("Grup Kodu", "col9", 120, false, ""));
                JSONArray satirlar = new JSONArray();
                // The caller's query must return every column read below: ODEME_KODU, FIYAT,
                // INCVAT, BIRIM, CH_KODU, OZEL_KODU, ONCELIK, SIRA_NO and PRC_GRPCODE.
                Cursor tmpDataRow = TransferService.databaseadapter.rawQuery(tmpSorgu, null);
                if (tmpDataRow.moveToFirst()) {
                    do {
                        JSONObject satir = new JSONObject();
                        try {
                            satir.put(columInfos.get(0).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("ODEME_KODU")));
                            satir.put(columInfos.get(1).name, Helper.RoundToNearest(tmpDataRow.getDouble(tmpDataRow.getColumnIndex("FIYAT")),Global.getPenny()));
                            // INCVAT 1 shows as Dahil, and any other value, such as 0, as Hariç.
                            satir.put(columInfos.get(2).name, tmpDataRow.getInt(tmpDataRow.getColumnIndex("INCVAT")) == 1 ? "Dahil" : "Hariç");
                            satir.put(columInfos.get(3).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("BIRIM")));
                            satir.put(columInfos.get(4).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("CH_KODU")));
                            satir.put(columInfos.get(5).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("OZEL_KODU")));
                            satir.put(columInfos.get(6).name, tmpDataRow.getInt(tmpDataRow.getColumnIndex("ONCELIK")));
                            satir.put(columInfos.get(7).name, tmpDataRow.getInt(tmpDataRow.getColumnIndex("SIRA_NO")));
                            satir.put(columInfos.get(8).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("PRC_GRPCODE")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The row is added even if a put failed, so it may lack some keys, and
                        // RaporlaTools then shows those cells empty.
                        satirlar.put(satir);
                    } while (tmpDataRow.moveToNext());
                }
                if (tmpDataRow != null)
                    tmpDataRow.close();
                // An empty result adds no header and shows no toast, leaving the cleared table
                // empty.
                if (satirlar.length() != 0) {
                    RaporlaTools(columInfos, satirlar, tlSonalisSatisFiyat);
                }
            }
            if (tmp.equals("TEMP_LASTPRICE")) {
                List<columInfo> columInfos = new ArrayList<columInfo>();
                columInfos.add(new columInfo("Tarih", "col1", 120, false, ""));
                columInfos.add(new columInfo("Birim Fiyat", "col2", 120, true, ""));
                columInfos.add(new columInfo("Birim Fiyat(NET)", "col3", 120, true, ""));
                columInfos.add(new columInfo("Kdv", "col4", 150, false, ""));
                columInfos.add(new columInfo("Birim", "col5", 130, false, ""));
                columInfos.add(new columInfo("Cari", "col6", 130, false, ""));
                columInfos.add(new columInfo("Linenr", "col7", 220, false, ""));
                JSONArray satirlar = new JSONArray();
                // This report ignores tmpSorgu and always reads the whole table, sorted by TARIH
                // ascending.
                Cursor tmpDataRow = TransferService.databaseadapter.rawQuery("SELECT * FROM TEMP_LASTPRICE ORDER BY TARIH", null);
                if (tmpDataRow.moveToFirst()) {
                    do {
                        JSONObject satir = new JSONObject();
                        try {
                            // The date is converted from the default to the Turkish format and cut
                            // to its first 10 characters, so the converted text must be at least
                            // that long.
                            satir.put(columInfos.get(0).name, TransferService.databaseadapter.getDateFromView(tmpDataRow.getString(tmpDataRow.getColumnIndex("TARIH")),Global.dateFormat.def,Global.dateFormat.tr).substring(0,10));
                            satir.put(columInfos.get(1).name, Helper.RoundToNearest(tmpDataRow.getDouble(tmpDataRow.getColumnIndex("FIYAT")),Global.getPenny()));
                            satir.put(columInfos.get(2).name, Helper.RoundToNearest(tmpDataRow.getDouble(tmpDataRow.getColumnIndex("NET")),Global.getPenny()));
                            satir.put(columInfos.get(3).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("KDV")));
                            satir.put(columInfos.get(4).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("BIRIM")));
                            satir.put(columInfos.get(5).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("UNVAN")));
                            satir.put(columInfos.get(6).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("LINENR")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        satirlar.put(satir);
                    } while (tmpDataRow.moveToNext());
                }
                if (tmpDataRow != null)
                    tmpDataRow.close();
                if (satirlar.length() != 0) {
                    RaporlaTools(columInfos, satirlar, tlSonalisSatisFiyat);
                }
            }
        }catch(OutOfMemoryError e){
            android.widget.Toast.makeText(activity, "HATA :" + e.toString(), android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the header, then one row per element of jArra, with a Key cell followed by one cell
     * per column in cols order, and finally a toast with the row count.
     */
    void RaporlaTools( List<columInfo> cols, JSONArray jArra,TableLayout tlayout) {
        int satirSayisi = 0;
        int rowColor=Color.BLACK;
        try {
            try {
                SonalisSatisColEkle(cols, tlayout);
                for (int itm = 0; itm < jArra.length(); itm++) {
                    final TableRow row = new TableRow(activity);
                    // Restores the previously tapped row before colouring this one, so only one
                    // row is highlighted at a time.
                    row.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            RenkAyarla(v);
                            v.setBackgroundColor(Color.rgb(245,92,44));
                        }
                    });
                    TextView tvID = new TextView(activity);
                    tvID.setLayoutParams(new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    tvID.setText(String.valueOf(otoID));
                    row.setId(otoID);
                    row.addView(tvID);
                    // Stripes start with DKGRAY: with otoID starting at 1, rows 1, 2 and 3 get
                    // DKGRAY, BLACK and DKGRAY, so odd ids are DKGRAY and even ids BLACK, the rule
                    // RenkAyarla uses to restore a row.
                    if(rowColor==Color.BLACK) {
                        rowColor=Color.DKGRAY;
                        row.setBackgroundColor(Color.DKGRAY);
                    }else{
                        rowColor=Color.BLACK;
                        row.setBackgroundColor(Color.BLACK);

                    }
                    otoID++;
                    for (int i = 0; i < cols.size(); i++) {
                        TextView tv = new TextView(activity);
                        tv.setLayoutParams(new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1f));
                        if (cols.get(i).rightjustify) {
                            tv.setGravity(Gravity.RIGHT);
                        }
                        // A key that is missing, such as one whose column value was NULL, shows
                        // as an empty cell.
                        tv.setText(jArra.getJSONObject(itm).optString(cols.get(i).name) + " ");
                        tv.setId(tvId);
                       tv.setTextColor(Color.WHITE);
                        // A zero width hides the cell, the same rule the header uses, so hidden
                        // columns stay aligned.
                        if(cols.get(i).width==0){
                            tv.setVisibility(View.GONE);
                        }
                        row.addView(tv);
                        tvId++;
                    }
                    satirSayisi++;
                    tlayout.addView(row);
                }
                android.widget.Toast.makeText(activity, satirSayisi + " tane satır listelendi", android.widget.Toast.LENGTH_LONG).show();
            } catch (Exception e) {

            }
        }catch(OutOfMemoryError e){
            android.widget.Toast.makeText(activity,"Hata : "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the header row: a Key cell over the numbering column, then each column's dispName, on a
     * light grey background. It uses the same tvId counter and zero-width rule as the data cells,
     * so its cells line up with them. Errors are swallowed and leave no header.
     */
    void SonalisSatisColEkle(List<columInfo> cols, TableLayout tlayout) {
        try {
            TableRow rowHeader = new TableRow(activity);

            TextView ID = new TextView(activity);

            ID.setLayoutParams(new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1f));
            ID.setText("Key ");
            rowHeader.addView(ID);
            rowHeader.setBackgroundColor(Color.LTGRAY);
            for (int i = 0; i < cols.size(); i++) {
                TextView tv = new TextView(activity);
                tv.setLayoutParams(new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1f));
                tv.setText(cols.get(i).dispName);

                tv.setId(tvId);
                tv.setTextColor(Color.WHITE);
                if(cols.get(i).width==0){
                    tv.setVisibility(View.GONE);
                }
                rowHeader.addView(tv);
                tvId++;
            }
            tlayout.addView(rowHeader);
        } catch (Exception e) {
        }
    }

    /**
     * Gives the previously highlighted row back its stripe colour, BLACK for an even id and DKGRAY
     * for an odd one as RaporlaTools assigned them, then remembers view, which must be a TableRow,
     * as the new highlighted row.
     */
    final void RenkAyarla(View view) {
        if (renkTableRow != null) {
            TableRow tr = renkTableRow;
            if(tr.getId()%2==0) {
                tr.setBackgroundColor(Color.BLACK);
            }else{
                tr.setBackgroundColor(Color.DKGRAY);
            }
        }
        renkTableRow = (TableRow)view;
    }
}
