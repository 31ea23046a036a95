/*
 * Checks scanned barcodes against the open lines of a chosen order and saves the counted amounts
 * as a new fiche. Filter collects a date range and a direction into filitre. addInvoice lists
 * matching order headers, loads the tapped one into mini, and on Aktar builds dataModels for
 * CustomAdapter from that order's open lines. barkodFind raises the count on a matching line and,
 * for long QR codes, records a KelebekModule per serial and packet. The Apply button validates the
 * counts, writes an STFICHE header and STLINE rows through databaseadapter, queues a transfer and
 * returns to Filter; filitre, mini, adapter and KelebekModules are shared by all these steps.
 */
package com.evrono.commerce;

import static com.evrono.commerce.TransferService.databaseadapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.evrono.commerce.Class.Filter;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.KelebekModule;
import com.evrono.commerce.Class.PropertiesCache;
import com.evrono.commerce.Class.barcodeInfo;
import com.evrono.commerce.Class.trType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KelebekForwarding extends Activity {

    private LinearLayout linearlayout;
    /**
     * Counts every onItemSelected call on the filter spinner for the life of the activity and is
     * never reset. Only the first callback, the one the spinner fires for its initial selection,
     * gives a value of 1 and is ignored; every later one, in this dialog or any reopened one, is
     * stored.
     */
    private int checksptradGrp = 0;
    /**
     * A new instance is created each time Filter runs. Its fields are filled when the filter
     * dialog's positive button is pressed, and addInvoice, its query and the Apply handler all
     * read Turu and the dates from it.
     */
    Filitre filitre;

    /**
     * Holds one entry per scanned QR module: the order line id, the serial number and the packet
     * number. barkodFind appends to it, samePacketCount and CustomAdapter count within it, and a
     * successful save clears it.
     */
    private ArrayList<KelebekModule> KelebekModules = new ArrayList<>();

    /**
     * Builds a dialog that, for each packet number from 1 to packetCount, reports how many modules
     * are still short of orderAmount. lineNumber is an adapter position, handed on to
     * samePacketCount. Example: packetCount 3, orderAmount 2, with 2, 1 and 0 modules recorded for
     * packets 1, 2 and 3 gives a total of 6 and shortage lines of 1 for packet 2 and 2 for packet
     * 3.
     */
    void AlertMessage(Integer lineNumber, Integer packetCount, Integer orderAmount) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(KelebekForwarding.this);

        LinearLayout layout = new LinearLayout(KelebekForwarding.this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        layout.setWeightSum(1);

        final TextView tv = new TextView(KelebekForwarding.this);
        tv.setText("Eksik Modül-ler");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);

        TextView mesaj = new TextView(KelebekForwarding.this);
        mesaj.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));


        // The expected module count for the line is packets times ordered amount, for example 3 ×
        // 2 = 6. The caller only reaches here after a module exists for the line, and barkodFind
        // sets packetCount before adding any module, so packetCount is not null at this point.
        String mesajlar = "Toplam Modul Sayısı [ " + (packetCount * orderAmount) + " ]" + "\r\n" + "\r\n";

        for (int paket = 1; paket <= packetCount; ++paket) {


            boolean matched = false;
            Integer tmpTotal = new samePacketCount().getTotal(lineNumber, paket);

            // A packet whose count equals orderAmount is complete and adds no text. A count above
            // orderAmount also adds none, since only smaller counts pass the next check.
            if (tmpTotal.equals(orderAmount)) {
                matched = true;
            }

            if (!matched && tmpTotal < orderAmount) {
                mesajlar += paket + " No.Lu Modülden [ " + (orderAmount - tmpTotal) + " ] Adet Eksik" + "\r\n";
            }

        }

        mesaj.setText(mesajlar);
        layout.addView(mesaj);

        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Kapat", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertAPI = alertDialogBuilder.create();
        alertAPI.show();
    }

    /**
     * Opens the filter dialog with two date fields that default to today in dd/MM/yyyy form and a
     * spinner of the two directions. The last chosen direction is kept in PropertiesCache under
     * the key "KelebekForwarding". The positive button fills filitre and continues to addInvoice,
     * and the negative button finishes the activity.
     */
    public void Filter() {
        filitre = new Filitre();
        // A one-element array, so the anonymous listeners below can replace the chosen label. It
        // starts at the first spinner entry, which is therefore the default direction when nothing
        // else is chosen or stored.
        final String[] tmpSelectValue = new String[]{"Kontrollü Mal Sevkiyatı"};
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(KelebekForwarding.this);
        dialogBuilder.setTitle("Uygulanacak Filitreler");
        View layout = getLayoutInflater().inflate(R.layout.controlleditem, null);
        dialogBuilder.setView(layout);

        final TextView txtTarih1 = (TextView) layout.findViewById(R.id.tvInvCheckDateBegin);
        txtTarih1.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        txtTarih1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                // mYear, mMonth and mDay are reset to today on every tap, so the picker always
                // opens on the current date rather than on the date already shown in the field.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(KelebekForwarding.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePickerDialog reports a zero-based month, hence the +1 before the
                        // month is written back into the field.
                        txtTarih1.setText(Helper.padLeft(String.valueOf(dayOfMonth), 2) + "/" + Helper.padLeft(String.valueOf(monthOfYear + 1), 2) + "/" + year);
                    }
                }, mYear, mMonth, mDay);
                dpd.show();
            }
        });
        final TextView txtTarih2 = (TextView) layout.findViewById(R.id.tvInvCheckDateEnd);
        txtTarih2.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        txtTarih2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(KelebekForwarding.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        txtTarih2.setText(Helper.padLeft(String.valueOf(dayOfMonth), 2) + "/" + Helper.padLeft(String.valueOf(monthOfYear + 1), 2) + "/" + year);
                    }
                }, mYear, mMonth, mDay);
                dpd.show();
            }
        });

        final Spinner spControl = (Spinner) layout.findViewById(R.id.spControler);
        final ArrayAdapter<String> adControl = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{"Kontrollü Mal Sevkiyatı", "Kontrollü Mal Kabul"});
        adControl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spControl.setAdapter(adControl);
        spControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The pre-increment means the first call (counter 1) does not store anything. From
                // the second call on, each selection is stored both for the dialog's button and in
                // PropertiesCache for the next time the dialog opens.
                if (++checksptradGrp > 1) {
                    tmpSelectValue[0] = parent.getItemAtPosition(pos).toString();
                    PropertiesCache.getInstance().setProperty("KelebekForwarding", tmpSelectValue[0]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String tmpLocate = "";
        // If no direction was ever stored, getProperty's result fails on toString, the exception
        // is swallowed and tmpLocate stays empty. ArrayAdapter.getPosition then gives -1 for that
        // text, and tmpSelectValue keeps its default label.
        try {
            tmpLocate = PropertiesCache.getInstance().getProperty("KelebekForwarding").toString();
            tmpSelectValue[0] = tmpLocate;
        } catch (Exception ex) {
        }
        spControl.setSelection(adControl.getPosition(tmpLocate));

        dialogBuilder.setPositiveButton("Sorgula", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The two labels do not contain each other, so a listed label sets exactly one
                // direction. A stored value matching neither leaves Turu null; later code then
                // takes its non-sales branch, because it only tests for CheckOrderForSales.
                if (tmpSelectValue[0].contains("Kontrollü Mal Sevkiyatı")) {
                    filitre.Turu = eFilitreEnum.CheckOrderForSales;
                }
                if (tmpSelectValue[0].contains("Kontrollü Mal Kabul")) {
                    filitre.Turu = eFilitreEnum.CheckOrderForBuy;
                }
                // The Filitre created at the start of this method has null dates, so on the first
                // press both bounds take the text currently shown in the date fields, in
                // dd/MM/yyyy form.
                if (filitre.Tarih_begin == null) {
                    filitre.Tarih_begin = txtTarih1.getText().toString();
                }
                if (filitre.Tarih_end == null) {
                    filitre.Tarih_end = txtTarih2.getText().toString();
                }
                // addInvoice reads filitre, so it has to run after Turu and both dates have been
                // set above.
                addInvoice();
            }
        });

        dialogBuilder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        final AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
    }

    public void hideSoftKeyboard() {
        // getCurrentFocus is null when no view has focus, and getWindowToken cannot be called on
        // it, so the keyboard is only hidden when a focused view exists.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput because the input method shows the keyboard for
        // a view that holds focus.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kelebek_forwarding);
        Utils.actionBarSetup(getActionBar(), "Kontrollü Sevk İşlemleri");
        // Orientation is fixed so that rotating the device does not recreate the activity. The
        // filter, the selected order, the adapter and the recorded modules live only in fields and
        // would be lost with the old instance.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        listView = (ListView) findViewById(R.id.Checklist);

        final EditText BarcodeEntry = (EditText) findViewById(R.id.etControlCheckBarcodeEntry);

        // Only an ACTION_DOWN of ENTER or DPAD_CENTER submits the field. It returns true even when
        // the field is empty, so the key is consumed either way. Other keys and ACTION_UP events
        // return false and are left to the default handling.
        BarcodeEntry.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
                switch (keyevent.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        boolean clickButton = false;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                clickButton = true;
                        }
                        if (clickButton) {
                            if (BarcodeEntry.getText().toString().length() != 0) {
                                // The amount is always the constant "1", so each submit counts one
                                // unit of the scanned barcode. The field is cleared afterwards,
                                // ready for the next scan.
                                final String strAmount = "1";
                                Integer Amount = strAmount.length() != 0 ? Integer.parseInt(strAmount) : 1;
                                String Barcode = BarcodeEntry.getText().toString();
                                barkodFind(Barcode, String.valueOf(Amount));
                                BarcodeEntry.setText("");
                            }
                            return true;
                        }
                }
                return false;
            }
        });

        BarcodeEntry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        Button btnApply = (Button) findViewById(R.id.btnApply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing happens until an order's lines have been loaded into an adapter by the
                // Aktar button in addInvoice.
                if (adapter != null) {

                    boolean enazbirkayitokutulmus = false;
                    boolean fazlaGiris = false;
                    boolean varError = false;
                    // First pass: for every line with a nonzero count, reads ITEMS.CANCONFIGURE
                    // for its item. If that is 1 while the line has no variant (variantref 0), the
                    // save is refused with a message before any other check runs.
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        if (!adapter.getItem(i).getOkutulan().equals((double) 0)) {
                            final Integer tmpVariantlimi = databaseadapter.getIntValue("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[]{String.valueOf(adapter.getItem(i).getItemref())});
                            if (tmpVariantlimi.equals(1) && adapter.getItem(i).getVariantref() == 0) {
                                varError = true;
                                break;
                            }
                        }
                    }
                    if (varError) {
                        Utils.makeText(KelebekForwarding.this, "Variantı olmayan satırlar var!");
                        return;
                    }

                    // Second pass: fazlaGiris becomes true when any line's count exceeds its
                    // ordered amount, and enazbirkayitokutulmus when any line has a nonzero count.
                    // These two flags gate both the messages and the save below.
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        if (adapter.getItem(i).getOkutulan() > (adapter.getItem(i).getMiktar()))
                            fazlaGiris = true;
                        if (!adapter.getItem(i).getOkutulan().equals(adapter.getItem(i).getMiktar()))
                            ;
                        if (!adapter.getItem(i).getOkutulan().equals((double) 0))
                            enazbirkayitokutulmus = true;
                    }

                    // The messages do not return. The save block further down tests the same flags
                    // again, so an overage or an empty scan is reported and nothing is written.
                    if (filitre.Turu == eFilitreEnum.CheckOrderForSales || filitre.Turu == eFilitreEnum.CheckOrderForBuy) {
                        if (fazlaGiris)
                            Utils.makeText(KelebekForwarding.this, "Fazla girişi olan kayıtlar var");
                    }

                    if (!enazbirkayitokutulmus)
                        Utils.makeText(KelebekForwarding.this, "Hiç Giriş yapılmamış");

                    if ((filitre.Turu == eFilitreEnum.CheckOrderForSales || filitre.Turu == eFilitreEnum.CheckOrderForBuy)) {
                        if (mini != null) {
                            if (!fazlaGiris && enazbirkayitokutulmus) {

                                // Header values for the new fiche: TRCODE is 8 for the sales
                                // direction and 1 otherwise, with client and salesman taken from
                                // the selected order. If a put throws, vals keeps only the keys
                                // added before the failure.
                                JSONObject vals = null;
                                try {
                                    vals = new JSONObject();
                                    vals.put("TRCODE", filitre.Turu == eFilitreEnum.CheckOrderForSales ? 8 : 1);
                                    vals.put("CLIENTREF", mini.clientref);
                                    vals.put("SALESMANREF", mini.Salesmanref);
                                    vals.put("CYPHCODE", "");
                                    vals.put("DEDUCTIONPART1", 2);
                                    vals.put("DEDUCTIONPART2", 3);
                                    vals.put("AFFECTRISK", 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                boolean devam = false;

                                // defaultCreate returns the new header's reference. Lines are
                                // written only when vals exists and that reference is positive.
                                Integer ficheref = databaseadapter.defaultCreate("STFICHE", vals);
                                if (vals != null && ficheref > 0) {
                                    // Each line with a nonzero count becomes one STLINE row. Lines
                                    // that were never scanned are left out of the fiche.
                                    for (int i = 0; i < adapter.getCount(); ++i) {
                                        if (!adapter.getItem(i).getOkutulan().equals((double) 0)) {
                                            try {
                                                JSONObject valInsUp = new JSONObject();
                                                valInsUp.put("STOCKREF", adapter.getItem(i).getItemref());
                                                valInsUp.put("STFICHEREF", ficheref);
                                                // The line number is one above the value
                                                // getMaxRecord reports for this header. It is
                                                // computed per line, just before that line's insert.
                                                Short kaylineno_ = (short) (Short.valueOf(databaseadapter.getMaxRecord("STFICHE", ficheref)) + 1);
                                                valInsUp.put("STFICHELNNO", kaylineno_);

                                                // Time, salesman, client, TRCODE and DATE_ are
                                                // copied from the header row as it was stored. DATE_
                                                // and FTIME are not part of vals, so their values
                                                // come only from this stored row. IOCODE is derived
                                                // from TRCODE through trType.
                                                Cursor orfice_cursor = databaseadapter.getRecords("STFICHE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                                                if (orfice_cursor.moveToFirst()) {
                                                    valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("FTIME")));
                                                    valInsUp.put("SALESMANREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("SALESMANREF")));
                                                    valInsUp.put("CLIENTREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                                                    valInsUp.put("LINETYPE", 0);
                                                    valInsUp.put("TRCODE", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                                    trType trtype = new trType(orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                                    valInsUp.put("IOCODE", trtype.LineForIOCODE);
                                                    valInsUp.put("DATE_", orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
                                                }
                                                if (orfice_cursor != null) {
                                                    orfice_cursor.close();
                                                }

                                                // When the order line's price includes VAT (VatInc
                                                // 1), VAT is removed before rounding. Example: price
                                                // 118, VAT 18 gives 118 / ((18 + 100) / 100) = 118 /
                                                // 1.18 = 100; with a count of 3 the TOTAL is 300.
                                                Double _Price = adapter.getItem(i).getPrice();
                                                if (adapter.getItem(i).getVatInc() == 1)
                                                    _Price = adapter.getItem(i).getPrice() / ((adapter.getItem(i).getVat() + 100) / 100);

                                                _Price = Helper.RoundToNearest(_Price, Global.getPenny());

                                                valInsUp.put("AMOUNT", adapter.getItem(i).getOkutulan());
                                                valInsUp.put("PRICE", _Price);
                                                valInsUp.put("TOTAL", adapter.getItem(i).getOkutulan() * _Price);
                                                valInsUp.put("VAT", adapter.getItem(i).getVat());
                                                valInsUp.put("USREF", adapter.getItem(i).getUsref());
                                                valInsUp.put("UOMREF", adapter.getItem(i).getUomref());
                                                valInsUp.put("UINFO1", adapter.getItem(i).getUinfo1());
                                                valInsUp.put("UINFO2", adapter.getItem(i).getUinfo2());
                                                valInsUp.put("STATUS", 1);
                                                valInsUp.put("RECSTATUS", 1);
                                                // ORDFICHEREF and ORDTRANSREF tie the new line to
                                                // the selected order and to the order line it was
                                                // counted against.
                                                valInsUp.put("ORDFICHEREF", mini.docId);
                                                valInsUp.put("ORDTRANSREF", adapter.getItem(i).getLineId());
                                                valInsUp.put("LINEEXP", adapter.getItem(i).getLineEXP());
                                                valInsUp.put("REPORTRATE", adapter.getItem(i).getReportRate());
                                                valInsUp.put("PRCURR", adapter.getItem(i).getPrCurr());
                                                valInsUp.put("PRRATE", adapter.getItem(i).getPrRate());
                                                valInsUp.put("TRRATE", adapter.getItem(i).getTrRate());
                                                valInsUp.put("TRCURR", adapter.getItem(i).getTrCurr());
                                                valInsUp.put("PRPRICE", adapter.getItem(i).getPrPrice());
                                                valInsUp.put("VARIANTREF", adapter.getItem(i).getVariantref());

                                                databaseadapter.insertSmart("STLINE", valInsUp);
                                                // devam only records that at least one line reached
                                                // insertSmart. The return value of insertSmart is
                                                // not checked here.
                                                devam = true;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                // The header gets currency and rate fields from the selected
                                // order, plus cost group and branch looked up through
                                // getBranchFromNr from the order's source index. This update runs
                                // whether or not any line was written above.
                                ContentValues valUpd = new ContentValues();
                                valUpd.put("REPORTRATE", mini.reportRate);
                                valUpd.put("TRCURR", mini.trCurr);
                                valUpd.put("TRRATE", mini.trRate);
                                valUpd.put("GENEXCTYP", mini.genexcTyp);
                                valUpd.put("LINEEXCTYP", mini.lineexcTyp);
                                valUpd.put("SOURCEINDEX", mini.sourceindex);
                                JSONObject json = databaseadapter.getBranchFromNr(mini.sourceindex);
                                if (json != null) {
                                    try {
                                        valUpd.put("SOURCECOSTGRP", (Integer) json.get("COSTGRP"));
                                        valUpd.put("BRANCH", (Integer) json.get("DIVISNR"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                databaseadapter.update("STFICHE", valUpd, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

                                // The transfer is queued, with 0 for automatic send type and -1
                                // otherwise, only when a line was inserted. The modules are then
                                // cleared and the flow restarts at Filter for the next order.
                                if (devam) {
                                    databaseadapter.insertTransfer(ficheref, "STFICHE", databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic ? 0 : -1);
                                    KelebekModules.clear();
                                    Utils.makeText(KelebekForwarding.this, "İşlem başarılı");
                                    Filter();
                                }
                            }
                        }
                    }
                }
            }
        });
        // Filter runs at the end of onCreate. By the time the Apply button can act, which needs an
        // adapter created after Filter and addInvoice, filitre is already set.
        Filter();
    }

    /**
     * Splits QBar into segments, each ending at and including a character whose
     * Character.getNumericValue is -1; digits and letters have values and never split. Returns the
     * trimmed rest of the first segment that starts with FiendField, or "" when none does. Text
     * after the last separator is never stored, so it cannot match. Example: "010123 913 922 "
     * gives segments "010123 ", "913 " and "922 "; field "91" returns "3" and "92" returns "2".
     */
    private String getFieldValue(String QBar, String FiendField) {
        String Result = "";

        String segment = "";
        int j = 0;
        String[] array = new String[0];
        int i = 0;
        for (i = 0; i < QBar.length(); ++i) {
            char c = QBar.charAt(i);
            segment += c;
            if (Character.getNumericValue(c) == -1) {
                // The array grows by one slot per completed segment, so its length always equals
                // the number of separators seen.
                array = Arrays.copyOf(array, array.length + 1);
                array[j] = segment;
                segment = "";
                ++j;
            }
        }
        for (i = 0; i < array.length; ++i) {
            if (array[i] != null) {
                if (array[i].startsWith(FiendField)) {
                    Result = array[i].substring(FiendField.length());
                    break;
                }
            }
        }
        // trim drops the separator left at the end of the match when it is whitespace or a control
        // character, which lets the caller's Integer.parseInt read it. An empty result makes
        // parseInt throw in barkodFind.
        return Result.trim();
    }

    /**
     * Adds one scan to the first document line that holds the scanned item. It converts the
     * scanned unit into that line's unit, and for long QR codes also records a module per serial
     * and packet. kayeslesdi marks that a line took the scan; it stops the loop, triggers a redraw
     * and suppresses the not-found message.
     */
    void barkodFind(String pBarcode, String pValue) {

        String tmpBarcode = pBarcode;
        String tmpValue = pValue;
        String QrBarcodeString = null;

        // Barcodes over 90 characters starting with "012" or "010" are treated as QR module codes.
        // The full text is kept for field parsing, and the part Helper.mySubString extracts is
        // used as the item barcode.
        if (tmpBarcode.length() > 90 && (tmpBarcode.startsWith("012") || tmpBarcode.startsWith("010"))) {
            QrBarcodeString = tmpBarcode;
            tmpBarcode = Helper.mySubString(tmpBarcode, 3, 13);
        }

        Integer tmpItemref = null;
        Integer tmpUnitlineref = null;
        // getBarcode gets a quantity of 1 here, because pValue is always "1". From here on, the
        // amount and barcode it returns replace the input values.
        barcodeInfo barcodeInfo1 = databaseadapter.getBarcode(tmpBarcode, (tmpValue != null && !tmpValue.isEmpty()) ? Double.parseDouble(tmpValue) : 1);
        final Double tmpInputAmount = barcodeInfo1.getAmount();
        tmpBarcode = barcodeInfo1.getBarcode();
        try {
            // Any failure in the lookup is swallowed. A barcode without a row leaves both
            // references null, so the method skips straight to the not-found message.
            Cursor tmpBarcursor = databaseadapter.searchBarcode(tmpBarcode);
            if (tmpBarcursor.moveToFirst()) {
                tmpItemref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("ITEMREF"));
                tmpUnitlineref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("UNITLINEREF"));
            }
            if (tmpBarcursor != null) tmpBarcursor.close();
        } catch (Exception ignored) {
        }

        boolean kayeslesdi = false;
        if (tmpItemref != null && tmpUnitlineref != null) {
            final HashMap<String, Object> jItmunita = databaseadapter.itmunita(tmpItemref, tmpUnitlineref);
            for (int lineNumber = 0; adapter != null && lineNumber < adapter.getCount(); ++lineNumber) {
                if (tmpItemref.equals(adapter.getItem(lineNumber).getItemref())) {
                    // The previous count and difference are kept so that a duplicate serial or an
                    // unreadable QR code can restore the line to its state before this scan.
                    final Double oldOkutulan = adapter.getItem(lineNumber).getOkutulan();
                    final Double oldFark = adapter.getItem(lineNumber).getFark();
                    // A line already at its ordered amount gets no increase, and the loop goes on
                    // to the next line with the same item. The QR block below still runs for that
                    // full line.
                    if (adapter.getItem(lineNumber).getOkutulan() < adapter.getItem(lineNumber).getMiktar()) {
                        // Both sides are brought to a common base through Utils.Lg_Convfact and
                        // then divided back into the line's unit. If Lg_Convfact gives 12 for the
                        // scanned unit and 1 for the line's unit, scanning 1 onto a count of 2
                        // yields (12 × 1 + 1 × 2) / 1 = 14.
                        final Double AmountEntry = Utils.Lg_Convfact((Double) jItmunita.get("CONVFACT1"), (Double) jItmunita.get("CONVFACT2")) * tmpInputAmount;

                        final Double AmountLine = Utils.Lg_Convfact(adapter.getItem(lineNumber).Uinfo1, adapter.getItem(lineNumber).Uinfo2) * adapter.getItem(lineNumber).getOkutulan();
                        Double Amount = AmountEntry + AmountLine;

                        Amount = Amount / Utils.Lg_Convfact(adapter.getItem(lineNumber).Uinfo1, adapter.getItem(lineNumber).Uinfo2);

                        // The difference is recomputed from the new count. Example: ordered 20,
                        // count 14, difference 6.
                        adapter.getItem(lineNumber).setFark(adapter.getItem(lineNumber).getMiktar() - Amount);
                        adapter.getItem(lineNumber).setOkutulan(Amount);

                        kayeslesdi = true;
                    }

                    if (QrBarcodeString != null) {
                        try {

                            // The serial number is cut from a fixed position of the QR text.
                            // Fields 91 and 92 are parsed as the total packet count and this
                            // module's packet number; a missing or non-numeric field throws and
                            // lands in the catch below.
                            final String serialNumber = Helper.mySubString(QrBarcodeString, 18, 16);
                            final int totalPacketCount = Integer.parseInt(getFieldValue(QrBarcodeString, "91"));
                            final int packetNumber = Integer.parseInt(getFieldValue(QrBarcodeString, "92"));

                            // The packet count is stored on the line before the duplicate check,
                            // so it remains set even when the scan is rejected below.
                            adapter.getItem(lineNumber).setPacketCount(totalPacketCount);

                            // A serial already recorded for any line counts as a duplicate. The
                            // quantities go back to their values from before this scan, and
                            // kayeslesdi is still set so the loop ends without the not-found
                            // message.
                            KelebekModule matched = Filter.filterForSingle(KelebekModules, new Predicate<KelebekModule>() {
                                @Override
                                public boolean apply(KelebekModule c) {
                                    return c.getSerialNumber().equals(serialNumber);
                                }
                            });

                            if (matched != null) {
                                kayeslesdi = true;
                                adapter.getItem(lineNumber).setOkutulan(oldOkutulan);
                                adapter.getItem(lineNumber).setFark(oldFark);
                                Utils.makeText(KelebekForwarding.this, "Aynı seri nolu modül daha önce eklenmiş!");
                            } else {

                                // Looks for the first packet number that does not yet hold the
                                // ordered amount, then checks the scanned packet. A module is
                                // added only while its own packet is below the amount. Example:
                                // amount 2 with packets 1..3 holding 2, 1 and 0 modules; scanning
                                // packet 2 finds packet 1 full, packet 2 open, and its count 1 ≠
                                // 2, so the module is added.
                                for (int paket = 1; paket <= adapter.getItem(lineNumber).getPacketCount(); ++paket) {

                                    boolean matched2 = false;
                                    Integer tmpTotal = new samePacketCount().getTotal(lineNumber, paket);
                                    if (tmpTotal.equals(adapter.getItem(lineNumber).getMiktar().intValue())) {
                                        matched2 = true;
                                    }

                                    if (!matched2) {
                                        tmpTotal = new samePacketCount().getTotal(lineNumber, packetNumber);
                                        if (!tmpTotal.equals(adapter.getItem(lineNumber).getMiktar().intValue())) {
                                            KelebekModules.add(new KelebekModule(adapter.getItem(lineNumber).getLineId(), serialNumber, packetNumber));
                                            kayeslesdi = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any parse or substring failure restores the line's count and
                            // difference and reports a bad QR code. kayeslesdi keeps whatever the
                            // quantity step above set.
                            adapter.getItem(lineNumber).setOkutulan(oldOkutulan);
                            adapter.getItem(lineNumber).setFark(oldFark);
                            Utils.makeText(KelebekForwarding.this, "Kelebek QrBarcode sorunlu!");
                        }
                    }

                    // Only the first line that takes the scan is changed, even when several lines
                    // carry the same item.
                    if (kayeslesdi)
                        break;
                }
            }
            if (kayeslesdi) {
                // The redraw shows the new count and difference, the status colour and the module
                // marker computed in CustomAdapter.getView.
                adapter.notifyDataSetChanged();
            }
        }

        // Shown when the barcode is unknown, when no line holds its item, or when every such line
        // was skipped without a quantity change or a module being recorded.
        if (!kayeslesdi)
            Utils.makeText(KelebekForwarding.this, "Belgede kayıtlı değil !.. ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // SCANNER_CONTACT_REQUEST is 0, so only results for request code 0 are handled here.
            case SCANNER_CONTACT_REQUEST: {
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    intent.getStringExtra("SCAN_RESULT_FORMAT");
                    if (linearlayout != null) {
                        // Walks two levels of linearlayout's children and fills each EditText
                        // whose id equals the request code. A synthetic ENTER ACTION_DOWN is then
                        // sent so the field's key listener treats the scan like typed input.
                        for (int i = 0; i < linearlayout.getChildCount(); i++) {
                            View v = linearlayout.getChildAt(i);
                            if (v instanceof LinearLayout) {
                                LinearLayout ch = (LinearLayout) v;
                                for (int j = 0; j < ch.getChildCount(); j++) {
                                    View cv = ch.getChildAt(j);
                                    if (cv instanceof EditText) {
                                        EditText t = (EditText) cv;
                                        if (requestCode == t.getId()) {
                                            t.setText(contents);
                                            t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Utils.makeText(KelebekForwarding.this, "Lütfen Cihazı döndürmeyiniz !..");
                    }
                } else if (resultCode == RESULT_CANCELED) {

                    Utils.makeText(KelebekForwarding.this, "Scanner iptal edildi!");
                }
                break;
            }
        }
    }

    // <editor-fold desc="MINI">
    class Mini {
        public int docId;
        public int clientref = 0;
        public int Salesmanref = 0;
        public int paymenref = 0;
        public int sourceindex = 0;
        public double reportRate = 0;
        public double reportNet = 0;
        public int trCurr = 0;
        public double trRate = 0;
        public double trNet = 0;
        public int genexcTyp = 0;
        public int lineexcTyp = 0;
    }

    /**
     * Set to null at the start of each addInvoice and replaced on each row tap. The Apply handler
     * saves nothing while it is null.
     */
    Mini mini;
    // </editor-fold>

    void addInvoice() {

        // The title depends only on whether Turu is the sales direction, so a null Turu shows the
        // second label.
        AlertDialog.Builder builder = new AlertDialog.Builder(KelebekForwarding.this);
        builder.setTitle(filitre.Turu == eFilitreEnum.CheckOrderForSales ? "Kontrollü Mal Sevkiyatı" : "Kontrollü Mal Kabul");
        mini = null;

        final HorizontalScrollView s_view = new HorizontalScrollView(KelebekForwarding.this);
        final LinearLayout s_linearLayout = new LinearLayout(this);
        final TableLayout s_tableLayout = new TableLayout(this);

        s_linearLayout.setOrientation(LinearLayout.VERTICAL);
        s_linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final Button btnQuery = new Button(this);
        btnQuery.setText("Sorgula");
        btnQuery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CyphCodeSelect's result, when not empty, is placed into an IN list on the client
                // card join, limiting the orders to those codes for the current user.
                String tmpCyphCode = databaseadapter.CyphCodeSelect(26, HomeActivity.userInfo.userId);
                tmpCyphCode = tmpCyphCode.length() > 0 ? "AND CLCARD.CYPHCODE IN(" + tmpCyphCode + ")" : "";

                String extRate = ",TABLE.REPORTRATE, TABLE.REPORTNET, TABLE.TRCURR, TABLE.TRRATE, TABLE.TRNET, TABLE.GENEXCTYP, TABLE.LINEEXCTYP ";
                String sqltext = "SELECT CLCARD.LOGICALREF CLIENTREF, CLCARD.DEFINITION_ as 'Cari_Unvan', TABLE.FICHENO AS 'Fis_No', TABLE.DOCODE AS 'Belge_No', TABLE.DATE_ AS 'Tarih', TABLE.NETTOTAL AS 'Toplam', TABLE.SPECODE AS Ozel_Kodu, TABLE.LOGICALREF as 'Referans_No'" +
                        ", TABLE.SALESMANREF, TABLE.PAYDEFREF, TABLE.SOURCEINDEX " + extRate;

                // Order lines use trcode 1 for the sales direction and 2 otherwise. These are
                // separate from the TRCODE values 8 and 1 written to the new fiche on save.
                String trcodestr = filitre.Turu == eFilitreEnum.CheckOrderForSales ? "1" : "2";
                sqltext += "FROM " + databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFICHE ORFICHE WITH (NOLOCK) INNER JOIN " + databaseadapter.getFirmDb() + ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) ON CLCARD.LOGICALREF = ORFICHE.CLIENTREF " + tmpCyphCode + " WHERE ";
                // Keeps orders that have at least one line with amount above shipped amount,
                // STATUS 4, not closed, of the chosen trcode and with WITHPAYTRANS 0, dated within
                // the filter range. Both dates pass through Utils.DateConvert and are concatenated
                // into the query text.
                sqltext += " ORFICHE.LOGICALREF IN (  SELECT OTRNS.ORDFICHEREF FROM " + databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFLINE OTRNS   WHERE (NOT OTRNS.amount <= OTRNS.shIppedamount) and (OTRNS.STATUS=4) AND (OTRNS.CLOSED=0)   AND (OTRNS.trcode=" + trcodestr + ") and (OTRNS.WITHPAYTRANS = 0)   GROUP BY OTRNS. ORDFICHEREF ) AND (ORFICHE.DATE_ >= " + Utils.DateConvert(filitre.Tarih_begin) + " AND ORFICHE.DATE_ <= " + Utils.DateConvert(filitre.Tarih_end) + ") ";

                sqltext += "ORDER BY ORFICHE.DATE_ DESC";
                // Every occurrence of TABLE becomes ORFICHE, so no other part of the query may
                // contain that word.
                sqltext = sqltext.replace("TABLE", "ORFICHE");

                try {
                    // MyTask receives the query and the local table name TEMP_TEMPS. The
                    // completion listener below reads that table, and only when the task reports
                    // true.
                    MyTask mytask = new MyTask(KelebekForwarding.this, sqltext, "TEMP_TEMPS", true);
                    mytask.execute();
                    mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                        @Override
                        public void setMyTaskComplete(boolean message) {
                            if (message) {
                                // One-element array holding the last highlighted row, so the next
                                // tap can give it back its stripe colour. It starts as a detached
                                // row that is not in the table.
                                final TableRow[] renkTableRow = {new TableRow(KelebekForwarding.this)};

                                // Restores the previous row's stripe from its id parity, then
                                // remembers the new row. Data rows get ids 1, 2, 3 and so on (the
                                // header is child 0), and the first data row is dark grey. So odd
                                // ids go back to dark grey and even ids to black, matching the
                                // stripes set below.
                                class RowColorSetter {
                                    final TableRow[] renkTableRow;

                                    RowColorSetter(TableRow[] rows) {
                                        renkTableRow = rows;
                                    }

                                    public void RenkAyarla(View row) {
                                        if (renkTableRow[0] != null) {
                                            TableRow tr = renkTableRow[0];
                                            if (tr.getId() % 2 == 0) {
                                                tr.setBackgroundColor(Color.BLACK);
                                            } else {
                                                tr.setBackgroundColor(Color.DKGRAY);
                                            }
                                        }
                                        renkTableRow[0] = (TableRow) row;
                                    }
                                }
                                int rowColor = Color.BLACK;
                                TableRow rowHead = new TableRow(KelebekForwarding.this);
                                rowHead.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                                // Six header cells in the same order as each data row's children:
                                // a hidden reference number, date, Belge_No, Cari_Unvan, Toplam
                                // and Fis_No. The row click handler reads children 0, 2 and 3 by
                                // these positions.
                                for (int i = 0; i <= 5; i++) {
                                    TextView tvId = new TextView(KelebekForwarding.this);
                                    tvId.setBackgroundColor(Color.WHITE);
                                    tvId.setTextColor(Color.BLACK);
                                    tvId.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                    tvId.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                    tvId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                    tvId.setGravity(Gravity.CENTER);
                                    if (i == 0) {
                                        tvId.setText("Referans_No ");
                                        tvId.setVisibility(TextView.GONE);
                                    }
                                    if (i == 1) {
                                        tvId.setText("Tarih");
                                    }
                                    if (i == 2) {
                                        tvId.setText("Belge No ");
                                    }
                                    if (i == 3) {
                                        tvId.setText("Cari Ünvan ");
                                    }
                                    if (i == 4) {
                                        tvId.setText("Toplam ");
                                        tvId.setGravity(Gravity.RIGHT);
                                    }
                                    if (i == 5) {
                                        tvId.setText("Fiş No ");
                                    }

                                    rowHead.addView(tvId);
                                }
                                s_tableLayout.addView(rowHead);
                                Cursor tmpOrderControl = null;
                                try {
                                    tmpOrderControl = databaseadapter.getCursor("SELECT * FROM TEMP_TEMPS");
                                    if (tmpOrderControl.moveToFirst()) {
                                        do {
                                            final TableRow row = new TableRow(KelebekForwarding.this);
                                            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                            // The id is the table's child count before adding, so
                                            // the header makes the first data row id 1.
                                            // RowColorSetter depends on this for its parity.
                                            row.setId(s_tableLayout.getChildCount());
                                            row.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    new RowColorSetter(renkTableRow).RenkAyarla(v);
                                                    v.setBackgroundColor(Color.rgb(245, 92, 44)); // chang TableRow color

                                                    // The order reference comes from the hidden first
                                                    // cell, so that cell has to stay the first child of
                                                    // the row.
                                                    Integer tmpDocId = Integer.valueOf(((TextView) row.getChildAt(0)).getText().toString().trim());

                                                    // A fresh Mini is made on every tap. If TEMP_TEMPS
                                                    // has no row for the reference, it stays with docId
                                                    // 0 and all other fields at their defaults.
                                                    mini = new Mini();
                                                    Cursor tmpCursor = databaseadapter.rawQuery("SELECT * FROM TEMP_TEMPS WHERE Referans_No=" + tmpDocId, null);
                                                    if (tmpCursor.moveToFirst()) {

                                                        mini.docId = tmpDocId;
                                                        mini.clientref = tmpCursor.getInt(tmpCursor.getColumnIndex("CLIENTREF"));
                                                        mini.Salesmanref = tmpCursor.getInt(tmpCursor.getColumnIndex("SALESMANREF"));
                                                        mini.paymenref = tmpCursor.getInt(tmpCursor.getColumnIndex("PAYDEFREF"));
                                                        mini.sourceindex = tmpCursor.getInt(tmpCursor.getColumnIndex("SOURCEINDEX"));
                                                        mini.reportRate = tmpCursor.getDouble(tmpCursor.getColumnIndex("REPORTRATE"));
                                                        mini.reportNet = tmpCursor.getDouble(tmpCursor.getColumnIndex("REPORTNET"));
                                                        mini.trCurr = tmpCursor.getInt(tmpCursor.getColumnIndex("TRCURR"));
                                                        mini.trRate = tmpCursor.getDouble(tmpCursor.getColumnIndex("TRRATE"));
                                                        mini.trNet = tmpCursor.getDouble(tmpCursor.getColumnIndex("TRNET"));
                                                        mini.genexcTyp = tmpCursor.getInt(tmpCursor.getColumnIndex("GENEXCTYP"));
                                                        mini.lineexcTyp = tmpCursor.getInt(tmpCursor.getColumnIndex("LINEEXCTYP"));
                                                    }
                                                    if (tmpCursor != null) tmpCursor.close();

                                                    // The action bar shows "Belge_No/Cari_Unvan", or
                                                    // just Cari_Unvan when Belge_No is blank. trim
                                                    // removes the trailing space each cell was given.
                                                    Utils.actionBarSetup(getActionBar(), (((TextView) row.getChildAt(2)).getText().toString().trim().length() == 0 ? "" : ((TextView) row.getChildAt(2)).getText().toString().trim() + "/") + ((TextView) row.getChildAt(3)).getText().toString().trim());
                                                }
                                            });
                                            // Stripes alternate starting from black, so the first
                                            // data row is dark grey, the second black, and so on.
                                            if (rowColor == Color.BLACK) {
                                                rowColor = Color.DKGRAY;
                                                row.setBackgroundColor(Color.DKGRAY);
                                            } else {
                                                rowColor = Color.BLACK;
                                                row.setBackgroundColor(Color.BLACK);
                                            }
                                            TextView tvId = new TextView(KelebekForwarding.this);
                                            tvId.setText(String.valueOf(tmpOrderControl.getInt(tmpOrderControl.getColumnIndex("Referans_No"))));
                                            tvId.setVisibility(TextView.GONE);
                                            tvId.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                            tvId.setTextColor(Color.WHITE);
                                            row.addView(tvId);
                                            // The converted date must be at least 10 characters
                                            // long, or substring throws. Such an exception would
                                            // be caught below and end the listing with a message.
                                            String tmpDate = DataBaseAdapter.getDateFromView(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Tarih")), Global.dateFormat.def, Global.dateFormat.tr).substring(0, 10);
                                            TextView tvId1 = new TextView(KelebekForwarding.this);
                                            tvId1.setText(tmpDate + " ");
                                            tvId1.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                            tvId1.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                            tvId1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                            tvId1.setTextColor(Color.WHITE);
                                            row.addView(tvId1);

                                            TextView tvId2 = new TextView(KelebekForwarding.this);
                                            tvId2.setText(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Belge_No")) + " ");
                                            tvId2.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                            tvId2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                            tvId2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                            tvId2.setTextColor(Color.WHITE);
                                            row.addView(tvId2);

                                            TextView tvId3 = new TextView(KelebekForwarding.this);
                                            tvId3.setText(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Cari_Unvan")) + " ");
                                            tvId3.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                            tvId3.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                            tvId3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                            tvId3.setTextColor(Color.WHITE);
                                            row.addView(tvId3);

                                            TextView tvId4 = new TextView(KelebekForwarding.this);
                                            tvId4.setText(String.format("%.2f", tmpOrderControl.getDouble(tmpOrderControl.getColumnIndex("Toplam"))) + " ");
                                            tvId4.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                            tvId4.setGravity(Gravity.RIGHT);
                                            tvId4.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                            tvId4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                            tvId4.setTextColor(Color.WHITE);
                                            row.addView(tvId4);

                                            TextView tvId5 = new TextView(KelebekForwarding.this);
                                            tvId5.setText(tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Fis_No")) + " ");
                                            tvId5.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                            tvId5.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                            tvId5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                            tvId5.setTextColor(Color.WHITE);
                                            row.addView(tvId5);
                                            s_tableLayout.addView(row);
                                        } while (tmpOrderControl.moveToNext());
                                    }
                                    if (tmpOrderControl != null) tmpOrderControl.close();

                                } catch (Exception ex) {
                                    if (tmpOrderControl != null) tmpOrderControl.close();
                                    Utils.makeText(KelebekForwarding.this, "Sipariş listesi okunamadı!");
                                }
                            }
                        }
                    });
                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        });

        s_linearLayout.addView(btnQuery);
        s_linearLayout.addView(s_tableLayout);
        s_view.addView(s_linearLayout);

        builder.setView(s_view);

        builder.setPositiveButton("Aktar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // A document is chosen only when a tap loaded a row into mini. Otherwise the flow
                // goes back to Filter.
                if (mini != null && mini.docId != 0) {
                    String extRate = ",L.REPORTRATE, L.PRCURR, L.PRRATE, L.TRRATE, L.TRCURR, L.PRPRICE ";
                    String sorgu = "SELECT ISNULL(GNTOTST.ONHAND,0) ONHAND, L.LOGICALREF LINEID, I.LOGICALREF ITEMREF, I.CODE, I.NAME, L.AMOUNT, U.CODE UNITCODE, L.UOMREF, L.PRICE, L.VAT, L.USREF, L.UINFO1, L.UINFO2, L.VATINC, L.LINEEXP, L.VARIANTREF " + extRate;
                    // AMOUNT is replaced by the still unshipped quantity, so each line's target is
                    // amount minus shipped amount. ONHAND falls back to 0 when the stock totals
                    // join finds no row for the line's warehouse.
                    sorgu = sorgu.replace("L.AMOUNT", "(amount - shIppedamount) AMOUNT");
                    sorgu += "FROM LG_FFF_DD_ORFLINE L WITH (NOLOCK) INNER JOIN LG_FFF_ITEMS I WITH (NOLOCK) ON I.LOGICALREF = L.STOCKREF INNER JOIN LG_FFF_DD_ORFICHE F WITH (NOLOCK) ON F.LOGICALREF = L.ORDFICHEREF INNER JOIN LG_FFF_UNITSETL U WITH (NOLOCK) ON U.LOGICALREF = L.UOMREF LEFT OUTER JOIN LV_FFF_DD_GNTOTST GNTOTST WITH (NOLOCK) ON GNTOTST.STOCKREF = l.STOCKREF AND GNTOTST.INVENNO=L.SOURCEINDEX ";
                    // Only LINETYPE 0 and GLOBTRANS 0 lines of the chosen order are loaded, in the
                    // order's own line order.
                    sorgu += "WHERE L.LINETYPE=0 AND L.GLOBTRANS=0 AND F.LOGICALREF=" + String.valueOf(mini.docId) + " ORDER BY L.LINENO_";

                    try {
                        MyTask mytask1 = new MyTask(KelebekForwarding.this, sorgu, "TEMP_CHECKINVOICE", true);
                        mytask1.execute();
                        mytask1.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                            @Override
                            public void setMyTaskComplete(boolean message) {
                                if (message) {
                                    // dataModels is rebuilt from TEMP_CHECKINVOICE, skipping rows
                                    // with nothing left to ship. Counts and differences start at
                                    // 0.
                                    dataModels = new ArrayList<>();
                                    Integer LineNumber = 0;
                                    Cursor tmpDataRow = databaseadapter.rawQuery("SELECT * FROM TEMP_CHECKINVOICE", null);
                                    if (tmpDataRow.moveToFirst()) {
                                        do {
                                            if (tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")) > 0) {
                                                // LineNumber is incremented only for rows that are
                                                // kept, so each model's LineNumber equals its
                                                // adapter position. samePacketCount relies on that
                                                // when AlertMessage passes it on. Example: remaining
                                                // amounts 5, 0, 3 give line numbers 0 and 1.
                                                dataModels.add(new DataModel(tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")), 0d, 0d, tmpDataRow.getString(tmpDataRow.getColumnIndex("CODE")), tmpDataRow.getString(tmpDataRow.getColumnIndex("NAME")), tmpDataRow.getString(tmpDataRow.getColumnIndex("UNITCODE")), tmpDataRow.getInt(tmpDataRow.getColumnIndex("UOMREF")), tmpDataRow.getInt(tmpDataRow.getColumnIndex("ITEMREF")), tmpDataRow.getInt(tmpDataRow.getColumnIndex("LINEID")), (byte) 0, tmpDataRow.getDouble(tmpDataRow.getColumnIndex("PRICE")), tmpDataRow.getDouble(tmpDataRow.getColumnIndex("VAT")), tmpDataRow.getInt(tmpDataRow.getColumnIndex("USREF")), tmpDataRow.getDouble(tmpDataRow.getColumnIndex("UINFO1")), tmpDataRow.getDouble(tmpDataRow.getColumnIndex("UINFO2")), tmpDataRow.getInt(tmpDataRow.getColumnIndex("VATINC")), tmpDataRow.getString(tmpDataRow.getColumnIndex("LINEEXP")), tmpDataRow.getDouble(tmpDataRow.getColumnIndex("REPORTRATE")), tmpDataRow.getInt(tmpDataRow.getColumnIndex("PRCURR")), tmpDataRow.getDouble(tmpDataRow.getColumnIndex("PRRATE")), tmpDataRow.getDouble(tmpDataRow.getColumnIndex("TRRATE")), tmpDataRow.getDouble(tmpDataRow.getColumnIndex("TRCURR")), tmpDataRow.getDouble(tmpDataRow.getColumnIndex("ONHAND")), tmpDataRow.getDouble(tmpDataRow.getColumnIndex("PRPRICE")), LineNumber++, tmpDataRow.getInt(tmpDataRow.getColumnIndex("VARIANTREF"))));
                                            }
                                        } while (tmpDataRow.moveToNext());
                                    }
                                    if (tmpDataRow != null)
                                        tmpDataRow.close();

                                    // The new adapter replaces any earlier one, so the list shows
                                    // only the newly chosen order's lines.
                                    adapter = new CustomAdapter(dataModels, getApplicationContext());
                                    listView.setAdapter(adapter);
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {}
                                    });
                                }
                            }
                        });
                    } catch (Exception | OutOfMemoryError ignored) {
                        return;
                    }
                    // The dialog's views are emptied right after the task is started; the list is
                    // filled later by the completion listener.
                    if (s_linearLayout != null) s_linearLayout.removeAllViews();
                    if (s_tableLayout != null) s_tableLayout.removeAllViews();
                    if (s_view != null) s_view.removeAllViews();
                } else {
                    Filter();
                }
            }
        });

        // Closing discards the listing and returns to the filter dialog instead of leaving the
        // activity without an order.
        builder.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (s_linearLayout != null) s_linearLayout.removeAllViews();
                if (s_tableLayout != null) s_tableLayout.removeAllViews();
                if (s_view != null) s_view.removeAllViews();
                Filter();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // The query button is hidden and clicked at once, so the order list loads as soon as the
        // dialog opens.
        btnQuery.setVisibility(Button.GONE);
        btnQuery.performClick();
    }

    class samePacketCount {

        Integer getTotal(Integer lineNumber, Integer packetNumber) {
            Integer tmpTotal = 0;
            ArrayList<KelebekModule> items = Filter.filter(KelebekModules, new Predicate<KelebekModule>() {
                @Override
                public boolean apply(KelebekModule k) {
                    return k.getMasterId().equals(adapter.getItem(lineNumber).getLineId()) && k.getPacketNumber().equals(packetNumber);
                }
            });
            for (KelebekModule module : items) {
                tmpTotal++;
            }
            return tmpTotal;
        }
    }

    // <editor-fold desc="CUSTOM">
    class CustomAdapter extends ArrayAdapter<DataModel> {

        private ArrayList<DataModel> dataSet;
        Context mContext;
        private int lastPosition = -1;
        /**
         * ARGB colours alternated by list position for the row background.
         */
        private int[] colors = new int[]{0xFFF0F0F0, 0xFFD2E4FC};

        public CustomAdapter(ArrayList<DataModel> data, Context context) {
            super(context, R.layout.kelebek_forwarding_row, data);
            this.dataSet = data;
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DataModel dataModel = getItem(position);
            ViewHolder viewHolder;
            final View result;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a new
            // row is inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.kelebek_forwarding_row, parent, false);
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.name);
                viewHolder.txtCode = (TextView) convertView.findViewById(R.id.code);
                viewHolder.txtBirim = (TextView) convertView.findViewById(R.id.unitName);
                viewHolder.txtMiktar = (TextView) convertView.findViewById(R.id.Satir_Miktar);
                viewHolder.txtOkutulan = (TextView) convertView.findViewById(R.id.Okutulan_Miktar);
                viewHolder.txtFark = (TextView) convertView.findViewById(R.id.Fark_Miktar);
                viewHolder.linearLayoutColor = (LinearLayout) convertView.findViewById(R.id.myColor);
                viewHolder.linearLayoutmyColorKelebek = (LinearLayout) convertView.findViewById(R.id.myColorKelebek);
                result = convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                result = convertView;
            }

            lastPosition = position;

            viewHolder.txtName.setText(dataModel.Aciklama);
            viewHolder.txtCode.setText(dataModel.Kodu);

            viewHolder.txtBirim.setText("Birim <" + dataModel.Birim + ">" + " Fiili Stok:" + String.format("%.2f", dataModel.getOnHand()) + " ");
            viewHolder.txtMiktar.setText(String.format("%.2f", dataModel.getMiktar()) + " ");
            viewHolder.txtOkutulan.setText(String.format("%.2f", dataModel.getOkutulan()) + " ");
            viewHolder.txtFark.setText(String.format("%.2f", dataModel.getFark()) + " ");

            // The listener is set again on every bind because recycled rows move between
            // positions. It captures the dataModel of the current position.
            viewHolder.linearLayoutmyColorKelebek.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    KelebekModule matched = Filter.filterForSingle(KelebekModules, new Predicate<KelebekModule>() {
                        @Override
                        public boolean apply(KelebekModule k) {
                            return k.getMasterId().equals(dataModel.getLineId());
                        }
                    });

                    // The shortage dialog opens only when at least one module is already recorded
                    // for this line. That also means packetCount has been set.
                    if (matched != null) {
                        AlertMessage(dataModel.getLineNumber(), dataModel.getPacketCount(), dataModel.getMiktar().intValue());
                    }

                }
            });

            // Status from count against amount, stored back into the model. Example with amount 5:
            // 0 gives 0, 3 gives 1, 5 gives 2, 6 gives 3. State 2 needs exact Double equality of
            // the two values.
            if (dataModel.getOkutulan() == 0)
                dataModel.setFall((byte) 0);
            else if (dataModel.getOkutulan() > 0
                    && dataModel.getOkutulan() < (dataModel.getMiktar()))
                dataModel.setFall((byte) 1);
            else if (dataModel.getOkutulan().equals(dataModel.getMiktar()))
                dataModel.setFall((byte) 2);
            else if (dataModel.getOkutulan() > (dataModel.getMiktar()))
                dataModel.setFall((byte) 3);

            // Status colours: 0 transparent, 1 yellow, 2 green, 3 red.
            if (dataModel.getFall() == 0)
                viewHolder.linearLayoutColor.setBackgroundColor(Color
                        .TRANSPARENT);
            else if (dataModel.getFall() == 1)
                viewHolder.linearLayoutColor.setBackgroundColor(Color
                        .YELLOW);
            else if (dataModel.getFall() == 2)
                viewHolder.linearLayoutColor.setBackgroundColor(Color
                        .GREEN);
            else if (dataModel.getFall() == 3)
                viewHolder.linearLayoutColor.setBackgroundColor(Color
                        .RED);

            // packetCount stays null until a QR code is scanned for the line. After that the
            // marker is green only when the module count equals amount × packets, for example 2 ×
            // 3 = 6, and red otherwise.
            if (dataModel.getPacketCount() != null) {
                Integer mdlCount = 0;
                ArrayList<KelebekModule> items = Filter.filter(KelebekModules, new Predicate<KelebekModule>() {
                    @Override
                    public boolean apply(KelebekModule k) {
                        return k.getMasterId().equals(dataModel.getLineId());
                    }
                });

                for (KelebekModule module : items) {
                    mdlCount++;
                }
                Integer tmpTot = (dataModel.getMiktar().intValue() * dataModel.getPacketCount());
                if (mdlCount.equals(tmpTot))
                    viewHolder.linearLayoutmyColorKelebek.setBackgroundColor(Color.GREEN);
                else
                    viewHolder.linearLayoutmyColorKelebek.setBackgroundColor(Color.RED);
            } else
                viewHolder.linearLayoutmyColorKelebek.setBackgroundColor(Color.TRANSPARENT);


            // The background is set on every bind, so a recycled view never keeps the colour of
            // its previous position.
            result.setBackgroundColor(colors[position % colors.length]);

            return convertView;
        }

        class ViewHolder {
            TextView txtName;
            TextView txtCode;
            TextView txtBirim;
            TextView txtMiktar;
            TextView txtOkutulan;
            TextView txtFark;
            LinearLayout linearLayoutColor;
            LinearLayout linearLayoutmyColorKelebek;
        }
    }

    /**
     * One order line as loaded from TEMP_CHECKINVOICE, plus the in-memory count, difference,
     * status and packet count that scans change. The Apply handler writes most of these fields
     * into STLINE.
     */
    class DataModel {
        /**
         * Boxed Doubles: the code compares them with equals, for example against (double) 0, so
         * values have to be exactly equal to match.
         */
        private Double Miktar, Okutulan, Fark, trCurr, trRate;
        private String Kodu, Aciklama, Birim;
        /**
         * packetCount is null until a QR scan sets it. LineNumber is the model's position in the
         * adapter.
         */
        private Integer itemref, Uomref, Usref, prCurr, packetCount, LineNumber, Variantref;
        private Integer LineId, VatInc;
        /**
         * Status code 0 to 3 set by CustomAdapter.getView from the count against the amount.
         */
        private byte fall;
        private Double Vat, Uinfo1, Uinfo2;
        private Double Price, reportRate, OnHand, prRate, prPrice;
        private String LineEXP;

        /**
         * Arguments follow the column order used in Aktar. trRate comes before trCurr, and trCurr
         * is a Double while prCurr is an Integer.
         */
        public DataModel(Double Miktar, Double Okutulan, Double Fark, String Kodu, String Aciklama, String Birim, Integer Uomref, Integer itemref, Integer LineId, byte fall, Double Price, Double Vat, Integer Usref, Double Uinfo1, Double Uinfo2, Integer VatInc, String LineEXP, Double reportRate, Integer prCurr, Double prRate, Double trRate, Double trCurr, Double OnHand, Double prPrice, Integer LineNumber, Integer Variantref) {
            this.setMiktar(Miktar);
            this.setOkutulan(Okutulan);
            this.setFark(Fark);
            this.setKodu(Kodu);
            this.setAciklama(Aciklama);
            this.setBirim(Birim);
            this.setUomref(Uomref);
            this.setItemref(itemref);
            this.setLineId(LineId);
            this.setFall(fall);
            this.setPrice(Price);
            this.setPrice(Price);
            this.setVat(Vat);
            this.setUsref(Usref);
            this.setUinfo1(Uinfo1);
            this.setUinfo2(Uinfo2);
            this.setVatInc(VatInc);
            this.setLineEXP(LineEXP);
            this.setReportRate(reportRate);
            this.setPrCurr(prCurr);
            this.setPrRate(prRate);
            this.setTrRate(trRate);
            this.setTrCurr(trCurr);
            this.setOnHand(OnHand);
            this.setPrPrice(prPrice);
            this.setLineNumber(LineNumber);
            this.setVariantref(Variantref);
        }

        public Double getMiktar() {
            return Miktar;
        }

        public void setMiktar(Double miktar) {
            Miktar = miktar;
        }

        public Double getOkutulan() {
            return Okutulan;
        }

        public void setOkutulan(Double okutulan) {
            Okutulan = okutulan;
        }

        public Double getFark() {
            return Fark;
        }

        public void setFark(Double fark) {
            Fark = fark;
        }

        public String getKodu() {
            return Kodu;
        }

        public void setKodu(String kodu) {
            Kodu = kodu;
        }

        public String getAciklama() {
            return Aciklama;
        }

        public void setAciklama(String aciklama) {
            Aciklama = aciklama;
        }

        public String getBirim() {
            return Birim;
        }

        public void setBirim(String birim) {
            Birim = birim;
        }

        public Integer getUomref() {
            return Uomref;
        }

        public void setUomref(Integer uomref) {
            Uomref = uomref;
        }

        public Integer getItemref() {
            return itemref;
        }

        public void setItemref(Integer itemref) {
            this.itemref = itemref;
        }

        public Integer getLineId() {
            return LineId;
        }

        public void setLineId(Integer LineId) {
            this.LineId = LineId;
        }

        public byte getFall() {
            return fall;
        }

        public void setFall(byte fall) {
            this.fall = fall;
        }

        public Double getVat() {
            return Vat;
        }

        public void setVat(Double vat) {
            Vat = vat;
        }

        public Integer getUsref() {
            return Usref;
        }

        public void setUsref(Integer usref) {
            Usref = usref;
        }

        public Double getUinfo1() {
            return Uinfo1;
        }

        public void setUinfo1(Double uinfo1) {
            Uinfo1 = uinfo1;
        }

        public Double getUinfo2() {
            return Uinfo2;
        }

        public void setUinfo2(Double uinfo2) {
            Uinfo2 = uinfo2;
        }

        public Double getPrice() {
            return Price;
        }

        public void setPrice(Double price) {
            Price = price;
        }

        public Integer getVatInc() {
            return VatInc;
        }

        public void setVatInc(Integer vatInc) {
            VatInc = vatInc;
        }

        public String getLineEXP() {
            return LineEXP;
        }

        public void setLineEXP(String lineEXP) {
            LineEXP = lineEXP;
        }

        public Double getReportRate() {
            return reportRate;
        }

        public void setReportRate(Double reportRate) {
            this.reportRate = reportRate;
        }

        public Double getTrRate() {
            return trRate;
        }

        public void setTrRate(Double trRate) {
            this.trRate = trRate;
        }

        public Integer getPrCurr() {
            return prCurr;
        }

        public void setPrCurr(Integer prCurr) {
            this.prCurr = prCurr;
        }

        public Double getPrRate() {
            return prRate;
        }

        public void setPrRate(Double prRate) {
            this.prRate = prRate;
        }

        public Double getTrCurr() {
            return trCurr;
        }

        public void setTrCurr(Double trCurr) {
            this.trCurr = trCurr;
        }

        public Double getOnHand() {
            return OnHand;
        }

        public void setOnHand(Double onHand) {
            OnHand = onHand;
        }

        public Double getPrPrice() {
            return prPrice;
        }

        public void setPrPrice(Double prPrice) {
            this.prPrice = prPrice;
        }

        public Integer getPacketCount() {
            return packetCount;
        }

        public void setPacketCount(Integer packetCount) {
            this.packetCount = packetCount;
        }

        public Integer getLineNumber() {
            return LineNumber;
        }

        public void setLineNumber(Integer lineNumber) {
            LineNumber = lineNumber;
        }

        public Integer getVariantref() {
            return Variantref;
        }

        public void setVariantref(Integer variantref) {
            Variantref = variantref;
        }
    }

    /**
     * Null until the first Aktar loads an order. The Apply button and barkodFind both check it
     * before use.
     */
    private CustomAdapter adapter;
    private ArrayList<DataModel> dataModels;
    private ListView listView;
    /**
     * Request code the scanner result is matched against. onActivityResult also compares it with
     * EditText ids.
     */
    static final int SCANNER_CONTACT_REQUEST = 0;

    // </editor-fold>

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button goes through the same confirmation as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // <editor-fold desc="GLOBAL">
    @Override
    public void onBackPressed() {

        // Leaving asks for confirmation first, because the counts and modules live only in memory.
        // The negative button has no listener, so the dialog is just closed.
        new android.app.AlertDialog.Builder(this)
                .setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
                .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("Hayır", null)
                .show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume: with no user code set, Utils.startActivityAfterCleanup is
        // called with HomeActivity.
        if (HomeActivity.userInfo.Code == null || HomeActivity.userInfo.Code.isEmpty()) {
            Utils.startActivityAfterCleanup(this, HomeActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the line list, the adapter and the layout when the activity is destroyed.
        if (dataModels != null) {
            dataModels.clear();
        }
        if (adapter != null) {
            adapter.clear();
        }
        if (linearlayout != null) {
            linearlayout.removeAllViews();
        }
    }

    // </editor-fold>

    enum eFilitreEnum {
        /**
         * The numbers 1 and 2 are the same as the trcode strings in addInvoice's query, but that
         * query chooses its value by comparing Turu, not through getValue.
         */
        CheckOrderForSales(1),
        CheckOrderForBuy(2);
        private int value;

        eFilitreEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // <editor-fold desc="Filitre">
    class Filitre {
        /**
         * All three fields stay null until the filter dialog's positive button is pressed. The
         * dates are kept as dd/MM/yyyy text and converted only when the query is built.
         */
        public eFilitreEnum Turu = null;
        public String Tarih_begin = null;
        public String Tarih_end = null;
    }

    // </editor-fold>

    int mYear, mMonth, mDay;
}
