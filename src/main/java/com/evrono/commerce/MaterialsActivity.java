/*
 * Lists stock items from the local database in pages of 150 and lets the user narrow them by
 * search text, a group filter, five special-code filters, feature filters and a code or name sort.
 * In document mode, where FicheReference is not -1, a tap opens LinesEntryActivity for a new line,
 * and the multi-select action writes each checked item straight into the document's line table; in
 * SelectFor mode a tap returns the item's name and reference as the activity result. The filter
 * fields, page and offset are shared state: GetmyAdapter resets them to page 0 and builds a new
 * adapter from createItems, while onScroll, addItems and MyAsyncTask fetch later pages with the
 * same fields and append them. Icons on each row open dialogs for warehouse stock totals,
 * sales-condition discounts, campaign discounts and price history, and campCaculator also supplies
 * the discounted price drawn in the row.
 */
package com.evrono.commerce;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.ItemsInfo;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.LineEntry;
import com.evrono.commerce.Class.PropertiesCache;
import com.udojava.evalex.Expression;
import com.evrono.commerce.Class.speCodes;
import com.evrono.commerce.Class.tableInfo;
import com.evrono.commerce.Class.trType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
@SuppressWarnings({"rawtypes", "unchecked", "ConstantConditions"})
public class MaterialsActivity extends Activity implements OnScrollListener {
    // Feature filter entries sent to both the list query and the count query. createFilter reads
    // each entry's SIRANO, CODE and VALUES to label its ten feature rows, and the feature buttons
    // there change the array through Feature; onDestroy sets it to null.
    JSONArray JFeature = new JSONArray();

    // Group filter. It starts as the grpCode extra, which is also the action bar title, and is
    // overwritten by the group spinner in createFilter before the list is rebuilt.
    String grpCode = "";
    String speCode = "";
    // Search text used as the name filter. When it is empty GetmyAdapter adds the loading footer
    // back; while text is present the list is rebuilt without a footer.
    String likeName = "";
    // Row index saved by a row's menu icon and read by onContextItemSelected to find the item the
    // context menu was opened for.
    Integer listPosition = -1;
    // Sort column passed to createItems. The sort spinner in the action bar sets it to "CODE" or
    // "NAME"; it stays empty until that spinner reports its first selection.
    String sortFieldName = "";
    String speCodetwo = "";
    String speCodethree = "";
    String speCodefour = "";
    String speCodefive = "";
    // Name of the document header table. It is used for header lookups and, through tableInfo, to
    // derive the line table and its key and line-number column names; it is null when no DOC extra
    // is sent.
    String doc = null;
    int line_position = -1;
    // LOGICALREF of the document header. The value -1 means there is no document, so taps, long
    // presses, row highlighting and header lookups are skipped; a missing extra gives 0, which
    // passes every ficheref != -1 test.
    int ficheref = 0;
    // BelgeOdemeId is put into the customer map as Paydefref by secilenleriAktar and passed on as
    // an extra to LinesEntryActivity.
    private int lineId = 0, BelgeOdemeId = 0;
    // True when the activity is opened only to pick an item; a tap then ends it with the picked
    // item as the result and no document is touched.
    boolean SelectFor = false;
    // Warehouse number handed to the list, count and stock-info queries; -1 is kept when no
    // warehouse is known.
    Short Warehouse = (short) -1;
    private ListView myListView;
    private ArrayAdapter myAdapter;
    private View footerView;
    // Background page load. addItems starts a new one only when none is running, and GetmyAdapter
    // and onDestroy cancel it.
    private AsyncTask<Integer, Void, ArrayList<ItemsInfo>> myTask;
    // Paging state, where offset is always page_rows * page: page 0 starts at row 0 and page 2 at
    // row 300. GetmyAdapter and addItems recompute both together so they never drift apart.
    private int page_rows = 150, page = 0, offset = page_rows * page;
    // Set to true by a long press in document mode, after which every row shows its selection
    // checkbox; nothing in this class sets it back to false.
    private Boolean multiSelect = false;
    private int mShortAnimationDuration;
    // typeLayout selects the row layout: 0 standard, 1 the image layout, 2 the second image
    // layout; the layout menu item cycles it 0, 1, 2, 0. scrollindex holds the first visible row
    // across that switch.
    int typeLayout = 0, scrollindex = 0;
    // Kept so onOptionsItemSelected can change the layout item's icon after the menu has been
    // built.
    private Menu currentMenu;
    private Animator mCurrentAnimator;
    // Cipher-code list fetched once in onCreate and passed to getPriceInfo for every row price and
    // campaign price lookup.
    private String cyphcode = "";
    // Flags read once at the end of onCreate, each true when its stored value contains "EVET":
    // campDispView draws the campaign price in each row, yazdikcabul rebuilds the list on each
    // keystroke instead of on submit.
    boolean campDispView = false, yazdikcabul = false, BrowserPriceView = false;
    // Current texts of the three spinners in the prices dialog; each is null until its spinner
    // reports a first selection, and the two query buttons branch on them.
    String sonHareketTuru = null, tanimliFiyatTuru = null, musteriVeyaTumu = null;
    // Period number used to name the period line table in the last-price query; Fiyatlar sets it
    // to the active period and the period spinner then overwrites it with the chosen card's ID.
    int  periodNr_ = 0;

    // Reads the document or picker extras, decides the warehouse, builds the first page and wires
    // the buttons. Warehouse must be settled before GetmyAdapter, because createItems and
    // getRecordCount both send it to the database.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materials);

        grpCode = getIntent().getStringExtra("grpCode");
        ficheref = getIntent().getIntExtra("FicheReference", 0);
        lineId = getIntent().getIntExtra("LineReference", 0);
        doc = getIntent().getStringExtra("DOC");
        BelgeOdemeId = getIntent().getIntExtra("BelgeOdemeId", 0);
        SelectFor = getIntent().getBooleanExtra("SelectFor", false);

        Utils.actionBarSetup(getActionBar(), grpCode);

        // In document mode the warehouse is the document's SOURCEINDEX. In SelectFor mode it comes
        // from the WAREHOUSEID extra (a warehouse number), where -1 or no extra keeps the default
        // -1. Every list, count and stock query below receives this value.
        if (!SelectFor) {
            // The done-all icon is shown only outside picker mode; with ficheref -1 there is no
            // header row, so Warehouse stays -1.
            getActionBar().setIcon(R.drawable.ic_done_all_black_36dp);
            if (ficheref != -1) {
                Warehouse = TransferService.databaseadapter.getShortValue(doc, "SOURCEINDEX", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            }
        } else {
            short ambar = (short) getIntent().getIntExtra("WAREHOUSEID", -1);
            if (ambar != -1)
                Warehouse = ambar;
        }

        // Fetched once and reused for every price lookup in the rows and in the campaign dialog.
        cyphcode = TransferService.databaseadapter.CyphCodeSelect(124, HomeActivity.userInfo.userId);

        myListView = (ListView) findViewById(R.id.list);
        // The loading footer is inflated once; GetmyAdapter removes and re-adds this same view on
        // every rebuild.
        footerView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_layout, null);
        myListView.addFooterView(footerView);

        // Loads page 0 synchronously. The scroll listener is attached only after the adapter
        // exists, because onScroll reads myAdapter on its first callback.
        GetmyAdapter();
        myListView.setOnScrollListener(this);

        // Registers the context menu and the tap and long-press listeners; setList does not read
        // the two empty strings.
        setList("", "");

