/*
 * Lets the user add or edit one item line of a document and saves that line together with its
 * discount lines and serial/lot entries. The header table comes from the DOC extra, and its line
 * table is the one tableInfo derives from it. onCreate reads the intent in populateSet, then
 * populateSetView loads the header and either builds a LineEntry (new line) or reads the stored
 * line (edit), and wires the unit, VAT, lookup and period spinners. Price, image, stock and serial
 * lookups either run through MyTask and are read back from local TEMP_ tables, or run locally, and
 * getView or slRaporla draws their rows. Serial codes flow from seriEkle into slList, which also
 * sets the amount field, and the save menu item writes everything and finishes.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Indirim;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.LineEntry;
import com.evrono.commerce.Class.columInfo;
import com.evrono.commerce.Class.sltrans;
import com.evrono.commerce.Class.tableInfo;
import com.evrono.commerce.Class.trType;
import com.evrono.commerce.Class.unitInfo;
import com.evrono.commerce.MyTask.OnTaskComplete;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the buttons wired in populateSetView, and myInterface.myCallback
 * so that DiscountView, given this activity as callback, can pass the chosen discounts to run.
 */
public class LinesEntryActivity extends Activity implements OnClickListener,myInterface.myCallback{

    /**
     * Name of the document header table, taken from the DOC extra. It is put straight into queries
     * and, through tableInfo, names the line table, its header-reference column and its
     * line-number column. Tests such as contains("ORFICHE") or contains("INVOICE") choose per-type
     * behaviour in loading and saving.
     */
    String doc = null;
    /**
     * Set in onCreate when the edited line already has child rows pointing at it through
     * PARENTLNREF, such as discount lines written on an earlier save. onPrepareOptionsMenu then
     * hides both discount menu items.
     */
    boolean menuvisible = false;
    /**
     * True only when the header's TRCODE is 7 or 2. It is passed to the LineEntry constructor for
     * a new line and is not read anywhere else here.
     */
    boolean belgePerakende = false;
    /**
     * False for a new line and true when the CHANGE extra says a stored line is being edited. It
     * chooses between insertSmart and updateSmart, between a fresh and a kept line number, and
     * whether stored serial entries are loaded.
     */
    private Boolean change = false;
    /**
     * ficheref is the header's LOGICALREF, lineId the line's LOGICALREF, and calItemId the item's
     * LOGICALREF; each is 0 when its extra is missing. Saving a new line replaces lineId with the
     * insertSmart result so that discount and serial rows can point to it.
     */
    int ficheref = 0, lineId = 0, calItemId;
    /**
     * Payment reference from the BelgeOdemeId extra, put into the client map handed to LineEntry
     * under the key Paydefref.
     */
    private int BelgeOdemeId = 0;

    enum Operation {Add, Sub, Mult, Div, Equals}
    /**
     * amount is shared state: the minus and plus buttons and the save step write it, and the Done
     * action of the amount field reads it.
     */
    private double amount, discount;

    /**
     * Price for a conversion factor of one. For a new line it is the price LineEntry loaded; on
     * edit it is the saved price divided by the saved line's factor. Each unit change multiplies
     * it by the new unit's factor, so switching units back and forth doesn't compound. Example:
     * saved price 24 with factor 12 gives 2, and picking a unit of factor 6 then shows 12.
     */
    Double tmpFiyat;
    /**
     * Unit line from the BarcodeUnitlineId extra, 0 when absent, passed to the LineEntry
     * constructor for a new line.
     */
    Integer  barcode_Unitlineref = null;
    /**
     * The line being built. Its price, sellvat, vatinc, unitlineref, unitsetf, tracktype, prcurr,
     * prprice and unitInfos fill the widgets at load time and become the columns written on save.
     */
    LineEntry lineentre;
    unitInfo unitinfo;

    /**
     * tlserilot is set only in serilot, so it stays null for items without serial/lot tracking;
     * tlSonalisSatisFiyat is set in populateSet and holds the price lookup tables drawn by
     * getView.
     */
    TableLayout tlserilot;
    TableLayout tlSonalisSatisFiyat;
    /**
     * Row that was highlighted last. RenkAyarla restores its stripe color before another row is
     * highlighted; the price and serial tables share it.
     */
    TableRow renkTableRow;
    /**
     * The save menu item, kept so Enter in the amount field can trigger saving. It is null until
     * onCreateOptionsMenu has run.
     */
    MenuItem filterMenuItem;
    
    /**
     * Discounts chosen for this line, replaced as a whole by run. On save each one becomes its own
     * line right after the main line, and on edit its size is also passed to the renumbering call.
     */
    ArrayList<Indirim> IskontoArray = new ArrayList<Indirim>();
    TabHost tabHost;
    /**
     * Current texts of the three lookup spinners. Each stays null until its spinner reports a
     * first selection, and the lookup buttons choose purchase or sale behaviour by searching these
     * texts for Alış or Satış.
     */
    String tanimliFiyatTuru = null, sonHareketTuru = null, musteriVeyaTumu = null;
    /**
     * Id counter for the cells made by the table builders. It is only ever increased, so cells get
     * distinct ids for the life of the activity.
     */
    int tvId = 0;
    /**
     * Running row number for the tables. getView and seriLotListele reset it to 1 before each
     * rebuild, and each row takes it as both its view id and its first cell text.
     */
    int otoID = 1;
    /**
     * These are set by a serial row click. onContextItemSelected picks the row to remove by its
     * position in the list.
     */
    int silinecekSllogicalref = 0;
    int silinecekSatirIndex = -1;

//	variables for managing serial / lot transactions
    List<sltrans> slList = new ArrayList<sltrans>();

    /**
     * Entries removed from slList through the context menu. On save, those whose yeni is false are
     * deleted from SERILOTN and SLTRANS; entries added in this session only drop out of the list,
     * since they were never stored.
     */
    List<sltrans> silinenSlrefs = new ArrayList<sltrans>();

    /**
     * Per-row verdict inside the serial query callback: each result row starts as false and is
     * copied into seriLotMap only if one of the checks sets it to true.
     */
    Boolean addTrans;

//	Array hash map for YENI EK
	List<HashMap> seriLotMap,seriLotErrorMap;

//	dialog for YENI EK 
	AlertDialog alertDialogSeriLot;

//	Layout for YENI EK
	LinearLayout layoutSeriLot;
	/**
	 * Header date parsed in populateSetView from the DATE_ column and passed to LineEntry; it
	 * stays null if parsing fails.
	 */
	Date belgeTarihi;

//	donem nr.	
	int periodNr_ = 0;

