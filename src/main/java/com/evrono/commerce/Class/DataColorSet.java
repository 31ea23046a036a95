package com.evrono.commerce.Class;

/**
 * One pie chart slice: its colour as hex digits without "#", its value and its name.
 */
public class DataColorSet {
    private String color;
    private float dataValue;
    private String dataName;

    public DataColorSet(String color, float dataValue, String dataName) {
        this.color = color;
        this.dataValue = dataValue;
        this.dataName = dataName;
    }

    public String getColor() {
        return color;
    }

    public float getDataValue() {
        return dataValue;
    }

    public String getDataName() {
        return dataName;
    }
}
