package com.evrono.commerce.Class;

/**
 * A row of the item list. Amount is the quantity entered on the row and chBox its check box.
 */
public class ItemsInfo {
    public int logicalref;
    public String code;
    public String name;
    public String name3;
    public boolean chBox;
    public double Amount;

    public String getCode() {
        return code;
    }

    public String getName3() {
        return name3;
    }
}