    /**
     * Order matters here: populateSet must fill doc, ficheref, lineId and change before
     * populateSetView reads them, and both must run before the PARENTLNREF check below.
     * Amount_Focus runs after the screen is built, so the amount field ends up focused.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lines_entry);

        // for tabhost's design
        tabHost = (TabHost)findViewById(R.id.tabhost);
        // setup() has to run before any tab is added, because this TabHost is found by id instead
        // of being hosted by a TabActivity.
        tabHost.setup();

        // Four tabs in this order: entry, image, price lookups and serial/lot. Other code reaches
        // them by index, so index 1 is the image tab hidden below and index 3 the serial tab
        // disabled for untracked items.
        TabHost.TabSpec spec=tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab1);
        spec.setIndicator("Giriş");
        tabHost.addTab(spec);

        spec=tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab2);
        spec.setIndicator("Resim");
        tabHost.addTab(spec);

        spec=tabHost.newTabSpec("tag3");
        spec.setContent(R.id.Tab3);
        spec.setIndicator("Fiyat");
        tabHost.addTab(spec);

        spec=tabHost.newTabSpec("tag4");
        spec.setContent(R.id.Tab4);
        spec.setIndicator("Seri");
        tabHost.addTab(spec);

//		for tab colour
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                setTabColor(tabHost);
            }
        });
        // Colors are painted once at start and again on every tab change, so the highlight always
        // follows the current tab.
        setTabColor(tabHost);

        // Hides the header of the image tab; GetFile can still fill the image view inside it.
        tabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);

        populateSet();
        populateSetView();
        // For an edited line, any row in the line table whose PARENTLNREF equals this line, such
        // as a discount line from an earlier save, marks the discount menu items to be hidden.
        if(change && lineId > 0 ){

            int tmpLref = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "LOGICALREF", "PARENTLNREF=?",
                    new String[]{ String.valueOf(lineId)  });
            if( tmpLref > 0 ){
                menuvisible = true;
            }
        }
        // Without right 33 the user can't change the price or the VAT rate, or open the price
        // calculator. For order documents, populateSetView also hides the VAT-included spinner
        // when this right is missing.
        if(! TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 33,0)){
            ((TextView)findViewById(R.id.etPrice)).setEnabled(false);
            ((EditText)findViewById(R.id.etKdvOran)).setEnabled(false);
            ((Button)findViewById(R.id.btnCalcPrice)).setEnabled(false);
        }

        // Amount_Focus requests focus, selects the text and shows the soft keyboard, so the screen
        // opens ready for typing a quantity.
        Amount_Focus();
        Price_Focus();

        ((Button)findViewById(R.id.btnCalcPrice)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        ((Button)findViewById(R.id.btnCalcPrice)).setTextColor(Color.WHITE);

        ((Button)findViewById(R.id.button_detract)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        ((Button)findViewById(R.id.button_detract)).setTextColor(Color.WHITE);

        ((Button)findViewById(R.id.btnCalcAmount)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        ((Button)findViewById(R.id.btnCalcAmount)).setTextColor(Color.WHITE);

        ((Button)findViewById(R.id.button_increase)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        ((Button)findViewById(R.id.button_increase)).setTextColor(Color.WHITE);

        ((Button)findViewById(R.id.btStock)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        ((Button)findViewById(R.id.btStock)).setTextColor(Color.WHITE);
         
    }

//	for manage focus  		
    private void Amount_Focus(){

        // Enter key-down in the amount field runs the same branch as the save menu item, because
        // filterMenuItem is the R.id.sec item kept by onCreateOptionsMenu. Typing a quantity and
        // pressing Enter therefore saves the line.
        EditText edittext= (EditText) findViewById(R.id.edit_amount);
        edittext.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    onOptionsItemSelected(filterMenuItem);
                    return true;
                }
                return false;
            }
        });
        edittext.setSelectAllOnFocus(true);
        edittext.selectAll();
        edittext.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void  Price_Focus(){
        // Consumes the key-down of Enter in the price field, so Enter does nothing there, unlike
        // in the amount field where it saves.
        EditText edittext= (EditText) findViewById(R.id.etPrice);
        edittext.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true; }
                return false; }});
        edittext.setSelectAllOnFocus(true);
        edittext.selectAll();
    }

    //	for setting tab colour
    public void setTabColor(TabHost tabhost) {
        // Paints every tab header in the theme color with white titles, then gives only the
        // current tab a fixed highlight color.
        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(HomeActivity.themeColor));
            ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
        }
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FF8CB39F"));
    }


    /**
     * Base64 text is decoded to bytes and then to a Bitmap. BitmapFactory returns null for bytes
     * it can't read, and Base64.decode throws IllegalArgumentException on malformed text, which
     * the catch in GetFile absorbs.
     */
    private Bitmap getBitmapFromString(String jsonString){
        // convert this string to a bitmap image
        byte[] decodedString = Base64.decode(jsonString, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

    /**
     * Loads the item picture. The query (INFOREF is the item reference calItemId) runs through
     * MyTask, and its rows are then read from the local TEMP_FIRMDOC table. Only the first row's
     * LDATA is used, and decoding or memory failures leave the image view as it was.
     */
    public void GetFile(View view){

        final ImageView i;
        i = (ImageView) findViewById(R.id.ivReportRectan);

        String sorgu = "SELECT LDATA FROM " + TransferService.databaseadapter.getFirmDb() +
                ".dbo.LG_FFF_FIRMDOC ITMSM WITH (NOLOCK) WHERE INFOTYP=20 AND DOCTYP=0 AND DOCNR=11 AND INFOREF=" + calItemId;

        MyTask mytask = new MyTask(this, sorgu,"TEMP_FIRMDOC",true);
        mytask.execute();

        mytask.setMyTaskCompleteListener(new OnTaskComplete() {

            @Override
            public void setMyTaskComplete(boolean message) {

                // Only a true result from the task leads to reading the local table; otherwise
                // nothing on screen changes.
                if (message == true) {

                    final Cursor cursor = TransferService.databaseadapter.rawQuery("SELECT * FROM TEMP_FIRMDOC", null);

                    if ( cursor.moveToFirst() ) {

                        try{
//				 decode Base64 string to Bitmap and set image to View
                            Bitmap bitmap = getBitmapFromString(cursor.getString(cursor.getColumnIndex("LDATA")));
                            i.setImageBitmap(bitmap);
                        }
                        catch (Exception | OutOfMemoryError e){ }
                    }
                    cursor.close();
                }
            }
        });
    }

    // for the selected line discounts
    @Override
    public void run(Object data) {
        // Receives the discount list, an ArrayList<Indirim>, through myInterface.myCallback. A
        // null argument leaves the earlier discounts and their display untouched.
        if( data != null ){
            IskontoArray = (ArrayList<Indirim>) data;
            String IskView = "";
            int i;

            // Builds one display line per discount from its name, a " %" and its percentage.
            for(i =0; i< IskontoArray.size();i++){
                IskView = IskView + IskontoArray.get(i).adi + " %" + IskontoArray.get(i).discper + "\r\n";
            }
            // The price field may have been typed, picked from a list or set by the calculator.
            try{ lineentre.price = Double.parseDouble(((TextView) findViewById(R.id.etPrice)).getText().toString()); }
            catch (Exception e){ }
            // Discounts are applied to the net price: a VAT-inclusive price is first divided by
            // (sellvat + 100) / 100, each discount then reduces the already reduced price, and VAT
            // is added back. Example: 118 with vatinc 1 and sellvat 18 gives 100; discounts of 10%
            // and then 5% give 90 and 85.5; adding VAT back gives 100.89.
            Double tPrice = lineentre.price;
            if(lineentre.vatinc == 1){
                tPrice = tPrice / ( (lineentre.sellvat + 100 ) / 100 );
            }
            for(i =0; i< IskontoArray.size();i++){
                tPrice = tPrice - (tPrice * IskontoArray.get(i).discper / 100);
            }
            if(lineentre.vatinc == 1){
                tPrice = tPrice * ( (lineentre.sellvat + 100 ) / 100 );
            }
            ((TextView) findViewById(R.id.tvnewprice)).setText("[ " + Double.toString(Helper.RoundToNearest(tPrice, Global.getPenny())) + " ]");
            ((TextView) findViewById(R.id.Iskontolar)).setText(IskView);
            ((TextView) findViewById(R.id.etPrice)).setText(Double.toString(lineentre.price));
            ((TextView) findViewById(R.id.etPrice)).setPaintFlags(((TextView) findViewById(R.id.etPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Restores the previously highlighted row to its stripe color and remembers the new one; the
     * caller paints the new row afterwards. Stripes follow the row id: rows are numbered from 1
     * and the first is dark gray, so an odd id gets DKGRAY and an even id BLACK, matching the
     * colors the builders gave them.
     */
    private void RenkAyarla( View view ){

        if(renkTableRow != null){
            if( (renkTableRow.getId() % 2) == 0 ){
                renkTableRow.setBackgroundColor(Color.BLACK);
            }else {
                renkTableRow.setBackgroundColor(Color.DKGRAY);
            }
        }
        renkTableRow = (TableRow)view;
    }

    /**
     * Adds the header row: a "Key " cell above the row-number column, then one cell per column
     * with its dispName. Width 0 hides a header cell, keeping it aligned with the data cells that
     * the row builders also hide. Errors are swallowed, which leaves the table without a header.
     */
    private void SonalisSatisColEkle(List<columInfo> cols, TableLayout tlayout) {

        try{

            TableRow rowHeader = new TableRow(this);
            TextView ID = new TextView(this);
            ID.setLayoutParams(new LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f));
            ID.setText("Key ");
            rowHeader.addView(ID);
            rowHeader.setBackgroundColor(Color.LTGRAY);

            for (int i = 0; i < cols.size(); i++) {

                TextView tv = new TextView(this);
                tv.setLayoutParams(new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT, 1.0f));
                tv.setText(cols.get(i).dispName);
                tv.setId(tvId);
                tv.setTextColor(Color.WHITE);
                if (cols.get(i).width == 0) {
                    tv.setVisibility(View.GONE);
                }
                rowHeader.addView(tv);
                tvId++;
            }
            tlayout.addView(rowHeader);
        }
        catch(Exception ex){ }
    }

//	function for managing sale on serial  / lot 
    private void slRaporla(List<columInfo> cols, JSONArray jArra, TableLayout tlayout) {

        // Draws the serial/lot rows under a header, one per JSON object, with a cell for each
        // column in the order of cols. Child 0 of a row is its number, so column k sits at child
        // k+1; the click handler relies on this to read the hidden Logicalref column as child 4.
        int satirSayisi = 0;
        int rowColor = Color.BLACK; //layout rows color

        try{

            SonalisSatisColEkle(cols, tlayout);

            for (int itm = 0; itm < jArra.length(); itm++) {

                // Tapping a row opens the context menu, stores the row's hidden Logicalref and its
                // list position for onContextItemSelected, and highlights the row. The menu opens
                // before the index is stored, but the user picks an item only after this handler
                // has finished.
                final TableRow row = new TableRow(this);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openContextMenu(view);
                        try {
                            silinecekSllogicalref = Helper.toInt(((TextView) row.getChildAt(4)).getText().toString());
                        } catch (Exception ex) {   }
                        // Row 0 of the table is the header, so the list index is one less.
                        silinecekSatirIndex = tlayout.indexOfChild(row) - 1;

                        RenkAyarla(view);
                        view.setBackgroundColor(Color.rgb(245, 92,44));
                    }
                });

                TextView tvID = new TextView(this);
                tvID.setLayoutParams(new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT, 1.0f));
                tvID.setText(String.valueOf(otoID));
                tvID.setHeight(75);
                
                row.setId(otoID);
                row.addView(tvID);

                // Rows alternate starting with dark gray: row 1 is DKGRAY, row 2 BLACK, row 3
                // DKGRAY again.
                if (rowColor == Color.BLACK) { //setting of color
                    rowColor = Color.DKGRAY;
                    row.setBackgroundColor(Color.DKGRAY);
                } else {
                    rowColor = Color.BLACK;
                    row.setBackgroundColor(Color.BLACK);
                }

                otoID++;

                for (int i = 0; i < cols.size(); i++) {

                    TextView tv = new TextView(this);
                    tv.setLayoutParams(new LayoutParams(
                            LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT, 1.0f));
                    tv.setHeight(75);
                    // The column's width sets the cell width, and a width of 0 also hides the cell
                    // below.
                    tv.setWidth(cols.get(i).width);

                    if (cols.get(i).rightjustify == true) {
                        tv.setGravity(Gravity.RIGHT);
                    }
                    // optString returns an empty string for a missing key, so an absent value
                    // shows as a blank cell instead of failing the row.
                    tv.setText(jArra.getJSONObject(itm).optString(cols.get(i).name));
                    tv.setId(tvId);
                    tv.setTextColor(Color.WHITE);

//					checking of fields width 
                    if (cols.get(i).width == 0) {
                        tv.setVisibility(View.GONE);
                    }
                    row.addView(tv);
                    tvId++;
                }

                satirSayisi++;

                tlayout.addView(row);
            }
        }
        catch (Exception ex){

        }
        catch (OutOfMemoryError ex) {
            // Running out of memory while building many rows shows a toast instead of ending the
            // activity; rows added before that stay in the table.
            Toast.makeText(this, "Hata : " + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

//  function for listing price rows
    private void RaporlaTools(List<columInfo> cols, JSONArray jArra, TableLayout tlayout) {

        // Same table layout as slRaporla, used for the price lookups; here each cell's text gets a
        // trailing space, and a toast reports how many rows were listed.
        int satirSayisi = 0;
        int rowColor = Color.BLACK; //layout rows color
        try {
            SonalisSatisColEkle(cols, tlayout);

            for (int itm = 0; itm < jArra.length(); itm++) {
                final TableRow row = new TableRow(this);

                // Tapping a row copies child 2, the second data column, into the price field:
                // Fiyat for defined prices and Birim Fiyat for last prices. The trailing space is
                // harmless because Double.parseDouble trims whitespace when saving reads the
                // price.
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
//						get value of column in returned table
                        try {
                            ((EditText) findViewById(R.id.etPrice)).setText(((TextView) row.getChildAt(2)).getText().toString());
                            Utils.makeText(LinesEntryActivity.this,"Fiyat seçildi !..");
                        } catch (Exception ex) {
                        }

                        RenkAyarla(view);
                        view.setBackgroundColor(Color.rgb(245, 92,44));
                    }
                });

                TextView tvID = new TextView(this);
                tvID.setLayoutParams(new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT, 1.0f));
                tvID.setText(String.valueOf(otoID));
                row.setId(otoID);
                row.addView(tvID);

                if (rowColor == Color.BLACK) {
                    rowColor = Color.DKGRAY;
                    row.setBackgroundColor(Color.DKGRAY);
                } else {
                    rowColor = Color.BLACK;
                    row.setBackgroundColor(Color.BLACK);
                }

                otoID++;

                for (int i = 0; i < cols.size(); i++) {

                    TextView tv = new TextView(this);
                    tv.setLayoutParams(new LayoutParams(
                            LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT, 1.0f));

//					for setting right justify
                    if (cols.get(i).rightjustify == true) {
                        tv.setGravity(Gravity.RIGHT);
                    }

                    tv.setText(jArra.getJSONObject(itm).optString(cols.get(i).name) + " ");
                    tv.setId(tvId);

                    tv.setTextColor(Color.WHITE);
//					checking of fields width 
                    if (cols.get(i).width == 0) {
                        tv.setVisibility(View.GONE);
                    }
                    row.addView(tv);
                    tvId++;
                }

                satirSayisi++;

                tlayout.addView(row);
            }

            Toast.makeText(this, satirSayisi + " tane satır listelendi", Toast.LENGTH_LONG).show();

        } catch (Exception ex) {

        } catch (OutOfMemoryError ex) {
            Toast.makeText(this, "Hata : " + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    //    data indicator function for getting and showing data 
    public void getView(final String tmp, String tmpSorgu) {

        // Every call clears the price table and restarts row numbers, even the stock branch that
        // only writes two text views. The tmp name picks one of three branches: tmpSorgu is run
        // locally for TEMP_DEFPRICE and TEMP_GNTOTST, while TEMP_LASTPRICE always reads its own
        // table and ignores tmpSorgu.
        otoID = 1;
        tlSonalisSatisFiyat.removeAllViews();

        try {
//            processing of price definitions screen
            if (tmp.equals("TEMP_DEFPRICE")) {

                // col1 to col9 are the keys of each JSON row, the display names head the table,
                // and only Fiyat is right-aligned.
                List<columInfo> columInfos = new ArrayList<columInfo>();

                columInfos.add(new columInfo("Odeme_Kodu","col1", 120, false,""));
                columInfos.add(new columInfo("Fiyat","col2", 120, true,""));
                columInfos.add(new columInfo("Kdv","col3",120, false,""));
                columInfos.add(new columInfo("Birim","col4",150, false,""));
                columInfos.add(new columInfo("Cari_Kodu","col5",130, false,""));
                columInfos.add(new columInfo("Özel_Kod","col6",130, false,""));
                columInfos.add(new columInfo("Öncelik","col7",120, false,""));
                columInfos.add(new columInfo("Sıra_No","col8",120, false,""));
                columInfos.add(new columInfo("Grup Kodu","col9",120, false,""));          

                JSONArray satirlar = new JSONArray();

                Cursor tmpDataRow = TransferService.databaseadapter.rawQuery(tmpSorgu, null);

                if (tmpDataRow.moveToFirst()) {

                    do{

                        JSONObject satir = new JSONObject();

                        try {

                            satir.put(columInfos.get(0).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("ODEME_KODU")));
                            // Prices are rounded with Global.getPenny() before display; INCVAT 1
                            // shows as Dahil and any other value as Hariç.
                            satir.put(columInfos.get(1).name, Helper.RoundToNearest(tmpDataRow.getDouble(tmpDataRow.getColumnIndex("FIYAT")), Global.getPenny()));
                            satir.put(columInfos.get(2).name, (tmpDataRow.getInt(tmpDataRow.getColumnIndex("INCVAT")) == 1 ? "Dahil" : "Hariç"));
                            satir.put(columInfos.get(3).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("BIRIM")));
                            satir.put(columInfos.get(4).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("CH_KODU")));
                            satir.put(columInfos.get(5).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("OZEL_KODU")));
                            satir.put(columInfos.get(6).name, tmpDataRow.getInt(tmpDataRow.getColumnIndex("ONCELIK")));
                            satir.put(columInfos.get(7).name, tmpDataRow.getInt(tmpDataRow.getColumnIndex("SIRA_NO")));
                            satir.put(columInfos.get(8).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("PRC_GRPCODE")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A row whose put failed is still added, holding only the fields set
                        // before the failure.
                        satirlar.put(satir);
                    }
                    while (tmpDataRow.moveToNext());
                }

                if (tmpDataRow != null)
                    tmpDataRow.close();

                // An empty result draws nothing, not even a header, and shows no count toast.
                if (satirlar.length() != 0) {
                    RaporlaTools(columInfos, satirlar, tlSonalisSatisFiyat);
                }
            }

//            processing of last selling / buyer price 
            if (tmp.equals("TEMP_LASTPRICE")) {

                List<columInfo> columInfos = new ArrayList<columInfo>();

                columInfos.add(new columInfo("Tarih", "col1", 120, false, ""));
                columInfos.add(new columInfo("Birim Fiyat", "col2", 120, true, ""));
                columInfos.add(new columInfo("Birim Fiyat(NET)", "col3", 120, true, ""));
                columInfos.add(new columInfo("Kdv", "col4", 150, false, ""));
                columInfos.add(new columInfo("Birim", "col5", 130, false, ""));
                columInfos.add(new columInfo("Cari", "col6", 130, false, ""));
                columInfos.add(new columInfo("Linenr", "col7", 220, false, ""));

                JSONArray satirlar = new JSONArray();

                // The query in onClick sorts newest first and keeps 13 rows; reading the local
                // copy by TARIH lists those rows oldest first.
                Cursor tmpDataRow = TransferService.databaseadapter.rawQuery("SELECT * FROM TEMP_LASTPRICE ORDER BY TARIH", null);

                if (tmpDataRow.moveToFirst()) {

                    do {

                        JSONObject satir = new JSONObject();

                        try {

                            // getDateFromView converts the date between the two formats, and only
                            // its first 10 characters are kept, which drops any time part.
                            satir.put(columInfos.get(0).name, TransferService.databaseadapter.getDateFromView(tmpDataRow.getString(tmpDataRow.getColumnIndex("TARIH")), Global.dateFormat.def, Global.dateFormat.tr ).substring(0, 10));
                            satir.put(columInfos.get(1).name, Helper.RoundToNearest(tmpDataRow.getDouble(tmpDataRow.getColumnIndex("FIYAT")), Global.getPenny()));
                            satir.put(columInfos.get(2).name, Helper.RoundToNearest(tmpDataRow.getDouble(tmpDataRow.getColumnIndex("NET")), Global.getPenny()));
                            satir.put(columInfos.get(3).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("KDV")));
                            satir.put(columInfos.get(4).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("BIRIM")));
                            satir.put(columInfos.get(5).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("UNVAN")));
                            satir.put(columInfos.get(6).name, tmpDataRow.getString(tmpDataRow.getColumnIndex("LINENR")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        satirlar.put(satir);
                    } while (tmpDataRow.moveToNext());
                }
                if (tmpDataRow != null) {
                    tmpDataRow.close();
                }
                if (satirlar.length() != 0) {
                    RaporlaTools(columInfos, satirlar, tlSonalisSatisFiyat);
                }
            }
            
            //   for stock values on fields
            if (tmp.equals("TEMP_GNTOTST")) {

                TextView tvstock = (TextView) findViewById(R.id.tvFiili);
                tvstock.setText("");

                TextView tvgercek = (TextView) findViewById(R.id.tvGercek);
                tvgercek.setText("");

                Cursor cursor = TransferService.databaseadapter.rawQuery(tmpSorgu, null);
                if (cursor.moveToFirst()) {

                    try {

                        // Fiili is ONHAND as stored; Gercek is ONHAND plus TEMPOUT minus TEMPIN
                        // minus RESERVED. Example: ONHAND 10, TEMPOUT 2, TEMPIN 3 and RESERVED 1
                        // show 10 and 8. Only the first row is read, and both views stay empty
                        // when there is no row.
                        double Fiili = cursor.getDouble(cursor.getColumnIndex("ONHAND")), Gercek;
                        
                        Gercek = cursor.getDouble(cursor.getColumnIndex("ONHAND")) + cursor.getDouble(cursor.getColumnIndex("TEMPOUT")) - cursor.getDouble(cursor.getColumnIndex("TEMPIN"));
                        Gercek += (cursor.getDouble(cursor.getColumnIndex("RESERVED")) * -1);
                        

                        tvstock.setText(String.valueOf(Fiili));
                        tvgercek.setText(String.valueOf(Gercek));

                    } catch (Exception ex) {

                    }
                }
                if (cursor != null)
                    cursor.close();
            }

        } catch (OutOfMemoryError e) {
            Toast.makeText(this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows stock for the item in the document's warehouse, which is the header's SOURCEINDEX or
     * -1 when there is no header (ficheref 0). The query keeps a %s placeholder for its table:
     * online it becomes the firm's LV_FFF_DD_GNTOTST view and runs through MyTask into
     * TEMP_GNTOTST, offline it becomes the local GNTOTST table and runs at once.
     */
    public void GetBtStock(View v) {
        Short Warehouse = (short) -1;

        if ( ficheref != 0 ) {
            Warehouse = TransferService.databaseadapter.getShortValue( doc ,"SOURCEINDEX", "LOGICALREF=?", new String[]{ String.valueOf(ficheref)  });
        }

        // Example: item 55 in warehouse 2 gives a WHERE part of (STOCKREF IN (55) ) AND (INVENNO =
        // 2).
        String sorgu = "SELECT INVENNO, STOCKREF, ONHAND,TEMPIN, TEMPOUT, RESERVED FROM %s WHERE (STOCKREF IN ("+ lineentre.itemref + ") )" + " AND (INVENNO = " + Warehouse + ")";

        try {
            if (sorgu == null) {
                Toast.makeText(this, "Sorgu seçilmeli. ", Toast.LENGTH_LONG).show();
            } 
            else {
                if(TransferService.global.getOnline()){
                    sorgu = String.format(sorgu, TransferService.databaseadapter.getFirmDb() + ".dbo.LV_FFF_DD_GNTOTST");
                    MyTask mytask = new MyTask(this,sorgu,"TEMP_GNTOTST",true);  
                    mytask.execute();
                    mytask.setMyTaskCompleteListener(new OnTaskComplete() {

                        @Override
                        public void setMyTaskComplete(boolean message) {
                            if (message == true) {
                                getView("TEMP_GNTOTST","SELECT * FROM TEMP_GNTOTST"); 
                            }
                        }
                    });             	
                }
                else{
                    sorgu = String.format(sorgu, "GNTOTST");
                    getView("TEMP_GNTOTST", sorgu);

                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

//	function for back pressing
    @Override
    public void onBackPressed() {

        // Back only finishes the activity, so nothing typed on this screen is saved; saving
        // happens only through the save item or Enter in the amount field.
        finish();
    }

//    clearing activity
    @Override
    public void onDestroy(){
        // Empties the dynamic tables and drops the list, dialog, map and menu references when the
        // activity is destroyed.
        super.onDestroy();

        if(tlSonalisSatisFiyat != null) {
            tlSonalisSatisFiyat.removeAllViews();
        }

        if(tlserilot != null) {
            tlserilot.removeAllViews();
        }

        silinenSlrefs = null;
        slList = null;

        if(alertDialogSeriLot != null) {
            alertDialogSeriLot = null;
        }
        if(layoutSeriLot != null) {
            layoutSeriLot.removeAllViews();
        }

        if(seriLotMap != null) {
            seriLotMap = null;
        }

        if(seriLotErrorMap != null) {
            seriLotErrorMap = null;
        }

        if(filterMenuItem != null) {
            filterMenuItem = null;
        }
    }
   


//    populate set of data
    private void populateSet(){

        // Reads every launch extra. Missing ints become 0 and a missing CHANGE becomes false, so
        // such a launch behaves as a new line. It also keeps the price results table that getView
        // fills and onDestroy empties.
        Intent intent = getIntent();
        doc = intent.getStringExtra("DOC");
        calItemId = intent.getIntExtra("ITEMSREF", 0);
        change = intent.getBooleanExtra("CHANGE", false);
        ficheref = intent.getIntExtra("FicheReference", 0);
        lineId = intent.getIntExtra("LineReference", 0);
        BelgeOdemeId = getIntent().getIntExtra("BelgeOdemeId", 0);
        barcode_Unitlineref = intent.getIntExtra("BarcodeUnitlineId", 0);

        Utils.actionBarSetup(getActionBar(),"");

        tlSonalisSatisFiyat = ((TableLayout) findViewById(R.id.FiyatSonuc));
    }

//    setView of data 
    private void populateSetView(){


        findViewById(R.id.etPrice).setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
                if (keyevent.getAction() == KeyEvent.ACTION_UP) {
                    try{lineentre.price = Double.parseDouble(((EditText)findViewById(R.id.etPrice)).getText().toString());}
                    catch (Exception e){ lineentre.price = 0.0;}
                    return true;}
                return false; 
            }

        });

        // Clicking the amount field doesn't change its text; onClick uses the click to attach a
        // Done handler to it.
        findViewById(R.id.edit_amount).setOnClickListener(this);

        findViewById(R.id.button_detract).setOnClickListener(this);
        findViewById(R.id.button_increase).setOnClickListener(this);

        findViewById(R.id.btnSonHareket).setOnClickListener(this);
        findViewById(R.id.btnFiyatSorgula).setOnClickListener(this);
        findViewById(R.id.btnCalcPrice).setOnClickListener(this);
        findViewById(R.id.btnCalcAmount).setOnClickListener(this);

        // The retail flag is reset and then set only when the header's TRCODE is 7 or 2.
        belgePerakende = false;
        // The header's TRCODE is read once here and reused for the LineEntry constructor and for
        // ordering the entries of the two lookup spinners.
        Short tmpTrcode = TransferService.databaseadapter.getShortValue(doc, "TRCODE","LOGICALREF=?",new String[]{String.valueOf (ficheref)});

        if(tmpTrcode ==  7 || tmpTrcode == 2 ){ 
            belgePerakende = true;   
        }

        //getting of document date for card definations 
        Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
        // The header row is expected to exist: its DATE_ and CLIENTREF columns are read right
        // after moving to the first row.
        orfice_cursor.moveToFirst();

        try {
            // SimpleDateFormat.parse(String) reads from the start of the text, so anything after
            // the day, such as a time part, is ignored; a ParseException leaves belgeTarihi null.
            belgeTarihi = new SimpleDateFormat("yyyy-MM-dd").parse( orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")) );
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Cursor cursor = TransferService.databaseadapter.getCursor( "SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF=" + orfice_cursor.getInt( orfice_cursor.getColumnIndex("CLIENTREF") ));

        // The map for LineEntry holds the client's code and special code, plus the payment
        // reference from the intent; it stays empty when no client row matches the header's
        // CLIENTREF.
        HashMap<String, Object> map = new HashMap<String, Object>();

        if (cursor.moveToNext()) {
            map.put("caricode", cursor.getString(0));
            map.put("carispecode", cursor.getString(1));
            map.put("Paydefref", this.BelgeOdemeId);
        }
        cursor.close();
        orfice_cursor.close();


        ((EditText)findViewById(R.id.etKdvOran)).setOnEditorActionListener(new EditText.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done parses the VAT rate into sellvat, using 0 for text that isn't a number.
                    // Returning false lets the keyboard carry out its own Done action as well.
                    try{lineentre.sellvat = Double.parseDouble(((EditText)findViewById(R.id.etKdvOran)).getText().toString());}
                    catch (Exception e){ lineentre.sellvat = 0.0; }
                    handled = false;
                }
                return handled;
            }
        });

//		  VAT included / excluded
        Spinner spkdv = (Spinner)findViewById(R.id.spKdv);
        // Two entries, Hariç at position 0 and Dahil at position 1, matching the vatinc values 0
        // and 1 used when loading and saving.
        ArrayAdapter<String> adkdv = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Hariç", "Dahil" });
        adkdv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spkdv.setAdapter(adkdv);

        spkdv.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ( lineentre ).vatinc = parent.getItemAtPosition(pos).toString() == "Hariç" ? 0 : 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The VAT-included choice is enabled and shown only for order documents, and there only
        // with right 33; for every other document type it is disabled and hidden.
        if(doc.contains("ORFICHE")){
            spkdv.setEnabled(true);

            if(! TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code,33,0)){
                ((TextView)findViewById(R.id.textView19)).setVisibility(View.GONE) ;
                ((Spinner)findViewById(R.id.spKdv)).setVisibility(View.GONE);
            }
        }
        else{
            spkdv.setEnabled(false);
            ((TextView)findViewById(R.id.textView19)).setVisibility(View.GONE) ;
            ((Spinner)findViewById(R.id.spKdv)).setVisibility(View.GONE);
        }

//		opertaions with new or existing data are processed with this condition  		  //
        if (!change){
            ((EditText)findViewById(R.id.edit_amount)).setText(Integer.toString(1));
            // A new line takes its defaults from LineEntry, built from the item, CyphCodeSelect(1,
            // ...) for this user, the client map, the header date, the retail flag, the document
            // name, its TRCODE and the scanned unit. The amount field starts at 1.
            lineentre = new LineEntry(
                    calItemId,
                     TransferService.databaseadapter.CyphCodeSelect(1,HomeActivity.userInfo.userId),
                    map, belgeTarihi,  belgePerakende,  doc,  tmpTrcode, barcode_Unitlineref);

//			 show default values of the item
            ((TextView)findViewById(R.id.etPrice)).setText(String.valueOf(lineentre.price));
            ((TextView)findViewById(R.id.tvOdemeTuru)).setText(lineentre.prcurr != 160 ? Helper.RoundToNearest(lineentre.prprice , Global.getPenny()) + " "
                    + TransferService.databaseadapter.getCurrencyCode((short)lineentre.prcurr).replace("USD", "$").replace("EUR", "€")  : "TL" );
            ((TextView)findViewById(R.id.etKdvOran)).setText(String.valueOf(lineentre.sellvat));

            // Selects the VAT spinner entry that matches vatinc: 0 picks Hariç, any other value
            // Dahil.
            for(int i = 0; i < adkdv.getCount();i++){
                if( adkdv.getItem(i).toString().equals(lineentre.vatinc == 0 ? "Hariç" : "Dahil")  ){
                    spkdv.setSelection(i);
                    break;
                }
            }
            ((TextView)findViewById(R.id.etKdvOran)).setText(String.valueOf(lineentre.sellvat));

            ((TextView)findViewById(R.id.text_name)).setText( TransferService.databaseadapter.getStringValue("ITEMS", "NAME", "LOGICALREF=?",new String[]{String.valueOf(lineentre.itemref)}) );
            ((TextView)findViewById(R.id.text_code)).setText( TransferService.databaseadapter.getStringValue("ITEMS", "CODE", "LOGICALREF=?",new String[]{String.valueOf(lineentre.itemref)}) );


            // The barcode label is set only when a UNITBARCODE row exists for the item and its
            // unit; otherwise it keeps its layout text.
            Cursor tmpUnitbarcode = TransferService.databaseadapter.getCursor( "SELECT BARCODE FROM UNITBARCODE WHERE ITEMREF=" +lineentre.itemref+ " AND UNITLINEREF=" + lineentre.unitlineref );
            if( tmpUnitbarcode.moveToFirst() ){
                ((TextView)findViewById(R.id.text_barcode)).setText("Barkod ( " + tmpUnitbarcode.getString(tmpUnitbarcode.getColumnIndex("BARCODE")) + " )");
            }
            tmpUnitbarcode.close();
//			Required default unit price 
            tmpFiyat = (lineentre).price;
        }
        else{
            // Reads the stored line by header, item and line reference together. The row is
            // expected to exist, since its columns are read right after moveToFirst.
            Cursor orfline_cursor = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), (new tableInfo(doc).getWherename()+"=? AND STOCKREF=? AND LOGICALREF=?"), new String[]{ String.valueOf(ficheref), String.valueOf(calItemId), String.valueOf(lineId)});
            orfline_cursor.moveToFirst();

            // On edit, LineEntry is built from the item alone and then overwritten with the stored
            // unit set, VAT, unit, price, VAT-included flag and price currency; the tracking type
            // comes from ITEMS.
            lineentre =new LineEntry(calItemId);

//			 show part
            ((TextView) findViewById(R.id.text_name)).setText(TransferService.databaseadapter.getStringValue("ITEMS", "NAME", "LOGICALREF=?", new String[]{String.valueOf(lineentre.itemref)}));
            ((TextView) findViewById(R.id.text_code)).setText(TransferService.databaseadapter.getStringValue("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(lineentre.itemref)}));

            ((EditText)findViewById(R.id.edit_amount)).setText(String.valueOf(orfline_cursor.getDouble(orfline_cursor.getColumnIndex("AMOUNT"))));
            ((EditText)findViewById(R.id.etLineExp)).setText(orfline_cursor.getString(orfline_cursor.getColumnIndex("LINEEXP")));
            lineentre.unitsetf = orfline_cursor.getInt(orfline_cursor.getColumnIndex("USREF"));
            lineentre.sellvat = orfline_cursor.getDouble(orfline_cursor.getColumnIndex("VAT"));
            lineentre.unitlineref =  orfline_cursor.getInt(orfline_cursor.getColumnIndex("UOMREF"));
            lineentre.price = orfline_cursor.getDouble(orfline_cursor.getColumnIndex("PRICE"));
            lineentre.vatinc = orfline_cursor.getInt(orfline_cursor.getColumnIndex("VATINC"));
            lineentre.prcurr = orfline_cursor.getShort(orfline_cursor.getColumnIndex("PRCURR"));
            lineentre.prprice = orfline_cursor.getDouble(orfline_cursor.getColumnIndex("PRPRICE"));

            lineentre.tracktype = TransferService.databaseadapter.getShortValue("ITEMS", "TRACKTYPE", "LOGICALREF=?", new String[]{String.valueOf(lineentre.itemref)});

            ((TextView)findViewById(R.id.etPrice)).setText(String.valueOf(lineentre.price));
            ((TextView)findViewById(R.id.tvOdemeTuru)).setText(lineentre.prcurr != 160 ? Helper.RoundToNearest(lineentre.prprice , Global.getPenny()) + " "
                    + TransferService.databaseadapter.getCurrencyCode((short)lineentre.prcurr).replace("USD", "$").replace("EUR", "€")  : "TL" );
            ((TextView)findViewById(R.id.etKdvOran)).setText(String.valueOf(lineentre.sellvat));

            for(int i = 0; i < adkdv.getCount();i++){
                if( adkdv.getItem(i).toString().equals(lineentre.vatinc == 0 ? "Hariç" : "Dahil")  ){
                    spkdv.setSelection(i);
                    break;
                }
            }

//			barcode of the line unit
            ((TextView)findViewById(R.id.text_barcode)).setText( "Barkod ( " + TransferService.databaseadapter.getStringValue("UNITBARCODE", "BARCODE", "ITEMREF=? AND UNITLINEREF=?",
                    new String[]{String.valueOf(lineentre.itemref) ,String.valueOf(lineentre.unitlineref) } ) + " )");

//			 required unit price for once convertion
            tmpFiyat = lineentre.price / Utils.Lg_Convfact( orfline_cursor.getDouble(orfline_cursor.getColumnIndex("UINFO1")), orfline_cursor.getDouble(orfline_cursor.getColumnIndex("UINFO2")));
            orfline_cursor.close();
        }

        Spinner spListe = (Spinner)findViewById(R.id.spUnit);
        ArrayAdapter<unitInfo> adListe = new ArrayAdapter<unitInfo>(this, android.R.layout.simple_spinner_item, lineentre.unitInfos);
        adListe.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spListe.setAdapter(adListe);

//		for unit change
        spListe.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Picking a unit sets the line's unit, recomputes the price as tmpFiyat times that
                // unit's factor, and shows the factor in tvUnit. Spinners also report their first
                // selection after layout, so this runs once at start for the preselected unit as
                // well.
                unitinfo = (unitInfo) parent.getAdapter().getItem(pos);
                (lineentre).unitlineref = unitinfo.logicalref;
                (lineentre).price = tmpFiyat * Utils.Lg_Convfact(unitinfo.convcact1, unitinfo.convcact2);

                ((TextView)findViewById(R.id.etPrice)).setText( String.valueOf(lineentre.price) );
                ((TextView)findViewById(R.id.tvOdemeTuru)).setText( lineentre.prcurr != 160 ? Helper.RoundToNearest(lineentre.prprice , Global.getPenny()) + " "
                        + TransferService.databaseadapter.getCurrencyCode((short)lineentre.prcurr).replace("USD", "$").replace("EUR", "€")  : "TL" );

                ((TextView)findViewById(R.id.tvUnit)).setText("" + Utils.Lg_Convfact(unitinfo.convcact1, unitinfo.convcact2));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Preselects the entry whose logicalref equals the line's unit; when none matches, the
        // spinner stays on its first entry.
        if( lineentre.unitInfos.size() != 0 ){
            for(int i = 0;i < lineentre.unitInfos.size();i++){
                if( lineentre.unitInfos.get(i).logicalref.equals(lineentre.unitlineref) ){
                    spListe.setSelection(i);
                    break;
                }
            }
        }

        // The order of the two entries sets the default choice: sale prices come first, except for
        // INVOICE or STFICHE documents with TRCODE 1 and ORFICHE documents with TRCODE 2, where
        // purchase prices come first.
        String[] sonASFiyat = new String[] { "Son Satış Fiyatı", "Son Alış Fiyatı" };

        if(((doc.contains("INVOICE") || doc.contains("STFICHE")) && tmpTrcode == 1) || (doc.contains("ORFICHE") && tmpTrcode == 2) ){
            sonASFiyat = new String[] { "Son Alış Fiyatı","Son Satış Fiyatı" };
        }
//		For last selling / buyer price 
        Spinner spsonhrk = (Spinner)findViewById(R.id.spSonHareketTuru);
        ArrayAdapter<String> aasonhrk = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sonASFiyat);
        aasonhrk.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spsonhrk.setAdapter(aasonhrk);
        spsonhrk.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sonHareketTuru = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Same ordering rule as for the last-price spinner, applied to the defined-price choices.
        String[] tanimliASFiyat = new String[] { "Tanımlı Satış Fiyatları","Tanımlı Alış Fiyatları"    };
        if(((doc.contains("INVOICE") || doc.contains("STFICHE")) && tmpTrcode == 1) || (doc.contains("ORFICHE") && tmpTrcode == 2)  ){
            tanimliASFiyat = new String[] { "Tanımlı Alış Fiyatları","Tanımlı Satış Fiyatları" ,   };
        }

//		For price definitions
        Spinner spDefPrice = (Spinner)findViewById(R.id.spFiyatTuru);
        ArrayAdapter<String> aaDefPrice = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tanimliASFiyat);
        aaDefPrice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDefPrice.setAdapter(aaDefPrice);
        spDefPrice.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                tanimliFiyatTuru = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            
            }
        });


