/*
 * Pairs an Integer id, stored as Logicalref, with a Double amount passed as miktar.
 */
package com.evrono.commerce.Class;

public class miniClass {

    public miniClass(Integer id,Double miktar)
    {
        Logicalref=id;
        Amount=miktar;
    }
    public Integer  Logicalref;
    public Double      Amount;
}
