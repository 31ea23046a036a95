/*
 * Increments the barcode-read counter on one line of the current document. It reads
 * NUMBEROFREADINGBARCODE for the line's LOGICALREF from the line table tableInfo names, adds one
 * and writes the new value back with a separate update on the same key.
 */
package com.evrono.commerce;

import android.content.ContentValues;

import com.evrono.commerce.Class.tableInfo;

/**
 * Increments the NUMBEROFREADINGBARCODE counter on a line when a barcode is
 * scanned.
 */
class ReadingBarcodeCounter {

    final OrderEnterActivity activity;

    ReadingBarcodeCounter(OrderEnterActivity activity) {
        this.activity = activity;
    }

    void add(Integer currLineId) {
        Integer readingBarcode = TransferService.databaseadapter
                .getIntValue(new tableInfo(activity.doc).getLineName(),
                        "NUMBEROFREADINGBARCODE", "LOGICALREF=?",
                        new String[]{
                                String.valueOf(currLineId)
                        });

        ContentValues vals = new ContentValues();
        // The prefix increment stores the new value, so a stored 2 becomes 3.
        vals.put("NUMBEROFREADINGBARCODE", ++readingBarcode);

        TransferService.databaseadapter.update(new tableInfo(activity.doc)
                        .getLineName(), vals, "LOGICALREF=?",
                new String[]{
                        String.valueOf(currLineId)
                });

    }
}
