package com.evrono.commerce.Class;

/**
 * Version of the Evrono database.
 */
public class EvronoVerInfo {
    public EvronoVerInfo(int release)
    {
        this.release=release;
    }
    public int release;
}
