/*
 * Shows and edits the lines of one CSROLL roll, identified by the FicheReference extra, for the
 * CLCARD account passed in the intent. The add button opens a dialog that checks amount, serial
 * number, due date, approval date and working hours. It then inserts a CSCARD row and a CSTRANS
 * row linking that card to the roll and account, calls csrollUpdate, and refreshes through
 * onRestart. Tapping or long-pressing a row stores its references for the delete action, which
 * removes the CSTRANS row the same way. The save menu runs Kaydet to copy the roll total into
 * CLFLINE and PAYTRANS, then queues the roll for transfer and may print it, while onDestroy always
 * hands the current total and oldNet to Update_ClTrans. A roll whose transfer status is 0 or above
 * opens read-only: no add button, no save item and no row actions.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Kart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**Çek Senet Hareket Girişi**/
public class CsrolActivity extends Activity implements View.OnClickListener {
    ListView list;
    /**
     * Replaced by a fresh adapter on every populateListView call rather than notified of changes.
     */
    myAdapter lazdapterStandart;

    /**
     * Set in onCreate when isTransferStatus reports 0 or more; hides the add button and the save
     * item, and makes the context menu do nothing.
     */
    boolean iletildi = false;
    /**
     * Roll total at the time an existing roll was opened (change true); stays 0.0 for a new roll
     * and is passed to Update_ClTrans in caritoplamkaydet as the previous amount.
     */
    Double oldNet = 0.0;
    /**
     * True when an existing roll is being edited; decides whether oldNet is loaded, whether the
     * header shows the stored total at start, and whether the back button deletes the roll.
     */
    boolean change;


    /**
     * LOGICALREF of the CSROLL row; every query here keys on it, and 0 is used when the extra is
     * missing.
     */
    int ficheref;
    /**
     * Stays -1 until a row is tapped or long-pressed; onCreateContextMenu uses it to index csList
     * for the menu title.
     */
    int line_position = -1;
    int clcard_logicalref;
    String clcard_definition_;
    /**
     * Only forwarded to Utils.print after a successful save.
     */
    Integer callInvoiceref;

    /**
     * Row maps from csLines, read by key (LOGICALREF, CSREF, NEWSERINO, DUEDATE, AMOUNT, NAME);
     * populateListView swaps in a new list, so handlers always index the current one.
     */
    ArrayList<HashMap<String, String>> csList;

    /**
     * CSTRANS LOGICALREF of the selected row, parsed from csList; the delete action removes
     * exactly this row.
     */
    int cstransref;
    int csref;
    /**
     * TRCODE of the roll; 1 selects the cheque labels and any other value the note labels, and it
     * is copied into each new CSCARD as DOC and CSTRANS as TRCODE.
     */
    Short docTrcode;
    /**
     * Counts lines saved during this activity instance, so the first saved line gets LINENO_ 1,
     * the second 2, and so on.
     */
    int lineNo = 0;


