package com.evrono.commerce;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Indirim;
import com.evrono.commerce.Class.LineViewInfo;
import com.evrono.commerce.Class.tableInfo;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {
    String doc = null;
    List<Integer> negtatifeDusen = null;
    int ficheref;
    LinearLayout layout;
    short linetype;

    /**
     * Adds one global discount line to the current document for each discount in the given list.
     */
    public void genelIndirimUygula(Object data) {
        ArrayList<Indirim> IskontoArray = (ArrayList<Indirim>) data;

        // An empty list inserts nothing and triggers no refresh.
        if (IskontoArray.size() > 0) {

            Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
            for (int i = 0; i < IskontoArray.size(); i++) {
                JSONObject valInsUp = new JSONObject();

                short calctype = 0;
                int defrefint = 0;
                try {

                    // Only type 'T' is looked up as a card in DECARDS by its code. If no card
                    // matches, STOCKREF stays 0. Any other type keeps CALCTYPE 0 and STOCKREF 0.
                    if (IskontoArray.get(i).type == 'T') {
                        calctype = 2;
                        Cursor c = TransferService.databaseadapter.getCursor("SELECT LOGICALREF FROM DECARDS WHERE CODE=" + Utils.QueStr(IskontoArray.get(i).adi));
                        if (c.moveToFirst()) {
                            defrefint = c.getInt(0);
                        }
                        if (c != null)
                            c.close();
                    }
                    // Type 'N' adds the net-discount flag and amount on top of the common fields.
                    // DISCPER is still written for it.
                    if (IskontoArray.get(i).type == 'N') {

                        valInsUp.put("NETDISCFLAG", 1);
                        valInsUp.put("NETDISCAMNT", IskontoArray.get(i).netdiscamnt);

                    }

                    valInsUp.put("STOCKREF", defrefint);
                    valInsUp.put("CALCTYPE", calctype);
                    valInsUp.put("GLOBTRANS", 1);
                    // The column that links a line to its header differs per document table, so
                    // its name comes from tableInfo.
                    valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                    String lineNoName = new tableInfo(doc).getLineNoName();
                    valInsUp.put(lineNoName, ++kaylineno_);
                    // The header row is read so the new line carries the same TRCODE and DATE_ as
                    // its document.
                    Cursor doc_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                    doc_cursor.moveToFirst();
                    valInsUp.put("LINETYPE", 2);
                    valInsUp.put("TRCODE", doc_cursor.getInt(doc_cursor.getColumnIndex("TRCODE")));
                    valInsUp.put("DATE_", doc_cursor.getString(doc_cursor.getColumnIndex("DATE_")));
                    valInsUp.put("DISCPER", IskontoArray.get(i).discper);
                    doc_cursor.close();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);

                // This runs once per inserted discount line, not once after the loop.
                onRestart();

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Without a logged-in user code, the screen hands control back to HomeActivity.
        if (HomeActivity.userInfo.Code == null) {
            Utils.startActivityAfterCleanup(this, HomeActivity.class);
        }

    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is assigned, not here.
     */
    private <T> T findViewByIdAndCast(int id) {
        @SuppressWarnings("unchecked")
        T view = (T) findViewById(id);
        return view;
    }

    class miniInfo {
        public JSONArray jarr;
        public boolean retvalue;
    }

    public class myAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<LineViewInfo> data;
        LayoutInflater inflater = null;

        public myAdapter(Activity a, ArrayList<LineViewInfo> d) {
            activity = a;
            data = d;

            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * This returns the position itself, not the LineViewInfo at that position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Recycled rows are reused as they are, so every text field below is set again on each
            // call.
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_row_standart, null);

            Short linetype = data.get(position).linetype;
            String tmpItemCode = "";
            // Only these line types fill the item code, so every other type shows an empty code in
            // the bottom text.
            if (linetype == 0 || linetype == 1 || linetype == 5) {//Satir Tipi = 0, 1, 5
                String tmpName = "";

                Cursor in = TransferService.databaseadapter.getCursor("SELECT NAME, CODE FROM ITEMS WHERE (LOGICALREF=" + data.get(position).stockref + ") ");
                if (in.moveToFirst()) {
                    tmpName = in.getString(0);
                    tmpItemCode = in.getString(1);
                }
                if (in != null)
                    in.close();
                ((TextView) vi.findViewById(R.id.order_Definition_)).setText(tmpName);
                ((TextView) vi.findViewById(R.id.detail)).setText("Miktar :" + String.format("%." + HomeActivity.userInfo.Numberofpennies + "f", Helper.RoundToNearest(data.get(position).amount, HomeActivity.userInfo.Numberofpennies)) + " " + TransferService.databaseadapter.getUnitName(data.get(position).uomref));

                if (linetype == 1)
                    vi.setBackgroundColor(Color.YELLOW);
                else
                    vi.setBackgroundColor(Color.TRANSPARENT);


                // When this list is set, its result replaces the yellow highlight given to line
                // type 1. A line whose stock ref is in the list gets the olive colour, and every
                // other line is reset to transparent.
                if (negtatifeDusen != null) {
                    boolean varmiiii = false;
                    for (Integer negativeRef : negtatifeDusen) {
                        if (negativeRef != null && negativeRef.intValue() == data.get(position).stockref) {
                            // The flag starts false and the loop breaks on the first match, so it
                            // ends true exactly when the stock ref appears in the list.
                            if (varmiiii == false)
                                varmiiii = true;
                            else
                                varmiiii = false;
                            break;
                        }
                    }
                    if (varmiiii)
                        vi.setBackgroundColor(Color.rgb(204, 205, 111));
                    else
                        vi.setBackgroundColor(Color.TRANSPARENT);
                }
            } //Satir Tipi = 0, 1, 5


            // GLOBTRANS 0 marks a line discount and 1 a global discount. CALCTYPE 2 shows the
            // discount card code, while 0 and 1 show a fixed label.
            if (linetype == 2 && data.get(position).globtrans == 0) {//Satir Tipi = 2 kalem indirimi
                String tmpCode = "";
                if (data.get(position).calctype == 2) {
                    Cursor in = TransferService.databaseadapter.getCursor("SELECT CODE FROM DECARDS WHERE (LOGICALREF=" + data.get(position).stockref + ") ");
                    if (in.moveToFirst())
                        tmpCode = in.getString(0);
                    if (in != null)
                        in.close();
                }

                if (data.get(position).calctype == 1 || data.get(position).calctype == 0)
                {
                    tmpCode = "İndirim ";
                }
                ((TextView) vi.findViewById(R.id.order_Definition_)).setText(tmpCode);
                ((TextView) vi.findViewById(R.id.detail)).setText("% " + data.get(position).discper);
            }

            if (linetype == 2 && data.get(position).globtrans == 1) { //Satir Tipi = 2 Global indirim
                String tmpCode = "";

                if (data.get(position).calctype == 2) {
                    Cursor in = TransferService.databaseadapter.getCursor("SELECT CODE FROM DECARDS WHERE (LOGICALREF=" + data.get(position).stockref + ") ");
                    if (in.moveToFirst())
                        tmpCode = in.getString(0);
                    if (in != null)
                        in.close();
                }

                if (data.get(position).calctype == 1 || data.get(position).calctype == 0) {
                    tmpCode = "Gnl.İndirim % " + data.get(position).discper;
                }
                ((TextView) vi.findViewById(R.id.order_Definition_)).setText(tmpCode);
                ((TextView) vi.findViewById(R.id.detail)).setText(data.get(position).discper + "");
            }

            if (linetype == 4) { //Satir Tipi = 4
                String tmpName = "";

                Cursor in = TransferService.databaseadapter.getCursor("SELECT DEFINITION_ FROM SRVCARD WHERE (LOGICALREF=" + data.get(position).stockref + ") ");
                if (in.moveToFirst()) {
                    tmpName = in.getString(0);
                }
                if (in != null)
                    in.close();
                ((TextView) vi.findViewById(R.id.order_Definition_)).setText(tmpName);
                ((TextView) vi.findViewById(R.id.detail)).setText(data.get(position).amount + " " + TransferService.databaseadapter.getUnitName(data.get(position).uomref));
            }

            String kmkMiktar = null;
            // The remaining quantity is looked up only for STFICHE lines linked to an order line,
            // by stock ref and order line ref. A zero WAIT falls back to the VAT text.
            if (doc.equals("STFICHE") && data.get(position).ordficheref != 0) {
                Double tmpWait = TransferService.databaseadapter.getDoubleValue("ORFLINE_TEMPS", "WAIT", "STOCKREF=? AND LOGICALREF=?", new String[]{String.valueOf(data.get(position).stockref), String.valueOf(data.get(position).ordtransref)});
                if (tmpWait != 0.0) {
                    kmkMiktar = "Sevk Edilecek :" + tmpWait;
                }
            }

            // The unit price is padded to Numberofpennies decimals. The total is only rounded with
            // Global.getPenny(), so it can show fewer digits.
            String tutar_ = "B.Fiyat :" + String.format("%." + HomeActivity.userInfo.Numberofpennies + "f", data.get(position).price) + " | Tutarı :" + Helper.RoundToNearest(data.get(position).total, Global.getPenny());
            String kdv_;
            if (kmkMiktar != null)
                kdv_ = tmpItemCode + " / " + kmkMiktar;
            else
                kdv_ = "Kdv :%" + data.get(position).vat + " | Kodu :" + tmpItemCode;
            ((TextView) vi.findViewById(R.id.Definition_)).setText(kdv_);
            ((TextView) vi.findViewById(R.id.total)).setText(tutar_);
            ((TextView) vi.findViewById(R.id.tvLineNum)).setText(String.valueOf(data.get(position).lineNum));
            ((TextView) vi.findViewById(R.id.tvPrice)).setText("");
            ((TextView) vi.findViewById(R.id.tvStock)).setText("");

            return vi;
        }
    }


    class vadeGun {
        public int getGun() {
            return gun;
        }

        public void setGun(int gun) {
            this.gun = gun;
        }

        public double getMinTutar() {
            return minTutar;
        }

        public void setMinTutar(double minTutar) {
            this.minTutar = minTutar;
        }

        public byte getMsgType() {
            return msgType;
        }

        public void setMsgType(byte msgType) {
            this.msgType = msgType;
        }

        private int gun;
        private double minTutar;
        private byte msgType;

        public byte getKontrolSekli() {
            return KontrolSekli;
        }

        public void setKontrolSekli(byte kontrolSekli) {
            KontrolSekli = kontrolSekli;
        }

        private byte KontrolSekli;

        /**
         * Each setting falls back to 0 when its stored value is empty or not numeric.
         */
        vadeGun() {
            String tmpValue = TransferService.databaseadapter.getNumaratorNewValue(68);
            this.setKontrolSekli((Helper.isNullOrEmpty(tmpValue) || !Helper.isNumeric(tmpValue)) ? 0 : Byte.parseByte(tmpValue));

            tmpValue = TransferService.databaseadapter.getNumaratorNewValue(61);
            this.setMinTutar((Helper.isNullOrEmpty(tmpValue) || !Helper.isNumeric(tmpValue)) ? 0 : Double.parseDouble(tmpValue));

            tmpValue = TransferService.databaseadapter.getNumaratorNewValue(53);
            this.setGun((Helper.isNullOrEmpty(tmpValue) || !Helper.isNumeric(tmpValue)) ? 0 : Integer.parseInt(tmpValue));

            // The message type always starts at 0 and is not read from settings.
            this.setMsgType((byte) 0);
        }
    }


    class eState {
        public eTips eTip;
        public eDevlets eDevlet;
        public eSendMods eSendMod;

        /**
         * A new state starts with every field Undefined, which has the value 0.
         */
        eState() {
            eTip = eTips.Undefined;
            eDevlet = eDevlets.Undefined;
            eSendMod = eSendMods.Undefined;
        }
    }

    /**
     * Each constant stores its numeric value explicitly, so reordering the constants does not
     * change getValue().
     */
    enum eSendMods {
        Undefined(0), eKagit(1), eMail(2);
        private final int value;

        eSendMods(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum eTips {
        Undefined(0), eTemel(1), eTicari(2);
        private final int value;

        eTips(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum eDevlets {
        Undefined(0), eFatura(1), eArsiv(2);
        private final int value;

        eDevlets(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
