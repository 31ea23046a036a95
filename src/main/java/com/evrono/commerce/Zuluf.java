/*
 * Shows or hides the filter menu item as the flag says; camCusFilter follows only while
 * activity.SelectFor is false and ficheref is -1.
 */
package com.evrono.commerce;

import android.view.Menu;

class Zuluf {
    final MaterialsActivity activity;
    final Menu menu;
    Zuluf(MaterialsActivity _activity,Menu _menu){
        activity=_activity;
        menu=_menu;
    }
    void setVisibled(Boolean deger){
        menu.findItem(R.id.mnFilter).setVisible(deger);
        if(!activity.SelectFor && activity.ficheref==-1) {
            menu.findItem(R.id.camCusFilter).setVisible(deger);
        }
    }
}
