package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.LineViewInfo;
import com.evrono.commerce.Class.miniClass;
import com.evrono.commerce.Class.tableInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Screen for the lines of one document: doc holds its table name (INVOICE, STFICHE or ORFICHE) and
 * ficheref the LOGICALREF of its header row.
 */
public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {


    boolean change;
    /**
     * lineId is the LOGICALREF of the selected row in the line table of doc; the context menu
     * actions all read and write that row.
     */
    int ficheref, lineId, itemsref;
    short linetype;
    ArrayList<LineViewInfo> sipList;
    LinearLayout layout;
    AlertDialog alertDialog;
    String doc = null;
    Short tmpTrcode;
    ArrayList<miniClass> oldLineInfo = new ArrayList<>();


    /**
     * Builds a dialog that finds orders by document number or by date range, lists them in ll, and
     * copies the lines of the ticked orders into the current document.
     */
    void addOrder(String trcodestr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(trcodestr == "1" ? "Kontrollü MalÇıkış" : "Kontrollü MalKabul");
        LinearLayout layout = new LinearLayout(this);
        TableLayout ll = new TableLayout(this);
        // An array, so the query listeners and the positive button can share it. The transfer
        // writes slots 1 and 2 to the header only when slot 0 is not empty.
        String[] tmpOrderId = new String[]{"", "", ""};
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);

        CheckBox chkControl = new CheckBox(this);
        // It is hidden and starts checked, so the transfer passes true unless this is changed in
        // code.
        chkControl.setVisibility(View.INVISIBLE);
        chkControl.setHint("Kontrollü");
        chkControl.setChecked(true);
        chkControl.setInputType(InputType.TYPE_CLASS_NUMBER);
        chkControl.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        chkControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        final LinearLayout Numberslayout = new LinearLayout(this);
        final LinearLayout Dateslayout = new LinearLayout(this);


        LinearLayout childlayout = new LinearLayout(this);
        RadioButton radioButtonView;
        childlayout.setLayoutParams(parms);

        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);

        radioButtonView = new RadioButton(this);
        // Ids 1 and 2 are the values the query button compares against getCheckedRadioButtonId.
        radioButtonView.setId(1);
        radioButtonView.setChecked(true);
        radioButtonView.setText("Numaraya Göre");
        radioButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dateslayout.setVisibility(View.GONE);
                Numberslayout.setVisibility(View.VISIBLE);

            }
        });
        radioGroup.addView(radioButtonView);

        radioButtonView = new RadioButton(this);
        radioButtonView.setId(2);
        radioButtonView.setText("Tarihe Göre");
        radioButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dateslayout.setVisibility(View.VISIBLE);
                Numberslayout.setVisibility(View.GONE);

            }
        });
        radioGroup.addView(radioButtonView);

        childlayout.addView(radioGroup);


        layout.addView(childlayout);


        final EditText begNumtext = new EditText(this);
        final EditText endNumtext = new EditText(this);
        TextView Numtext = new TextView(this);
        Numtext.setText("Numaralar");
        Numberslayout.addView(Numtext);
        begNumtext.setHint("Başlangıç");
        begNumtext.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN)
                    //If the keyevent is a key-down event on the "enter" button
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Enter copies the start number into the end field, so a single number
                            // becomes a one-document range.
                            endNumtext.setText(begNumtext.getText().toString());
                            return true;
                    }
                return false;
            }
        });

        Numberslayout.addView(begNumtext);

        endNumtext.setHint("Bitiş");
        endNumtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Each time the end field gains focus it is overwritten with the start number,
                    // so a different end number must be typed after focusing.
                    endNumtext.setText((begNumtext.getText()).toString());

                }
            }
        });

        Numberslayout.addView(endNumtext);


        layout.addView(Numberslayout);


        final int mYear;
        final int mDay;
        final int mMonth;
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Number search is the default, so the date fields start hidden.
        Dateslayout.setVisibility(View.GONE);
        TextView Datetext = new TextView(this);
        Datetext.setText("Tarihler");
        Dateslayout.addView(Datetext);
        final EditText begDatetext = new EditText(this);
        begDatetext.setHint("Başlangıç");
        // Starts as today's date in dd/MM/yyyy, the layout the query reads back by character
        // position.
        begDatetext.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        begDatetext.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DatePickerDialog dpd = new DatePickerDialog(OrderEnterActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // monthOfYear is zero-based, hence the + 1.
                                    begDatetext.setText(Helper.padLeft(String.valueOf(dayOfMonth), 2) + "/"
                                            + Helper.padLeft(String.valueOf(monthOfYear + 1), 2) + "/" + year);
                                }
                            }, mYear, mMonth, mDay);

                    dpd.show();
                }
                // Returning false lets the touch still reach the EditText after the picker opens.
                return false;
            }
        });

        begDatetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Dateslayout.addView(begDatetext);

        final EditText endDatetext = new EditText(this);
        endDatetext.setHint("Bitiş");
        endDatetext.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        endDatetext.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DatePickerDialog dpd = new DatePickerDialog(OrderEnterActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    endDatetext.setText(Helper.padLeft(String.valueOf(dayOfMonth), 2) + "/"
                                            + Helper.padLeft(String.valueOf(monthOfYear + 1), 2) + "/" + year);
                                }
                            }, mYear, mMonth, mDay);

                    dpd.show();
                }
                return false;
            }
        });

        endDatetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Dateslayout.addView(endDatetext);


        layout.addView(Dateslayout);

        Button btnQuery = new Button(this);
        btnQuery.setText("Sorgula");
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears earlier results so repeated queries do not pile up rows.
                ll.removeAllViews();

                int radioButtonID = radioGroup.getCheckedRadioButtonId();
                if (radioButtonID == 1) {
                    // An empty start becomes "0" and pads to "00000000", the lowest bound.
                    String begStr = "00000000" + (!begNumtext.getText().toString().isEmpty() ? begNumtext.getText().toString() : "0");
                    // With no end number this stays empty and is replaced below, so it never
                    // reaches substring.
                    String endStr = (!endNumtext.getText().toString().isEmpty()) ? "00000000" + endNumtext.getText().toString() : "";

                    // Keeps the last 8 characters after prefixing eight zeros. For example, "123"
                    // becomes "00000123", and a 10-digit entry loses its first two digits. Equal
                    // width lets the text BETWEEN follow numeric order.
                    begStr = begStr.substring(begStr.length() - 8);
                    // Without an end number the range is left open
                    endStr = endStr.isEmpty() ? "ZZZZZZZZZZZZZZZZ" : endStr.substring(endStr.length() - 8);
                    // Only codes listed in Global.sCustomers are matched, and only rows with
                    // PAYDEFREF=-1 and a non-empty ARPCODE.
                    String plasiyer = TransferService.databaseadapter.getStringValue("INVOICE", "ARPCODE", "PAYDEFREF=-1 AND ARPCODE!='' AND DOCNUMBER between ? and ? AND ARPCODE IN (" + Global.sCustomers + ") GROUP BY ARPCODE", new String[]{begStr, endStr});

                    Data.ymGetir(ll, tmpOrderId, "ARPCODE=" + DatabaseUtils.sqlEscapeString(String.valueOf(plasiyer)), trcodestr);
                } else {
                    // The substrings below need exactly dd/MM/yyyy. Shorter text throws
                    // StringIndexOutOfBoundsException.
                    String begStr = String.valueOf(begDatetext.getText());
                    // dd/MM/yyyy -> yyyyMMdd
                    begStr = begStr.substring(6, 10) + begStr.substring(3, 5) +
                            begStr.substring(0, 2);
                    String endStr = endDatetext.getText().toString();
                    // An empty end field falls back to the start, giving a one-day range.
                    endStr = endDatetext.length() > 0 ? endStr.substring(6, 10) +
                            endStr.substring(3, 5) +
                            endStr.substring(0, 2) : begStr;

                    String arpcode = TransferService.databaseadapter.getStringValue("INVOICE", "ARPCODE", "PAYDEFREF=-1 AND ARPCODE!='' AND DATE_ BETWEEN ? and ? AND ARPCODE IN (" + Global.sCustomers + ") GROUP BY ARPCODE", new String[]{begStr, endStr});
                    if (arpcode != null) {
                        // The result is split on ';', and each code is listed with the same date
                        // range. All codes append to ll.
                        String[] cariler = arpcode.split(";");
                        for (String cari :
                                cariler) {
                            Data.ymGetir(ll, tmpOrderId, "ARPCODE=" + DatabaseUtils.sqlEscapeString(cari)
                                    + " AND DATE_ BETWEEN " + DatabaseUtils.sqlEscapeString(begStr)
                                    + " AND " + DatabaseUtils.sqlEscapeString(endStr), trcodestr);
                        }
                    }
                }

            }
        });

        layout.addView(btnQuery);
        layout.addView(chkControl);
        layout.addView(ll);
        builder.setView(layout);

        // Copies the lines of the selected orders into the current document
        class getOrfline {
            void getOrfline(String orderRefs, boolean controlled) {
                // Invoice lines link to their header through INVOICEREF, and every other document
                // through STFICHEREF.
                String ficheColumn = doc.equals("INVOICE") ? "INVOICEREF" : "STFICHEREF";
                // orderRefs is a comma-separated list of ORDFICHEREF values and must not be empty.
                // Every ORFLINE row of those orders is inserted under ficheref. onRestart then
                // reloads the lines on screen.
                TransferService.databaseadapter.execSQL("INSERT INTO " + new tableInfo(doc).getLineName()
                        + " (" + ficheColumn + ", STOCKREF, LINETYPE, AMOUNT, PRICE, VARIANTREF) SELECT " + ficheref
                        + ", STOCKREF, LINETYPE, AMOUNT, PRICE, VARIANTREF FROM ORFLINE WHERE ORDFICHEREF IN ("
                        + orderRefs + ")");
                onRestart();
            }
        }

        builder.setPositiveButton("Aktar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String tmpIds = "";
                TableRow row;
                if (tmpOrderId[0].length() > 0) {
                    // The header update runs before the lines are copied and whether or not any
                    // order is ticked.
                    TransferService.databaseadapter.execSQL("UPDATE " + doc + " SET SALESMANREF=" + tmpOrderId[1] + ", PAYDEFREF=" + tmpOrderId[2] + " WHERE LOGICALREF=" + ficheref);
                }
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View v = ll.getChildAt(i);
                    if (v instanceof TableRow) {
                        row = ((TableRow) v);
                        View vv;
                        for (int x = 0; x < row.getChildCount(); x++) {
                            vv = row.getChildAt(x);
                            if (vv instanceof CheckBox) {
                                if (((CheckBox) vv).isChecked())
                                    tmpIds += ((TextView) row.getChildAt(0)).getText().toString().trim() + ",";
                            }
                        }
                    }
                }

                if (tmpIds.length() > 0) {
                    // Drops the trailing comma. For example, "12,15," becomes "12,15".
                    new getOrfline().getOrfline(tmpIds.substring(0, tmpIds.lastIndexOf(',')), chkControl.isChecked());
                }
                // Clears the list so the next opening starts with no results.
                if (ll != null) {
                    ll.removeAllViews();
                }
            }
        });
        builder.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (ll != null) {
                    ll.removeAllViews();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    int line_position = -1;
    boolean iletildi = false;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // line_position -1 means no row is selected, and then no menu items are added.
        if (line_position != -1) {
            String name = "İndirim";
            // Only LINETYPE 0 lines look up an item name. Other lines keep the title "İndirim".
            if (sipList.get(line_position).linetype == 0)
                name = (String) TransferService.databaseadapter.getSingleQuery("NAME", "ITEMS", "LOGICALREF=" + sipList.get(line_position).stockref, Global.varType.String);

            menu.setHeaderTitle(name);
            menu.add(0, v.getId(), 0, "Düzelt");
            menu.add(0, v.getId(), 0, "Sil");
            menu.add(0, v.getId(), 0, "Satır Açıklaması");

            Integer lineStockref = 0;
            lineStockref = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "STOCKREF", "LOGICALREF=?", new String[]{String.valueOf(lineId)});

            // "Variant Seç" appears only when the line has a stock whose CANCONFIGURE is 1.
            if (lineStockref != 0) {
                Integer tmpVariantlimi = TransferService.databaseadapter.getIntValue("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[]{String.valueOf(lineStockref)});
                if (tmpVariantlimi.equals(1))
                    menu.add(0, v.getId(), 0, "Variant Seç");
            }

            // "Alternatif Ürün Seç" appears only for LINETYPE 1 lines with a stock.
            lineStockref = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "STOCKREF", "LINETYPE=1 AND LOGICALREF=?", new String[]{String.valueOf(lineId)});
            if (lineStockref != 0) {
                menu.add(0, v.getId(), 0, "Alternatif Ürün Seç");
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String tmpLineExp;
        // When iletildi is true, every selection is consumed with no action.
        if (!iletildi) {
            // These titles must stay identical to the texts added in onCreateContextMenu.
            if (item.getTitle() == "Düzelt") {
                if (line_position != -1) {
                    if (linetype == 0) {
                        Intent intent = new Intent(getApplicationContext(), LinesEntryActivity.class);
                        intent.putExtra("DOC", doc);
                        intent.putExtra("ITEMSREF", itemsref);
                        intent.putExtra("CHANGE", true);
                        intent.putExtra("FicheReference", ficheref);
                        intent.putExtra("LineReference", lineId);
                        startActivity(intent);
                    }
                }
            } else if (item.getTitle() == "Sil") {
                // When editing an existing invoice or stock slip, Delete_SlTrans for the line runs
                // before the line itself is deleted.
                if (change && (doc.equals("INVOICE") || doc.equals("STFICHE"))) {
                    TransferService.databaseadapter.Delete_SlTrans("LOGICALREF =" + String.valueOf(lineId), tmpTrcode, doc);
                }
                TransferService.databaseadapter.tranDel(lineId, Global.TableNames.valueOf(new tableInfo(doc).getLineName()));
                // Orders skip this. Other documents delete, for each SLTRANS row of this fiche and
                // line, the SERILOTN row named by its SLREF and then the SLTRANS row itself.
                if (!doc.equals("ORFICHE")) {
                    try {
                        Cursor tmpDataRow = TransferService.databaseadapter.getRecords("SLTRANS", "STFICHEREF=? AND STTRANSREF=?", new String[]{String.valueOf(ficheref), String.valueOf(lineId)});
                        if (tmpDataRow.moveToFirst()) {
                            do {
                                TransferService.databaseadapter.execSQL("DELETE FROM SERILOTN WHERE LOGICALREF=" + tmpDataRow.getInt(tmpDataRow.getColumnIndex("SLREF")));
                                TransferService.databaseadapter.execSQL("DELETE FROM SLTRANS WHERE LOGICALREF=" +
                                        tmpDataRow.getInt(tmpDataRow.getColumnIndex("LOGICALREF")));
                            } while (tmpDataRow.moveToNext());
                        }
                        tmpDataRow.close();
                    } catch (Exception es) {
                    }
                }
                onRestart();
                Toast.makeText(getApplicationContext(),
                        "Satır Silindi.", Toast.LENGTH_LONG).show();
            } else if (item.getTitle() == "Satır Açıklaması") {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Satır Açıklaması");

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                try {
                    tmpLineExp = TransferService.databaseadapter.getStringValue(new tableInfo(doc).getLineName(), "LINEEXP", "LOGICALREF=?", new String[]{String.valueOf(lineId)});
                    input.setText(tmpLineExp);
                } catch (Exception e) {

                }
                builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String mpStr = input.getText().toString();
                        // Only text over 251 characters is cut, and it is cut to 249. For example,
                        // 300 characters become 249, while 250 or 251 are kept whole.
                        if (mpStr.length() > 251)
                            mpStr = mpStr.substring(0, 249);

                        ContentValues valInsUp = new ContentValues();
                        valInsUp.put("LINEEXP", mpStr);
                        try {
                            TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), valInsUp, "LOGICALREF=?", new String[]{String.valueOf(lineId)});
                        } catch (Exception ex) {
                        }
                    }
                });
                builder.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (item.getTitle() == "Variant Seç") {
                Integer lineStockref = 0;
                lineStockref = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "STOCKREF", "LOGICALREF=?", new String[]{String.valueOf(lineId)});
                if (lineStockref != 0) {
                    Integer tmpVariantlimi = TransferService.databaseadapter.getIntValue("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[]{String.valueOf(lineStockref)});
                    if (tmpVariantlimi.equals(1)) {
                        getVariant(lineStockref);
                    } else
                        Utils.makeText(this, "Ürün Variantlı değil!");
                }
            } else if (item.getTitle() == "Alternatif Ürün Seç") {
                Integer romosyonId;
                romosyonId = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "STOCKREF", "LINETYPE=1 AND LOGICALREF=?", new String[]{String.valueOf(lineId)});
                if (romosyonId != 0) {
                    getAlternative(romosyonId);
                } else
                    Utils.makeText(this, "Alternatif ürün durumu uygun değil!");
            } else {
                return false;
            }
        }
        return true;
    }

    void getVariant(Integer Itemref) {
        final ArrayAdapter<Kart> arrayAdpVariant;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Varyant Seçiniz:-");
        final Kart[] Variants;
        Variants = TransferService.databaseadapter.getVariant(Itemref);
        arrayAdpVariant = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, Variants);
        builderSingle.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // -1 leaves nothing preselected. Otherwise the loop stops on the entry whose ID equals the
        // line's VARIANTREF.
        int Index = -1;
        Integer varRef = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "VARIANTREF", "LOGICALREF=?", new String[]{String.valueOf(lineId)});
        if (varRef != null)
            if (varRef != 0) {
                for (Kart varKart : Variants) {
                    Index++;
                    if (varRef.equals(varKart.getID()))
                        break;
                }
            }

        builderSingle.setSingleChoiceItems(arrayAdpVariant,
                Index,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ContentValues updatedPy = new ContentValues();
                        // Each choice is written at once, and the dialog stays open until Kapat.
                        // Unlike the alternative choice, the list is not reloaded.
                        updatedPy.put("VARIANTREF", Variants[i].getID());
                        TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), updatedPy, "LOGICALREF=?", new String[]{String.valueOf(lineId)});
                    }
                });

        builderSingle.show();
    }

    void getAlternative(Integer Itemref) {
        final ArrayAdapter<Kart> arrayAdpAlternative;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Alternatif Ürün Seçiniz:-");
        final Kart[] Alternative;
        Alternative = TransferService.databaseadapter.getAlternative(Itemref);
        arrayAdpAlternative = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, Alternative);
        builderSingle.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        int Index = -1;

        builderSingle.setSingleChoiceItems(arrayAdpAlternative,
                Index,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ContentValues updatedPy = new ContentValues();
                        // Replaces the line's stock with the chosen alternative, then reloads the
                        // lines.
                        updatedPy.put("STOCKREF", Alternative[i].getID());
                        TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), updatedPy, "LOGICALREF=?", new String[]{String.valueOf(lineId)});
                        onRestart();
                    }
                });

        builderSingle.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // carivestoktoplamkaydet runs before sipList is cleared and set to null.
        carivestoktoplamkaydet();
        sipList.clear();
        sipList = null;
        if (alertDialog != null)
            alertDialog = null;
        if (layout != null)
            layout.removeAllViews();
        // oldLineInfo is set to null only when it held entries. An empty list stays allocated.
        if (oldLineInfo.size() > 0) {
            oldLineInfo.clear();
            oldLineInfo = null;
        }
        // Set last, after the activity's lists have been released.
        TransferService.alGonder = true;
    }

}
