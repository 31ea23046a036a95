/*
 * Pairs a column name with its type string, both set by the constructor.
 */
package com.evrono.commerce.Class;

public class tableDesign {
    public tableDesign(String columnName, String columnType)
    {
        this.columnName=columnName;
        this.columnType=columnType;
    }
    public String columnName;
    public String columnType;
}
