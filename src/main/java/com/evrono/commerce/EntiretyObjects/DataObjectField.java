/*
 * Holds one document field: a raw value, or, once Lines() is first called, its list of line
 * records.
 */
package com.evrono.commerce.EntiretyObjects;

class DataObjectField implements IDataField {
    Object value;
    DataObjectFields lines;

    @Override
    public void SetValue(Object value) {
        this.value = value;
    }

    @Override
    public Integer AsInteger() {
        return value == null ? null : ((Number) value).intValue();
    }

    @Override
    public IDataFields Lines() {
        // Once non-null, values() and Post treat this field as lines.
        if (lines == null) {
            lines = new DataObjectFields();
        }
        return lines;
    }
}