//		For customer and group
        Spinner sptumu = (Spinner)findViewById(R.id.spMusteriVeyaTumu);
        // The chosen text decides in onClick whether last prices are limited to the client on this
        // document's header.
        ArrayAdapter<String> aatumu = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Bu Müşteri","Tüm Müşteriler" });
        aatumu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sptumu.setAdapter(aatumu);
        sptumu.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                musteriVeyaTumu = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


//          For period
            Spinner spPeriod = (Spinner) findViewById(R.id.spDonem);
            // Period choices come from getCard for Global.sec.Period. The ID of the selected card
            // becomes periodNr_, which names the period table in the last-price query.
            ArrayAdapter<Kart> adSource = new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.Period, 0));

            adSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spPeriod.setAdapter(adSource);

            spPeriod.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    periodNr_ = ((Kart) parent.getAdapter().getItem(pos)).getID();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Starts from the active period and selects the first entry whose label contains that
            // number.
            periodNr_ = TransferService.databaseadapter.getActivePeriod();
            for (int i = 0; i < adSource.getCount(); i++) {

                if ((adSource.getItem(i)).toString().contains(String.valueOf(periodNr_))) {

                    spPeriod.setSelection(i);
                    break;
                }
            }

        // Serial/lot entry is set up only for tracking types 1 and 2 and when doc isn't exactly
        // ORFICHE; otherwise the serial tab is disabled. The save step uses the same test to
        // require serial entries.
        if(( lineentre.tracktype == 2 || lineentre.tracktype == 1 ) && (!doc.equals("ORFICHE"))){
            serilot();
        }else{
            tabHost.getTabWidget().getChildAt(3).setEnabled(false);
        }

    }

    /**
     * Builds the menu for a tapped serial row: a single Sil item whose id is the row's id.
     * onContextItemSelected recognises the item by its title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle("Seri/Lot Satırları");

        menu.add(0, v.getId(), 0, "Sil");

    }

//    context menu
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only the Sil item is handled; any other item returns false.
        if( item.getTitle() == "Sil"  ){

            sltrans tmp = null;
            // The row to remove is found by the position stored when the row was clicked. It
            // moves to silinenSlrefs so that the save step can delete it from the database.
            if(silinecekSatirIndex >= 0 && silinecekSatirIndex < slList.size()){
                tmp = slList.get(silinecekSatirIndex);
            }
            if(tmp != null){
                silinenSlrefs.add(tmp);
                slList.remove(tmp);
            }
            // Redrawing also sets the amount field to the total of the entries that are left.
            seriLotListele();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the serial table from slList and sets the amount field to the sum of all entry
     * amounts, or "0" when the list is empty. Example: entries of 1, 1 and 2.5 give an amount of
     * 4.5. Each row shows code, name and amount, plus a hidden logicalref that the row click reads
     * back.
     */
    void seriLotListele(){

        otoID = 1;
        tlserilot.removeAllViews();

        class urunmiktaryenile{
            void yenile(){

                if( slList.size() != 0 ){
                    double tmpAmount = 0;
                    for(sltrans sltrans : slList){
                        tmpAmount += sltrans.amount;
                    }
                    ((EditText)findViewById(R.id.edit_amount)).setText( String.valueOf(tmpAmount) );
                }else{
                    ((EditText)findViewById(R.id.edit_amount)).setText("0");
                }
            }
        }

        urunmiktaryenile yenile = new urunmiktaryenile();
        yenile.yenile();

//		for listing record on load 
        List<columInfo> columInfos = new ArrayList<columInfo>();
        // Logicalref has width 0, so it is drawn hidden but stays in the row as child 4.
        columInfos.add(new columInfo("Kodu", "col1", 175, false, ""));
        columInfos.add(new columInfo("Açıklama", "col2", 250, false, ""));
        columInfos.add(new columInfo("Miktar", "col3", 150, true, ""));
        columInfos.add(new columInfo("Logicalref", "col4", 0, false, ""));

//		JSON ARRAY Information
        JSONArray satirlar = new JSONArray();
        for (sltrans v : slList) {
            JSONObject satir = new JSONObject();

            try {
                satir.put(columInfos.get(0).name, v.slCode);
                satir.put(columInfos.get(1).name, v.slName);
                satir.put(columInfos.get(2).name, v.amount );
                satir.put(columInfos.get(3).name, v.logicalref);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            satirlar.put(satir);
        }

        // With no entries the table stays empty, header included.
        if (satirlar.length() != 0) {
            slRaporla(columInfos, satirlar, tlserilot);
        }
    }

//    for displayng error infromation on list
    void serilotErrorList(){

        // Shows every collected error as one row, with the serial code and the message on two
        // lines, in alternating colors. Back and outside touches don't close the dialog; only
        // Kapat closes it and clears its views.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LinesEntryActivity.this);

        final ScrollView s_view;
        s_view = new ScrollView(this);

//		table for appending error messages
        final TableLayout layout = new TableLayout(this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);

//		 for custom title bar
        TextView tv = new TextView(this);
        tv.setText("Hatalı Satırları");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);

        int rowColor = Color.BLACK;
        // seriLotErrorMap is filled by the query callback in seriEkle and recreated empty at each
        // seriEkle call, so the dialog lists only the errors of the latest lookup.
        for(HashMap has : seriLotErrorMap){

//		 for getting information  slcode + error
            String name = "";
            name += has.get("SLCODE").toString().trim();
            name = name + "\n";
            name += has.get("ERROR").toString().trim();

            TableRow rowHeader = new TableRow(this);
            TextView tv_ = new TextView(this);
            tv_.setText(name);
            tv_.setTextColor(Color.WHITE);
            rowHeader.addView(tv_);
            if (rowColor == Color.BLACK) {
                rowColor = Color.DKGRAY;
                rowHeader.setBackgroundColor(Color.DKGRAY);
            } else {
                rowColor = Color.BLACK;
                rowHeader.setBackgroundColor(Color.BLACK);
            }
            layout.addView(rowHeader);
        }

        s_view.addView(layout);
        alertDialogBuilder.setView(s_view);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("Kapat", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                layout.removeAllViews();
                s_view.removeAllViews();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        try{
            alertDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
//	Group inpuit and listing
    void serilotGroupAdd(){

        // Builds the range dialog: start and end fields, each with a scan button, and a button
        // that looks up every serial from start to end. The outer layout is kept in layoutSeriLot
        // because onActivityResult searches its rows for the field whose id equals the scan
        // request code.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LinesEntryActivity.this);

//		For GUI 
		layoutSeriLot = new LinearLayout(this); 
        final Button btEnter = new Button(this); 
        final Button btStart = new Button(this); 
        final Button btEnd = new Button(this); 
        
        
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
        layoutSeriLot.setOrientation(LinearLayout.VERTICAL);
		layoutSeriLot.setLayoutParams(parms);
		layoutSeriLot.setGravity(Gravity.CLIP_VERTICAL);
		layoutSeriLot.setPadding(2, 2, 2, 2);

// 		 custom title bar
        TextView tv = new TextView(this);
        tv.setText("SeriLot Filitreleme");
        tv.setPadding(40, 40, 40, 40);
		tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        
//        GUI for first row 
        final LinearLayout childlayout = new LinearLayout(this); 
        childlayout.setLayoutParams(parms);
        
        final EditText etStart = new EditText(this);
        // id matches the scan request code so the result is written here
        etStart.setId(101);
        etStart.setHint("Başlangıç");
        etStart.setInputType(InputType.TYPE_CLASS_TEXT);
        etStart.setLayoutParams( new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, (float) .10));
        etStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        
        // Both scan buttons show the same scanner icon.
        Drawable img = getResources().getDrawable( R.drawable.barcode_scanner_48 );

		btStart.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
        btStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 try {
					 Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		             intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
		             // Request code 101 equals the start field's id, so onActivityResult writes
		             // the scanned text into that field.
		             startActivityForResult(intent, 101);
		         } catch (ActivityNotFoundException e) {
		             CharSequence stringButtonYes = "Tamam";
		             CharSequence stringButtonNo = "İptal";
		             // When no installed app handles the scan intent, Utils.showDownloadDialog is
		             // shown instead.
		             Utils.showDownloadDialog(LinesEntryActivity.this,"Dikkat","Scanner programı mevcut değil, yüklemek için Tamam'a basınız. ",stringButtonYes, stringButtonNo);
		         }
			}
		});
        
        childlayout.addView(etStart);
        childlayout.addView(btStart);
    
