package com.evrono.commerce.Class;

/**
 * An entry of a spinner list: the record reference and its text. toString() is what the spinner
 * shows.
 */
public class Kart {
    public Kart(int ID, String NAME)
    {
        this.ID=ID;
        this.NAME=NAME;
    }
    private int ID;
    private String NAME;

    public int getID() {
        return ID;
    }

    public String getNAME() {
        return NAME;
    }

    @Override
    public String toString() {
        return NAME;
    }
}
