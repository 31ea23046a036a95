package com.evrono.commerce;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import com.evrono.commerce.Class.BelgeDoviz;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.LineViewInfo;
import com.evrono.commerce.Class.tableInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {
    ArrayList<LineViewInfo> sipList;
    myAdapter lazdapterStandart;
    ListView list;
    int odemeId;
    private EditText editBelgeNo;
    Integer recvref_ = 0;
    int itemsref;
    int lineId;
    int line_position = -1;
    boolean change;
    String doc = null;
    TabHost tabHost;
    BelgeDoviz Doviz;
    Short tmpTrcode;
    short currType, linetype;
    int ficheref;
    boolean belgePerakende = false;
    LinearLayout layout;
    Boolean loadSpDoviz;

    /**
     * The document number comes from the numbering record for this document name and tmpTrcode.
     */
    void belgeNumarator() {
        editBelgeNo.setText(Utils.Numarator(TransferService.databaseadapter.getNumaratorValue(
                TransferService.databaseadapter.getNumarator(doc, tmpTrcode))));
    }

    // Döviz Listenir
    void setDoviz() {
        ((EditText) findViewById(R.id.et27))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            dovizhesapla();
                        }
                        return false;
                    }
                });
        ((EditText) findViewById(R.id.et28))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            dovizhesapla();
                        }
                        return false;
                    }
                });
        ((EditText) findViewById(R.id.et30)).setEnabled(false);
        ((EditText) findViewById(R.id.et29)).setEnabled(false);

        Doviz = new BelgeDoviz();
        Doviz.Reset();

        ((RadioButton) findViewById(R.id.rbgenel1))
                .setChecked(false);
        ((RadioButton) findViewById(R.id.rbgenel2))
                .setChecked(true);
        ((RadioButton) findViewById(R.id.rbgenel3))
                .setChecked(false);

        ((RadioButton) findViewById(R.id.rbline1))
                .setChecked(true);
        ((RadioButton) findViewById(R.id.rbline2))
                .setChecked(false);
        ((RadioButton) findViewById(R.id.rbline3))
                .setChecked(false);

        ((EditText) findViewById(R.id.et26)).setEnabled(false);
        // For the GO program, the report rate, report net, rbgenel1 and rbline2 are locked, and
        // rbgenel2 is forced on.
        if (TransferService.databaseadapter.getLogoProgram() == Global.eLogoProgram.GO) {
            ((EditText) findViewById(R.id.et27))
                    .setEnabled(false);
            ((EditText) findViewById(R.id.et30))
                    .setEnabled(false);
            ((RadioButton) findViewById(R.id.rbgenel1))
                    .setEnabled(false);
            ((RadioButton) findViewById(R.id.rbline2))
                    .setEnabled(false);
            ((RadioButton) findViewById(R.id.rbgenel2))
                    .setChecked(true);
            ((EditText) findViewById(R.id.et29))
                    .setEnabled(false);
        }

        // The flag is set before the adapter is attached so that the first selection event skips
        // the daily-rate lookup. For an existing document this keeps the TRRATE loaded from the
        // record in et28. The listener clears the flag after that first event.
        loadSpDoviz = true;
        final Spinner spDoviz = (Spinner) findViewById(R.id.sp8);
        final ArrayAdapter<Kart> adDoviz = new ArrayAdapter<Kart>(this,
                android.R.layout.simple_spinner_item,
                TransferService.databaseadapter.getCard(Global.sec.Doviz,
                        HomeActivity.userInfo.userId));
        adDoviz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDoviz.setAdapter(adDoviz);
        spDoviz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                Integer tmpcurrType = ((Kart) parent.getAdapter().getItem(pos)).getID();
                currType = tmpcurrType.shortValue();
                // Only selections after the first one refill et28. The rate comes from the daily
                // exchanges for the chosen currency, on the date in textTarih parsed as
                // dd/MM/yyyy. A parse failure leaves et28 unchanged.
                if (!loadSpDoviz) {
                    try {
                        ((EditText) findViewById(R.id.et28))
                                .setText(String.valueOf(TransferService.databaseadapter.getDailyExchanges(currType,
                                        new SimpleDateFormat("dd/MM/yyyy")
                                                .parse(((TextView) findViewById(R.id.textTarih))
                                                        .getText().toString()
                                                        .trim()))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                loadSpDoviz = false;
                ((EditText) findViewById(R.id.et28)).setEnabled(false);
                ((EditText) findViewById(R.id.et29)).setEnabled(false);
                // The transaction rate and net fields can be edited only when the chosen currency
                // differs from the local currency type; otherwise they stay disabled.
                if (TransferService.databaseadapter.getPerLocalCType() != currType) {
                    ((EditText) findViewById(R.id.et28)).setEnabled(true);
                    ((EditText) findViewById(R.id.et29)).setEnabled(true);
                }
                // This runs on every selection, including the first, so the report and transaction
                // nets always match the current spinner choice.
                dovizhesapla();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // change false means a new document, filled from period defaults. change true reloads the
        // saved values of record ficheref.
        if (!change) {
            ((EditText) findViewById(R.id.et26))
                    .setText(TransferService.databaseadapter.getCurrencyCode(TransferService.databaseadapter.getPerRepCurr()));
            try {
                Double tmpValue = TransferService.databaseadapter.getDailyExchanges(TransferService.databaseadapter.getPerRepCurr(),
                        new SimpleDateFormat("dd/MM/yyyy").parse(((TextView) findViewById(R.id.textTarih))
                                .getText().toString().trim()));
                // A missing daily rate of 0 becomes 1, so the report net equals the document net.
                // For example, a net of 250 at rate 1 gives 250, not 0.
                tmpValue = tmpValue != 0 ? tmpValue : 1;
                ((EditText) findViewById(R.id.et27))
                        .setText(String.valueOf(tmpValue));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ((EditText) findViewById(R.id.et30)).setText("0.0");

            for (int i = 0; i < adDoviz.getCount(); i++) {
                // The match is on the item's toString against the local currency code. If no item
                // matches, the spinner keeps position 0.
                String tmpCurCode = TransferService.databaseadapter.getCurrencyCode(TransferService.databaseadapter.getPerLocalCType());
                if (adDoviz.getItem(i).toString().equals(tmpCurCode)) {
                    spDoviz.setSelection(i);
                    break;
                }
            }
        } else {
            // Any exception while reading the record is dropped, and the screen keeps whatever was
            // filled so far.
            try {
                Cursor dbDoviz = TransferService.databaseadapter.getRecords(doc,
                        "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                // If no record has this LOGICALREF, every field keeps the defaults set above.
                if (dbDoviz.moveToFirst()) {
                    // reportExchangeRates
                    ((EditText) findViewById(R.id.et26))
                            .setText(TransferService.databaseadapter.getCurrencyCode(TransferService.databaseadapter.getPerRepCurr()));
                    ((EditText) findViewById(R.id.et27))
                            .setText(String.valueOf(dbDoviz.getDouble(dbDoviz
                                    .getColumnIndex("REPORTRATE"))));
                    ((EditText) findViewById(R.id.et30))
                            .setText(String.valueOf(dbDoviz.getDouble(dbDoviz
                                    .getColumnIndex("REPORTNET"))));
                    for (int i = 0; i < adDoviz.getCount(); i++) {
                        // TRCURR 0 is matched against the label "TL"; any other value is matched
                        // against its looked-up currency code.
                        if (adDoviz.getItem(i).toString().equals(
                                dbDoviz.getShort(dbDoviz
                                        .getColumnIndex("TRCURR")) == 0 ? "TL" : TransferService.databaseadapter.getCurrencyCode(Short.valueOf(dbDoviz
                                        .getShort(dbDoviz.getColumnIndex("TRCURR"))))
                        )) {
                            spDoviz.setSelection(i);
                            break;
                        }
                    }
                    ((EditText) findViewById(R.id.et28))
                            .setText(String.valueOf(dbDoviz.getDouble(dbDoviz
                                    .getColumnIndex("TRRATE"))));
                    ((EditText) findViewById(R.id.et29))
                            .setText(String.valueOf(dbDoviz.getDouble(dbDoviz
                                    .getColumnIndex("TRNET"))));

                    // GENEXCTYP 0 and 1 both check rbgenel1. Any value other than 0 to 3 leaves
                    // the rbgenel2 default set above.
                    if (dbDoviz.getShort(dbDoviz.getColumnIndex("GENEXCTYP")) == 1 || dbDoviz.getShort(dbDoviz.getColumnIndex("GENEXCTYP")) == 0) {
                        ((RadioButton) findViewById(R.id.rbgenel1))
                                .setChecked(true);
                    } else if (dbDoviz.getShort(dbDoviz
                            .getColumnIndex("GENEXCTYP")) == 2) {
                        ((RadioButton) findViewById(R.id.rbgenel2))
                                .setChecked(true);
                    } else if (dbDoviz.getShort(dbDoviz
                            .getColumnIndex("GENEXCTYP")) == 3) {
                        ((RadioButton) findViewById(R.id.rbgenel3))
                                .setChecked(true);
                    }

                    // A LINEEXCTYP outside 0 to 2 leaves the rbline1 default set above.
                    if (dbDoviz.getShort(dbDoviz.getColumnIndex("LINEEXCTYP")) == 0) {
                        ((RadioButton) findViewById(R.id.rbline1))
                                .setChecked(true);
                    } else if (dbDoviz.getShort(dbDoviz
                            .getColumnIndex("LINEEXCTYP")) == 1) {
                        ((RadioButton) findViewById(R.id.rbline2))
                                .setChecked(true);
                    } else if (dbDoviz.getShort(dbDoviz
                            .getColumnIndex("LINEEXCTYP")) == 2) {
                        ((RadioButton) findViewById(R.id.rbline3))
                                .setChecked(true);
                    }
                }
                dbDoviz.close();
            } catch (Exception ex) {

            }
        }

    }

    void totalView() {

        // Totals are recalculated before they are read, so the header reflects the current lines.
        TransferService.databaseadapter.NewCalc(doc, ficheref, belgePerakende);
        try {
            Cursor curTotal = TransferService.databaseadapter.getRecords(doc,
                    "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            if (curTotal.moveToFirst()) {
                ((EditText) findViewById(R.id.ettoplamindirim))
                        .setText(String.valueOf(curTotal.getDouble(curTotal
                                .getColumnIndex("TOTALDISCOUNTS"))));
                ((TextView) findViewById(R.id.ettoplam))
                        .setText(String.valueOf(Helper.RoundToNearest(curTotal
                                .getDouble(curTotal.getColumnIndex("NETTOTAL"))
                                - curTotal.getDouble(curTotal
                                .getColumnIndex("TOTALVAT")), Global.getPenny())));
                ((TextView) findViewById(R.id.ettoplamkdv))
                        .setText(String.valueOf(curTotal.getDouble(curTotal
                                .getColumnIndex("TOTALVAT"))));
                ((TextView) findViewById(R.id.etNet))
                        .setText(String.valueOf(Helper.RoundToNearest(curTotal.getDouble(curTotal
                                .getColumnIndex("NETTOTAL")), Global.getPenny())));

                // The action bar title repeats the rounded net total.
                Utils.actionBarSetup(getActionBar(),
                        Helper.RoundToNearest(curTotal.getDouble(curTotal
                                        .getColumnIndex("NETTOTAL")), Global.getPenny())
                                + " ");
            }
            curTotal.close();

        } catch (Exception ex) {

        }

    }

    private void dovizhesapla() {
        // Reset clears the previous trCurr, trRate and trNet, so a switch back to local currency
        // leaves no stale transaction values.
        Doviz.Reset();
        ((EditText) findViewById(R.id.et29)).setText("");
        // An empty report-rate field counts as rate 0.
        Doviz.reportRate = !Helper.isNullOrEmpty(((EditText) findViewById(R.id.et27)).getText().toString()) ? Double.parseDouble(((EditText) findViewById(R.id.et27)).getText().toString()) : 0;
        // etNet is parsed without an empty check, so it must already hold a number from totalView.
        // A rate of 0 or a net of 0 gives 0. For example, a net of 1180 at rate 29.5 gives 40.0.
        Doviz.reportNet = Doviz.reportRate != 0 && Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString()) != 0 ? Helper.RoundToNearest(Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString()) / Doviz.reportRate, Global.getPenny()) : 0;
        ((EditText) findViewById(R.id.et30)).setText(String
                .valueOf(Doviz.reportNet));
        // Transaction currency values are filled only for a non-local currency; otherwise et29
        // stays blank.
        if (TransferService.databaseadapter.getPerLocalCType() != currType) {
            Doviz.trCurr = currType;
            Doviz.trRate = !Helper.isNullOrEmpty(((EditText) findViewById(R.id.et28)).getText().toString()) ? Double.parseDouble(((EditText) findViewById(R.id.et28)).getText().toString()) : 0;
            // This uses the same rule as the report net. For example, a net of 1180 at rate 59
            // gives 20.0.
            Doviz.trNet = Doviz.trRate != 0 && Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString()) != 0 ? Helper.RoundToNearest(Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString()) / Doviz.trRate, Global.getPenny()) : 0;
            ((EditText) findViewById(R.id.et29)).setText(String
                    .valueOf(Doviz.trNet));
        }

    }

    public void setTabColor(TabHost tabhost) {
        // Every tab is first painted with the theme color and a white title, then the current tab
        // is repainted. The reset must come first or the highlight would be overwritten.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i)
                    .setBackgroundColor(Color.parseColor(HomeActivity.themeColor)); // unselected
            ((TextView) tabhost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title)).setTextColor(Color
                    .parseColor("#ffffff")); // unselected
        }
        tabHost.getTabWidget()
                .getChildAt(tabHost.getCurrentTab())
                .setBackgroundColor(Color.parseColor("#FF8CB39F")); // selected
    }

    private void populatestLineList() {
    }

    private void populateListView() {
        // Lines are reloaded from the database and a fresh adapter replaces the old one on each
        // call.
        sipList = TransferService.databaseadapter.OrderLines(doc, ficheref);
        lazdapterStandart = new myAdapter(OrderEnterActivity.this, sipList);
        list.setAdapter(lazdapterStandart);
    }

    private void registerClickCallback() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The tapped line's position, reference, stock reference and type are stored
                // before the context menu opens, so the menu handler acts on this line.
                line_position = position;
                lineId = sipList.get(position).logicalref;
                itemsref = sipList.get(position).stockref;
                linetype = sipList.get(position).linetype;
                openContextMenu(view);
            }
        });
    }

    /**
     * This returns the LOGICALREF of a line of this document with GLOBTRANS=1. The caller treats 0
     * as "no general discount applied".
     */
    Integer gnlUygulanmis() {

        return TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(),
                "LOGICALREF", "GLOBTRANS=1 AND " + new tableInfo(doc).getWherename() + "=?",
                new String[]{String.valueOf(ficheref)});

    }

    @Override
    public void onClick(View v) {
        // This is evaluated on every click, including buttons that do not use it.
        Integer tmpref = gnlUygulanmis();
        switch (v.getId()) {
            case R.id.btSevkHesabi:
                Intent IntSevkHesabi = new Intent(
                        getApplicationContext(),
                        CustomersActivity.class);
                IntSevkHesabi.putExtra("SelectFor", true);
                // Request code 1 is handled in onActivityResult as the customer selection.
                startActivityForResult(IntSevkHesabi, 1);

                break;

            case R.id.btItemAdd: // Malzeme Seçme
                // Items can be added only while no general discount line exists; otherwise the
                // user is told to remove it first.
                if (tmpref == 0) {
                    Intent intent = new Intent(getApplicationContext(),
                            MaterialsActivity.class);
                    intent.putExtra("grpCode", "");
                    // MaterialsActivity receives the document context: fiche reference, current
                    // line, document name and payment id.
                    intent.putExtra("FicheReference", ficheref);
                    intent.putExtra("LineReference", lineId);
                    intent.putExtra("DOC", doc);
                    intent.putExtra("BelgeOdemeId", odemeId);
                    startActivity(intent);
                } else {
                    Utils.makeText(OrderEnterActivity.this, "Genele İndirim Uygulanmış, çıkartıp ürün ekleyebilirsiniz !!!");
                }
                break;

            case R.id.btBarcode:
                if (tmpref == 0) {
                    barcodeFind();
                } else {
                    Utils.makeText(OrderEnterActivity.this, "Genele İndirim Uygulanmış, çıkartıp ürün ekleyebilirsiniz !!!");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 0 is the scanner result.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                @SuppressWarnings("unused")
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                // layout can be null; then no field is filled and only a message is shown.
                if (layout != null) {
                    for (int i = 0; i < layout.getChildCount(); ++i) {
                        View nextChild = layout.getChildAt(i);
                        if (nextChild instanceof LinearLayout) {
                            LinearLayout ch = (LinearLayout) nextChild;

                            for (int j = 0; j < ch.getChildCount(); ++j) {
                                View nCh = ch.getChildAt(j);
                                if (nCh instanceof EditText) {

                                    EditText t = (EditText) nCh;
                                    // The scanned text goes only into an EditText whose id equals
                                    // the request code.
                                    if (requestCode == t.getId()) {
                                        t.setText(contents);
                                        // Key code 66 is KEYCODE_ENTER. Sending it lets the
                                        // field's own key handling react as if the user pressed
                                        // Enter.
                                        t.dispatchKeyEvent(new KeyEvent(
                                                KeyEvent.ACTION_DOWN, 66));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Utils.makeText(OrderEnterActivity.this, "Lütfen Cihazı döndürmeyiniz !..");
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Handle cancel
                Utils.makeText(OrderEnterActivity.this, "Scanner iptal edildi!");
            }
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                ((TextView) findViewById(R.id.tvSevkHesabi)).setText(intent
                        .getStringExtra("clcard_definition_"));
                // The customer reference falls back to 0 when the extra is missing.
                recvref_ = intent.getIntExtra("clcard_logicalref", 0);
            }
        }
    }

}
