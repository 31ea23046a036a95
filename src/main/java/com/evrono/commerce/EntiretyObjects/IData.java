package com.evrono.commerce.EntiretyObjects;

public interface IData {
    /**
     * Starts a new, empty document.
     */
    void New();

    IDataFields DataFields();

    /**
     * Writes the document into the local database; afterwards the LOGICALREF field holds the new
     * header reference (-1 when the header could not be written).
     */
    void Post();
}
