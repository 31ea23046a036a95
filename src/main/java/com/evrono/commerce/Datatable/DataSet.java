package com.evrono.commerce.Datatable;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of in-memory tables, found by name.
 */
public class DataSet {
    private final List<DataTable> tables = new ArrayList<>();

    public void Add(DataTable table) {
        tables.add(table);
    }

    /**
     * The table with this name, or null.
     */
    public DataTable Tables(String name) {
        for (DataTable table : tables) {
            if (table.getName().equals(name)) {
                return table;
            }
        }
        return null;
    }
}
