/*
 * Lists a salesman's order slips from a chosen date onward and shows the lines of a tapped slip.
 * The query button builds a SQL statement from the spinner choice, the CYPHCODE filter and the
 * date field. MyTask runs it into the local TEMP_TEMPS table, the completion callback loads those
 * rows into HeadModels, and docList binds them with adorderHead. Tapping a head runs a second
 * query into TEMP_ORFICHEROW, refills RowModels and calls getOrderRows, which shows them through
 * adorderRow in a dialog. Both lists are shared fields that each callback clears and refills, and
 * onDestroy nulls them so callbacks that arrive later do nothing.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OrderStatusActivity extends Activity {
    /**
     * Text of the spinner item last selected; the query button compares it with the "Bekleyenler"
     * and "Sevk Edilenler" labels to pick the status filter.
     */
    String orderwhich;
    /**
     * Order heads from the last query; adorderHead reads this same list object, and it is null
     * once the activity is destroyed.
     */
    private ArrayList<HeadModel> HeadModels;
    /**
     * Lines of the last tapped slip, shown by the dialog in getOrderRows; null after onDestroy.
     */
    private ArrayList<RowModel> RowModels;
    private TextView tvSorguTarih;
    /**
     * Start date for the picker, reset to today on each tap of the date field.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    ListView list;
    adorderHead myHeadAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);

        Utils.actionBarSetup(getActionBar(), "Siparişler");
        HeadModels = new ArrayList<>();
        RowModels = new ArrayList<>();

        // The query handler matches these labels by their text, so a label changed here must be
        // changed there too.
        String[] spinnerArray = {"Tümü", "Bekleyenler", "Sevk Edilenler"};

        Spinner spListe = findViewById(R.id.spListTypeFromGlobal);
        ArrayAdapter<String> adListe = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adListe.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spListe.setAdapter(adListe);
        spListe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                orderwhich = parent.getAdapter().getItem(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The field's type makes findViewByIdAndCast return a TextView without an explicit cast.
        tvSorguTarih = findViewByIdAndCast(R.id.tvSorguTarih);
        // set current date into the query date field
        tvSorguTarih.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
        // The picker opens on today's date, not on the date already in the field; the chosen date
        // is written back as day/month/year, the same order as the start-up text.
        tvSorguTarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(OrderStatusActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            // monthOfYear is zero-based, so month index 2 is shown as 3 after
                            // adding one, then padded to two characters by Helper.padLeft.
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                tvSorguTarih.setText(
                                        Helper.padLeft(String.valueOf(dayOfMonth),2) + "/" +
                                        Helper.padLeft(String.valueOf(monthOfYear + 1),2) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });

        Button buttonListe = (Button) findViewByIdAndCast(R.id.btnOrdersQuery);
        buttonListe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The text from CyphCodeSelect goes inside IN(...): a result such as 'A','B' gives
                // AND CLCARD.CYPHCODE IN('A','B'), which is added to the join's ON clause so
                // customers outside those codes drop out of the inner join; an empty result adds
                // nothing.
                String tmpCyphCode = TransferService.databaseadapter.CyphCodeSelect(26, HomeActivity.userInfo.userId);
                if (tmpCyphCode.length() > 0) {
                    tmpCyphCode = "AND CLCARD.CYPHCODE IN(" + tmpCyphCode + ")";
                } else {
                    tmpCyphCode = "";
                }

                // Every query keeps only slips whose SALESMANREF equals the logged-in user's Id;
                // the trailing AND joins it to the next condition.
                String addSales = " ORFICHE.SALESMANREF=" + HomeActivity.userInfo.Id + " AND ";

                // The subquery picks slips that have at least one line still open (amount above
                // shipped amount) with trcode 1 and WITHPAYTRANS 0, dated on or after the query
                // date; GROUP BY returns each slip reference once.
                String tmpTemplate = " ORFICHE.LOGICALREF IN (" +
                        "  SELECT OTRNS.ORDFICHEREF " +
                        "FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFLINE OTRNS" +
                        "   WHERE (NOT OTRNS.amount <= OTRNS.shIppedamount) AND (OTRNS.trcode=1) and (OTRNS.WITHPAYTRANS = 0)" +
                        "    AND (OTRNS.DATE_ >= " + Utils.DateConvert(tvSorguTarih.getText().toString()) + ")" +
                        "   GROUP BY OTRNS. ORDFICHEREF ) ";

                // For "Tümü" the single space leaves the WHERE going straight from the salesman
                // test to the date test. "Bekleyenler" keeps slips in the subquery and "Sevk
                // Edilenler" keeps those outside it. Example: a line with amount 10 and shipped 10
                // fails NOT (10 <= 10), so a slip whose lines are all fully shipped shows under
                // "Sevk Edilenler".
                String addWhere = " ";
                if (orderwhich.contains("Bekleyenler")) {
                    addWhere = tmpTemplate + " AND ";
                } else if (orderwhich.contains("Sevk Edilenler")) {
                    addWhere = " NOT " + tmpTemplate + " AND ";
                }

                // The aliases Referans_No, CLIENTREF, Cari_Unvan, Belge_No, Fis_No, Toplam and
                // Tarih are the column names the callback reads from TEMP_TEMPS, so renaming one
                // needs the same change there. CONVERT style 103 turns the date into dd/mm/yyyy
                // text.
                String sqltext = "SELECT  ORFICHE.STATUS, CLCARD.LOGICALREF CLIENTREF, CLCARD.DEFINITION_ as 'Cari_Unvan', ORFICHE.FICHENO AS 'Fis_No', ORFICHE.DOCODE AS 'Belge_No', " +
                                 "CONVERT(varchar, ORFICHE.DATE_, 103) AS 'Tarih', ORFICHE.NETTOTAL AS 'Toplam', ORFICHE.SPECODE AS Ozel_Kodu, " +
                                 "ORFICHE.LOGICALREF as 'Referans_No', ORFICHE.SALESMANREF, ORFICHE.PAYDEFREF, ORFICHE.SOURCEINDEX ";
                // Tables are prefixed with the firm database name from getFirmDb, and NOLOCK lets
                // the reads go ahead without waiting on locks. For "Bekleyenler" the full
                // condition reads SALESMANREF=id AND LOGICALREF IN (...) AND (DATE_ >= date).
                sqltext += "FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_DD_ORFICHE ORFICHE WITH (NOLOCK) " +
                           "INNER JOIN " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) " +
                           "ON CLCARD.LOGICALREF = ORFICHE.CLIENTREF " + tmpCyphCode + " " +
                           "WHERE " + addSales + addWhere +
                           "(ORFICHE.DATE_ >= " + Utils.DateConvert(tvSorguTarih.getText().toString()) + ") ";
                // Slips come back oldest first.
                sqltext += "ORDER BY ORFICHE.DATE_";

                try {
                    // MyTask gets the SQL and the name of the local table to fill; the listener
                    // goes on only when it receives true.
                    MyTask mytask = new MyTask(OrderStatusActivity.this, sqltext, "TEMP_TEMPS", true);
                    mytask.execute();
                    mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                        @Override
                        public void setMyTaskComplete(boolean message) {
                            // HeadModels is null after onDestroy, so a task that finishes after
                            // the activity is gone skips the reload.
                            if (message && HeadModels != null) {
                                // The list is cleared first so that a repeated query replaces the
                                // old heads instead of adding to them.
                                HeadModels.clear();
                                Cursor tmpOrderControl = TransferService.databaseadapter.getCursor("SELECT * FROM TEMP_TEMPS");
                                // moveToFirst is false for an empty table, which leaves the list
                                // empty and docList showing no rows.
                                if (tmpOrderControl.moveToFirst()) {
                                    do{
                                        HeadModels.add(new HeadModel(tmpOrderControl.getInt(tmpOrderControl.getColumnIndex("Referans_No")),
                                                                     tmpOrderControl.getInt(tmpOrderControl.getColumnIndex("CLIENTREF")),
                                                                     tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Cari_Unvan")),
                                                                     tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Belge_No")),
                                                                     tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Fis_No")),
                                                                     tmpOrderControl.getDouble(tmpOrderControl.getColumnIndex("Toplam")),
                                                                     tmpOrderControl.getString(tmpOrderControl.getColumnIndex("Tarih"))));
                                    } while (tmpOrderControl.moveToNext());
                                }

                                if (tmpOrderControl!=null) tmpOrderControl.close();
                                // docList builds a new adapter over the refilled list.
                                docList();
                            }
                        }
                    });
                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        });

        Utils.sHasPermanentMenuKey(this);
    }

    /**
     * Binds HeadModels to the list view. A tap queries that slip's lines (LINETYPE 0, GLOBTRANS 0,
     * in LINENO_ order) into TEMP_ORFICHEROW, rebuilds RowModels and opens the rows dialog. It
     * runs after each head query, replacing the adapter and the click listener each time.
     */
    public void docList() {

        list = findViewById(R.id.listOrders);
        myHeadAdapter = new adorderHead(HeadModels, this, R.layout.orderstatushead);
        list.setAdapter(myHeadAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id_) {
                final HeadModel selectedHead = (HeadModel) parent.getItemAtPosition(position);

                String extRate = ",L.REPORTRATE, L.PRCURR, L.PRRATE, L.TRRATE, L.TRCURR, L.PRPRICE ";
                // DIFFERENCEAMOUNT is the open quantity: amount 10 with 4 shipped gives 6. The
                // callback reads lines by the aliases LINEID, ITEMREF and UNITCODE.
                String sorgu = "SELECT L.LOGICALREF LINEID, I.LOGICALREF ITEMREF, I.CODE, I.NAME, L.AMOUNT, L.shIppedamount, (amount - shIppedamount) DIFFERENCEAMOUNT," +
                               "U.CODE UNITCODE, L.UOMREF, L.PRICE, L.VAT, L.USREF, L.UINFO1, L.UINFO2, L.VATINC, L.LINEEXP " + extRate;
                sorgu += "FROM LG_FFF_DD_ORFLINE L WITH (NOLOCK) " +
                        "INNER JOIN LG_FFF_ITEMS I WITH (NOLOCK) " +
                        "ON I.LOGICALREF = L.STOCKREF " +
                        "INNER JOIN LG_FFF_DD_ORFICHE F WITH (NOLOCK) " +
                        "ON F.LOGICALREF = L.ORDFICHEREF " +
                        "INNER JOIN LG_FFF_UNITSETL U WITH (NOLOCK) " +
                        "ON U.LOGICALREF = L.UOMREF " +
                        "WHERE L.LINETYPE=0 AND L.GLOBTRANS=0 AND F.LOGICALREF=" + selectedHead.Logicalref + " ORDER BY L.LINENO_";

                try {
                    MyTask mytask = new MyTask(OrderStatusActivity.this, sorgu, "TEMP_ORFICHEROW", true);
                    mytask.execute();
                    mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                        @Override
                        public void setMyTaskComplete(boolean message) {
                            // This is the same null guard as for heads: RowModels is null after
                            // onDestroy.
                            if (message && RowModels != null) {
                                RowModels.clear();
                                Cursor tmpDataRow = TransferService.databaseadapter.rawQuery("SELECT * FROM TEMP_ORFICHEROW", null);
                                if (tmpDataRow.moveToFirst()) {
                                    do{
                                        // The constructor takes amount, shipped amount, code,
                                        // name, unit, UOMREF, item, line id and price, an order
                                        // that differs from the SELECT.
                                        RowModels.add(new RowModel( tmpDataRow.getDouble(tmpDataRow.getColumnIndex("AMOUNT")),
                                                                    tmpDataRow.getDouble(tmpDataRow.getColumnIndex("shIppedamount")),
                                                                    tmpDataRow.getString(tmpDataRow.getColumnIndex("CODE")),
                                                                    tmpDataRow.getString(tmpDataRow.getColumnIndex("NAME")),
                                                                    tmpDataRow.getString(tmpDataRow.getColumnIndex("UNITCODE")),
                                                                    tmpDataRow.getInt(tmpDataRow.getColumnIndex("UOMREF")),
                                                                    tmpDataRow.getInt(tmpDataRow.getColumnIndex("ITEMREF")),
                                                                    tmpDataRow.getInt(tmpDataRow.getColumnIndex("LINEID")),
                                                                    tmpDataRow.getDouble(tmpDataRow.getColumnIndex("PRICE"))));
                                    } while (tmpDataRow.moveToNext());
                                }

                                if (tmpDataRow!=null) tmpDataRow.close();
                                // The dialog opens only after RowModels is refilled, because its
                                // adapter reads that list.
                                getOrderRows();
                            }
                        }
                    });
                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        });
    }

    /**
     * Shows RowModels in a dialog that the back key and outside taps cannot cancel, so it closes
     * only through btndialog or by tapping any row.
     */
    void getOrderRows() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_orderrows);
        dialog.setTitle("Sipariş Satırları");
        dialog.setCancelable(false);
        Button btndialog = dialog.findViewById(R.id.btndialog);
        btndialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView listView = dialog.findViewById(R.id.lvOrderRows);

        adorderRow arrayAdapter = new adorderRow(RowModels, this, R.layout.orderstatusrows);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The action-bar home button acts like the back button; every other item gets the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The completion callbacks test these lists for null before using them, so nulling them here
     * makes late callbacks do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HeadModels = null;
        RowModels = null;
    }

    /**
     * When no user code is logged in, the screen leaves for HomeActivity through
     * Utils.startActivityAfterCleanup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (HomeActivity.userInfo.Code == null || HomeActivity.userInfo.Code.isEmpty()) {
            Utils.startActivityAfterCleanup(OrderStatusActivity.this, HomeActivity.class);
        }
    }

    /**
     * Renders HeadModel rows with the view-holder pattern: a recycled row's text views are looked
     * up once and kept in its tag.
     */
    public class adorderHead extends ArrayAdapter<HeadModel> {

        /**
         * Row backgrounds alternate by position: 0 gets #F0F0F0, 1 gets #D2E4FC, and 2 gets the
         * first colour again.
         */
        private int[] colors = new int[] { Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC") };
        private ArrayList<HeadModel> dataSet;
        Context mContext;
        Integer LayoutId = 0;

        public adorderHead(ArrayList<HeadModel> data, Context context, Integer LayoutId) {
            super(context, LayoutId, data);
            this.dataSet = data;
            this.mContext = context;
            this.LayoutId = LayoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HeadModel dataModel = getItem(position);
            ViewHolder viewHolder;
            final View result;

            // A null convertView means there is no view to recycle, so one is inflated and its
            // holder stored; otherwise the stored holder is reused.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(LayoutId, parent, false);
                viewHolder.tvDocCustomer = convertView.findViewById(R.id.tvDocCustomer);
                viewHolder.tvDocNumber = convertView.findViewById(R.id.tvDocNumber);
                viewHolder.tvDocFicheNo = convertView.findViewById(R.id.tvDocFicheNo);
                viewHolder.tvTotal = convertView.findViewById(R.id.tvTotal);
                viewHolder.tvDocDate = convertView.findViewById(R.id.tvDocDate);
                viewHolder.linearLayoutColor = convertView.findViewById(R.id.myColor);
                result=convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                result=convertView;
            }

            viewHolder.tvDocCustomer.setText(dataModel.Definition);
            viewHolder.tvDocFicheNo.setText("Fiş No : " + dataModel.FicheNumber);
            viewHolder.tvDocNumber.setText("Belge No : " + dataModel.Docnumber);
            viewHolder.tvDocDate.setText("Tarih : " + dataModel.Date_);
            // String.format uses the default locale, so 1234.5 shows as 1234.50 or 1234,50
            // depending on the device's decimal separator.
            viewHolder.tvTotal.setText("Tutar : " + String.format("%.2f", dataModel.TOTAL));
            result.setBackgroundColor(colors[position % colors.length]);
            return convertView;
        }

        class ViewHolder {
            TextView tvDocCustomer;
            TextView tvDocNumber;
            TextView tvDocFicheNo;
            TextView tvTotal;
            TextView tvDocDate;
            LinearLayout linearLayoutColor;
        }
    }

    /**
     * One order slip as read from TEMP_TEMPS; Logicalref is the slip reference that the line query
     * filters on.
     */
    class HeadModel {
        Integer Logicalref, Clientref;
        String Definition, Docnumber, FicheNumber, Date_;
        Double TOTAL;

        public HeadModel(Integer Logicalref, Integer Clientref, String Definition, String Docnumber, String FicheNumber, Double TOTAL, String Date_) {
            this.Logicalref = Logicalref;
            this.Clientref = Clientref;
            this.Definition = Definition;
            this.Docnumber = Docnumber;
            this.FicheNumber = FicheNumber;
            this.TOTAL = TOTAL;
            this.Date_ = Date_;
        }
    }

    /**
     * Uses the same holder and alternating-colour scheme as adorderHead, here for the order lines
     * in the dialog.
     */
    public class adorderRow extends ArrayAdapter<RowModel> {

        private int[] colors = new int[] { Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC") };
        ArrayList<RowModel> dataSet;
        Context mContext;
        Integer LayoutId = 0;

        public adorderRow(ArrayList<RowModel> data, Context context, Integer LayoutId) {
            super(context, LayoutId, data);
            this.dataSet = data;
            this.mContext = context;
            this.LayoutId = LayoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RowModel dataModel = getItem(position);
            ViewHolder viewHolder;
            final View result;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(LayoutId, parent, false);
                viewHolder.tvRowCode = convertView.findViewById(R.id.tvRowCode);
                viewHolder.tvRowName = convertView.findViewById(R.id.tvRowName);
                viewHolder.tvRowUnit = convertView.findViewById(R.id.tvRowUnit);
                viewHolder.tvRowAmount = convertView.findViewById(R.id.tvRowAmount);
                viewHolder.tvRowShIppedamount = convertView.findViewById(R.id.tvRowShIppedamount);
                viewHolder.linearLayoutColor = convertView.findViewById(R.id.myColor);
                result = convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                result=convertView;
            }

            viewHolder.tvRowCode.setText(dataModel.Kodu);
            viewHolder.tvRowName.setText(dataModel.Aciklama);
            viewHolder.tvRowUnit.setText(dataModel.Birim);
            // Ordered and shipped quantities are both shown to two decimals in the default locale.
            viewHolder.tvRowAmount.setText(String.format("%.2f", dataModel.Amount));
            viewHolder.tvRowShIppedamount.setText(String.format("%.2f", dataModel.ShIppedamount));
            result.setBackgroundColor(colors[position % colors.length]);
            return convertView;
        }

        class ViewHolder {
            TextView tvRowCode;
            TextView tvRowName;
            TextView tvRowUnit;
            TextView tvRowAmount;
            TextView tvRowShIppedamount;
            LinearLayout linearLayoutColor;
        }
    }

    /**
     * One order line; adorderRow shows only the code, name, unit and the two quantities.
     */
    class RowModel {
        String Kodu, Aciklama, Birim;
        Double Amount, ShIppedamount, Price;
        Integer LineId, itemref, Uomref;

        public RowModel(Double Amount, Double ShIppedamount, String Kodu, String Aciklama, String Birim, Integer Uomref, Integer itemref, Integer LineId, Double Price) {
            this.Amount = Amount;
            this.ShIppedamount = ShIppedamount;
            this.Kodu = Kodu;
            this.Aciklama = Aciklama;
            this.Birim = Birim;
            this.Uomref = Uomref;
            this.itemref = itemref;
            this.LineId = LineId;
            this.Price = Price;
        }
    }

    /**
     * The return type is inferred from the assignment target, so the unchecked cast is checked
     * only there, and a view of the wrong type throws ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private <T> T findViewByIdAndCast (int id) {
        return (T) findViewById(id);
    }
}
