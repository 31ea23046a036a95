package com.evrono.commerce.Class;

/**
 * The document a menu entry opens: its table name and trcode, "" and 0 when the entry opens no
 * document or the id is unknown.
 */
public class MenuInfo {
    private String tableName = "";
    private Integer trcode = 0;

    public MenuInfo(Integer menuId) {
        MenuClass menu = new IconClass().getMenu(menuId);
        if (menu != null) {
            tableName = menu.getTableName();
            trcode = menu.getTrcode();
        }
    }

    public String getTableName() {
        return tableName;
    }

    public Integer getTrcode() {
        return trcode;
    }
}
