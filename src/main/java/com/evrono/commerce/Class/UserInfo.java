/*
 * Holds user settings; strings start empty rather than null, and Numberofpennies starts at 2.
 */
package com.evrono.commerce.Class;

public class UserInfo {
    public UserInfo() {}
    public int Id=0;
    public String Code="";
    public int userId=0;
    public String CyphCode="";
    public int Position=0;
    public byte Numberofpennies=2;
}
