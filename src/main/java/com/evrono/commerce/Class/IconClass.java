package com.evrono.commerce.Class;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.evrono.commerce.CashActivity;
import com.evrono.commerce.CrediActivity;
import com.evrono.commerce.CsrolActivity;
import com.evrono.commerce.CustomersActivity;
import com.evrono.commerce.HomeActivity;
import com.evrono.commerce.KelebekForwarding;
import com.evrono.commerce.OrderEnterActivity;
import com.evrono.commerce.R;
import com.evrono.commerce.SozasActivity;
import com.evrono.commerce.TransferService;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The menu tree of the app and the home screen's icon set, which is kept in MobileSales/Menu.xml
 * as a list of menu ids.
 */
public class IconClass {

    private static final String MENU_FILE = "Menu.xml";

    private File menuFile() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/MobileSales/", MENU_FILE);
    }

    /**
     * Every menu entry, parents before their children. Entries that open a document carry the
     * document kind as HomeActivity.docAdd takes it (SAYIM, TALEP, STFICHE, BARCODEPRINT,
     * INVOICE, ORFICHE, KSLINES, CLFICHE, CSROLL) and its trcode.
     */
    public List<MenuClass> getAllMenu() {
        List<MenuClass> menus = new ArrayList<MenuClass>();
        menus.add(new MenuClass(1, "Stok İşlemleri", R.drawable.menu_stok, 0, "", 0));
        menus.add(new MenuClass(3, "Sayım Fişi", R.drawable.menu_sayim, 1, "SAYIM", 61));
        menus.add(new MenuClass(4, "Talep Fişi", R.drawable.menu_talep, 1, "TALEP", 64));
        menus.add(new MenuClass(5, "Ambar Fişi", R.drawable.menu_ambar, 1, "STFICHE", 25));
        menus.add(new MenuClass(6, "Barkod Yazdırma", R.drawable.menu_barkod, 1, "BARCODEPRINT", 62));
        menus.add(new MenuClass(7, "Kontrollü Sevk", R.drawable.menu_sevk, 1, "", 0));
        menus.add(new MenuClass(65, "Özel Uygulama", R.drawable.menu_ozel, 1, "", 0));
        menus.add(new MenuClass(2, "Malzemeler", R.drawable.menu_malzeme, 0, "", 0));
        menus.add(new MenuClass(8, "Satınalma İşlemleri", R.drawable.menu_satinalma, 0, "", 0));
        menus.add(new MenuClass(9, "Satınalma Siparişi", R.drawable.menu_satinalma_siparis, 8, "ORFICHE", 2));
        menus.add(new MenuClass(10, "Satınalma Faturası", R.drawable.menu_satinalma_fatura, 8, "INVOICE", 1));
        menus.add(new MenuClass(11, "Satınalma İade Faturası", R.drawable.menu_satinalma_iade, 8, "INVOICE", 6));
        menus.add(new MenuClass(16, "Satış İşlemleri", R.drawable.menu_satis, 0, "", 0));
        menus.add(new MenuClass(17, "Satış Siparişi", R.drawable.menu_satis_siparis, 16, "ORFICHE", 1));
        menus.add(new MenuClass(19, "Toptan Satış Faturası", R.drawable.menu_toptan_fatura, 16, "INVOICE", 8));
        menus.add(new MenuClass(20, "Perakende Satış Faturası", R.drawable.menu_perakende_fatura, 16, "INVOICE", 7));
        menus.add(new MenuClass(21, "Toptan Satış İade Faturası", R.drawable.menu_toptan_iade, 16, "INVOICE", 3));
        menus.add(new MenuClass(22, "Perakende Satış İade Faturası", R.drawable.menu_perakende_iade, 16, "INVOICE", 2));
        menus.add(new MenuClass(26, "Finans İşlemleri", R.drawable.menu_finans, 0, "", 0));
        menus.add(new MenuClass(27, "Müşteriler", R.drawable.menu_musteri, 26, "", 0));
        menus.add(new MenuClass(29, "Nakit Tahsilat", R.drawable.menu_nakit, 26, "KSLINES", 11));
        menus.add(new MenuClass(32, "Kredi Kartı Tahsilatı", R.drawable.menu_kredi_karti, 26, "CLFICHE", 70));
        menus.add(new MenuClass(33, "Çek Girişi", R.drawable.menu_cek, 26, "CSROLL", 1));
        menus.add(new MenuClass(35, "Senet Girişi", R.drawable.menu_senet, 26, "CSROLL", 2));
        menus.add(new MenuClass(50, "Rut İşlemleri", R.drawable.menu_rut, 0, "", 0));
        menus.add(new MenuClass(51, "Fiyat Gör", R.drawable.menu_fiyat, 0, "", 0));
        menus.add(new MenuClass(52, "Raporlar", R.drawable.menu_rapor, 0, "", 0));
        menus.add(new MenuClass(53, "Belgeler", R.drawable.menu_belge, 0, "", 0));
        menus.add(new MenuClass(64, "Fatura Kontrol", R.drawable.menu_fatura_kontrol, 0, "", 0));
        return menus;
    }

    /**
     * The entry with the given id, or null.
     */
    public MenuClass getMenu(Integer id) {
        for (MenuClass menu : getAllMenu()) {
            if (menu.getId().equals(id))
                return menu;
        }
        return null;
    }

    /**
     * The children of the given entry; empty for a leaf.
     */
    public List<MenuClass> getMenusInMaster(Integer masterId) {
        List<MenuClass> menus = new ArrayList<MenuClass>();
        for (MenuClass menu : getAllMenu()) {
            if (menu.getMasterId().equals(masterId))
                menus.add(menu);
        }
        return menus;
    }

    /**
     * The home screen icons written when Menu.xml does not exist yet: the top-level entries.
     */
    public List<MenuClass> getDefaultMenu() {
        return getMenusInMaster(0);
    }

    /**
     * The entries listed in Menu.xml, in file order; ids that are no longer known are left out.
     * Empty when the file is missing or unreadable.
     */
    public List<MenuClass> getXmlList() {
        List<MenuClass> menus = new ArrayList<MenuClass>();
        File file = menuFile();
        if (!file.exists())
            return menus;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("Item")) {
                    String id = parser.getAttributeValue(null, "Id");
                    if (id != null) {
                        MenuClass menu = getMenu(Integer.valueOf(id.trim()));
                        if (menu != null)
                            menus.add(menu);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e("IconClass", "getXmlList: " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return menus;
    }

    /**
     * Replaces Menu.xml with the ids of the given entries, in list order.
     */
    public void writeXml(List<MenuClass> menus) {
        File file = menuFile();
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "Menu");
            for (MenuClass menu : menus) {
                serializer.startTag(null, "Item");
                serializer.attribute(null, "Id", String.valueOf(menu.getId()));
                serializer.endTag(null, "Item");
            }
            serializer.endTag(null, "Menu");
            serializer.endDocument();
        } catch (IOException e) {
            Log.e("IconClass", "writeXml: " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Runs a leaf entry that the calling screen does not handle itself. On the home screen a
     * document entry goes through HomeActivity.docAdd, which checks the user and the rights.
     * Elsewhere the user is signed in already: a customer document starts with the choice of the
     * customer (CustomersActivity creates it through addFiche), a stock document is created at
     * once.
     */
    public void SelectMenu(Activity activity, MenuClass menu) {
        switch (menu.getId()) {
            case 7:
                activity.startActivity(new Intent(activity, KelebekForwarding.class));
                break;
            case 65:
                activity.startActivity(new Intent(activity, SozasActivity.class));
                break;
            default:
                if (menu.getTableName().length() == 0)
                    break;
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).docAdd(menu.getTableName(), menu.getTrcode());
                } else if (menu.getMasterId().equals(1)) {
                    addFiche(activity, menu.getId(), 0);
                } else {
                    Intent intent = new Intent(activity, CustomersActivity.class);
                    intent.putExtra("menuId", menu.getId());
                    activity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Creates a document of the entry's kind for the given customer (0: none, for stock slips)
     * with defaultCreate and opens its screen, as HomeActivity.docAdd and
     * OrderEnterActivity.anotherActivityOpen do: the stock menu's kinds are STFICHE slips with the
     * entry's trcode; orders, invoices and slips open in OrderEnterActivity, cash in CashActivity,
     * credit card in CrediActivity, cheque/note rolls in CsrolActivity. An entry without a
     * document does nothing.
     */
    public void addFiche(Activity activity, int menuId, int clientref) {
        MenuClass menu = getMenu(menuId);
        if (menu == null || menu.getTableName().length() == 0)
            return;
        String table = menu.getMasterId().equals(1) ? "STFICHE" : menu.getTableName();
        JSONObject vals = new JSONObject();
        try {
            vals.put("TRCODE", menu.getTrcode());
            vals.put("CLIENTREF", clientref);
            vals.put("SALESMANREF", HomeActivity.userInfo.Id);
            if (table.equals("KSLINES") || table.equals("CLFICHE"))
                vals.put("CYPHCODE", TransferService.databaseadapter.CyphCodeSelect(44, HomeActivity.userInfo.userId).replace("'", ""));
            if (table.equals("CSROLL"))
                vals.put("CYPHCODE", TransferService.databaseadapter.CyphCodeSelect(30, HomeActivity.userInfo.userId).replace("'", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Integer ficheref = TransferService.databaseadapter.defaultCreate(table, vals);
        if (ficheref > 0) {
            Class<?> screen = OrderEnterActivity.class;
            if (table.equals("KSLINES"))
                screen = CashActivity.class;
            if (table.equals("CLFICHE"))
                screen = CrediActivity.class;
            if (table.equals("CSROLL"))
                screen = CsrolActivity.class;
            Intent intent = new Intent(activity, screen);
            intent.putExtra("clcard_logicalref", clientref);
            intent.putExtra("clcard_definition_", TransferService.databaseadapter.getStringValue("CLCARD", "DEFINITION_", "LOGICALREF=?", new String[]{String.valueOf(clientref)}));
            intent.putExtra("FicheReference", ficheref);
            intent.putExtra("DOC", table);
            activity.startActivity(intent);
        }
    }
}
