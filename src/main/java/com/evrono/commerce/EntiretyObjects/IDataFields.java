package com.evrono.commerce.EntiretyObjects;

/**
 * The fields of a document or of one line; for a field's Lines(), also the list of lines.
 */
public interface IDataFields {
    IDataField DBFieldByName(String name);

    void AppendLine();

    IDataFields Get(int index);
}
