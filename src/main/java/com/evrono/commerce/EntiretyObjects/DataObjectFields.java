/*
 * Keeps the fields of a document or a line by name, in insertion order, plus a list of line
 * records when it sits under a field's Lines(). values() turns the plain fields into the JSON that
 * Post writes.
 */
package com.evrono.commerce.EntiretyObjects;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DataObjectFields implements IDataFields {
    final LinkedHashMap<String, DataObjectField> fields = new LinkedHashMap<>();
    final List<DataObjectFields> lines = new ArrayList<>();

    /**
     * A field is made the first time it is named.
     */
    @Override
    public IDataField DBFieldByName(String name) {
        // Repeated names give back the same field, so a value set twice keeps only the last.
        DataObjectField field = fields.get(name);
        if (field == null) {
            field = new DataObjectField();
            fields.put(name, field);
        }
        return field;
    }

    @Override
    public void AppendLine() {
        // Each new line starts empty; Get reads it by 0-based index, though Post numbers lines
        // from 1.
        lines.add(new DataObjectFields());
    }

    @Override
    public IDataFields Get(int index) {
        return lines.get(index);
    }

    Object valueOf(String name) {
        DataObjectField field = fields.get(name);
        return field == null ? null : field.value;
    }

    /**
     * The column values of these fields; fields that hold lines are left out.
     */
    JSONObject values() {
        JSONObject vals = new JSONObject();
        try {
            for (Map.Entry<String, DataObjectField> entry : fields.entrySet()) {
                // Line-holding fields go to their own table in Post, not into this row.
                if (entry.getValue().lines == null) {
                    vals.put(entry.getKey(), entry.getValue().value);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return vals;
    }
}
