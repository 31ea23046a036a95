package com.evrono.commerce;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import com.evrono.commerce.Class.BelgeDoviz;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.tableInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {
    int ficheref;
    Short tmpTrcode;
    int odemeId;
    int clcard_logicalref;
    BelgeDoviz Doviz;

    String doc = null;

    //region Doviz

    void saveDoviz() {
        // The currency values must be recalculated before they are read into the strings below.
        dovizhesapla();

        String reportRate = String.valueOf(Helper.RoundToNearest(Doviz.reportRate, Global.getPenny()));
        String reportNet = String.valueOf(Helper.RoundToNearest(Doviz.reportNet, Global.getPenny()));
        String trCurr = String.valueOf(Doviz.trCurr);
        String trRate = String.valueOf(Helper.RoundToNearest(Doviz.trRate, Global.getPenny()));
        String trNet = String.valueOf(Helper.RoundToNearest(Doviz.trNet, Global.getPenny()));

        Short GENEXCTYP = 0;
        Short LINEEXCTYP = 0;


        // GENEXCTYP stays 0 when no general option is checked, while LINEEXCTYP gives 0 both for
        // rbline1 and for no selection.
        if (((RadioButton) findViewById(R.id.rbgenel1)).isChecked()) GENEXCTYP = 1;
        else if (((RadioButton) findViewById(R.id.rbgenel2)).isChecked()) GENEXCTYP = 2;
        else if (((RadioButton) findViewById(R.id.rbgenel3)).isChecked()) GENEXCTYP = 3;

        if (((RadioButton) findViewById(R.id.rbline1)).isChecked()) LINEEXCTYP = 0;
        else if (((RadioButton) findViewById(R.id.rbline2)).isChecked()) LINEEXCTYP = 1;
        else if (((RadioButton) findViewById(R.id.rbline3)).isChecked()) LINEEXCTYP = 2;


        ContentValues vals = new ContentValues();
        vals.put("REPORTRATE", Double.valueOf(reportRate));
        vals.put("REPORTNET", Double.valueOf(reportNet));
        vals.put("TRCURR", Short.valueOf(trCurr));
        vals.put("TRRATE", Double.valueOf(trRate));
        vals.put("TRNET", Double.valueOf(trNet));
        vals.put("GENEXCTYP", GENEXCTYP);
        vals.put("LINEEXCTYP", LINEEXCTYP);

        TransferService.databaseadapter.update(this.doc, vals, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

        // Only the currency code and the two rates are copied to the lines; the net totals stay on
        // the header row.
        ContentValues valInsUp = new ContentValues();
        valInsUp.put("TRCURR", Short.valueOf(trCurr));
        valInsUp.put("TRRATE", Double.valueOf(trRate));
        valInsUp.put("REPORTRATE", Double.valueOf(reportRate));


        TransferService.databaseadapter.update(new tableInfo(this.doc).getLineName(), valInsUp, new tableInfo(this.doc).getWherename() + "=?",
                new String[]{String.valueOf(ficheref)});
    }

    void kampanyaTemizle() {
        // Campaign-generated lines are deleted first, so the reset below touches only the
        // remaining lines.
        TransferService.databaseadapter.execSQL("DELETE FROM " + new tableInfo(doc).getLineName() + " WHERE CMPGLINEREF<>0 AND " + new tableInfo(doc).getWherename() + "=" + String.valueOf(ficheref));
        TransferService.databaseadapter.execSQL("UPDATE " + new tableInfo(doc).getLineName() + " SET CAMPAIGNREFS1=0, CAMPAIGNREFS2=0, CAMPAIGNREFS3=0, CAMPAIGNREFS4=0, CAMPAIGNREFS5=0  WHERE " + new tableInfo(doc).getWherename() + "=" + String.valueOf(ficheref));
    }

    //endregion

    //region satisKosullari

    private void satisKosullari() {
        boolean satisKosullariUygulandi = false;
        byte useType;
        String ClcardSpecode = "", ClcardCode = "", PayplanCode = "";
        // BEGDATE and ENDDATE are compared as text, which orders correctly only while they share
        // the yyyy-MM-dd HH:mm:ss layout.
        String datetime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";

        // Condition use type 3 applies to ORFICHE with trcode 1 and to other documents with trcode
        // 6, 7 or 8; everything else uses type 1.
        if (doc.equals("ORFICHE")) {
            if (tmpTrcode == 1) useType = 3;
            else useType = 1;
        } else {
            if ((tmpTrcode == 7) || (tmpTrcode == 8) || (tmpTrcode == 6)) useType = 3;
            else useType = 1;
        }

        // A failed lookup is swallowed and leaves the codes empty, which matches only filters that
        // are empty or all '*'.
        try {
            HashMap tmpClcard = TransferService.databaseadapter.getHash("SELECT * FROM CLCARD WHERE LOGICALREF=" + String.valueOf(clcard_logicalref));
            ClcardCode = tmpClcard.get("CODE").toString().trim();
            ClcardSpecode = tmpClcard.get("SPECODE").toString().trim();
            PayplanCode = TransferService.databaseadapter.getPayplansName(odemeId).get("CODE").toString().trim();

        } catch (Exception e1) {
        }

        String tmpQuery = "SELECT * FROM ASCOND " +
                "WHERE USETYPE=" + String.valueOf(useType) + " AND (LINETYPE=1) " +
                " AND (BEGDATE <= '" + datetime + "') " +
                " AND (ENDDATE >= '" + datetime + "') " +
                " AND (ACTIVE=1) ORDER BY USETYPE, LINENO_";
        Cursor conTablo = TransferService.databaseadapter.getCursor(tmpQuery);

        if (conTablo != null) {

            Cursor tmpLines = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?", new String[]{String.valueOf(ficheref)});

            if (tmpLines.moveToFirst()) {
                do {

                    HashMap tmpItems = TransferService.databaseadapter.getHash("SELECT * FROM ITEMS WHERE LOGICALREF=" + tmpLines.getString(tmpLines.getColumnIndex("STOCKREF")));
                    String ItemCode = tmpItems.get("CODE").toString().trim();
                    String ItemSpecode = tmpItems.get("SPECODE").toString().trim();

                    // The condition cursor is rewound for every product line, so every condition
                    // is tested against every line.
                    if (conTablo.moveToFirst()) {
                        do {

                            String _mokod = conTablo.getString(conTablo.getColumnIndex("STCODES")); // malzemeler
                            String _cokod = conTablo.getString(conTablo.getColumnIndex("CICODES")); // cariler
                            String _opl = conTablo.getString(conTablo.getColumnIndex("PAYCODES")); // odeme


                            char _moOperator;
                            // A separator at position 0 is not detected; with none found the list
                            // is split on spaces.
                            if (_mokod.indexOf(";") > 0) _moOperator = ';';
                            else if (_mokod.indexOf("~") > 0) _moOperator = '~';
                            else if (_mokod.indexOf("&") > 0) _moOperator = '&';
                            else _moOperator = ' ';

                            char _coOperator;
                            if (_cokod.indexOf(";") > 0) _coOperator = ';';
                            else if (_cokod.indexOf("~") > 0) _coOperator = '~';
                            else if (_cokod.indexOf("&") > 0) _coOperator = '&';
                            else _coOperator = ' ';

                            String tmpckod[] = null;

                            // The list is the text between the first '[' and the last ']', taken
                            // only when '[' is not the first character.
                            if ((_cokod.contains("CARIKOD") || _cokod.contains("CKOD") || _cokod.contains("CLCODE") || _cokod.contains("CLC")))
                                if (_cokod.indexOf("[") > 0 && _cokod.lastIndexOf("]") > 0)
                                    tmpckod = _cokod.substring(_cokod.indexOf("[") + 1, _cokod.lastIndexOf("]")).split(String.valueOf(_coOperator));

                            String tmpmkod[] = null;
                            if ((_mokod.contains("MALKOD") || _mokod.contains("MKOD") || _mokod.contains("ITEMCODE") || _mokod.contains("ITC")))
                                if (_mokod.indexOf("[") > 0 && _mokod.lastIndexOf("]") > 0)
                                    tmpmkod = _mokod.substring(_mokod.indexOf("[") + 1, _mokod.lastIndexOf("]")).split(String.valueOf(_moOperator));

                            String tmpopl[] = null;
                            if ((_opl.contains("OPL")))
                                if (_opl.indexOf("[") > 0 && _opl.lastIndexOf("]") > 0)
                                    tmpopl = _opl.substring(_opl.indexOf("[") + 1, _opl.lastIndexOf("]")).split(";");

                            String tmpmokod[] = null;
                            if ((_mokod.contains("MOKOD") || _mokod.contains("MALOKOD") || _mokod.contains("ITEMSPECODE") || _mokod.contains("ICSC")))
                                if (_mokod.indexOf("[") > 0 && _mokod.lastIndexOf("]") > 0)
                                    tmpmokod = _mokod.substring(_mokod.indexOf("[") + 1, _mokod.lastIndexOf("]")).split(String.valueOf(_moOperator));


                            String tmpcokod[] = null;
                            if ((_cokod.contains("COKOD") || _cokod.contains("CARIOKOD") || _cokod.contains("CLNTSPECODE") || _cokod.contains("CCSC")))
                                if (_cokod.indexOf("[") > 0 && _cokod.lastIndexOf("]") > 0)
                                    tmpcokod = _cokod.substring(_cokod.indexOf("[") + 1, _cokod.lastIndexOf("]")).split(String.valueOf(_coOperator));


                            // A null list never matches. ';' or ' ' matches when the value starts
                            // with any entry, '*' removed. '~' with exactly two entries is an
                            // inclusive string range, so "1500" also falls inside 100~200. '&'
                            // never matches here.
                            class arrayEqual {
                                boolean getValue(String searchValue, String[] Dizi, char Operator) {
                                    if (Dizi != null) {
                                        //noinspection IfCanBeSwitch
                                        if ((Operator == ';') || (Operator == ' ')) {
                                            for (String s : Dizi)
                                                if (searchValue.startsWith(s.replace("*", "")))
                                                    return true;
                                        } else if ((Operator == '~') && (Dizi.length == 2)) {
                                            String ilkDeger = Dizi[0];
                                            String sonDeger = Dizi[1];
                                            String _value = searchValue.replace("*", "");
                                            if ((_value.compareTo(ilkDeger) >= 0) && (_value.compareTo(sonDeger) <= 0))
                                                return true;
                                        }
                                    }
                                    return false;
                                }
                            }


                            // Item filter first, then customer, then payment plan; "*" or an empty
                            // filter lets every value through.
                            if ((_mokod.equals("*") || _mokod.length() == 0 || ItemCode.startsWith(_mokod.replace("*", ""))
                                    || new arrayEqual().getValue(ItemCode.replace("*", ""), tmpmkod, _moOperator) ||
                                    new arrayEqual().getValue(ItemSpecode.replace("*", ""), tmpmokod, _moOperator))) {

                                if ((_cokod.equals("*") || _cokod.length() == 0 || ClcardCode.startsWith(_cokod.replace("*", ""))
                                        || new arrayEqual().getValue(ClcardCode.replace("*", ""), tmpckod, _coOperator) ||
                                        new arrayEqual().getValue(ClcardSpecode.replace("*", ""), tmpcokod, _coOperator)))
                                    if (_opl.equals("*") || _opl.length() == 0 || PayplanCode.startsWith(_opl.replace("*", ""))
                                            || new arrayEqual().getValue(PayplanCode.replace("*", ""), tmpopl, ' ')) {

                                        if (conTablo.getShort(conTablo.getColumnIndex("LINETYPE")) == 1) {

                                            //get formula
                                            String formula = TransferService.databaseadapter.getStringValue("DECARDS", "FORMULA",
                                                    "LOGICALREF=?",
                                                    new String[]{String.valueOf(conTablo.getString(conTablo.getColumnIndex("CARDREF")))})
                                                    .toString().replace("P1", "1")
                                                    .replace("P2", "1")
                                                    .replace("P3", "1")
                                                    .replace("P4", "1").replace(",", ".");

                                            double Discper = 0;
                                            try {
                                                // The result is scaled by 100, so a formula
                                                // evaluating to 0.05 gives a discount percentage of
                                                // 5.
                                                Discper = Utils.eval(formula) * 100;
                                            } catch (Exception h) {
                                                Log.e("Hata", "Koşul Formulu " + h.getMessage());
                                            }

                                            // A zero result, including a formula that failed to
                                            // evaluate, inserts no line.
                                            if (Discper != 0) {
                                                // New Insert
                                                Short tmpCmpLastNumber = TransferService.databaseadapter.StockForCmpLineMax(doc, tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")));

                                                Short tmpCurrentLinenr = 0;

                                                // A result of 0 means no condition line exists yet
                                                // for this product line, so numbering starts from
                                                // the product line's own number.
                                                if (tmpCmpLastNumber == 0) {
                                                    tmpCurrentLinenr = TransferService.databaseadapter.getShortValue(new tableInfo(doc).getLineName(),
                                                            new tableInfo(doc).getLineNoName(),
                                                            "LOGICALREF=?",
                                                            new String[]{String.valueOf(tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")))});

                                                } else tmpCurrentLinenr = tmpCmpLastNumber;

                                                // Called before the insert so that the number
                                                // produced by ++tmpCurrentLinenr follows the product
                                                // line or its last condition line, e.g. a product
                                                // line numbered 3 with no condition lines gives a
                                                // new line numbered 4.
                                                TransferService.databaseadapter.satirlariYenidenNumarala(doc, tmpCurrentLinenr, 1);

                                                try {
                                                    JSONObject valInsUp = new JSONObject();
                                                    int defrefint = conTablo.getInt(conTablo.getColumnIndex("CARDREF"));
                                                    short calctype = 2;
                                                    valInsUp.put("STOCKREF", defrefint);
                                                    valInsUp.put("CALCTYPE", calctype);
                                                    valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                                                    valInsUp.put(new tableInfo(doc).getLineNoName(), ++tmpCurrentLinenr);
                                                    // satırın aktarıldığı belge bilgisi
                                                    Cursor doc_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                                                    doc_cursor.moveToFirst();
                                                    // Type 2 marks the inserted discount line;
                                                    // PARENTLNREF ties it to its product line and
                                                    // CONDITIONREF to the ASCOND row that produced it.
                                                    valInsUp.put("LINETYPE", 2);
                                                    valInsUp.put("TRCODE", doc_cursor.getInt(doc_cursor.getColumnIndex("TRCODE")));
                                                    valInsUp.put("DATE_", doc_cursor.getString(doc_cursor.getColumnIndex("DATE_")));
                                                    doc_cursor.close();
                                                    valInsUp.put("DISCPER", Discper);

                                                    valInsUp.put("PARENTLNREF", tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")));

                                                    valInsUp.put("CONDITIONREF", conTablo.getInt(conTablo.getColumnIndex("LOGICALREF")));

                                                    TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);

                                                    satisKosullariUygulandi = true;
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                            }

                        } while (conTablo.moveToNext());
                    }
                } while (tmpLines.moveToNext());
            }

            if (tmpLines != null) tmpLines.close();
        }

        if (conTablo != null) conTablo.close();

        if (satisKosullariUygulandi)
            Utils.makeText(this, "Satış Koşulları Uygulandı !..");
        // Runs whether or not any condition was applied.
        onRestart();
    }

    //endregion

    //region functions
    String FindAndReplaceFunction(String funcName, String text) {

        return new Object() {
            String getFunctionLocation() {
                int funcName1 = text.indexOf(funcName);
                int length = 0;
                if (funcName1 != -1)
                    for (int i = funcName1; i < text.length(); i++)
                        if (text.charAt(i) == ')') {
                            length += 1;
                            break;
                        } else length += 1;
                // The span runs from the first occurrence of funcName through the first ')' after
                // it, inclusive; when the name is absent it becomes "-1,-1".
                return String.valueOf(funcName1) + ',' + String.valueOf(funcName1 + length);
            }

            int getSameFunctCount() {
                int sayac = 0;

                int konum = text.indexOf(funcName);

                while (konum != -1) {
                    // The search restarts one character past the previous hit, so overlapping
                    // occurrences are counted too.
                    konum = text.indexOf(funcName, konum + 1);
                    sayac++;
                }
                return sayac;
            }

            String[] prepareAndSplit(String value) {
                // For FICLC("AB*",0,1) this yields ["AB*","0","1"]; the parameters therefore
                // cannot contain commas.
                String x = value.substring(value.indexOf('(') + 1).replace(")", "").replace("\"", "");
                return x.split(",");
            }

            double div(double parOwn, double parTwo) {
                double deger = parOwn / parTwo;
                // Floor of the quotient, e.g. DIV(7,2) gives 3.0; unparsable parameters leave
                // calcValue at 0.0.
                return Math.floor(deger);
            }

            class FiscclcClass {
                Double Fiscclc(String itemSpeCode, Integer Fixed, Short progres) {
                    Double retValue = 0.00;
                    try {
                        Cursor tmpLines = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(),
                                "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?",
                                new String[]{String.valueOf(ficheref)});

                        if (tmpLines.moveToFirst())
                            do {
                                String getItemSpeCode = TransferService.databaseadapter.getStringValue("ITEMS",
                                        String.valueOf(Fixed == 1 || Fixed == -1 ? "SPECODE" : "SPECODE" + String.valueOf(Fixed)),
                                        "LOGICALREF=?", new String[]{String.valueOf(tmpLines.getInt(tmpLines.getColumnIndex("STOCKREF")))});

                                // Only a flag of 2 sums anything here; the sum is AMOUNT over the
                                // product lines whose special code starts with the prefix, '*'
                                // removed.
                                if (getItemSpeCode.startsWith(itemSpeCode.replace("*", "")) && progres == 2)
                                    retValue = retValue + tmpLines.getDouble(tmpLines.getColumnIndex("AMOUNT"));
                            } while (tmpLines.moveToNext());


                        if (tmpLines != null) tmpLines.close();
                    } catch (Exception ignore) {
                    }

                    if (retValue == 0.00) retValue = 0.00;

                    return retValue;
                }
            }

            class FiclcClass {
                Double Ficlc(String itemCode, Short progres) {
                    Double retValue = 0.0;
                    try {
                        Cursor tmpLines = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(),
                                "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?",
                                new String[]{String.valueOf(ficheref)});

                        if (tmpLines.moveToFirst())
                            do {
                                String getItemCode = TransferService.databaseadapter.getStringValue("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(tmpLines.getInt(tmpLines.getColumnIndex("STOCKREF")))});
                                // Only a flag of 1 sums anything here; any exception keeps
                                // whatever was summed before it.
                                if (getItemCode.startsWith(itemCode.replace("*", "")) && progres == 1)
                                    retValue = retValue + tmpLines.getDouble(tmpLines.getColumnIndex("AMOUNT"));
                            } while (tmpLines.moveToNext());


                        if (tmpLines != null) tmpLines.close();
                    } catch (Exception ignore) {
                    }

                    if (retValue == 0.0) retValue = 0.0;

                    return retValue;
                }

            }

            public String Result() {
                String TxtResult = text;
                int funcCount = getSameFunctCount();
                if (funcCount != 0)
                    for (int i = 0; i < funcCount; i++) {
                        {
                            Double calcValue = 0.0;
                            String[] locate = getFunctionLocation().split(",");
                            String[] funcParameters = prepareAndSplit(text.substring(Integer.valueOf(locate[0]), Integer.valueOf(locate[1])));

                            if (funcName.toUpperCase().equals("FISCCLC"))
                                calcValue = new FiscclcClass().Fiscclc(funcParameters[0], Integer.valueOf(funcParameters[1]),
                                        Short.valueOf(funcParameters[2]));

                            // FICLC reads its flag from the third parameter and ignores the
                            // second.
                            if (funcName.toUpperCase().equals("FICLC"))
                                calcValue = new FiclcClass().Ficlc(funcParameters[0], Short.valueOf(funcParameters[2]));

                            else if (funcName.toUpperCase().equals("DIV")) {
                                try {
                                    calcValue = div(Double.valueOf(funcParameters[0]), Double.valueOf(funcParameters[1]));
                                } catch (Exception ignore) {
                                }
                            }
                            // Each pass locates the first call in the unchanged text, so every
                            // pass evaluates that same call, and String.replace then substitutes
                            // every identical copy of it in the original text.
                            TxtResult = text.replace(text.substring(Integer.valueOf(locate[0]), Integer.valueOf(locate[1])), String.valueOf(calcValue));
                        }
                    }
                return TxtResult;
            }

        }.Result();

    }

    private boolean sqlinfoFunc(Integer Stokref, String Kosul, String Variabledefs1) {


        String defValue = null;
        try {
            // The expected value is everything after the first '=', quotes removed; without an '='
            // it stays null.
            defValue = Kosul.split("=")[1].replace("\"", "");
        } catch (Exception ignore) {
        }

        class sqlinfo {
            public String getFieldValue() {
                String[] values = Variabledefs1.replace("_SQLINFO", "").replace("(", "").replace(")", "")
                        .replace("\"", "").split(",");

                String fieldName = values[0];
                // The table name is the part after the last '_', e.g. LG_ITEMS gives ITEMS.
                String tableName = values[1].substring(values[1].lastIndexOf('_') + 1);

                String where = "";

                // A where clause is built only when the third argument contains P101, which is
                // replaced by the item code with single quotes doubled, e.g. O'K becomes O''K.
                if (values[2].contains("P101")) {
                    String tmpCode = TransferService.databaseadapter.getStringValue("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(Stokref)});
                    where = values[2].replace("+", "").replace("P101", tmpCode.replace("'", "''"));
                }

                String retvalue = null;

                try {
                    // An empty field, table or where clause skips the query, leaving null, which
                    // never equals the expected value.
                    if (!fieldName.isEmpty() && !tableName.isEmpty() && !where.isEmpty()) {
                        Cursor tmpcursor = TransferService.databaseadapter.getCursor("SELECT " + fieldName + " FROM " + tableName + " WHERE " + where);


                        if (tmpcursor.moveToFirst())
                            retvalue = tmpcursor.getString(tmpcursor.getColumnIndex(fieldName));

                        if (tmpcursor != null) tmpcursor.close();
                    }
                } catch (Exception ignore) {
                }

                return retvalue;
            }
        }

        String getValue = new sqlinfo().getFieldValue();

        return defValue.equals(getValue);
    }

    //endregion
}
