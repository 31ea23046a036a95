/*
 * Copies outstanding order lines, downloaded into the ORFLINE_TEMPS table, into the current
 * document's line table once the download task reports success. For each temp row it skips lines
 * already linked to this fiche in STLINE and lines whose LINETYPE is not 0 or 5. It builds a
 * JSONObject from the temp row and the fiche header and passes it to insertSmart. After the loop
 * it calls activity.onRestart() through the OrfLineLoader that created the listener. A false
 * completion flag does nothing.
 */
package com.evrono.commerce;

import android.database.Cursor;

import com.evrono.commerce.Class.tableInfo;
import com.evrono.commerce.Class.trType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MyTask completion listener from {@code getOrfline}: when the
 * ORFLINE_TEMPS download completes it copies every line row into the lines
 * table (skipping ones already present) and then calls
 * {@code activity.onRestart()}.
 */
class OrfLineCompleteListener implements MyTask.OnTaskComplete {

    final OrfLineLoader loader;
    /**
     * When true, every copied line gets AMOUNT 0 (and so TOTAL 0) instead of the remaining
     * quantity WAIT.
     */
    final Boolean chkControl;

    OrfLineCompleteListener(OrfLineLoader loader, Boolean chkControl) {
        this.loader = loader;
        this.chkControl = chkControl;
    }

