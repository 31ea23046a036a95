/*
 * Looks up a barcode with TransferService.databaseadapter.searchBarcode and copies ITEMREF,
 * UNITLINEREF and VARIANTREF from the first matching row into a new ItemAndBarInfo. When no row
 * matches, or any exception is thrown, the caller gets that object with its zero defaults.
 */
package com.evrono.commerce;

import android.database.Cursor;

/**
 * Reads the item, unit line and variant references of a barcode from the local DB.
 */
class ItemAndBarInfoReader {

    final OrderEnterActivity activity;

    ItemAndBarInfoReader(OrderEnterActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("ConstantConditions")
	public ItemAndBarInfo getInfo(String tmpBarcode) {

        ItemAndBarInfo itemInfo_ = new ItemAndBarInfo(activity);
        try {

            Cursor tmpBarcursor = TransferService.databaseadapter.searchBarcode(tmpBarcode);
            // Only the first row is read; any further rows for the same barcode are ignored.
            if (tmpBarcursor.moveToFirst()) {
                itemInfo_.itemref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("ITEMREF"));
                itemInfo_.barcode_unitlineref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("UNITLINEREF"));
                itemInfo_.barcode_variantref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("VARIANTREF"));
            }

            if (tmpBarcursor != null) tmpBarcursor.close();

        } catch (Exception ex) {
        }

        return itemInfo_;
    }


}
