/*
 * Removes one menu id from the saved icon list. Write copies every entry of IconClass.getXmlList
 * except the given Id, re-reading each one through getMenu, and writes the rest back with
 * writeXml.
 */
package com.evrono.commerce;

import com.evrono.commerce.Class.IconClass;
import com.evrono.commerce.Class.MenuClass;

import java.util.ArrayList;
import java.util.List;

class ChangeWriteXml {
    final HomeActivity homeActivity;

    ChangeWriteXml(HomeActivity homeActivity) {
        this.homeActivity= homeActivity;
    }

    void Write(Integer Id) {
        List<MenuClass> menus = new ArrayList<>();
        for (MenuClass menuClass : new IconClass().getXmlList()) {
            if (menuClass.getId().equals(Id) == false) {
                menus.add(new IconClass().getMenu(menuClass.getId()));
            }
        }
        // An empty result is not written, so dropping the last remaining icon leaves the saved
        // list as it was.
        if (menus.size() > 0) {
            new IconClass().writeXml(menus);
        }
    }
}