        Button btnSec = (Button) findViewById(R.id.btnSelected);
        btnSec.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes a document line for every checked row.
                secilenleriAktar();
            }
        });

        final CheckBox cbAll = (CheckBox) this.findViewById(R.id.cbAll);
        cbAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks or clears only the rows already loaded into the adapter; pages fetched
                // later keep the chBox value they arrived with.
                for (int i = 0; i < myAdapter.getCount(); i++) {
                    ItemsInfo item = (ItemsInfo) myAdapter.getItem(i);
                    if (cbAll.isChecked()) {
                        item.chBox = true;
                    } else {
                        item.chBox = false;
                    }
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        Button refresh = (Button) findViewById(R.id.btnMaterialRefresh);
        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh needs a connection: online it asks getServerTables to fetch the named
                // stock-totals table, offline it only shows a toast.
                if (!TransferService.global.getOnline()) {
                    Toast.makeText(MaterialsActivity.this, "Cihaz Çevrimdışı", Toast.LENGTH_LONG).show();
                } else {
                    TransferService.databaseadapter.getServerTables(MaterialsActivity.this, "LV_FFF_DD_GNTOTST");
                }
            }
        });
        // Tints the refresh button with the theme color string held by HomeActivity.
        refresh.getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);

        // These flags are read after the first page is built, but rows are only drawn once layout
        // runs after onCreate returns, so getView already sees them.
        campDispView = TransferService.databaseadapter.getNumaratorNewValue(79).contains("EVET");
        yazdikcabul = TransferService.databaseadapter.getNumaratorNewValue(32).contains("EVET");
        BrowserPriceView = TransferService.databaseadapter.getWorkValue(84).contains("EVET");
    }

    // Writes one document line for each checked row. The header's TRCODE, date and client are read
    // first; each checked item then gets a LineEntry for its pricing data, an amount, the next
    // line number and copies of header values, and is inserted with insertSmart into the line
    // table named by tableInfo.
    void secilenleriAktar() {
        // Set for TRCODE 61; on that document a row without an entered amount is written with
        // amount 0 instead of 1.
        Boolean SayimBelgesi = false;
        // True for TRCODE 7 or 2 and passed to every LineEntry built below.
        Boolean belgePerakende = false;
        Date belgeTarihi = null;
        // Customer data handed to LineEntry; its keys are filled only when the header's client row
        // is found, otherwise the map stays empty.
        HashMap<String, Object> map = new HashMap<>();

        Short _trcode = null;
        // A failure while reading the header is swallowed, leaving _trcode, belgeTarihi and map at
        // whatever had been set so far, and the line loop still runs.
        try {
            _trcode = TransferService.databaseadapter.getShortValue(doc, "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            if (_trcode == 7 || _trcode == 2)
                belgePerakende = true;

            if (_trcode == 61)
                SayimBelgesi = true;
            Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            orfice_cursor.moveToFirst();
            try {
                // DateFormat.parse reads from the start of the text, so any time part after the
                // date is ignored; a parse error leaves belgeTarihi null.
                belgeTarihi = new SimpleDateFormat("yyyy-MM-dd").parse(orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                // The client's code and special code feed LineEntry, with BelgeOdemeId stored
                // beside them under Paydefref.
                Cursor cursor = TransferService.databaseadapter.getCursor("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF=" + orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                if (cursor.moveToNext()) {
                    map.put("caricode", cursor.getString(0));
                    map.put("carispecode", cursor.getString(1));
                    map.put("Paydefref", BelgeOdemeId);
                }
                cursor.close();
            } catch (Exception ignored) {
            }
            orfice_cursor.close();
        } catch (Exception ignored) {
        }
        // Seçili kartların her biri belgeye ayrı satır olarak eklenir.
        for (int i = 0; i < myAdapter.getCount(); i++) {
            ItemsInfo item = (ItemsInfo) myAdapter.getItem(i);
            if (item.chBox) {
                // LineEntry supplies the item reference, tracking type, unit set and unit line,
                // VAT, price and price-currency fields copied into the new row below.
                LineEntry lineentre = new LineEntry(item.logicalref, TransferService.databaseadapter
                        .CyphCodeSelect(1, HomeActivity.userInfo.userId), map, belgeTarihi, belgePerakende, doc, _trcode, null);
                // Amount rule traced: an entered 3.0 gives 3.0; nothing entered gives 1.0 on most
                // documents and 0.0 on a TRCODE 61 document.
                Double amount = 0.0;
                if (item.Amount == 0.0) {
                    if (!SayimBelgesi)
                        amount = 1.0;
                } else
                    amount = item.Amount;
                boolean devam = true;
                // Items whose tracking type is above 2 get a message and no line; the loop moves
                // on to the next checked row.
                if (lineentre.tracktype > 2) {
                    devam = false;
                    Utils.makeText(this, "Malzeme izleme yöntemi uygun değil.");
                }
                if (devam) {
                    try {
                        JSONObject valInsUp = new JSONObject();
                        valInsUp.put("STOCKREF", lineentre.itemref);
                        valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                        Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
                        valInsUp.put(new tableInfo(doc).getLineNoName(), ++kaylineno_);
                        // The header is read again for each item to copy its time, salesman,
                        // client, TRCODE and date into the line.
                        Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                        orfice_cursor.moveToFirst();
                        // The time column depends on the table: INVOICE headers give TIME_ stored
                        // as FTIME, ORFICHE keeps TIME_, STFICHE copies FTIME, and any other table
                        // name writes no time.
                        if (doc.contains("INVOICE")) {
                            valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));
                        } else if (doc.contains("ORFICHE")) {
                            valInsUp.put("TIME_", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));
                        } else if (doc.contains("STFICHE")) {
                            valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("FTIME")));
                        }
                        valInsUp.put("SALESMANREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("SALESMANREF")));
                        valInsUp.put("CLIENTREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                        valInsUp.put("LINETYPE", 0);
                        valInsUp.put("TRCODE", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                        // trType maps the header TRCODE to the IOCODE stored on the line.
                        trType trtype = new trType(orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                        valInsUp.put("IOCODE", trtype.LineForIOCODE);
                        valInsUp.put("DATE_", orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
                        orfice_cursor.close();
                        //Birim Bilgisi Ekleniyor.
                        HashMap<String, Object> jItmunita = TransferService.databaseadapter.itmunita(lineentre.itemref, lineentre.unitlineref);
                        lineentre.price = Utils.Lg_Convfact((Double) jItmunita.get("CONVFACT1"), (Double) jItmunita.get("CONVFACT2")) * lineentre.price;
                        valInsUp.put("AMOUNT", amount);
                        valInsUp.put("PRICE", lineentre.price);
                        // TOTAL is the amount times the converted price, for example 3 × 12.5 =
                        // 37.5.
                        valInsUp.put("TOTAL", amount * lineentre.price);
                        valInsUp.put("VAT", lineentre.sellvat);
                        valInsUp.put("USREF", lineentre.unitsetf);
                        valInsUp.put("UOMREF", lineentre.unitlineref);
                        valInsUp.put("UINFO1", jItmunita.get("CONVFACT1"));
                        valInsUp.put("UINFO2", jItmunita.get("CONVFACT2"));
                        valInsUp.put("VATINC", lineentre.vatinc);
                        valInsUp.put("STATUS", 1);
                        valInsUp.put("RECSTATUS", 1);
                        valInsUp.put("PRCURR", lineentre.prcurr);
                        valInsUp.put("PRPRICE", lineentre.prprice);
                        valInsUp.put("PRRATE", 0);
                        // A JSONException while building the row skips only that item; the other
                        // checked rows are still processed.
                        TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Counts every record matching the same filters and warehouse that createItems uses; onScroll
    // compares it with the loaded row count to decide whether another page exists.
    int getRecordCount() {
        return TransferService.databaseadapter.getItmListCount(TransferService.databaseadapter
                .CyphCodeSelect(1, HomeActivity.userInfo.userId), likeName, grpCode, speCode, speCodetwo, speCodethree, speCodefour, speCodefive, JFeature, Warehouse);
    }

    // Fetches one page, with the limit text "offset,page_rows", so page 2 asks for "300,150". The
    // caller must set offset first, as GetmyAdapter and addItems both do.
    ArrayList<ItemsInfo> createItems() {
        return TransferService.databaseadapter.getItmListLimit(TransferService.databaseadapter
                .CyphCodeSelect(1, HomeActivity.userInfo.userId), likeName, grpCode, speCode, offset + "," + page_rows, sortFieldName, speCodetwo, speCodethree, speCodefour, speCodefive, JFeature, Warehouse);
    }

    // Required by OnScrollListener; paging is driven from onScroll only.
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    // The list is at its end when the last visible position reaches totalItemCount. Example: with
    // 150 rows loaded of 320 matching, another page is requested; once all 320 are loaded the
    // footer is hidden. The count query runs on each scroll callback made while the end is
    // visible.
    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == firstVisibleItem + visibleItemCount) {
            if (myAdapter.getCount() >= getRecordCount()) {
                footerView.setVisibility(View.GONE);
                myListView.refreshDrawableState();
            } else
                addItems();
        }
    }

    // Skips the request while a page is still loading; otherwise advances page and offset on the
    // UI thread before the task reads offset in doInBackground.
    private void addItems() {
        if (myTask == null || myTask.getStatus() != AsyncTask.Status.RUNNING) {
            page++;
            offset = page_rows * page;
            // The page number is passed to the task but the task reads offset instead.
            myTask = new MaterialsActivity.MyAsyncTask(this).execute(page);
        }
    }

    // Rebuilds the list from page 0 after a change of filter, sort, search text or layout.
    // Cancelling the running task first matters: a cancelled AsyncTask runs onCancelled instead of
    // onPostExecute, so a stale page is not appended to the new adapter.
    private void GetmyAdapter() {
        if (myTask != null)
            myTask.cancel(true);
        page = 0;
        offset = page_rows * page;
        footerView.setVisibility(View.VISIBLE);
        // The footer is removed and then added back only when there is no search text, so it is
        // never attached twice.
        if (myListView.getFooterViewsCount() > 0)
            myListView.removeFooterView(footerView);
        if (likeName.length() == 0) {
            myListView.addFooterView(footerView);
        }
        // The row layout follows typeLayout; getView checks the same layout ids to decide whether
        // to load and show an image.
        int type = R.layout.list_row_standart;
        if (typeLayout == 1)
            type = R.layout.list_row_standart_image;
        if (typeLayout == 2)
            type = R.layout.list_row_standart_image_two;
        ((CheckBox) findViewById(R.id.cbAll)).setChecked(false);
        // Page 0 is queried here on the UI thread; later pages come from MyAsyncTask.
        myAdapter = new myAdapter<>(this, createItems(), type);

        myListView.setAdapter(myAdapter);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    // Wires the row listeners. Both parameters shadow the fields of the same name and are not
    // read.
    public void setList(String grpCode, String speCode) {
        registerForContextMenu(myListView);
        myListView.setLongClickable(true);
        myListView
                .setOnItemLongClickListener(new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                        // A long press turns on multi-select only in document mode, showing the
                        // "all" checkbox, its companion view and the selected-rows bar; returning
                        // true in every case keeps the press from also firing a tap.
                        if (!SelectFor)
                            if (ficheref != -1) {
                                multiSelect = true;
                                findViewById(R.id.cbAll).setVisibility(View.VISIBLE);
                                findViewById(R.id.vwAll).setVisibility(View.VISIBLE);
                                findViewById(R.id.linearLayoutSeleced).setVisibility(View.VISIBLE);
                                myAdapter.notifyDataSetChanged();
                            }
                        return true;
                    }
                });
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                line_position = position;
                ItemsInfo items = (ItemsInfo) parent.getItemAtPosition(position);
                // The loading footer carries no data, so tapping it yields null and is ignored.
                if (items == null)
                    return;
                // In document mode a tap opens line entry for a new line of this item, with CHANGE
                // false and LineReference 0; the keyboard is hidden first. With ficheref -1 the
                // tap does nothing.
                if (!SelectFor) {
                    if (ficheref != -1) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        Intent intent = new Intent(getApplicationContext(), LinesEntryActivity.class);
                        intent.putExtra("ITEMSREF", items.logicalref);
                        intent.putExtra("CHANGE", false);
                        intent.putExtra("FicheReference", ficheref);
                        intent.putExtra("LineReference", 0);
                        intent.putExtra("DOC", doc);
                        intent.putExtra("BelgeOdemeId", BelgeOdemeId);
                        startActivity(intent);
                    }
                } else {
                    // Picker mode returns the item's name and its reference, as text, under
                    // clcard_definition_ and clcard_logicalref_, then closes.
                    Intent intentMessage = new Intent();
                    intentMessage.putExtra("clcard_definition_", items.name);
                    intentMessage.putExtra("clcard_logicalref_", String.valueOf(items.logicalref));
                    setResult(RESULT_OK, intentMessage);
                    finish();
                }
            }
        });
    }

    // Builds a scrollable table with one group spinner, five special-code spinners and ten feature
    // rows, shown in a dialog with "Uygula" and "Vazgeç" buttons.
    void createFilter() {
        // Group and special codes as they were before the dialog opened, copied back in this order
        // by "Vazgeç"; JFeature is not saved here.
        final String[] oncekiFiltre = {grpCode, speCode, speCodetwo, speCodethree, speCodefour, speCodefive};
        final TableLayout layout = new TableLayout(this);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final ScrollView s_view = new ScrollView(this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(TableLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        TextView tv = new TextView(this);
        tv.setText("Filitreleme");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        //----------------------------------------------------------
        TextView tv_ = new TextView(this);
        tv_.setText("Grup Kodu");
        final Spinner spGroup = new Spinner(this);
        // Group codes come from getCodes for items; the special-code spinners below pass the code
        // number 1 to 5 as the last argument.
        final ArrayAdapter<String> adGroup = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eItem, "GrpCode", null));
        adGroup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGroup.setAdapter(adGroup);
        // Each selection is written straight into its filter field. "Uygula" only reloads the list
        // with those fields; "Vazgeç" puts the earlier values back and closes without reloading.
        spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                grpCode = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selects the first adapter entry equal to pValue. A null or empty value, or one not in
        // the list, leaves the spinner at position 0, and the spinner then reports that entry to
        // its listener, which writes it into the field.
        class setSpinner {
            public void set(String pValue, Spinner pSpinner, ArrayAdapter<String> pAdapter) {
                String tmpCode = pValue;
                if (tmpCode != null && tmpCode.length() != 0) {
                    for (int i = 0; i < pAdapter.getCount(); i++) {
                        if (pAdapter.getItem(i).toString().equals(tmpCode)) {
                            pSpinner.setSelection(i);
                            return;
                        }
                    }
                }
            }
        }
        new setSpinner().set(grpCode, spGroup, adGroup);

        TableRow rowHeader = new TableRow(this);
        rowHeader.addView(tv_);
        rowHeader.addView(spGroup);
        layout.addView(rowHeader);
//----------------------------------------------------------
        TextView tv_1 = new TextView(this);
        tv_1.setText("Özel Kod");
        final Spinner spSpeCode = new Spinner(this);
        final ArrayAdapter<String> adSpeCode = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eItem, "SpeCode", (byte) 1));
        adSpeCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCode.setAdapter(adSpeCode);
        spSpeCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                speCode = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        new setSpinner().set(speCode, spSpeCode, adSpeCode);

        TableRow rowHeader1 = new TableRow(this);
        rowHeader1.addView(tv_1);
        rowHeader1.addView(spSpeCode);
        layout.addView(rowHeader1);
//----------------------------------------------------------
        TextView tv_2 = new TextView(this);
        tv_2.setText("Özel Kod 2");
        final Spinner spSpeCodetwo = new Spinner(this);
        final ArrayAdapter<String> adSpeCodetwo = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eItem, "SpeCode", (byte) 2));
        adSpeCodetwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCodetwo.setAdapter(adSpeCodetwo);
        spSpeCodetwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                speCodetwo = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        new setSpinner().set(speCodetwo, spSpeCodetwo, adSpeCodetwo);

        TableRow rowHeader2 = new TableRow(this);
        rowHeader2.addView(tv_2);
        rowHeader2.addView(spSpeCodetwo);
        layout.addView(rowHeader2);
