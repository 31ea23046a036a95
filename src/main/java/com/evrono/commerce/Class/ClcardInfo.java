/*
 * Holds one customer row in four public fields, which the constructor fills in a single call and
 * callers read directly.
 */
package com.evrono.commerce.Class;

/**
 * A row of the customer list.
 */
public class ClcardInfo {
    public ClcardInfo(int logicalref, String Definition_, String Code, String Addr1)
    {
        this.logicalref=logicalref;
        this.Definition_=Definition_;
        this.Code=Code;
        this.Addr1=Addr1;
    }
    public int logicalref;
    public String Definition_;
    public String Code;
    public String Addr1;
}
