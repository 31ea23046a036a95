package com.evrono.commerce.Class;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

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
     * Every menu entry, parents before their children.
     */
    public List<MenuClass> getAllMenu() {
        List<MenuClass> menus = new ArrayList<MenuClass>();
        menus.add(new MenuClass(2, "Malzemeler", 0, 0, "", 0));
        menus.add(new MenuClass(27, "Müşteriler", 0, 0, "", 0));
        menus.add(new MenuClass(50, "Rut İşlemleri", 0, 0, "", 0));
        menus.add(new MenuClass(51, "Fiyat Gör", 0, 0, "", 0));
        menus.add(new MenuClass(52, "Raporlar", 0, 0, "", 0));
        menus.add(new MenuClass(53, "Belgeler", 0, 0, "", 0));
        menus.add(new MenuClass(64, "Fatura Kontrol", 0, 0, "", 0));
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
     * Runs a leaf entry that the calling screen does not handle itself.
     */
    public void SelectMenu(Activity activity, MenuClass menu) {
        throw new UnsupportedOperationException("IconClass.SelectMenu");
    }

    /**
     * Creates and opens a document of the entry's kind for the given customer.
     */
    public void addFiche(Activity activity, int menuId, int clientref) {
        throw new UnsupportedOperationException("IconClass.addFiche");
    }
}