    @Override
    public void setMyTaskComplete(boolean message) {
        if (message) {
            /*
             *MyTask temp tablosu olusturma islemi sona erdikten sonra buraya gelecek.
             */

            Cursor rr = TransferService.databaseadapter
                    .getCursor("SELECT * FROM ORFLINE_TEMPS");
            if (rr.moveToFirst()) {
                do {
                    boolean ListedeVarmi = false;

                    // Looks for an existing STLINE row with this fiche, stock card, source order
                    // line and order fiche. A returned 0 is treated as no match, so the row gets
                    // copied.
                    Integer rowsId = TransferService.databaseadapter
                            .getIntValue("STLINE",
                                    "LOGICALREF",
                                    new tableInfo(loader.activity.doc).getWherename()
                                            + "=? AND STOCKREF=? AND ORDTRANSREF=? AND ORDFICHEREF=?",
                                    new String[]{
                                            String.valueOf(loader.activity.ficheref),
                                            String.valueOf(rr.getInt(rr.getColumnIndex("STOCKREF"))),
                                            String.valueOf(rr.getInt(rr.getColumnIndex("LOGICALREF"))),
                                            String.valueOf(rr.getInt(rr.getColumnIndex("ORDFICHEREF"))),
                                    });

                    if (rowsId != 0) {
                        ListedeVarmi = true;
                    }

                    if ((ListedeVarmi == false) &&
                            ((rr.getShort(rr.getColumnIndex("LINETYPE")) == 0) || (rr
                                    .getShort(rr.getColumnIndex("LINETYPE")) == 5))) {
                        // WAIT is AMOUNT minus SHIPPEDAMOUNT from the download query, the quantity
                        // still to ship.
                        double tmpWait = (double) (rr.getDouble(rr.getColumnIndex("WAIT")));
                        if (chkControl)
                            tmpWait = 0;
                        try {
                            JSONObject valInsUp = new JSONObject();

                            valInsUp.put("STOCKREF", rr.getInt(rr.getColumnIndex("STOCKREF")));
                            valInsUp.put(new tableInfo(loader.activity.doc).getWherename(),
                                    loader.activity.ficheref);//Temporary fiche id

                            // The new line number is getMaxRecord for this fiche plus one, cast to
                            // short. It is fetched again for every copied row.
                            Short kaylineno_ = TransferService.databaseadapter
                                    .getMaxRecord(loader.activity.doc, loader.activity.ficheref);
                            valInsUp.put(new tableInfo(loader.activity.doc).getLineNoName(),
                                    Short.valueOf((short) (kaylineno_ + 1)));


                            // The fiche header supplies time, salesman, client, trade code and
                            // date. If no header row is found, these keys are simply left out of
                            // the insert.
                            Cursor orfice_cursor = TransferService.databaseadapter.getRecords(
                                    loader.activity.doc, "LOGICALREF=?",
                                    new String[]{String.valueOf(loader.activity.ficheref)});
                            if (orfice_cursor.moveToFirst()) {
                                // The time column depends on the document name. INVOICE copies
                                // header TIME_ into FTIME, ORFICHE copies TIME_ into TIME_, and
                                // STFICHE copies FTIME into FTIME. INVOICE is tested first, so a
                                // name containing both INVOICE and ORFICHE is handled as an
                                // invoice.
                                if (loader.activity.doc.contains("INVOICE")) {
                                    valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));
                                } else if (loader.activity.doc.contains("ORFICHE")) {
                                    // DORESERVE is 1 only when work-info message 46 reads EVET
                                    // after trimming; any other text gives 0.
                                    boolean DORESERVE = TransferService.databaseadapter.getStringValue("BS_TERMINAL_WORKINFO",
                                            TransferService.databaseadapter.getWorkValueName(), "MESSAGE_NUM=?",
                                            new String[]{"46"}).trim().equals("EVET");

                                    valInsUp.put("DORESERVE", (DORESERVE ? 1 : 0));
                                    valInsUp.put("TIME_", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));

                                } else if (loader.activity.doc.contains("STFICHE")) {
                                    valInsUp.put("FTIME",
                                            orfice_cursor.getInt(orfice_cursor.getColumnIndex("FTIME")));
                                }

                                valInsUp.put("SALESMANREF",
                                        orfice_cursor.getInt(orfice_cursor.getColumnIndex("SALESMANREF")));
                                valInsUp.put("CLIENTREF",
                                        orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                                // LINETYPE is written as 0 even when the source line has type 5.
                                valInsUp.put("LINETYPE", 0);

                                valInsUp.put("TRCODE",
                                        orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                // IOCODE is taken from trType's LineForIOCODE for the header's
                                // TRCODE.
                                trType tmpTrtype = new trType(
                                        orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                valInsUp.put("IOCODE", tmpTrtype.LineForIOCODE);

                                valInsUp.put("DATE_",
                                        orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));

                            }
                            if (orfice_cursor != null)
                                orfice_cursor.close();

                            // TOTAL uses the amount actually written. For example, PRICE 12.5 with
                            // WAIT 4 gives 50, and with chkControl it gives 0.
                            valInsUp.put("AMOUNT", tmpWait);
                            valInsUp.put("PRICE", (double) rr.getDouble(rr.getColumnIndex("PRICE")));
                            valInsUp.put("TOTAL",
                                    (double) (rr.getDouble(rr.getColumnIndex("PRICE"))) * tmpWait);
                            valInsUp.put("VAT", (double) (rr.getDouble(rr.getColumnIndex("VAT"))));
                            valInsUp.put("USREF", rr.getInt(rr.getColumnIndex("USREF")));
                            valInsUp.put("UOMREF", rr.getInt(rr.getColumnIndex("UOMREF")));
                            valInsUp.put("UINFO1", (double) (rr.getDouble(rr.getColumnIndex("UINFO1"))));
                            valInsUp.put("UINFO2", (double) (rr.getDouble(rr.getColumnIndex("UINFO2"))));
                            valInsUp.put("STATUS", 1);
                            valInsUp.put("RECSTATUS", 1);
                            // ORDFICHEREF and ORDTRANSREF link the new line to its source order
                            // line. They are the same values the STLINE lookup above matches on.
                            valInsUp.put("ORDFICHEREF", rr.getInt(rr.getColumnIndex("ORDFICHEREF")));
                            valInsUp.put("ORDTRANSREF", rr.getInt(rr.getColumnIndex("LOGICALREF")));
                            valInsUp.put("VARIANTREF", rr.getInt(rr.getColumnIndex("VARIANTREF")));

                            TransferService.databaseadapter.insertSmart(new tableInfo(loader.activity.doc).getLineName(),
                                    valInsUp);
                        } catch (JSONException e) {
                            // A JSON error skips only this row; the loop continues with the next
                            // temp row.
                            e.printStackTrace();
                        }
                    }
                } while (rr.moveToNext());
            }
            if (rr != null)
                rr.close();


            // Runs once, after every temp row has been processed and the cursor is closed.
            loader.activity.onRestart();
        }
    }
}
