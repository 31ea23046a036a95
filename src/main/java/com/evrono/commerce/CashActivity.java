/*
 * Edits one cash-register line, the KSLINES row named by ficheref, for one customer card. onCreate
 * reads the intent extras, shows the customer's name and address, and fills three spinners whose
 * selections store the chosen cash box, work place and department IDs in fields. In edit mode it
 * loads the stored amount; otherwise it shows the next receipt number. The save menu item runs
 * Kaydet, which checks the input and writes the same amount to the KSLINES, CLFLINE and PAYTRANS
 * rows. After a successful save the line is queued for transfer and may be printed. onDestroy
 * always passes the customer line's totals to Update_ClTrans, and Back on a new line offers to
 * delete its records.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Kart;

import java.util.HashMap;

public class CashActivity extends Activity {

    /**
     * Invoice reference passed on to Utils.print when the receipt is printed automatically.
     */
    Integer callInvoiceref;

    /**
     * kasaId, isyeriId and deptId are set only by the spinner listeners; a kasaId of 0 blocks
     * saving.
     */
    private int kasaId;
    private int isyeriId;
    private int deptId;
    /**
     * Amount stored before editing, handed to Update_ClTrans in caritoplamkaydet; it stays 0 for a
     * new line.
     */
    Double oldNet=0d;
    /**
     * LOGICALREF of the KSLINES row; the same value is SOURCEFREF in CLFLINE and FICHEREF in
     * PAYTRANS, together with MODULENR 10.
     */
    int ficheref;
    TextView txtTarih;
    /**
     * True when an existing line is being edited rather than a new one filled in.
     */
    boolean change;
    /**
     * Set when the line already has a transfer status; it locks the amount and hides the save
     * item.
     */
    boolean iletildi=false;

    boolean riskKontrolSistem;
    /**
     * Amount handed over from an invoice; a nonzero value pre-fills the field and stops Back from
     * discarding the line.
     */
    Double faturadnTutar=0d;

    int clcard_logicalref;
    String clcard_definition_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        Utils.sHasPermanentMenuKey(this);
        final Intent intent=getIntent();
        this.clcard_logicalref = intent.getIntExtra("clcard_logicalref", 0);
        this.clcard_definition_ = intent.getStringExtra("clcard_definition_");
        this.ficheref=intent.getIntExtra("FicheReference",0);
        this.change=intent.getBooleanExtra("Change", false);
        this.riskKontrolSistem=intent.getBooleanExtra("riskKontrolSistem", false);
        this.callInvoiceref=intent.getIntExtra("callInvoiceref",0);

        // A non-null status of 0 or more counts as already transferred.
        Integer tmpSend = TransferService.databaseadapter.isTransferStatus("KSLINES", ficheref);
        if (tmpSend!=null && tmpSend>=0) {
            this.iletildi=true;
            this.findViewById(R.id.edTutar).setEnabled(false);
        }

        faturadnTutar = intent.getDoubleExtra("faturadanTutar",0);
        if(faturadnTutar != 0){
            final EditText eT = (EditText) findViewById(R.id.edTutar);
            eT.setText(String.valueOf(faturadnTutar));
        }

        if(riskKontrolSistem){
            this.findViewById(R.id.edTutar).setEnabled(false);
        }

        // TRCODE 11 selects the "Nakit Tahsilat" title and any other code selects "Nakit Ödeme";
        // the same test on 11 decides automatic printing after a save.
        Short docTrcode= TransferService.databaseadapter.getShortValue("KSLINES", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

        if (docTrcode == 11) {
            Utils.actionBarSetup(getActionBar(), "Nakit Tahsilat");
        } else {
            Utils.actionBarSetup(getActionBar(), "Nakit Ödeme");
        }


        // The customer card is read by LOGICALREF, and the address joins ADDR1, ADDR2 and CITY
        // with "\n\r".
        String query="SELECT * FROM CLCARD WHERE LOGICALREF="+clcard_logicalref;
        Cursor cursor = TransferService.databaseadapter.rawQuery(query, null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
            TextView txtUnvan = (TextView) findViewById(R.id.textUnvan);
            TextView txtAdres = (TextView) findViewById(R.id.textAdres);
            txtUnvan.setText(cursor.getString(cursor.getColumnIndex("DEFINITION_")));
            String adres = cursor.getString(cursor.getColumnIndex("ADDR1")) + "\n\r";
            adres+=cursor.getString(cursor.getColumnIndex("ADDR2")) + "\n\r";
            adres+=cursor.getString(cursor.getColumnIndex("CITY"));
            txtAdres.setText(adres);
        }
        cursor.close();

        this.txtTarih=(TextView)findViewById(R.id.textTarih);
        this.txtTarih.setText(DataBaseAdapter.getDateTurkishShortFromView());

        final Spinner spCash = (Spinner) findViewById(R.id.spCash);
        // Each spinner lists the cards that getCard returns for one category and the current user.
        // A Spinner reports its first selection once it is laid out, so kasaId holds the first
        // card's ID even if the user never picks one.
        final ArrayAdapter<Kart> adCash = new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.Kasa, Integer.valueOf(HomeActivity.userInfo.userId)));
        adCash.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCash.setAdapter(adCash);
        spCash.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                kasaId=((Kart) parent.getAdapter().getItem(pos)).getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        final Spinner spBranch = (Spinner) findViewById(R.id.spBranch);
        final ArrayAdapter<Kart> adBranch = new ArrayAdapter<Kart>(this, android.R.layout.simple_list_item_1, TransferService.databaseadapter.getCard(Global.sec.isyeri, Integer.valueOf(HomeActivity.userInfo.userId)));
        adBranch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBranch.setAdapter(adBranch);
        spBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                isyeriId =((Kart) parent.getAdapter().getItem(pos)).getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        final Spinner spDept = (Spinner) findViewById(R.id.spDept);
        final ArrayAdapter<Kart> adDept = new ArrayAdapter<Kart>(this, android.R.layout.simple_list_item_1, TransferService.databaseadapter.getCard(Global.sec.Dept, Integer.valueOf(HomeActivity.userInfo.userId)));
        adDept.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDept.setAdapter(adDept);
        spDept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                deptId =((Kart) parent.getAdapter().getItem(pos)).getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // In edit mode the amount field shows the stored AMOUNT, which becomes oldNet; a new line
        // instead gets a receipt number.
        if (change) {
            //DÜZENLEMEDE CEK
            oldNet=TransferService.databaseadapter.getDoubleValue("KSLINES", "AMOUNT", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            EditText edTutar = (EditText) findViewById(R.id.edTutar);
            edTutar.setText(String.valueOf(oldNet));
        }else {
            //YENI KAYITA PARAKOD SAYACINI BAS
            belgeNumarator();
        }

    }

    /**
     * Finds the numbering series for KSLINES and this line's TRCODE, reads its current value and
     * puts the formatted number from Utils.Numarator into the receipt field.
     */
    void belgeNumarator(){
        Short tmpTrcode_ =  TransferService.databaseadapter.getShortValue("KSLINES", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
        EditText edMake = (EditText) findViewById(R.id.edMakbuz);
        edMake.setText(Utils.Numarator(TransferService.databaseadapter.getNumaratorValue(TransferService.databaseadapter.getNumarator("KSLINES", tmpTrcode_))));
    }

    /**
     * Returns true only when the amount is nonzero, a cash box is chosen and no date, period or
     * working-hours check failed; only then are the KSLINES, CLFLINE and PAYTRANS rows written.
     * For a new line the typed receipt number is first stored in the BS_TERMINAL_WORKINFO row
     * whose MESSAGE_NUM is the series' message_num1, before any check runs, and errors from that
     * update are swallowed.
     */
    boolean Kaydet(){
        boolean devam=true;
        boolean err=false;

        if(!change){
            ContentValues valInsUp=new ContentValues();
            valInsUp.put(TransferService.databaseadapter.getWorkValueName(),((EditText) findViewById(R.id.edMakbuz)).getText().toString().trim());
            Short tmpTrcode=  TransferService.databaseadapter.getShortValue("KSLINES", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            HashMap hvalue=TransferService.databaseadapter.getNumarator("KSLINES", tmpTrcode);
            try
            {
                TransferService.databaseadapter.update("BS_TERMINAL_WORKINFO",valInsUp,"MESSAGE_NUM=?",new String[]{String.valueOf(Helper.toInt(hvalue.get("message_num1")))});
            }
            catch (Exception ignored){
            }
        }

        double amount=0;
        EditText edTutar = (EditText) findViewById(R.id.edTutar);
        // An empty or unreadable field counts as an amount of 0.
        if(edTutar.getText().toString().length()!=0) {
            try {
                amount = Double.parseDouble(edTutar.getText().toString());
            } catch (NumberFormatException ignored) {
                amount = 0;
            }
        }
        // A missing amount and a missing cash box both show a message without setting err; they
        // block the save through the test that guards the writes.
        if (amount==0)
        {
            Utils.makeText(this, "Tutar girilmemiş");
        }
        if (kasaId==0)
        {
            Utils.makeText(this, "Kasa Seçilmemiş");
        }

        // A true result from getPeriodControl means the date shown lies outside the fiscal period.
        if (TransferService.databaseadapter.getPeriodControl(DataBaseAdapter.parseDate(txtTarih.getText().toString(), Global.dateFormat.tr)))
        {
            err=true;
            Utils.makeText(this, "Belge Tarhi Mali Dönem dışında !!");
        }

        // The work value with MESSAGE_NUM 52 holds an approval date; when it is empty there is no
        // limit. Otherwise a document date earlier than midnight of that day is rejected.
        String tmpOnayTarihi = TransferService.databaseadapter.getStringValue("BS_TERMINAL_WORKINFO", TransferService.databaseadapter.getWorkValueName(), "MESSAGE_NUM=?", new String[]{"52"}).trim();
        if (tmpOnayTarihi.length()>0) {
            if (DataBaseAdapter.parseDate(txtTarih.getText().toString(), Global.dateFormat.tr).getTime() < DataBaseAdapter.parseDate(tmpOnayTarihi + " 00:00:00", Global.dateFormat.def).getTime()) {
                err=true;
                Utils.makeText(this, "Onay Tarihinden Öncesine Kayıt Giremezsiniz !!");
            }
        }

        Boolean timeOnay=TransferService.databaseadapter.getHourse();
        // The working-hours check runs only if no date error came first, so at most one error
        // message is shown.
        if(!err&&!timeOnay){
            err=true;
            Utils.makeText(this,"Mesai saatleri dışında işlem yapılamaz!");
        }

        if (!(amount==0||kasaId==0||err)) {
            // The spinners store LOGICALREFs, but the lines need the NR codes; each code stays 0
            // when no row matches or the query fails.
            int isnr=0;
            try {
                Cursor cursor = TransferService.databaseadapter.getCursor("SELECT NR FROM L_CAPIDIV WHERE LOGICALREF=" + isyeriId);
                if (cursor.moveToFirst()) {
                    isnr = cursor.getInt(0);
                }
                cursor.close();
            } catch (SQLiteException x) {
                x.printStackTrace();
            }

            int deptno=0;
            try {
                Cursor cursor = TransferService.databaseadapter.getCursor("SELECT NR FROM L_CAPIDEPT WHERE LOGICALREF=" + deptId);
                if (cursor.moveToFirst()) {
                    deptno = cursor.getInt(0);
                }
                cursor.close();
            } catch (SQLiteException x) {
                x.printStackTrace();
            }

            //Kasa Satırı Güncelleme
            ContentValues updatedKs = new ContentValues();
            updatedKs.put("CARDREF", kasaId);
            updatedKs.put("BRANCH", isnr);
            updatedKs.put("DEPARTMENT", deptno);
            updatedKs.put("AMOUNT", amount);
            // With rates of 1, the report and transaction nets both equal the amount.
            updatedKs.put("REPORTRATE", 1);
            updatedKs.put("REPORTNET", amount);
            updatedKs.put("TRRATE", 1);
            updatedKs.put("TRNET", amount);
            String acikla = ((EditText) this.findViewById(R.id.tahsilatAciklamasi)).getText().toString();
            // The description is cut to its first 200 characters.
            if(acikla.length()>200){
                acikla = acikla.substring(0,200);
            }
            updatedKs.put("LINEEXP", acikla);
            TransferService.databaseadapter.update("KSLINES", updatedKs, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});


            //Cari Satır Güncelleme
            ContentValues updatedClf = new ContentValues();
            updatedClf.put("AMOUNT", amount);
            updatedClf.put("TRNET", amount);
            updatedClf.put("DEPARTMENT",deptno);
            updatedClf.put("DOCODE",((EditText) this.findViewById(R.id.edMakbuz)).getText().toString());
            // CLFLINE takes its BRANCH from its own getShortValue lookup, while KSLINES uses isnr.
            updatedClf.put("BRANCH",TransferService.databaseadapter.getShortValue("L_CAPIDIV","NR","LOGICALREF=?",new String[]{String.valueOf(isyeriId)}));
            // MODULENR 10 ties the customer line and the payment row to this cash line.
            TransferService.databaseadapter.update("CLFLINE", updatedClf, "SOURCEFREF=? AND MODULENR=?", new String[]{String.valueOf(ficheref),String.valueOf(10)});

            //Ödeme-Tahsilat Satırı Güncelleme
            ContentValues updatedPy = new ContentValues();
            updatedPy.put("TOTAL", amount);
            TransferService.databaseadapter.update("PAYTRANS", updatedPy, "FICHEREF=? AND MODULENR=?", new String[]{String.valueOf(ficheref),String.valueOf(10)});
            devam=true;
        }
        else
            devam=false;
        return  devam;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final MenuItem register=menu.findItem(R.id.cashSave);

        // Hides the save item once the line has been transferred.
        if (iletildi)
            register.setVisible((boolean) false);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.startActivityAfterCleanup(this, HomeActivity.class);

                retValue = true;
                break;
            case R.id.cashSave:
                // After a successful save the line is queued for transfer with status 0 when the
                // send type is automatic and -1 otherwise. The screen then closes, and the receipt
                // is printed only when work value 55 is "EVET" and the line's TRCODE is 11.
                if (Kaydet()==true) {

                TransferService.databaseadapter.insertTransfer(ficheref, "KSLINES", (TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic) ? 0 : -1);
                finish();
                    String tmpAutoPrint = TransferService.databaseadapter.getWorkValue(55);
                    if (tmpAutoPrint.length() > 0 && tmpAutoPrint.equals("EVET")) {
                            Short tmpTrcode = TransferService.databaseadapter.getShortValue("KSLINES", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                            if (tmpTrcode == 11) {
                                Utils.print(this,"KSLINES",ficheref,callInvoiceref,(short)0);
                            }
                    }
                }
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;

    }

    /**
     * Reads the customer line's sign and current amount and the work place's NR. Together with
     * oldNet it passes them to Update_ClTrans; the sign is converted through its string form into
     * a byte.
     */
    void caritoplamkaydet() {
        Short tmpSign=TransferService.databaseadapter.getShortValue("CLFLINE","SIGN","SOURCEFREF=? AND MODULENR=10", new String[]{String.valueOf(ficheref)});
        Double tmpDbTotal=TransferService.databaseadapter.getDoubleValue("CLFLINE","AMOUNT","SOURCEFREF=? AND MODULENR=10", new String[]{String.valueOf(ficheref)});
        Short tmpBranch=TransferService.databaseadapter.getShortValue("L_CAPIDIV","NR","LOGICALREF=?", new String[]{String.valueOf(isyeriId)});
        TransferService.databaseadapter.Update_ClTrans(clcard_logicalref, Byte.parseByte(String.valueOf(tmpSign)), tmpDbTotal, oldNet, tmpBranch);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including after a save or after Back has deleted the line.
        caritoplamkaydet();
    }

    @Override
    public void onBackPressed() {
            // A new line without an invoice amount asks for confirmation, then deletes its records
            // with tranDel and closes; "Hayır" keeps the screen open. A line with an invoice
            // amount cannot be left this way, and edit mode just closes.
            if(!change){
                if(faturadnTutar==0) {
                    new AlertDialog.Builder(this).setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?").setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TransferService.databaseadapter.tranDel(ficheref, Global.TableNames.KSLINES);
                            finish();
                        }
                    }).setNegativeButton("Hayır", null).show();
                }
                else
                    Utils.makeText(this, "Ödeme İşlemini tamamlayınız !!!!");
            }
            else finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a logged-in user code the app returns to the home screen.
        if(HomeActivity.userInfo.Code == null)
            Utils.startActivityAfterCleanup(this, HomeActivity.class);
    }
}
