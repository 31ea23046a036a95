/*
 * Stores one sltrans record given in full to the constructor, which copies all fifteen values,
 * renaming slcode and slname to slCode and slName.
 */
package com.evrono.commerce.Class;

public class sltrans {

    public sltrans(int logicalref,int stficheref,int sttransref,int itemref,int slref,short sltype,
                   short slstate,double amount,String slcode,String slname,
                   int intransref,boolean yeni,int uomref,double uinfo1,double uinfo2)
    {
        this.logicalref=logicalref;
        this.stficheref=stficheref;
        this.sttransref=sttransref;
        this.itemref=itemref;
        this.slref=slref;
        this.sltype=sltype;
        this.slstate=slstate;
        this.amount=amount;
        this.slCode=slcode;
        this.slName=slname;
        this.intransref=intransref;
        this.yeni=yeni;
        this.uomref=uomref;
        this.uinfo1=uinfo1;
        this.uinfo2=uinfo2;
    }
    public int logicalref;
    /**
     * stficheref and itemref have package access only, so code outside com.evrono.commerce.Class
     * cannot read them directly; every other field is public.
     */
    int  stficheref;
    public int sttransref;
    int itemref;
    public int slref;
    public short sltype;
    public short slstate;
    public double amount;
    public String slCode;
    public String slName;
    public int intransref;
    public boolean  yeni;
    public int uomref;
    public double uinfo1;
    public double uinfo2;

}
