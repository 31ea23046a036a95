package com.evrono.commerce;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import com.evrono.commerce.Class.evalex.Expression;
import com.evrono.commerce.Class.tableInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works on one fiche: ficheref is its header LOGICALREF in table doc, and clcard_logicalref is the
 * customer it belongs to.
 */
public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {
    int ficheref;
    int clcard_logicalref;

    String doc=null;

    /**
     * Applies campaigns to the fiche. It first adds discount lines (LINETYPE 2) under matching
     * item lines, then free-item lines (LINETYPE 1) for fiche-wide campaigns.
     */
    private void kampanya() {
        kampanyaTemizle();

        Cursor cmpTablo = null;
        Boolean kampanyaUygulandi = false;
        String chSpecode = "";
        String chSpecode2 = "";
        String chSpecode3 = "";
        String chSpecode4 = "";
        String chSpecode5 = "";
        String proCyphcode = "";
        String proDate ="";
        Integer proTrcode=0;

        // TRCODE and DATE_ from the header are copied onto every inserted line. Without a header
        // row they stay 0 and "".
        Cursor doc_cursor_head = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
        if (doc_cursor_head.moveToFirst()) {
            proTrcode=doc_cursor_head.getInt(doc_cursor_head.getColumnIndex("TRCODE"));
            proDate=doc_cursor_head.getString(doc_cursor_head.getColumnIndex("DATE_"));
        }
        if (doc_cursor_head != null) doc_cursor_head.close();

        try {
            // A missing customer row or column makes toString throw. The catch below then leaves
            // cmpTablo null and skips all campaigns.
            HashMap tmpClcard = TransferService.databaseadapter.getHash("SELECT * FROM CLCARD WHERE LOGICALREF=" + String.valueOf(clcard_logicalref));
            String tmpClientCode = tmpClcard.get("CODE").toString().trim();

            chSpecode = tmpClcard.get("SPECODE").toString().trim();
            chSpecode2 = tmpClcard.get("SPECODE2").toString().trim();
            chSpecode3 = tmpClcard.get("SPECODE3").toString().trim();
            chSpecode4 = tmpClcard.get("SPECODE4").toString().trim();
            chSpecode5 = tmpClcard.get("SPECODE5").toString().trim();
            String tmpCyphcode = tmpClcard.get("CYPHCODE").toString().trim();
            proCyphcode = tmpCyphcode;

            // Today at midnight, written as a string. BEGDATE and ENDDATE are compared as text, so
            // this format must match theirs for the range check to hold.
            String datetime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";

            String tmpAddQuery = "";
            // APPLYTYPE 1 lines are fiche-wide and always included. APPLYTYPE 0 lines are included
            // only when CONDITEMCODE matches one of the fiche's item codes. Customer code, special
            // codes and CYPHCODE are matched with LIKE after '*' is turned into '%'. The customer
            // values are escaped with sqlEscapeString.
            String tmpQuery = "SELECT CAMPLINE.LOGICALREF,CAMPLINE.CAMPCARDREF,CAMPLINE.LINENR," +
                    "CAMPCARD.CODE, CAMPLINE.LINETYPE, CAMPLINE.APPLYTYPE,CAMPLINE.CONDITEMCODE," +
                    "CAMPLINE.CONDITION, CAMPLINE.FORMULA, CAMPLINE.ITEMREF, CAMPLINE.USREF, " +
                    "CAMPLINE.UOMREF, CAMPCARD.VARIABLEDEFS1," +
                    "CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY FROM CMPGNLINE CAMPLINE ," +
                    "CAMPAIGN CAMPCARD WHERE (CAMPLINE.CAMPCARDREF=CAMPCARD.LOGICALREF)  AND " +
                    "(CAMPCARD.BEGDATE <= '" + datetime + "')  AND (CAMPCARD.ENDDATE >= '" + datetime +
                    "')  AND (CAMPCARD.CARDTYPE=2) AND (CAMPCARD.ACTIVE=0) AND (" + DatabaseUtils.sqlEscapeString(tmpClientCode) +
                    " LIKE REPLACE(CAMPCARD.CLIENTCODE, '*', '%')) AND " + "(" + DatabaseUtils.sqlEscapeString(chSpecode) +
                    " LIKE REPLACE(CAMPCARD.CLSPECODE, '*', '%')) AND (" + DatabaseUtils.sqlEscapeString(chSpecode2) + " LIKE " +
                    "REPLACE(CAMPCARD.CLSPECODE2, '*', '%')) AND (" + DatabaseUtils.sqlEscapeString(tmpCyphcode) + " LIKE " +
                    "REPLACE(CAMPCARD.CLCYPHCODE, '*', '%')) AND " +
                    "((CAMPLINE.APPLYTYPE=1) OR ((CAMPLINE.APPLYTYPE=0) AND (";

            try {
                // Lines of type 0 and 5 are treated as item lines here and in both passes below.
                Cursor tmpLines = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?", new String[]{String.valueOf(ficheref)});
                if (tmpLines.moveToFirst()) {

                    do {
                        String tmpCode = TransferService.databaseadapter.getStringValue("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(tmpLines.getString(tmpLines.getColumnIndex("STOCKREF")))});
                        tmpAddQuery = tmpAddQuery + DatabaseUtils.sqlEscapeString(String.valueOf(tmpCode)) + " LIKE REPLACE(CAMPLINE.CONDITEMCODE, '*', '%') OR ";
                    }
                    while (tmpLines.moveToNext());
                }
                tmpLines.close();
            } catch (Exception e) {
            }
            // Cuts off the trailing " OR " left by the loop. If the fiche has no item lines,
            // tmpAddQuery is empty, so lastIndexOf returns -1 and substring throws. The outer
            // catch then leaves cmpTablo null and no campaign is applied.
            tmpQuery = tmpQuery + tmpAddQuery.substring(0, tmpAddQuery.lastIndexOf("OR"));
            tmpQuery = tmpQuery + " ))) ";
            // Priority group, then priority, sets the order in which campaigns are applied to each
            // item.
            tmpQuery = tmpQuery + "ORDER BY CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY";

            cmpTablo = TransferService.databaseadapter.getCursor(tmpQuery);
        }

        catch (Exception e){}

        //Kampanyalar
        if (cmpTablo != null)
        {
            try {
                Cursor tmpLines=TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(),"LINETYPE IN (0,5) AND "+new tableInfo(doc).getWherename()+"=?",new String[]{String.valueOf(ficheref)});
                if (tmpLines.moveToFirst()) {
                    do {
                        // A missing ITEMS row throws here and ends the whole pass through the
                        // outer catch.
                        HashMap tmpItems = TransferService.databaseadapter.getHash("SELECT * FROM ITEMS WHERE LOGICALREF=" + String.valueOf(tmpLines.getInt(tmpLines.getColumnIndex("STOCKREF"))));
                        String myName = tmpItems.get("CODE").toString().trim();
                        String mySpeCode = tmpItems.get("SPECODE").toString().trim();
                        String mySpeCode2 = tmpItems.get("SPECODE2").toString().trim();
                        String mySpeCode3 = tmpItems.get("SPECODE3").toString().trim();
                        String mySpeCode4 = tmpItems.get("SPECODE4").toString().trim();
                        String mySpeCode5 = tmpItems.get("SPECODE5").toString().trim();

                        // Bir kalemin aldığı kampanyaları burada tutuyoruz..
                        TreeMap<String, Integer> openWith = new TreeMap<>();

                        // The campaign cursor is shared and rewound for every item line.
                        cmpTablo.moveToFirst();
                        do {
                            // Stars are stripped and a prefix match is used. This mirrors the SQL
                            // LIKE filter only for trailing wildcards.
                            if (myName.startsWith(cmpTablo.getString(cmpTablo.getColumnIndex("CONDITEMCODE")).replace("*", ""))){
                                if (cmpTablo.getShort(cmpTablo.getColumnIndex("LINETYPE")) == 1 && cmpTablo.getShort(cmpTablo.getColumnIndex("APPLYTYPE")) == 0) {

                                    Boolean ekle = false;
                                    String tmpCondition = cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")).toString();
                                    // P1, P2 and "2" conditions qualify without further checks.
                                    if (tmpCondition.equals("P1") || tmpCondition.equals("P2"))
                                        ekle = true;

                                    if (tmpCondition.equals("2")) ekle = true;

                                    //ÖzelKod
                                    if (tmpCondition.contains("P114") || tmpCondition.contains("P118") || tmpCondition.contains("P119") || tmpCondition.contains("P120") || tmpCondition.contains("P121")) {
                                        // A condition such as P114="A1" becomes A1 and must equal
                                        // the item's SPECODE exactly. P118..P121 map to
                                        // SPECODE2..SPECODE5 the same way.
                                        if (tmpCondition.contains("P114") && tmpCondition.replace("P114=", "").replace("\"", "").equals(mySpeCode))
                                            ekle = true;
                                        if (tmpCondition.contains("P118") && tmpCondition.replace("P118=", "").replace("\"", "").equals(mySpeCode2))
                                            ekle = true;
                                        if (tmpCondition.contains("P119") && tmpCondition.replace("P119=", "").replace("\"", "").equals(mySpeCode3))
                                            ekle = true;
                                        if (tmpCondition.contains("P120") && tmpCondition.replace("P120=", "").replace("\"", "").equals(mySpeCode4))
                                            ekle = true;
                                        if (tmpCondition.contains("P121") && tmpCondition.replace("P121=", "").replace("\"", "").equals(mySpeCode5))
                                            ekle = true;
                                    }

                                    //CariÖzelKod
                                    if (tmpCondition.contains("P122") || tmpCondition.contains("P123") || tmpCondition.contains("P124") || tmpCondition.contains("P125") || tmpCondition.contains("P126")) {

                                        String fnName = "";
                                        String tSpecode = "";
                                        if (tmpCondition.contains("P122")) {
                                            fnName = "P122";
                                            tSpecode = chSpecode;
                                        } else if (tmpCondition.contains("P123")) {
                                            fnName = "P123";
                                            tSpecode = chSpecode2;
                                        } else if (tmpCondition.contains("P124")) {
                                            fnName = "P124";
                                            tSpecode = chSpecode3;
                                        } else if (tmpCondition.contains("P125")) {
                                            fnName = "P125";
                                            tSpecode = chSpecode4;
                                        } else if (tmpCondition.contains("P126")) {
                                            fnName = "P126";
                                            tSpecode = chSpecode5;
                                        }

                                        String tmp = tmpCondition;
                                        if (tmp.contains(fnName)) {
                                            tmp = tmp.replace(fnName, "").replace("\"", "");

                                            // For P122..P126 only the first code found is checked.
                                            // After the code and quotes are removed, a remaining
                                            // "=" means the customer special code must match
                                            // exactly; otherwise "<>" is stripped and the codes
                                            // must differ. For example, P122<>"X" with a customer
                                            // SPECODE of "Y" gives ekle true.
                                            ekle = tmp.contains("=") ? tmp.replace("=", "").equals(tSpecode) : !tmp.replace("<>", "").equals(tSpecode);
                                        }
                                    }

                                    // P1..P4 are set to 1 before evaluation, and the result is
                                    // scaled to a percentage. A formula of "P1*0.05" gives Discper
                                    // 5. A zero result means no discount line is written, whatever
                                    // ekle is.
                                    double Discper = Utils.eval(cmpTablo.getString(cmpTablo.getColumnIndex("FORMULA")).toString().replace("P1", "1").replace("P2", "1").replace("P3", "1").replace("P4", "1")) * 100;

                                    // Checks run in order and each later one can override ekle. A
                                    // FICLC expression above 0 decides the result. If evaluation
                                    // throws, the earlier value is kept.
                                    if (cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")).toUpperCase().contains("FICLC")) {
                                        String tmp = FindAndReplaceFunction("FICLC", cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION"))).replace("&", "&&").replace("|", "||");
                                        try {
                                            ekle = new Expression(tmp).eval().doubleValue() > 0;
                                        } catch (Exception e) {
                                        }
                                    }
                                    // A V1 condition replaces every earlier decision with the
                                    // result of sqlinfoFunc.
                                    if (cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")).toUpperCase().contains("V1")) {
                                        ekle = sqlinfoFunc(tmpLines.getInt(tmpLines.getColumnIndex("STOCKREF")), cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")), cmpTablo.getString(cmpTablo.getColumnIndex("VARIABLEDEFS1")));
                                    }

                                    if (Discper != 0 && ekle) {
                                        // Keyed by campaign CODE, so each code is stored once with
                                        // its first CAMPCARDREF. The TreeMap keeps codes sorted,
                                        // which decides their column order below.
                                        if (!openWith.containsKey(cmpTablo.getString(cmpTablo.getColumnIndex("CODE")).toString().trim()))
                                            openWith.put(cmpTablo.getString(cmpTablo.getColumnIndex("CODE")).toString().trim(), cmpTablo.getInt(cmpTablo.getColumnIndex("CAMPCARDREF")));

                                        // The discount line goes after the item's last campaign
                                        // line, or directly after the item if it has none yet.
                                        // That keeps several campaign lines of one item in
                                        // priority order.
                                        Short tmpCmpLastNumber=TransferService.databaseadapter.StockForCmpLineMax(doc,tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")));

                                        Short tmpCurrentLinenr= (short) 0;
                                        if (tmpCmpLastNumber==0)
                                        {
                                            tmpCurrentLinenr=TransferService.databaseadapter.getShortValue(new tableInfo(doc).getLineName(),new tableInfo(doc).getLineNoName(),"LOGICALREF=?",new String[]{String.valueOf(tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")))});
                                        }
                                        else
                                            tmpCurrentLinenr=tmpCmpLastNumber;

                                        TransferService.databaseadapter.satirlariYenidenNumarala(doc,tmpCurrentLinenr, 1);

                                        try {
                                            JSONObject valInsUp = new JSONObject();
                                            valInsUp.put("STOCKREF", 0);
                                            valInsUp.put("CALCTYPE", (short) 1);
                                            valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                                            valInsUp.put(new tableInfo(doc).getLineNoName(), ++tmpCurrentLinenr);
                                            valInsUp.put("LINETYPE", (short)2);
                                            valInsUp.put("TRCODE", proTrcode);
                                            valInsUp.put("DATE_", proDate);
                                            valInsUp.put("DISCPER",Discper);
                                            valInsUp.put("PARENTLNREF", tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")));
                                            valInsUp.put("CAMPAIGNREFS1", cmpTablo.getInt(cmpTablo.getColumnIndex("CAMPCARDREF")));
                                            valInsUp.put("CMPGLINEREF", cmpTablo.getInt(cmpTablo.getColumnIndex("LOGICALREF")));
                                            TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(),valInsUp);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        kampanyaUygulandi=true;
                                    }
                                }
                            }

                        } while (cmpTablo.moveToNext());

                        if (!openWith.isEmpty()) {
                            Short say = 1;
                            String key;
                            ContentValues valUp = new ContentValues();
                            // One CAMPAIGNREFS column per distinct code, numbered from 1 in code
                            // order.
                            for (Iterator<String> iter = openWith.keySet().iterator(); iter.hasNext(); ) {
                                key = iter.next();
                                valUp.put("CAMPAIGNREFS" + say, openWith.get(key));
                                say++;
                            }
                            TransferService.databaseadapter.update(new tableInfo(doc).getLineName(),valUp,"LOGICALREF=?",new String[]{String.valueOf(tmpLines.getString(tmpLines.getColumnIndex("LOGICALREF")))});
                        }

                    } while (tmpLines.moveToNext());
                }
                if(tmpLines!=null)tmpLines.close();

                //ücretsiz kalem kampanyalarının uygulanması
                cmpTablo.moveToFirst();
                do {
                    // Second pass: free-item campaigns, fiche-wide (APPLYTYPE 1), whose condition
                    // uses FISCCLC.
                    if (cmpTablo.getShort(cmpTablo.getColumnIndex("LINETYPE"))==3 && cmpTablo.getShort(cmpTablo.getColumnIndex("APPLYTYPE"))==1 && cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")).toUpperCase().contains("FISCCLC")) {
                        // Single & and | are doubled into the operators Expression evaluates.
                        String tmp = FindAndReplaceFunction("FISCCLC", cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION"))).replace("&", "&&").replace("|", "||");
                        boolean conditionProvided = false;
                        try {
                            if (new Expression(tmp).eval().doubleValue() > 0) {
                                conditionProvided = true;
                            } else {
                                conditionProvided = false;
                            }
                        } catch (Exception e) { }
                        if(conditionProvided){
                            tmp=FindAndReplaceFunction("FISCCLC", cmpTablo.getString(cmpTablo.getColumnIndex("FORMULA")));
                            // The DIV result is the free quantity; zero skips the campaign.
                            double yuvarlama=Double.valueOf(FindAndReplaceFunction("DIV", tmp));

                            if(yuvarlama!=0){
                                String text = cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION"));

                                String SpecodeValue=new Object() {

                                    // Returns "start,end", where end is one past the first ')'
                                    // after FISCCLC. For 'FISCCLC("AB",5)>0' this gives "0,15", so
                                    // the substring is 'FISCCLC("AB",5)' and getSpecode returns
                                    // "AB".
                                    String getFunctionLocation(){
                                        int left=text.indexOf("FISCCLC");
                                        int say=0;
                                        if(left!=-1){
                                            for(int i=left;i<text.length();i++)
                                            {
                                                if(text.charAt(i)==')')  { say++; break; }
                                                else say++;
                                            }
                                        }
                                        return String.valueOf(left)+","+String.valueOf(left+say);
                                    }

                                    String[] prepareAndSplit(String value){
                                        value=value.substring(value.indexOf('(')+1);
                                        value=value.replace(")","");
                                        value=value.replace("\"","");
                                        return value.split(",");
                                    }

                                    String getSpecode(){
                                        String f_location[]=getFunctionLocation().split(",");
                                        String f_parameters[]=prepareAndSplit(text.substring(Integer.valueOf(f_location[0]),Integer.valueOf(f_location[1])));
                                        return f_parameters[0];
                                    }
                                }.getSpecode();

                                new Object(){
                                    // Writes the campaign id into the first CAMPAIGNREFS1..5
                                    // column that holds 0, on every item line whose item SPECODE
                                    // starts with specodeValue. A line whose five columns are all
                                    // filled is left unchanged.
                                    void setCampaign(String specodeValue,Integer CampaignId){
                                        try {
                                            Cursor getLinesForCampaign = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?", new String[]{String.valueOf(ficheref)});
                                            if (getLinesForCampaign.moveToFirst()) {
                                                do {
                                                    String getItemSpeCode = TransferService.databaseadapter.getStringValue("ITEMS", "SPECODE", "LOGICALREF=?", new String[]{String.valueOf(getLinesForCampaign.getInt(getLinesForCampaign.getColumnIndex("STOCKREF")))});

                                                    if (getItemSpeCode.startsWith(specodeValue)) {
                                                        Integer say = 1;
                                                        do {
                                                            if (getLinesForCampaign.getInt(getLinesForCampaign.getColumnIndex("CAMPAIGNREFS" + say)) == 0) {
                                                                ContentValues valUp = new ContentValues();
                                                                valUp.put("CAMPAIGNREFS" + say, CampaignId);
                                                                TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), valUp, "LOGICALREF=?", new String[]{String.valueOf(getLinesForCampaign.getString(getLinesForCampaign.getColumnIndex("LOGICALREF")))});
                                                                break;
                                                            }
                                                            say++;
                                                        } while (say <= 5);
                                                    }
                                                } while (getLinesForCampaign.moveToNext());
                                            }
                                            if (getLinesForCampaign != null) getLinesForCampaign.close();
                                        }catch (Exception e){}
                                    }
                                }.setCampaign(SpecodeValue,cmpTablo.getInt(cmpTablo.getColumnIndex("CAMPCARDREF")));

                                // The free line is appended after the last line of the fiche.
                                Short tmpLastNumber=TransferService.databaseadapter.getMaxRecord(doc,ficheref);
                                TransferService.databaseadapter.satirlariYenidenNumarala(doc,tmpLastNumber, 1);

                                try {
                                    JSONObject valInsUp = new JSONObject();
                                    valInsUp.put("STOCKREF", cmpTablo.getInt(cmpTablo.getColumnIndex("ITEMREF")));
                                    valInsUp.put("CALCTYPE", (short) 1);
                                    valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                                    valInsUp.put(new tableInfo(doc).getLineNoName(), ++tmpLastNumber);
                                    valInsUp.put("LINETYPE", (short)1);
                                    valInsUp.put("GLOBTRANS", (short)1);
                                    valInsUp.put("TRCODE", proTrcode);
                                    valInsUp.put("DATE_", proDate);
                                    // A 100 percent discount makes the line free while price and
                                    // total stay recorded. With a price of 12.5 and quantity 3,
                                    // TOTAL is 37.5.
                                    valInsUp.put("DISCPER",100);
                                    valInsUp.put("AMOUNT",yuvarlama);

                                    Double fiyat=0.00;
                                    try {
                                        // Only the first space-separated token of the price info
                                        // is parsed. If it fails, the price stays 0.
                                        fiyat = Double.parseDouble(TransferService.databaseadapter.getPriceInfo(cmpTablo.getInt(cmpTablo.getColumnIndex("ITEMREF")), proCyphcode).split(" ")[0]);
                                    }catch (Exception e){}

                                    valInsUp.put("PRICE",fiyat);
                                    valInsUp.put("TOTAL",fiyat*yuvarlama);

                                    valInsUp.put("LINENET", 10);
                                    valInsUp.put("USREF", cmpTablo.getInt(cmpTablo.getColumnIndex("USREF")));
                                    valInsUp.put("UOMREF", cmpTablo.getInt(cmpTablo.getColumnIndex("UOMREF")));
                                    valInsUp.put("UINFO1", (short)1);
                                    valInsUp.put("UINFO2", (short)1);
                                    valInsUp.put("CAMPAIGNREFS1", cmpTablo.getInt(cmpTablo.getColumnIndex("CAMPCARDREF")));
                                    valInsUp.put("CMPGLINEREF", cmpTablo.getInt(cmpTablo.getColumnIndex("LOGICALREF")));

                                    TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(),valInsUp);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                kampanyaUygulandi=true;
                            }
                        }
                    }
                }while (cmpTablo.moveToNext());
            }catch (Exception e){}
        }
        if(cmpTablo!=null) cmpTablo.close();

        if(kampanyaUygulandi){
            Utils.makeText(this,"Kampanya Uygulandı !..");
        }

        // Runs whether or not any campaign was applied.
        onRestart();
    }
}
