/*
 * Carries one price row: the constructor copies eleven reference, code and price values, while the
 * E-prefixed Boolean flags and COUNT are not constructor arguments and start at false and 0.
 */
package com.evrono.commerce.Class;

public class PrcList {

    public PrcList(int LOGICALREF, Integer PAYPLANREF, Integer UOMREF,
                   Integer CURRENCY, Short PRIORITY, Short ORDERNR,
                   Short INCVAT, String CLSPECODE, String CLCYPHCODE,
                   String CLIENTCODE, Double PRICE) {
        this.LOGICALREF  = LOGICALREF;
        this.PAYPLANREF  = PAYPLANREF;
        this.UOMREF      = UOMREF;
        this.CURRENCY    = CURRENCY;
        this.PRIORITY    = PRIORITY;
        this.ORDERNR     = ORDERNR;
        this.INCVAT      = INCVAT;
        this.CLSPECODE   = CLSPECODE;
        this.CLCYPHCODE  = CLCYPHCODE;
        this.CLIENTCODE  = CLIENTCODE;
        this.PRICE       = PRICE;
    }
    /**
     * Field initializers run before the constructor body in Java, so these defaults hold however
     * the fields are ordered in the file; callers change them afterwards.
     */
    public Boolean  ECLSPECODE   = false;
    public Boolean  ECLCYPHCODE  = false;
    public Boolean  ECLIENTCODE  = false;
    public Boolean  EPAYPLANREF  = false;
    public Boolean  EUOMREF      = false;
    public Integer  COUNT        = 0;
    public Integer  LOGICALREF  ;
    public Integer  PAYPLANREF ;
    public Integer  UOMREF     ;
    public Integer  CURRENCY   ;
    public Short    PRIORITY    ;
    public Short    ORDERNR     ;
    public Short    INCVAT      ;
    public String   CLSPECODE   ;
    public String   CLCYPHCODE  ;
    public String   CLIENTCODE  ;
    public Double   PRICE       ;
}
