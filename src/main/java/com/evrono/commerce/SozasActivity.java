/*
 * Looks up a stock item and fills a result table for it, starting from a typed or scanned barcode
 * or from an item picked in MaterialsActivity. Every entry point (search button, Enter key,
 * scanner result, picker result) ends in procedure. procedure resolves an item reference and a
 * unit line reference from the local database and shows the item's code and name. Only when both
 * references resolve does it start MyTask; the task's completion callback rebuilds the table from
 * TEMP_SOZAS. renkTableRow carries the highlighted row between clicks so that RenkAyarla can
 * restore its stripe color.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.barcodeInfo;
import com.evrono.commerce.Class.columInfo;
import com.evrono.commerce.Class.tableDesign;

import java.util.ArrayList;
import java.util.List;

public class SozasActivity extends Activity {

    /**
     * Tells procedure how to read its value: Barcode treats it as barcode text, Id as an ITEMS
     * LOGICALREF.
     */
    enum progType {Id, Barcode}
    /**
     * Result table; it is emptied before each rebuild and in onDestroy.
     */
    TableLayout layout = null;
    /**
     * Last clicked data row, null until the first click.
     */
    TableRow renkTableRow;


    /**
     * Request codes that let onActivityResult tell a scanner result from an item picker result.
     */
    static final int SCANNER_CONTACT_REQUEST = 0;
    static final int ITEMS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sozas);
        Utils.actionBarSetup(getActionBar(), "Örnek Firma Özel Uygulama");

        // Hidden until a query starts; procedure shows it before MyTask runs and the success
        // callback hides it again.
        findViewById(R.id.tvWaiting).setVisibility(View.GONE);

        layout = (TableLayout) findViewById(R.id.tblSonuc);



        findViewById(R.id.btnFound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                procedure(((EditText)findViewById(R.id.etEntren)).getText().toString(),progType.Barcode);
            }
        });



        // Only the key-down Enter is consumed, so procedure runs once per press and all other keys
        // reach the EditText normally.
        findViewById(R.id.etEntren).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        result = true;
                        procedure(((EditText)findViewById(R.id.etEntren)).getText().toString(),progType.Barcode);
                    }
                return result;
            }



        });


        // Launches a ZXing scanner through its SCAN action; if no installed app handles it,
        // ActivityNotFoundException is caught and the click does nothing.
        findViewById(R.id.btnScanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                      Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                      intent.putExtra("SCAN_MODE", "PRODUCT_MODE"); // "PRODUCT_MODE for bar codes
                      startActivityForResult(intent, SCANNER_CONTACT_REQUEST);
                }
                catch (ActivityNotFoundException e) {

                }

            }
        });

        // Opens MaterialsActivity in selection mode with empty group and document and reference
        // -1; the chosen item comes back in onActivityResult.
        findViewById(R.id.btnItems).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentGetMessage = new Intent(getApplicationContext(), MaterialsActivity.class);
                intentGetMessage.putExtra("SelectFor", true);
                intentGetMessage.putExtra("grpCode","");
                intentGetMessage.putExtra("FicheReference",-1);
                intentGetMessage.putExtra("DOC","");
                startActivityForResult(intentGetMessage, ITEMS_REQUEST);
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == SCANNER_CONTACT_REQUEST) {
            //  Taramadan kodun elde edilmesi
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text is trimmed before lookup so that surrounding whitespace does
                // not change the search.
                String contents = data.getStringExtra("SCAN_RESULT");
                //  Elde edilen kodun procedure ile sorgula
                procedure(contents.trim(), progType.Barcode);
            }

            else if (resultCode == Activity.RESULT_CANCELED) {
                //  Scanner iptal edildiğinde
                Utils.makeText(SozasActivity.this, "Scanner iptal edildi!");
            }
        }
        else  if (reqCode == ITEMS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the item reference as a string extra; Integer.valueOf
                // requires a decimal integer string and throws otherwise.
                Integer StokId = Integer.valueOf(data.getStringExtra("clcard_logicalref_"));
                procedure(StokId, progType.Id);
            }
        }
    }

    /**
     * Restores the previously selected row to the stripe color kept in its tag, black or dark gray,
     * then remembers the newly clicked row.
     */
    void RenkAyarla(View view) {
        if (renkTableRow != null) {

            // The tag is the Integer boxed by setTag(rowColor), so equals against a boxed
            // Color.BLACK matches black rows and every other tag restores dark gray.
            if (Integer.valueOf(Color.BLACK).equals(renkTableRow.getTag())) {
                renkTableRow.setBackgroundColor(Color.BLACK);
            } else {
                renkTableRow.setBackgroundColor(Color.DKGRAY);
            }
        }
        renkTableRow = (TableRow) view;

    }

    /**
     * Clears the detail text, hides the keyboard and resolves itemref and barunitSetlref for the
     * chosen mode. If both resolve, it shows the item and starts the background query. If itemref
     * stays null, it plays a sound and shows a message. If only barunitSetlref is missing, neither
     * happens. The input field is cleared in every case.
     */
    void procedure(Object Deger, progType progtype) {
        ((TextView)findViewById(R.id.tvDetail)).setText("");
        EditText mFilterEditText  = (EditText) findViewById(R.id.etEntren);
        InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFilterEditText.getWindowToken(), 0);

        String tmpBarcode = String.valueOf(Deger) ;
        Integer itemref   = null;
        Integer barunitSetlref = null;

        // Runs in both modes with 1.0 as the second argument, but only the Barcode branch reads
        // tmpBarcode afterwards.
        barcodeInfo barcodeInfo = TransferService.databaseadapter.getBarcode(tmpBarcode, Double.parseDouble("1"));
        tmpBarcode = barcodeInfo.getBarcode();

        if (progtype == progType.Barcode) {
            // Barkod sorgusu...
            try {
                Cursor barRow = TransferService.databaseadapter.searchBarcode(tmpBarcode);
                // Only the first matching barcode row is used; with no row both references stay
                // null, which leads to the not-found message below.
                if (barRow.moveToFirst()) {
                    itemref = barRow.getInt(barRow.getColumnIndex("ITEMREF"));
                    barunitSetlref = barRow.getInt(barRow.getColumnIndex("UNITLINEREF"));
                }

                if (barRow != null) {
                    barRow.close();
                }
            }
            catch (Exception c) {

            }
        }
        else if (progtype == progType.Id) {
                // Deger is parsed through its string form, so an Integer or a numeric string both
                // work; anything else throws here.
                itemref = Integer.valueOf(String.valueOf(Deger));

                Integer tmpUnitsetref = TransferService.databaseadapter.getIntValue("ITEMS", "UNITSETREF", "LOGICALREF=?", new String[]{String.valueOf(itemref)});

                try {
                    // The unit line is taken as the LINENR=1 row of the item's unit set; any
                    // failure leaves barunitSetlref null, so no query starts.
                    Cursor tmpUnit = TransferService.databaseadapter.getCursor("SELECT * FROM UNITSETL WHERE UNITSETREF=" + tmpUnitsetref + " AND LINENR=1");
                    if (tmpUnit.moveToFirst()) barunitSetlref = tmpUnit.getInt(tmpUnit.getColumnIndex("LOGICALREF"));
                    if (tmpUnit != null) {
                        tmpUnit.close();
                    }
                }
                catch (Exception c) {
                    barunitSetlref = null;
                }
        }


        // Both references must be present; an item without a resolvable unit line shows neither
        // results nor a message.
        if (itemref != null && barunitSetlref != null) {

            Cursor itemRow = null;

            try {
                itemRow = TransferService.databaseadapter.rawQuery("SELECT * FROM ITEMS WHERE LOGICALREF=?", new String[]{String.valueOf(itemref)});
                // Shows trimmed CODE and NAME on two lines; a missing row leaves the detail text
                // empty from the start of the method.
                if (itemRow.moveToFirst()) {
                    ((TextView)findViewById(R.id.tvDetail)).setText((itemRow.getString(itemRow.getColumnIndex("CODE"))).trim() + "\n" + (itemRow.getString(itemRow.getColumnIndex("NAME"))).trim());
                }
            }
            catch (Exception c) {

            }


            if (itemRow != null) {
                itemRow.close();
            }


            findViewById(R.id.tvWaiting).setVisibility(View.VISIBLE);

            // The item reference is inlined into the query text, e.g. itemref 42 gives SELECT *
            // FROM SOZAS_SATINALMA(42). MyTask also receives TEMP_SOZAS and true, and the callback
            // then reads TEMP_SOZAS.
            String tmpQuery = "SELECT * FROM SOZAS_SATINALMA(" + itemref + ")";
            MyTask mytask = new MyTask(SozasActivity.this, tmpQuery, "TEMP_SOZAS", true);
            mytask.execute();
            // A callback with false leaves the old table and the visible waiting label as they
            // are.
            mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                @Override
                public void setMyTaskComplete(boolean message) {
                    if (message) {

                        List<columInfo> columInfos = new ArrayList<columInfo>();
                        Cursor tmpCurOnhand = null;


                        // Removes the previous results, header included, before rows are added
                        // again.
                        if (layout != null) {
                            layout.removeAllViews();
                        }

                        try {
                            int rowColor = Color.BLACK;

                            // The column map of TEMP_SOZAS fixes both the header order and the
                            // order in which cells are read from each row.
                            List<tableDesign> userArray = TransferService.databaseadapter.getMapsNew("TEMP_SOZAS",false);

                            for (tableDesign s : userArray) {

                                // Column width taken from the length in the type, e.g. nvarchar(50)
                                class characterSize {
                                    String value;
                                    characterSize(String value){
                                        this.value = value;
                                    }

                                    /**
                                     * Uses the number inside the parentheses for text types, else
                                     * 10: "nvarchar(50)" gives 50, "int" gives 10, and "ntext"
                                     * without parentheses gives 10.
                                     */
                                    public  Integer getSize(){
                                        Integer retValue = 10;
                                        if ((value.contains("nvarchar") || value.contains("nchar")  || value.contains("varchar") ||  value.contains("ntext")) && value.indexOf('(') >= 0){
                                            retValue = Integer.parseInt(value.substring(value.indexOf('(') + 1,value.indexOf(')')));
                                        }
                                        return retValue;
                                    }
                                }

                                // The column name serves as both field name and display name; the
                                // stored type later chooses date formatting and right alignment.
                                columInfos.add(new columInfo(s.columnName, s.columnName, (new characterSize(s.columnType)).getSize(), false, s.columnType));
                            }


                            tmpCurOnhand = TransferService.databaseadapter.getCursor("SELECT * FROM TEMP_SOZAS");


                            // The header row is added only when TEMP_SOZAS has at least one row,
                            // so an empty result leaves the table blank.
                            if (tmpCurOnhand.moveToFirst()) {
                                TableRow tmpDataRow = new TableRow(SozasActivity.this);
                                // The header row gets a fixed color, no tag and no click listener.
                                tmpDataRow.setBackgroundColor(Color.rgb(198, 91, 57));

                                for (int c = 0; c < columInfos.size(); c++) {
                                    TextView tv_ = new TextView(SozasActivity.this);
                                    tv_.setText(columInfos.get(c).dispName + " ");
                                    tv_.setTextColor(Color.WHITE);
                                    tmpDataRow.addView(tv_);
                                }

                                layout.addView(tmpDataRow);

                                do {
                                    tmpDataRow = new TableRow(SozasActivity.this);

                                    // RenkAyarla must run first: it restores the previous row and
                                    // records this one, and only then is this row highlighted.
                                    // Clicking the same row again restores it and re-highlights
                                    // it.
                                    tmpDataRow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            RenkAyarla(view);
                                            view.setBackgroundColor(Color.rgb(245, 92, 44));
                                        }
                                    });

                                    // rowColor starts at BLACK, so the first data row is dark gray
                                    // and later rows alternate. The tag keeps each row's own color
                                    // for RenkAyarla.
                                    if (rowColor == Color.BLACK) {
                                        rowColor = Color.DKGRAY;
                                        tmpDataRow.setBackgroundColor(Color.DKGRAY);
                                    } else {
                                        rowColor = Color.BLACK;
                                        tmpDataRow.setBackgroundColor(Color.BLACK);
                                    }
                                    tmpDataRow.setTag(rowColor);

                                    for (int c = 0; c < columInfos.size(); c++) {
                                        String tmpValue = tmpCurOnhand.getString(tmpCurOnhand.getColumnIndex(columInfos.get(c).name));

                                        // Datetime values are converted from Global.dateFormat.def
                                        // to Global.dateFormat.tr through
                                        // DataBaseAdapter.getDateFromView.
                                        if (columInfos.get(c).datatype.contains("datetime")) {
                                            tmpValue = DataBaseAdapter.getDateFromView(tmpCurOnhand.getString(tmpCurOnhand.getColumnIndex(columInfos.get(c).name)), Global.dateFormat.def, Global.dateFormat.tr);
                                        }

                                        TextView tv_ = new TextView(SozasActivity.this);
                                        tv_.setText(tmpValue + " ");

                                        // Float columns are right-aligned; all other columns keep
                                        // the default gravity.
                                        if (columInfos.get(c).datatype.contains("float")) {
                                            tv_.setGravity(Gravity.RIGHT);
                                        }

                                        tv_.setTextColor(Color.WHITE);
                                        tmpDataRow.addView(tv_);

                                    }
                                    layout.addView(tmpDataRow);
                                }
                                while (tmpCurOnhand.moveToNext());
                            }
                        }
                        catch (Exception ec) {}

                        // Any exception during the build stops it part way and keeps the rows
                        // already added; the cursor is still closed and the waiting label hidden.
                        if (tmpCurOnhand != null) {
                            tmpCurOnhand.close();
                        }

                        findViewById(R.id.tvWaiting).setVisibility(View.GONE);
                    }
                }
            });
        }

        // Reachable only in the Barcode path, because the Id path either sets itemref or throws.
        if (itemref == null) {
            try {
                // Plays the default notification sound; if that fails the trace is printed and the
                // message is still shown.
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();

            } catch (Exception e) {
                e.printStackTrace();
            }

            Utils.makeText(SozasActivity.this, "Kayıt Mevcut Değil !..");
        }



        ((TextView)findViewById(R.id.etEntren)).setText("");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the result rows and their click listeners when the activity ends.
        if (layout != null) {
            layout.removeAllViews();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();


    }

}
