/*
 * Builds an item exchange screen where a user scans or picks items, marks each line as outgoing
 * (OUT) or incoming (IN), and saves them as up to two dispatch documents. The lines live in the
 * STLINES table of the in-memory DataSet ds. createLines must build ds before defaultValue or the
 * list adapter touch it. Add, the context-menu delete and saveDocument change or read that table,
 * and myAdapter draws it. A looked-up item waits in itemData until addList turns it into a row.
 * saveDocument checks the period, warehouse and customer, posts each direction through
 * DocumentInsert, then groups the amounts per stock for a printed summary.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.LineInsert;
import com.evrono.commerce.Class.columInfo;
import com.evrono.commerce.Datatable.Column;
import com.evrono.commerce.Datatable.DataRow;
import com.evrono.commerce.Datatable.DataSet;
import com.evrono.commerce.Datatable.DataTable;
import com.evrono.commerce.Datatable.Filter;
import com.evrono.commerce.EntiretyObjects.DataObjectType;
import com.evrono.commerce.EntiretyObjects.EntiretyApplication;
import com.evrono.commerce.EntiretyObjects.IData;
import com.evrono.commerce.EntiretyObjects.IDataFields;
import com.evrono.commerce.EntiretyObjects.IEntiretyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the document being edited in ds and the choices made so far. ambarId, Clientref, recvref_
 * and shipinforef_ feed the posted document header when it is saved.
 */
public class ChangeItemActivity extends Activity {
    /**
     * Barcode input. The key listener set in onCreate reads it on Enter, and the IN and OUT
     * buttons return focus to it after each attempt to add a line.
     */
    EditText BarcodeEntry = null;
    private ListView listView;
    private myAdapter lazdapterStandart;
    /**
     * Row index used by the context menu. It is -1 until a row is tapped or long-pressed, and the
     * delete predicate reads it.
     */
    private Integer listPosition = -1;
    /**
     * Source warehouse id from spSource. It stays -1 until a selection callback runs; saveDocument
     * rejects -1 as no warehouse, and the material picker sends -1 without a warehouse.
     */
    private int ambarId = -1;
    /**
     * These request codes let onActivityResult tell the pickers apart. Both customer pickers open
     * the same activity, so only the code separates a customer from a shipping account.
     */
    private final  static int CUSTOMER_ACCOUNT_REQUEST = 1;
    private final  static int MATERIAL_ACCOUNT_REQUEST = 2;
    private final  static int CUSTOMER_DRIVING_REQUEST = 3;
    /**
     * Customer reference. Both null and 0 mean none chosen, and saveDocument refuses to save in
     * either case.
     */
    private Integer Clientref = null;

    private DataSet ds = null;
    TabHost tabHost;

