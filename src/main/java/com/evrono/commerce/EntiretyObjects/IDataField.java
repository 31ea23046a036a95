package com.evrono.commerce.EntiretyObjects;

public interface IDataField {
    void SetValue(Object value);

    Integer AsInteger();

    /**
     * The lines held under this field; they are written into the table of the field's name.
     */
    IDataFields Lines();
}
