package com.evrono.commerce.Class;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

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

    public double price;
    public double sellvat;
    public int vatinc;
    public int unitsetf;
    public Integer unitlineref;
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
        calculate();
    }

    private void loadUnitInfos() {
        throw new UnsupportedOperationException("LineEntry.unitInfos");
    }

    private void calculate() {
        throw new UnsupportedOperationException("LineEntry.<init>");
    }
}