//        addition of child layout
        layoutSeriLot.addView(childlayout);
        
//		 GUI FOR SECOND ROW 
        final LinearLayout childlayout1 = new LinearLayout(this);
        childlayout1.setLayoutParams(parms);
        
        final EditText etEnd = new EditText(this); 
        etEnd.setId(102);
        etEnd.setHint("Bitiş");
        etEnd.setInputType(InputType.TYPE_CLASS_TEXT);
        etEnd.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, (float) .10));
        etEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        
        btEnd.setCompoundDrawablesWithIntrinsicBounds(img,null,null,null);
        btEnd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
				    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				    intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
				    // Unlike the start scan, the end scan also lists the accepted barcode formats.
				    intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
				    startActivityForResult(intent, 102);
				} catch (ActivityNotFoundException e) {
		             CharSequence stringButtonYes = "Tamam";
		             CharSequence stringButtonNo = "İptal";
		             Utils.showDownloadDialog(LinesEntryActivity.this,"Dikkat","Scanner programı mevcut değil, yüklemek için Tamam'a basınız. ",stringButtonYes, stringButtonNo);
				}
			}
		});
        
//        addition of layout entered editext + button
        childlayout1.addView(etEnd);
        childlayout1.addView(btEnd);
        layoutSeriLot.addView(childlayout1);
        
        final LinearLayout childlayout2 = new LinearLayout(this);
        childlayout2.setLayoutParams(parms);
        btEnter.setText("Sorgula ve Listeye Ekle");
        btEnter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        btEnter.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				  
				// Both ends are required. They are trimmed and joined with "|", which seriEkle
				// splits again; example: L100 and L200 give "L100|L200".
				if(etStart.getText().length() > 0 && etEnd.getText().length() > 0)
		        {
					seriEkle(etStart.getText().toString().trim() + "|" + etEnd.getText().toString().trim(),true);
		        }
		        else
		        {
		        	Utils.makeText(getBaseContext(),"Başlangıç ve Bitiç değerleri girilmeli!");
		        }
			}
		});
        
        childlayout2.addView(btEnter);
        layoutSeriLot.addView(childlayout2);

        alertDialogBuilder.setView(layoutSeriLot);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false);
        // Kapat only closes the dialog; entries already added stay in slList.
        alertDialogBuilder.setPositiveButton("Kapat", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
        
//        creation of layout
        alertDialogSeriLot = alertDialogBuilder.create();
        try {
            alertDialogSeriLot.show();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

//    function for adding serial / lot
    void seriEkle(String seriCode,boolean Group){
    // Local classes of seriEkle: here "ekle" means the local class below, not the member class ekle.
class sltransadd
{
	 final LinesEntryActivity activity;
	boolean retval;
	 sltransadd(LinesEntryActivity activity)
	{
		this.activity=activity;
		retval=false;
	}

	/**
	 * Looks for an entry in slList with the same SLREF and, only when none is there, adds a new
	 * sltrans with the given amount, marked new with true. Returns whether an entry was added.
	 */
	boolean add(Double miktar,HashMap has)
	{
		Integer slref= Helper.toInt(has.get("SLREF"));
		boolean listedevar=false;
			for (sltrans sltrans1 : activity.slList)
				if (sltrans1.slref==slref){ {
					listedevar=true;
					break;
				}}
			if (!listedevar)
			{
			// The entry carries the incoming transaction's LOGICALREF and STTRANSREF from the
			// query, this header, line and item, and the row's unit and conversion values.
			activity.slList.add (new sltrans(Helper.toInt(has.get("LOGICALREF")),	activity.ficheref,
											 activity.lineId, activity.calItemId,										
											Helper.toInt(has.get("SLREF")), Helper.toShort(has.get("SLTYPE")),
											Helper.toShort(has.get("SLSTATE")),
											miktar,
											has.get("SLCODE").toString().trim(), has.get("SLNAME").toString().trim(),
											Helper.toInt(has.get("STTRANSREF")),
											true,
											Helper.toInt(has.get("UOMREF")), Helper.toDouble(has.get("UINFO1")),
											Helper.toDouble(has.get("UINFO2"))
											));
			retval=true;

			}
			return retval;
	}
}
// Local class used at the end of the query callback. For each accepted row it reads the amount
// from etSeriLotYeniMiktar, 1 when that text isn't a number, and adds the row through sltransadd.
class ekle{
final LinesEntryActivity activity;
 ekle(LinesEntryActivity activity){
this.activity=activity;
 } 
void Add(){
		    // Any exception ends the whole loop quietly, leaving the rows added so far in the
		    // list.
		    try
			{
			for (HashMap has : activity.seriLotMap){
				// The lot's remaining amount in this warehouse, 0 when the query joined no
				// incoming transaction.
				Double c= Helper.toDouble(has.get("REMAMOUNT"));
				boolean ekle1=true;
				Double yeniMiktar=1.0;
				try{
						// The amount field is read again for each row, so every row of a range
						// gets the same typed amount.
						yeniMiktar=Double.parseDouble(((EditText) activity.findViewById(R.id.etSeriLotYeniMiktar)).getText().toString().trim());
					}
					catch(Exception e){
						}
					Short TrcodeNosu=TransferService.databaseadapter.getShortValue(activity.doc, "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(activity.ficheref)});
					// outgoing documents may not take more than the remaining amount
					if (activity.lineentre.tracktype==1 && activity.docTypeFromOut(TrcodeNosu))
				{
					
					// Example: with 5 remaining, a typed 7 skips the row and a typed 3 adds it
					// with amount 3. For tracking type 2, and for documents outside
					// docTypeFromOut's set, no such limit applies.
					if (yeniMiktar>c)
					{
					ekle1=false;
					}
				}
				if(ekle1){
				new sltransadd(activity).add(yeniMiktar,has);
				}
				// The list is redrawn after each row, so the amount field follows the running
				// total.
				activity.seriLotListele();
			}}	
			catch (Exception e)
			{
			}
	}
}
	
	// Both lists are recreated on each call, before the empty-code check, so matches and errors
	// never carry over from one lookup to the next.
	seriLotMap = new ArrayList<HashMap>();
    seriLotErrorMap = new ArrayList<HashMap>();
    
//    trcode and warehouse of the document
    HashMap tmpHas = TransferService.databaseadapter.getHash("SELECT TRCODE, SOURCEINDEX FROM " + doc + " WHERE LOGICALREF=" + String.valueOf(ficheref));

//    Trcode and warehouse order number
    Short TrcodeNosu = Helper.toShort(tmpHas.get("TRCODE"));
    // TRCODE and warehouse are read once from the header and captured by the callback for the
    // checks below.
    Short AmbarNosu = Helper.toShort(tmpHas.get("SOURCEINDEX"));

    // start and end of a group range, separated by "|"
    String[]  seriAralik = seriCode.split("\\|");
    
    String seriFilitre;
	// A single code must match exactly; a group matches every code from the first end to the
	// second inclusive, compared as strings. Example: "A001|A010" includes A005, but with "A1|A10"
	// the code A2 sorts above A10 and is left out. Single quotes are doubled so a code containing
	// one stays inside its SQL literal.
	if(!Group){
		seriFilitre = " AND (SERILOTN.CODE ='"+seriCode.replace("'", "''")+"')";
	}
	else{
		seriFilitre = "AND ( (SERILOTN.CODE >= '" + seriAralik[0].replace("'", "''") + "') AND (SERILOTN.CODE <= '"+ seriAralik[1].replace("'", "''") +"') )";
	}

//	Data decription query for seri no
   	String sqltext = "SELECT SERILOTN.LOGICALREF SLREF, SERILOTN.CODE SLCODE, SERILOTN.NAME SLNAME, SERILOTN.SLTYPE, SERILOTN.STATE SLSTATE ,"
		        + "ISNULL(SLTRANS.LOGICALREF, 0) LOGICALREF, ISNULL(SLTRANS.INVENNO,-1) CHECKINVENNO, ISNULL(SLTRANS.REMAMOUNT, 0) REMAMOUNT, ISNULL(SLTRANS.STTRANSREF,0) STTRANSREF, " +
		        " ISNULL(SLTRANS.UOMREF,0) UOMREF, ISNULL(SLTRANS.UINFO1,0) UINFO1, ISNULL(SLTRANS.UINFO2,0) UINFO2 " ;
   	// Returns each serial of this item and tracking type that passes the filter, joined to its
   	// incoming transaction in this warehouse (IOCODE 1 or 2 with REMAMOUNT above 0) when one
   	// exists. Without one, ISNULL gives CHECKINVENNO -1 and zeros for the other columns, which the
   	// checks below test.
   	sqltext = sqltext +" FROM "+  TransferService.databaseadapter.getFirmDb() +".dbo.LG_FFF_DD_SERILOTN SERILOTN WITH (NOLOCK) "
   			+"LEFT OUTER JOIN "+  TransferService.databaseadapter.getFirmDb() +".dbo.LG_FFF_DD_SLTRANS SLTRANS WITH (NOLOCK) ON (SERILOTN.LOGICALREF = SLTRANS.SLREF) "
   			+"AND (SLTRANS.INVENNO = " + AmbarNosu + " ) "
   			+"AND (SLTRANS.IOCODE IN(1,2)) AND (SLTRANS.REMAMOUNT > 0) "
   			+"WHERE (SERILOTN.ITEMREF = " + lineentre.itemref + ") " +
   			" AND (SERILOTN.SLTYPE = "+String.valueOf(lineentre.tracktype) +") "+ seriFilitre + " ";
   	
//	 processing of check of data
   	if(seriCode.length() != 0) {

          // An empty code runs no query and shows nothing.
          try{
		
          // MyTask runs the query, and the callback then reads its rows from the local
          // TEMP_SLTRANS_QUERY table.
          MyTask mytask = new MyTask(this,sqltext,"TEMP_SLTRANS_QUERY",true);  
          mytask.execute();
          mytask.setMyTaskCompleteListener(new OnTaskComplete() {
              @Override
              public void setMyTaskComplete(boolean message) {

              	try {

                      if (message == true) {
      			  
                        // sayimBelgesi marks TRCODE 61, 62 or 63; for those documents a serial
                        // already in state 1 is accepted instead of reported.
                        boolean sayimBelgesi = false;
                        Short tmpTip = TransferService.databaseadapter.getShortValue(doc, "TRCODE","LOGICALREF=?",new String[]{String.valueOf (ficheref)});

                        if( 61 == tmpTip || 62 == tmpTip || 63 == tmpTip ){
                            sayimBelgesi = true;
                        }

                        Cursor tmpDataRow = TransferService.databaseadapter.rawQuery("SELECT * FROM TEMP_SLTRANS_QUERY", null);

                        if ( tmpDataRow.moveToFirst() ) {

                            do{

		                            addTrans = false;

		                            /* counting documents (61, 62, 63) or documents that don't leave the warehouse */
		                            if (61 == TrcodeNosu || 62 == TrcodeNosu || 63 == TrcodeNosu || !docTypeFromOut(TrcodeNosu)) {

		                                    // Accepted at once when SLSTATE is 0 and no incoming
		                                    // transaction was joined. State 1 is an error unless
		                                    // sayimBelgesi, and state 2 is always an error; any
		                                    // other case is neither accepted nor reported.
		                                    if ( tmpDataRow.getShort(tmpDataRow.getColumnIndex("SLSTATE")) == 0 && tmpDataRow.getShort(tmpDataRow.getColumnIndex("CHECKINVENNO"))== -1)
		                                    {
		                                        addTrans = true;

		                                    }
		                                    else
		                                    {
		                                        String errMsh = "";

		                                        if (tmpDataRow.getShort(tmpDataRow.getColumnIndex("SLSTATE")) == 1) {

		                                            if (!sayimBelgesi) {
		                                                errMsh = "Seri no daha önce giriş yapılmış.";
		                                            }
		                                            else {
		                                                addTrans = true;
		                                            }
		                                        }

		                                        if (tmpDataRow.getShort(tmpDataRow.getColumnIndex("SLSTATE")) == 2) {
		                                            errMsh = "Seri no daha önce çıkış yapılmış.";
		                                        }

		                                        if (errMsh.length() > 0) {
		                                            HashMap has = new HashMap();
		                                            has.put("SLCODE", tmpDataRow.getString(tmpDataRow.getColumnIndex("SLCODE")));
		                                            has.put("ERROR", errMsh);
		                                            seriLotErrorMap.add(has);
		                                        }
		                                    }
		                            }

		                            // The two checks never both run for one row, because 61, 62
		                            // and 63 aren't in docTypeFromOut's set. Here a row is
		                            // accepted only when its joined transaction is in the
		                            // document's warehouse with some amount left; otherwise it is
		                            // reported.
		                            if( docTypeFromOut(TrcodeNosu) ){

		                                if(tmpDataRow.getShort(tmpDataRow.getColumnIndex("CHECKINVENNO")) == AmbarNosu && tmpDataRow.getDouble(tmpDataRow.getColumnIndex("REMAMOUNT")) > 0) {
		                                    addTrans = true;
		                                }

		                                if (!addTrans) {

		                                    HashMap has = new HashMap();
		                                    has.put("SLCODE", tmpDataRow.getString(tmpDataRow.getColumnIndex("SLCODE")));
		                                    has.put("ERROR", "Uygun giriş hareketi bulunamadı.");
		                                    seriLotErrorMap.add(has);
		                                }
		                            }

		                            // An accepted row is copied column by column into a map of
		                            // strings, which the adding step converts back through Helper.
		                            if (addTrans) {
		                                HashMap has = new HashMap();

		                                for(int i=0; i< tmpDataRow.getColumnCount(); i++){
		                                    has.put(tmpDataRow.getColumnName(i),tmpDataRow.getString(tmpDataRow.getColumnIndex(tmpDataRow.getColumnName(i))));
		                                }
		                                seriLotMap.add(has);
		                            }
		                    } while (tmpDataRow.moveToNext());

		                    // Adding happens once after the loop and the error dialog follows, so
		                    // one lookup can both add some rows and report others.
		                    if(seriLotMap.size() > 0){
		                        new ekle(LinesEntryActivity.this).Add();
		                    }
		                    
		                    if(seriLotErrorMap.size() > 0){
		                        serilotErrorList();
		                    }
                        }
                        else{
                  		  // No row at all means the code or range matched no serial of this item
                  		  // and tracking type.
                  		  Utils.makeText(getApplicationContext(),"Seri No kayıtlı değil.");
                        }
                        tmpDataRow.close();
            	
                   }
              	 }
              	 catch (Exception e){ }
                 }
             });
          } catch (Exception e) {
          } catch (OutOfMemoryError e) {
              Toast.makeText(this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
          }
   		}
	}

//    sets up the serial / lot tab
    void serilot(){

        // Only tracking type 1 lets the user change the amount per entry; for type 2 the field
        // stays disabled at 1.
        if( lineentre.tracktype == 1){
            ((EditText)findViewById(R.id.etSeriLotYeniMiktar)).setEnabled(true);
        }else {
            ((EditText)findViewById(R.id.etSeriLotYeniMiktar)).setEnabled(false);
        }

        ((EditText)findViewById(R.id.etSeriLotYeniMiktar)).setText("1");

        tlserilot = ((TableLayout) findViewById(R.id.tlSeri));
        // The serial table is registered for context menus, which a row tap then opens.
        registerForContextMenu(tlserilot);

        // On edit, the stored serial entries of this line are loaded and drawn, which also sets
        // the amount field to their total.
        if(change){
            slList = TransferService.databaseadapter.getItemsFromSlLines( ficheref, lineId );
            seriLotListele();
        }


        // Request code 0: onActivityResult puts the scanned text into etSeriLotOkut and sends it
        // Enter, which starts the lookup below.
        Button bnSeriLotEkleCamera = (Button) findViewById(R.id.bnSeriLotEkleCamera);
        bnSeriLotEkleCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                    intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    CharSequence stringButtonYes = "Tamam";
                    CharSequence stringButtonNo = "İptal";
                    Utils.showDownloadDialog(LinesEntryActivity.this,"Dikkat","Scanner programı mevcut değil, yüklemek için Tamam'a basınız. ",stringButtonYes, stringButtonNo);
                }
            }
        });

        Button btSeriLotSorgula = (Button) findViewById(R.id.bnSeriLotSorgula);
        btSeriLotSorgula.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared right after the lookup starts; its result arrives later
                // through the query callback.
                String seriCode = ((EditText)findViewById(R.id.etSeriLotOkut)).getText().toString().trim();
                seriEkle(seriCode,false);
                ((EditText)findViewById(R.id.etSeriLotOkut)).setText("");

            }
        });

        EditText etSeriLotOkut = (EditText)findViewById(R.id.etSeriLotOkut);
        etSeriLotOkut.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
                // Enter or D-pad center key-down in the code field acts as the lookup button,
                // which is how a scanned code gets looked up without a tap.
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode){
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            btSeriLotSorgula.performClick();
                            return true;
                    } }
                return false; }});

        //        For group adding
        Button btSeriLotGrup = (Button) findViewById(R.id.bnSeriLotGrupEkle);
        btSeriLotGrup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                serilotGroupAdd();
            }
        });

    }

