package com.evrono.commerce.Class;

/**
 * One discount of a line or of a document. type: 'E' free percentage, 'T' defined discount card
 * (DECARDS, found by its code adi), 'N' net amount given as netdiscamnt.
 */
public class Indirim {
    public Indirim(String adi, double discper, char type, double netdiscamnt) {
        this.adi = adi;
        this.discper = discper;
        this.type = type;
        this.netdiscamnt = netdiscamnt;
    }

    public String adi;
    public double discper;
    public char type;
    public double netdiscamnt;
}