    /**
     * Tells getItemInfo whether its value is a scanned barcode or an item reference returned by
     * the material picker.
     */
    enum BarOrLog {Barcode, Logref,}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_item);

        Utils.actionBarSetup(getActionBar(), "Ürün Değişim");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Two tabs: one for the header fields and one for the lines list. Each tab shows the
        // layout given by its content id.
        tabHost = findViewById(R.id.tabhost);
        tabHost.setup();
        TabHost.TabSpec spec = tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab1);
        spec.setIndicator("Başlık");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab2);
        spec.setIndicator("Satırlar");
        tabHost.addTab(spec);

        // Recolours the tabs on every switch so that the highlight follows the current tab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                setTabColor(tabHost);
                }

        });

        /**
         *açılacak diğer sekmeninde farklı renkte olması için tema rengiyle aynı renkte olanını
         *seçili hale getiriyoruz.
         */
        setTabColor(tabHost);

        // createLines must run before defaultValue and before the adapter is attached. Both read
        // tables from ds, and ds is null until createLines builds it.
        createLines();
        defaultValue();

        listView = findViewById(R.id.Itemslist);
        lazdapterStandart = new myAdapter(this);
        listView.setAdapter(lazdapterStandart);

        // A plain tap stores the row position, then opens the same context menu that a long press
        // opens.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                listPosition = listView.getPositionForView(view);
                openContextMenu(view);
            }
        });

        // Registering the list makes both long presses and openContextMenu above go through
        // onCreateContextMenu.
        registerForContextMenu(listView);


        Spinner spSource = findViewById(R.id.spSource);
        // The warehouses offered come from the global warehouse setting and the logged-in user's
        // id.
        ArrayAdapter<Kart> adSource = new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.ambar, HomeActivity.userInfo.userId));
        adSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSource.setAdapter(adSource);

        spSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each Kart entry carries an id. The chosen id becomes ambarId, which filters the
                // material picker and drives the branch lookup in DocumentInsert.
                ambarId = ((Kart)parent.getAdapter().getItem(pos)).getID();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });


        // Adds the pending item as a line tagged OUT or IN. Nothing is added when no item is
        // pending or when the amount or price fails the checks in addList.
        findViewById(R.id.btnOut).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               addList("OUT");
               BarcodeEntry.requestFocus();
            }
        });

        findViewById(R.id.btnIn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addList("IN");
                BarcodeEntry.requestFocus();
            }
        });


        // Opens the material list in selection mode. The chosen item reference comes back under
        // MATERIAL_ACCOUNT_REQUEST.
        findViewById(R.id.etChangeItemName).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), MaterialsActivity.class);
                intent.putExtra("SelectFor", true);
                intent.putExtra("grpCode", "");
                intent.putExtra("FicheReference", -1);
                intent.putExtra("DOC", "");
                // The picker is limited to the currently selected warehouse, by its number (NR), as
                // the list reads its totals. It gets -1 before a selection.
                JSONObject warehouse = TransferService.databaseadapter.getBranchFromSource(ambarId);
                intent.putExtra("WAREHOUSEID", warehouse != null ? warehouse.optInt("NR") : -1);

                startActivityForResult(intent, MATERIAL_ACCOUNT_REQUEST);
            }
        });


        // Customer picker. Its result sets Clientref and refills the shipping-address spinner for
        // that customer.
        findViewById(R.id.etChangeClientName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentGetMessage = new Intent(getApplicationContext(), CustomersActivity.class);
                intentGetMessage.putExtra("SelectFor", true);

                startActivityForResult(intentGetMessage, CUSTOMER_ACCOUNT_REQUEST);


            }
        });

        // Shipping-account picker. Its result sets recvref_, which is posted as RECVREF and
        // printed on the summary.
        findViewById(R.id.btSevkHesabi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent IntSevkHesabi = new Intent(getApplicationContext(), CustomersActivity.class);
                IntSevkHesabi.putExtra("SelectFor", true);
                startActivityForResult(IntSevkHesabi, CUSTOMER_DRIVING_REQUEST);

            }
        });

        BarcodeEntry = findViewById(R.id.etBarcodeEntry);
        BarcodeEntry.setFocusableInTouchMode(true);
        BarcodeEntry.setFocusable(true);
        // Enter or the D-pad centre key, on key down, looks up the typed barcode and clears the
        // field. Returning true consumes the key even when the field is empty, so the field gets
        // no newline. Other keys return false and keep their normal handling.
        BarcodeEntry.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // An empty field skips the lookup, so pressing Enter alone does
                            // nothing.
                            if (BarcodeEntry.getText().toString().length() != 0) {
                                final String tmpBarcode = BarcodeEntry.getText().toString();
                                getItemInfo(tmpBarcode, BarOrLog.Barcode);

                                BarcodeEntry.setText("");

                            }
                            return true;

                        default:
                            break;
                    }
                }
                return false;
            }
        });
        BarcodeEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before closing, because the lines exist only in ds and are lost on
        // finish. The negative button only dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?").setPositiveButton("Evet", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("Hayır",null).show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the in-memory document when the activity is destroyed.
        if (ds != null) {
            ds = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled picker leaves every earlier selection as
        // it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MATERIAL_ACCOUNT_REQUEST) {
                // The item reference arrives as a string and is used only when it is non-empty and
                // numeric. It then takes the by-reference path of getItemInfo.
                String stockref = data.getStringExtra("clcard_logicalref_");
                if (stockref.isEmpty() == false && Helper.isNumeric(stockref)) {
                    getItemInfo(stockref, BarOrLog.Logref);
                }
            }    else
            if (requestCode == CUSTOMER_ACCOUNT_REQUEST ) {
                ((TextView) findViewById(R.id.etChangeClientName)).setText(data.getStringExtra("clcard_definition_"));
                // A missing extra gives 0. Clientref is then stored as 0, the address spinner
                // keeps its old list, and saveDocument rejects the customer.
                Clientref = data.getIntExtra("clcard_logicalref", 0);
                if (Clientref != 0) {
                    sevkadresi();
                }

            }else
            if (requestCode == CUSTOMER_DRIVING_REQUEST ) {
                ((TextView) findViewById(R.id.tvSevkHesabi)).setText(data.getStringExtra("clcard_definition_"));
                // A missing extra gives 0, which is stored and posted as RECVREF as it is.
                recvref_ = data.getIntExtra("clcard_logicalref", 0);


            }
        }
    }

    /**
     * Fills the shipping-address spinner with the addresses of Clientref and records the chosen
     * one in shipinforef_. Each new customer replaces the adapter and the listener.
     */
    void sevkadresi(){
        Spinner spSevkAdresi = findViewById(R.id.spSevkAdresi);
        ArrayAdapter<Kart> adSevkAdresi = new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getShipinfo(Clientref));
        adSevkAdresi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSevkAdresi.setAdapter(adSevkAdresi);

        spSevkAdresi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                shipinforef_ = ((Kart)parent.getAdapter().getItem(pos)).getID();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // For a long press, the menu info carries the row position. The instanceof check keeps the
        // position stored by a tap when the info is not an adapter entry.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            listPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        }
        menu.setHeaderTitle("İşlemler");//groupId, itemId, order, title
        // The single entry uses the view id as its item id. onContextItemSelected matches it by
        // its title.
        menu.add(0, v.getId(), 0, "Sil");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    // When the delete entry is chosen, every STLINES row whose LOGICALREF matches the row at
    // listPosition is removed, along with its child rows, and the list is refreshed. Any exception
    // during the scan or removal shows an error message instead, and true is always returned.
    if (item.getTitle() == "Sil")
        {
            try {
               for (final DataRow dataRow : Filter.filter(ds.Tables("STLINES").getRows(), new Predicate<DataRow>() {
                   @Override
                   public boolean apply(DataRow c) {
                       // listPosition is set from the menu info when the context menu opens.
                       // That position must still point at the row the user chose.
                       return c.ValueByName("LOGICALREF").AsInteger().equals(ds.Tables("STLINES").getRow(listPosition).ValueByName("LOGICALREF").AsInteger());
                   }
               }))
               {
                   //Çeşit satırı için promosyon satırlarını silme
                   for (final DataRow dataDisc : Filter.filter(ds.Tables("STLINES").getRows(), new Predicate<DataRow>() {
                       @Override
                       public boolean apply(DataRow c) {
                           // Child rows name their parent through PARENTLNREF. For example,
                           // deleting the row with LOGICALREF 4 also removes each row whose
                           // PARENTLNREF is 4, and the parent row goes last.
                           return c.ValueByName("PARENTLNREF").AsInteger().equals(dataRow.ValueByName("LOGICALREF").AsInteger());
                       }
                   }))
                   {
                       ds.Tables("STLINES").Remove(dataDisc);
                   }
                   ds.Tables("STLINES").Remove(dataRow);

               }

                // Refreshes only after all removals, so the list redraws once with the final row
                // count.
                Refrech();
                Toast.makeText(getApplicationContext(), "Satır Silindi.", Toast.LENGTH_LONG).show();
            }
            catch(Exception e)
            {
                Utils.makeText(this, "Silmede hata oluştu, tekrar deneyiniz");
            }
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home goes through the same confirmation as the back key, and changeSave starts the save
        // flow. Any other item falls back to the default handling.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.changeSave:
                saveDocument();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Paints every tab in the theme colour with white title text, then paints the current tab in a
     * fixed highlight colour. The reset pass is needed, or the previously selected tab would keep
     * the highlight.
     */
    public void setTabColor(TabHost tabhost) {
        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(HomeActivity.themeColor)); //unselected

            ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
        }

        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FF8CB39F")); // selected
    }


    /**
     * Turns the pending itemData into a line tagged with Value. Amount and price must both parse
     * and be at least 1. Amount 2 with price 15 adds a line. Amount 0.5, an empty price or text
     * such as x adds nothing and leaves the inputs as typed.
     */
    void addList(String Value)
    {
        if(itemData != null)
        {
            Double Amount = null, Price = null;



            final String tmpAmountValue = ((EditText)findViewById(R.id.etChangeAmount)).getText().toString();
            final String tmpPriceValue = ((EditText)findViewById(R.id.etChangePrice)).getText().toString();
            try {
            if (tmpAmountValue != null && !tmpAmountValue.isEmpty()) {
                Amount = new Double(tmpAmountValue);
            }

            if (tmpPriceValue != null && !tmpPriceValue.isEmpty()) {
                Price = new Double(tmpPriceValue);
            }
            } catch (NumberFormatException e) {
                Amount = null;
            }
            if (Amount != null && Amount >= 1 && Price != null && Price >= 1)
            {
                // VAT and the two unit conversion factors come from the item and its unit data.
                // VAT-included is passed as 0.
                Add(itemData.Logicalref,Amount,Price, itemData.unitsetf,itemData.unitlineref, (Double) itemData.sellvat,(Double) itemData.Itmunita.get("CONVFACT1"),(Double) itemData.Itmunita.get("CONVFACT2"),(short)0,Value);

                // Clearing itemData and the inputs after a successful add means a second button
                // press adds nothing until another item is looked up.
                itemData = null;
                ((TextView) findViewById(R.id.etChangeItemName)).setText("");
                ((TextView) findViewById(R.id.etChangeAmount)).setText("");
                ((TextView) findViewById(R.id.etChangePrice)).setText("");
               }
        }
    }

    /**
     * Resolves an item from a barcode or an item reference, stores its details in itemData, shows
     * its name and prefills the price. When no item is found, only the barcode path shows a
     * message, and itemData keeps its previous value.
     */
    void getItemInfo(Object Value, BarOrLog barorlog){
        Integer _findItemref = null, _findbarcode_unitlineref = null, _findVariantref = null;

        if(barorlog.equals(BarOrLog.Barcode) && String.valueOf(Value).length() != 0)
        {
            final String tmpBarcode = String.valueOf(Value);
            try
            {
                Cursor tmpBarcursor = TransferService.databaseadapter.searchBarcode(tmpBarcode);
                // Only the first matching barcode row is used. Any exception during the lookup is
                // swallowed and leads to the not-registered message below.
                if (tmpBarcursor.moveToFirst())
                {
                    _findItemref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("ITEMREF"));
                    _findbarcode_unitlineref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("UNITLINEREF"));
                    _findVariantref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("VARIANTREF"));
                }
                if (tmpBarcursor != null) {
                    tmpBarcursor.close();
                }

            }
            catch (Exception e){}

            if (_findItemref == null)
            {
                Utils.makeText(this, "Barkod kayıtlı değil !");
            }

        } else if (barorlog.equals(BarOrLog.Logref) && String.valueOf(Value).length() != 0){
            _findItemref = Integer.valueOf(String.valueOf(Value));
            // Two lookups: first the item's unit set, then the line of that set with LINENR 1.
            // That line is used as the unit of an item picked from the list.
            Integer tmpUnitsetref = TransferService.databaseadapter.getIntValue("ITEMS", "UNITSETREF", "LOGICALREF=?", new String[]{String.valueOf(_findItemref)});
            _findbarcode_unitlineref = TransferService.databaseadapter.getIntValue("UNITSETL", "LOGICALREF", "UNITSETREF=? AND LINENR=1", new String[]{String.valueOf(tmpUnitsetref)});
        }

        if (_findItemref  != null){
        itemData = itemData(_findItemref, _findbarcode_unitlineref);
        ((TextView) findViewById(R.id.etChangeItemName)).setText(itemData.itemName);

        // The price lookup uses a priority read from the work settings and a code chosen for the
        // user. A missing price row or a price of 0 puts 0 in the field, which addList rejects
        // until a price of at least 1 is typed.
        String priorty  = TransferService.databaseadapter.getWorkValue(27);
                HashMap<String, String> prcRow = TransferService.databaseadapter.Fiyatlar(_findItemref,_findbarcode_unitlineref,2,0,"",priorty,"",TransferService.databaseadapter.CyphCodeSelect(124,HomeActivity.userInfo.userId ),"");
                if (prcRow != null && Double.parseDouble(prcRow.get("PRICE")) != 0)
                {
                    ((TextView) findViewById(R.id.etChangePrice)).setText(String.valueOf(Double.parseDouble(prcRow.get("PRICE"))));
                }
                else
                {
                    ((TextView) findViewById(R.id.etChangePrice)).setText(String.valueOf(0));
                }
             }
    }

    /**
     * The item looked up last and not yet added. While it is null, addList does nothing.
     */
    ItemData itemData = null;

    /**
     * Reads the code, name, unit set and sales VAT of the item, plus the unit data of the given
     * unit line. If no item row exists, the ItemData defaults stay, but the unit data is still
     * fetched.
     */
    ItemData itemData(Integer itemref, Integer unitlineref)
    {
        ItemData itemdata = new ItemData();

        Cursor tmpItems  = TransferService.databaseadapter.getCursor("SELECT LOGICALREF, CODE, NAME, UNITSETREF, VAT, SELLVAT, SELLPRVAT, SELLPRVAT, RETURNPRVAT FROM ITEMS WHERE LOGICALREF="+itemref);
        if (tmpItems.moveToFirst()) {
            itemdata.Logicalref = itemref;
            itemdata.unitlineref = unitlineref;
            itemdata.itemCode = tmpItems.getString(tmpItems.getColumnIndex("CODE"));
            itemdata.itemName = tmpItems.getString(tmpItems.getColumnIndex("NAME"));
            itemdata.unitsetf = tmpItems.getInt(tmpItems.getColumnIndex("UNITSETREF"));
            itemdata.sellvat = tmpItems.getDouble(tmpItems.getColumnIndex("SELLVAT"));
        }
        if (tmpItems != null) {
            tmpItems.close();
        }

        itemdata.Itmunita =TransferService.databaseadapter.itmunita(itemref,unitlineref);

        return itemdata;
    }

    /**
     * Appends one STLINES row. Its LOGICALREF is one more than the largest in the table, giving
     * each line a local id that the delete logic matches. TOTAL is Amount times Price, so 3 × 12.5
     * gives 37.5. LINEEXP stores the IN or OUT tag that the list colour and saveDocument split on.
     */
    void Add(Integer Stockref, Double Amount, Double Price, Integer Usref, Integer Uomref, Double Vat, Double Uinfo1,Double Uinfo2,Short Vatinc, String LineExp)
    {
        DataRow myNewRow = ds.Tables("STLINES").NewRow();
        myNewRow.ValueByName("LOGICALREF").SetValue(ds.Tables("STLINES").MaxLogicalref() + 1);
        myNewRow.ValueByName("STOCKREF").SetValue(Stockref);
        myNewRow.ValueByName("AMOUNT").SetValue(Amount);
        myNewRow.ValueByName("PRICE").SetValue(Price);
        myNewRow.ValueByName("TOTAL").SetValue(Amount * Price);
        myNewRow.ValueByName("UOMREF").SetValue(Uomref);
        myNewRow.ValueByName("USREF").SetValue(Usref);
        myNewRow.ValueByName("VAT").SetValue(Vat);
        myNewRow.ValueByName("UINFO1").SetValue(Uinfo1);
        myNewRow.ValueByName("UINFO2").SetValue(Uinfo2);
        myNewRow.ValueByName("VATINC").SetValue(Vatinc);
        myNewRow.ValueByName("LINEEXP").SetValue(LineExp);
        // Price currency, reporting price and line number start at zero for every added line.
        myNewRow.ValueByName("PRCURR").SetValue(0);
        myNewRow.ValueByName("PRPRICE").SetValue(0.0);
        myNewRow.ValueByName("LINENR_").SetValue(0);
        ds.Tables("STLINES").AddRow(myNewRow);

        Refrech();
    }

    /**
     * Redraws the list and scrolls to the last row, where Add places new lines.
     */
    void Refrech()
    {
        lazdapterStandart.notifyDataSetChanged();
        listView.setSelection(lazdapterStandart.getCount() - 1);
    }


    // Fiş satırları listesi için adaptör
    public class myAdapter extends BaseAdapter {
        /**
         * Reads rows from the STLINES table of ds on every call instead of holding them here. A
         * change to the table shows after notifyDataSetChanged.
         */
        private Activity activity;
        LayoutInflater inflater = null;
        public myAdapter(Activity a) {
            activity = a;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Reports no rows when ds has no STLINES table.
            return ds.Tables("STLINES") != null ?ds.Tables("STLINES").getRowCount() : 0;
        }

        public Object getItem(int position) {
            return ds.Tables("STLINES").getRow(position);
        }

        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        /**
         * Reuses the recycled view when one is given. VAT, rounded total, line number and empty
         * price and stock texts are set for every row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) vi = inflater.inflate(R.layout.list_row_standart, null);

            // For line types 0, 1 and 5, the item name is read from ITEMS, and the detail shows
            // the amount followed by the unit name.
            Integer linetype = ds.Tables("STLINES").getRow(position).ValueByName("LINETYPE").AsInteger();
            if (linetype == 0 || linetype == 1 || linetype == 5) {
                String  tmpName = "";
                Cursor in = TransferService.databaseadapter.getCursor("SELECT NAME FROM ITEMS WHERE (LOGICALREF=" + ds.Tables("STLINES").getRow(position).ValueByName("STOCKREF").AsInteger() + ") ");
                if (in.moveToFirst()) {
                    tmpName = in.getString(0);
                }
                in.close();

                ((TextView) vi.findViewById(R.id.order_Definition_)).setText(tmpName);

                ((TextView) vi.findViewById(R.id.detail)).setText(ds.Tables("STLINES").getRow(Integer.valueOf(position)).ValueByName("AMOUNT").AsFloat() + " " + TransferService.databaseadapter.getUnitName(ds.Tables("STLINES").getRow(Integer.valueOf(position)).ValueByName("UOMREF").AsInteger()));

            }

            ((TextView) vi.findViewById(R.id.Definition_)).setText("Kdv % " + ds.Tables("STLINES").getRow(Integer.valueOf(position)).ValueByName("VAT").AsFloat());

            ((TextView) vi.findViewById(R.id.total)).setText("Satır Tutarı " + Helper.RoundToNearest(ds.Tables("STLINES").getRow(Integer.valueOf(position)).ValueByName("TOTAL").AsFloat(), Global.getPenny()) + " TL");

            ((TextView) vi.findViewById(R.id.tvLineNum)).setText(String.valueOf(ds.Tables("STLINES").getRow(Integer.valueOf(position)).ValueByName("LINENR_").AsInteger()));
            ((TextView) vi.findViewById(R.id.tvPrice)).setText("");
            ((TextView) vi.findViewById(R.id.tvStock)).setText("");

            LinearLayout linearLayoutColor = vi.findViewById(R.id.myColor);
            // Rows tagged IN are red and all others are green. OUT does not contain IN, so this
            // test separates the two tags.
            if (ds.Tables("STLINES").getRow(position).ValueByName("LINEEXP").AsString().contains("IN") ) {
                linearLayoutColor.setBackgroundColor(Color.RED);
            }else{
                linearLayoutColor.setBackgroundColor(Color.GREEN);

            }


            return vi;
        }
    }


    void createLines()
    {
        // Called once from onCreate. Calling it again would replace ds and drop every line.
        ds = new DataSet();
        DataTable dt = new DataTable("HEAD");
        dt.AddColumn(new Column("DOC",  3));
        dt.AddColumn(new Column("LOGICALREF",1));
        dt.AddColumn(new Column("CLIENTREF",1));
        dt.AddColumn(new Column("SALESMANREF",1));
        dt.AddColumn(new Column("TRCODE", 1));
        dt.AddColumn(new Column("DATE_",  3));
        dt.AddColumn(new Column("SOURCEINDEX",1));
        ds.Add(dt);

        // Every column name that this class reads or writes through ValueByName on STLINES is
        // declared here.
        DataTable dt1 = new DataTable("STLINES");
        dt1.AddColumn(new Column("LOGICALREF",1));
        dt1.AddColumn(new Column("STOCKREF",1));
        dt1.AddColumn(new Column("LINETYPE",1));
        dt1.AddColumn(new Column("GLOBTRANS",1));
        dt1.AddColumn(new Column("CALCTYPE",1));
        dt1.AddColumn(new Column("AMOUNT",2));
        dt1.AddColumn(new Column("PRICE",2));
        dt1.AddColumn(new Column("TOTAL",2));
        dt1.AddColumn(new Column("DISTCOST",2));
        dt1.AddColumn(new Column("DISCPER",2));
        dt1.AddColumn(new Column("UOMREF", 1));
        dt1.AddColumn(new Column("USREF", 1));
        dt1.AddColumn(new Column("VAT",2));
        dt1.AddColumn(new Column("VATAMNT",2));
        dt1.AddColumn(new Column("VATMATRAH",2));
        dt1.AddColumn(new Column("LINENET",2));
        dt1.AddColumn(new Column("PARENTLNREF", 1));
        dt1.AddColumn(new Column("UINFO1",2));
        dt1.AddColumn(new Column("UINFO2",2));
        dt1.AddColumn(new Column("ORDTRANSREF", 1));
        dt1.AddColumn(new Column("ORDFICHEREF", 1));
        dt1.AddColumn(new Column("CAMPAIGNREFS1", 1));
        dt1.AddColumn(new Column("CAMPAIGNREFS2", 1));
        dt1.AddColumn(new Column("CAMPAIGNREFS3", 1));
        dt1.AddColumn(new Column("CAMPAIGNREFS4", 1));
        dt1.AddColumn(new Column("CAMPAIGNREFS5", 1));
        dt1.AddColumn(new Column("CMPGLINEREF", 1));
        dt1.AddColumn(new Column("PRCURR", 1));
        dt1.AddColumn(new Column("PRPRICE",2));
        dt1.AddColumn(new Column("NewOrOldRec", 1));
        dt1.AddColumn(new Column("VATINC", 1));
        dt1.AddColumn(new Column("LINEEXP", 3));
        dt1.AddColumn(new Column("LINENR_", 1));
        ds.Add(dt1);

        DataTable dt2 = new DataTable("SERILOTS");
        dt2.AddColumn(new Column("RELATEDID",1));
        dt2.AddColumn(new Column("LOGICALREF",1));
        dt2.AddColumn(new Column("STFICHEREF",1));
        dt2.AddColumn(new Column("STTRANSREF",1));
        dt2.AddColumn(new Column("INSLTRANSREF",1));
        dt2.AddColumn(new Column("ITEMREF",1));
        dt2.AddColumn(new Column("UOMREF",1));
        dt2.AddColumn(new Column("UINFO1",2));
        dt2.AddColumn(new Column("UINFO2",2));
        dt2.AddColumn(new Column("IOCODE",1));
        dt2.AddColumn(new Column("REMAMOUNT",2));
        dt2.AddColumn(new Column("AMOUNT",2));
        dt2.AddColumn(new Column("SLREF",1));
        dt2.AddColumn(new Column("SLTYPE",1));
        dt2.AddColumn(new Column("SLSTATE",1));
        dt2.AddColumn(new Column("SLCODE",3));
        dt2.AddColumn(new Column("SLNAME",3));
        dt2.AddColumn(new Column("NewOrOldRec",1));
        dt2.AddColumn(new Column("CANCELLED",1));
        ds.Add(dt2);


    }

    //////////////////////////////////////////////////////
    ////////////////Stok varsayılan değerleri ataması yapılıyor
    /////////////////////////////////////////////////////
    void defaultValue(){
        // Adds the single HEAD row with a fixed document type, transaction code, customer, date
        // and source index. DocumentInsert builds the posted header from its own fields, not from
        // this row.
        DataRow myNewRow = ds.Tables("HEAD").NewRow();
        myNewRow.ValueByName("DOC").SetValue("STFICHE");
        myNewRow.ValueByName("TRCODE").SetValue(8);
        myNewRow.ValueByName("CLIENTREF").SetValue(17);
        myNewRow.ValueByName("DATE_").SetValue("12/25/2019");
        myNewRow.ValueByName("SOURCEINDEX").SetValue(0);
        ds.Tables("HEAD").AddRow(myNewRow);

    }

    /**
     * Validates, posts and prints the exchange. The checks run in order: period, then warehouse,
     * then customer. Each runs only if no earlier check failed, so at most one message appears.
     * Nothing is posted when there are no lines.
     */
    void saveDocument() {
        Boolean err = false;
        // Today's date, formatted as day/month/year, is parsed back with Global.dateFormat.tr for
        // the period check. A true result from getPeriodControl stops the save with an error.
        final String textTarih = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        if (TransferService.databaseadapter.getPeriodControl(DataBaseAdapter.parseDate(textTarih, Global.dateFormat.tr)) == true) {
            err = true;
            Utils.makeText(this, "Belge Tarhi Mali Dönem dışında!");
        } if (!err) {
            if (ambarId == -1) {
                err = true;
                Utils.makeText(this, "Ambar seçimi yapılmamış!");
            }
        } if (!err) {
            if (Clientref == null || Clientref == 0) {
                err = true;
                Utils.makeText(this, "Cari seçimi yapılmamış!");
            }
        }

        if (!err) {
            //Form Lines Bölümü kontrolleri
            DataTable dtGroup;

            if(ds.Tables("STLINES").getRowCount() > 0)
            {

                // Splits the lines by tag: OUT rows go to dtSatis and every other row goes to
                // dtIade, and each non-empty group is posted as its own document.
                DataTable dtIade = new DataTable("STLINES");
                DataTable dtSatis = new DataTable("STLINES");
                //Fiş satırlarına göre böldük
                for (DataRow dataRow : ds.Tables("STLINES").getRows())
                {
                    //IN iade OUT satış
                    if (dataRow.ValueByName("LINEEXP").AsString().contains("OUT"))
                    {
                        dtSatis.AddRow(dataRow);
                    }else{
                        dtIade.AddRow(dataRow);
                    }
                }
                // Result keeps the reference of the last posted document. With both groups
                // present, it is the one from the IN group, so the success branch depends on that
                // post.
                Integer Result = 0;
                if(dtSatis.getRowCount() > 0)
                {
//satış
                    Result = DocumentInsert(dtSatis, belgeTuru.satis);
                    // Each posted document is queued for transfer with 0 under automatic sending
                    // and -1 otherwise.
                    TransferService.databaseadapter.insertTransfer(Result, "STFICHE", TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic ? 0 : -1);
                }

                if (dtIade.getRowCount() > 0)
                {
//iade
                    Result = DocumentInsert(dtIade, belgeTuru.iade);
                    TransferService.databaseadapter.insertTransfer(Result, "STFICHE", TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic ? 0 : -1);
                }

                if(Result > 0 )
                {
                    Utils.makeText(this, "Kayıt Tamam");
                    // finish only schedules the close, so the summary and printing below still run
                    // in this call.
                    this.finish();
                    // Builds one summary row per stock. OUT amounts add to SALESAMOUNT and all
                    // other amounts add to REFUNDAMOUNT. PRICE and UOMREF come from the first line
                    // seen for that stock.
                    dtGroup = new DataTable("dtGroup");
                    dtGroup.AddColumn(new Column("STOCKREF", 1));
                    dtGroup.AddColumn(new Column("REFUNDAMOUNT", 2));
                    dtGroup.AddColumn(new Column("SALESAMOUNT", 2));
                    dtGroup.AddColumn(new Column("DIFFERENCE", 2));
                    dtGroup.AddColumn(new Column("PRICE", 2));
                    dtGroup.AddColumn(new Column("TOTAL",  2));
                    dtGroup.AddColumn(new Column("UOMREF", 1));
                    for (final DataRow dataRow: ds.Tables("STLINES").getRows())
                    {
                        // Local helper that adds a fresh summary row for one line, putting its
                        // amount on the sales side or the refund side.
                        class InsValue
                        {
                            void Insert(DataRow dataRow){
                                DataRow row = dtGroup.NewRow();
                                row.ValueByName("STOCKREF").SetValue(dataRow.ValueByName("STOCKREF").AsInteger());

                                if (dataRow.ValueByName("LINEEXP").AsString().contains("OUT")) {
                                    row.ValueByName("REFUNDAMOUNT").SetValue(0.0);
                                    row.ValueByName("SALESAMOUNT").SetValue(dataRow.ValueByName("AMOUNT").AsFloat());
                                }else{
                                    row.ValueByName("REFUNDAMOUNT").SetValue(dataRow.ValueByName("AMOUNT").AsFloat());
                                    row.ValueByName("SALESAMOUNT").SetValue(0.0);
                                }
                                row.ValueByName("DIFFERENCE").SetValue(0.0);
                                row.ValueByName("PRICE").SetValue(dataRow.ValueByName("PRICE").AsFloat());
                                row.ValueByName("TOTAL").SetValue(0.0);
                                row.ValueByName("UOMREF").SetValue(dataRow.ValueByName("UOMREF").AsInteger());
                                dtGroup.AddRow(row);
                            }
                        }

                        if (dtGroup.getRowCount() == 0)
                        {
                            (new InsValue()).Insert(dataRow);
                        }else
                            {
                                // Looks for a summary row with the same STOCKREF. A null result
                                // means this stock has no row yet.
                                final DataRow tmpRow = (DataRow) Filter.filterForSingle(dtGroup.getRows(), new Predicate<DataRow>()
                                    {
                                        @Override
                                        public boolean apply(DataRow c) {
                                        return Objects.equals(c.ValueByName("STOCKREF").AsInteger(), dataRow.ValueByName("STOCKREF").AsInteger());
                                    }
                                });

                                if (tmpRow == null)
                                {
                                    (new InsValue()).Insert(dataRow);
                                }else
                                {
                                    // Adds the amount to the side that matches the line's tag. OUT
                                    // 3 and OUT 2 plus IN 4 of one stock give SALESAMOUNT 5 and
                                    // REFUNDAMOUNT 4.
                                    if (dataRow.ValueByName("LINEEXP").AsString().contains("OUT"))
                                        {
                                            double newValue = tmpRow.ValueByName("SALESAMOUNT").AsFloat() + dataRow.ValueByName("AMOUNT").AsFloat();
                                            tmpRow.ValueByName("SALESAMOUNT").SetValue(newValue);
                                        }else{
                                            double newValue =  tmpRow.ValueByName("REFUNDAMOUNT").AsFloat() + dataRow.ValueByName("AMOUNT").AsFloat();
                                            tmpRow.ValueByName("REFUNDAMOUNT").SetValue(newValue);
                                        }
                                }
                        }
                    }



                    // DIFFERENCE is sales minus refunds, and TOTAL is its absolute value times the
                    // price. With 5 sold, 4 returned and price 10, DIFFERENCE is 1 and TOTAL is
                    // 10. With 2 sold and 4 returned, DIFFERENCE is -2 and TOTAL is 20.
                    for (DataRow dataRow : dtGroup.getRows())
                    {
                        double newValue =  dataRow.ValueByName("SALESAMOUNT").AsFloat() - dataRow.ValueByName("REFUNDAMOUNT").AsFloat();
                        dataRow.ValueByName("DIFFERENCE").SetValue(newValue);
                        Double d = (newValue < 0 ? -1 * newValue * dataRow.ValueByName("PRICE").AsFloat() :  newValue * dataRow.ValueByName("PRICE").AsFloat());
                        dataRow.ValueByName("TOTAL").SetValue(d);
                    }

                    // Report columns for the summary lines. The value array built below follows
                    // this list entry by entry.
                    List<columInfo> columLines = new ArrayList<>();
                    columLines.add(new columInfo("Kodu", "STOK_KODU", 10, false, "nvarchar"));
                    columLines.add(new columInfo("Açıklama", "STOK_ADI", 210, false, "nvarchar"));

                    columLines.add(new columInfo("İade Mik", "STOK_IADE", 210, false, "float"));
                    columLines.add(new columInfo("Satış Mik.", "STOK_SATIS", 10, true, "float"));
                    columLines.add(new columInfo("Fark", "STOK_FARK", 10, true, "float"));
                    columLines.add(new columInfo("Fiyat", "STOK_FIYAT", 10, true, "float"));
                    columLines.add(new columInfo("TUTAR", "STOK_TUTAR", 10, true, "float"));
                    columLines.add(new columInfo("Birim", "STOK_BIRIM", 10, false, "nvarchar"));

                    JSONArray satirlar = new JSONArray();
                    double satis_toplam = 0;
                    double iade_toplam = 0;
                    // For each summary row, looks up the unit code and the item's code and name,
                    // then adds the report line.
                    for (DataRow dataRow : dtGroup.getRows()) {
                        String BirimKodu = TransferService.databaseadapter.getStringValue("UNITSETL", "CODE", "LOGICALREF=?", new String[] {String.valueOf(dataRow.ValueByName("UOMREF").AsInteger())});
                        HashMap tmpItems  = TransferService.databaseadapter.getHash("SELECT * FROM ITEMS WHERE LOGICALREF="+ dataRow.ValueByName("STOCKREF").AsInteger());
                        LineInsert line = new LineInsert(columLines,
                                new Object[]{tmpItems.get("CODE").toString().trim(), tmpItems.get("NAME").toString().trim(),
                                        dataRow.ValueByName("REFUNDAMOUNT").AsFloat(), dataRow.ValueByName("SALESAMOUNT").AsFloat(),  dataRow.ValueByName("DIFFERENCE").AsFloat(),  dataRow.ValueByName("PRICE").AsFloat(),  dataRow.ValueByName("TOTAL").AsFloat(),  BirimKodu});
                    satirlar.put(line.parse());

                        // A negative DIFFERENCE adds TOTAL to the refund total, and anything else
                        // adds it to the sales total. Rows with zero difference count as sales but
                        // add 0.
                        if (dataRow.ValueByName("DIFFERENCE").AsFloat() < 0)
                        {
                            iade_toplam += dataRow.ValueByName("TOTAL").AsFloat();
                        }else{
                            satis_toplam += dataRow.ValueByName("TOTAL").AsFloat();
                        }

                    }


                    // Header columns for the report. They are filled below, in the same order,
                    // from the customer card, the shipping account and address, the salesman code,
                    // the current date and time, and the two totals.
                    List<columInfo> columHeads = new ArrayList<>();
                    columHeads.add(new columInfo("Kodu", "CODE", 10, false, "nvarchar"));
                    columHeads.add(new columInfo("Açıklama", "CAR_UNVAN", 210, false, "nvarchar"));

                    columHeads.add(new columInfo("Adres1", "CAR_ADRES1", 210, false, "nvarchar"));
                    columHeads.add(new columInfo("Adres2", "CAR_ADRES2", 210, false, "nvarchar"));
                    columHeads.add(new columInfo("Şehir", "CAR_SEHIR", 210, false, "nvarchar"));

                    columHeads.add(new columInfo("Vergi Dairesi", "CAR_VERGIDAIRE", 210, false, "nvarchar"));
                    columHeads.add(new columInfo("Vergi No", "CAR_VERGINO", 210, false, "nvarchar"));

                    columHeads.add(new columInfo("Sevk Hesabı", "CAR_SEVKHESABI", 210, false, "nvarchar"));
                    columHeads.add(new columInfo("Sevk Adresi", "CAR_SEVKADRESI", 210, true, "nvarchar"));


                    columHeads.add(new columInfo("Satıcı", "CAR_SATICI", 210, true, "nvarchar"));
                    columHeads.add(new columInfo("Tarih", "CAR_TARIH", 210, true, "nvarchar"));
                    columHeads.add(new columInfo("Saat", "CAR_SAAT", 210, true, "nvarchar"));



                    columHeads.add(new columInfo("Satış Toplam", "SATIS_TOPLAM", 210, true, "float"));
                    columHeads.add(new columInfo("İade Toplam", "IADE_TOPLAM", 210, true, "float"));

                    // The date and time on the printed summary use the device locale.
                    String Tarih = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                    String Saat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
                    // recvref_ and shipinforef_ stay 0 when no shipping account or address was
                    // picked, and they are looked up as they are.
                    String SevkHesabi = TransferService.databaseadapter.getStringValue("CLCARD", "DEFINITION_", "LOGICALREF=?", new String[] {String.valueOf(recvref_)}).trim();
                    String SevkAdresi = TransferService.databaseadapter.getStringValue("SHIPINFO", "NAME", "LOGICALREF=?", new String[] {String.valueOf(shipinforef_)}).trim();
                    HashMap tmpClcard  = TransferService.databaseadapter.getHash("SELECT * FROM CLCARD WHERE LOGICALREF="+ Clientref);

                    JSONArray baslik = new JSONArray();
                    LineInsert line = new LineInsert(columHeads,
                            new Object[]{tmpClcard.get("CODE").toString().trim(), tmpClcard.get("DEFINITION_").toString().trim(),
                                    tmpClcard.get("ADDR1").toString().trim(), tmpClcard.get("ADDR2").toString().trim(), tmpClcard.get("CITY").toString().trim(),
                                    tmpClcard.get("TAXOFFICE").toString().trim(), tmpClcard.get("TAXNR").toString().trim(),
                                    SevkHesabi, SevkAdresi, HomeActivity.userInfo.Code,
                                    Tarih, Saat, satis_toplam, iade_toplam});
                    baslik.put(line.parse());

                    // Stores the header and lines as report data, then prints the ITEMSCHANGE
                    // layout and clears the summary table.
                    TransferService.databaseadapter.movetoReportData(columHeads, baslik,"ITEMSCHANGEHEAD");
                    TransferService.databaseadapter.movetoReportData(columLines, satirlar,"ITEMSCHANGELINE");

                    Utils.print(this, "ITEMSCHANGE", 0,0, (short)0); // belge normal
                    dtGroup.Clear();
                }

            }


        }
    }

    /**
     * Direction of a posted document: satis for OUT lines and iade for all the others.
     */
    enum belgeTuru {satis, iade,}
    /**
     * Posts one group of lines as a dispatch document and returns its LOGICALREF. The header takes
     * the typed document number, the current date and time and Clientref. It also takes the
     * warehouse's NR, COSTGRP and DIVISNR as source index, cost group and branch. The transaction
     * code is 8 for satis and 3 for iade.
     */
    Integer DocumentInsert(DataTable dt, belgeTuru belgeturu) {

        String belgeno = ((EditText)findViewById(R.id.etBelgeNo)).getText().toString();

        Integer sourceIndex = 0, sourceGroup = 0, branch = 0;
        JSONObject json = TransferService.databaseadapter.getBranchFromSource(ambarId);
        if (json != null) {

            // If reading the branch JSON throws, values read before the failure keep their number
            // and the rest stay 0.
            try {
                sourceIndex = (Integer) json.get("NR");
                sourceGroup = (Integer) json.get("COSTGRP");
                branch = (Integer) json.get("DIVISNR");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Integer trcode;
        if (belgeturu == belgeTuru.satis)
        {
            trcode = 8;
        }else{
            trcode = 3;
        }

        IEntiretyApplication barCom = new EntiretyApplication(this);
        // Opens a session and creates a new sales dispatch object to fill below.
        barCom.LoginEx("LOGO", "LOGO", 0, 0, 2144);
        IData Dispatch = barCom.NewDataObject(DataObjectType.doSalesDispatch);
        Dispatch.New();
        Dispatch.DataFields().DBFieldByName("TRCODE").SetValue(trcode);
        Dispatch.DataFields().DBFieldByName("DOCODE").SetValue(belgeno);
        Dispatch.DataFields().DBFieldByName("DATE_").SetValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        Dispatch.DataFields().DBFieldByName("FTIME").SetValue(Helper.TimeCalc(new SimpleDateFormat("HH:mm:ss").format(new Date())));
        Dispatch.DataFields().DBFieldByName("GUID").SetValue("");
        Dispatch.DataFields().DBFieldByName("CLIENTREF").SetValue(Clientref);
        Dispatch.DataFields().DBFieldByName("SOURCEINDEX").SetValue(sourceIndex);
        Dispatch.DataFields().DBFieldByName("SOURCECOSTGRP").SetValue(sourceGroup);
        Dispatch.DataFields().DBFieldByName("BRANCH").SetValue(branch);
        Dispatch.DataFields().DBFieldByName("DESTINDEX").SetValue(0);
        Dispatch.DataFields().DBFieldByName("DESTCOSTGRP").SetValue(0);
        Dispatch.DataFields().DBFieldByName("RECVREF").SetValue(recvref_);
        Dispatch.DataFields().DBFieldByName("SHIPINFOREF").SetValue(shipinforef_);
        Dispatch.DataFields().DBFieldByName("SALESMANREF").SetValue(HomeActivity.userInfo.userId);

        // Lines are appended one at a time and addressed by j. j must follow the append order so
        // that each Get(j) targets the line just added.
        IDataFields _stline = Dispatch.DataFields().DBFieldByName("STLINE").Lines();

        int j = 0;

        for (DataRow dataRow : dt.getRows())
        {

            _stline.AppendLine();
            _stline.Get(j).DBFieldByName("STOCKREF").SetValue(dataRow.ValueByName("STOCKREF").AsInteger());
            // Every posted line gets line type 0, no global transaction, VAT excluded and no
            // discount, whatever STLINES holds for those fields.
            _stline.Get(j).DBFieldByName("LINETYPE").SetValue(0);
            _stline.Get(j).DBFieldByName("AMOUNT").SetValue(dataRow.ValueByName("AMOUNT").AsFloat());
            _stline.Get(j).DBFieldByName("PRICE").SetValue(dataRow.ValueByName("PRICE").AsFloat()); /* Fiyat */
            _stline.Get(j).DBFieldByName("GLOBTRANS").SetValue(0); /*Alım Satım*/
            _stline.Get(j).DBFieldByName("VATINC").SetValue(0); /* FİYAT 1 ise KDV Dahil */
            _stline.Get(j).DBFieldByName("VAT").SetValue(dataRow.ValueByName("VAT").AsFloat());
            _stline.Get(j).DBFieldByName("DISCPER").SetValue(0.0);
            _stline.Get(j).DBFieldByName("USREF").SetValue(dataRow.ValueByName("USREF").AsInteger());
            _stline.Get(j).DBFieldByName("UOMREF").SetValue(dataRow.ValueByName("UOMREF").AsInteger());

            j++;
        }
        Dispatch.Post();
        // LOGICALREF is read after Post and returned as the document reference. The session opened
        // by LoginEx is closed before returning.
        Integer result =Dispatch.DataFields().DBFieldByName("LOGICALREF").AsInteger();
        barCom.Close();

        return result;
    }

    /**
     * Holds what getItemInfo learned about the pending item. Itmunita holds the unit data whose
     * CONVFACT1 and CONVFACT2 addList reads.
     */
    class ItemData
    {
        public Integer Logicalref = 0;
        public String itemName = "";
        public String itemCode = "";
        public Integer unitsetf = 0;
        public Integer unitlineref = 0;
        public Double sellvat = 0.0;
        HashMap<String, Object> Itmunita;
    }

    /**
     * Shipping account and address references. Both are 0 until picked and are posted as RECVREF
     * and SHIPINFOREF as they stand.
     */
    Integer recvref_  = 0;
    Integer shipinforef_ = 0;

}
