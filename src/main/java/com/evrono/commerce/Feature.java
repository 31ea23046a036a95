/*
 * Opens a modal dialog for choosing one feature code and its values, then stores the choice in
 * activity.JFeature and shows it in the matching row of layout. The code spinner is filled from
 * getCharCode(). Each code selection clears the collected values, records the code in a shared
 * JSONObject and refills the value spinner from getCharVal(id). Each value selection appends an
 * object to a shared JSONArray. Applying either writes the object at a slot keyed by featureNum
 * or, when no value was picked, drops the entries with that SIRANO, and then rewrites the row
 * label; cancelling leaves JFeature untouched.
 */
package com.evrono.commerce;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.Kart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.view.View;

class Feature {
    /**
     * Activity whose JFeature array receives the stored choices.
     */
    final MaterialsActivity activity;
    /**
     * Table searched on apply for rows whose TextView tag is featureNum; the second child of such
     * a row must be a TextView, since its text is replaced.
     */
    final TableLayout layout;
    Feature(MaterialsActivity _activity, TableLayout _layout){
        activity=_activity;
        layout = _layout;
    }

    /**
     * featureNum becomes SIRANO in the stored object, the preferred index in JFeature and the tag
     * searched for in layout. It is unboxed in comparisons, so it must not be null.
     */
    public void setFeature(final Byte featureNum) {
        // State for one dialog, shared by both spinner listeners and the apply button: Jobject
        // gets the ID, CODE and SIRANO of the chosen code, and Jarray gets the chosen values.
        final JSONObject Jobject = new JSONObject();
        final JSONArray Jarray = new JSONArray();
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        final TableLayout layoutFeature = new TableLayout(activity);
        android.widget.LinearLayout.LayoutParams parms = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutFeature.setOrientation(LinearLayout.VERTICAL);
        layoutFeature.setLayoutParams(parms);
        layoutFeature.setGravity(Gravity.CLIP_VERTICAL);
        layoutFeature.setPadding(2, 2, 2, 2);
        TextView tv = new TextView(activity);
        tv.setText("Özellik Seçim");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        TextView tv_ = new TextView(activity);
        tv_.setText("Özellik Kodu");
        final Spinner spCode = new Spinner(activity);
        final Spinner spValue = new Spinner(activity);
        ArrayAdapter<Kart> adCode = new ArrayAdapter<Kart>(activity, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCharCode());
        adCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCode.setAdapter(adCode);
        spCode.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The collected values belong to the previous code, so they are dropped before any
                // value of the new code can be chosen.
                while (Jarray.length() > 0) {
                    Jarray.remove(0);
                }
                try {
                    // An item with ID 0 writes nothing, so Jobject keeps whatever code was
                    // recorded before, although the value list below is still reloaded for ID 0.
                    if (((Kart) adapterView.getAdapter().getItem(i)).getID() != 0) {
                        Jobject.put("ID", ((Kart) adapterView.getAdapter().getItem(i)).getID());
                        Jobject.put("CODE", ((Kart) adapterView.getAdapter().getItem(i)).getNAME());
                        Jobject.put("SIRANO", featureNum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The value adapter and its listener are replaced on every code change, so the
                // value spinner lists only the values of the current code.
                ArrayAdapter<Kart> adValue = new ArrayAdapter<Kart>(activity, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCharVal(((Kart) adapterView.getAdapter().getItem(i)).getID()));
                adValue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spValue.setAdapter(adValue);
                spValue.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            if (((Kart) adapterView.getAdapter().getItem(i)).getID() != 0) {
                                // A fresh object for each selection, shadowing the outer Jobject,
                                // so every array element is separate; repeated selections append
                                // rather than replace, and only element 0 appears in the row label
                                // later.
                                final JSONObject Jobject = new JSONObject();
                                Jobject.put("ID", ((Kart) adapterView.getAdapter().getItem(i)).getID());
                                Jobject.put("CODE", ((Kart) adapterView.getAdapter().getItem(i)).getNAME());
                                Jarray.put(Jobject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        TableRow rowHeader = new TableRow(activity);
        rowHeader.addView(tv_);
        rowHeader.addView(spCode);
        layoutFeature.addView(rowHeader);

        TextView tv_1 = new TextView(activity);
        tv_1.setText("Özellik Değeri");
        TableRow rowHeader1 = new TableRow(activity);
        rowHeader1.addView(tv_1);
        rowHeader1.addView(spValue);
        layoutFeature.addView(rowHeader1);
        alertDialogBuilder.setView(layoutFeature);
        alertDialogBuilder.setCustomTitle(tv);
        // Back presses and outside touches do not close the dialog, so only the two buttons end
        // it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Uygula",
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,final int which) {
                        layoutFeature.removeAllViews();
                        //Hiç Değer yok ise Tablodan kaldır
                        if (Jarray.length() != 0) {
                            try {
                                Jobject.put("VALUES", Jarray);
                                // JSONArray.put(int, Object) stores at the given index and pads
                                // any gap before it with nulls. For example, featureNum 3 on an
                                // empty array gives three null slots and then the object.
                                int slot = activity.JFeature.length();
                                // The removal branch compacts JFeature, so an existing entry is
                                // found by its SIRANO rather than assumed to sit at index
                                // featureNum.
                                for (int k = 0; k < activity.JFeature.length(); k++) {
                                    if (!activity.JFeature.isNull(k) && activity.JFeature.getJSONObject(k).optInt("SIRANO", -1) == featureNum) {
                                        slot = k;
                                        break;
                                    }
                                }
                                // With no match, index featureNum is used when it lies past the
                                // end or holds null; otherwise the object is appended. For
                                // example, with length 3 and a non-null entry at index 1,
                                // featureNum 1 appends at 3, while featureNum 5 is written at 5
                                // after 3 and 4 are padded.
                                if (slot == activity.JFeature.length() && (featureNum >= slot || activity.JFeature.isNull(featureNum))) {
                                    slot = featureNum;
                                }
                                activity.JFeature.put(slot, Jobject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Rebuilds JFeature without null slots and without entries whose
                                // SIRANO compares == to featureNum, keeping the order of the rest.
                                // An element that is not an object or lacks SIRANO throws before
                                // the assignment, which leaves JFeature unchanged.
                                JSONArray tmpArray = new JSONArray();
                                for(Byte head=0;head< activity.JFeature.length();head++){
                                    if(!activity.JFeature.isNull(head)) {
                                        if (!(activity.JFeature.getJSONObject(head).get("SIRANO") == featureNum)) {
                                            tmpArray.put(activity.JFeature.get(head));
                                        }
                                    }
                                }
                                activity.JFeature=tmpArray;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                        // For each row of layout holding a TextView whose tag is == featureNum,
                        // sets the row's second child to the code and the first value, as in
                        // [A][B], or to the prompt when nothing was chosen. If values exist but no
                        // code was recorded, get throws and the label stays as it was.
                        for (int i = 0; i < layout.getChildCount(); i++) {

                            View child = layout.getChildAt(i);
                            if (child instanceof TableRow) {
                                TableRow row = (TableRow) child;
                                for (int x = 0; x < row.getChildCount(); x++) {
                                    View view = row.getChildAt(x);
                                    if (view instanceof TextView) {
                                        if (((TextView) view).getTag() == featureNum) {
                                            try {
                                                if (Jarray.length() != 0) {
                                                    ((TextView) row.getChildAt(1)).setText("[" + Jobject.get("CODE") + "][" + Jarray.getJSONObject(0).get("CODE") + "]");

                                                } else {
                                                    ((TextView) row.getChildAt(1)).setText("Seçim yapınız");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton("Vazgeç",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Cancel closes the dialog without touching JFeature or the row labels.
                        layoutFeature.removeAllViews();
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.create().show();
    }
}
