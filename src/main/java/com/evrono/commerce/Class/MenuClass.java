package com.evrono.commerce.Class;

/**
 * One entry of the menu tree: id, label, icon (drawable resource, 0 = none), parent id (0 = top
 * level) and, for entries that open a document, its table name and trcode ("" and 0 otherwise).
 */
public class MenuClass {
    private Integer id;
    private String explain;
    private int icon;
    private Integer masterId;
    private String tableName;
    private Integer trcode;

    public MenuClass(Integer id, String explain, int icon, Integer masterId, String tableName, Integer trcode) {
        this.id = id;
        this.explain = explain;
        this.icon = icon;
        this.masterId = masterId;
        this.tableName = tableName;
        this.trcode = trcode;
    }

    public Integer getId() {
        return id;
    }

    public String getExplain() {
        return explain;
    }

    public int getIcon() {
        return icon;
    }

    public Integer getMasterId() {
        return masterId;
    }

    public String getTableName() {
        return tableName;
    }

    public Integer getTrcode() {
        return trcode;
    }
}
