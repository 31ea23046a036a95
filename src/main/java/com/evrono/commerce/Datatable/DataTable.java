package com.evrono.commerce.Datatable;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory table: a column design and a list of rows.
 */
public class DataTable {
    private final String name;
    private final List<Column> columns = new ArrayList<>();
    private final List<DataRow> rows = new ArrayList<>();

    public DataTable(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public void AddColumn(Column column) {
        columns.add(column);
    }

    /**
     * A new row with the table's columns at their empty values; it is not in the table until
     * AddRow.
     */
    public DataRow NewRow() {
        return new DataRow(columns);
    }

    public void AddRow(DataRow row) {
        rows.add(row);
    }

    public List<DataRow> getRows() {
        return rows;
    }

    public DataRow getRow(int index) {
        return rows.get(index);
    }

    public int getRowCount() {
        return rows.size();
    }

    public void Remove(DataRow row) {
        rows.remove(row);
    }

    /**
     * The highest LOGICALREF among the rows, 0 when there is none.
     */
    public int MaxLogicalref() {
        int max = 0;
        for (DataRow row : rows) {
            Integer ref = row.ValueByName("LOGICALREF").AsInteger();
            if (ref != null && ref > max) {
                max = ref;
            }
        }
        return max;
    }

    public void Clear() {
        rows.clear();
    }
}
