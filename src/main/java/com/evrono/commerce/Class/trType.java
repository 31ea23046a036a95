/*
 * Turns a numeric transaction code into a fixed set of byte codes: group, fiche and line IO codes,
 * a related line code, a sign and a cost-type flag. Each code is tested by its own if, and an
 * unmatched code leaves every field at its default 0.
 */
package com.evrono.commerce.Class;

public class trType {

    /**
     * Example: trCode 6 gives GRPCODE 1, TRCODE 6, FicheForIOCODE 3, LineForIOCODE 4,
     * ClflineTrcode 36, Sign 0, RetCostType 1. For codes 1, 2, 3, 6, 7 and 8, ClflineTrcode is
     * trCode plus 30, and only 1, 2 and 3 set Sign 1. Across all branches, FicheForIOCODE 3 always
     * pairs with LineForIOCODE 4, 1 with 1, 2 with 3 and 0 with 0.
     */
    public trType(int trCode)
    {
        // Sets the group, fiche and line codes for the given transaction code
        if(trCode==8)
        {
            GRPCODE=2;
            TRCODE=8;
            FicheForIOCODE=3;
            LineForIOCODE=4;
            ClflineTrcode=38;
            Sign=0;
        }
        if(trCode==3)
        {
            GRPCODE=2;
            TRCODE=3;
            FicheForIOCODE=1;
            LineForIOCODE=1;
            ClflineTrcode=33;
            Sign=1;
            RetCostType=1;
        }

        if(trCode==7)
        {
            GRPCODE=2;
            TRCODE=7;
            FicheForIOCODE=3;
            LineForIOCODE=4;
            ClflineTrcode=37;
            Sign=0;
        }
        if(trCode==2)
        {
            GRPCODE=2;
            TRCODE=2;
            FicheForIOCODE=1;
            LineForIOCODE=1;
            ClflineTrcode=32;
            Sign=1;
            RetCostType=1;
        }
        if(trCode==1)
        {
            GRPCODE=1;
            TRCODE=1;
            FicheForIOCODE=1;
            LineForIOCODE=1;
            ClflineTrcode=31;
            Sign=1;
        }
        if(trCode==6)
        {
            GRPCODE=1;
            TRCODE=6;
            FicheForIOCODE=3;
            LineForIOCODE=4;
            ClflineTrcode=36;
            Sign=0;
            RetCostType=1;
        }
        // No branch from here on sets ClflineTrcode, Sign or RetCostType, so those stay 0 for
        // these codes.
        if(trCode==26)
        {
            GRPCODE=1;
            TRCODE=26;
            FicheForIOCODE=1;
            LineForIOCODE=1;
        }
        if(trCode==25)
        {
            GRPCODE=3;
            TRCODE=25;
            FicheForIOCODE=2;
            LineForIOCODE=3;
        }
        if(trCode==50)
        {
            GRPCODE=3;
            TRCODE=50;
            FicheForIOCODE=1;
            LineForIOCODE=1;
        }
        if(trCode==51)
        {
            GRPCODE=3;
            TRCODE=51;
            FicheForIOCODE=3;
            LineForIOCODE=4;
        }
        if(trCode==61)
        {
            GRPCODE=0;
            TRCODE=61;
            FicheForIOCODE=0;
            LineForIOCODE=0;
        }
        if(trCode==62)
        {
            GRPCODE=0;
            TRCODE=62;
            FicheForIOCODE=0;
            LineForIOCODE=0;
        }

        if(trCode==64)
        {
            GRPCODE=0;
            TRCODE=64;
            FicheForIOCODE=0;
            LineForIOCODE=0;
        }
        if(trCode==11)
        {
            GRPCODE=3;
            TRCODE=11;
            FicheForIOCODE=3;
            LineForIOCODE=4;

        }
        if(trCode==12)
        {
            GRPCODE=3;
            TRCODE=12;
            FicheForIOCODE=3;
            LineForIOCODE=4;
        }
        if(trCode==13)
        {
            GRPCODE=3;
            TRCODE=13;
            FicheForIOCODE=1;
            LineForIOCODE=1;
        }
    }
    /**
     * Defaults of 0 are set before the constructor body runs, so fields no branch touches read 0;
     * each field is a byte and holds -128 to 127.
     */
    public byte GRPCODE=0;
    public byte TRCODE=0;
    public byte FicheForIOCODE=0;
    public byte LineForIOCODE=0;
    public byte ClflineTrcode=0;
    public byte Sign=0;
    public byte RetCostType=0;
}
