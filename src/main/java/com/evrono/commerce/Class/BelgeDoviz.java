package com.evrono.commerce.Class;

/**
 * Currency values of a document: report currency rate and net, transaction currency type, rate
 * and net.
 */
public class BelgeDoviz {
    public double reportRate;
    public double reportNet;
    public short trCurr;
    public double trRate;
    public double trNet;

    /**
     * Clears the transaction currency values.
     */
    public void Reset() {
        trCurr = 0;
        trRate = 0;
        trNet = 0;
    }
}
