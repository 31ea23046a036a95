/*
 * Holds one unit with its two conversion factors; toString returns code alone, so anything that
 * renders the object as text shows just the unit code.
 */
package com.evrono.commerce.Class;

public class unitInfo {
    public unitInfo(Integer logicalref,String code,Integer linenr,Double convcact1,Double convcact2)
    {
        this.logicalref=logicalref;
        this.code=code;
        this.linenr=linenr;
        this.convcact1=convcact1;
        this.convcact2=convcact2;
    }
    public Integer logicalref;
    public String code    ;
    public Integer linenr ;
    public Double convcact1;
    public Double convcact2;
@Override
public String toString()
{
        return  code;
}
}
