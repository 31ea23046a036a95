package com.evrono.commerce.Class;

/**
 * A read barcode and the amount that goes with it.
 */
public class barcodeInfo {
    public barcodeInfo(String barcode, Double amount)
    {
        this.barcode=barcode;
        this.amount=amount;
    }
    private String barcode;
    private Double amount;

    public String getBarcode() {
        return barcode;
    }

    public Double getAmount() {
        return amount;
    }
}
