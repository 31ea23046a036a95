package com.evrono.commerce.EntiretyObjects;

import android.content.Context;

/**
 * Writes documents into the app's local database (TransferService.databaseadapter), in the form
 * of a data object with fields and lines.
 */
public class EntiretyApplication implements IEntiretyApplication {
    private final Context context;

    public EntiretyApplication(Context context) {
        this.context = context;
    }

    /**
     * The local database is already open for the signed-in user; there is nothing to log in to.
     */
    @Override
    public void LoginEx(String userName, String password, int firmNr, int periodNr, int option) {
    }

    @Override
    public IData NewDataObject(DataObjectType dataType) {
        return new DataObject(dataType);
    }

    /**
     * The local database stays open for the rest of the app; nothing to release.
     */
    @Override
    public void Close() {
    }
}
