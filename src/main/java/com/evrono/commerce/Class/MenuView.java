/*
 * Shows a dialog titled with topMenuName that cannot be cancelled and holds a four-column grid of
 * the given MenuClass entries, drawn by GridAdaptor inside a MyGridView. Tapping a cell closes the
 * dialog and passes new IconClass().getMenu(id) for that entry to the callback given at
 * construction. The Kapat button only closes the dialog. The last dialog built is kept in
 * alertDialog so the click handler can close it.
 */
package com.evrono.commerce.Class;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrono.commerce.myInterface;

import java.util.List;

public class MenuView {

    Context cnx;
    /**
     * Holds the dialog made by the latest getMenu call; the item listener reads it at click time,
     * so a tap closes whichever dialog was built last.
     */
    AlertDialog alertDialog = null;
    myInterface.myCallback callback;

    public MenuView(Context cnx, myInterface.myCallback acallback) {
        this.cnx = cnx;
        this.callback = acallback;
    }

    public void getMenu(List<MenuClass>menuclass, String topMenuName) {
        //title setting
        TextView tv = new TextView(cnx);
        tv.setText(topMenuName);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cnx);
        LinearLayout iconLayout = new LinearLayout(cnx);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        iconLayout.setOrientation(LinearLayout.VERTICAL);
        iconLayout.setLayoutParams(parms);
        iconLayout.setPadding(15,0,10,25);
        MyGridView gridView = new MyGridView(cnx);
        GridAdaptor Adaptor = new GridAdaptor(cnx, menuclass);
        gridView.setAdapter(Adaptor);
        gridView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        // Columns stretch to share the row width, so each of the four cells widens with the
        // dialog.
        gridView.setNumColumns(4);
        gridView.setStretchMode(MyGridView.STRETCH_COLUMN_WIDTH);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter item at the tapped position is cast to MenuClass, so GridAdaptor
                // must hand back MenuClass objects or this throws ClassCastException.
                MenuClass iconId = (MenuClass)parent.getItemAtPosition(position);
                // Dismissing before the callback runs means the menu is already closed when the
                // chosen entry is handled.
                if(alertDialog!=null)
                    alertDialog.dismiss();
                callback.run(new IconClass().getMenu(iconId.getId()));
            }
        });

        iconLayout.addView(gridView);
        alertDialogBuilder.setView(iconLayout);
        alertDialogBuilder.setCustomTitle(tv);
        // With cancel turned off, back presses and taps outside do not close the dialog; only
        // Kapat or picking a cell does.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("Kapat", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // alertDialog is assigned before show, so it is already set by the time any cell can be
        // tapped.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