//    function for identifiying output / input of warehouse
    boolean docTypeFromOut( Short tmpTrcode ){

        // True for TRCODE 6, 7, 8, 11, 12, 25 and 51 and false for every other code. seriEkle and
        // the amount limit then require an existing transaction with remaining amount in the
        // warehouse.
        return tmpTrcode == 6 || tmpTrcode == 7 || tmpTrcode == 8 || tmpTrcode == 11 || tmpTrcode == 12 || tmpTrcode == 51 || tmpTrcode == 25;
    }


//    adds the queried serial / lot records to the list
    public class ekle{

        public ekle(){

        }

        /**
         * For each row in seriLotMap, adds an entry with no duplicate or amount check, then
         * empties the map, redraws once and closes the group dialog when it is showing.
         */
        public void Add(){

            for(HashMap has : seriLotMap) {

                // The entry is built from the queried row, as sltransadd does; the lot's whole
                // REMAMOUNT becomes the entry's amount.
                sltrans sltrans = new sltrans(
                        Integer.valueOf(new String(String.valueOf(has.get("LOGICALREF")))), ficheref, lineId, calItemId,
                        Integer.valueOf(new String(String.valueOf(has.get("SLREF")))), Short.valueOf(new String(String.valueOf(has.get("SLTYPE")))), Short.valueOf(new String(String.valueOf(has.get("SLSTATE")))),
                        Double.valueOf(String.valueOf(has.get("REMAMOUNT"))), new String(String.valueOf(has.get("SLCODE"))), new String(String.valueOf(has.get("SLNAME"))),
                        Integer.valueOf(new String(String.valueOf(has.get("STTRANSREF")))), true, Integer.valueOf(new String(String.valueOf(has.get("UOMREF")))),
                        Double.valueOf(new String(String.valueOf(has.get("UINFO1")))),  Double.valueOf(new String(String.valueOf(has.get("UINFO2")))));

                slList.add(sltrans);
            }

            // Emptying the map keeps a later call from adding the same rows again.
            seriLotMap.clear();

            seriLotListele();
            if(alertDialogSeriLot != null && alertDialogSeriLot.isShowing() == true){
                alertDialogSeriLot.dismiss();
            }
        }
    }
	
