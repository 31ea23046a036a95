/*
 * Screen for entering a credit-card collection on the fiche passed as FicheReference. It shows the
 * customer from CLCARD and fills three spinners (card bank accounts, work places, departments)
 * from the local database, each scoped to the logged-in user. The spinner listeners store the
 * chosen IDs in fields that Kaydet reads when the save menu item is pressed. Kaydet writes the
 * amount and choices to CLFICHE, to the CLFLINE line with MODULENR 5 and to the matching PAYTRANS
 * rows; a transfer record is then queued and the fiche may be printed. When the activity is
 * destroyed, caritoplamkaydet passes the stored line amount and the earlier amount, oldNet, to
 * Update_ClTrans.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrediActivity extends Activity {
	/**
	 * Set only by the spinner listeners below and 0 until a selection is reported; Kaydet refuses
	 * to save while bankAccId is still 0.
	 */
	private int bankAccId;
	private int isyeriId;
	private int deptId;
	int ficheref;
	int clcard_logicalref;
	String clcard_definition_;
	boolean change;
	boolean riskKontrolSistem;
	TextView txtTarih;
	/**
	 * Line amount read before editing when Change is true, otherwise 0; caritoplamkaydet hands it
	 * to Update_ClTrans next to the newly stored amount.
	 */
	Double oldNet=0.0;
    /**
     * True once the fiche has a transfer status of 0 or more; it locks the amount field and hides
     * the save item in onPrepareOptionsMenu.
     */
    boolean iletildi = false;
    /**
     * Amount handed over from an invoice; a non-zero value fixes the amount field under risk
     * control and blocks leaving a new fiche with the back key.
     */
    Double faturadnTutar = 0.0;
    Integer callInvoiceref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credi);

        Utils.actionBarSetup(getActionBar(), "Kredi Kart Tahsilat");
        Utils.sHasPermanentMenuKey(this);
		Intent intent = getIntent();
		clcard_logicalref = intent.getIntExtra("clcard_logicalref", 0);
		clcard_definition_ = intent.getStringExtra("clcard_definition_");
		ficheref = intent.getIntExtra("FicheReference", 0);
		change = intent.getBooleanExtra("Change", false);
        riskKontrolSistem = intent.getBooleanExtra("riskKontrolSistem",false);
        faturadnTutar = intent.getDoubleExtra("faturadanTutar",0);
        // With risk control on, an invoice amount of 150.0 shows as "150.0" and the field is
        // disabled, so Kaydet saves exactly that amount.
        if(faturadnTutar!=0 && riskKontrolSistem){
            ((EditText)findViewById(R.id.edTutar)).setText(String.valueOf(faturadnTutar));
            ((EditText)findViewById(R.id.edTutar)).setEnabled(false);
        }
        callInvoiceref = intent.getIntExtra("callInvoiceref",0);

        Integer tmpSend = TransferService.databaseadapter.isTransferStatus("CLFICHE",ficheref);
        // A null or negative status leaves the fiche editable; any status of 0 or above marks it
        // as already sent.
        if(tmpSend != null && tmpSend >= 0){
            iletildi = true;
            findViewById(R.id.edTutar).setEnabled(false);
        }

		// The customer's title and a three-part address (ADDR1, ADDR2, CITY, separated by "\n\r")
		// come from the single CLCARD row for the passed reference.
		Cursor cursor = TransferService.databaseadapter.rawQuery("SELECT * FROM CLCARD WHERE LOGICALREF="
				+ clcard_logicalref, null);
		if (cursor != null) {
			cursor.moveToFirst();
			TextView txtUnvan = (TextView) findViewById(R.id.textUnvan);
			TextView txtAdres = (TextView) findViewById(R.id.textAdres);

			txtUnvan.setText(cursor.getString(cursor.getColumnIndex("DEFINITION_")));
			String adres = cursor.getString(cursor.getColumnIndex("ADDR1")) + "\n\r";
			adres += cursor.getString(cursor.getColumnIndex("ADDR2")) + "\n\r";
			adres += cursor.getString(cursor.getColumnIndex("CITY"));
			txtAdres.setText(adres);

			cursor.close();
		}
		txtTarih = (TextView) findViewById(R.id.textTarih);
		// The document date is always today; Kaydet parses this text back with
		// Global.dateFormat.tr for the fiscal-period and approval-date checks.
		txtTarih.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));

		Spinner spBankAcc = (Spinner) findViewById(R.id.spBankAcc);
		ArrayAdapter<Kart> adBankAcc = new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item,
				TransferService.databaseadapter.getCard(Global.sec.krediKart, Integer.valueOf(HomeActivity.userInfo.userId)));
		adBankAcc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBankAcc.setAdapter(adBankAcc);
		spBankAcc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// A spinner normally reports its first item after layout, so the first entry's ID
				// is usually recorded even if the user never touches the list.
				bankAccId = ((Kart) parent.getAdapter().getItem(pos)).getID();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Spinner spBranch = (Spinner) findViewById(R.id.spBranch);
		ArrayAdapter<Kart> adBranch = new ArrayAdapter<Kart>(this, android.R.layout.simple_list_item_1,
				TransferService.databaseadapter.getCard(Global.sec.isyeri, Integer.valueOf(HomeActivity.userInfo.userId)));
		adBranch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBranch.setAdapter(adBranch);
		spBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				isyeriId = ((Kart) parent.getAdapter().getItem(pos)).getID();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Spinner spDept = (Spinner) findViewById(R.id.spDept);
		ArrayAdapter<Kart> adDept = new ArrayAdapter<Kart>(this, android.R.layout.simple_list_item_1,
				TransferService.databaseadapter.getCard(Global.sec.Dept, Integer.valueOf(HomeActivity.userInfo.userId)));
		adDept.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDept.setAdapter(adDept);
		spDept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				deptId = ((Kart) parent.getAdapter().getItem(pos)).getID();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// When editing an existing fiche, the stored line amount fills the field and is kept as
		// oldNet for the balance update in onDestroy.
		if (change) {
			oldNet = TransferService.databaseadapter.getDoubleValue("CLFLINE", "AMOUNT", "SOURCEFREF=? AND MODULENR=5",
					new String[] { String.valueOf(ficheref) });
			((EditText) findViewById(R.id.edTutar)).setText(String.valueOf(oldNet));
		}

	}

	/**
	 * Validates the form, then updates three tables; it returns true only when the updates ran.
	 * Each failed check shows its own message. Amount and bank checks do not set err and are
	 * tested again at the final condition, while date and hour failures set err.
	 */
	boolean Kaydet() {
		boolean devam = false;
		boolean err = false;

		EditText edTutar = (EditText) findViewById(R.id.edTutar);
        double amount;
        try {
            amount = Double.parseDouble(edTutar.getText().toString());
        } catch (NumberFormatException e) {
            // An empty or unreadable field counts as an amount of 0.
            amount = 0;
        }

        if (amount == 0)
            Utils.makeText(this,"Tutar girilmemiş");
        if (bankAccId == 0)
            Utils.makeText(this,"Banka Seçilmemiş");

        // A true result from getPeriodControl means the document date lies outside the fiscal
        // period, which blocks the save.
        if(TransferService.databaseadapter.getPeriodControl(DataBaseAdapter.parseDate(txtTarih.getText().toString(), Global.dateFormat.tr))){
            err = true;
            Utils.makeText(this,"Belge Tarhi Mali Dönem dışında !!");
        }
        // Work value MESSAGE_NUM 52 holds an approval date; a blank value skips the check. The
        // fiche date parses to midnight and is compared with the approval date at 00:00:00, so a
        // date one day earlier is rejected and the same day passes.
        String tmpOnayTarihi = TransferService.databaseadapter.getStringValue("BS_TERMINAL_WORKINFO", TransferService.databaseadapter.getWorkValueName(), "MESSAGE_NUM=?", new String[] { "52" }).trim();
        if (tmpOnayTarihi.length() > 0) {
            if(DataBaseAdapter.parseDate(txtTarih.getText().toString(), Global.dateFormat.tr).getTime() < DataBaseAdapter.parseDate(tmpOnayTarihi + " 00:00:00", Global.dateFormat.def).getTime()) {
                err = true;
                Utils.makeText(this, "Onay Tarihinden Öncesine Kayıt Giremezsiniz !!");
            }
        }

        Boolean timeOnay = TransferService.databaseadapter.getHourse();
        // The working-hours message is shown only when no date check failed, but any failure still
        // blocks the save.
        if (!err && !timeOnay) {
            err = true;
            Utils.makeText(this, "Mesai saatleri dışında işlem yapılamaz!");
        }

		if (amount != 0 && bankAccId != 0 && err == false) {
			devam = true;

			// isnr and deptno stay 0 when the lookup row is missing or the query throws
			// SQLiteException.
			int isnr = 0;
			try {
				Cursor cursor = TransferService.databaseadapter.getCursor("SELECT NR FROM L_CAPIDIV WHERE LOGICALREF="
						+ isyeriId);

				if (cursor.moveToFirst()) {
					isnr = cursor.getInt(0);
				}
				cursor.close();
			} catch (SQLiteException x) {
				x.printStackTrace();
			}

			int deptno = 0;
			try {
				Cursor cursor = TransferService.databaseadapter.getCursor("SELECT NR FROM L_CAPIDEPT WHERE LOGICALREF="
						+ deptId);

				if (cursor.moveToFirst()) {
					deptno = cursor.getInt(0);
				}
				cursor.close();
			} catch (SQLiteException x) {
				x.printStackTrace();
			}
            Short tmpTrcode = TransferService.databaseadapter.getShortValue("CLFICHE", "TRCODE",
                    "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

			// Only one side of the fiche is set by this update; the other side's columns are not
			// touched.
			ContentValues updatedCf = new ContentValues();
            updatedCf.put("BANKACCREF", bankAccId);
			updatedCf.put("BRANCH", isnr);
			updatedCf.put("DEPARTMENT", deptno);
            // Fiche types 70 and 73 are booked on the credit side, all others on the debit side
            if(tmpTrcode == 70 || tmpTrcode == 73){
                updatedCf.put("CREDIT", amount);
                updatedCf.put("REPCREDIT", amount);
            }else {
                updatedCf.put("DEBIT", amount);
                updatedCf.put("REPDEBIT", amount);
            }
			TransferService.databaseadapter.update("CLFICHE", updatedCf, "LOGICALREF=?", new String[] { String.valueOf(ficheref) });

			ContentValues updatedClf = new ContentValues();
			updatedClf.put("AMOUNT", amount);
			updatedClf.put("TRNET", amount);
            updatedClf.put("BANKACCREF", bankAccId);
			// The line's BRANCH is read again from L_CAPIDIV by isyeriId rather than reusing isnr,
			// and no DEPARTMENT is written to the line.
			updatedClf.put("BRANCH", TransferService.databaseadapter.getShortValue("L_CAPIDIV", "NR", "LOGICALREF=?", new String[]{ String.valueOf(isyeriId) }));
			String tmpDocode = ((EditText) findViewById(R.id.etDocode)).getText().toString();
            // Free text is shortened before storage: DOCODE to 32 characters, BATCHNUM and
            // APPROVENUM to 16, and LINEEXP to 50.
            if(tmpDocode.length()>32) tmpDocode = tmpDocode.substring(0,32);
			updatedClf.put("DOCODE", tmpDocode);
			String tmpBatchnum = ((EditText) findViewById(R.id.etBatchnum)).getText().toString();
			if(tmpBatchnum.length()>16) tmpBatchnum = tmpBatchnum.substring(0,16);
            updatedClf.put("BATCHNUM", tmpBatchnum);
			String tmpApprovenum = ((EditText) findViewById(R.id.etApprovenum)).getText().toString();
			if(tmpApprovenum.length()>16) tmpApprovenum = tmpApprovenum.substring(0,16);
            updatedClf.put("APPROVENUM", tmpApprovenum);
			String etExplain = ((EditText) findViewById(R.id.etExplain)).getText().toString();
			if( etExplain.length()>50) etExplain = etExplain.substring(0,50);
            updatedClf.put("LINEEXP", etExplain);
			// Same SOURCEFREF and MODULENR 5 filter as the oldNet read and caritoplamkaydet, so
			// all three work on the same line.
			TransferService.databaseadapter.update("CLFLINE", updatedClf, "SOURCEFREF=? AND MODULENR=?", new String[] {
					String.valueOf(ficheref), String.valueOf(5) });

            // Payment rows for this fiche receive the same total and bank account as the fiche and
            // line.
            ContentValues updatedPy = new ContentValues();
            updatedPy.put("TOTAL", amount);
            updatedPy.put("BANKACCREF", bankAccId);
            TransferService.databaseadapter.update("PAYTRANS", updatedPy, "FICHEREF=? AND MODULENR=?"
                    , new String[]{String.valueOf(ficheref), String.valueOf(5)});
		}

		return devam;
	}

    /**
     * Reads the line's sign and current amount and the work place's number, then passes them with
     * oldNet to Update_ClTrans. The Short sign is turned into a byte through its text, so a sign
     * of 1 becomes "1" and then 1. It runs from onDestroy whether or not Kaydet succeeded.
     */
    void caritoplamkaydet(){
        Short tmpSign = TransferService.databaseadapter.getShortValue("CLFLINE",
                "SIGN", "SOURCEFREF=? AND MODULENR=5",
                new String[]{ String.valueOf(ficheref) });
        Double tmpDbTotal = TransferService.databaseadapter.getDoubleValue("CLFLINE",
                "AMOUNT", "SOURCEFREF=? AND MODULENR=5",
                new String[]{String.valueOf(ficheref)});
        Short tmpBranch = TransferService.databaseadapter.getShortValue("L_CAPIDIV",
                "NR", "LOGICALREF=?",
                new String[]{ String.valueOf(isyeriId)});

        TransferService.databaseadapter.Update_ClTrans(clcard_logicalref, Byte.parseByte(String.valueOf(tmpSign)),
                tmpDbTotal, oldNet,tmpBranch);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem register = menu.findItem(R.id.credSave);

        // onPrepareOptionsMenu runs before the menu is shown, so a sent fiche never offers the
        // save item.
        if(iletildi)
            register.setVisible(false);
        return true;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.credi, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home icon returns to HomeActivity without saving and without deleting the fiche.
			Utils.startActivityAfterCleanup(this, HomeActivity.class);
			return true;
		case R.id.credSave:

			if (Kaydet()) {
				// The transfer record gets status 0 under automatic sending and -1 otherwise; it
				// is only written after a successful Kaydet.
				TransferService.databaseadapter.insertTransfer(ficheref, "CLFICHE", TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic ? 0 : -1);
				finish();

                String tmpAutoPrint = TransferService.databaseadapter.getWorkValue(55);
                // Auto-print is on when work value 55 is "EVET", and only fiches with TRCODE 70
                // are printed; TRCODE 73 and any other code are not.
                if(tmpAutoPrint.length() > 0 && tmpAutoPrint.equals("EVET")){
                    Short tmpTrcode = TransferService.databaseadapter.getShortValue("CLFICHE", "TRCODE",
                            "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

                    if(tmpTrcode == 70){
                        Utils.print(this,"CLFICHE",ficheref,callInvoiceref, (short) 0);
                    }
                }
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destruction of the activity, so the customer totals are updated after a
        // save, a cancel or any other exit.
        caritoplamkaydet();
    }

    @Override
    public void onBackPressed() {
        // Editing an existing fiche just closes the screen. A new fiche without an invoice amount
        // asks first and is deleted with tranDel on "Evet". A new fiche created from an invoice
        // cannot be left until it is saved.
        if(!change) {
            if(faturadnTutar == 0) {
                new AlertDialog.Builder(this)
                        .setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
                        .setPositiveButton("Evet",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        TransferService.databaseadapter.tranDel(ficheref, Global.TableNames.CLFICHE);
                                        finish();
                                    }
                                })
                        .setNegativeButton("Hayır", null)
                        .show();
            }else{
                Utils.makeText(this,"Ödeme İşlemini tamamlayınız !!!!");
            }
        }else
            finish();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// A missing user code sends the user back to HomeActivity before this screen is used.
		if (HomeActivity.userInfo.Code == null)
			Utils.startActivityAfterCleanup(this, HomeActivity.class);

	}
}
