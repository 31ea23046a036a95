/*
 * Two page orientations, Vertical and Horizontal, with ordinals 0 and 1.
 */
package com.evrono.commerce.Class;

public enum PrintOrientation {
    Vertical,
    Horizontal
}