//    click event 
    public void onClick(View v) {
        // Shared handler for the buttons and the amount field wired in populateSetView; each case
        // reads the widgets directly.
        switch (v.getId()) {
            case R.id.btnCalcPrice:
            case R.id.btnCalcAmount:

                // 571 asks the calculator for a price and 572 for an amount; onActivityResult
                // routes the answer by the same codes. An empty field is sent as 0.
                int wathCalc = 0;
                String aa = "";

                if(v.getId() == R.id.btnCalcPrice){
                    aa = ((EditText)findViewById(R.id.etPrice)).getText().toString();
                    wathCalc = 571;
                }
                if(v.getId() == R.id.btnCalcAmount){
                    aa = ((EditText)findViewById(R.id.edit_amount)).getText().toString();
                    wathCalc = 572;
                }

                Intent intent = new Intent(this, CalculatorActivity.class);
                if (aa.length() == 0) {
                    aa = "0";
                }
                intent.putExtra("NUMBER_RESULT", Double.parseDouble(aa));
                startActivityForResult(intent, wathCalc);
                break;

            case R.id.button_detract:

                String tmpStr = ((EditText) findViewById(R.id.edit_amount)).getText().toString();
                // Minus steps down by one but never below 1: an empty field counts as 1, and a
                // result of 0 or less becomes 1. Example: 2.5 gives 1.5, 1.5 gives 0.5, and 1
                // stays 1.
                amount = Double.parseDouble(tmpStr.length() == 0 ? "1" : tmpStr);
                amount += (-1.0);
                if (amount < 0.0 || amount == 0.0) {
                    amount = 1.0;
                }
                ((EditText) findViewById(R.id.edit_amount)).setText(Double.toString(amount));

                break;

            case R.id.button_increase:

                tmpStr = ((EditText) findViewById(R.id.edit_amount)).getText().toString();
                // Plus steps up by one; an empty field counts as 0, so it becomes 1.
                amount = Double.parseDouble(tmpStr.length() == 0 ? "0" : tmpStr);
                amount += 1.0;
                ((EditText) findViewById(R.id.edit_amount)).setText(Double.toString(amount));

                break;
            // Each click attaches the Done handler again. Done shows amount times price in the
            // action bar, where amount is the value last stored by the minus and plus buttons or
            // by a save attempt, not the text currently typed.
            case R.id.edit_amount:

                ((EditText) v).setOnEditorActionListener(new EditText.OnEditorActionListener() {

                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            getActionBar().setTitle( Double.toString((amount) * lineentre.price) + " TL...");
                            handled = false;
                        }
                        return handled;
                    }
                });
                break;

