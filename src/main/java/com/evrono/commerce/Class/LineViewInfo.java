package com.evrono.commerce.Class;

/**
 * A line of a document as the document screen lists it.
 */
public class LineViewInfo {
    public int logicalref;
    public int stockref;
    public int uomref;
    public int ordficheref;
    public int ordtransref;
    public short linetype;
    public short globtrans;
    public short calctype;
    public short lineNum;
    public double amount;
    public double price;
    public double total;
    public double discper;
    public double vat;
}
