package com.evrono.commerce.Datatable;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * One row; it keeps its own cells, so it can be added to another table as it is.
 */
public class DataRow {
    private final LinkedHashMap<String, Column> values = new LinkedHashMap<>();

    DataRow(List<Column> columns) {
        for (Column column : columns) {
            values.put(column.getName(), column.copy());
        }
    }

    public Column ValueByName(String name) {
        return values.get(name);
    }
}
