/*
 * Builds two discount entry dialogs and delivers the resulting Indirim list to a caller-supplied
 * myCallback. GetBtFree shows five numeric fields and turns each non-empty, parsable entry into an
 * 'E' discount named by the field's hint. GetBtDefined lists active discount cards from DECARDS
 * for one SPECODE, each with a checkbox and its evaluated percentage, and turns each checked row
 * into a 'T' discount. In both dialogs OK clears the shared IskontoArray, refills it, dismisses
 * and then calls callback.run; Cancel never calls the callback.
 */
package com.evrono.commerce;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.Indirim;

import java.util.ArrayList;

public class DiscountView {
    /**
     * The same list object is cleared and refilled on every OK, so a caller that keeps the list
     * sees it change on the next confirmation.
     */
    ArrayList<Indirim> IskontoArray = new ArrayList<Indirim>();
    Context cnx;
    myInterface.myCallback callback;

    public DiscountView(Context cnx, myInterface.myCallback acallback) {
        this.cnx = cnx;
        this.callback = acallback;
    }

    public void GetBtFree() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cnx);
        LinearLayout layout = new LinearLayout(cnx);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);

        TextView tv = new TextView(cnx);
        tv.setText("İndirim Girişi");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);


        Integer maxInd;
        maxInd = 5;

        // Five fields, read back on OK through this array rather than through their view ids.
        EditText[] etIsk = new EditText[maxInd];
        for (int j = 0; j < maxInd; j++) {
            LinearLayout childlayout = new LinearLayout(cnx);
            childlayout.setLayoutParams(parms);
            EditText et = new EditText(cnx);
            et.setId(j);
            // Decimal input is allowed, but text such as "." still fails to parse and is dropped
            // on OK.
            et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            et.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            etIsk[j] = et;
            et.setHint("İskonto " + (j + 1));
            childlayout.addView(etIsk[j]);
            layout.addView(childlayout);
        }

        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                IskontoArray.clear();
                for (int i = 0; i < etIsk.length; i++) {
                    if (etIsk[i] != null) {
                        if (etIsk[i].getText().length() != 0) {
                            try {
                                // The discount is named by the field's hint and keeps field order;
                                // e.g. filling fields 1 and 3 with "10" and "2.5" gives two
                                // entries, "İskonto 1" at 10.0 and "İskonto 3" at 2.5.
                                IskontoArray.add(new Indirim(etIsk[i].getHint().toString(), Double.parseDouble(etIsk[i].getText().toString()), 'E', 0.0));
                            } catch (NumberFormatException e) {
                                // Entries that are not a number are skipped.
                            }
                        }
                    }

                }
                dialog.dismiss();
                callback.run(IskontoArray);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // A failure to show is only printed, and the callback is then never run.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * indtipi selects which cards are listed, through SPECODE, and which formula parameters are
     * set to 1.
     */
    public void GetBtDefined(String indtipi) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cnx);
        ScrollView scrollview = new ScrollView(cnx);
        LinearLayout layout = new LinearLayout(cnx);
        TableLayout defIsk = new TableLayout(cnx);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);

        TextView tv = new TextView(cnx);
        tv.setText("İndirim Girişi");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);

        // Quotes are doubled so the value stays inside the SQL string literal
        String selectSpecode = indtipi.replace("'", "''");

        byte indcardtype = 2;
        int rowColor = Color.BLACK;

        // Only cards with ACTIVE=0 and this CARDTYPE are listed, ordered by FORMULA.
        Cursor c = TransferService.databaseadapter.getCursor("SELECT LOGICALREF, CODE , DEFINITION_, FORMULA, SPECODE FROM DECARDS WHERE ACTIVE=0 AND CARDTYPE="
                + indcardtype + " AND SPECODE ='" + selectSpecode + "' ORDER BY FORMULA ");

        while (c.moveToNext()) {
            // Each row holds the checkbox at child 0, the code at 1 and the percentage at 2; the
            // OK handler reads children by these indexes.
            TableRow row = new TableRow(cnx);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            final CheckBox cx = new CheckBox(cnx);
            cx.setGravity(Gravity.LEFT);
            row.addView(cx);
            if (rowColor == Color.BLACK) {
                rowColor = Color.DKGRAY;
            } else {
                rowColor = Color.BLACK;
            }

            TextView tvx = new TextView(cnx);
            tvx.setGravity(Gravity.LEFT);
            tvx.setText(c.getString(c.getColumnIndex("CODE")).trim() + " ");

            row.addView(tvx);

            String formul;
            // "GENELE" cards have P21 and P83 set to 1, other types have P1 and P2 set to 1,
            // before the formula is evaluated.
            if (indtipi.equals("GENELE")) {
                formul = c.getString(c.getColumnIndex("FORMULA")).trim().replace("P21", "1").replace("P83", "1");
            } else {
                formul = c.getString(c.getColumnIndex("FORMULA")).trim().replace("P1", "1").replace("P2", "1");
            }
            if (formul.length() > 0) {
                // Shown as a percentage: if Utils.eval returns 0.1, the row shows "10.0". An empty
                // formula stays "", which fails to parse on OK.
                formul = String.valueOf(Utils.eval(formul) * 100);
            }


            TextView tvx1 = new TextView(cnx);
            tvx1.setGravity(Gravity.LEFT);
            // The trailing space doesn't affect the OK handler, because Double.parseDouble ignores
            // surrounding whitespace.
            tvx1.setText(formul + " ");
            row.addView(tvx1);

            defIsk.addView(row);

        }
        c.close();
        layout.addView(defIsk);
        scrollview.addView(layout);

        alertDialogBuilder.setView(scrollview);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                IskontoArray.clear();

                for (int i = 0; i < defIsk.getChildCount(); i++) {
                    TableRow row = (TableRow) defIsk.getChildAt(i);
                    CheckBox checking = (CheckBox) row.getChildAt(0);
                    TextView name = (TextView) row.getChildAt(1);
                    TextView formul = (TextView) row.getChildAt(2);

                    if (checking.isChecked()) {
                        try {
                            // The name is trimmed of the space added to the code, and the value is
                            // the percentage shown in the row.
                            IskontoArray.add(new Indirim(name.getText().toString().trim(), Double.parseDouble(formul.getText().toString()), 'T', 0.0));
                        } catch (NumberFormatException e) {
                            // Cards without a numeric value are skipped.
                        }
                    }
                }
                dialog.dismiss();
                callback.run(IskontoArray);
            }
        });

        AlertDialog dialog = alertDialogBuilder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
