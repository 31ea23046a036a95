package com.evrono.commerce.EntiretyObjects;

import com.evrono.commerce.Class.trType;
import com.evrono.commerce.TransferService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class DataObject implements IData {
    /**
     * Header values every line carries too, so that each line agrees with its header.
     */
    private static final String[] HEADER_ON_LINES = {"TRCODE", "DATE_", "FTIME", "CLIENTREF", "SALESMANREF", "SOURCEINDEX"};

    private final DataObjectType type;
    private DataObjectFields fields = new DataObjectFields();

    DataObject(DataObjectType type) {
        this.type = type;
    }

    @Override
    public void New() {
        fields = new DataObjectFields();
    }

    @Override
    public IDataFields DataFields() {
        return fields;
    }

    /**
     * The header goes into the type's table with the table's defaults for the fields not set.
     * Each field that holds lines writes them into the table of its name, numbered from 1, tied to
     * the header, with the header values above, the line IOCODE of the TRCODE and TOTAL = AMOUNT
     * x PRICE.
     */
    @Override
    public void Post() {
        Integer ref = TransferService.databaseadapter.defaultCreate(type.table, fields.values());
        fields.DBFieldByName("LOGICALREF").SetValue(ref);
        if (ref <= 0) {
            return;
        }

        Integer trcode = fields.DBFieldByName("TRCODE").AsInteger();
        for (Map.Entry<String, DataObjectField> entry : fields.fields.entrySet()) {
            if (entry.getValue().lines == null) {
                continue;
            }
            int lineNo = 0;
            for (DataObjectFields line : entry.getValue().lines.lines) {
                lineNo++;
                JSONObject vals = line.values();
                try {
                    vals.put(type.lineRefField, ref);
                    vals.put(type.lineNoField, lineNo);
                    for (String name : HEADER_ON_LINES) {
                        vals.putOpt(name, fields.valueOf(name));
                    }
                    if (trcode != null) {
                        vals.put("IOCODE", (int) new trType(trcode).LineForIOCODE);
                    }
                    vals.put("TOTAL", vals.optDouble("AMOUNT", 0) * vals.optDouble("PRICE", 0));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                TransferService.databaseadapter.insertSmart(entry.getKey(), vals);
            }
        }
    }
}
