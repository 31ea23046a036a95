/*
 * Session entry point: log in, create typed data objects, close.
 */
package com.evrono.commerce.EntiretyObjects;

public interface IEntiretyApplication {
    void LoginEx(String userName, String password, int firmNr, int periodNr, int option);

    IData NewDataObject(DataObjectType dataType);

    void Close();
}