    /**
     * Reads CSROLL.TOTAL for the roll and writes it to the action bar followed by " TL".
     */
    void TotalView() {
        Double tmpTotal = TransferService.databaseadapter.getDoubleValue("CSROLL", "TOTAL", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
        Utils.actionBarSetup(getActionBar(), tmpTotal + " TL");
    }

    public static int lineRowNum = 0;


    /**Listview adapter**/
    public class myAdapter extends BaseAdapter {

        LayoutInflater inflater = null;
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;

        public myAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            return (int) data.size();
        }

        /**
         * Returns the position, not the row map; callers read csList directly by the same index.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView when given, otherwise inflates list_row_standart, then fills the
         * serial number, an empty second line, the due date and the amount from the row map at
         * this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            if (convertView == null)
                vi = inflater.inflate(R.layout.list_row_standart, null);


            TextView order_Definition_ = (TextView) vi.findViewById(R.id.order_Definition_);
            order_Definition_.setText("Seri No " + data.get(position).get("NEWSERINO"));


            TextView Definition_ = (TextView) vi.findViewById(R.id.Definition_);
            Definition_.setText("");



            TextView detail = (TextView) vi.findViewById(R.id.detail);
            try {
                // DUEDATE is stored in the def format and shown in the tr format; if conversion
                // throws, the error is only logged and the detail text is left as the view already
                // had it.
                detail.setText("Vade " + DataBaseAdapter.getDateFromView(data.get(position).get("DUEDATE"), Global.dateFormat.def, Global.dateFormat.tr));
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView total = (TextView) vi.findViewById(R.id.total);

            total.setText("Tutar " + data.get(position).get("AMOUNT") + " TL");



            return vi;
        }
    }

    /**
     * Also called directly after a line is added or deleted, so the header total and the list are
     * re-read from the database in one step.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        TotalView();
        populateListView();
    }

    /**
     * Reads the account, roll reference, change flag and invoice reference from the intent, then
     * builds the list, the account header and the branch spinner; TRCODE must be loaded before the
     * labels and before populateListView, which filter by it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csrol);
        Intent intent = getIntent();
        clcard_logicalref = intent.getIntExtra("clcard_logicalref", 0);
        clcard_definition_ = intent.getStringExtra("clcard_definition_");
        ficheref = intent.getIntExtra("FicheReference", 0);
        change = intent.getBooleanExtra("Change", false);
        callInvoiceref = intent.getIntExtra("callInvoiceref", 0);
        docTrcode = TransferService.databaseadapter.getShortValue("CSROLL", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

        // A null status leaves the roll editable; only 0 or above marks it as already sent.
        Integer tmpSend = TransferService.databaseadapter.isTransferStatus("CSROLL", ficheref);
        if (tmpSend != null) {
            if (tmpSend >= 0) {
                iletildi = true;
                findViewById(R.id.btCekSenet).setVisibility(View.GONE);
            }
        }


        list = (ListView) findViewById(R.id.lvCekSenet);
        populateListView();
        registerClickCallback();
        registerForContextMenu(list);
        // A new roll shows "0.00 TL" until its first line is saved; an edited roll overwrites this
        // with the stored total just below.
        Utils.actionBarSetup(getActionBar(), "0.00 TL");

        if (change) {

            oldNet = TransferService.databaseadapter.getDoubleValue("CSROLL", "TOTAL", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            TotalView();

        }
        Utils.sHasPermanentMenuKey(this);
        // The account is fetched by its LOGICALREF; moveToFirst is called without checking its
        // result, so the account row is expected to exist.
        Cursor cursor = TransferService.databaseadapter.rawQuery("SELECT * FROM CLCARD WHERE LOGICALREF=" + clcard_logicalref, null);

        if (cursor != null) {
            cursor.moveToFirst();
            TextView txtUnvan = (TextView) findViewById(R.id.textUnvan);
            TextView txtAdres = (TextView) findViewById(R.id.textAdres);
            txtUnvan.setText(cursor.getString(cursor.getColumnIndex("DEFINITION_")));
            String adres = cursor.getString(cursor.getColumnIndex("ADDR1")) + "\n\r";
            adres += cursor.getString(cursor.getColumnIndex("ADDR2")) + "\n\r";
            adres += cursor.getString(cursor.getColumnIndex("CITY"));
            txtAdres.setText(adres);
        }
        cursor.close();

        txtTarih = (TextView) findViewById(R.id.textTarih);
        // Today's date in dd/MM/yyyy; this text is the document date that the approval-date and
        // fiscal-period checks parse with the tr format.
        txtTarih.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));

        ((TextView) findViewById(R.id.tvDetay)).setText(((docTrcode == 1) ? "Çek Detayı" : "Senet Detayı"));
        ((TextView) findViewById(R.id.tvSatirlar)).setText(((docTrcode == 1) ? "Çek Satırları" : "Senet Satırları"));

        findViewById(R.id.btCekSenet).setOnClickListener(this);


        setViews();
    }

    /**
     * LOGICALREF of the branch card picked in the spinner; Kaydet and caritoplamkaydet look up its
     * L_CAPIDIV.NR, and it stays 0 until a selection is reported.
     */
    private Integer isyeriId = 0;

    /**
     * Fills the branch spinner with the cards getCard returns for the current user and records the
     * chosen card's ID in isyeriId whenever the selection changes.
     */
    void setViews() {
        final Spinner spBranch = (Spinner) findViewById(R.id.spBranch);
        final ArrayAdapter<Kart> adBranch = new ArrayAdapter<Kart>(this, android.R.layout.simple_list_item_1, TransferService.databaseadapter.getCard(Global.sec.isyeri, Integer.valueOf(HomeActivity.userInfo.userId)));
        adBranch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBranch.setAdapter(adBranch);
        spBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                isyeriId = ((Kart) parent.getAdapter().getItem(pos)).getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Çek/senet satırları listeleniyor
     **/
    private void populateListView() {
        // Rows are loaded for this roll and its TRCODE, then bound through a new adapter.
        csList = TransferService.databaseadapter.csLines(ficheref, docTrcode); // Seçilen tipe göre dolduruluyor
        lazdapterStandart = new myAdapter(this, csList);
        list.setAdapter(lazdapterStandart);
    }

    /**
     * Listeden satır seçilince satır referansları atanıyor ve menü açılıyor
     **/
    private void registerClickCallback() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Storing the references before openContextMenu lets the menu and the delete
                // action know which row was tapped.
                line_position = position;
                cstransref = Integer.parseInt(csList.get(position).get("LOGICALREF"));
                csref = Integer.parseInt(csList.get(position).get("CSREF"));
                openContextMenu(view);
            }
        });
    }

    /**
     * Scratch values for the date picker's start date; they are reset to today on every press of
     * the date button.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private TextView txtTarih;

    /**
     * Only the add button is handled; it builds a fresh entry dialog each time, with its own field
     * references captured by the listeners below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCekSenet:
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.ceksenetenter);
                dialog.setTitle(((docTrcode == 1) ? "Çek Girişi" : "Senet Girişi"));

                final EditText etTutar = ((EditText) dialog.findViewById(R.id.etIpOwn));

                final EditText etVade = ((EditText) dialog.findViewById(R.id.etVade));
                // The due date starts at today and the field is disabled, so it changes only
                // through the date picker.
                etVade.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
                etVade.setEnabled(false);

                Button btDate = (Button) dialog.findViewById(R.id.btDate);

                btDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The picker always opens on today's date, not on the date already shown
                        // in the field.
                        final Calendar c = Calendar.getInstance();
                        mYear = c.get(Calendar.YEAR);
                        mMonth = c.get(Calendar.MONTH);
                        mDay = c.get(Calendar.DAY_OF_MONTH);
                        DatePickerDialog dpd = new DatePickerDialog(CsrolActivity.this,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // Day and month are padded to two digits to match
                                        // dd/MM/yyyy: day 5 becomes "05", and month index 2
                                        // becomes "03" after adding 1.
                                        etVade.setText(
                                                new StringBuilder()
                                                        // Month is 0 based just add 1
                                                        .append(Helper.padLeft(String.valueOf(dayOfMonth), 2)).append("/")
                                                        .append(Helper.padLeft(String.valueOf(monthOfYear + 1), 2)).append("/")
                                                        .append(year)

                                        );


                                    }
                                }, mYear, mMonth, mDay);
                        dpd.show();
                    }
                });


                final EditText etBanka = ((EditText) dialog.findViewById(R.id.etBanka));
                final EditText etSeri = ((EditText) dialog.findViewById(R.id.etSeri));
                final EditText etHesapNo = ((EditText) dialog.findViewById(R.id.etHesapNo));
                final EditText etSubeNo = ((EditText) dialog.findViewById(R.id.etSubeNo));
                final EditText etBorclu = ((EditText) dialog.findViewById(R.id.etBorclu));
                final EditText etIban = ((EditText) dialog.findViewById(R.id.etIban));


                Button btnSignCancel = (Button) dialog.findViewById(R.id.btIptal);
                btnSignCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button btnSignIn = (Button) dialog.findViewById(R.id.btKaydet);
                btnSignIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            Boolean err = false;
                            Double amount = 0.00;

                            // An empty or unparsable amount becomes 0.00, which the final check
                            // refuses.
                            if (etTutar.getText().toString().length() != 0)
                                try {
                                    amount = Double.parseDouble(etTutar.getText().toString());
                                } catch (NumberFormatException e) {
                                    amount = 0.00;
                                }

                            // Missing amount or serial number only shows a message here; err is
                            // not set, but the condition before the insert rejects both cases
                            // again.
                            if (amount == 0.00) {
                                Utils.makeText(CsrolActivity.this, "Tutar girilmemiş");
                            }

                            if (etSeri.getText().length() == 0) {
                                Utils.makeText(CsrolActivity.this, "Seri No girilmemiş");

                            }

                            // A due date before today is refused.
                            if (DataBaseAdapter.parseDate(etVade.getText().toString(), Global.dateFormat.tr).getTime() < DataBaseAdapter.parseDate(DataBaseAdapter.getDateTurkishShortFromView(), Global.dateFormat.tr).getTime()) {
                                err = true;
                                Utils.makeText(CsrolActivity.this, "Vade tarihini kontrol ediniz");
                            }


                            // Row 52 of BS_TERMINAL_WORKINFO holds an approval date; when it is
                            // not blank, a document date earlier than midnight of that day sets
                            // err.
                            String tmpOnayTarihi = TransferService.databaseadapter.getStringValue("BS_TERMINAL_WORKINFO", TransferService.databaseadapter.getWorkValueName(), "MESSAGE_NUM=?", new String[]{"52"}).trim();
                            if (tmpOnayTarihi.length() > 0) {
                                if (DataBaseAdapter.parseDate(txtTarih.getText().toString(), Global.dateFormat.tr).getTime() < DataBaseAdapter.parseDate(tmpOnayTarihi + " 00:00:00", Global.dateFormat.def).getTime()) {
                                    err = true;
                                    Utils.makeText(CsrolActivity.this, "Onay Tarihinden Öncesine Kayıt Giremezsiniz !!");
                                }
                            }

                            Boolean timeOnay = TransferService.databaseadapter.getHourse();
                            // The working-hours check runs only when no earlier error was found,
                            // so at most one of these error messages appears.
                            if (err == false && timeOnay == false) {
                                err = true;
                                Utils.makeText(CsrolActivity.this, "Mesai saatleri dışında işlem yapılamaz!");
                            }


                            // Any failed check leaves the dialog open with its fields kept, so the
                            // user can correct them and press save again.
                            if (amount == 0.00 || etSeri.getText().length() == 0 || err == true) {

                            } else {


                                JSONObject vals = new JSONObject();
                                vals.put("DOC", docTrcode);
                                vals.put("CURRSTAT", 1);
                                vals.put("PORTFOYNO", "");
                                // Free-text fields are trimmed, then cut to fixed lengths: bank
                                // name 21, account number 51, branch number 17, debtor 201 and
                                // IBAN 51 characters.
                                vals.put("BANKNAME", etBanka.getText().toString().trim().length() > 21 ? etBanka.getText().toString().trim().substring(0, 21) : etBanka.getText().toString().trim());
                                vals.put("SPECODE", "");
                                vals.put("OWING", clcard_definition_);
                                vals.put("BRANCH", 0);
                                // DUEDATE and SETDATE both take the chosen due date, converted
                                // from the tr to the def format.
                                vals.put("DUEDATE", DataBaseAdapter.getDateFromView(etVade.getText().toString(), Global.dateFormat.tr, Global.dateFormat.def));
                                vals.put("SETDATE", DataBaseAdapter.getDateFromView(etVade.getText().toString(), Global.dateFormat.tr, Global.dateFormat.def));
                                vals.put("AMOUNT", amount);
                                vals.put("TRRATE", 1);
                                vals.put("TRNET", amount);
                                vals.put("REPORTRATE", 1);
                                vals.put("REPORTNET", amount);
                                vals.put("NEWSERINO", etSeri.getText().toString().trim());
                                vals.put("AFFECTRISK", 1);


                                vals.put("BNACCOUNTNO", etHesapNo.getText().toString().trim().length() > 51 ? etHesapNo.getText().toString().trim().substring(0, 51) : etHesapNo.getText().toString().trim());
                                vals.put("BNBRANCHNO", etSubeNo.getText().toString().trim().length() > 17 ? etSubeNo.getText().toString().trim().substring(0, 17) : etSubeNo.getText().toString().trim());
                                // This second put replaces the OWING value set from
                                // clcard_definition_, so the stored value is the trimmed debtor
                                // field, even when that field is empty.
                                vals.put("OWING", etBorclu.getText().toString().trim().length() > 201 ? etBorclu.getText().toString().trim().substring(0, 201) : etBorclu.getText().toString().trim());
                                vals.put("IBAN", etIban.getText().toString().trim().length() > 51 ? etIban.getText().toString().trim().substring(0, 51) : etIban.getText().toString().trim());

                                // The id returned for the new CSCARD row becomes CSREF in the
                                // CSTRANS row, which ties the card to this roll (ROLLREF) and to
                                // the account (CARDREF).
                                int cscardId = TransferService.databaseadapter.insertSmart("CSCARD", vals);
                                lineNo += 1;
                                JSONObject cstrans = new JSONObject();
                                cstrans.put("TRCODE", docTrcode);
                                cstrans.put("CSREF", cscardId);
                                cstrans.put("ROLLREF", ficheref);
                                cstrans.put("STATUS", 1);
                                cstrans.put("CARDMD", 5);
                                cstrans.put("CARDREF", clcard_logicalref);
                                cstrans.put("LINENO_", lineNo);
                                cstrans.put("AFFECTRISK", 1);


                                TransferService.databaseadapter.insertSmart("CSTRANS", cstrans);

                                // csrollUpdate runs after both inserts; onRestart then re-reads
                                // CSROLL.TOTAL and the line list before the dialog closes.
                                TransferService.databaseadapter.csrollUpdate(ficheref);

                                onRestart();
                                dialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
                break;
        }
    }

    /**Çek senet satır onContextMenu**/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A long press names its row here; a tap has set the row references already.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            line_position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            cstransref = Integer.parseInt(csList.get(line_position).get("LOGICALREF"));
            csref = Integer.parseInt(csList.get(line_position).get("CSREF"));
        }
        // The header title comes from the row's NAME value at line_position, so a row must have
        // been chosen by a tap or long press first.
        menu.setHeaderTitle(csList.get(line_position).get("NAME"));
        // The item id is the id of the view the menu was opened on; onContextItemSelected tells
        // items apart by title.
        menu.add(0, v.getId(), 0, "Sil");
    }

    /**Çek Senet satır Sil**/
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // For a roll that was already sent, the selection is consumed without any change.
        if (iletildi) {
            return true;
        }
        if (item.getTitle() == "Düzelt") {
            if (line_position != -1) {
            }
        } else if (item.getTitle() == "Sil") {

            // cstransref is the row the menu was opened for.
            TransferService.databaseadapter.tranDel(cstransref, Global.TableNames.CSTRANS);
            // As with adding, csrollUpdate follows the delete, and onRestart refreshes the header
            // total and the list.
            TransferService.databaseadapter.csrollUpdate(ficheref);
            onRestart();
            Toast.makeText(getApplicationContext(), "Satır Silindi.", Toast.LENGTH_LONG).show();
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Runs on every destroy, whether the roll was saved, discarded or simply closed, so
     * Update_ClTrans always receives the current total; csList is emptied after that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        caritoplamkaydet();
        csList.clear();
        csList = null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save item is hidden for a roll that was already sent.
        MenuItem register = menu.findItem(R.id.csSave);

        if (iletildi) {
            register.setVisible(false);
        }
        return true;
    }

    /**Options menu create**/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.csrol, menu);
        return true;
    }

    /**
     * Checks that the roll total is non-zero, that the document date lies inside the fiscal period
     * and is not before the approval date. When all pass, it writes the total into the CLFLINE and
     * PAYTRANS rows of this roll (MODULENR 6) and returns true; otherwise it returns false.
     */
    boolean Kaydet() {
        boolean devam = false;
        Boolean err = false;
        double amount = 0.00;
        try {
            // Any failure reading the total is ignored, leaving 0.00, which blocks the save below.
            amount = TransferService.databaseadapter.getDoubleValue("CSROLL", "TOTAL", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
        } catch (Exception ex) {

        }
        if (amount == 0.00) {
            Utils.makeText(this, "Tutar sıfır olamaz !");

        }

        // getPeriodControl returning true is treated as a date outside the fiscal period.
        if (TransferService.databaseadapter.getPeriodControl(DataBaseAdapter.parseDate(txtTarih.getText().toString(), Global.dateFormat.tr))) {
            err = true;
            Utils.makeText(this, "Belge Tarihi Mali Dönem dışında !!");
        }
        String tmpOnayTarihi = TransferService.databaseadapter.getStringValue("BS_TERMINAL_WORKINFO", TransferService.databaseadapter.getWorkValueName(), "MESSAGE_NUM=?", new String[]{"52"}).trim();
        if (tmpOnayTarihi.length() > 0) {
            if (DataBaseAdapter.parseDate(txtTarih.getText().toString(), Global.dateFormat.tr).getTime() < DataBaseAdapter.parseDate(tmpOnayTarihi + " 00:00:00", Global.dateFormat.def).getTime()) {
                err = true;
                Utils.makeText(this, "Onay Tarihinden Öncesine Kayıt Giremezsiniz !!");
            }
        }


        if (amount != 0.00 && err == false) {

            devam = true;

            ContentValues updatedClf = new ContentValues();
            updatedClf.put("AMOUNT", amount);
            updatedClf.put("TRNET", amount);
            // The branch stored on CLFLINE is the NR of the L_CAPIDIV row for the branch picked in
            // the spinner.
            updatedClf.put("BRANCH", TransferService.databaseadapter.getShortValue("L_CAPIDIV", "NR", "LOGICALREF=?", new String[]{String.valueOf(isyeriId)}));
            TransferService.databaseadapter.update("CLFLINE", updatedClf, "SOURCEFREF=? AND MODULENR=?", new String[]{String.valueOf(ficheref), String.valueOf(6)});

            ContentValues updatedPy = new ContentValues();
            updatedPy.put("TOTAL", amount);

            TransferService.databaseadapter.update("PAYTRANS", updatedPy, "FICHEREF=? AND MODULENR=?", new String[]{String.valueOf(ficheref), String.valueOf(6)});

        }
        return devam;
    }

    /**
     * Passes the account, the sign of this roll's CLFLINE row, the current roll total, oldNet and
     * the branch number to Update_ClTrans; oldNet is 0.0 for a new roll.
     */
    void caritoplamkaydet() {

        Short tmpSign = TransferService.databaseadapter.getShortValue("CLFLINE", "SIGN", "SOURCEFREF=? AND MODULENR=6", new String[]{String.valueOf(ficheref)});
        Short tmpBranch = TransferService.databaseadapter.getShortValue("L_CAPIDIV", "NR", "LOGICALREF=?", new String[]{String.valueOf(isyeriId)});
        // The sign is converted through its decimal text with Byte.parseByte, so it must fit in
        // -128..127.
        TransferService.databaseadapter.Update_ClTrans(clcard_logicalref, Byte.parseByte(String.valueOf(tmpSign)), TransferService.databaseadapter.getDoubleValue("CSROLL", "TOTAL", "LOGICALREF=?", new String[]{String.valueOf(ficheref)}), oldNet,tmpBranch);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to HomeActivity through Utils.startActivityAfterCleanup.
                Utils.startActivityAfterCleanup(this, HomeActivity.class);
                break;
            // Kaydet runs first and already writes CLFLINE and PAYTRANS; the transfer is queued
            // only if it succeeds and getCstransRecFound reports lines for this roll.
            case R.id.csSave:
                /* Transfer islemleri */
                if (Kaydet() && TransferService.databaseadapter.getCstransRecFound(ficheref)) {


                    // Transfer status is 0 when the send type is automatic and -1 otherwise;
                    // onCreate treats a status of 0 or above as already sent.
                    TransferService.databaseadapter.insertTransfer(ficheref, "CSROLL", TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic ? 0 : -1);
                    // finish() does not stop this method, so the auto-print check below still runs
                    // with this activity as context.
                    finish();

                    String tmpAutoPrint = TransferService.databaseadapter.getWorkValue(55);
                    if (tmpAutoPrint.length() > 0) {
                        // Printing happens only when work value 55 is exactly "EVET" and the
                        // roll's TRCODE is 1 or 2.
                        if (tmpAutoPrint.equals("EVET")) {
                            Short tmpTrcode = TransferService.databaseadapter.getShortValue("CSROLL", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                            if (tmpTrcode == 1 || tmpTrcode == 2) {
                                Utils.print(this, "CSROLL", ficheref, callInvoiceref, (short) 0);
                            }
                        }
                    }

                }

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // For a new roll, confirming with "Evet" deletes the CSROLL row before closing, and
        // "Hayır" stays; an edited roll closes without asking.
        if (change == false) {
            new AlertDialog.Builder(this)
                    .setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TransferService.databaseadapter.tranDel(ficheref, Global.TableNames.CSROLL);
                            finish();
                        }
                    })
                    .setNegativeButton("Hayır", null)
                    .show();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing user code sends the app back to HomeActivity instead of showing this screen.
        if (HomeActivity.userInfo.Code == null) Utils.startActivityAfterCleanup(this, HomeActivity.class);


    }
}
