package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evrono.commerce.Class.LineEntry;
import com.evrono.commerce.Class.PropertiesCache;
import com.evrono.commerce.Class.barcodeInfo;
import com.evrono.commerce.Class.tableInfo;
import com.evrono.commerce.Class.trType;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {
    LinearLayout layout;
    AlertDialog alertDialog;
    int ficheref;
    int clcard_logicalref;
    int odemeId;
    Short tmpTrcode;
    /**
     * Table name of the open document. It must be set before barcodeFind is used, since every
     * table, key and column name below is derived from it.
     */
    String doc=null;
    boolean belgePerakende = false;
    boolean miktartoplanacak=false;

    /**
     * Builds and shows the barcode entry dialog. Each "Satıra Ekle" press tries, in order, to add
     * to an order-linked line, to add to an existing line of the same item and unit, and otherwise
     * opens the detail screen or inserts a new line.
     */
    void barcodeFind(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        layout = new LinearLayout(this);
        final Button btEnter = new Button(this);
        final Button btBarcode=new Button(this);
        final CheckBox cb=new CheckBox(this);
        final CheckBox cbQr=new CheckBox(this);
        LinearLayout.LayoutParams parms = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        final TextView tv = new TextView(this);
        tv.setText("Barkod Girişi");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        LinearLayout childlayout=new LinearLayout(this);
        childlayout.setLayoutParams(parms);
        final EditText etBarcode=new EditText(OrderEnterActivity.this);
        etBarcode.setId(0);
        etBarcode.setHint("Barkod");
        etBarcode.setInputType(InputType.TYPE_CLASS_TEXT);
        etBarcode.setLayoutParams(new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.1f));
        etBarcode.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        Drawable img = getResources().getDrawable( R.drawable.barcode_scanner_48 );
        btBarcode.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
        btBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    // The QR box picks the scan mode; the scanner's result is delivered to
                    // onActivityResult with request code 0.
                    intent.putExtra("SCAN_MODE",(!cbQr.isChecked()? "PRODUCT_MODE":"QR_CODE_MODE" ));
                    intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
                    startActivityForResult(intent,0);
                } catch (ActivityNotFoundException anfe) {
                    // Reached when no app handles the scan action; the user is offered a download
                    // instead.
                    CharSequence stringButtonYes="Tamam";
                    CharSequence stringButtonNo="İptal";
                    Utils.showDownloadDialog(OrderEnterActivity.this, "Dikkat", "Scanner programı mevcut değil, yüklemek için Tamam'a basınız. ", stringButtonYes,stringButtonNo );
                }
            }
        });
        childlayout.addView(etBarcode);
        childlayout.addView(btBarcode);
        layout.addView(childlayout);
        //Layout2--------------------
        LinearLayout childlayout1=new LinearLayout(this);
        childlayout1.setLayoutParams(parms);
        final EditText etAmount=new EditText(OrderEnterActivity.this);
        etAmount.setHint("Miktar");
        etAmount.setText("1");
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        etAmount.setLayoutParams(new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        etAmount.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        childlayout1.addView(etAmount);
        layout.addView(childlayout1);
        //Layout3---------------------
        LinearLayout childlayout2=new LinearLayout(this);
        childlayout2.setLayoutParams(parms);
        Boolean setChecked = false;
        // A missing property makes toString throw; the exception is swallowed and the box starts
        // unchecked. The QrCode setting below behaves the same way.
        try{
            if ( "true".equals(PropertiesCache.getInstance().getProperty("directaddform").toString()))
                setChecked = true;
        }
        catch (Exception ex){}
        cb.setHint("Direk Detay");
        cb.setChecked(setChecked);
        cb.setInputType(InputType.TYPE_CLASS_NUMBER);
        cb.setLayoutParams(new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved on every click and becomes the starting state the next time
                // the dialog opens.
                PropertiesCache.getInstance().setProperty("directaddform",String.valueOf(cb.isChecked()));
            }
        });
        childlayout2.addView(cb);
        layout.addView(childlayout2);
        //Layout4---------------------
        LinearLayout childlayout3=new LinearLayout(this);
        childlayout3.setLayoutParams(parms);
        boolean setQrChecked = false;
        try{
            if ( "true".equals(PropertiesCache.getInstance().getProperty("QrCode").toString()))
                setQrChecked = true;
        }
        catch (Exception ex){}
        // The hint follows the checkbox state and is updated on each click.
        cbQr.setHint((setQrChecked? "KareKod" : "Barkod"));
        cbQr.setChecked(setQrChecked);
        cbQr.setInputType(InputType.TYPE_CLASS_NUMBER);
        cbQr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        cbQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PropertiesCache.getInstance().setProperty("QrCode", String.valueOf(cbQr.isChecked()));
                cbQr.setHint((cbQr.isChecked()? "KareKod" : "Barkod"));
            }
        });
        childlayout3.addView(cbQr);
        layout.addView(childlayout3);
        //Layout5---------------------
        LinearLayout childlayout4=new LinearLayout(this);
        childlayout4.setLayoutParams(parms);
        btEnter.setText("Satıra Ekle");
        btEnter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        btEnter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Boolean AmountAdd = false;
                String tmpBarcode=etBarcode.getText().toString();
                // Karekod okumasında barkod kısmı ayıklanır
                if (cbQr.isChecked() && tmpBarcode.length() > 90 && (tmpBarcode.startsWith("012") ||  tmpBarcode.startsWith("010"))  )
                    tmpBarcode=Helper.mySubString( tmpBarcode,3, 13);
                if ( tmpBarcode.length() != 0) {
                    // From here on the amount and barcode come from the returned barcodeInfo, not
                    // from the typed values. An empty amount field is sent as 0.
                    barcodeInfo barcodeInfo1 = TransferService.databaseadapter.getBarcode( tmpBarcode,Double.parseDouble( etAmount.getText().toString().length() != 0? etAmount.getText().toString(): "0"));
                    Double amount = barcodeInfo1.getAmount();
                    tmpBarcode = barcodeInfo1.getBarcode();

                    // The order-matching step runs only for STFICHE documents with TRCODE 1 or 8,
                    // and only when the value read for a line of this fiche with a nonzero
                    // ORDFICHEREF is itself nonzero; otherwise the scan goes straight to the later
                    // steps.
                    if (doc.contains("STFICHE") && (tmpTrcode == 1 || tmpTrcode == 8)) {
                        int cntReccord = TransferService.databaseadapter.getIntValue("STLINE", "LOGICALREF",
                                new tableInfo(doc).getWherename() + "=? AND ORDFICHEREF<>0", new String[]{String.valueOf(ficheref)});
                        if (cntReccord != 0)
                            if ( new Object() { Boolean Evet(String _Barcode) {

                                boolean Result = false;
                                OrderEnterActivity.miniItemAndBarInfo tmpminiItemInfo= new ItemAndBarInfo().getInfo(_Barcode);
                                if (tmpminiItemInfo.itemref!=0 && tmpminiItemInfo.barcode_unitlineref!=0) {
                                    Cursor CRows = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), new tableInfo(doc).getWherename() + "=? AND STOCKREF=? AND UOMREF=? AND ORDTRANSREF<>0 AND ORDFICHEREF<>0", new String[]{String.valueOf(ficheref), String.valueOf(tmpminiItemInfo.itemref), String.valueOf(tmpminiItemInfo.barcode_unitlineref)});
                                    int rowNr = 0;
                                    try {
                                        // Only the first order-linked line whose AMOUNT is still
                                        // below its WAIT in ORFLINE_TEMPS gets the scanned amount,
                                        // then the loop stops. The check is made before adding, so
                                        // AMOUNT 4 with WAIT 5 and a scan of 3 becomes 7.
                                        while (CRows.moveToNext()) {
                                            Double line_Amount = CRows.getDouble(CRows.getColumnIndex("AMOUNT"));
                                            Double wait = TransferService.databaseadapter.getDoubleValue("ORFLINE_TEMPS", "WAIT", "STOCKREF=? AND LOGICALREF=?", new String[]{String.valueOf(CRows.getInt(CRows.getColumnIndex("STOCKREF"))), String.valueOf(CRows.getInt(CRows.getColumnIndex("ORDTRANSREF")))});
                                            if (line_Amount < wait) {
                                                ContentValues vals = new ContentValues();
                                                vals.put("AMOUNT", line_Amount + amount);
                                                TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), vals, "LOGICALREF=?", new String[]{String.valueOf(CRows.getInt(CRows.getColumnIndex("LOGICALREF")))});
                                                Result = true;
                                                break;
                                            }
                                            rowNr = rowNr + 1;
                                        }
                                    } finally {
                                        CRows.close();
                                    }
                                    if (Result){
                                        onRestart();
                                       Utils.makeText(OrderEnterActivity.this,"Güncellendi ...");
                                    }
                                }
                                return Result;
                            } }.Evet(tmpBarcode)) AmountAdd = true;

                    }
                    // *-- Stokta miktar toplanacak --*//
                    if (miktartoplanacak && !AmountAdd) {
                        OrderEnterActivity.miniItemAndBarInfo tmpminiItemInfo = new ItemAndBarInfo().getInfo(tmpBarcode);
                        if (tmpminiItemInfo.itemref!=0 && tmpminiItemInfo.barcode_unitlineref!=0) {
                            Integer getLineRef = 0;
                            Double getAmount = 0.;
                            try {
                                // Lines match on fiche, item and unit together, so the same item
                                // read through a barcode of another unit gets its own line; only
                                // the first matching row is updated.
                                Cursor tmpcursor = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), new tableInfo(doc).getWherename() + "=? AND STOCKREF=? AND UOMREF=?", new String[]{String.valueOf(ficheref), String.valueOf(tmpminiItemInfo.itemref), String.valueOf(tmpminiItemInfo.barcode_unitlineref)});
                                if (tmpcursor.moveToFirst()) {
                                    getLineRef = tmpcursor.getInt(tmpcursor.getColumnIndex("LOGICALREF"));
                                    getAmount = tmpcursor.getDouble(tmpcursor.getColumnIndex("AMOUNT"));
                                }
                                tmpcursor.close();
                            } catch (Exception e) {
                            }

                            if (getLineRef!=0){
                                ContentValues vals = new ContentValues();
                                vals.put("AMOUNT", getAmount + amount);
                                TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), vals, "LOGICALREF=?", new String[]{String.valueOf(getLineRef)});
                                AmountAdd = true;
                                new numberOfReadingBarcode().add(getLineRef);
                                onRestart();
                                Utils.makeText(OrderEnterActivity.this, "Güncellendi");
                            }
                        }
                    }
                    // *-- Stokta miktar toplanacak END --*//
                    if (!AmountAdd) {
                        // With "Direk Detay" on, no line is written here; the detail screen opens
                        // with line reference 0 and CHANGE false. An unknown barcode only beeps
                        // and shows a message.
                        if (cb.isChecked()) {
                            boolean devamm = true;
                            OrderEnterActivity.miniItemAndBarInfo tmpminiItemInfo = new ItemAndBarInfo().getInfo(tmpBarcode);
                            if (tmpminiItemInfo.itemref == 0) {
                                devamm = false;
                                try {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Utils.makeText(OrderEnterActivity.this, "Barkodlu malzeme bulunamadı.");
                            }

                            if (devamm) {
                                Intent intent = new Intent(getApplicationContext(), LinesEntryActivity.class);
                                intent.putExtra("ITEMSREF", tmpminiItemInfo.itemref);
                                intent.putExtra("CHANGE", false);
                                intent.putExtra("FicheReference", ficheref);
                                intent.putExtra("LineReference", 0);
                                intent.putExtra("DOC", doc);
                                intent.putExtra("BarcodeUnitlineId", tmpminiItemInfo.barcode_unitlineref);
                                intent.putExtra("BelgeOdemeId", odemeId);
                                startActivity(intent);
                            }
                        } ////*--Direk Detay --*////////////////////////////////////
                        else {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // A missing customer row leaves the map empty, so Paydefref is not
                            // passed either. The reference is an int, so it goes into the SQL as a
                            // plain number.
                            Cursor cursor = TransferService.databaseadapter.getCursor("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF=" + clcard_logicalref);
                            if (cursor.moveToNext()) {
                                map.put("caricode", cursor.getString(0));
                                map.put("carispecode", cursor.getString(1));
                                map.put("Paydefref", odemeId);
                            }
                            if (cursor != null) cursor.close();
                            OrderEnterActivity.miniItemAndBarInfo tmpminiItemInfo = new ItemAndBarInfo().getInfo(tmpBarcode);
                            // Price, VAT, unit set, unit and tracking values used for the new line
                            // all come from this object, not from the barcode lookup.
                            LineEntry lineentre = new LineEntry(tmpminiItemInfo.itemref, TransferService.databaseadapter.CyphCodeSelect(1, HomeActivity.userInfo.userId), map, new Date(), belgePerakende, doc, tmpTrcode,tmpminiItemInfo.barcode_unitlineref);
                            boolean devam = true;
                            // Malzeme izleme yöntemi kontrolü
                            if (lineentre.tracktype > 2) {
                                devam = false;
                                Utils.makeText(OrderEnterActivity.this, "Malzeme izleme yöntemi uygun değil.");
                            }
                            // A barcode that resolves to no item plays the default notification
                            // sound and inserts nothing.
                            if (lineentre.itemref == 0) {
                                devam = false;
                                try {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Utils.makeText(OrderEnterActivity.this, "Barkodlu malzeme bulunamadı.");
                            }
                            // A zero amount is refused for every TRCODE except 61.
                            if (tmpTrcode != 61)
                                if (amount == 0) {
                                    devam = false;
                                    Utils.makeText(OrderEnterActivity.this, "Miktar hatalı");
                                }
                            if (devam && !(new Object() { Boolean Evet() { return false; } }.Evet())) {
                                try {
                                    JSONObject valInsUp = new JSONObject();
                                    valInsUp.put("STOCKREF", lineentre.itemref);
                                    valInsUp.put(new tableInfo(doc).getWherename(), ficheref);  //-- FICHEREF
                                    /* Insert -- LINENO_ */
                                    Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
                                    valInsUp.put(new tableInfo(doc).getLineNoName(), ++kaylineno_);
                                    // Header fields are copied only if the fiche row is found;
                                    // otherwise the line is inserted without time, salesman,
                                    // client, TRCODE, IOCODE and date. The first matching document
                                    // name wins, and each type reads and writes its time under
                                    // different columns.
                                    Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                                    if (orfice_cursor.moveToFirst()) {
                                        if (doc.contains("INVOICE")) {
                                            valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));   // line için saati içerir.
                                        } else if (doc.contains("ORFICHE")) {
                                            // DORESERVE is 1 only when the terminal setting with
                                            // MESSAGE_NUM 46 reads EVET after trimming; any other
                                            // value gives 0.
                                            valInsUp.put("DORESERVE", (TransferService.databaseadapter.getStringValue("BS_TERMINAL_WORKINFO", TransferService.databaseadapter.getWorkValueName(), "MESSAGE_NUM=?", new String[]{"46"}).trim().equals("EVET") ? 1 : 0));
                                            valInsUp.put("TIME_", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));   // line için saati içerir.
                                        } else if (doc.contains("STFICHE")) {
                                            valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("FTIME")));   // line için saati içerir.
                                        }
                                        valInsUp.put("SALESMANREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("SALESMANREF")));         // line için satıcı içerir.
                                        valInsUp.put("CLIENTREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                                        valInsUp.put("LINETYPE", 0);

                                        valInsUp.put("TRCODE", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                        trType trtype = new trType(orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                        valInsUp.put("IOCODE", trtype.LineForIOCODE);
                                        valInsUp.put("DATE_", orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
                                    }
                                    if (orfice_cursor != null) orfice_cursor.close();

                                    HashMap<String, Object> jItmunita = TransferService.databaseadapter.itmunita(lineentre.itemref, lineentre.unitlineref);
                                    /*Lines--*/
                                    valInsUp.put("AMOUNT", amount);  //satır miktarı
                                    valInsUp.put("PRICE", lineentre.price);   //satır fiyatı
                                    // TOTAL is amount times unit price, e.g. 3 × 12.5 = 37.5.
                                    valInsUp.put("TOTAL", amount * lineentre.price);
                                    valInsUp.put("VAT", lineentre.sellvat);      //satır kdv  oranı
                                    Double d = (Double) valInsUp.get("VAT");
                                    valInsUp.put("USREF", lineentre.unitsetf); //satır birim seti referansı
                                    valInsUp.put("UOMREF", lineentre.unitlineref); //satır birim referansı
                                    valInsUp.put("UINFO1", jItmunita.get("CONVFACT1"));
                                    valInsUp.put("UINFO2", jItmunita.get("CONVFACT2"));

                                    valInsUp.put("VATINC", lineentre.vatinc);  //satır vat dahil
                                    valInsUp.put("STATUS", 1);
                                    valInsUp.put("RECSTATUS", 1);
                                    valInsUp.put("PRCURR", lineentre.prcurr);
                                    valInsUp.put("PRPRICE", lineentre.prprice);
                                    valInsUp.put("PRRATE", 0);
                                    valInsUp.put("VARIANTREF", tmpminiItemInfo.barcode_variantref);  // Seçilen varyasyonun referansı
                                    Integer tmpewLineRef = 0;
                                    tmpewLineRef = TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);
                                    new numberOfReadingBarcode().add(tmpewLineRef);
                                    onRestart();
                                    Utils.makeText(OrderEnterActivity.this, "Eklendi.");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Both fields are reset after every attempt, including rejected ones, so a
                    // failed barcode has to be entered again and the amount goes back to 1.
                    etBarcode.setText("");
                    etAmount.setText("1");
                }
            }
        });

        // Enter or D-pad centre on key down presses "Satıra Ekle", so input ending in Enter adds a
        // line at once; returning true keeps the key from reaching the field. Other keys and
        // key-up events pass through.
        etBarcode.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View view, int keyCode, KeyEvent keyevent) {

                // If the event is a key-down event on the "enter" button
                if ((keyevent.getAction() == KeyEvent.ACTION_DOWN))
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            btEnter.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Layout Ekle
        childlayout4.addView(btEnter);
        layout.addView(childlayout4);
        //Bağla
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setCustomTitle(tv);
        // Back and outside touches can't close the dialog, and "Satıra Ekle" is a plain view
        // rather than a dialog button, so the dialog stays open across any number of adds until
        // "Kapat" is pressed.
        alertDialogBuilder.setCancelable(false);
        // Kapat
        alertDialogBuilder.setPositiveButton("Kapat", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        // A failure to show the dialog is printed and otherwise ignored.
        try{
            alertDialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