//----------------------------------------------------------
        TextView tv_3 = new TextView(this);
        tv_3.setText("Özel Kod 3");
        final Spinner spSpeCodethree = new Spinner(this);
        final ArrayAdapter<String> adSpeCodethree = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eItem, "SpeCode", (byte) 3));
        adSpeCodethree.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCodethree.setAdapter(adSpeCodethree);
        spSpeCodethree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                speCodethree = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        new setSpinner().set(speCodethree, spSpeCodethree, adSpeCodethree);

        TableRow rowHeader3 = new TableRow(this);
        rowHeader3.addView(tv_3);
        rowHeader3.addView(spSpeCodethree);
        layout.addView(rowHeader3);
//----------------------------------------------------------
        TextView tv_4 = new TextView(this);
        tv_4.setText("Özel Kod 4");
        final Spinner spSpeCodefour = new Spinner(this);
        final ArrayAdapter<String> adSpeCodefour = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eItem, "SpeCode", (byte) 4));
        adSpeCodefour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCodefour.setAdapter(adSpeCodefour);
        spSpeCodefour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                speCodefour = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        new setSpinner().set(speCodefour, spSpeCodefour, adSpeCodefour);

        TableRow rowHeader4 = new TableRow(this);
        rowHeader4.addView(tv_4);
        rowHeader4.addView(spSpeCodefour);
        layout.addView(rowHeader4);
//----------------------------------------------------------
        TextView tv_5 = new TextView(this);
        tv_5.setText("Özel Kod 5");
        final Spinner spSpeCodefive = new Spinner(this);
        final ArrayAdapter<String> adSpeCodefive = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eItem, "SpeCode", (byte) 5));

        adSpeCodefive.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCodefive.setAdapter(adSpeCodefive);
        spSpeCodefive.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                speCodefive = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        new setSpinner().set(speCodefive, spSpeCodefive, adSpeCodefive);

        TableRow rowHeader5 = new TableRow(this);
        rowHeader5.addView(tv_5);
        rowHeader5.addView(spSpeCodefive);
        layout.addView(rowHeader5);
        TextView tv_6 = new TextView(this);
        //////// Malzeme Özelliklerinin seçimi.
        tv_6.setText("Malzeme Özellikleri");
        tv_6.setTypeface(null, Typeface.BOLD);
        TableRow rowHeader6 = new TableRow(this);
        rowHeader6.addView(tv_6);
        layout.addView(rowHeader6);
        // Ten feature rows, indices 0 to 9, labelled "Özellik - 1" to "Özellik - 10"; the index is
        // kept in the button's tag and handed to Feature.setFeature on click.
        for (Byte i = 0; i <= 9; i++) {
            final TextView tv_info = new TextView(this);
            tv_info.setTag(i);
            final Button btn_ = new Button(this);
            btn_.setText("Özellik - " + String.valueOf(i + 1));
            btn_.setTag(i);
            btn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Feature(MaterialsActivity.this, layout).setFeature((Byte) btn_.getTag());
                }
            });
            tv_info.setText("");
            // Labels the row from the JFeature entry whose SIRANO matches this index, as "[" +
            // code + "][A,B]" when its values are A and B; null entries are skipped.
            for (Byte head = 0; head < JFeature.length(); head++) {
                try {
                    if (!JFeature.isNull(head)) {
                        if (JFeature.getJSONObject(head).get("SIRANO") == i) {
                            JSONArray val = JFeature.getJSONObject(head).getJSONArray("VALUES");
                            String tmpCode = "";
                            for (Byte line = 0; line < val.length(); line++) {
                                tmpCode += val.getJSONObject(line).get("CODE") + ",";
                            }
                            // Drops the trailing comma left by the loop, so "A,B," becomes "A,B";
                            // with no values the text stays empty.
                            if (!tmpCode.isEmpty())
                                tmpCode = tmpCode.substring(0, tmpCode.lastIndexOf(","));
                            tv_info.setText("[" + JFeature.getJSONObject(head).get("CODE") + "][" + tmpCode + "]");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            tv_info.setHint("Seçim yapınız");
            // The label is display only; its hint shows while no feature has been chosen for that
            // row.
            tv_info.setEnabled(false);
            TableRow rowHeader7 = new TableRow(this);
            rowHeader7.addView(btn_);
            rowHeader7.addView(tv_info);
            layout.addView(rowHeader7);
        }

        /////// BUTONLAR
        s_view.addView(layout);
        // The whole table sits in a ScrollView so all seventeen rows stay reachable on small
        // screens.
        alertDialogBuilder.setView(s_view);
        alertDialogBuilder.setCustomTitle(tv);
        // Not cancelable, so the dialog closes only through its two buttons and the cancel path
        // always restores the old filters.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Uygula",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Views are removed before the list is rebuilt with the values the
                                // spinners and feature buttons have already written.
                                layout.removeAllViews();
                                s_view.removeAllViews();
                                GetmyAdapter();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("Vazgeç",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                grpCode = oncekiFiltre[0];
                                speCode = oncekiFiltre[1];
                                speCodetwo = oncekiFiltre[2];
                                speCodethree = oncekiFiltre[3];
                                speCodefour = oncekiFiltre[4];
                                speCodefive = oncekiFiltre[5];
                                layout.removeAllViews();
                                s_view.removeAllViews();
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.create().show();
    }

    // Dialog for the customer special codes used by campaigns when no document customer exists.
    // Each choice is held in a one-element array so the anonymous listeners can write it; "Uygula
    // ve Öndeğer Yap" saves the choices to PropertiesCache, where campCaculator reads them back,
    // and the list is not reloaded.
    void selectCustomerFilter() {
        final TableLayout layout = new TableLayout(this);
        final String speCustomeCode[] = {""};
        final String speCustomeCodetwo[] = {""};
        final String speCustomeCodethree[] = {""};
        final String speCustomeCodefour[] = {""};
        final String speCustomeCodefive[] = {""};
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final ScrollView s_view = new ScrollView(this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(TableLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        TextView tv = new TextView(this);
        tv.setText("Kampanyaya için Cari Filitreleme");
        tv.setPadding(0, 40, 0, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        TableRow rowHeader = new TableRow(this);
        TableRow rowFiyatHeader = new TableRow(this);
        TextView tv_ = new TextView(this);
        tv_.setText("Özel Kod");
        final Spinner spSpeCode = new Spinner(this);
        final ArrayAdapter<String> adSpeCode = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eCustomer, "SpeCode", (byte) 1));
        adSpeCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCode.setAdapter(adSpeCode);
        spSpeCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                speCustomeCode[0] = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reads the saved value for one special-code number; a missing key or any exception gives
        // an empty string.
        class getDefaultSpecCode {
            String getValue(int specodeNumber) {
                String Result = null;
                try {
                    Result = PropertiesCache.getInstance().getProperty("DefaultspeCustomeCode" + String.valueOf(specodeNumber));
                } catch (Exception ignored) {
                }
                return Result != null ? Result.toString() : "";
            }
        }

        // Selects the entry equal to pValue and stops at the first match; with no match the
        // spinner stays where it is.
        class setSpinner {
            public void set(String pValue, Spinner pSpinner, ArrayAdapter<String> pAdapter) {
                String tmpCode = pValue;
                if (tmpCode != null || tmpCode.length() != 0) {
                    for (int i = 0; i < pAdapter.getCount(); i++) {
                        if (pAdapter.getItem(i).toString().equals(tmpCode)) {
                            pSpinner.setSelection(i);
                            return;
                        }
                    }
                }
            }
        }

        // Each spinner starts on the value saved by an earlier "Uygula ve Öndeğer Yap".
        new setSpinner().set(new getDefaultSpecCode().getValue(1), spSpeCode, adSpeCode);

        rowHeader.addView(tv_);
        rowHeader.addView(spSpeCode);
        layout.addView(rowHeader);
//----------------------------------------------------------
        TextView tv_1 = new TextView(this);
        tv_1.setText("Özel Kod 2");
        final Spinner spSpeCodetwo = new Spinner(this);
        final ArrayAdapter<String> adSpeCodetwo = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eCustomer, "SpeCode", (byte) 2));
        adSpeCodetwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCodetwo.setAdapter(adSpeCodetwo);
        spSpeCodetwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                speCustomeCodetwo[0] = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        new setSpinner().set(new getDefaultSpecCode().getValue(2), spSpeCodetwo, adSpeCodetwo);

        TableRow rowHeader1 = new TableRow(this);
        rowHeader1.addView(tv_1);
        rowHeader1.addView(spSpeCodetwo);
        layout.addView(rowHeader1);
//----------------------------------------------------------
        TextView tv_2 = new TextView(this);
        tv_2.setText("Özel Kod 3");
        final Spinner spSpeCodethree = new Spinner(this);
        final ArrayAdapter<String> adSpeCodethree = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eCustomer, "SpeCode", (byte) 3));
        adSpeCodethree.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCodethree.setAdapter(adSpeCodethree);
        spSpeCodethree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                speCustomeCodethree[0] = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        new setSpinner().set(new getDefaultSpecCode().getValue(3), spSpeCodethree, adSpeCodethree);

        TableRow rowHeader2 = new TableRow(this);
        rowHeader2.addView(tv_2);
        rowHeader2.addView(spSpeCodethree);
        layout.addView(rowHeader2);
//----------------------------------------------------------
        TextView tv_3 = new TextView(this);
        tv_3.setText("Özel Kod 4");
        final Spinner spSpeCodefour = new Spinner(this);
        final ArrayAdapter<String> adSpeCodefour = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eCustomer, "SpeCode", (byte) 4));
        adSpeCodefour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCodefour.setAdapter(adSpeCodefour);
        spSpeCodefour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                speCustomeCodefour[0] = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        new setSpinner().set(new getDefaultSpecCode().getValue(4), spSpeCodefour, adSpeCodefour);

        TableRow rowHeader3 = new TableRow(this);
        rowHeader3.addView(tv_3);
        rowHeader3.addView(spSpeCodefour);
        layout.addView(rowHeader3);
