package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.tableInfo;
import com.evrono.commerce.Class.trType;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {


    String doc = null;
    int ficheref ;
    Short tmpTrcode;
    LinearLayout layout;


    /**
     * Shows a dialog to pick a service card, amount, unit price and a VAT-included flag, then
     * inserts one line into the line table of doc under header ficheref. doc and tmpTrcode must be
     * set before the call, because both are dereferenced at once.
     */
    void addService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Hizmet Kartı Seçim");

        LinearLayout layout = new LinearLayout(this);
        final EditText inpAmount = new EditText(this);
        final EditText inpPrice = new EditText(this);
        final Integer[] integers = {1};
        final Byte[] vatInc = {(byte)1} ;
        // The one-element arrays let the anonymous listeners write back values. Zero here means no
        // card has been chosen, and the save check relies on that.
        integers[0] = 0;

        // srvref is the same array as integers, not a copy.
        final Integer[] srvref = integers;
        vatInc[0] = 0;
        layout.setOrientation(LinearLayout.VERTICAL);

        // The card filter passed to getSrvCard is 2 for an ORFICHE with trcode 1, or for any other
        // doc with trcode 6, 7 or 8. In every other case it is 1.
        byte useSatis ;
        if (doc.equals("ORFICHE")) {
            useSatis = tmpTrcode == 1 ? (byte) 2 : (byte) 1 ;
        } else {
            useSatis = tmpTrcode == 7 || tmpTrcode ==8 || tmpTrcode == 6 ? (byte) 2 : (byte) 1;
        }

        final Spinner spSrvCode = new Spinner(this);
        ArrayAdapter<Kart> adSrvCode = new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item,
                TransferService.databaseadapter.getSrvCard(useSatis));
        adSrvCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSrvCode.setAdapter(adSrvCode);
        spSrvCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                srvref[0] = ((Kart)parent.getAdapter().getItem(pos)).getID();
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        layout.addView(spSrvCode);

        inpAmount.setHint("Miktar");
        inpAmount.setText("");
        inpAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        inpAmount.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(inpAmount);

        inpPrice.setHint("Birim Fiyat");
        inpPrice.setText("");
        inpPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inpPrice.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(inpPrice);


        final Spinner spKdvDahil = new Spinner(this);
        ArrayAdapter adKdvDahil = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {"Kdv Hariç","Kdv Dahil"});
        adKdvDahil.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKdvDahil.setAdapter(adKdvDahil);
        spKdvDahil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Maps the spinner position to the flag: position 0 ("Kdv Hariç") gives 0 and
                // position 1 ("Kdv Dahil") gives 1.
                vatInc[0] = Byte.parseByte(String.valueOf(pos));
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        // kdv dahil seçimi yalnızca sipariş fişinde gösterilir
        if (!doc.equals("ORFICHE")) {spKdvDahil.setVisibility(View.INVISIBLE);}
        layout.addView(spKdvDahil);



        builder.setView(layout);

        // ekle butonunu işlemleri
        builder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The positive button closes the dialog even when a check fails, so after the
                // toast the user has to open it again.
                boolean devam = true;

                // miktar girilmesi şarttır
                if (inpAmount.getText().toString().length() == 0) {
                    devam = false;
                    Utils.makeText(OrderEnterActivity.this.getBaseContext(),"Miktar Girilmeli !!!");
                }

                // birim fiyatın girilmesi şarttır
                if (devam && inpPrice.getText().toString().length() == 0) {
                    devam = false;
                    Utils.makeText(OrderEnterActivity.this.getBaseContext(),"Birim Fiyat Girilmeli !!!");
                }

                // kart seçimi yapılmalıdır
                if (devam && srvref[0] == 0) {
                    devam = false;
                    Utils.makeText(OrderEnterActivity.this.getBaseContext(),"Hizmet Kartı Seçilmeli !!!");
                }

                // insert işlemleri
                if (devam) {
                    int nowStrRef = srvref[0];
                    try {
                        if (nowStrRef != 0) {

                            JSONObject valInsUp = new JSONObject();

                            // fiche bilgileri ekleniyor
                            valInsUp.put("STOCKREF", srvref[0]);
                            valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                            Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
                            valInsUp.put(new tableInfo(doc).getLineNoName(), ++kaylineno_);
                            Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                            orfice_cursor.moveToFirst();
                            // The header time column is copied per doc type. INVOICE copies TIME_
                            // into FTIME, ORFICHE copies TIME_ into TIME_, and STFICHE copies
                            // FTIME into FTIME. INVOICE is tested first.
                            if (doc.contains("INVOICE")) {
                                valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));
                            } else if (doc.contains("ORFICHE")){
                                // DORESERVE is 1 only when work info message 46, trimmed, equals
                                // "EVET". Otherwise it is 0.
                                valInsUp.put("DORESERVE", TransferService.databaseadapter.getStringValue("BS_TERMINAL_WORKINFO",
                                        TransferService.databaseadapter.getWorkValueName(), "MESSAGE_NUM=?",
                                        new String[]{"46"}).trim().equals("EVET") ? 1 : 0) ;
                                valInsUp.put("TIME_", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));
                            }else if (doc.contains("STFICHE")){
                                valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("FTIME")));
                            }
                            valInsUp.put("SALESMANREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("SALESMANREF")));
                            valInsUp.put("CLIENTREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                            valInsUp.put("LINETYPE", 4);
                            valInsUp.put("TRCODE", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                            // IOCODE comes from the header TRCODE, so lines always follow the
                            // header direction.
                            valInsUp.put("IOCODE", new trType(orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE"))).LineForIOCODE);
                            valInsUp.put("DATE_", orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
                            // Every header column is read before the cursor is closed. Any new
                            // header read must go above this line.
                            orfice_cursor.close();

                            HashMap srvTable = TransferService.databaseadapter.getHash(String.format("SELECT UNITSETREF, VAT FROM SRVCARD WHERE LOGICALREF=%d",srvref[0]));
                            Integer unitlineref = TransferService.databaseadapter.getIntValue("UNITSETL", "LOGICALREF", "UNITSETREF=?", new String[]{String.valueOf(Helper.toInt(srvTable.get("UNITSETREF")))});
                            HashMap<String, Object> jUnitline = TransferService.databaseadapter.unitlineInfo(unitlineref);
                            // The entered unit price is scaled by the conversion factor built from
                            // the unit line's CONVFACT1 and CONVFACT2.
                            Double price = Utils.Lg_Convfact((Double) jUnitline.get("CONVFACT1"), (Double) jUnitline.get("CONVFACT2")) * Double.valueOf(inpPrice.getText().toString());

                            // The amount field accepts only digits, so the amount is always a
                            // whole number stored as a double.
                            valInsUp.put("AMOUNT", Double.valueOf(inpAmount.getText().toString()));
                            valInsUp.put("PRICE", price);
                            // TOTAL is amount times the converted price. For example, amount 3 at
                            // price 2.5 gives 7.5.
                            valInsUp.put("TOTAL", (double) valInsUp.get("AMOUNT") * price);
                            valInsUp.put("VAT", srvTable.get("VAT"));
                            valInsUp.put("USREF", srvTable.get("UNITSETREF"));
                            valInsUp.put("UOMREF", unitlineref);
                            valInsUp.put("UINFO1", jUnitline.get("CONVFACT1"));
                            valInsUp.put("UINFO2", jUnitline.get("CONVFACT2"));
                            valInsUp.put("VATINC", vatInc[0]);
                            valInsUp.put("STATUS", 1);
                            valInsUp.put("RECSTATUS", 1);
                            valInsUp.put("PRCURR", 0);
                            valInsUp.put("PRPRICE", 0);
                            valInsUp.put("PRRATE", 0);


                            // satır bilgileri ekleniyor
                            TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);

                            onRestart();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // iptal butonu işlemleri
        builder.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }
}
