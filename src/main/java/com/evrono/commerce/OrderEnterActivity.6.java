package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.evrono.commerce.Class.BelgeDoviz;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.LineEntry;
import com.evrono.commerce.Class.miniClass;
import com.evrono.commerce.Class.tableInfo;
import com.evrono.commerce.Class.trType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering or editing one document header and its lines. doc holds the header table
 * name (ORFICHE, INVOICE or STFICHE are the values tested here) and ficheref its LOGICALREF.
 * change is true when an existing document is being edited rather than a new one created.
 */
public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {
    int ficheref = 0;
    String doc = null;
    boolean belgePerakende = false;
    int clcard_logicalref = 0;
    int odemeId = 0;
    @Override
    public void onBackPressed() {
        // Only a document opened without change is discarded on back. When change is true the
        // screen just closes and leaves the stored rows as they are.
        if (!change) {
            AlertDialog.Builder alert = new AlertDialog.Builder(OrderEnterActivity.this);
            alert.setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?");
            alert.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // ORFICHE documents skip this cleanup. For the other types, each SLTRANS row
                    // for the document is removed together with the SERILOTN row its SLREF points
                    // to.
                    if (!doc.equals("ORFICHE")) {
                        try {
                            Cursor tmpDataRow;
                            tmpDataRow = TransferService.databaseadapter.getRecords("SLTRANS", "STFICHEREF=?", new String[]{String.valueOf(ficheref)});
                            if (tmpDataRow.moveToFirst()) {
                                do {
                                    TransferService.databaseadapter.execSQL("DELETE FROM SERILOTN WHERE LOGICALREF=" + tmpDataRow.getInt(tmpDataRow.getColumnIndex("SLREF")));
                                    TransferService.databaseadapter.execSQL("DELETE FROM SLTRANS WHERE LOGICALREF=" + tmpDataRow.getInt(tmpDataRow.getColumnIndex("LOGICALREF")));
                                } while (tmpDataRow.moveToNext());
                            }
                            tmpDataRow.close();
                        } catch (Exception e) {
                        }
                    }
                    // This runs even if the cleanup above threw, because that exception is
                    // swallowed.
                    TransferService.databaseadapter.tranDel(ficheref, Global.TableNames.valueOf(doc));
                    finish();
                }
            });
            alert.setNegativeButton("Hayır", null);
            alert.show();

        } else {
            finish();
        }

    }
    void setTradGrp() {
        // Java precedence groups this as (ORFICHE and trcode 1) or (not ORFICHE and trcode 7) or
        // trcode 8, so trcode 8 qualifies for every document type.
        if (doc.equals("ORFICHE") && tmpTrcode == 1 || !doc.equals("ORFICHE") && tmpTrcode == 7
                || tmpTrcode == 8) {
            String tmpTradingGrp;
            tmpTradingGrp = TransferService.databaseadapter.getStringValue(doc, "TRADINGGRP", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            Integer tmpGattrib = TransferService.databaseadapter.getIntValue("L_TRADGRP", "GATTRIB", "GCODE=?", new String[]{tmpTradingGrp});
            // A trading group whose GATTRIB is 1 forces VAT to 0 on every line of the document.
            // Totals are then recalculated from the changed lines.
            if (tmpGattrib == 1) {
                new Object() {
                    void Apply() {
                        Integer lref;
                        Cursor rows = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), new tableInfo(doc).getWherename() + "=?",
                                new String[]{String.valueOf(ficheref)});
                        if (rows.moveToFirst()) {
                            do {
                                try {
                                    lref = rows.getInt(rows.getColumnIndex("LOGICALREF"));
                                    TransferService.databaseadapter.execSQL("UPDATE " + new tableInfo(doc).getLineName() + " SET VAT=0 WHERE LOGICALREF="
                                            + lref);
                                } catch (Exception e) {
                                }
                            } while (rows.moveToNext());
                        }
                        rows.close();
                        totalView();
                    }
                }.Apply();
            }
        }

    }

    int ambarId = 0;
    int ambarGirisId = 0;

    boolean change;
    /**
     * Posts line quantities to stock totals (INVOICE and STFICHE only) and, for INVOICE, the net
     * total to the customer's account and its CLFLINE/PAYTRANS rows.
     */
    void carivestoktoplamkaydet() {

        if (doc.equals("INVOICE") || doc.equals("STFICHE")) {

            Double BelgeAmount;
            double dbAmount, descdbAmount;
            Short dbSourceIndex, dbDescIndex = null;
            dbSourceIndex = TransferService.databaseadapter.getShortValue(doc, "SOURCEINDEX", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            // Only trcode 25 has a destination warehouse. Its lines are posted twice: to
            // SOURCEINDEX with the type's IOCODE, and to DESTINDEX with IOCODE 2.
            if (tmpTrcode == 25) {
                dbDescIndex = TransferService.databaseadapter.getShortValue(doc, "DESTINDEX", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            }
            Cursor rows = TransferService.databaseadapter.getRecords("STLINE", new tableInfo(doc).getWherename() + "=?", new String[]{String.valueOf(ficheref)});
            if (rows.moveToFirst()) {
                do {
                    // Each line starts with a previous amount of 0. When editing, a line that has
                    // no entry in oldLineInfo is treated as new.
                    dbAmount = 0D;
                    descdbAmount = 0D;
                    try {
                        // Quantity in the main unit: the conversion factor from UINFO1/UINFO2
                        // times AMOUNT.
                        BelgeAmount = Utils.Lg_Convfact(rows.getDouble(rows.getColumnIndex("UINFO1")), rows.getDouble(rows.getColumnIndex("UINFO2"))) * rows.getDouble(rows.getColumnIndex("AMOUNT"));
                        if (change) {
                            for (miniClass mclass : oldLineInfo) {
                                if (mclass.Logicalref == rows.getInt(rows.getColumnIndex("LOGICALREF"))) {
                                    dbAmount = mclass.Amount;
                                    descdbAmount = mclass.Amount;
                                    break;
                                }
                            }
                            // If the warehouse changed, the old quantity is removed from the old
                            // warehouse, with a new amount of 0. The previous amount is then reset
                            // so the new warehouse receives the full quantity instead of only the
                            // difference.
                            if (dbSourceIndex != oldSourceIndex) {
                                TransferService.databaseadapter.Update_SlTrans(rows.getInt(rows.getColumnIndex("STOCKREF")), oldSourceIndex, (short) new trType(tmpTrcode).LineForIOCODE,
                                        0D, dbAmount, tmpTrcode, doc);
                                dbAmount = 0D;
                            }
                            if (tmpTrcode == 25 && dbDescIndex != oldDescIndex) {
                                TransferService.databaseadapter.Update_SlTrans(rows.getInt(rows.getColumnIndex("STOCKREF")), oldDescIndex, Short.valueOf("2"),
                                        0D, descdbAmount, tmpTrcode, doc);
                                descdbAmount = 0D;
                            }
                        }
                        // Update_SlTrans receives both the new and the previous quantity for the
                        // same stock and warehouse. Editing therefore posts against what was
                        // posted before.
                        TransferService.databaseadapter.Update_SlTrans(rows.getInt(rows.getColumnIndex("STOCKREF")),
                                dbSourceIndex,
                                (short) new trType(tmpTrcode).LineForIOCODE,
                                BelgeAmount, dbAmount
                                , tmpTrcode
                                , doc);
                        if (tmpTrcode == 25) {
                            TransferService.databaseadapter.Update_SlTrans(rows.getInt(rows.getColumnIndex("STOCKREF")), dbDescIndex, Short.valueOf("2"),
                                    BelgeAmount, descdbAmount
                                    , tmpTrcode
                                    , doc);
                        }
                    } catch (Exception ex) {
                    }
                } while (rows.moveToNext());
            }
            rows.close();
        }

        if (doc.equals("INVOICE")) {
            Double tmpDbTotal = TransferService.databaseadapter.getDoubleValue("INVOICE", "NETTOTAL", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            Short tmpBranch = TransferService.databaseadapter.getShortValue("INVOICE", "BRANCH", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            // The customer total is posted with the new NETTOTAL and the value kept in oldNet,
            // together with the document's sign and branch.
            TransferService.databaseadapter.Update_ClTrans(clcard_logicalref, new trType(tmpTrcode).Sign, tmpDbTotal, oldNet, tmpBranch);

            ContentValues updatedClf = new ContentValues();
            updatedClf.put("AMOUNT", tmpDbTotal);
            updatedClf.put("TRNET", tmpDbTotal);
            // MODULENR 4 selects the account and payment rows that belong to this invoice.
            TransferService.databaseadapter.update("CLFLINE", updatedClf, "SOURCEFREF=? AND MODULENR=?",
                    new String[]{String.valueOf(ficheref), String.valueOf(4)});

            ContentValues updatedPy = new ContentValues();
            updatedPy.put("TOTAL", tmpDbTotal);
            TransferService.databaseadapter.update("PAYTRANS", updatedPy, "FICHEREF=? AND MODULENR=?",
                    new String[]{String.valueOf(ficheref), String.valueOf(4)});

        }
    }

    private EditText editAciklama1;
    private EditText editAciklama2;
    private EditText editAciklama3;
    private EditText editAciklama4;
    private EditText editBelgeNo;
    private CheckBox cbOdemeli;
    private CheckBox cbRisk;

    BelgeDoviz Doviz;
    Short tmpTrcode;
    Integer recvref_ = 0;
    Integer shipinforef_ = 0;
    Short oldSourceIndex;
    /**
     * -1 is the initial destination warehouse, used when none was loaded.
     */
    Short oldDescIndex = -1;
    Double oldNet = Double.valueOf(0D);
    ArrayList<miniClass> oldLineInfo = new ArrayList<miniClass>();

    /**
     * Copies the lines saved by setLastDocument into the current document. This is allowed only
     * while the document has no lines yet.
     */
    void getLastDocument() {
        String callFileName;
        String jsonData;
        Short kaylineno_;
        kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
        if (kaylineno_ > 0) {
            Utils.makeText(OrderEnterActivity.this, "Yeni bir belge oluşturup tekrar deneyiniz !..");
        } else {
            // The name is built as doc_client_trcode.JSON, the same pattern setLastDocument uses.
            // The file is found only if clcard_logicalref and tmpTrcode equal the header's
            // CLIENTREF and TRCODE.
            callFileName = doc + "_" + clcard_logicalref + "_" + tmpTrcode + ".JSON";
            jsonData = Helper.readFromJSONFile(callFileName);
            if (jsonData == null) {
                Utils.makeText(OrderEnterActivity.this, "Kayıt mevcut değil !..");
            } else {
                Boolean avansBelge = false;
                // This local shadows the field of the same name. Only the local is passed to
                // LineEntry.
                Boolean belgePerakende = false;
                Date belgeTarihi = null;
                HashMap<String, Object> jStinfof = new HashMap<String, Object>();
                HashMap<String, Object> jItmunita;
                Integer Itemref;
                Double amount;
                trType trtype;
                Short _trcode = null;
                try {
                    _trcode = TransferService.databaseadapter.getShortValue(doc, "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                    // Trcode 7 or 2 marks the document as retail for line pricing.
                    if (_trcode == 7 || _trcode == 2) {
                        belgePerakende = true;
                    }
                    if (_trcode == 61) {
                        avansBelge = true;
                    }
                    Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                    if (orfice_cursor.moveToFirst()) {
                        try {
                            // If DATE_ cannot be parsed, belgeTarihi stays null and is passed that
                            // way to LineEntry.
                            belgeTarihi = new SimpleDateFormat("yyyy-MM-dd").parse(orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            Cursor cursor = TransferService.databaseadapter.getCursor("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF=" + orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                            if (cursor.moveToNext()) {
                                jStinfof.put("caricode", cursor.getString(0));
                                jStinfof.put("carispecode", cursor.getString(1));
                                // Paydefref takes the screen's odemeId, not a column from the
                                // selected CLCARD row.
                                jStinfof.put("Paydefref", odemeId);
                            }
                            cursor.close();
                        } catch (Exception ex) {
                        }
                    }
                    if (orfice_cursor != null) {
                        orfice_cursor.close();
                    }
                } catch (Exception ex) {
                }

                try {
                    JSONObject jObj = new JSONObject(jsonData);
                    JSONArray jArr = jObj.getJSONArray("LINES");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject obj = jArr.getJSONObject(i);
                        Log.e("aa", obj.get("STOCKREF") + " - " + obj.get("AMOUNT"));
                        Itemref = obj.getInt("STOCKREF");
                        amount = obj.getDouble("AMOUNT");

                        String getItemCode = TransferService.databaseadapter.getStringValue("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(Itemref)});

                        // Stock references whose item CODE is empty are skipped, so lines for such
                        // items are not restored.
                        if (getItemCode.isEmpty()) {

                        } else {
                            LineEntry lineentre = new LineEntry(Itemref,
                                    TransferService.databaseadapter.CyphCodeSelect(Integer.valueOf(1),
                                            Integer.valueOf(HomeActivity.userInfo.userId)),
                                    jStinfof,
                                    belgeTarihi, belgePerakende, doc,
                                    _trcode, null);
                            try {
                                JSONObject valInsUp = new JSONObject();
                                valInsUp.put("STOCKREF", lineentre.itemref);
                                valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                                // The line number is re-read before each insert, so every restored
                                // line gets the current maximum plus one.
                                kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
                                valInsUp.put(new tableInfo(doc).getLineNoName(), ++kaylineno_);

                                Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                                orfice_cursor.moveToFirst();
                                // The time column differs by type. INVOICE lines take FTIME from
                                // the header's TIME_, ORFICHE lines take TIME_, and STFICHE lines
                                // take FTIME from the header's FTIME.
                                if (doc.contains("INVOICE")) {
                                    valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));
                                } else if (doc.contains("ORFICHE")) {
                                    valInsUp.put("TIME_", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));
                                } else if (doc.contains("STFICHE")) {
                                    valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("FTIME")));
                                }
                                valInsUp.put("SALESMANREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("SALESMANREF")));
                                valInsUp.put("CLIENTREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                                valInsUp.put("LINETYPE", 0);
                                valInsUp.put("TRCODE", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                trtype = new trType(orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                valInsUp.put("IOCODE", trtype.LineForIOCODE);
                                valInsUp.put("DATE_", orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
                                orfice_cursor.close();
                                jItmunita = TransferService.databaseadapter.itmunita(lineentre.itemref, lineentre.unitlineref);
                                // The price from LineEntry is multiplied by the unit's conversion
                                // factor so that it matches the stored UINFO1/UINFO2.
                                lineentre.price = Utils.Lg_Convfact((Double) jItmunita.get("CONVFACT1"), (Double) jItmunita.get("CONVFACT2")) * lineentre.price;

                                valInsUp.put("AMOUNT", amount);
                                valInsUp.put("PRICE", lineentre.price);
                                // TOTAL is quantity times converted price; for example, 3 × 2.50
                                // gives 7.50.
                                valInsUp.put("TOTAL", amount * lineentre.price);
                                valInsUp.put("VAT", lineentre.sellvat);
                                valInsUp.put("USREF", lineentre.unitsetf);
                                valInsUp.put("UOMREF", lineentre.unitlineref);
                                valInsUp.put("UINFO1", jItmunita.get("CONVFACT1"));
                                valInsUp.put("UINFO2", jItmunita.get("CONVFACT2"));

                                valInsUp.put("VATINC", lineentre.vatinc);
                                valInsUp.put("STATUS", 1);
                                valInsUp.put("RECSTATUS", 1);

                                valInsUp.put("PRCURR", lineentre.prcurr);
                                valInsUp.put("PRPRICE", lineentre.prprice);
                                valInsUp.put("PRRATE", 0);
                                TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);

                            } catch (JSONException jsonex) {
                                jsonex.printStackTrace();
                            }

                        }
                    }
                    onRestart();
                } catch (JSONException e) {
                    Log.e("aa", ">>>>>>" + e.getMessage());
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Saves the stock reference and quantity of the document's lines to a JSON file so
     * getLastDocument can copy them into a later document for the same client and trcode.
     */
    void setLastDocument() {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        String FileName = new Object()
        {
            String CreateJSONFileName()
            {
                // If the header row is not found, the name falls back to doc + ".JSON", without
                // client or trcode.
                String FileName = doc;
                try {

                    Cursor tmpHead = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?",
                            new String[]{String.valueOf(ficheref)});
                    if (tmpHead.moveToFirst()) {
                        FileName += "_" + tmpHead.getInt(tmpHead.getColumnIndex("CLIENTREF"));
                        FileName += "_" + tmpHead.getInt(tmpHead.getColumnIndex("TRCODE"));
                    }
                    if (tmpHead != null) {
                        tmpHead.close();
                    }
                } catch (Exception ex) {
                }
                return FileName + ".JSON";
            }

        }.CreateJSONFileName();
        try {
            // The header fields in the file are written as 0. Only LINES is read back by
            // getLastDocument.
            jsonObj.put("CLIENTREF", 0);
            jsonObj.put("TRCODE", 0);
            jsonObj.put("GRPCODE", 0);

            // Only lines with LINETYPE 0 or 5 are saved.
            Cursor tmpLines = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(),
                    "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?",
                    new String[]{String.valueOf(ficheref)});

            if (tmpLines.moveToFirst()) {
                do {
                   try {
                        JSONObject pnObj = new JSONObject();
                       pnObj.put("STOCKREF", tmpLines.getInt(tmpLines.getColumnIndex("STOCKREF")));
                       pnObj.put("AMOUNT", tmpLines.getInt(tmpLines.getColumnIndex("AMOUNT")));
                       jsonArr.put(pnObj);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }

                } while (tmpLines.moveToNext());
            }
            if (tmpLines != null) {
                tmpLines.close();
            }
            jsonObj.put("LINES" , jsonArr);
            Helper.writeToJSONFile("Temps", FileName, jsonObj.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the header fields from the screen, the net totals of the linked rows, currency and
     * warehouse, then applies trading-group VAT and, when enabled, sales conditions.
     */
    void Kaydet() {
        // For a new document, the entered document number is stored in the BS_TERMINAL_WORKINFO
        // row matched by the numerator's message_num1. A failure here is swallowed and the save
        // continues.
        if (!change) {
            ContentValues valInsUp = new ContentValues();
            valInsUp.put(TransferService.databaseadapter.getWorkValueName(), editBelgeNo.getText().toString().trim());
            HashMap hvalue = TransferService.databaseadapter.getNumarator(doc, tmpTrcode);
            try {
                TransferService.databaseadapter.update("BS_TERMINAL_WORKINFO", valInsUp, "MESSAGE_NUM=?", new String[]{String.valueOf(Helper.toInt(hvalue.get("message_num1")))});
            } catch (Exception ex) {
            }
        }
        ContentValues updatedDoc = new ContentValues();
        updatedDoc.put("DOCODE", editBelgeNo.getText().toString().trim());
        updatedDoc.put("GENEXP1", editAciklama1.getText().toString().trim());
        updatedDoc.put("GENEXP2", editAciklama2.getText().toString().trim());
        updatedDoc.put("GENEXP3", editAciklama3.getText().toString().trim());
        updatedDoc.put("GENEXP4", editAciklama4.getText().toString().trim());
        updatedDoc.put("RECVREF", recvref_);
        updatedDoc.put("SHIPINFOREF", shipinforef_);
        if (doc.equals("ORFICHE")) {
            updatedDoc.put("WITHPAYTRANS", (cbOdemeli.isChecked() ? 1 : 0));
        }
        if (doc.equals("INVOICE")) {
            // The checkbox is inverted: checked stores AFFECTRISK 0, unchecked stores 1.
            updatedDoc.put("AFFECTRISK", (cbRisk.isChecked() ? 0 : 1));
        }
        TransferService.databaseadapter.update(doc, updatedDoc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

        ContentValues updatedClf = new ContentValues();
        // The account and payment rows of the document (MODULENR 4) get trNet rounded to
        // Global.getPenny().
        updatedClf.put("AMOUNT", Helper.RoundToNearest(Doviz.trNet ,Global.getPenny()));
        updatedClf.put("TRNET", Helper.RoundToNearest(Doviz.trNet, Global.getPenny()));
        TransferService.databaseadapter.update("CLFLINE", updatedClf, "SOURCEFREF=? AND MODULENR=?",
                new String[]{String.valueOf(ficheref), String.valueOf(4)});

        ContentValues updatedPy = new ContentValues();
        updatedPy.put("TOTAL", Helper.RoundToNearest(Doviz.trNet, Global.getPenny()));
        TransferService.databaseadapter.update("PAYTRANS", updatedPy, "FICHEREF=? AND MODULENR=?",
                new String[]{String.valueOf(ficheref), String.valueOf(4)});

        saveDoviz();

        // Warehouses are written only when one was chosen. An ambarId of 0 leaves the stored
        // source and destination unchanged.
        if (ambarId != 0) {
            TransferService.databaseadapter.setBrachSourceIndex(doc, ficheref, ambarId, ambarGirisId);
        }
        // This runs after the header update, so it reads the TRADINGGRP value from the database
        // rather than from the screen.
        setTradGrp();
        // Sales conditions are applied only when numerator value 77 contains "EVET".
        if ((TransferService.databaseadapter.getNumaratorNewValue(77)).contains("EVET")) {
            satisKosullari();
        }
    }
}