//----------------------------------------------------------
        TextView tv_4 = new TextView(this);
        tv_4.setText("Özel Kod 5");
        final Spinner spSpeCodefive = new Spinner(this);
        final ArrayAdapter<String> adSpeCodefive = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCodes(speCodes.eCustomer, "SpeCode", (byte) 5));

        adSpeCodefive.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCodefive.setAdapter(adSpeCodefive);
        spSpeCodefive.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                speCustomeCodefive[0] = parent.getAdapter().getItem(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        new setSpinner().set(new getDefaultSpecCode().getValue(5), spSpeCodefive, adSpeCodefive);

        TableRow rowHeader4 = new TableRow(this);
        rowHeader4.addView(tv_4);
        rowHeader4.addView(spSpeCodefive);
        layout.addView(rowHeader4);
/////// BUTONLAR
        s_view.addView(layout);
        alertDialogBuilder.setView(s_view);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Uygula ve Öndeğer Yap",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                layout.removeAllViews();
                                s_view.removeAllViews();
                                // Entries containing "Tümü" are saved as empty text; campCaculator
                                // skips empty defaults and keeps its own empty string for that
                                // code.
                                PropertiesCache.getInstance().setProperty("DefaultspeCustomeCode1", speCustomeCode[0].contains("Tümü") ? "" : speCustomeCode[0]);
                                PropertiesCache.getInstance().setProperty("DefaultspeCustomeCode2", speCustomeCodetwo[0].contains("Tümü") ? "" : speCustomeCodetwo[0]);
                                PropertiesCache.getInstance().setProperty("DefaultspeCustomeCode3", speCustomeCodethree[0].contains("Tümü") ? "" : speCustomeCodethree[0]);
                                PropertiesCache.getInstance().setProperty("DefaultspeCustomeCode4", speCustomeCodefour[0].contains("Tümü") ? "" : speCustomeCodefour[0]);
                                PropertiesCache.getInstance().setProperty("DefaultspeCustomeCode5", speCustomeCodefive[0].contains("Tümü") ? "" : speCustomeCodefive[0]);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("Vazgeç",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Nothing is saved; the chosen values are dropped with the dialog.
                                layout.removeAllViews();
                                s_view.removeAllViews();
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.create().show();
    }

    // Cancels a running page load so it cannot append rows after destruction, then drops the list,
    // adapter and feature references.
    public void onDestroy() {
        super.onDestroy();
        if (myTask != null)
            myTask.cancel(true);
        if (myListView != null) {
            myListView = null;
        }
        if (myAdapter != null) {
            myAdapter = null;
        }
        JFeature = null;
    }

    // Redraws the rows on return, for example from LinesEntryActivity, so getLineId recomputes the
    // green highlight of items already on the document.
    @Override
    protected void onRestart() {
        super.onRestart();
        myAdapter.notifyDataSetChanged();
    }

    // Dialog of stock per warehouse for one item: one row per GNTOTST record of the item except
    // INVENNO -1, showing the warehouse number and name, on-hand stock and computed real stock.
    void storeDetailInfo(final ItemsInfo iteminfo) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final ScrollView s_view = new ScrollView(this);
        final TableLayout layout = new TableLayout(this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(TableLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        TextView tv = new TextView(this);
        tv.setText("Ambar Toplamları");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        final TableRow rowHeader = new TableRow(this);
        ((TableRow) rowHeader).setBackgroundColor(Color.DKGRAY);
        TextView tv_ = new TextView(this);
        tv_.setText("Ambar Adı ");
        tv_.setTextColor(Color.WHITE);
        rowHeader.addView(tv_);
        TextView tv_1 = new TextView(this);
        tv_1.setText("Fiili Stok ");
        tv_1.setTextColor(Color.WHITE);
        rowHeader.addView(tv_1);
        TextView tv_2 = new TextView(this);
        tv_2.setText("Gerçek Stok ");
        tv_2.setTextColor(Color.WHITE);
        rowHeader.addView(tv_2);
        layout.addView(rowHeader);
////////// Ambar Toplamları
        try {
            // Any exception in the query or the row loop is swallowed; the dialog then shows the
            // rows built so far.
            Double OnHand;
            Double cForderQuantity;
            String addWhereForCust = "";
            String tmpQuery = "SELECT INVENNO,STOCKREF,ONHAND,TEMPIN,TEMPOUT,RESERVED FROM GNTOTST WHERE (STOCKREF=?) AND (INVENNO<>-1) " + addWhereForCust;
            Cursor tmpCursor = TransferService.databaseadapter.rawQuery(tmpQuery, new String[]{String.valueOf(iteminfo.logicalref)});
            // Rows alternate dark gray and black, starting with dark gray.
            int rowColor = Color.BLACK;
            if (tmpCursor.moveToFirst()) {
                do {
                    // Real stock traced: ONHAND 10, TEMPOUT 2, TEMPIN 3 and RESERVED 4 give 10 +
                    // (2 − 3) − 4 = 5.
                    OnHand = tmpCursor.getDouble(tmpCursor.getColumnIndex("ONHAND"));
                    // Gerçek stok: eldeki + (geçici çıkış - geçici giriş) - rezerve
                    cForderQuantity = tmpCursor.getDouble(tmpCursor.getColumnIndex("ONHAND")) + (tmpCursor.getDouble(tmpCursor.getColumnIndex("TEMPOUT")) - tmpCursor.getDouble(tmpCursor.getColumnIndex("TEMPIN"))) + tmpCursor.getDouble(tmpCursor.getColumnIndex("RESERVED")) * -1;
                    TableRow rowHeader1 = new TableRow(this);
                    if (rowColor == Color.BLACK) {
                        rowColor = Color.DKGRAY;
                        ((TableRow) rowHeader1).setBackgroundColor(Color.DKGRAY);
                    } else {
                        rowColor = Color.BLACK;
                        ((TableRow) rowHeader1).setBackgroundColor(Color.BLACK);
                    }
                    // The warehouse name is looked up by its number together with the current firm
                    // number.
                    String storeName = TransferService.databaseadapter.getStringValue("L_CAPIWHOUSE", "NAME", "NR=? AND FIRMNR=?", new String[]{String.valueOf(tmpCursor.getInt(tmpCursor.getColumnIndex("INVENNO"))), String.valueOf(TransferService.databaseadapter.getFirmnr())});
                    TextView tv_3 = new TextView(this);
                    tv_3.setText("(" + String.valueOf(tmpCursor.getInt(tmpCursor.getColumnIndex("INVENNO"))) + ") " + storeName);
                    tv_3.setTextColor(Color.WHITE);
                    rowHeader1.addView(tv_3);
                    TextView tv_4 = new TextView(this);
                    tv_4.setText(String.format("%.2f", OnHand));
                    tv_4.setTextColor(Color.WHITE);
                    rowHeader1.addView(tv_4);
                    TextView tv_5 = new TextView(this);
                    tv_5.setText(String.format("%.2f", cForderQuantity));
                    tv_5.setTextColor(Color.WHITE);
                    rowHeader1.addView(tv_5);
                    layout.addView(rowHeader1);
                } while (tmpCursor.moveToNext());
            }
            if (tmpCursor != null)
                tmpCursor.close();
        } catch (Exception ignored) {
        }
        s_view.addView(layout);
        alertDialogBuilder.setView(s_view);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Kapat",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                layout.removeAllViews();
                                s_view.removeAllViews();
                                dialog.dismiss();
                            }
                        }
                );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Dialog of sales-condition discounts from ASCOND that are active today and match the item,
    // the document customer and the payment plan. Each matching line's DECARDS formula is
    // evaluated with P1 to P4 set to 1 and shown as a percentage.
    void itemDetailInfo(final ItemsInfo iteminfo) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final ScrollView s_view = new ScrollView(this);
        final TableLayout layout = new TableLayout(this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(TableLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        TextView tv = new TextView(this);
        tv.setText("Satış Koşulları");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);

        int rowColor = Color.BLACK;
        // ClcardCode and ClcardSpecode stay "*" when there is no document customer; PayplanCode is
        // never replaced. The "X-Y" item values are overwritten from ITEMS once the condition
        // query succeeds.
        String ClcardCode = "*";
        String ClcardSpecode = "*";
        String ItemCode = "X-Y";
        String ItemSpecode = "X-Y";
        String PayplanCode = "*";

        // Today at midnight as "yyyy-MM-dd 00:00:00"; the query compares it as text with BEGDATE
        // and ENDDATE, which relies on those columns using the same format.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
        // Without a document the TRCODE defaults to 8.
        Short tmpTrcode = 8;
        if (!SelectFor) {
            if (ficheref != -1) {
                tmpTrcode = TransferService.databaseadapter.getShortValue(doc, "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            }
        }
        // USETYPE traced: ORFICHE with TRCODE 1 gives 3; any other table with TRCODE 6, 7 or 8
        // gives 3; everything else gives 1. With no document doc is not "ORFICHE" and TRCODE is 8,
        // so 3 is used.
        byte useType = 1;
        if ("ORFICHE".equals(doc)) {
            if (tmpTrcode == 1)
                useType = 3;
        } else {
            if (tmpTrcode == 7 || tmpTrcode == 8 || tmpTrcode == 6)
                useType = 3;
        }
        if (!SelectFor) {
            if (ficheref != -1) {

                try {
                    // Customer code and special code come from the header's client; any failure
                    // keeps "*".
                    Integer clientref_ = TransferService.databaseadapter.getIntValue(doc, "CLIENTREF", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                    HashMap tmpClcard = TransferService.databaseadapter.getHash("SELECT * FROM CLCARD WHERE LOGICALREF=" + clientref_);
                    ClcardCode = tmpClcard.get("CODE").toString().trim();
                    ClcardSpecode = tmpClcard.get("SPECODE").toString().trim();

                } catch (Exception e) {
                }
            }
        }
        // Only condition lines with LINETYPE 1 and ACTIVE 1 whose date range covers today, ordered
        // by USETYPE then LINENO_.
        String tmpQuery = "SELECT * FROM ASCOND WHERE USETYPE=" + useType + " AND (LINETYPE=1) "
                + " AND (BEGDATE <= '" + currentTime + "') "
                + " AND (ENDDATE >= '" + currentTime + "') "
                + " AND (ACTIVE=1) "
                + "ORDER BY USETYPE, LINENO_";
        Cursor conTablo = TransferService.databaseadapter.getCursor(tmpQuery);
        if (conTablo != null) {
            // The item code and special code tested against each condition line.
            HashMap tmpItems = TransferService.databaseadapter.getHash("SELECT * FROM ITEMS WHERE LOGICALREF=" + iteminfo.logicalref);
            ItemCode = tmpItems.get("CODE").toString().trim();
            ItemSpecode = tmpItems.get("SPECODE").toString().trim();
            if (conTablo.moveToFirst()) {
                String _mokod;
                String _cokod;
                String _opl;
                String[] tmpckod, tmpmokod, tmpcokod, tmpopl, tmpmkod;
                char _moOperator, _coOperator;
                do {
                    // Lists and operators are reset for every condition row so values from the
                    // previous row cannot carry over.
                    tmpckod = tmpcokod = tmpmkod = tmpmokod = tmpopl = null;
                    _moOperator = _coOperator = ' ';
                    _mokod = conTablo.getString(conTablo.getColumnIndex("STCODES"));
                    _cokod = conTablo.getString(conTablo.getColumnIndex("CICODES"));
                    _opl = conTablo.getString(conTablo.getColumnIndex("PAYCODES"));
                    // The operator is the first of ';', '~' or '&' found after the first
                    // character; with none found it stays a space.
                    if (_mokod.indexOf(";") > 0)
                        _moOperator = ';';
                    else if (_mokod.indexOf("~") > 0)
                        _moOperator = '~';
                    else if (_mokod.indexOf("&") > 0)
                        _moOperator = '&';
                    if (_cokod.indexOf(";") > 0)
                        _coOperator = ';';
                    else if (_cokod.indexOf("~") > 0)
                        _coOperator = '~';
                    else if (_cokod.indexOf("&") > 0)
                        _coOperator = '&';

                    // The text between the first '[' and the last ']' is split on the operator, so
                    // "CKOD[C1;C2]" gives C1 and C2. A '[' at the very start is not accepted.
                    if (_cokod.contains("CARIKOD") || _cokod.contains("CKOD") || _cokod.contains("CLCODE") || _cokod.contains("CLC"))
                        if (_cokod.indexOf("[") > 0 && _cokod.lastIndexOf("]") > 0)
                            tmpckod = _cokod.substring(_cokod.indexOf("[") + 1, _cokod.lastIndexOf("]")).split(String.valueOf(_coOperator));
                    if (_mokod.contains("MALKOD") || _mokod.contains("MKOD") || _mokod.contains("ITEMCODE") || _mokod.contains("ITC"))
                        if (_mokod.indexOf("[") > 0 && _mokod.lastIndexOf("]") > 0)
                            tmpmkod = _mokod.substring(_mokod.indexOf("[") + 1, _mokod.lastIndexOf("]")).split(String.valueOf(_moOperator));
                    // Payment-plan lists are always split on ';'.
                    if (_opl.contains("OPL"))
                        if (_opl.indexOf("[") > 0 && _opl.lastIndexOf("]") > 0)
                            tmpopl = _opl.substring(_opl.indexOf("[") + 1, _opl.lastIndexOf("]")).split(";");
                    if (_mokod.contains("MOKOD") || _mokod.contains("MALOKOD") || _mokod.contains("ITEMSPECODE") || _mokod.contains("ICSC"))
                        if (_mokod.indexOf("[") > 0 && _mokod.lastIndexOf("]") > 0)
                            tmpmokod = _mokod.substring(_mokod.indexOf("[") + 1, _mokod.lastIndexOf("]")).split(String.valueOf(_moOperator));
                    if (_cokod.contains("COKOD") || _cokod.contains("CARIOKOD") || _cokod.contains("CLNTSPECODE") || _cokod.contains("CCSC"))
                        if (_cokod.indexOf("[") > 0 && _cokod.lastIndexOf("]") > 0)
                            tmpcokod = _cokod.substring(_cokod.indexOf("[") + 1, _cokod.lastIndexOf("]")).split(String.valueOf(_coOperator));

                    // Returns true when the value starts with any list entry after its '*' is
                    // removed (operator ';' or none), or lies in the inclusive text range of a
                    // two-entry '~' list; '&' and a null list give false. Examples: "AB*" matches
                    // "AB12", and the range A100~A200 matches A150.
                    class arrayEqual {
                        boolean getValue(String searchValue, String[] Dizi, char Operator) {
                            if (Dizi != null) {
                                if (Operator == ';' || Operator == ' ') {
                                    for (String aDizi : Dizi) {
                                        if (searchValue.startsWith(aDizi.replace("*", "")))
                                            return true;
                                    }
                                } else if (Operator == '~' && Dizi.length == 2) {
                                    String ilkDeger = Dizi[0];
                                    String sonDeger = Dizi[1];
                                    String _value = searchValue.replace("*", "");
                                    if (_value.compareTo(ilkDeger) >= 0 && _value.compareTo(sonDeger) <= 0)
                                        return true;
                                }
                            }
                            return false;
                        }
                    }

                    // A condition row applies only when all three groups match: item code or
                    // special code, customer code or special code, and payment plan. Each group
                    // passes on "*", empty text, a prefix match of the raw text with '*' removed,
                    // or a list match.
                    if ((_mokod.equals("*") || _mokod.length() == 0 || ItemCode.startsWith(_mokod.replace("*", "")) || new arrayEqual().getValue(ItemCode.replace("*", ""), tmpmkod, _moOperator) || new arrayEqual().getValue(ItemSpecode.replace("*", ""), tmpmokod, _moOperator)) &&
                            (_cokod.equals("*") || _cokod.length() == 0 || ClcardCode.startsWith(_cokod.replace("*", "")) || new arrayEqual().getValue(ClcardCode.replace("*", ""), tmpckod, _coOperator) || new arrayEqual().getValue(ClcardSpecode.replace("*", ""), tmpcokod, _coOperator)) &&
                            (_opl.equals("*") || _opl.length() == 0 || PayplanCode.startsWith(_opl.replace("*", "")) || new arrayEqual().getValue(PayplanCode.replace("*", ""), tmpopl, ' ')) && conTablo.getShort(conTablo.getColumnIndex("LINETYPE")) == 1) {
                        // The formula comes from the DECARDS card the row refers to. P1 to P4
                        // become 1 and decimal commas become dots, so "P1*0,1" reaches Utils.eval
                        // as "1*0.1"; a result of 0.1 is shown as 10.00.
                        String formula = TransferService.databaseadapter.getStringValue("DECARDS", "FORMULA", "LOGICALREF=?", new String[]{String.valueOf(conTablo.getString(conTablo.getColumnIndex("CARDREF")))}).toString();
                        formula = formula.replace("P1", "1");
                        formula = formula.replace("P2", "1");
                        formula = formula.replace("P3", "1");
                        formula = formula.replace("P4", "1");
                        formula = formula.replace(",", ".");
                        double Discper = 0;
                        try {
                            // A formula that fails to evaluate is logged and leaves 0, so that
                            // line adds no row.
                            Discper = Utils.eval(formula) * 100;
                        } catch (Exception h) {
                            Log.e("Hata", "Koşul Formulu " + h.getMessage());
                        }
                        if (Discper != 0) {
                            TableRow rowHeader = new TableRow(this);
                            TextView tv_ = new TextView(this);
                            tv_.setText("İndirim " + "% " + String.format("%.2f", Discper));
                            tv_.setTextColor(Color.WHITE);
                            rowHeader.addView(tv_);
                            if (rowColor == Color.BLACK) {
                                rowColor = Color.DKGRAY;
                                ((TableRow) rowHeader).setBackgroundColor(Color.DKGRAY);
                            } else {
                                rowColor = Color.BLACK;
                                ((TableRow) rowHeader).setBackgroundColor(Color.BLACK);
                            }
                            layout.addView(rowHeader);
                        }
                    }
                } while (conTablo.moveToNext());
            }
        }
        if (conTablo != null)
            conTablo.close();
        s_view.addView(layout);
        alertDialogBuilder.setView(s_view);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Kapat",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                layout.removeAllViews();
                                s_view.removeAllViews();
                                dialog.dismiss();
                            }
                        }
                );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Returns the campaign discount percentages that apply to one item, in campaign priority
    // order. Customer codes come from the document's client in document mode and from the defaults
    // saved by selectCustomerFilter otherwise; the query picks current campaigns whose customer
    // patterns match, and each returned line is then checked against the item's codes and its
    // CONDITION text.
    ArrayList<campaignApp> campCaculator(ItemsInfo iteminfo) {
        final ArrayList<campaignApp> campaignApps = new ArrayList<>();
        Cursor cmpTablo = null;
        // Condition result for the current line; it is reset to false for each line, so a
        // CONDITION not handled below never passes.
        Boolean stmpCheck = false;
        String tmpClientCode = "";
        String tmpCyphcode = "";
        String chSpecode = "", chSpecode2 = "", chSpecode3 = "", chSpecode4 = "", chSpecode5 = "";
        try {
            // Document mode reads the client's code, five special codes and cipher code from
            // CLCARD; otherwise only the five saved special codes are filled and the client code
            // and cipher code stay empty.
            if (!SelectFor && ficheref != -1) {
                Integer clientref_ = TransferService.databaseadapter.getIntValue(doc, "CLIENTREF", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                Cursor tmpClcard = TransferService.databaseadapter.getCursor("SELECT CODE,SPECODE,SPECODE2,SPECODE3, SPECODE4, SPECODE5, CYPHCODE FROM CLCARD WHERE LOGICALREF=" + clientref_);
                if (tmpClcard.moveToFirst()) {
                    tmpClientCode = tmpClcard.getString(tmpClcard.getColumnIndex("CODE")).toString().trim();
                    chSpecode = tmpClcard.getString(tmpClcard.getColumnIndex("SPECODE")).toString().trim();
                    chSpecode2 = tmpClcard.getString(tmpClcard.getColumnIndex("SPECODE2")).toString().trim();
                    chSpecode3 = tmpClcard.getString(tmpClcard.getColumnIndex("SPECODE3")).toString().trim();
                    chSpecode4 = tmpClcard.getString(tmpClcard.getColumnIndex("SPECODE4")).toString().trim();
                    chSpecode5 = tmpClcard.getString(tmpClcard.getColumnIndex("SPECODE5")).toString().trim();
                    tmpCyphcode = tmpClcard.getString(tmpClcard.getColumnIndex("CYPHCODE")).toString().trim();
                }
                tmpClcard.close();
            } else
                for (int i = 1; i <= 5; i++) {
                    String tmpChSpecode = null;
                    try {
                        tmpChSpecode = PropertiesCache.getInstance().getProperty("DefaultspeCustomeCode" + String.valueOf(i));
                    } catch (Exception ignored) {
                    }
                    if (tmpChSpecode == null || tmpChSpecode.isEmpty())
                        continue;
                    if (i == 1)
                        chSpecode = tmpChSpecode;
                    if (i == 2)
                        chSpecode2 = tmpChSpecode;
                    if (i == 3)
                        chSpecode3 = tmpChSpecode;
                    if (i == 4)
                        chSpecode4 = tmpChSpecode;
                    if (i == 5)
                        chSpecode5 = tmpChSpecode;
                }
            String currentTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
            String tmpAddQuery = "";
            // Campaign patterns use '*' as a wildcard, turned into SQL '%' by REPLACE, so a
            // CLIENTCODE of "12*" matches client "1205". Only CARDTYPE 2 cards with ACTIVE 0 whose
            // dates cover today are read; APPLYTYPE 1 lines are always returned, APPLYTYPE 0 lines
            // only when the item code matches CONDITEMCODE.
            String tmpQuery = "SELECT CONDITEMCODE, LINETYPE, LINETYPE, APPLYTYPE, CONDITION, FORMULA FROM CMPGNLINE CAMPLINE "
                    + " ,CAMPAIGN CAMPCARD "
                    + "WHERE (CAMPLINE.CAMPCARDREF=CAMPCARD.LOGICALREF)  "
                    + "AND (CAMPCARD.BEGDATE <= '" + currentTime + "') "
                    + "AND (CAMPCARD.ENDDATE >= '" + currentTime + "') "
                    + "AND (CAMPCARD.CARDTYPE=2) "
                    + "AND (CAMPCARD.ACTIVE=0) "
                    + "AND (? LIKE REPLACE(CAMPCARD.CLIENTCODE, '*', '%')) "
                    + "AND (? LIKE REPLACE(CAMPCARD.CLSPECODE, '*', '%')) "
                    + "AND (? LIKE REPLACE(CAMPCARD.CLSPECODE2, '*', '%')) "
                    + "AND (? LIKE REPLACE(CAMPCARD.CLCYPHCODE, '*', '%')) "

                    + "AND ((CAMPLINE.APPLYTYPE=1) OR ((CAMPLINE.APPLYTYPE=0) AND (";
            // One OR clause is built and its trailing "OR" is cut off, leaving "? LIKE
            // REPLACE(CAMPLINE.CONDITEMCODE, '*', '%') " before the closing brackets.
            String tmpCode = iteminfo.getCode();
            tmpAddQuery += "? LIKE REPLACE(CAMPLINE.CONDITEMCODE, '*', '%') OR ";
            tmpQuery += tmpAddQuery.substring(0, tmpAddQuery.lastIndexOf("OR"));
            tmpQuery += " ))) ";
            tmpQuery += "ORDER BY CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY";
            //---------------------------------------------------------------------------------------------
            cmpTablo = TransferService.databaseadapter.rawQuery(tmpQuery, new String[]{tmpClientCode, chSpecode, chSpecode2, tmpCyphcode, String.valueOf(tmpCode)});
        } catch (Exception ignored) {
        }
        if (cmpTablo != null && cmpTablo.moveToFirst()) {
            try {
                String myName = "";
                String mySpeCode = "";
                String mySpeCode2 = "";
                String mySpeCode3 = "";
                String mySpeCode4 = "";
                String mySpeCode5 = "";
                // The item's own code and five special codes, compared with the P114 and P118 to
                // P121 conditions.
                Cursor tmpItems = TransferService.databaseadapter.getCursor("SELECT CODE,SPECODE,SPECODE2,SPECODE3, SPECODE4, SPECODE5 FROM ITEMS WHERE LOGICALREF=" + iteminfo.logicalref);
                if (tmpItems.moveToFirst()) {
                    myName = tmpItems.getString(tmpItems.getColumnIndex("CODE")).toString().trim();
                    mySpeCode = tmpItems.getString(tmpItems.getColumnIndex("SPECODE")).toString().trim();
                    mySpeCode2 = tmpItems.getString(tmpItems.getColumnIndex("SPECODE2")).toString().trim();
                    mySpeCode3 = tmpItems.getString(tmpItems.getColumnIndex("SPECODE3")).toString().trim();
                    mySpeCode4 = tmpItems.getString(tmpItems.getColumnIndex("SPECODE4")).toString().trim();
                    mySpeCode5 = tmpItems.getString(tmpItems.getColumnIndex("SPECODE5")).toString().trim();
                }
                tmpItems.close();
                do {
                    // Only lines whose CONDITEMCODE, with '*' removed, is a prefix of the item
                    // code and which have LINETYPE 1 and APPLYTYPE 0 are evaluated, so APPLYTYPE 1
                    // lines returned by the query are skipped here.
                    if (myName.startsWith(cmpTablo.getString(cmpTablo.getColumnIndex("CONDITEMCODE")).replace("*", ""))
                            && cmpTablo.getShort(cmpTablo.getColumnIndex("LINETYPE")) == 1 && cmpTablo.getShort(cmpTablo.getColumnIndex("APPLYTYPE")) == 0) {
                        //Kampanya Koşulları
                        stmpCheck = false;
                        String tmpCondition = cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")).toString();
                        // "P1", "P2" and "2" pass without further checks.
                        if (tmpCondition.equals("P1") || tmpCondition.equals("P2"))
                            stmpCheck = true;
                        if (tmpCondition.equals("2"))
                            stmpCheck = true;
                        // Item special-code conditions: P114 and P118 to P121 compare the text
                        // after "NAME=", with quotes removed, against the item's special codes 1
                        // to 5. Example: P114="A" passes when SPECODE is A.
                        if (tmpCondition.contains("P114") || tmpCondition.contains("P118") || tmpCondition.contains("P119") || tmpCondition.contains("P120") || tmpCondition.contains("P121")) {
                            if (tmpCondition.contains("P114"))
                                if (tmpCondition.replace("P114=", "").replace("\"", "").equals(mySpeCode))
                                    stmpCheck = true;
                            if (tmpCondition.contains("P118"))
                                if (tmpCondition.replace("P118=", "").replace("\"", "").equals(mySpeCode2))
                                    stmpCheck = true;
                            if (tmpCondition.contains("P119"))
                                if (tmpCondition.replace("P119=", "").replace("\"", "").equals(mySpeCode3))
                                    stmpCheck = true;
                            if (tmpCondition.contains("P120"))
                                if (tmpCondition.replace("P120=", "").replace("\"", "").equals(mySpeCode4))
                                    stmpCheck = true;
                            if (tmpCondition.contains("P121"))
                                if (tmpCondition.replace("P121=", "").replace("\"", "").equals(mySpeCode5))
                                    stmpCheck = true;
                        }
                        // Customer special-code conditions P122 to P126 map to customer special
                        // codes 1 to 5, and only the first name found is used. With "=" the rest
                        // must equal the code, otherwise the text after "<>" must differ:
                        // P123<>"K" passes when special code 2 is M.
                        if (tmpCondition.contains("P122") || tmpCondition.contains("P123") || tmpCondition.contains("P124") || tmpCondition.contains("P125") || tmpCondition.contains("P126")) {
                            String fnName = "", sReplace, tSpecode = "";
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
                            sReplace = tmpCondition;
                            if (sReplace.contains(fnName)) {
                                sReplace = sReplace.replace(fnName, "").replace("\"", "");
                                if (sReplace.contains("="))
                                    stmpCheck = sReplace.replace("=", "").equals(tSpecode);
                                else
                                    stmpCheck = !sReplace.replace("<>", "").equals(tSpecode);
                            }
                        }

                        // P1 to P4 become 1 and the result is a fraction shown as percent, so 0.15
                        // gives 15. A formula that fails to evaluate leaves Discper at 0, so only
                        // that line is skipped.
                        String tmpEval = cmpTablo.getString(cmpTablo.getColumnIndex("FORMULA")).toString();
                        tmpEval = tmpEval.replace("P1", "1");
                        tmpEval = tmpEval.replace("P2", "1");
                        tmpEval = tmpEval.replace("P3", "1");
                        tmpEval = tmpEval.replace("P4", "1");
                        double Discper = 0;
                        try {
                            Expression eval = new Expression(tmpEval);
                            // EvalEx parses the formula and its BigDecimal result is turned into a
                            // double before scaling.
                            Discper = eval.eval().doubleValue() * 100;
                        } catch (Exception ignored) {
                        }
                        // Only a non-zero discount whose condition passed is kept.
                        if (Discper != 0 && stmpCheck) {
                            campaignApps.add(new campaignApp(Discper));
                        }
                    }
                } while (cmpTablo.moveToNext());
            } catch (Exception ignored) {
            }
        }
        if (cmpTablo != null)
            cmpTablo.close();
        return campaignApps;
    }

    // Dialog of the campaign discounts for one item applied one after another to the given price.
    // Example: 100 with 10% then 5% shows 90.00 and then 85.50. With a price of 0 or less, as when
    // the price text could not be parsed, no rows are shown.
    void campDetailInfo(final ItemsInfo iteminfo, Double Fiyat) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final ScrollView s_view = new ScrollView(this);
        final TableLayout layout = new TableLayout(this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(TableLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        TextView tv = new TextView(this);
        tv.setText("Kampanya Bilgisi");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);

        int rowColor = Color.BLACK;
        Double indTutar;
        for (campaignApp capp : campCaculator(iteminfo)) {
            if (Fiyat > 0) {
                indTutar = Fiyat - ((Fiyat * (capp.Discper / 100)));
                TableRow rowHeader = new TableRow(this);
                TextView tv_ = new TextView(this);
                tv_.setText("İndirim Oranı:" + "%" + String.format("%.2f", capp.Discper) + " " + (Fiyat != 0 ? "İndirimli Tutar :" + String.format("%.2f", indTutar) : ""));
                tv_.setTextColor(Color.WHITE);
                rowHeader.addView(tv_);
                if (rowColor == Color.BLACK) {
                    rowColor = Color.DKGRAY;
                    ((TableRow) rowHeader).setBackgroundColor(Color.DKGRAY);
                } else {
                    rowColor = Color.BLACK;
                    ((TableRow) rowHeader).setBackgroundColor(Color.BLACK);
                }
                layout.addView(rowHeader);
                // The next discount applies to the already reduced price.
                Fiyat = indTutar;
            }
        }
        s_view.addView(layout);
        alertDialogBuilder.setView(s_view);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Kapat",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                layout.removeAllViews();
                                s_view.removeAllViews();
                                dialog.dismiss();
                            }
                        }
                );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Prices dialog for one item. The spinner texts chosen here decide the query: defined prices
    // come from local PRCLIST through ViewList, last transaction prices come from a period line
    // table through MyTask into TEMP_LASTPRICE. tmpClient may be null, which limits the customer
    // choice to all customers.
    public void Fiyatlar(final String aDoc, final Short tmpTrcode, final Integer calItemId, final Integer tmpClient) {
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.prices);
        dialog.setTitle("Fiyatlar");
        //------------------------------------------------------------------------------------------
        String[] sonASFiyat = {"Son Satış Fiyatı", "Son Alış Fiyatı"};
        // Purchase entries go first for INVOICE or STFICHE with TRCODE 1 and for ORFICHE with
        // TRCODE 2, because && binds before ||; sales entries go first in every other case.
        if ((aDoc.contains("INVOICE") || aDoc.contains("STFICHE")) && tmpTrcode == 1 || (aDoc.contains("ORFICHE")) && tmpTrcode == 2)
            sonASFiyat = new String[]{"Son Alış Fiyatı", "Son Satış Fiyatı"};
        //------------------------------------------------------------------------------------------
        final Spinner spsonhrk = (Spinner) dialog.findViewById(R.id.spSonHareketTuru);
        final ArrayAdapter aasonhrk = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sonASFiyat);
        aasonhrk.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spsonhrk.setAdapter(aasonhrk);
        // The spinner reports its first selection once laid out, so the field holds a text by the
        // time a button can be pressed.
        spsonhrk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sonHareketTuru = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //------------------------------------------------------------------------------------------
        String[] tanimliASFiyat = {"Tanımlı Satış Fiyatları", "Tanımlı Alış Fiyatları"};
        if ((aDoc.contains("INVOICE") || aDoc.contains("STFICHE")) && tmpTrcode == 1 || (aDoc.contains("ORFICHE")) && tmpTrcode == 2)
            tanimliASFiyat = new String[]{"Tanımlı Alış Fiyatları", "Tanımlı Satış Fiyatları"};
        //------------------------------------------------------------------------------------------
        final Spinner spDefPrice = (Spinner) dialog.findViewById(R.id.spFiyatTuru);
        final ArrayAdapter aaDefPrice = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tanimliASFiyat);
        aaDefPrice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDefPrice.setAdapter(aaDefPrice);
        spDefPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                tanimliFiyatTuru = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //------------------------------------------------------------------------------------------
        String[] tmpSelect = {"Bu Müşteri", "Tüm Müşteriler"};
        // Without a customer only "Tüm Müşteriler" is offered, so the last-price query is never
        // limited to one client.
        if (tmpClient == null) {
            tmpSelect = new String[]{"Tüm Müşteriler"};
        }
        final Spinner sptumu = (Spinner) dialog.findViewById(R.id.spMusteriVeyaTumu);
        final ArrayAdapter aatumu = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tmpSelect);
        aatumu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sptumu.setAdapter(aatumu);
        sptumu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                musteriVeyaTumu = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //------------------------------------------------------------------------------------------
        final Spinner spPeriod = (Spinner) dialog.findViewById(R.id.spDonem);
        // Period cards from getCard; each card's ID is the period number.
        final ArrayAdapter<Kart> adSource = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.Period, 0));
        adSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPeriod.setAdapter(adSource);
        spPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                periodNr_ = ((Kart) parent.getAdapter().getItem(pos)).getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The active period is preselected by the first entry whose text contains its number; the
        // spinner's listener then reports that card's ID.
        periodNr_ = TransferService.databaseadapter.getActivePeriod();
        for (int i = 0; i < adSource.getCount(); i++) {
            if (adSource.getItem(i).toString().contains(String.valueOf(periodNr_))) {
                spPeriod.setSelection(i);
                break;
            }
        }
        //------------------------------------------------------------------------------------------
        dialog.findViewById(R.id.btnFiyatSorgula).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each price kind has its own right check; without the right a toast is shown and
                // nothing is queried.
                if (tanimliFiyatTuru.contains("Alış") && !TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 49, 0)) {
                    Toast.makeText(MaterialsActivity.this, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
                } else if (tanimliFiyatTuru.contains("Satış") && !TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 50, 0)) {
                    Toast.makeText(MaterialsActivity.this, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
                } else
                    try {
                        // PTYPE: 1 Alış, 2 Satış
                        try {
                            Integer PType = 0;
                            Integer RightItem = 0;
                            if (tanimliFiyatTuru.contains("Alış")) {
                                PType = 1;
                                RightItem = 123;
                            } else {
                                PType = 2;
                                RightItem = 124;
                            }
                            // The cipher-code list limits PRCLIST rows by CYPHCODE, and an empty
                            // list adds no limit. Results are sorted by PRIORITY, highest first.
                            String tmpYetki = TransferService.databaseadapter.CyphCodeSelect(RightItem, HomeActivity.userInfo.userId);
                            String sorgu = "SELECT COALESCE(PAYPLANS.CODE, '') ODEME_KODU, PRCLIST.PRICE FIYAT, PRCLIST.INCVAT, PRCLIST.GRPCODE PRC_GRPCODE,"
                                    + "UNITSETL.CODE BIRIM, PRCLIST.CLIENTCODE CH_KODU, PRCLIST.CLSPECODE OZEL_KODU, PRCLIST.PRIORITY ONCELIK, PRCLIST.ORDERNR SIRA_NO, UNITSETL.LINENR "
                                    + "FROM PRCLIST "
                                    + "LEFT OUTER JOIN UNITSETL ON PRCLIST.UOMREF=UNITSETL.LOGICALREF "
                                    + "LEFT OUTER JOIN PAYPLANS ON PRCLIST.PAYPLANREF=PAYPLANS.LOGICALREF "
                                    + "WHERE (PRCLIST.PTYPE=" + PType + ") AND "
                                    + "(PRCLIST.CARDREF = " + String.valueOf(calItemId) + ") " + (tmpYetki.length() != 0 ? "AND (PRCLIST.CYPHCODE IN(" + tmpYetki + "))" : " ");
                            sorgu += "ORDER BY PRCLIST.PRIORITY DESC";
                            // ViewList shows the query result in this dialog under TEMP_DEFPRICE.
                            new ViewList(MaterialsActivity.this, dialog).getView("TEMP_DEFPRICE", sorgu);

                        } catch (Exception e) {
                        }
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(MaterialsActivity.this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
                    }
            }
        });
