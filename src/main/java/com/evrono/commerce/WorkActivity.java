/*
 * Lists work information entries from BS_TERMINAL_WORKINFO, each joined to its BS_TERMINAL_LANG
 * text, and lets the user edit an entry's value. At creation setSablon defines four columns and
 * loads the rows into a JSONArray with keys col1 to col4. RaporlaTools then draws the header and
 * one row per entry, tagging each row with its JSONObject. Clicking a row calls SatirGoster, which
 * loads the value into the edit field, enables saving only for types starting with "T" and stores
 * the message number in jvalue. Saving writes the text to the database and then to the matching
 * visible cell.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrono.commerce.Class.columInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkActivity extends Activity {
    int kolonSayisi=0;
    /**
     * Row number shown in each row's first cell and used as the row's id, starting at 1;
     * RenkAyarla relies on its parity.
     */
    int otoID = 1;
    /**
     * Running id for every header and data cell; it is never reset.
     */
    int tvId=0;
    /**
     * Column definitions; each name is also the key used in the row JSONObjects.
     */
    List<columInfo> columInfos = null;
    /**
     * Message number and type of the selected row; null until the first row click, so saving does
     * nothing before that.
     */
    JSONObject jvalue = null;
    TableLayout tlSablon;
    TableRow renkTableRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);

        setSablon();


        Utils.actionBarSetup(getActionBar(),"Çalışma Bilgileri");

        Button buttonCall = findViewByIdAndCast(R.id.btWorkSave);
        buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String value = ((EditText)findViewById(R.id.etWorkText)).getText().toString();

                if (value != null && jvalue != null) {

                    ContentValues valInsUp = new ContentValues();
                    // The column name comes from getWorkValueName, the same column that setSablon
                    // reads as alias B.
                    valInsUp.put(TransferService.databaseadapter.getWorkValueName(), value);

                    try {
                        // A failed database update is shown, and the visible cell below keeps its
                        // old value.
                        TransferService.databaseadapter.update("BS_TERMINAL_WORKINFO", valInsUp, "MESSAGE_NUM=?", new String[]{String.valueOf(jvalue.getString("Message_Num").trim())});
                    } catch (Exception e) {
                        Toast.makeText(WorkActivity.this, "Hata : " + e.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The header row has no tag and is skipped. Cells sit at index 0 for the row
                    // number and at 1 to 4 for col1 to col4, so index 3 is the value column.
                    for (int r = 0; r < tlSablon.getChildCount(); r++) {
                        TableRow row = (TableRow) tlSablon.getChildAt(r);

                        JSONObject jh = (JSONObject) row.getTag();

                        if (jh != null) {

                            try {
                                // col1 was stored as an int; getString turns it into text, so 7
                                // compares as "7".
                                if (jh.getString("col1").trim().equals(jvalue.getString("Message_Num").trim())) {
                                    TextView tv_new = (TextView) row.getChildAt(3);
                                    tv_new.setText(value);
                                    break;
                                }

                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tlSablon !=null) {
            tlSablon.removeAllViews();
            tlSablon=null;
        }
    }

    private void RenkAyarla(View view) {
        if (renkTableRow != null) {

            // The first data row (id 1) was striped dark gray and rows alternate, so odd ids
            // restore dark gray and even ids black.
            if ((renkTableRow.getId() % 2 == 0)) {
                renkTableRow.setBackgroundColor(Color.BLACK);
            } else {
                renkTableRow.setBackgroundColor(Color.DKGRAY);
            }
        }
        renkTableRow = (TableRow) view;

    }


    /**
     * Builds the header with a "Key " cell plus one cell per column; columns of width 0 (col1 and
     * col4 here) are hidden, and any exception just leaves the header out.
     */
    private void ColEkle(List<columInfo> col, TableLayout layout) {
        //  Başlıklar ekleniyor
        try {
            TableRow row = new TableRow(this);

            TextView ID = new TextView(this);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
            ID.setLayoutParams(lp);
            ID.setText("Key ");
            row.addView(ID);
            row.setBackgroundColor(Color.LTGRAY);
            TextView tv;
            for (int i = 0; i < col.size(); i++) {
                tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                tv.setText(col.get(i).dispName);
                tv.setId(tvId);
                tv.setTextColor(Color.WHITE);
                if (col.get(i).width.intValue() == 0)
                    tv.setVisibility(View.GONE);
                row.addView(tv);
                tvId++;
            }
            layout.addView(row);
        } catch (Exception ex) {
        }
        //  Başlıklar ekleniyor
    }

    /**
     * Widths of 0 hide the message number and type columns while keeping them in each row's data.
     */
    void setSablon(){

        columInfos = new ArrayList<columInfo>();

        columInfos.add(new columInfo("message_num","col1",0,false,""));
        columInfos.add(new columInfo("Açılama","col2",120,false,""));
        columInfos.add(new columInfo("Değer","col3",120,false,""));
        columInfos.add(new columInfo("messaj_tipi","col4",0,false,""));

        tlSablon = (TableLayout)findViewById(R.id.tlWorklist);

        JSONArray satirlar=new JSONArray();

        // If the query throws, satirlar keeps any rows collected so far and the table is still
        // drawn, header included.
        try{
            String Fieldname="MESSAGE_01";
            // Entries are matched on both MESSAGE_ID and MESSAGE_NUM. The MESSAGE_01 column is the
            // label A and the work value column is B, and ordering by MESSAGE_NUM fixes the table
            // order.
            String tmpQ="SELECT BS_TERMINAL_LANG."+Fieldname+" as A,BS_TERMINAL_WORKINFO."+TransferService.databaseadapter.getWorkValueName()+" AS B, BS_TERMINAL_WORKINFO.MESSAGE_NUM, BS_TERMINAL_WORKINFO.COMBOORTEXT FROM BS_TERMINAL_WORKINFO, BS_TERMINAL_LANG  WHERE (BS_TERMINAL_LANG.MESSAGE_ID=BS_TERMINAL_WORKINFO.MESSAGE_ID) AND (BS_TERMINAL_LANG.MESSAGE_NUM=BS_TERMINAL_WORKINFO.MESSAGE_NUM)  ORDER BY BS_TERMINAL_WORKINFO.MESSAGE_NUM ";;

            Cursor tmpDataRow = TransferService.databaseadapter.getCursor(tmpQ);

            if (tmpDataRow.moveToFirst()) {
                do {
                    JSONObject satir = new JSONObject();
                    try {
                        satir.put(columInfos.get(0).name, tmpDataRow.getInt(tmpDataRow.getColumnIndex("MESSAGE_NUM")));
                        satir.put(columInfos.get(1).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("A")));
                        satir.put(columInfos.get(2).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("B")));
                        satir.put(columInfos.get(3).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("COMBOORTEXT")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    satirlar.put(satir);
                } while (tmpDataRow.moveToNext());
            }

            if (tmpDataRow != null) {
                tmpDataRow.close();
            }
        }
        catch (Exception s){

        }

        //  Rapor Liste bilgileri getiriliyor ...
        RaporlaTools(columInfos,satirlar,tlSablon);
        //  Rapor Liste bilgileri getiriliyor ...
    }

    private void SatirGoster(final  TableRow row){

        try {
            // Any exception here, such as a non-numeric col1, leaves jvalue either unchanged or
            // only partly set.
            JSONObject h = (JSONObject) row.getTag();

            ((EditText)findViewById(R.id.etWorkText)).setText(h.optString("col3").trim());

            ((Button)findViewById(R.id.btWorkSave)).setEnabled(false);

            // Save is first disabled and re-enabled only when the type starts with "T"; other
            // types are read-only.
            if (h.optString("col4").trim().startsWith("T")) {
                ((Button)findViewById(R.id.btWorkSave)).setEnabled(true);
            }

            jvalue = new JSONObject();
            jvalue.put("Message_Num", Integer.parseInt(h.optString("col1").trim()));
            jvalue.put("Message_Type",h.optString("col4").trim());
        }
        catch (Exception ex) {}
    }


    /**
     * The header goes to tlSablon and the rows to tlayout; setSablon passes tlSablon for both.
     * Ordinary exceptions stop the build silently, while an OutOfMemoryError is shown as a toast.
     */
    private void RaporlaTools(List<columInfo> cols,JSONArray jArra,TableLayout tlayout){
        try{
        try {
            int rowColor = Color.BLACK;
            ColEkle(cols, tlSablon);


            for (int itm = 0; itm < jArra.length(); itm++) {
                final TableRow row = new TableRow(this);

                // SatirGoster loads the row first, then RenkAyarla restores the previous highlight
                // before this row is colored.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SatirGoster(row);

                        RenkAyarla(view);

                        view.setBackgroundColor(Color.rgb(245, 92, 44));
                    }
                });

                TextView tvID = new TextView(this);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                tvID.setLayoutParams(lp);
                tvID.setText(String.valueOf(otoID));
                // The row id carries the same number as the first cell so that RenkAyarla can pick
                // the stripe color back.
                row.setId(otoID);

                row.addView(tvID);

                // The tag is the row's JSONObject, read by SatirGoster and by the save loop.
                row.setTag(jArra.get(itm));


                if (rowColor == Color.BLACK) {
                    rowColor = Color.DKGRAY;
                    row.setBackgroundColor(Color.DKGRAY);
                } else {
                    rowColor = Color.BLACK;
                    row.setBackgroundColor(Color.BLACK);
                }
                otoID++;

                for (int i = 0; i < cols.size(); i++) {

                    TextView tv = new TextView(this);

                    lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                    tv.setLayoutParams(lp);
                    // No column defined in setSablon sets right justification, so all cells stay
                    // left-aligned.
                    if (cols.get(i).rightjustify)
                        tv.setGravity(Gravity.RIGHT);
                    // A key missing from a row object (a NULL column) shows as an empty cell.
                    tv.setText(jArra.getJSONObject(itm).optString(cols.get(i).name).trim() + " ");
                    tv.setId(tvId);
                    tv.setTextColor(Color.WHITE);
                    if (cols.get(i).width.intValue() == 0)
                        tv.setVisibility(View.GONE);
                    row.addView(tv);

                    tvId++;


                }

               tlayout.addView(row);
            }
        } catch (Exception e) {
        }
        }
        catch (OutOfMemoryError s){
            Toast.makeText(this, "Hata : " + s.toString(), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Returns true without adding items, so only the action bar home button is handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Home clears back to HomeActivity through Utils.startActivityAfterCleanup; other items go to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.startActivityAfterCleanup(WorkActivity.this, HomeActivity.class);
                result = true;
                break;

            default:
                result =  super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    private <T> T findViewByIdAndCast(int id) {
        return (T) findViewById(id);
    }
}
