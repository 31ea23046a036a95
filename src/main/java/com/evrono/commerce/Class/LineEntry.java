package com.evrono.commerce.Class;

import android.database.Cursor;

import com.evrono.commerce.DataBaseAdapter;
import com.evrono.commerce.Helper;
import com.evrono.commerce.TransferService;
import com.evrono.commerce.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The default values of a new document line for an item: price, VAT, VAT-included flag, unit set,
 * unit, currency price and tracking type, plus the item's units.
 */
public class LineEntry {
    public int itemref;
    private String cyphCode;
    private HashMap<String, Object> clientMap;
    private Date docDate;
    private Boolean retail;
    private String doc;
    private Short trcode;
    private Integer barcodeUnitlineref;

    /**
     * Price of one main unit in local currency; the callers multiply it by the factor of the
     * line's unit.
     */
    public double price;
    public double sellvat;
    public int vatinc;
    public int unitsetf;
    public Integer unitlineref;
    /**
     * Currency of the price card (160 TL) and the price in it, per main unit.
     */
    public int prcurr;
    public double prprice;
    public int tracktype;
    public List<unitInfo> unitInfos = new ArrayList<unitInfo>();

    /**
     * For an existing line: the caller fills the line values, this loads the item's units.
     */
    public LineEntry(int itemref) {
        this.itemref = itemref;
        loadUnitInfos();
    }

    /**
     * For a new line: clientMap carries "caricode", "carispecode" and "Paydefref"; docDate and
     * trcode may be null; barcodeUnitlineref (null or 0 = none) is the unit read from a barcode.
     */
    public LineEntry(int itemref, String cyphCode, HashMap<String, Object> clientMap, Date docDate,
                     Boolean retail, String doc, Short trcode, Integer barcodeUnitlineref) {
        this.itemref = itemref;
        this.cyphCode = cyphCode;
        this.clientMap = clientMap;
        this.docDate = docDate;
        this.retail = retail;
        this.doc = doc;
        this.trcode = trcode;
        this.barcodeUnitlineref = barcodeUnitlineref;
        loadUnitInfos();
        calculate();
    }

    /**
     * The item's units (ITMUNITA with the unit line's code) in line order.
     */
    private void loadUnitInfos() {
        Cursor c = TransferService.databaseadapter.rawQuery("SELECT A.UNITLINEREF, L.CODE, A.LINENR, A.CONVFACT1, A.CONVFACT2"
                + " FROM ITMUNITA A INNER JOIN UNITSETL L ON L.LOGICALREF=A.UNITLINEREF WHERE A.ITEMREF=? ORDER BY A.LINENR",
                new String[]{String.valueOf(itemref)});
        while (c.moveToNext())
            unitInfos.add(new unitInfo(c.getInt(0), c.getString(1), c.getInt(2), c.getDouble(3), c.getDouble(4)));
        c.close();
    }

    /**
     * A purchase document takes purchase prices (PTYPE 1) and the purchase VAT: purchase orders
     * (ORFICHE 2) and purchase invoices and slips with their returns (1, 6). Every other document
     * takes sales prices (PTYPE 2) and the sales VAT, the retail one for a retail document.
     */
    private boolean isPurchase() {
        if (doc == null || trcode == null)
            return false;
        if (doc.equals("ORFICHE"))
            return trcode == 2;
        return trcode == 1 || trcode == 6;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    /**
     * A code pattern of a price card matches when it is empty, or equals the value, or (with a
     * '*') the value starts with the pattern without its stars.
     */
    private static boolean matches(String pattern, String value) {
        if (pattern.length() == 0)
            return true;
        if (pattern.indexOf('*') >= 0)
            return value.startsWith(pattern.replace("*", ""));
        return pattern.equals(value);
    }

    private void calculate() {
        Cursor item = TransferService.databaseadapter.rawQuery("SELECT TRACKTYPE, UNITSETREF, VAT, SELLVAT, SELLPRVAT FROM ITEMS WHERE LOGICALREF=?",
                new String[]{String.valueOf(itemref)});
        if (item.moveToFirst()) {
            tracktype = item.getInt(0);
            unitsetf = item.getInt(1);
            if (isPurchase())
                sellvat = item.getDouble(2);
            else
                sellvat = (retail != null && retail) ? item.getDouble(4) : item.getDouble(3);
        }
        item.close();

        unitlineref = unitInfos.size() != 0 ? unitInfos.get(0).logicalref : Integer.valueOf(0);
        if (barcodeUnitlineref != null && barcodeUnitlineref != 0)
            unitlineref = barcodeUnitlineref;

        HashMap<String, Object> client = clientMap != null ? clientMap : new HashMap<String, Object>();
        String clientCode = text(client.get("caricode"));
        String clientSpecode = text(client.get("carispecode"));
        int paydefref = Helper.toInt(client.get("Paydefref"));
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(docDate != null ? docDate : new Date());
        String priority = TransferService.databaseadapter.getWorkValue(isPurchase() ? 29 : 27);

        String sql = "SELECT PRICE, CURRENCY, INCVAT, UOMREF, CLIENTCODE, CLSPECODE, PAYPLANREF, PRIORITY FROM PRCLIST"
                + " WHERE CARDREF=? AND PTYPE=? AND ACTIVE=0 AND substr(BEGDATE,1,10)<=? AND (ENDDATE='' OR substr(ENDDATE,1,10)>=?)";
        List<String> args = new ArrayList<String>(Arrays.asList(String.valueOf(itemref), isPurchase() ? "1" : "2", day, day));
        if (cyphCode != null && cyphCode.trim().length() != 0)
            sql += " AND (CYPHCODE='' OR CYPHCODE IN (" + DataBaseAdapter.cyphCodeArgs(cyphCode, args) + "))";
        Cursor c = TransferService.databaseadapter.rawQuery(sql + " ORDER BY ORDERNR, LOGICALREF", args.toArray(new String[0]));
        // The most specific card wins: customer code before customer special code before payment
        // plan before unit; among equals the priority of work value 27 (29 for purchases), then
        // the card order.
        int best = -1;
        while (c.moveToNext()) {
            String cardClient = text(c.getString(4));
            String cardSpecode = text(c.getString(5));
            int cardPayplan = c.getInt(6);
            int cardUnit = c.getInt(3);
            if (!matches(cardClient, clientCode) || !matches(cardSpecode, clientSpecode)
                    || (cardPayplan != 0 && cardPayplan != paydefref))
                continue;
            int score = (cardClient.length() != 0 ? 16 : 0) + (cardSpecode.length() != 0 ? 8 : 0)
                    + (cardPayplan != 0 ? 4 : 0) + (cardUnit == unitlineref ? 2 : 0)
                    + (priority.length() != 0 && priority.equals(String.valueOf(c.getInt(7))) ? 1 : 0);
            if (score <= best)
                continue;
            best = score;
            double factor = 1;
            for (unitInfo unit : unitInfos)
                if (unit.logicalref == cardUnit)
                    factor = Utils.Lg_Convfact(unit.convcact1, unit.convcact2);
            prcurr = c.getInt(1) == 0 ? 160 : c.getInt(1);
            prprice = c.getDouble(0) / factor;
            vatinc = c.getInt(2);
        }
        c.close();

        price = prprice;
        if (best >= 0 && prcurr != 160) {
            Double rate = TransferService.databaseadapter.getDailyExchanges((short) prcurr, DataBaseAdapter.parseDate(day + " 00:00:00", Global.dateFormat.def));
            if (rate != null && rate != 0)
                price = Helper.RoundToNearest(prprice * rate, 4);
        }
        if (best < 0)
            prcurr = 160;
    }
}