//          for getting last selling / buyer price
            case R.id.btnSonHareket: {
                // Alış selects TRCODE 1 and Satış selects 7 and 8; right 47 is needed for purchase
                // listing and right 48 for sale listing.
                String trcodestr = "";

                if(sonHareketTuru.contains("Alış")){
                    trcodestr = "1";
                }

                if(sonHareketTuru.contains("Satış"))
                {
                    trcodestr = "7,8";
                }

//                checking of right for processing
                if(sonHareketTuru.contains("Alış") && ! TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 47, 0)){
                    Toast.makeText(this, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
                    break;
                }
                if(sonHareketTuru.contains("Satış") && ! TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 48, 0)){
                    Toast.makeText(this, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
                    break;
                }

                String tempTableName = "STLINE";
                if(trcodestr.substring(0, 1) == "1") trcodestr += ",14";

                // When the user has cyph codes for right item 26, only clients with those codes
                // are joined; lines of other clients still appear, without a client name.
                String tmpYetkiCari = TransferService.databaseadapter.CyphCodeSelect(26,HomeActivity.userInfo.userId);
//              Getting of last buyings
                String sorgu = "SELECT TOP 13 PREFIXLINE.DATE_ AS 'TARIH', PREFIXLINE.PRICE AS 'FIYAT', "
                        + "PREFIXLINE.LINENET / PREFIXLINE.AMOUNT AS 'NET',"
                        + "CASE PREFIXLINE.VATINC WHEN 0 THEN 'HARIC' ELSE 'DAHIL' END AS 'KDV',"
                        + "UNITSETL.CODE AS 'BIRIM', CLCARD.DEFINITION_ AS 'UNVAN', UNITSETL.LINENR FROM "
                        + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_"   +  Helper.padLeft(String.valueOf(periodNr_),2,'0') + "_" + tempTableName + " PREFIXLINE WITH (NOLOCK) LEFT OUTER JOIN "
                        + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_UNITSETL UNITSETL WITH (NOLOCK) ON PREFIXLINE.UOMREF=UNITSETL.LOGICALREF LEFT OUTER JOIN "
                        + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) "
                        + " ON PREFIXLINE.CLIENTREF=CLCARD.LOGICALREF " + (tmpYetkiCari.length() != 0 ? "AND (CLCARD.CYPHCODE IN(" + tmpYetkiCari + "))" : " ")  + "WHERE (PREFIXLINE.LINETYPE IN(0,5)) "
                        + "AND (PREFIXLINE.TRCODE IN (" + trcodestr + ") ) AND (PREFIXLINE.STOCKREF = " + calItemId + ") ";
                // With Bu Müşteri chosen and a client on the header, only that client's lines are
                // listed; when the header has no client, the filter is left out.
                if (musteriVeyaTumu.contains("Bu Müşteri")) {

                    int tmpClient = TransferService.databaseadapter.getIntValue(doc, "CLIENTREF", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

                    if( tmpClient > 0){
                        sorgu +=  " AND (PREFIXLINE.CLIENTREF=" + tmpClient + ") ";
                    }
                }
                // The period table name pads periodNr_ to two digits, so period 3 reads
                // LG_FFF_03_STLINE in the firm database. The rows are LINETYPE 0 or 5 lines of
                // this item, newest first, at most 13.
                sorgu += "ORDER BY PREFIXLINE.DATE_ DESC";
                try {
                    if (sorgu == null) {
                        Toast.makeText(this, "Sorgu seçilmeli. ", Toast.LENGTH_LONG).show();
                    }
                    else{

                        // MyTask runs the query, and its completion listener then draws
                        // TEMP_LASTPRICE through getView.
                        MyTask mytask = new MyTask(this,sorgu,"TEMP_LASTPRICE",true);

                        mytask.execute();

                        mytask.setMyTaskCompleteListener(new OnTaskComplete() {
                            @Override
                            public void setMyTaskComplete(boolean message) {
                                if (message == true) {
                                    getView("TEMP_LASTPRICE", null);
                                }
                            }
                        });


                    }

                } catch (Exception ex) { }

                    catch (OutOfMemoryError e) {
                        Toast.makeText(this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
                    }
                break;
            }

	        case R.id.btnFiyatSorgula: {

                // Right 49 is needed for purchase definitions and right 50 for sale definitions.
                if(tanimliFiyatTuru.contains("Alış") && ! TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 49, 0)){
                    Toast.makeText(this, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
                    break;
                }
                if(tanimliFiyatTuru.contains("Satış") && ! TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 50, 0)){
                    Toast.makeText(this, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
                    break;
                }

//                determining the price type of user
                try {

                    // Purchase uses PTYPE 1 with cyph right item 123, sale uses PTYPE 2 with item
                    // 124; when cyph codes exist, only price rows carrying those codes are listed.
                    byte ptype;
                    Integer RightItem;
                    if(tanimliFiyatTuru.contains("Alış")) {
                        ptype = 1;
                        RightItem = 123;
                    }else{
                        ptype = 2;
                        RightItem = 124;
                    }

                    String tmpYetki = TransferService.databaseadapter.CyphCodeSelect(RightItem, HomeActivity.userInfo.userId );
                    // Unlike the last-price lookup, this query runs on the local tables,
                    // synchronously through getView, and lists the highest priority first.
                    String sorgu =
                            "SELECT COALESCE(PAYPLANS.CODE, '') ODEME_KODU, PRCLIST.PRICE FIYAT, PRCLIST.INCVAT,"
                                    + " PRCLIST.GRPCODE PRC_GRPCODE,UNITSETL.CODE BIRIM, PRCLIST.CLIENTCODE CH_KODU, PRCLIST.CLSPECODE OZEL_KODU,"
                                    +" PRCLIST.PRIORITY ONCELIK, PRCLIST.ORDERNR SIRA_NO, UNITSETL.LINENR "
                                    + " FROM PRCLIST LEFT OUTER JOIN UNITSETL ON PRCLIST.UOMREF=UNITSETL.LOGICALREF LEFT OUTER JOIN PAYPLANS ON "
                                    + " PRCLIST.PAYPLANREF=PAYPLANS.LOGICALREF WHERE (PRCLIST.PTYPE=" + ptype  + ")"
                                     + " AND (PRCLIST.CARDREF = " + String.valueOf(calItemId) + ") "
                                    + ( tmpYetki.length() != 0 ? "AND (PRCLIST.CYPHCODE IN(" + tmpYetki + "))" : " ");

	                sorgu += "ORDER BY PRCLIST.PRIORITY DESC";

                    getView("TEMP_DEFPRICE", sorgu);

                } catch (Exception ex) { } 
                      catch (OutOfMemoryError e) {
                          Toast.makeText(this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
                      }
                break;
            }

            default:
                break;
        }
    }

