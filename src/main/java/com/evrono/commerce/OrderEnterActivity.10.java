package com.evrono.commerce;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evrono.commerce.Class.EvronoVerInfo;
import com.evrono.commerce.Class.tableInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback
{

    private boolean onSaveDown = false;

    /**
     * Each "Sistem" flag turns a check on, and the matching "Tamam" flag records that it passed.
     * KontrolluMalTamam starts true and is always required by gonder, even without a "Sistem"
     * flag.
     */
    boolean riskKontrolSistem = false, negKontrolSistem = false, belgeKontrolSistem = false, vadeKontrolSistem = false,
            riskKontrolTamam = false, negKontrolTamam = false, belgeKontrolTamam = false, KontrolluMalTamam = true,
            vadeKontrolTamam = false;

    eState estate;
    int ficheref;
    Short tmpTrcode;
    boolean iletildi = false;
    int ambarId = 0;
    String doc = null;

    private void negatifStokKontrol()
    {
        // With no lines (max line number 0) or no item lines, no query runs and gonder is not
        // called from here.
        Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
        if (kaylineno_ > 0)
        {
            String stockrefs = "";
            String[] sqltext =
                    { "" };
            try
            {
                Cursor NegStock = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(),
                        "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?",
                        new String[]
                        { String.valueOf(ficheref) });
                if (NegStock.moveToFirst())
                {
                    do
                    {
                        stockrefs += NegStock.getString(NegStock.getColumnIndex("STOCKREF")) + ",";
                    }
                    while (NegStock.moveToNext());
                }
                NegStock.close();
                if (stockrefs.length() > 0)
                {
                    // Drops the trailing comma, so "12,15," becomes "12,15" for the IN list below.
                    stockrefs = stockrefs.substring(0, stockrefs.lastIndexOf(','));
                }
            }
            catch (Exception e)
            {

            }

            if (stockrefs.length() > 0)
            {

                Short ambarNo = TransferService.databaseadapter.getShortValue("L_CAPIWHOUSE", "NR", "LOGICALREF=?",
                        new String[]
                        { String.valueOf(ambarId) });

                // The query text is kept in a one-element array because it is filled in after
                // declaration and the callback below reads it; a local captured by an anonymous
                // class must be effectively final.
                sqltext[0] = "SELECT ITEMS.LOGICALREF STOCKREF, INVDEF.NEGLEVELCTRL, %s FROM %s WITH (NOLOCK) "
                        + "LEFT OUTER JOIN %s WITH (NOLOCK) "
                        + "ON (GNTOTST.STOCKREF=ITEMS.LOGICALREF) AND (GNTOTST.INVENNO=" + ambarNo + ") "
                        + "LEFT OUTER JOIN %s WITH (NOLOCK) "
                        + "ON (INVDEF.ITEMREF=ITEMS.LOGICALREF) AND (INVDEF.INVENNO=" + ambarNo + ") "
                        + "WHERE (INVDEF.ITEMREF IN (" + stockrefs + ")) ";

                // The four %s slots are the ONHAND column, then the ITEMS, GNTOTST and INVDEF
                // sources, in that order. Remote stock is (ONHAND + TEMPOUT - TEMPIN) - RESERVED;
                // for example 10 + 2 - 3 - 4 gives 5.
                String sqlRemote = String.format(sqltext[0],
                        "ISNULL(((GNTOTST.ONHAND + GNTOTST.TEMPOUT)-GNTOTST.TEMPIN)+(GNTOTST.RESERVED * -1),0) ONHAND",
                        TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_ITEMS ITEMS",
                        TransferService.databaseadapter.getFirmDb() + ".dbo.LV_FFF_DD_GNTOTST GNTOTST",
                        TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_INVDEF INVDEF");

                // The remote result is read back from the local TEMP_GNTOTST table in the
                // callback.
                MyTask mytask = new MyTask(OrderEnterActivity.this, sqlRemote, "TEMP_GNTOTST", true);
                mytask.execute();

                mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete()
                {

                    @Override
                    public void setMyTaskComplete(boolean message)
                    {
                        if (message)
                        {
                            // NegStockStop returns true when sending must be blocked; only a false
                            // result marks the negative check as passed and retries gonder.
                            if (!new NegStockStop(OrderEnterActivity.this)
                                    .NegStockStop("SELECT * FROM " + "TEMP_GNTOTST"))
                            {
                                negKontrolTamam = true;
                                gonder();
                            }
                            else
                            {
                                Utils.makeText(OrderEnterActivity.this,
                                        "Negatife düşen Malzemeler var, Gönderim yapılamaz !.. ");
                                lazdapterStandart.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            // Remote query failed: fall back to local stock data if the user is allowed to
                            if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 36, 0))
                            {
                                // Local fallback uses the bare table names, drops the NOLOCK hints
                                // and swaps ISNULL for IFNULL for the local engine. Local ONHAND
                                // ignores temporary and reserved quantities.
                                String sqlLocal = String
                                        .format(sqltext[0], "ISNULL(GNTOTST.ONHAND,0) ONHAND", "ITEMS", "GNTOTST",
                                                "INVDEF")
                                        .replace("WITH (NOLOCK)", "").replace("ISNULL", "IFNULL");

                                if (!new NegStockStop(OrderEnterActivity.this).NegStockStop(sqlLocal))
                                {
                                    negKontrolTamam = true;
                                    gonder();
                                }
                                else
                                {
                                    Utils.makeText(OrderEnterActivity.this,
                                            "Negatife düşen Malzemeler var, Gönderim yapılamaz !.. ");
                                    lazdapterStandart.notifyDataSetChanged();
                                }
                            }
                            else
                            {
                                // Without right 36, an offline device cannot pass the negative
                                // stock check.
                                Utils.makeText(OrderEnterActivity.this,
                                        "Negatif stok kontrolü zorunludur, cihaz çevrimdışı !.. ");
                            }
                        }

                    }
                });
            }
        }
    }

    int clcard_logicalref;
    String clcard_definition_;

    private void anotherActivityOpen()
    {
        TextView etNet = (TextView) findViewById(R.id.etNet);
        String txtNet = etNet.getText().toString();

        // parseDouble throws NumberFormatException if etNet does not hold a number.
        Double faturaTutari = Double.parseDouble(txtNet);

        if (!change)
        {
            if (onSaveDown)
            {
                if (faturaTutari != 0)
                {
                    String nameTable = null;
                    Integer trcode = null;
                    byte yetki = 0;

                    // Payment type maps to table, TRCODE and right: 1 gives KSLINES/1/19, 2 and 3
                    // give CSROLL/1 or 2/20, 4 gives CLFICHE/70/18. Any other value, including 0,
                    // opens nothing.
                    if (OdemeTipi == 1)
                    {
                        nameTable = "KSLINES";
                        trcode = 1;
                        yetki = 19;
                    }
                    else if (OdemeTipi == 2 || OdemeTipi == 3)
                    {
                        nameTable = "CSROLL";
                        if (OdemeTipi == 2)
                            trcode = 1;
                        else
                            trcode = 2;
                        yetki = 20;
                    }
                    else if (OdemeTipi == 4)
                    {
                        nameTable = "CLFICHE";
                        trcode = 70;
                        yetki = 18;
                    }

                    if (nameTable != null)
                    {
                        if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, yetki, 0))
                        {
                            JSONObject vals = null;
                            try
                            {
                                vals = new JSONObject();
                                vals.put("TRCODE", trcode);
                                vals.put("CLIENTREF", clcard_logicalref);

                                vals.put("SALESMANREF", HomeActivity.userInfo.Id);

                                if (nameTable.equals("KSLINES"))
                                    vals.put("CYPHCODE", TransferService.databaseadapter
                                            .CyphCodeSelect(44, HomeActivity.userInfo.userId).replace("'", ""));

                                if (nameTable.equals("CLFICHE"))
                                    vals.put("CYPHCODE", TransferService.databaseadapter
                                            .CyphCodeSelect(44, HomeActivity.userInfo.userId).replace("'", ""));

                                // Cash and credit records take cypher code 44 and cheque rolls
                                // take 30; quotes are stripped from the code.
                                if (nameTable.equals("CSROLL"))
                                    vals.put("CYPHCODE", TransferService.databaseadapter
                                            .CyphCodeSelect(30, HomeActivity.userInfo.userId).toString().replace("'",
                                                    ""));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            if (nameTable.equals("KSLINES") || nameTable.equals("CLFICHE") || nameTable.equals("CSROLL"))
                            {
                                Integer heref = TransferService.databaseadapter.defaultCreate(nameTable, vals);
                                // A non-positive reference means no record was created, so no
                                // follow-up screen opens.
                                if (vals != null && heref > 0)
                                {
                                    Intent intent = null;

                                    if (nameTable.equals("KSLINES"))
                                        intent = new Intent(this.getApplicationContext(), CashActivity.class);

                                    if (nameTable.equals("CLFICHE"))
                                        intent = new Intent(this.getApplicationContext(), CrediActivity.class);

                                    if (nameTable.equals("CSROLL"))
                                        intent = new Intent(this.getApplicationContext(), CsrolActivity.class);

                                    intent.putExtra("clcard_logicalref", clcard_logicalref);
                                    intent.putExtra("clcard_definition_", clcard_definition_);
                                    intent.putExtra("FicheReference", heref);
                                    intent.putExtra("DOC", nameTable);
                                    intent.putExtra("faturadanTutar", faturaTutari);
                                    intent.putExtra("callInvoiceref", ficheref);
                                    intent.putExtra("riskKontrolSistem", riskKontrolSistem);

                                    startActivity(intent);
                                }
                            }
                        }
                        else
                        {
                            Utils.makeText(OrderEnterActivity.this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                        }
                    }
                }
            }
        }
    }

    private void gonder()
    {
        // Nothing is sent while the document has no line records.
        if (TransferService.databaseadapter.getLineRecFound(doc, ficheref))
        {
            boolean riskKontrolTamamDevam = true, negKontrolTamamDevam = true, belgeKontrolTamamDevam = true,
                    vadeKontrolTamamDevam = true;

            if (riskKontrolSistem)
            {
                if (!riskKontrolTamam)
                {
                    riskKontrolTamamDevam = false;
                }
            }
            if (negKontrolSistem)
            {
                if (!negKontrolTamam)
                {
                    negKontrolTamamDevam = false;
                }
            }
            if (belgeKontrolSistem)
            {
                if (!belgeKontrolTamam)
                {
                    belgeKontrolTamamDevam = false;
                }
            }
            if (vadeKontrolSistem)
            {
                if (!vadeKontrolTamam)
                {
                    vadeKontrolTamamDevam = false;
                }
            }
            // A check blocks sending only when it is enabled and has not passed.
            if (riskKontrolTamamDevam && negKontrolTamamDevam && belgeKontrolTamamDevam && KontrolluMalTamam
                    && vadeKontrolTamamDevam)
            {
                // Status 0 queues the document for automatic sending; -1 is used for every other
                // send type.
                TransferService.databaseadapter.insertTransfer(ficheref, doc,
                        TransferService.databaseadapter
                                .getSendType() == DataBaseAdapter.sendType.automatic ? 0 : -1);
                // Only invoices with TRCODE 7 or 8 get an e-document number, and only under
                // automatic sending. tmpTrcode must be non-null here because unboxing null throws.
                if ((TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic)
                        && (doc.equals("INVOICE")) && (tmpTrcode == 7 || tmpTrcode == 8))
                {
                    TransferService.databaseadapter.setEDocnumber(estate.eDevlet, ficheref);
                }
                setLastDocument();

                // finish() only marks the activity to close; the printing and payment steps below
                // still run in this call.
                finish();

                String tmpAutoPrint = TransferService.databaseadapter.getWorkValue(55);
                // Auto-print needs work value 55 equal to "EVET" and no payment type. TRCODE 1
                // counts only for ORFICHE documents, while 6, 7, 8, 25 and 64 count for any
                // document.
                if ((tmpAutoPrint.length() > 0) && (tmpAutoPrint.equals("EVET"))
                        && (((doc.contains("ORFICHE")) && tmpTrcode == 1) || (tmpTrcode == 6) || (tmpTrcode == 7)
                        || (tmpTrcode == 8) || (tmpTrcode == 25) || (tmpTrcode == 64)) && OdemeTipi == 0)
                {
                    Utils.print(this, doc, ficheref, 0, (short) 0);
                }
                // Runs after the transfer is queued, so the payment record refers to a saved
                // document.
                anotherActivityOpen();
            }
        }
    }

    boolean change;
    Short OdemeTipi = 0;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem register = menu.findItem(R.id.docSave);
        // Once the document has been sent, saving is no longer offered.
        if (iletildi)
            register.setVisible(false);

        MenuItem MenuorderService = menu.findItem(R.id.orderService);
        // The order service item appears only for ORFICHE, and only when the database release is
        // non-zero. doc must be set before the menu is built.
        if (!doc.equals("ORFICHE"))
        {
            MenuorderService.setVisible(false);
        }
        else
        {
            EvronoVerInfo barisdbVer = TransferService.databaseadapter.getEvronoDbVer();
            if (barisdbVer.release == 0)
                MenuorderService.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.order_enter, menu);

        // The control transfer item is shown only for STFICHE or INVOICE documents with TRCODE 1
        // or 8.
        if ((doc.contains("STFICHE") || doc.contains("INVOICE")) && (tmpTrcode == 1 || tmpTrcode == 8))
            menu.findItem(R.id.orderControlTransfer).setVisible(true);
        return true;
    }

    myAdapter lazdapterStandart;

}
