/*
 * Two page sizes, a4 and a3, with ordinals 0 and 1 in that order.
 */
package com.evrono.commerce.Class;

public enum SayfaYapisi {
    a4,
    a3
}
