/*
 * Writes a value into the cell of a named column in a report row, and does nothing when no column
 * has that name.
 */
package com.evrono.commerce;

import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.columInfo;

import java.util.List;

class ColumnValueSetter {
    public ColumnValueSetter(List<columInfo> columInfos, String colName, TableRow tableRow, Object Value) {
        // Column c is child c+1 because child 0 holds the row number; the appended space matches
        // how table cells are first written.
        for (int c = 0; c < columInfos.size(); c++) {
            if (columInfos.get(c).name.equals(colName)) {
                ((TextView)tableRow.getChildAt(c+1)).setText(Value + " ");
                break;
            }
        }
    }
}
