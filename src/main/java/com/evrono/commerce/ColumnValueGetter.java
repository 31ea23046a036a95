/*
 * Finds the table cell for a named column in a report row and keeps its trimmed text for getValue,
 * or an empty string when no column matches.
 */
package com.evrono.commerce;

import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.columInfo;

import java.util.List;

class ColumnValueGetter {
    String retValue;

    public ColumnValueGetter(List<columInfo> columInfos, String colName, TableRow tableRow) {
        this.retValue = "";
        for (int c = 0; c < columInfos.size(); c++) {
            if (columInfos.get(c).name.equals(colName)) {
                // Child 0 of a row is its number cell, so column c sits at child c+1; trim drops
                // the padding space added to each cell.
                this.retValue = ((TextView)tableRow.getChildAt(c+1)).getText().toString().trim();
                break;
            }
        }
    }

    String getValue() {
        return this.retValue;
    }
}