//------------------------------------------------------------------------------------------
        dialog.findViewById(R.id.btnSonHareket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TRCODE list for the query: purchase gives "1", to which ",14" is appended to
                // make "1,14"; sales gives "7,8".
                String trcodestr = "";
                if (sonHareketTuru.contains("Alış")) {
                    trcodestr = "1";
                }
                if (sonHareketTuru.contains("Satış")) {
                    trcodestr = "7,8";
                }
                if (sonHareketTuru.contains("Alış") && !TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 47, 0)) {
                    Toast.makeText(MaterialsActivity.this, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
                } else if (sonHareketTuru.contains("Satış") && !TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 48, 0)) {
                    Toast.makeText(MaterialsActivity.this, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
                } else {
                    String tempTableName = "STLINE";
                    // Only a list starting with "1" is extended; for sales the first character is
                    // 7, so nothing is appended.
                    if (trcodestr.substring(0, 1).equals("1"))
                        trcodestr += ",14";
                    String tmpYetkiCari = TransferService.databaseadapter.CyphCodeSelect(26, HomeActivity.userInfo.userId);
                    // SQL Server syntax with TOP 13 and WITH (NOLOCK), built from the firm
                    // database name and the period padded to two digits, so period 3 reads
                    // LG_FFF_03_STLINE. The client join is limited by cipher codes only when that
                    // list is not empty.
                    String sorgu = "SELECT TOP 13 PREFIXLINE.DATE_ AS 'TARIH', PREFIXLINE.PRICE AS 'FIYAT', PREFIXLINE.LINENET / PREFIXLINE.AMOUNT AS 'NET',"
                            + "CASE PREFIXLINE.VATINC WHEN 0 THEN 'HARIC' ELSE 'DAHIL' END AS 'KDV',"
                            + "UNITSETL.CODE AS 'BIRIM', CLCARD.DEFINITION_ AS 'UNVAN', UNITSETL.LINENR "
                            + "FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_" + Helper.padLeft(String.valueOf(periodNr_), 2, '0') + "_" + tempTableName + " PREFIXLINE WITH (NOLOCK) "
                            + "LEFT OUTER JOIN " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_UNITSETL UNITSETL WITH (NOLOCK) ON PREFIXLINE.UOMREF=UNITSETL.LOGICALREF "
                            + "LEFT OUTER JOIN " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK)  ON PREFIXLINE.CLIENTREF=CLCARD.LOGICALREF " + (tmpYetkiCari.length() != 0 ? "AND (CLCARD.CYPHCODE IN(" + tmpYetkiCari + "))" : " ")
                            + "WHERE (PREFIXLINE.LINETYPE IN(0,5)) AND (PREFIXLINE.TRCODE IN (" + trcodestr + ") ) AND "
                            + "(PREFIXLINE.STOCKREF = " + calItemId + ") ";
                    // Limited to the document's client only when "Bu Müşteri" is chosen and a
                    // positive client reference exists; newest rows come first.
                    if (musteriVeyaTumu.contains("Bu Müşteri") && tmpClient != null && tmpClient > 0)
                        sorgu += " AND (PREFIXLINE.CLIENTREF=" + String.valueOf(tmpClient) + ") ";
                    sorgu += "ORDER BY PREFIXLINE.DATE_ DESC";
                    try {
                        if (sorgu == null) {
                            Toast.makeText(MaterialsActivity.this, "Sorgu seçilmeli. ", Toast.LENGTH_LONG).show();
                        } else {
                            // MyTask runs the query into TEMP_LASTPRICE, and ViewList shows that
                            // table only when the task reports success.
                            final MyTask mytask = new MyTask(MaterialsActivity.this, sorgu, "TEMP_LASTPRICE", true);
                            mytask.execute();
                            mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                                @Override
                                public void setMyTaskComplete(boolean message) {
                                    if (message) {
                                        new ViewList(MaterialsActivity.this, dialog).getView("TEMP_LASTPRICE", null);
                                    }
                                }
                            });
                        }
                    } catch (Exception ignored) {
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(MaterialsActivity.this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // The dialog is shown before the close button is wired; the button only dismisses it.
        dialog.show();
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // Picture dialog: its button runs a FIRMDOC query for the item's picture into TEMP_FIRMDOC
    // through MyTask, and on success the image read back from that table is shown. performClick
    // starts the first load as soon as the dialog is built.
    public void Resim(Integer calItemId) {
        class bitmap {
            Bitmap getBitmapFromString(String jsonString) {
                byte[] decodedString = Base64.decode(jsonString, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                return decodedByte;
            }
        }
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.pictureview);
        dialog.setTitle("Ürün Resmi");
        final Button btnImageView = (Button) dialog.findViewById(R.id.btnImageView);
        btnImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageView i = (ImageView) dialog.findViewById(R.id.ivReportRectan);
                String sorgu = "SELECT LDATA FROM " + TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_FIRMDOC ITMSM WITH (NOLOCK) WHERE ";
                sorgu += "INFOTYP=20 AND DOCTYP=0 AND DOCNR=11 AND ";
                sorgu += "INFOREF=" + String.valueOf(calItemId);
                final MyTask mytask = new MyTask(MaterialsActivity.this, sorgu, "TEMP_FIRMDOC", true);
                mytask.execute();
                mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                    @Override
                    public void setMyTaskComplete(boolean message) {
                        if (message) {
                            // A null bitmap leaves the ImageView as it was.
                            Bitmap ldata = TransferService.imageAdapter.getImageValue("TEMP_FIRMDOC", "LDATA", "", null);
                            if (ldata != null) {
                                i.setImageBitmap(ldata);
                            }
                        }
                    }
                });
            }
        });
        btnImageView.performClick();
        dialog.show();
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    //----------------------------------------------------------------------
    //CONTEXT MENU
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds one entry, "Fiyatlar", with item id 0 and order 1.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("İşlemler");
        menu.add(0, 0, 1, "Fiyatlar");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // listPosition was stored by the row's menu icon when the menu was opened.
        ItemsInfo itemcard = (ItemsInfo) myAdapter.getItem(listPosition);
        if (2 == item.getOrder())
            Resim(itemcard.logicalref);
        return true;
    }

    //----------------------------------------------
    //Menu Coding
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.materials, menu);
        MenuItem menuItem = menu.findItem(R.id.ara);
        currentMenu = menu;
        // The campaign customer filter is offered only while browsing without a document, the case
        // in which campCaculator uses the saved defaults.
        if (!SelectFor && ficheref == -1)
            menu.findItem(R.id.camCusFilter).setVisible(true);
        MenuItem mSpinnerItem = menu.findItem(R.id.menu_spinner1); //here we get the action view
        View viewmSpinnerItem = mSpinnerItem.getActionView();
        if (viewmSpinnerItem instanceof Spinner) {
            Spinner spinner = (Spinner) viewmSpinnerItem;
            // The entry order follows the saved sort so the spinner's automatic first selection
            // matches it and the check below skips a rebuild.
            String[] tmpArray = {"Açıklama", "Kod"};
            try {
                if (PropertiesCache.getInstance().getProperty("DefaultItemsSortName").toString().contains("CODE"))
                    tmpArray = new String[]{"Kod", "Açıklama"};
            } catch (Exception ignored) {
            }
            ArrayAdapter ad1 = new ArrayAdapter<>(this, R.layout.spinner_item, R.id.tvCust, tmpArray);
            spinner.setAdapter(ad1);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores "CODE" or "NAME". A changed order rebuilds the list from page 0, so
                    // every page uses one order.
                    String saved = TransferService.databaseadapter.savedItemsSort();
                    sortFieldName = parent.getItemAtPosition(position).toString().contains("Kod") ? "CODE" : "NAME";
                    PropertiesCache.getInstance().setProperty("DefaultItemsSortName", sortFieldName);
                    if (!sortFieldName.equals(saved))
                        GetmyAdapter();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // With yazdikcabul each keystroke rebuilds the list; otherwise only submit does. Submit
        // always hides the keyboard and clears focus.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                if (yazdikcabul) {
                    likeName = text;
                    GetmyAdapter();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                if (searchView != null) {
                    if (!yazdikcabul) {
                        likeName = text;
                        GetmyAdapter();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    searchView.clearFocus();
                }
                return true;
            }
        });

        // Expanding the search passes false and collapsing passes true to Zuluf.setVisibled with
        // this menu; both return true so the action view does expand and collapse.
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                new Zuluf(MaterialsActivity.this, menu).setVisibled(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                new Zuluf(MaterialsActivity.this, menu).setVisibled(false);

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        // The search item is consumed with no action; its SearchView listeners do the work.
        switch (item.getItemId()) {
            case R.id.ara:
                break;
            case R.id.mnFilter:
                createFilter();
                break;
            case R.id.camCusFilter:
                selectCustomerFilter();
                break;
            case R.id.multiple_layout:
                // The icon shows the layout the next press will select, then typeLayout cycles 0 →
                // 1 → 2 → 0.
                currentMenu.findItem(R.id.multiple_layout).setIcon(typeLayout == 0 ? R.drawable.select_two : (typeLayout == 1 ? R.drawable.menu_filled_32 : R.drawable.select_own));
                typeLayout = (typeLayout == 0) ? 1 : (typeLayout == 1 ? 2 : 0);
                // The first visible row is remembered before the rebuild and restored afterwards
                // with the top offset of the first child.
                if (scrollindex != myListView.getFirstVisiblePosition())
                    scrollindex = myListView.getFirstVisiblePosition();
                GetmyAdapter();
                if (scrollindex != myListView.getFirstVisiblePosition()) {
                    View v = myListView.getChildAt(0);
                    int i = (v == null) ? 0 : (v.getTop() - myListView.getPaddingTop());
                    myListView.setSelectionFromTop(scrollindex, i);
                }
                break;
            case R.id.mnmultiSelect:
                secilenleriAktar();
                break;
            // Home returns to OrderEnterActivity only in document mode; CLEAR_TOP with SINGLE_TOP
            // brings the existing instance forward instead of starting another.
            case android.R.id.home:
                if (!SelectFor)
                    if (ficheref != -1) {
                        Intent intent = new Intent(this, OrderEnterActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate.
        if (HomeActivity.userInfo.Code == null) {
            Utils.startActivityAfterCleanup(this, HomeActivity.class); // Oturum bilgisi yoksa ana ekrana dönülür
        }
    }

    // Full-screen dialog of a row's image titled with the item name; tapping the image clears it
    // and closes the dialog.
    public void viewDialog(String Name, Bitmap imageBitmap) {
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.zoom_image);
        dialog.setTitle(Name);
        final ImageView expandedImageView = (ImageView) dialog.findViewById(R.id.expanded_image);
        expandedImageView.setImageBitmap(imageBitmap);
        expandedImageView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                expandedImageView.setImageBitmap(null);
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    // One campaign discount as a percentage, where 10.0 means 10%.
    class campaignApp {
        public Double Discper = 0.0;

        campaignApp(Double Discper) {
            this.Discper = Discper;
        }
    }


    //--------------------------------------------------------------------------------------------------------------------------
    public class myAdapter<E> extends ArrayAdapter<E> {

        /**
         * Rows are read from this list. ArrayAdapter keeps the list it was given, so pages added
         * with addAll in onPostExecute appear in getCount and getItem.
         */
        private List<E> itemList;
        private Context ctx;
        private int layoutId;


        public myAdapter(Context ctx, List<E> itemList, int layoutId) {
            super(ctx, layoutId, itemList);
            this.itemList = itemList;
            this.ctx = ctx;
            this.layoutId = layoutId;
        }

        public int getCount() {
            return itemList.size();
        }

        public E getItem(int position) {
            return itemList.get(position);
        }

        /**
         * The position doubles as the row id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one item row using the view-holder pattern. Icon listeners look the row up at
         * click time through getPositionForView, because an inflated view is reused for other
         * items; the checkbox, amount field and plus and minus listeners are set again on every
         * bind so they act on the current item.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            final ItemsInfo item = (ItemsInfo) itemList.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.ckbox = (CheckBox) vi.findViewById(R.id.chSelect);
                holder.Add = (Button) vi.findViewById(R.id.btAdd);
                holder.Det = (Button) vi.findViewById(R.id.btDet);
                holder.etFastNumber = (EditText) vi.findViewById(R.id.etFastNumber);
                holder.definition = (TextView) vi.findViewById(R.id.order_Definition_);
                holder.addr1 = (TextView) vi.findViewById(R.id.Definition_);
                holder.detail = (TextView) vi.findViewById(R.id.detail);
                holder.total = (TextView) vi.findViewById(R.id.total);
                holder.price = (TextView) vi.findViewById(R.id.tvPrice);
                holder.stock = (TextView) vi.findViewById(R.id.tvStock);
                // The conditions icon opens itemDetailInfo for the clicked row.
                final ImageView im = (ImageView) vi.findViewById(R.id.conditionView);
                im.setVisibility(View.VISIBLE);
                im.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemDetailInfo((ItemsInfo) myAdapter.getItem(myListView.getPositionForView(v)));
                    }
                });
                final ImageView cmIm = (ImageView) vi.findViewById(R.id.campView);
                cmIm.setVisibility(View.VISIBLE);
                cmIm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemsInfo aaa = (ItemsInfo) myAdapter.getItem(myListView.getPositionForView(v));
                        Double fiyat = 0.0;
                        try {
                            //noinspection ConstantConditions
                            fiyat = Double.parseDouble(TransferService.databaseadapter.getPriceInfo(aaa.logicalref, cyphcode).split(" ")[0]);
                        } catch (Exception ignored) {
                        }
                        campDetailInfo(aaa, fiyat);
                    }
                });
                final ImageView iStore = (ImageView) vi.findViewById(R.id.storeView);
                iStore.setVisibility(View.VISIBLE);
                iStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        storeDetailInfo((ItemsInfo) myAdapter.getItem(myListView.getPositionForView(v)));
                    }
                });
                final ImageView mv = (ImageView) vi.findViewById(R.id.menuView);
                mv.setVisibility(View.VISIBLE);
                mv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        registerForContextMenu(myListView);
                        openContextMenu(myListView);
                        // Row index saved for onContextItemSelected.
                        listPosition = myListView.getPositionForView(v);
                    }
                });
                mv.setVisibility(View.GONE);
                final ImageView pv = (ImageView) vi.findViewById(R.id.priceView);
                pv.setVisibility(View.VISIBLE);
                pv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemsInfo itemcard = (ItemsInfo) myAdapter.getItem(myListView.getPositionForView(v));
                        // Without a document there is no client, and TRCODE 7 with doc "INVOICE"
                        // is passed, so Fiyatlar puts sales entries first and offers only all
                        // customers.
                        Integer tmpClient = null;
                        Short tTrcode = 7;
                        if (!SelectFor)
                            if (ficheref != -1) {
                                tmpClient = TransferService.databaseadapter.getIntValue(doc, "CLIENTREF", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                                tTrcode = TransferService.databaseadapter.getShortValue(doc, "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                            }
                        Fiyatlar((doc == null || doc.isEmpty()) ? "INVOICE" : doc, tTrcode, itemcard.logicalref, tmpClient);
                    }
                });
                if (!SelectFor && ficheref != -1) {
                }
                // Image views exist only in the two image layouts; in the standard layout ibZoom
                // stays null and the zoom block below is skipped.
                if (layoutId == R.layout.list_row_standart_image || layoutId == R.layout.list_row_standart_image_two) {
                    holder.imageOwn = (ImageView) vi.findViewById(R.id.ivImageOwn);
                    holder.ibZoom = (ImageView) vi.findViewById(R.id.ibZoom);
                }
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            if (layoutId == R.layout.list_row_standart_image || layoutId == R.layout.list_row_standart_image_two) {
                // The image is read on each bind from FIRMDOC; null clears the view so a reused
                // row does not keep the previous item's picture.
                Bitmap ldata = TransferService.imageAdapter.getImageValue("FIRMDOC", "LDATA", "INFOTYP=20 AND DOCTYP=0 AND DOCNR=11 AND INFOREF=?", new String[]{String.valueOf(item.logicalref)});
                if (ldata != null)
                    holder.imageOwn.setImageBitmap(ldata);
                else
                    holder.imageOwn.setImageBitmap(null);
            }
            if (holder.ibZoom != null) {
                // The zoom button is shown only when the row holds a bitmap, and it opens
                // viewDialog titled with the row's name.
                final Bitmap bitmap = ((BitmapDrawable) holder.imageOwn.getDrawable()).getBitmap();
                if (bitmap != null) {
                    holder.ibZoom.setVisibility(View.VISIBLE);
                    holder.ibZoom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewDialog(holder.definition.getText().toString(), bitmap);
                        }
                    });
                } else
                    holder.ibZoom.setVisibility(View.INVISIBLE);
            }
            // The checked state lives on the item, so it survives view reuse and is what
            // secilenleriAktar reads.
            holder.ckbox.setChecked(item.chBox);
            holder.ckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        item.chBox = true;
                    } else {
                        item.chBox = false;
                    }
                }
            });
            if (item.Amount > 0)
                holder.etFastNumber.setText(String.valueOf(item.Amount));
            else
                holder.etFastNumber.setText("");
            // Enter stores the typed amount: "2.5" sets 2.5 and shows it on the plus button; empty
            // text, "0" or text that does not parse resets the amount to 0 and clears the field.
            holder.etFastNumber.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && keyCode == KeyEvent.KEYCODE_ENTER) {
                        double girilenMiktar = 0;
                        try {
                            if (holder.etFastNumber.getText().length() != 0)
                                girilenMiktar = Double.parseDouble(holder.etFastNumber.getText().toString());
                        } catch (NumberFormatException ignored) {
                        }
                        if (girilenMiktar > 0) {
                            item.Amount = girilenMiktar;
                            holder.Add.setText(String.valueOf(item.Amount));
                        } else {
                            item.Amount = 0.0;
                            holder.etFastNumber.setText("");
                        }
                        return true;
                    }
                    return false;
                }
            });
            if (item.Amount > 0)
                holder.Add.setText(String.valueOf(item.Amount));
            else
                holder.Add.setText("+");
            holder.Add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plus adds one, so 0 becomes 1.0 and 1.5 becomes 2.5; the field and button
                    // show the new amount.
                    item.Amount++;
                    holder.Add.setText(String.valueOf(item.Amount));
                    holder.Det.setText("-");
                    holder.etFastNumber.setText(String.valueOf(item.Amount));
                }
            });
            holder.Det.setText("-");
            holder.Det.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus never leaves the amount below 0: 0.5 becomes -0.5, which is then set
                    // to 0.0.
                    item.Amount--;
                    if (item.Amount <= 0) item.Amount = 0.0;
                    holder.Det.setText(String.valueOf(item.Amount));
                    holder.Add.setText("+");
                    holder.etFastNumber.setText(String.valueOf(item.Amount));
                }
            });
            // A third name, when present, goes on a second line.
            holder.definition.setText(
                    item.name + ((item.getName3() != null && item.getName3().length() != 0) ? ("\r\n" + item.getName3()) : "")
            );
            holder.addr1.setText(item.code);
            holder.detail.setText("");
            holder.total.setText("");
            LinearLayout llCheck = ((LinearLayout) vi.findViewById(R.id.llCheck));
            // Selection checkboxes show only after a long press has turned multi-select on.
            if (!multiSelect)
                llCheck.setVisibility(View.GONE);
            else
                llCheck.setVisibility(View.VISIBLE);
            // In document mode rows for items already on the document get a green background and
            // the rest a transparent one.
            if (ficheref != -1)
                if (TransferService.databaseadapter.getLineId(doc, ficheref, item.logicalref))
                    vi.setBackgroundColor(Color.rgb(204, 255, 121));
                else
                    vi.setBackgroundColor(Color.TRANSPARENT);
            // The price text is read as a number and a currency separated by a space; the campaign
            // price below reuses both parts.
            String priorityPrice = TransferService.databaseadapter.getPriceInfo(item.logicalref, cyphcode);
            holder.price.setText(priorityPrice);
            holder.stock.setText("");
            holder.detail.setText(TransferService.databaseadapter.getStockInfo(item.logicalref, Warehouse));
            holder.detail.setTextColor(Color.parseColor("#FF787878"));
            // Campaign price: the row price is reduced by each campaign discount in turn, as in
            // campDetailInfo, so 200 with 10% gives 180.00 followed by the price text's second
            // token. With no campaign or an unparsed price cmpPrice stays 0 and the stock field
            // stays empty. campCaculator runs its queries on every bind.
            if (campDispView) {
                Double Fiyat = 0.0, cmpPrice = 0.0;
                try {
                    //noinspection ConstantConditions
                    Fiyat = Double.parseDouble(priorityPrice.split(" ")[0]);
                } catch (Exception ignored) {
                }
                for (campaignApp capp : campCaculator(item)) {
                    if (Fiyat > 0) {
                        cmpPrice = Fiyat - ((Fiyat * (capp.Discper / 100)));
                        Fiyat = cmpPrice;
                    }
                }
                if (cmpPrice != 0) {
                    holder.stock.setText(String.format("%.2f", cmpPrice) + " " + priorityPrice.split(" ")[1]);
                    holder.stock.setTypeface(null, Typeface.BOLD);
                }
            }
            return vi;
        }

        /**
         * Views looked up once per inflated row and reused on later binds.
         */
        private class ViewHolder {
            TextView definition;
            TextView addr1;
            TextView detail;
            TextView total;
            TextView price;
            TextView stock;
            CheckBox ckbox;
            Button Add;
            Button Det;
            EditText etFastNumber;
            ImageView ibZoom;
            ImageView imageOwn;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------
    public class MyAsyncTask extends AsyncTask<Integer, Void, ArrayList<ItemsInfo>> {

        /**
         * The activity argument is not stored; the task reaches the outer activity's fields
         * directly.
         */
        public MyAsyncTask(MaterialsActivity androidAsyncTaskActivity) {
        }

        /**
         * Waits one second, then loads the page for the current offset off the UI thread.
         */
        protected ArrayList<ItemsInfo> doInBackground(Integer... integers) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // offset was set from page by addItems on the UI thread before execute. The task
            // argument is not read.
            return createItems();
        }

        @SuppressWarnings("unchecked")
        protected void onPostExecute(ArrayList<ItemsInfo> members) {
            // Appends the page on the UI thread; this is skipped when the task was cancelled.
            myAdapter.addAll(members);
        }
    }
}
