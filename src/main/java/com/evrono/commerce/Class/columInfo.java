/*
 * Describes one display column (label, field name, width, alignment and data type), all set in the
 * constructor; width is boxed and may be null.
 */
package com.evrono.commerce.Class;

public class columInfo {
    public columInfo(String dispName,String name,Integer width,boolean rightjustify,String datatype)
    {
        this.dispName=dispName;
        this.name=name;
        this.width=width;
        this.rightjustify=rightjustify;
        this.datatype=datatype;
    }
    public String  name;
    public String  dispName;
    public String  datatype;
    public Integer width;
    public boolean rightjustify;
}
