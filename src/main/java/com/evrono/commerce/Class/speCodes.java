/*
 * Three codes carrying explicit values 0, 1 and 2, returned by getValue whatever the declaration
 * order.
 */
package com.evrono.commerce.Class;

public enum speCodes {

    Undefined(0),
    eItem(1),
    eCustomer(2);

    private final int value;
    speCodes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
