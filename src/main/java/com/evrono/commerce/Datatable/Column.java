package com.evrono.commerce.Datatable;

/**
 * A named, typed cell. A table holds its columns as a design; each new row gets its own copy of
 * them, and the copy keeps the row's value. Types: 1 int, 2 double, 3 String.
 */
public class Column {
    private final String name;
    private final int type;
    private Object value;

    public Column(String name, int type) {
        this.name = name;
        this.type = type;
        this.value = emptyValue(type);
    }

    /**
     * A new cell holds 0, 0.0 or "" by its type, never null, so that unset values can be read.
     */
    private static Object emptyValue(int type) {
        switch (type) {
            case 1:
                return 0;
            case 2:
                return 0.0;
            default:
                return "";
        }
    }

    Column copy() {
        return new Column(name, type);
    }

    String getName() {
        return name;
    }

    /**
     * Stores the value as the column's type: a number goes to Integer (type 1) or Double (type 2),
     * anything goes to its text for type 3.
     */
    public void SetValue(Object value) {
        if (value == null) {
            this.value = null;
        } else if (type == 1) {
            this.value = ((Number) value).intValue();
        } else if (type == 2) {
            this.value = ((Number) value).doubleValue();
        } else {
            this.value = value.toString();
        }
    }

    public Integer AsInteger() {
        return value == null ? null : ((Number) value).intValue();
    }

    public double AsFloat() {
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    public String AsString() {
        return value == null ? null : value.toString();
    }
}