//    on activity result for processing type of operation
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Routes results by request code: 571 and 572 come from the calculator, 0 from the serial
        // scan, and 101 and 102 from the range scans. Results other than RESULT_OK are ignored.
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");

            if( requestCode == 571 ||  requestCode == 572 ){

                Double number_result = intent.getDoubleExtra("NUMBER_RESULT", 0);

                // A price of 0 is accepted, but an amount must be above 0; otherwise the field
                // keeps its text.
                if(requestCode == 571 && number_result >= 0){
                    ((EditText)findViewById(R.id.etPrice)).setText( String.valueOf( number_result ) );
                }
                if(requestCode == 572 && number_result > 0){
                    ((EditText)findViewById(R.id.edit_amount)).setText(String.valueOf(number_result));
                }
            }

            if (requestCode == 0) {
                EditText t=(EditText)findViewById(R.id.etSeriLotOkut);
                t.setText(contents);
                // Sending Enter to the field fires its key listener, which clicks the lookup
                // button and so calls seriEkle with the scanned code.
                t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER));
            }

            // for Seri No And LOT
            if( requestCode == 101 || requestCode == 102 ){

                // Walks the range dialog's rows to the EditText whose id equals the request code:
                // 101 is the start field and 102 the end field.
                for(int i = 0; i < layoutSeriLot.getChildCount(); i++){

                    View v = layoutSeriLot.getChildAt(i);

                    if(v instanceof LinearLayout){

                        LinearLayout ch = (LinearLayout) v;

                        for(int j = 0; j < ch.getChildCount(); j++){

                            View cv = ch.getChildAt(j);

                            if(cv instanceof EditText){

                                EditText t = (EditText) cv;
                                if( requestCode == t.getId() ){
                                    t.setText(contents);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

//  for preparation of options
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The discount items are hidden once the edited line already has child lines; otherwise
        // every item stays as inflated.
        if(menuvisible){
            menu.findItem(R.id.orderDefDiscount).setVisible(false);
            menu.findItem(R.id.orderFreeDiscount).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lines_entry, menu);
        // The save item is kept so Enter in the amount field can run the same action.
        filterMenuItem = menu.findItem(R.id.sec);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Three paths: return to the order screen, save the line (sec), or open one of the
        // discount pickers.
        switch (item.getItemId()) {

//            for return
            case R.id.documenReturn:
                // With CLEAR_TOP and SINGLE_TOP, an OrderEnterActivity already in the task is
                // brought to the front, the activities above it, this one included, are closed,
                // and the intent goes to that instance instead of a new one.
                Intent intent = new Intent(LinesEntryActivity.this, OrderEnterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;
                
           case R.id.sec:
                // Saving reads price and amount from their fields at this moment. An unparsable
                // price counts as 0, while an unparsable or zero amount stops the save with a
                // message.
                double mainPrice = 0;
                try{ mainPrice = Double.parseDouble( ((EditText)findViewById(R.id.etPrice)).getText().toString() );	}
                catch (Exception e){ }
                try{ amount = Double.parseDouble( ((EditText)findViewById(R.id.edit_amount)).getText().toString()); }
                catch (Exception e){  amount = 0; }

//                quantity must be entered
                if(amount == 0){
                    Utils.makeText(this, "Miktar Girilmemiş !!"); return true;
                }

                // Tracked items outside ORFICHE need at least one serial entry. Each entry is
                // checked against SLTRANS for a row with the same SLREF but a different
                // STTRANSREF; any hit lists those codes and stops the save before anything is
                // written.
                if( ( ( (lineentre.tracktype == 2 || lineentre.tracktype == 1) ) && !doc.equals("ORFICHE") ) ){

                    if( slList.size() == 0 ){
                        Utils.makeText(this,"Seri/lot giriş yapılmamış !!!" ); return true;
                    }
                    else{

//                        checking of used serial/lot number
                        String rmpStr = "";
                        for(sltrans sltrans1: slList){

                            Integer tmpSlCont = TransferService.databaseadapter.getIntValue("SLTRANS", "LOGICALREF", "SLREF=? AND STTRANSREF<>?",
                                    new String[]{ String.valueOf(sltrans1.slref), String.valueOf(sltrans1.sttransref)  });
                            if( tmpSlCont != 0 ){
                                rmpStr += sltrans1.slCode + "\r\n";
                            }
                        }
                        if(rmpStr.length() != 0) {
                            Utils.makeText(getApplicationContext(),rmpStr + "Seri/Lot no işlem görmüş !..");
                            return true;
                        }

                        // Removed entries that were loaded from the database (yeni false) are
                        // deleted now from SERILOTN and SLTRANS; entries added in this session
                        // were never stored and need no delete. A failed delete is skipped.
                        for(sltrans silinenSlref: silinenSlrefs){
                            if(silinenSlref.yeni == false){
                                try{
                                    TransferService.databaseadapter.execSQL("DELETE FROM SERILOTN WHERE LOGICALREF=" + String.valueOf(silinenSlref.slref) );
                                    TransferService.databaseadapter.execSQL("DELETE FROM SLTRANS WHERE LOGICALREF=" + String.valueOf(silinenSlref.logicalref) );
                                }
                                catch(Exception ex){  }
                                
                                
                            }
                        }
                    }
                }

                // Tracking types above 2 can't be saved from this screen.
                if(lineentre.tracktype > 2){
                    Utils.makeText(this, "Malzeme izleme yöntemi uygun değil.");
                    return true;
                }

                JSONObject valInsUp = new JSONObject();
                Short kaylineno_ = 0;

//              after retrive of old value to new num
                if(! change){
                	 kaylineno_  = (short) (Short.valueOf(TransferService.databaseadapter.getMaxRecord(doc, ficheref)) + 1);
                }
                else{
                    kaylineno_ = TransferService.databaseadapter.getShortValue( new tableInfo(doc).getLineName() , new tableInfo(doc).getLineNoName() , "LOGICALREF=?", new String[]{ String.valueOf(lineId) } );
					TransferService.databaseadapter.satirlariYenidenNumarala(doc, kaylineno_, IskontoArray.size());
                }

//                insert action bloc
                try {
                    // Values are keyed by column name for insertSmart and updateSmart; the names
                    // of the header-reference and line-number columns come from tableInfo for this
                    // document.
                    valInsUp.put("STOCKREF",lineentre.itemref);
                    valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                    valInsUp.put( new tableInfo(doc).getLineNoName() , kaylineno_);

                    // The header supplies time, salesman, client, TRCODE and date. When the header
                    // row isn't found, only item, header reference and line number go into the
                    // values.
                    Cursor doc_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                    if (doc_cursor.moveToFirst()) {

                        // The time column depends on the document type: INVOICE lines get FTIME
                        // from the header's TIME_, STFICHE lines FTIME from its FTIME, and ORFICHE
                        // lines TIME_ plus DORESERVE.
                        if(doc.contains("INVOICE")) {
                            valInsUp.put("FTIME", doc_cursor.getInt(doc_cursor.getColumnIndex("TIME_")));
                        }
                        else if(doc.contains("ORFICHE")) {
//                             get reservation information of shop
                            String SiparisRezerve = TransferService.databaseadapter.getStringValue("BS_TERMINAL_WORKINFO", TransferService.databaseadapter.getWorkValueName(), "MESSAGE_NUM=?", new String[]{"46"}).trim();
                            // DORESERVE is 1 only when the work info value for message 46 is
                            // exactly EVET after trimming, and 0 otherwise.
                            valInsUp.put("DORESERVE",SiparisRezerve.equals("EVET") ? 1 : 0);
                            valInsUp.put("TIME_", doc_cursor.getInt(doc_cursor.getColumnIndex("TIME_")));
                        }

                        else if(doc.contains("STFICHE")) {
                            valInsUp.put("FTIME", doc_cursor.getInt(doc_cursor.getColumnIndex("FTIME")));
                        }

                        valInsUp.put("SALESMANREF", doc_cursor.getInt(doc_cursor.getColumnIndex("SALESMANREF")));
                        valInsUp.put("CLIENTREF", doc_cursor.getInt( doc_cursor.getColumnIndex("CLIENTREF")));
                        valInsUp.put("LINETYPE",0);
                        valInsUp.put("TRCODE", doc_cursor.getInt(doc_cursor.getColumnIndex("TRCODE")));

                        // IOCODE comes from trType, built from the header's TRCODE.
                        trType trtype = new trType( doc_cursor.getInt(doc_cursor.getColumnIndex("TRCODE")) );

                        valInsUp.put("IOCODE",trtype.LineForIOCODE);
                        valInsUp.put("DATE_", doc_cursor.getString(doc_cursor.getColumnIndex("DATE_")));
                        valInsUp.put("AMOUNT", amount);
                        valInsUp.put("VAT", lineentre.sellvat);

                        // The typed price replaces the line's price, and TOTAL is amount times
                        // that price; example: amount 3 at 12.5 gives 37.5.
                        lineentre.price = mainPrice;			
                        double Price = lineentre.price;
                        valInsUp.put("PRICE", Price);
                        valInsUp.put("TOTAL", amount * Price);

                        valInsUp.put("USREF", lineentre.unitsetf);
                        valInsUp.put("UOMREF", lineentre.unitlineref);
                        // Conversion factors are looked up for the item and the unit selected now,
                        // not taken from the line's earlier values.
                        HashMap<String,Object> jItmunita = TransferService.databaseadapter.itmunita(lineentre.itemref, lineentre.unitlineref);
                        valInsUp.put("UINFO1",jItmunita.get("CONVFACT1"));
                        valInsUp.put("UINFO2", jItmunita.get("CONVFACT2"));

                        valInsUp.put("VATINC",lineentre.vatinc);
                        valInsUp.put("STATUS",1);
                        valInsUp.put("RECSTATUS", 1);
                        valInsUp.put("PRCURR",lineentre.prcurr);
                        valInsUp.put("PRPRICE",lineentre.prprice);
                        valInsUp.put("PRRATE",0);

//                      for line	
                        String mpStr = ((EditText)findViewById(R.id.etLineExp)).getText().toString().trim();
                        if( mpStr.length()  > 251 ){
                            mpStr = mpStr.substring(0, 249);
                        }
                        valInsUp.put("LINEEXP", mpStr);
                        // On edit, the order links of invoice and slip lines and the variant
                        // reference of any line are read from the stored line and written back
                        // with the update.
                        if (change){

                            if( doc.contains("STFICHE") || doc.contains("INVOICE")   ){

                                Integer tmpOrdTransref = TransferService.databaseadapter.getIntValue("STLINE", "ORDTRANSREF", "LOGICALREF=?", new String[]{ String.valueOf(lineId) });
                                Integer tmpOrdFicheRef = TransferService.databaseadapter.getIntValue("STLINE", "ORDFICHEREF", "LOGICALREF=?", new String[]{ String.valueOf(lineId) });
                                valInsUp.put("ORDTRANSREF", tmpOrdTransref);
                                valInsUp.put("ORDFICHEREF", tmpOrdFicheRef);
                            }

                            Integer tmpVariantRef = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName() ,
                                    "VARIANTREF", "LOGICALREF=?" , new String[]{ String.valueOf(lineId) });
                            valInsUp.put("VARIANTREF", tmpVariantRef);

                        }
                    }
                    if (doc_cursor != null){
                        doc_cursor.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

//                if new input
                if (!change) {
                    // The insertSmart result becomes lineId, which the discount lines
                    // (PARENTLNREF) and the serial rows (STTRANSREF) below refer to, so those
                    // writes must come after this one.
                    lineId = TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName() , valInsUp);
                }else{
                	 TransferService.databaseadapter.updateSmart(new tableInfo(doc).getLineName(), valInsUp, lineId);
                }

//                Discount process
                for( int i = 0; i < IskontoArray.size();i++ ){

                    // Each discount becomes a line of type 2 under the main line, carrying its
                    // percentage. Type T discounts get CALCTYPE 2 and the DECARDS card whose code
                    // equals the discount name, or 0 when there is none; other discounts get
                    // STOCKREF 0 and CALCTYPE 0.
                    valInsUp = new JSONObject();
                    int defrefint = 0;
                    short calctype = 0;

                    try {

                        if(IskontoArray.get(i).type == 'T' ){

                            calctype = (2);
                            Cursor c = TransferService.databaseadapter.getCursor("SELECT LOGICALREF FROM DECARDS WHERE CODE=" + Utils.QueStr(IskontoArray.get(i).adi));
                            if( c.moveToFirst() ){
                                defrefint = c.getInt(0);
                            }
                            if(c != null){
                                c.close();
                            }
                        }
                        valInsUp.put("STOCKREF", defrefint);
                        valInsUp.put("CALCTYPE",calctype);
                        valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                        // ++kaylineno_ gives each discount the next line number after the main
                        // line or the previous discount.
                        valInsUp.put( new tableInfo(doc).getLineNoName(), ++kaylineno_);

                        Cursor doc_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

                        if (doc_cursor.moveToFirst()) {
                            valInsUp.put("LINETYPE",2);
                            valInsUp.put("TRCODE",doc_cursor.getInt(doc_cursor.getColumnIndex("TRCODE")));
                            valInsUp.put("DATE_", doc_cursor.getString(doc_cursor.getColumnIndex("DATE_")));
                            valInsUp.put("DISCPER",IskontoArray.get(i).discper);
                            valInsUp.put("PARENTLNREF", lineId);
                        }
                        if( doc_cursor != null ){
                            doc_cursor.close();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);
                }

//				serial number/lot process
                if ((lineentre.tracktype == 1 ) || (lineentre.tracktype == 2 ) )  {
                    // An entry is written only when looking up its logicalref in the local SLTRANS
                    // table returns 0. It becomes an SLTRANS row tying the serial to this header
                    // and line, with the document's warehouse and the incoming transaction in
                    // INSLTRANSREF, plus a SERILOTN row for the serial itself. A failure on one
                    // entry is skipped.
                    for(sltrans sllist : slList){
                        try{
                            if ( Integer.valueOf(TransferService.databaseadapter.getIntValue("SLTRANS", "LOGICALREF", "LOGICALREF=?" , new String[]{ String.valueOf(sllist.logicalref) })) == 0 ){

//                                 for sl
                                ContentValues inserted = new ContentValues();
                                inserted.put("ITEMREF", calItemId);
                                inserted.put("STFICHEREF", ficheref);
                                inserted.put("STTRANSREF", lineId);
                                inserted.put("SLREF", sllist.slref);
                                inserted.put("SLTYPE", sllist.sltype);

                                inserted.put("INVENNO", TransferService.databaseadapter.getIntValue(doc, "SOURCEINDEX", "LOGICALREF=?", new String[]{String.valueOf(ficheref)}));
                                inserted.put("INTRANSREF", sllist.intransref);
                                inserted.put("INSLTRANSREF", sllist.logicalref);

                                inserted.put("AMOUNT",sllist.amount);
                                inserted.put("UOMREF",sllist.uomref);
                                inserted.put("UINFO1",sllist.uinfo1);
                                inserted.put("UINFO2",sllist.uinfo2);

                                TransferService.databaseadapter.insert("SLTRANS", null, inserted);
//                              yeni serilot handle edildi...
                                ContentValues inserted1= new ContentValues();
                                inserted1.put("LOGICALREF",sllist.slref);
                                inserted1.put("ITEMREF", calItemId);
                                inserted1.put("SLTYPE", sllist.sltype);
                                inserted1.put("CODE", sllist.slCode);
                                inserted1.put("NAME", sllist.slName);
                                inserted1.put("STATE", sllist.slstate);
                                TransferService.databaseadapter.insert("SERILOTN", null, inserted1);
                            }
                        }
                        catch(Exception ex){ }
                    }
                }

                // The activity closes once everything is written.
                finish();
                return true;

            case R.id.orderDefDiscount:

                // Right 34 allows defined discounts and right 44 free ones. DiscountView receives
                // this activity twice, as context and as the callback whose run gets the chosen
                // list.
                if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 34, 0)) {
                    new DiscountView(this, this).GetBtDefined("SATIRA");
                }
                else {
                    Utils.makeText(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                }
                return true;

            case R.id.orderFreeDiscount:
                if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 44, 0)) {
                    new DiscountView(this, this).GetBtFree();
                }
                else {
                    Utils.makeText(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                }
			    return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the user info has no code, Utils.startActivityAfterCleanup goes back to
        // HomeActivity instead of showing this screen.
        if(HomeActivity.userInfo.Code == null){
            Utils.startActivityAfterCleanup(this, HomeActivity.class);
        }
    }

}
