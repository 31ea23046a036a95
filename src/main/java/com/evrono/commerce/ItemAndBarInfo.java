package com.evrono.commerce;

/**
 * Item, unit line and variant references found for a barcode.
 */
class ItemAndBarInfo {


    final OrderEnterActivity activity;
    public Integer itemref;
    public Integer barcode_unitlineref;
    public Integer barcode_variantref;

    /**
     * All refs start at 0, which callers receive when the barcode is not found.
     */
    ItemAndBarInfo(OrderEnterActivity activity) {
        this.activity = activity;
        itemref = 0;
        barcode_unitlineref = 0;
        barcode_variantref = 0;
    }
}
