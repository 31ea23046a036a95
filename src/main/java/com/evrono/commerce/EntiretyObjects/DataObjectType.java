package com.evrono.commerce.EntiretyObjects;

/**
 * The kinds of document a data object writes: the header table, and the columns that tie each
 * line to its header and number it.
 */
public enum DataObjectType {
    doSalesDispatch("STFICHE", "STFICHEREF", "STFICHELNNO");

    final String table;
    final String lineRefField;
    final String lineNoField;

    DataObjectType(String table, String lineRefField, String lineNoField) {
        this.table = table;
        this.lineRefField = lineRefField;
        this.lineNoField = lineNoField;
    }
}
