package com.evrono.commerce.Class;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds one report row: the values are given in the order of the columns and are keyed by the
 * column names.
 */
public class LineInsert {
    List<columInfo> columInfos;
    Object[] values;

    public LineInsert(List<columInfo> columInfos, Object[] values) {
        this.columInfos = columInfos;
        this.values = values;
    }

    public JSONObject parse() {
        JSONObject row = new JSONObject();
        for (int i = 0; i < values.length; i++) {
            try {
                row.put(columInfos.get(i).name, values[i]);
            } catch (JSONException e) {
                Log.e("LineInsert", "parse: " + e.toString());
            }
        }
        return row;
    }
}
