/*
 * Edits one document, a header row in table doc plus its lines, in the local database through
 * TransferService.databaseadapter. onCreate reads the intent extras, loads the header and the
 * customer card, and wires spinners, most of which write their choice straight to the header row.
 * Lines are listed through myAdapter and are added by the material screen, the barcode dialog, the
 * service dialog, order transfer, last-document replay, campaigns, sales conditions and global
 * discounts; each inserts rows and then calls onRestart to recompute totals. Save runs Kaydet and
 * the local checks, then starts remote checks that set their *Tamam flags and call gonder, which
 * queues the transfer only when every enabled check has passed.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.evrono.commerce.Class.BelgeDoviz;
import com.evrono.commerce.Class.EvronoVerInfo;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Indirim;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.KontrolluMalGirCik;
import com.evrono.commerce.Class.LineEntry;
import com.evrono.commerce.Class.LineViewInfo;
import com.evrono.commerce.Class.PropertiesCache;
import com.evrono.commerce.Class.barcodeInfo;
import com.evrono.commerce.Class.columInfo;
import com.evrono.commerce.Class.miniClass;
import com.evrono.commerce.Class.tableInfo;
import com.evrono.commerce.Class.trType;
import com.udojava.evalex.Expression;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the header of one document: the table name comes from the "DOC" extra and the row
 * from "FicheReference". Most spinner choices are written to that row as soon as they are made,
 * not on save.
 *
 * Screen for the lines of one document: doc holds its table name (INVOICE, STFICHE or ORFICHE) and
 * ficheref the LOGICALREF of its header row.
 *
 * Screen for entering or editing one document header and its lines. doc holds the header table
 * name (ORFICHE, INVOICE or STFICHE are the values tested here) and ficheref its LOGICALREF.
 * change is true when an existing document is being edited rather than a new one created.
 *
 * Works on one fiche: ficheref is its header LOGICALREF in table doc, and clcard_logicalref is the
 * customer it belongs to.
 */
@SuppressWarnings("rawtypes")
public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {

/**
 * Profile kind taken from the customer's PROFILEID in onCreate (1 gives eTemel, 2 gives eTicari).
 * On save its number is written to the header's PROFILEID, but only for INVOICE headers with
 * trcode 7 or 8.
 */
enum eTips
{
    /**
     * Kept when PROFILEID is neither 1 nor 2, or when the document type skips the
     * electronic-document block in onCreate.
     */
    Undefined(0), 
    eTemel(1), 
    eTicari(2);
    /**
     * The number written to the database; getValue hands it to ContentValues, so the enum order
     * does not matter, only these constructor arguments.
     */
    private final int value;

    private eTips(int value) {
        this.value = value;
    }

    /**
     * Returns the stored number rather than ordinal(), so Undefined maps to 0 no matter where it
     * sits in the declaration.
     */
    public int getValue() {
        return value;
    }
}

/**
 * Electronic document kind. onCreate sets it from the customer card and numerator settings, and
 * the invoice-type spinner can change it later. Its number goes to the header's EINVOICE on save
 * and is passed to setEDocnumber in gonder.
 */
public static enum eDevlets
{
    Undefined(0), 
    eFatura(1), 
    eArsiv(2);
    private final int value;

    private eDevlets(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/**
 * Holds this screen's three electronic-document choices. A single instance is created in onCreate
 * just before the customer card is read, so all three start as Undefined and only the card can
 * move them away from that.
 */
class eState
{
    /**
     * Changed only from PROFILEID in onCreate and read only when docSave writes PROFILEID.
     */
    public eTips eTip = eTips.Undefined;
    /**
     * Read in three places: to build the invoice-type spinner list, by that spinner's listener,
     * and at save time for EINVOICE and setEDocnumber.
     */
    public eDevlets eDevlet = eDevlets.Undefined;
    public eSendMods eSendMod = eSendMods.Undefined;
}

/**
 * Send mode taken from the customer's SENDMOD, where 1 gives eKagit and 2 gives eMail; any other
 * value stays Undefined.
 */
enum eSendMods
{
    Undefined(0), 
    eKagit(1), 
    eMail(2);
    private final int value;

    private eSendMods(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

    /**
     * LOGICALREF of the header row in table doc, from the "FicheReference" extra. Nearly every
     * query in this class filters the header or the line table on this value, so it must be
     * non-zero for anything to be found.
     */
    int ficheref; // FicheRef
    /**
     * Customer LOGICALREF from the "clcard_logicalref" extra. It is used for the CLCARD lookups,
     * the ship-address list, the default payment plan, the account postings and the remote risk
     * and maturity queries.
     */
    int clcard_logicalref;
    /**
     * Request codes for startActivityForResult. onActivityResult tests the literals 0 and 1, which
     * match these two constants.
     */
    static final int SCANNER_CONTACT_REQUEST = 0;
    static final int CUSTOMER_ACCOUNT_REQUEST = 1;
    /**
     * Root view of the barcode dialog built by barcodeFind. onActivityResult walks it to put the
     * scan result into the barcode field. It stays null until the dialog has been built once, for
     * example after the activity is recreated.
     */
    LinearLayout layout;
    /**
     * TRCODE of the header, read once in onCreate. Most visibility and validation rules test this
     * snapshot; the save path re-reads TRCODE only into Dociden.
     */
    Short tmpTrcode;
    TabHost tabHost;

    /**
     * Customer name from the intent. It is only passed on to the payment screens opened by
     * anotherActivityOpen.
     */
    String clcard_definition_;
    vadeGun vadegun;
    /**
     * Receiver account chosen in CustomersActivity and ship address chosen in the spinner. Both
     * stay in memory until Kaydet writes them as RECVREF and SHIPINFOREF; 0 means nothing was
     * chosen.
     */
    Integer recvref_=0, shipinforef_=0;
    /**
     * Header table name from the "DOC" extra. tableInfo(doc) derives the line table, the
     * line-number column and the foreign-key column from it, so every line query depends on this
     * value.
     */
    String doc;
    AlertDialog alertDialog;
    /**
     * True when an existing header is being edited. It selects which defaults onCreate loads,
     * whether the back key deletes the document, and whether carivestoktoplamkaydet reverses
     * earlier stock postings.
     */
    boolean change;
    /**
     * Set when isTransferStatus reports a non-negative status. It hides the add buttons and Save,
     * and it makes the context menu and most option items do nothing.
     */
    boolean iletildi=false;
    private TextView txtTarih;

    /**
     * Index into sipList of the row tapped last. It stays -1 until a row is tapped, and
     * onCreateContextMenu adds no entries while it is -1.
     */
    int line_position=-1;

    public static int lineRowNum = 0;

    /**
     * Currency id of the item selected in spinner sp8. When it differs from getPerLocalCType, the
     * transaction-rate fields are enabled and dovizhesapla fills trCurr, trRate and trNet.
     */
    short currType;
    /**
     * Line type of the tapped row. "Düzelt" opens the line editor only when it is 0.
     */
    short linetype;
    /**
     * Exchange values. dovizhesapla resets and recomputes them from the Döviz tab fields and the
     * net total; saveDoviz and Kaydet read them.
     */
    BelgeDoviz Doviz;
    /**
     * True until the first currency-spinner callback. That first callback then keeps the rate
     * already in et28, which was loaded from the header or left blank, instead of replacing it
     * with the daily rate.
     */
    Boolean loadSpDoviz;

    /**
     * Source and entry warehouse ids from the two warehouse spinners. Save refuses to continue
     * while ambarId is 0. ambarGirisId only matters for trcode 25, where the entry block is
     * visible.
     */
    int ambarId=0, ambarGirisId = 0;
    
    /**
     * Payment plan id from spOdeme. It is written to PAYDEFREF at once and passed to the
     * line-entry screens as "BelgeOdemeId".
     */
    int odemeId;
    ListView list;
    /**
     * Adapter over sipList. It is rebuilt on every populateListView call.
     */
    myAdapter lazdapterStandart;
    /**
     * Line snapshot from OrderLines. Positions from the list click index into the copy loaded most
     * recently.
     */
    ArrayList<LineViewInfo> sipList;

    /**
     * Stock reference of the tapped row, passed to the line editor as "ITEMSREF".
     */
    int itemsref;
    /**
     * LOGICALREF of the tapped row. Every context-menu action and the "LineReference" extra of the
     * material screen use it; it is 0 until a row is tapped.
     */
    int lineId;
    private CheckBox cbOdemeli, cbRisk;
    /**
     * Position picked in the payment-type spinner, 0 to 4. It is stored as PAYMENTTYPE and later
     * chooses the payment screen in anotherActivityOpen and whether auto-print runs (only when it
     * is 0).
     */
    Short OdemeTipi=0;

    private EditText editBelgeNo, editAciklama1, editAciklama2, editAciklama3, editAciklama4;
    /**
     * Set by Save. anotherActivityOpen does nothing unless it is true.
     */
    private boolean onSaveDown = false;
    /**
     * True for trcodes 7 and 2. It is passed to NewCalc in totalView and to LineEntry when lines
     * are priced from a barcode.
     */
    boolean belgePerakende=false;
    String GuncelSilRefs = "";
    
    /**
     * Header NETTOTAL before editing, read only for INVOICE. carivestoktoplamkaydet passes it to
     * Update_ClTrans as the old amount; it stays 0 for new documents.
     */
    Double oldNet = 0d;
    /**
     * DESTINDEX before editing, read only for trcode 25. The -1 default stands for no snapshot.
     */
    Short oldDescIndex = -1;
    /**
     * SOURCEINDEX before editing, read for INVOICE and STFICHE headers being edited. It is null
     * for new documents, and carivestoktoplamkaydet reads it only when change is true.
     */
    Short oldSourceIndex;
    
    /**
     * Discrepancy rows built by kontrolluMalKabulCikisVoid. They are shown in its dialog and
     * re-read there to judge whether saving may continue.
     */
    ArrayList<KontrolluMalGirCik> kontrolluMalGirCik = new ArrayList<KontrolluMalGirCik>();
    /**
     * Per line LOGICALREF and base-unit quantity captured before editing. carivestoktoplamkaydet
     * uses them as the old amounts when it reposts stock.
     */
    ArrayList<miniClass> oldLineInfo = new ArrayList<miniClass>();
    
    /**
     * The *Sistem flags say a check is enabled by settings, and the *Tamam flags say it has passed
     * for the current save. gonder blocks while an enabled check has not passed. KontrolluMalTamam
     * starts true because it has no separate enable flag.
     */
    boolean riskKontrolSistem=false;
    boolean negKontrolSistem=false, belgeKontrolSistem=false, vadeKontrolSistem=false;
    boolean riskKontrolTamam=false, negKontrolTamam=false, belgeKontrolTamam=false, KontrolluMalTamam=true, vadeKontrolTamam=false;
    /**
     * Set from numerator message 25 containing EVET. A scanned barcode then adds to the first
     * existing line of the same item and unit instead of creating a new line.
     */
    boolean miktartoplanacak=false;

    /**
     * When not null, the adapter paints item rows whose stockref appears in this list with a
     * highlight colour.
     */
    List<Integer> negtatifeDusen=null;
    eState estate;
    /**
     * Counts trading-group selection callbacks so that the first one, which comes from setting up
     * the spinner, does not rewrite TRADINGGRP.
     */
    int checksptradGrp=0;
    /**
     * Text of the invoice-type item selected last. Its wording decides which eDevlet value the
     * listener sets.
     */
    String selectedsInvoiceType=null;

    /**
     * Runs when the screen becomes visible again, for example after the line editor closes.
     * Methods in this class also call it directly after writing lines. totalView recalculates the
     * header through NewCalc before the list is reloaded, so the totals and the rows show the same
     * data.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        totalView();
        populateListView();
    }

    /**
     * Builds the whole screen. It reads the intent and the settings, loads the header and
     * customer, fills and presets every spinner, and sets up the currency tab. Many spinner
     * listeners write to the header row, and their first callbacks fire after layout, so the order
     * of presets here decides what ends up stored.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_enter);

        // TabHost.setup() is required before tabs can be added when the host is not inside a
        // TabActivity.
        tabHost=(TabHost)findViewById(R.id.tabhost);
        tabHost.setup();

        // All four tabs use the tag "tag1", so the code tells them apart by index through
        // getCurrentTab, not by tag.
        TabHost.TabSpec spec=tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab1);
        spec.setIndicator("Başlık");
        tabHost.addTab(spec);

        spec=tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab2);
        spec.setIndicator("Satırlar");
        tabHost.addTab(spec);

        spec=tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab3);
        spec.setIndicator("Toplam");
        tabHost.addTab(spec);

        spec=tabHost.newTabSpec("tag1");
        spec.setContent(R.id.Tab4);
        spec.setIndicator("Döviz");
        tabHost.addTab(spec);

        // On every tab change the colours are reapplied and dovizhesapla recomputes the currency
        // values from the current net total, so the Döviz tab never shows amounts from a stale
        // total.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

            @Override
            public void onTabChanged(String arg0) {
                setTabColor(tabHost);
                // Index 3 is the Döviz tab; this branch has no body, so all tabs take the same
                // path.
                if (tabHost.getCurrentTab()==3) {

                }
                dovizhesapla();
            }
        });

        // Colours the initial state once, because the listener only runs on a change.
        setTabColor(tabHost);

        // This screen keeps TransferService.alGonder false for as long as it exists; onDestroy
        // sets it back to true.
        TransferService.alGonder = false;

        // Missing extras default to 0, null or false. A missing "DOC" leaves doc null, and the
        // equals calls below would then fail.
        Intent intent = getIntent();
        clcard_logicalref = intent.getIntExtra("clcard_logicalref", 0);
        clcard_definition_ = intent.getStringExtra("clcard_definition_");
        ficheref = intent.getIntExtra("FicheReference", 0);
        doc = intent.getStringExtra("DOC");
        change = intent.getBooleanExtra("Change", false);

        // Work value 23 equal to EVET enables the negative-stock check. In that case, a user
        // without right 36 also gets the unposted-document check. The right is asked with the same
        // call used for the offline fallback in negatifStokKontrol.
        String tmpNegCheck = TransferService.databaseadapter.getWorkValue(23);
        if ((tmpNegCheck.length() >0) && (tmpNegCheck.equals("EVET"))) {
            negKontrolSistem=true;

            if(TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 36, 0)==false) {
                belgeKontrolSistem=true;
            }
        }
        // Work value 45 equal to EVET enables the risk check; further down it also forces cbRisk
        // on and locks it.
        String tmpRiskCheck = TransferService.databaseadapter.getWorkValue(45);
        if ((tmpRiskCheck.length() >0) && (tmpRiskCheck.equals("EVET"))) {
            riskKontrolSistem=true;
        }

        // The vadeGun constructor reads numerator values 68, 61 and 53 once; the save path uses
        // its day count to decide whether the maturity check runs.
        vadegun=new vadeGun();
        belgePerakende=false;

        // The header's TRCODE is read once here. The unboxing comparisons below and in every later
        // rule use this value.
        tmpTrcode = TransferService.databaseadapter.getShortValue(doc, "TRCODE", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
        if ((tmpTrcode==7) || (tmpTrcode==2)) belgePerakende = true;

        // INVOICE and ORFICHE get their own labels; any other table, STFICHE included, gets the
        // waybill wording.
        TextView tv = (TextView) findViewById(R.id.tvbelgeDetay);
        tv.setText(doc.equals("INVOICE")?"Fatura Detayı":doc.equals("ORFICHE")?"Sipariş Detayı":"İrsaliye Detayı");
        TextView tv1 = (TextView) findViewById(R.id.tvbelgeTarih);
        tv1.setText(doc.equals("INVOICE")?"Fatura Tarihi":doc.equals("ORFICHE")?"Sipariş Tarihi":"İrsaliye Tarihi");

        // A non-null, non-negative transfer status means the document is already queued or sent.
        // Adding items and changing the warehouse are then switched off here, and
        // onPrepareOptionsMenu hides Save.
        Integer tmpSend = TransferService.databaseadapter.isTransferStatus(doc, ficheref);
        if ((tmpSend!=null) && (tmpSend>=0)) {
            iletildi=true;
            ((ImageButton) findViewByIdAndCast(R.id.btItemAdd)).setVisibility(View.GONE);
            ((ImageButton) findViewByIdAndCast(R.id.btBarcode)).setVisibility(View.GONE);
            ((Spinner) findViewByIdAndCast(R.id.spAmbar)).setEnabled(false);
        }

        ((ImageButton) findViewByIdAndCast(R.id.btItemAdd)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        ((ImageButton) findViewByIdAndCast(R.id.btBarcode)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);

        // The click listener stores the row data, and the list must also be registered for a
        // context menu, otherwise openContextMenu in the click handler would show nothing.
        list= (ListView) findViewById(R.id.stLineListView);
        populateListView();
        registerClickCallback();
        registerForContextMenu(list);

        //ActionBar
        Utils.actionBarSetup(getActionBar(), "0.00");

        totalView(); // toplam grid
        Utils.sHasPermanentMenuKey(this);
        // estate must exist before the customer block below assigns its fields.
        estate=new eState();

        // The customer card is read in one query. The address joins ADDR1, ADDR2 and CITY with
        // "\n\r" separators.
        Cursor cursor = TransferService.databaseadapter.rawQuery("SELECT * FROM CLCARD WHERE LOGICALREF="+clcard_logicalref, null);
        if (cursor != null) {
            if  (cursor.moveToFirst()) {
                TextView txtUnvan = (TextView) findViewById(R.id.textUnvan);
                TextView txtAdres = (TextView) findViewById(R.id.textAdres);

                txtUnvan.setText(cursor.getString(cursor.getColumnIndex("DEFINITION_")));
                String sCity = cursor.getString(cursor.getColumnIndex("ADDR1")) + "\n\r";
                sCity += cursor.getString(cursor.getColumnIndex("ADDR2")) + "\n\r";
                sCity += cursor.getString(cursor.getColumnIndex("CITY"));
                txtAdres.setText(sCity);

                ImageView ivEdevlet = (ImageView) findViewById(R.id.ivDevlet);

                // The electronic-document choice applies only to INVOICE with trcode 7 or 8 and to
                // ORFICHE with trcode 1. For these, e-invoice wins when numerator 71 contains
                // EVET, the customer has ACCEPTEINV 1 and its trimmed SENDERLABELCODE is longer
                // than one character. Otherwise e-archive applies when numerator 70 contains EVET,
                // and failing both it stays Undefined.
                if ((doc.equals("INVOICE") && (tmpTrcode==7 || tmpTrcode==8)) || (doc.equals("ORFICHE") && (tmpTrcode==1))) {
                    // Example: ACCEPTEINV 1 with a one-character SENDERLABELCODE fails the length
                    // test, so such a customer falls through to the e-archive branch.
                    if(TransferService.databaseadapter.getNumaratorNewValue(71).contains("EVET") && cursor.getInt(cursor.getColumnIndex("ACCEPTEINV"))==1 && cursor.getString(cursor.getColumnIndex("SENDERLABELCODE"))!=null && cursor.getString(cursor.getColumnIndex("SENDERLABELCODE")).trim().length()>1) {
                        ivEdevlet.setImageResource(R.drawable.efatura);
                        estate.eDevlet=eDevlets.eFatura;
                    } else if(TransferService.databaseadapter.getNumaratorNewValue(70).contains("EVET")){
                        ivEdevlet.setImageResource(R.drawable.earsiv);
                        estate.eDevlet=eDevlets.eArsiv;
                    }
                    // PROFILEID and SENDMOD are read only inside this document-type branch, so
                    // other document types keep Undefined for both.
                    if (cursor.getInt(cursor.getColumnIndex("PROFILEID"))==1) {
                        estate.eTip=eTips.eTemel;
                    } else if (cursor.getInt(cursor.getColumnIndex("PROFILEID"))==2) {
                        estate.eTip=eTips.eTicari;
                    }

                    if (cursor.getInt(cursor.getColumnIndex("SENDMOD"))==1) {
                        estate.eSendMod=eSendMods.eKagit;
                    } else if (cursor.getInt(cursor.getColumnIndex("SENDMOD"))==2) {
                        estate.eSendMod=eSendMods.eMail;
                    }
                }
            }
        }
        // Closed outside the branches, so it is also closed when the customer row was not found.
        if (cursor != null) cursor.close();

        // DATE_ is stored as yyyy-MM-dd and shown as dd/MM/yyyy. The currency code later parses
        // this text back with the dd/MM/yyyy pattern to look up daily rates, so both formats must
        // stay in step.
        txtTarih = (TextView) findViewById(R.id.textTarih);
        // A date that cannot be parsed leaves the label at its layout text; that text then goes to
        // the date-based rate lookups.
        try {
            txtTarih.setText( new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new SimpleDateFormat("yyyy-MM-dd").parse(TransferService.databaseadapter.getStringValue(doc, "DATE_", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The prepaid row starts hidden for every document type and is shown only for ORFICHE when
        // numerator 69 equals EVET in any letter case.
        cbOdemeli = (CheckBox) findViewById(R.id.cbOdemeli);
        
        ((TableRow) findViewById(R.id.trOdemeli)).setVisibility(View.GONE);
        
        if (doc.contains("ORFICHE")) {
            String onodemeli=TransferService.databaseadapter.getNumaratorNewValue(69);
    		if ((onodemeli.length() != 0) && (onodemeli.toUpperCase().equals("EVET"))) {
            	((TableRow) findViewById(R.id.trOdemeli)).setVisibility(View.VISIBLE);
            }
            // Only an edited order with WITHPAYTRANS 1 starts checked. Kaydet writes the checkbox
            // state back for ORFICHE.
            if (change && TransferService.databaseadapter.getShortValue(doc, "WITHPAYTRANS", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}) ==1 ) cbOdemeli.setChecked(true);
        }
        
        // Fields are cleared first. belgeNumarator then fills the number, and for an edited
        // document the stored DOCODE replaces it.
        editBelgeNo = (EditText) findViewById(R.id.etBelgeNo);
        editBelgeNo.setText("");

        editAciklama1 = (EditText) findViewById(R.id.Aciklama1);
        editAciklama1.setText("");
        editAciklama2 = (EditText) findViewById(R.id.Aciklama2);
        editAciklama2.setText("");
        editAciklama3 = (EditText) findViewById(R.id.Aciklama3);
        editAciklama3.setText("");
        editAciklama4 = (EditText) findViewById(R.id.Aciklama4);
        editAciklama4.setText("");
        // The third and fourth notes are hidden, but they are still loaded and saved, so stored
        // values survive an edit unchanged.
        editAciklama3.setVisibility(View.GONE);
        editAciklama4.setVisibility(View.GONE);

        // All three buttons go to onClick, which tells them apart by view id.
        findViewById(R.id.btItemAdd).setOnClickListener(this);
        findViewById(R.id.btBarcode).setOnClickListener(this);
        findViewById(R.id.btSevkHesabi).setOnClickListener(this);

        // Ship addresses come from getShipinfo for this customer. The selection stays in
        // shipinforef_ until Kaydet writes it; it is not written straight away like the other
        // spinners.
        Spinner spSevkAdresi = (Spinner) findViewById(R.id.spSevkAdresi);
        ArrayAdapter<Kart> adSevkAdresi= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getShipinfo(clcard_logicalref));
        adSevkAdresi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSevkAdresi.setAdapter(adSevkAdresi);
        spSevkAdresi.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(
                    AdapterView<?> parent, View view, int pos, long id) {
                	  shipinforef_ = ((Kart) parent.getAdapter().getItem(pos)).getID();
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );

        String[] eArray=null;
        // The options depend on eDevlet from the card: Undefined offers only paper, e-archive
        // offers paper or e-archive, and e-invoice offers only e-invoice.
        if (estate.eDevlet.equals(eDevlets.Undefined)) {
            eArray = new String[] { "Kağıt Fatura" };
        }
        else if (estate.eDevlet.equals(eDevlets.eArsiv)){
            eArray = new String[] { "Kağıt Fatura", "E-Arşiv Faturası" };
        }
        else if (estate.eDevlet.equals(eDevlets.eFatura)){
            eArray = new String[] { "E-Fatura" };
        }

        Spinner spFaturaTipi = (Spinner) findViewById(R.id.spFaturaTipi);
        ArrayAdapter<String> adFaturaTipi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, eArray);
        adFaturaTipi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFaturaTipi.setAdapter(adFaturaTipi);
        // The chosen text is mapped back to eDevlet, so a user can move an e-archive customer's
        // invoice to paper, which sets Undefined, but cannot choose e-invoice unless the card
        // allowed it.
        spFaturaTipi.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    selectedsInvoiceType = parent.getAdapter().getItem(pos).toString();
                    if (selectedsInvoiceType.contains("Kağıt Fatura")) {
                        estate.eDevlet = eDevlets.Undefined;
                    }
                    else if (selectedsInvoiceType.contains("E-Arşiv Faturası")) {
                        estate.eDevlet = eDevlets.eArsiv;
                    }
                    else if (selectedsInvoiceType.contains("E-Fatura")) {
                        estate.eDevlet = eDevlets.eFatura;
                    }
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        // Preset: e-archive selects index 1 (the e-archive entry); the other two cases select
        // index 0, which is the only entry in their lists.
        if (estate.eDevlet.equals(eDevlets.Undefined)) {
            spFaturaTipi.setSelection(0);
        }
        else if (estate.eDevlet.equals(eDevlets.eArsiv)){
            spFaturaTipi.setSelection(1);
        }
        else if (estate.eDevlet.equals(eDevlets.eFatura)){
            spFaturaTipi.setSelection(0);
        }

        belgeNumarator();

        // map and mapOutSource hold the names of the stored warehouses so the spinners can be
        // preset by text; for new documents both stay null and the spinners keep their first
        // items.
        HashMap<String,Object> map = null;
        HashMap<String,Object> mapOutSource = null;
        if (change) {
            // getSourceName turns the stored SOURCEINDEX into a map whose "NAME" entry is matched
            // against the spinner items.
            int tmpAmbar = TransferService.databaseadapter.getIntValue(doc, "SOURCEINDEX", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
            map = TransferService.databaseadapter.getSourceName(tmpAmbar);

            // Only trcode 25 has a second warehouse, read from DESTINDEX.
            if (tmpTrcode==25) {
                int tmpAmbarCikis = TransferService.databaseadapter.getIntValue(doc, "DESTINDEX", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
                mapOutSource = TransferService.databaseadapter.getSourceName(tmpAmbarCikis);
            }


            // PAYMENTTYPE is read only for INVOICE. For other tables OdemeTipi stays 0, which is
            // the first spinner item.
            if (doc.equals("INVOICE")) OdemeTipi = TransferService.databaseadapter.getShortValue(doc, "PAYMENTTYPE", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});

            // Stored texts are trimmed before display, and Kaydet trims again before writing.
            String tmpBelgeNo = TransferService.databaseadapter.getStringValue(doc, "DOCODE", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim();
            editBelgeNo.setText(tmpBelgeNo);
            editAciklama1.setText(TransferService.databaseadapter.getStringValue(doc, "GENEXP1", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim());
            editAciklama2.setText(TransferService.databaseadapter.getStringValue(doc, "GENEXP2", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim());
            editAciklama3.setText(TransferService.databaseadapter.getStringValue(doc, "GENEXP3", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim());
            editAciklama4.setText(TransferService.databaseadapter.getStringValue(doc, "GENEXP4", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim());


            // Snapshot of the old invoice total, compared in carivestoktoplamkaydet when the
            // customer account is reposted.
            if (doc.equals("INVOICE")) {
                oldNet = TransferService.databaseadapter.getDoubleValue(doc, "NETTOTAL", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
            }
            // For stock-moving tables, the old warehouses and every line's old base quantity are
            // captured so carivestoktoplamkaydet can post only the difference later.
            if ((doc.equals("INVOICE")) || (doc.equals("STFICHE"))) {
                oldSourceIndex = TransferService.databaseadapter.getShortValue(doc, "SOURCEINDEX", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
                if (tmpTrcode==25) {
                    oldDescIndex = TransferService.databaseadapter.getShortValue(doc, "DESTINDEX", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
                }

                // Lines are read from STLINE and filtered on the foreign-key column that
                // tableInfo(doc).getWherename() names for this header table.
                Cursor rows = TransferService.databaseadapter.getRecords("STLINE", new tableInfo(doc).getWherename()+"=?",
                        new String[] {String.valueOf(ficheref)});
                if (rows.moveToFirst()) {
                    do {
                        try {
                            // The old quantity is in base units: the factor Lg_Convfact derives
                            // from UINFO1 and UINFO2 times AMOUNT. Example: a factor of 12 and
                            // AMOUNT 2 store 24. A row that throws is skipped and later counts as
                            // having no old amount.
                            oldLineInfo.add(new miniClass(
                                    rows.getInt(rows.getColumnIndex("LOGICALREF")),
                                    (Utils.Lg_Convfact(rows.getDouble(rows.getColumnIndex("UINFO1")),
                                            rows.getDouble(rows.getColumnIndex("UINFO2"))) * rows.getDouble(rows.getColumnIndex("AMOUNT")))
                            ));
                        } catch (Exception e) {
                        }
                    } while (rows.moveToNext());
                }

                // getRecords is used directly above, so the null test here does not guard those
                // earlier calls.
                if (rows!=null) rows.close();
            }
        }

        //Kaynak Ambar
        Spinner spSource= (Spinner) findViewById(R.id.spAmbar);
        // Warehouses come from getCard for the user's allowed list. Choosing one writes
        // SOURCEINDEX and the branch at once through setBrachSourceIndex, together with whatever
        // ambarGirisId is at that moment.
        ArrayAdapter<Kart> adSource= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.ambar, HomeActivity.userInfo.userId));
        adSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSource.setAdapter(adSource);
        // The first callback after layout also fires for the preset item, so ambarId is non-zero
        // whenever the list is not empty.
        spSource.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    ambarId = ((Kart) parent.getAdapter().getItem(pos)).getID();
                    TransferService.databaseadapter.setBrachSourceIndex(doc, ficheref, ambarId, ambarGirisId);

                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );
        // The preset matches the stored warehouse by display name and takes the first equal item.
        // With no match the spinner keeps item 0, whose callback then writes that warehouse to the
        // header.
        if (map!=null) {
            for (int i=0; i<adSource.getCount(); i++) {
                if (adSource.getItem(i).toString().equals((String) map.get("NAME"))) {
                    spSource.setSelection(i);
                    break;
                }
            }
        }


        // Entry warehouse for trcode 25. Its block is hidden for every other trcode.
        Spinner spOut= (Spinner) findViewById(R.id.spAmbarGiris);
        ArrayAdapter<Kart> adOut= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.ambar, HomeActivity.userInfo.userId));
        adOut.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOut.setAdapter(adSource);
        spOut.setOnItemSelectedListener(
                new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Only the field changes here. The value reaches the database at the next
                        // setBrachSourceIndex call, made by the source spinner or by Kaydet.
                        ambarGirisId = ((Kart) parent.getAdapter().getItem(pos)).getID();
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                }
        );

        // The entry warehouse is preset by name from DESTINDEX, which is loaded only when editing
        // a trcode 25 document.
        if (mapOutSource!=null) {
            for (int i=0; i<adOut.getCount(); i++) {
                if (adOut.getItem(i).toString().equals((String) mapOutSource.get("NAME"))) {
                    spOut.setSelection(i);
                    break;
                }
            }
        }

        // Trcode 25 hides the document-info block and relabels the source spinner as the exit
        // warehouse; every other trcode hides the entry-warehouse block instead.
        if (tmpTrcode==25) { // içinde bulunduğumuz tipe göre ambar durumu
            ((LinearLayout) findViewById(R.id.belgeBilgisi)).setVisibility(View.GONE);
            TextView tv3 = (TextView) findViewById(R.id.textView17);
            tv3.setText("Çıkış Ambarı");
        } else {
            ((LinearLayout) findViewById(R.id.girisBilgisi)).setVisibility(View.GONE);
        }

        // Payment plans come from getCard. Each selection, including the first one after layout,
        // writes PAYDEFREF to the header at once.
        Spinner spOdeme= (Spinner) findViewById(R.id.spOdeme);
        ArrayAdapter<Kart> adOdeme= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.OdemePlan, HomeActivity.userInfo.userId));
        adOdeme.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOdeme.setAdapter(adOdeme);
        spOdeme.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    odemeId = ((Kart) parent.getAdapter().getItem(pos)).getID();
                    TransferService.databaseadapter.execSQL("UPDATE "+doc+" SET PAYDEFREF="+odemeId+" WHERE LOGICALREF="+ficheref);

                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );
        // Without right 53 the spinner is only locked; the preset value and its first callback
        // still write PAYDEFREF.
        if(TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 53, 0)==false) spOdeme.setEnabled(false);

        // When editing, the preset comes from the header's PAYDEFREF; for a new document it comes
        // from the customer's PAYMENTREF.
        int tmpPaydefref;
        if (change) {
            tmpPaydefref = TransferService.databaseadapter.getIntValue(doc, "PAYDEFREF", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
        } else {
            tmpPaydefref = TransferService.databaseadapter.getIntValue("CLCARD", "PAYMENTREF", "LOGICALREF=?", new String[] {String.valueOf(clcard_logicalref)});
        }
        // Matched by id. When no item matches, item 0 stays selected and its callback stores that
        // plan's id.
        for (int i=0; i<adOdeme.getCount(); i++) {
            if (adOdeme.getItem(i).getID()==tmpPaydefref) {
                spOdeme.setSelection(i);
                break;
            }
        }

        byte specodetype=0;
        if ((doc.equals("STFICHE")) && (tmpTrcode==1)) specodetype=18;
        if ((doc.equals("STFICHE")) && (tmpTrcode==1)) specodetype=19;
        if ((doc.equals("STFICHE")) && (tmpTrcode==25)) specodetype=2;
        if ((doc.equals("INVOICE")) && (tmpTrcode==1)) specodetype=22;
        if ((doc.equals("INVOICE")) && ((tmpTrcode==7) || (tmpTrcode==8) || (tmpTrcode==2) || (tmpTrcode==3))) specodetype=23;
        if ((doc.equals("ORFICHE")) && (tmpTrcode==1)) specodetype=14;
        if ((doc.equals("ORFICHE")) && (tmpTrcode==2)) specodetype=15;

        // getSpecode returns the codes for the chosen type. The listener writes the selected
        // item's trimmed NAME to the header's SPECODE.
        Spinner spSpeCode= (Spinner) findViewById(R.id.spSpeCode);
        ArrayAdapter<Kart> adSpeCode= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getSpecode(specodetype));
        adSpeCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeCode.setAdapter(adSpeCode);
        spSpeCode.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    String tmpCode = ((Kart) parent.getAdapter().getItem(pos)).getNAME().trim();
                    // quotes are doubled so the code stays a valid SQL string literal
                    TransferService.databaseadapter.execSQL("UPDATE "+doc+" SET SPECODE='"+tmpCode.replace("'", "''")+"' WHERE LOGICALREF="+ficheref);
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );
        // With no list for this type the row is hidden; its spinner still exists, with whatever
        // getSpecode(0) returned.
        if (specodetype==0) {
            LinearLayout ll= (LinearLayout) findViewById(R.id.llSpeCode);
            ll.setVisibility(View.GONE);
        }

        // The position is the stored value: 0 is the first label and 4 the last. PAYMENTTYPE and
        // OdemeTipi both hold this index.
        Spinner spOdemeTipi= (Spinner) findViewById(R.id.spOdemeTipi);
        ArrayAdapter<String> adOdemeTipi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {"İşlem Yapılamayacak", "Nakit", "Çek", "Senet", "Kredi Kartı"});
        adOdemeTipi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOdemeTipi.setAdapter(adOdemeTipi);
        spOdemeTipi.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // pos is an int from 0 to 4, so it always fits in a Short.
                    OdemeTipi = Short.parseShort(String.valueOf(pos));
                    TransferService.databaseadapter.execSQL("UPDATE "+doc+" SET PAYMENTTYPE="+OdemeTipi+" WHERE LOGICALREF="+ficheref);
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );
        // Presets the spinner from OdemeTipi: 0 for new documents and non-invoices, the stored
        // PAYMENTTYPE for edited invoices. The first callback then writes the same value back.
        spOdemeTipi.setSelection(OdemeTipi);


        // The payment-type block is shown only for INVOICE or STFICHE with trcode 7 or 8;
        // elsewhere it is hidden, but its first callback has still written PAYMENTTYPE.
        if (((doc.equals("INVOICE")) || (doc.equals("STFICHE"))) && ((tmpTrcode==7) || (tmpTrcode==8))) {
            LinearLayout ll= (LinearLayout) findViewById(R.id.llOdemeTipi);
            ll.setVisibility(View.VISIBLE);
        } else {
            LinearLayout ll= (LinearLayout) findViewById(R.id.llOdemeTipi);
            ll.setVisibility(View.GONE);
        }


        // Trading groups come from getTradGrp. Each selection after the first writes TRADINGGRP,
        // with quotes doubled, to the header.
        Spinner sptradGrp= (Spinner) findViewById(R.id.sptradGrp);
        ArrayAdapter<Kart> adtradGrp= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getTradGrp());
        adtradGrp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sptradGrp.setAdapter(adtradGrp);
        sptradGrp.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // the first call comes from the initial selection and is skipped
                    checksptradGrp+=1;
                    // Example: the first callback makes the count 1 and writes nothing; a later
                    // user choice makes it 2 or more and is stored.
                    if (checksptradGrp>1) {
                        TransferService.databaseadapter.execSQL("UPDATE "+doc+" SET TRADINGGRP='"+((Kart) parent.getAdapter().getItem(pos)).getNAME().trim().replace("'", "''")+"' WHERE LOGICALREF="+ficheref);
                    }

                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );
        // The block is hidden unless one of three cases holds: ORFICHE with trcode 1, any other
        // table with trcode 7, or trcode 8 in any table. setTradGrp tests the same three cases.
        findViewById(R.id.llTicariIslemGrp).setVisibility(View.GONE);
        if (((doc.equals("ORFICHE")) && ((tmpTrcode==1))) || ((!doc.equals("ORFICHE")) && (tmpTrcode==7)) || (tmpTrcode==8)) {
            findViewById(R.id.llTicariIslemGrp).setVisibility(View.VISIBLE);
            if (change) {
                // For edited documents the stored code is matched against the item text, and the
                // first equal item is selected.
                String tmptradGrpCode = TransferService.databaseadapter.getStringValue(doc, "TRADINGGRP", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
                for (int i=0; i<adtradGrp.getCount(); i++) {
                    if (adtradGrp.getItem(i).toString().equals(tmptradGrpCode)) {
                        sptradGrp.setSelection(i);
                        break;
                    }
                }
            }
        }


        // The listener does nothing. Kaydet reads the box and, for INVOICE, stores AFFECTRISK as 0
        // when it is checked and 1 when it is not.
        cbRisk = (CheckBox) findViewById(R.id.cbRisk);
        cbRisk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // With the risk system on, the box is forced on and locked, so invoices always save
        // AFFECTRISK 0.
        if (riskKontrolSistem==true) {
            cbRisk.setChecked(true);
            cbRisk.setEnabled(false);
        }

        // Runs after the date label is filled, because the daily-rate lookups inside it parse that
        // label.
        setDoviz();


        // Numerator message 25 is read through getNumaratorValue. Any exception leaves
        // miktartoplanacak false, so scans then always create new lines.
        try {            
        	HashMap<String, Object> h = new HashMap<String, Object>();
        	h.put("message_num1", 25);
            miktartoplanacak = TransferService.databaseadapter.getNumaratorValue(h).contains("EVET");
        } catch (Exception e) {

        }

        
    }


    /**
     * getNumarator picks the numerator row for this table and trcode, getNumaratorValue reads its
     * current value, and Utils.Numarator formats the proposed number. For new documents, Kaydet
     * writes the typed number back to that row.
     */
    void belgeNumarator() {
        editBelgeNo.setText(Utils.Numarator(TransferService.databaseadapter.getNumaratorValue(
                TransferService.databaseadapter.getNumarator(doc, tmpTrcode))));
    }

    // Döviz Listenir
    void setDoviz() {
        ((EditText) findViewById(R.id.et27))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    // Pressing Done in the report-rate field (et27) recomputes the currency tab.
                    // Returning false lets the keyboard still handle the action.
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            dovizhesapla();
                        }
                        // Returning false keeps the default IME behaviour, such as closing the
                        // keyboard.
                        return false;
                    }
                });
        ((EditText) findViewById(R.id.et28))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            dovizhesapla();
                        }
                        return false;
                    }
                });
        ((EditText) findViewById(R.id.et30)).setEnabled(false);
        ((EditText) findViewById(R.id.et29)).setEnabled(false);

        // Reset clears the exchange values before the fields are filled. The radio defaults chosen
        // next become GENEXCTYP 2 and LINEEXCTYP 0 in saveDoviz unless an edited header overrides
        // them.
        Doviz = new BelgeDoviz();
        Doviz.Reset();

        ((RadioButton) findViewById(R.id.rbgenel1))
                .setChecked(false);
        ((RadioButton) findViewById(R.id.rbgenel2))
                .setChecked(true);
        ((RadioButton) findViewById(R.id.rbgenel3))
                .setChecked(false);

        ((RadioButton) findViewById(R.id.rbline1))
                .setChecked(true);
        ((RadioButton) findViewById(R.id.rbline2))
                .setChecked(false);
        ((RadioButton) findViewById(R.id.rbline3))
                .setChecked(false);

        ((EditText) findViewById(R.id.et26)).setEnabled(false);
        // For the GO program type, the report-rate field, the report-net field and some exchange
        // options are locked, and the general type is forced to its second option.
        if (TransferService.databaseadapter.getLogoProgram() == Global.eLogoProgram.GO) {
            ((EditText) findViewById(R.id.et27))
                    .setEnabled(false);
            ((EditText) findViewById(R.id.et30))
                    .setEnabled(false);
            ((RadioButton) findViewById(R.id.rbgenel1))
                    .setEnabled(false);
            ((RadioButton) findViewById(R.id.rbline2))
                    .setEnabled(false);
            ((RadioButton) findViewById(R.id.rbgenel2))
                    .setChecked(true);
            ((EditText) findViewById(R.id.et29))
                    .setEnabled(false);
        }

        // Set before the adapter is attached, so the first callback, which comes from the initial
        // or preset selection, does not replace et28 with a daily rate.
        loadSpDoviz = true;
        // sp8 lists currencies from getCard. Its selection drives currType and whether the
        // transaction-rate fields can be edited.
        final Spinner spDoviz = (Spinner) findViewById(R.id.sp8);
        final ArrayAdapter<Kart> adDoviz = new ArrayAdapter<Kart>(this,
                android.R.layout.simple_spinner_item,
                TransferService.databaseadapter.getCard(Global.sec.Doviz,
                        HomeActivity.userInfo.userId));
        adDoviz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDoviz.setAdapter(adDoviz);
        spDoviz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The Kart id is narrowed to short for currType; ids above Short.MAX_VALUE would
                // wrap.
                Integer tmpcurrType = ((Kart) parent.getAdapter().getItem(pos)).getID();
                currType = tmpcurrType.shortValue();
                // From the second callback on, et28 gets the daily rate of the new currency for
                // the date shown in textTarih, parsed as dd/MM/yyyy.
                if (!loadSpDoviz) {
                    try {
                        ((EditText) findViewById(R.id.et28))
                                .setText(String.valueOf(TransferService.databaseadapter.getDailyExchanges(currType,
                                        new SimpleDateFormat("dd/MM/yyyy")
                                                .parse(((TextView) findViewById(R.id.textTarih))
                                                        .getText().toString()
                                                        .trim()))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared here, so only the very first callback skips the rate lookup.
                loadSpDoviz = false;
                ((EditText) findViewById(R.id.et28)).setEnabled(false);
                ((EditText) findViewById(R.id.et29)).setEnabled(false);
                // Rate fields stay locked for the local currency; for a foreign currency both et28
                // and et29 are opened for editing.
                if (TransferService.databaseadapter.getPerLocalCType() != currType) {
                    ((EditText) findViewById(R.id.et28)).setEnabled(true);
                    ((EditText) findViewById(R.id.et29)).setEnabled(true);
                }
                // Runs on every selection, so the net values follow the newly selected currency at
                // once.
                dovizhesapla();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // For a new document: the report currency code comes from getPerRepCurr, its rate from the
        // daily rates on the document date, et30 starts at "0.0", and the spinner selects the
        // local currency.
        if (!change) {
            ((EditText) findViewById(R.id.et26))
                    .setText(TransferService.databaseadapter.getCurrencyCode(TransferService.databaseadapter.getPerRepCurr()));
            try {
                Double tmpValue = TransferService.databaseadapter.getDailyExchanges(TransferService.databaseadapter.getPerRepCurr(),
                        new SimpleDateFormat("dd/MM/yyyy").parse(((TextView) findViewById(R.id.textTarih))
                                .getText().toString().trim()));
                // A missing rate, returned as 0, becomes 1, so dovizhesapla later divides by 1 and
                // the report net equals the document net.
                tmpValue = tmpValue != 0 ? tmpValue : 1;
                ((EditText) findViewById(R.id.et27))
                        .setText(String.valueOf(tmpValue));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ((EditText) findViewById(R.id.et30)).setText("0.0");

            // Selects the first item whose text equals the local currency code. Because
            // loadSpDoviz is still true, that selection does not overwrite et28.
            for (int i = 0; i < adDoviz.getCount(); i++) {
                String tmpCurCode = TransferService.databaseadapter.getCurrencyCode(TransferService.databaseadapter.getPerLocalCType());
                if (adDoviz.getItem(i).toString().equals(tmpCurCode)) {
                    spDoviz.setSelection(i);
                    break;
                }
            }
        } else {
            // For an edited document the stored rates, nets, currency and exchange types are
            // loaded from the header. Any exception leaves the defaults set above.
            try {
                Cursor dbDoviz = TransferService.databaseadapter.getRecords(doc,
                        "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                if (dbDoviz.moveToFirst()) {
                    // reportExchangeRates
                    ((EditText) findViewById(R.id.et26))
                            .setText(TransferService.databaseadapter.getCurrencyCode(TransferService.databaseadapter.getPerRepCurr()));
                    ((EditText) findViewById(R.id.et27))
                            .setText(String.valueOf(dbDoviz.getDouble(dbDoviz
                                    .getColumnIndex("REPORTRATE"))));
                    ((EditText) findViewById(R.id.et30))
                            .setText(String.valueOf(dbDoviz.getDouble(dbDoviz
                                    .getColumnIndex("REPORTNET"))));
                    // TRCURR 0 is matched against the text "TL"; any other value is looked up
                    // through getCurrencyCode.
                    for (int i = 0; i < adDoviz.getCount(); i++) {
                        if (adDoviz.getItem(i).toString().equals(
                                dbDoviz.getShort(dbDoviz
                                        .getColumnIndex("TRCURR")) == 0 ? "TL" : TransferService.databaseadapter.getCurrencyCode(Short.valueOf(dbDoviz
                                        .getShort(dbDoviz.getColumnIndex("TRCURR"))))
                        )) {
                            spDoviz.setSelection(i);
                            break;
                        }
                    }
                    ((EditText) findViewById(R.id.et28))
                            .setText(String.valueOf(dbDoviz.getDouble(dbDoviz
                                    .getColumnIndex("TRRATE"))));
                    ((EditText) findViewById(R.id.et29))
                            .setText(String.valueOf(dbDoviz.getDouble(dbDoviz
                                    .getColumnIndex("TRNET"))));

                    // GENEXCTYP 0 and 1 both select the first option, so a stored 0 is written
                    // back as 1 by saveDoviz on the next save.
                    if (dbDoviz.getShort(dbDoviz.getColumnIndex("GENEXCTYP")) == 1 || dbDoviz.getShort(dbDoviz.getColumnIndex("GENEXCTYP")) == 0) {
                        ((RadioButton) findViewById(R.id.rbgenel1))
                                .setChecked(true);
                    } else if (dbDoviz.getShort(dbDoviz
                            .getColumnIndex("GENEXCTYP")) == 2) {
                        ((RadioButton) findViewById(R.id.rbgenel2))
                                .setChecked(true);
                    } else if (dbDoviz.getShort(dbDoviz
                            .getColumnIndex("GENEXCTYP")) == 3) {
                        ((RadioButton) findViewById(R.id.rbgenel3))
                                .setChecked(true);
                    }

                    // LINEEXCTYP 0, 1 and 2 map to the three line options; any other value leaves
                    // the rbline1 default.
                    if (dbDoviz.getShort(dbDoviz.getColumnIndex("LINEEXCTYP")) == 0) {
                        ((RadioButton) findViewById(R.id.rbline1))
                                .setChecked(true);
                    } else if (dbDoviz.getShort(dbDoviz
                            .getColumnIndex("LINEEXCTYP")) == 1) {
                        ((RadioButton) findViewById(R.id.rbline2))
                                .setChecked(true);
                    } else if (dbDoviz.getShort(dbDoviz
                            .getColumnIndex("LINEEXCTYP")) == 2) {
                        ((RadioButton) findViewById(R.id.rbline3))
                                .setChecked(true);
                    }
                }
                // Closed only on the normal path; an exception in the block skips this close.
                dbDoviz.close();
            } catch (Exception ex) {

            }
        }

    }

    /**
     * NewCalc recomputes and stores the header totals first; the fields are then filled from the
     * stored row. Gross is NETTOTAL minus TOTALVAT, rounded to Global.getPenny(). Example:
     * NETTOTAL 118 and TOTALVAT 18 show 100. etNet feeds dovizhesapla, so this must run before any
     * currency recomputation.
     */
    void totalView() {

        // Every line change in this class reaches the totals through this call, usually by way of
        // onRestart.
        TransferService.databaseadapter.NewCalc(doc, ficheref, belgePerakende);
        // Any exception leaves the previous values on screen.
        try {
            Cursor curTotal = TransferService.databaseadapter.getRecords(doc,
                    "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            if (curTotal.moveToFirst()) {
                ((EditText) findViewById(R.id.ettoplamindirim))
                        .setText(String.valueOf(curTotal.getDouble(curTotal
                                .getColumnIndex("TOTALDISCOUNTS"))));
                ((TextView) findViewById(R.id.ettoplam))
                        .setText(String.valueOf(Helper.RoundToNearest(curTotal
                                .getDouble(curTotal.getColumnIndex("NETTOTAL"))
                                - curTotal.getDouble(curTotal
                                .getColumnIndex("TOTALVAT")), Global.getPenny())));
                ((TextView) findViewById(R.id.ettoplamkdv))
                        .setText(String.valueOf(curTotal.getDouble(curTotal
                                .getColumnIndex("TOTALVAT"))));
                ((TextView) findViewById(R.id.etNet))
                        .setText(String.valueOf(Helper.RoundToNearest(curTotal.getDouble(curTotal
                                .getColumnIndex("NETTOTAL")), Global.getPenny())));

                // The action bar repeats the rounded net with a trailing space.
                Utils.actionBarSetup(getActionBar(),
                        Helper.RoundToNearest(curTotal.getDouble(curTotal
                                        .getColumnIndex("NETTOTAL")), Global.getPenny())
                                + " ");
            }
            curTotal.close();

        } catch (Exception ex) {

        }

    }

    /**
     * Recomputes the exchange values from the Döviz fields and the net total. It is called on tab
     * change, currency change, Done in a rate field, and by saveDoviz.
     */
    private void dovizhesapla() {
        // Everything is reset first and et29 is cleared, so with the local currency the
        // transaction values stay at their reset state and et29 stays empty.
        Doviz.Reset();
        ((EditText) findViewById(R.id.et29)).setText("");
        // An empty report-rate field counts as 0.
        Doviz.reportRate = !Helper.isNullOrEmpty(((EditText) findViewById(R.id.et27)).getText().toString()) ? Double.parseDouble(((EditText) findViewById(R.id.et27)).getText().toString()) : 0;
        // Report net is the net total divided by the report rate, rounded to the penny; a zero
        // rate or net gives 0 instead of dividing. Example: net 1180 at rate 29.5 gives 40.00.
        Doviz.reportNet = Doviz.reportRate != 0 && Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString()) != 0 ? Helper.RoundToNearest(Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString()) / Doviz.reportRate, Global.getPenny()) : 0;
        ((EditText) findViewById(R.id.et30)).setText(String
                .valueOf(Doviz.reportNet));
        // Transaction-currency values apply only when the chosen currency is not the local one.
        if (TransferService.databaseadapter.getPerLocalCType() != currType) {
            Doviz.trCurr = currType;
            Doviz.trRate = !Helper.isNullOrEmpty(((EditText) findViewById(R.id.et28)).getText().toString()) ? Double.parseDouble(((EditText) findViewById(R.id.et28)).getText().toString()) : 0;
            // The transaction net uses the same formula with et28. Example: net 500 at a rate of
            // 25 gives 20.00.
            Doviz.trNet = Doviz.trRate != 0 && Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString()) != 0 ? Helper.RoundToNearest(Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString()) / Doviz.trRate, Global.getPenny()) : 0;
            ((EditText) findViewById(R.id.et29)).setText(String
                    .valueOf(Doviz.trNet));
        }

    }

    /**
     * Paints every tab in the theme colour with white titles, then gives the current tab a fixed
     * highlight colour. Reads HomeActivity.themeColor on each call.
     */
    public void setTabColor(TabHost tabhost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i)
                    .setBackgroundColor(Color.parseColor(HomeActivity.themeColor)); // unselected
            ((TextView) tabhost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title)).setTextColor(Color
                    .parseColor("#ffffff")); // unselected
        }
        // Applied after the loop so the current tab's colour overrides the one the loop gave it.
        tabHost.getTabWidget()
                .getChildAt(tabHost.getCurrentTab())
                .setBackgroundColor(Color.parseColor("#FF8CB39F")); // selected
    }

    private void populatestLineList() {
    }

    /**
     * Reloads the lines of this document and attaches a new adapter, so list positions always
     * index the freshly loaded sipList.
     */
    private void populateListView() {
        // OrderLines returns the lines of table doc for ficheref in display order; the adapter
        // reads its linetype, stockref and amount fields.
        sipList = TransferService.databaseadapter.OrderLines(doc, ficheref);
        lazdapterStandart = new myAdapter(OrderEnterActivity.this, sipList);
        list.setAdapter(lazdapterStandart);
    }

    /**
     * A tap records the row's position, line id, stock reference and line type, then opens the
     * context menu for that row. All later context actions act on these fields.
     */
    private void registerClickCallback() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Stored before openContextMenu, because onCreateContextMenu reads line_position
                // and lineId while building the menu.
                line_position = position;
                lineId = sipList.get(position).logicalref;
                itemsref = sipList.get(position).stockref;
                linetype = sipList.get(position).linetype;
                openContextMenu(view);
            }
        });
    }

    /**
     * Returns the LOGICALREF of a line with GLOBTRANS 1 in this document, which every global
     * discount and free-item campaign line has. Callers treat 0 as "none" and block adding items
     * otherwise.
     */
    Integer gnlUygulanmis() {

        // The query runs against the line table for doc, filtered on its foreign-key column.
        return TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(),
                "LOGICALREF", "GLOBTRANS=1 AND " + new tableInfo(doc).getWherename() + "=?",
                new String[]{String.valueOf(ficheref)});

    }

    /**
     * Handles the three buttons wired in onCreate. The global-discount test runs first, for every
     * button.
     */
    @Override
    public void onClick(View v) {
        Integer tmpref = gnlUygulanmis();
        switch (v.getId()) {
            // Opens the customer list in selection mode; the picked account comes back to
            // onActivityResult with request code 1.
            case R.id.btSevkHesabi:
                Intent IntSevkHesabi = new Intent(
                        getApplicationContext(),
                        CustomersActivity.class);
                IntSevkHesabi.putExtra("SelectFor", true);
                startActivityForResult(IntSevkHesabi, 1);

                break;

            // The item picker opens only while the document has no global discount line.
            case R.id.btItemAdd: // Malzeme Seçme
                if (tmpref == 0) {
                    Intent intent = new Intent(getApplicationContext(),
                            MaterialsActivity.class);
                    intent.putExtra("grpCode", "");
                    intent.putExtra("FicheReference", ficheref);
                    // lineId is the last tapped row, or 0 when nothing has been tapped.
                    intent.putExtra("LineReference", lineId);
                    intent.putExtra("DOC", doc);
                    // The payment plan is passed on so the next screen can take it into account.
                    intent.putExtra("BelgeOdemeId", odemeId);
                    startActivity(intent);
                } else {
                    Utils.makeText(OrderEnterActivity.this, "Genele İndirim Uygulanmış, çıkartıp ürün ekleyebilirsiniz !!!");
                }
                break;

            // The barcode dialog is blocked by the same global-discount rule.
            case R.id.btBarcode:
                if (tmpref == 0) {
                    barcodeFind();
                } else {
                    Utils.makeText(OrderEnterActivity.this, "Genele İndirim Uygulanmış, çıkartıp ürün ekleyebilirsiniz !!!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the scanner result (request 0) and the ship-account pick (request 1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The scanner returns its text in "SCAN_RESULT"; the format extra is read but not
                // used.
                String contents = intent.getStringExtra("SCAN_RESULT");
                @SuppressWarnings("unused")
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                // The barcode dialog must exist to take the text. When layout is null the user
                // gets a "do not rotate the device" message.
                if (layout != null) {
                    // Walks the dialog's rows and their EditText children looking for the one
                    // whose id equals the request code.
                    for (int i = 0; i < layout.getChildCount(); ++i) {
                        View nextChild = layout.getChildAt(i);
                        if (nextChild instanceof LinearLayout) {
                            LinearLayout ch = (LinearLayout) nextChild;

                            for (int j = 0; j < ch.getChildCount(); ++j) {
                                View nCh = ch.getChildAt(j);
                                if (nCh instanceof EditText) {

                                    EditText t = (EditText) nCh;
                                    // Only etBarcode has id 0; the other fields keep View.NO_ID
                                    // (-1), so only the barcode field receives the scan.
                                    if (requestCode == t.getId()) {
                                        t.setText(contents);
                                        // 66 is KeyEvent.KEYCODE_ENTER. The barcode field's key
                                        // listener turns this key-down into a click on "Satıra
                                        // Ekle", so a scan is added without further input.
                                        t.dispatchKeyEvent(new KeyEvent(
                                                KeyEvent.ACTION_DOWN, 66));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Utils.makeText(OrderEnterActivity.this, "Lütfen Cihazı döndürmeyiniz !..");
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Handle cancel
                Utils.makeText(OrderEnterActivity.this, "Scanner iptal edildi!");
            }
        }
        // Shows the chosen account name and keeps its reference in recvref_, which Kaydet stores
        // as RECVREF.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                ((TextView) findViewById(R.id.tvSevkHesabi)).setText(intent
                        .getStringExtra("clcard_definition_"));
                // A missing extra gives 0, which Kaydet stores as "no receiver".
                recvref_ = intent.getIntExtra("clcard_logicalref", 0);
            }
        }
    }


    /**
     * Dialog that adds one service-card line (LINETYPE 4) with an entered amount and unit price.
     * Pricing uses the service card's unit set and VAT. On success the line is inserted and the
     * screen refreshed.
     */
    void addService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Hizmet Kartı Seçim");

        LinearLayout layout = new LinearLayout(this);
        final EditText inpAmount = new EditText(this);
        final EditText inpPrice = new EditText(this);
        // One-element arrays let the anonymous listeners below change these values. srvref is the
        // same array as integers and starts at 0, meaning "no card chosen".
        final Integer[] integers = {1};
        final Byte[] vatInc = {(byte)1} ;
        integers[0] = 0;

        final Integer[] srvref = integers;
        vatInc[0] = 0;
        layout.setOrientation(LinearLayout.VERTICAL);

        // The service list filter passed to getSrvCard is 2 for ORFICHE with trcode 1, or for
        // other tables with trcode 6, 7 or 8; every other case uses 1.
        byte useSatis ;
        if (doc.equals("ORFICHE")) {
            useSatis = tmpTrcode == 1 ? (byte) 2 : (byte) 1 ;
        } else {
            useSatis = tmpTrcode == 7 || tmpTrcode ==8 || tmpTrcode == 6 ? (byte) 2 : (byte) 1;
        }

        // Each selection stores the Kart id in srvref[0]; the first callback fires for item 0, so
        // a non-empty list always yields an id.
        final Spinner spSrvCode = new Spinner(this);
        ArrayAdapter<Kart> adSrvCode = new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item,
                TransferService.databaseadapter.getSrvCard(useSatis));
        adSrvCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSrvCode.setAdapter(adSrvCode);
        spSrvCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                srvref[0] = ((Kart)parent.getAdapter().getItem(pos)).getID();
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        layout.addView(spSrvCode);

        inpAmount.setHint("Miktar");
        inpAmount.setText("");
        // Integer-only input, so fractional service amounts cannot be typed here.
        inpAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        inpAmount.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(inpAmount);

        inpPrice.setHint("Birim Fiyat");
        inpPrice.setText("");
        // The price field also accepts a decimal point.
        inpPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inpPrice.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(inpPrice);


        // Position 0 is the VAT-exclusive option and 1 the VAT-inclusive one; the index is stored
        // directly as VATINC.
        final Spinner spKdvDahil = new Spinner(this);
        ArrayAdapter adKdvDahil = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {"Kdv Hariç","Kdv Dahil"});
        adKdvDahil.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKdvDahil.setAdapter(adKdvDahil);
        spKdvDahil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                vatInc[0] = Byte.parseByte(String.valueOf(pos));
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        // kdv dahil seçimi yalnızca sipariş fişinde gösterilir
        if (!doc.equals("ORFICHE")) {spKdvDahil.setVisibility(View.INVISIBLE);}
        layout.addView(spKdvDahil);



        // The three inputs and two spinners are stacked vertically in the dialog body.
        builder.setView(layout);

        // ekle butonunu işlemleri
        builder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {
            // Checks run in order: amount, price, chosen card. Only the first failure is shown,
            // and the dialog closes either way.
            public void onClick(DialogInterface dialog, int whichButton) {

                boolean devam = true;

                // miktar girilmesi şarttır
                if (inpAmount.getText().toString().length() == 0) {
                    // An empty amount stops the insert; the same flag skips the later checks.
                    devam = false;
                    Utils.makeText(OrderEnterActivity.this.getBaseContext(),"Miktar Girilmeli !!!");
                }

                // birim fiyatın girilmesi şarttır
                if (devam && inpPrice.getText().toString().length() == 0) {
                    devam = false;
                    Utils.makeText(OrderEnterActivity.this.getBaseContext(),"Birim Fiyat Girilmeli !!!");
                }

                // kart seçimi yapılmalıdır
                if (devam && srvref[0] == 0) {
                    devam = false;
                    Utils.makeText(OrderEnterActivity.this.getBaseContext(),"Hizmet Kartı Seçilmeli !!!");
                }

                // insert işlemleri
                if (devam) {
                    // Copies the card id; the inner test repeats the check made by the validation
                    // above.
                    int nowStrRef = srvref[0];
                    try {
                        if (nowStrRef != 0) {

                            // The new line is assembled as JSON and written through insertSmart
                            // into the line table for doc.
                            JSONObject valInsUp = new JSONObject();

                            // fiche bilgileri ekleniyor
                            valInsUp.put("STOCKREF", srvref[0]);
                            // Foreign key to the header, using the column name tableInfo gives for
                            // this table.
                            valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                            // The line number is the current highest plus one. Example: highest 7
                            // gives 8.
                            Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
                            valInsUp.put(new tableInfo(doc).getLineNoName(), ++kaylineno_);
                            // Header fields are copied onto the line. moveToFirst is not checked,
                            // so the header row must exist.
                            Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                            orfice_cursor.moveToFirst();
                            // The time column differs by table: INVOICE copies TIME_ into FTIME,
                            // ORFICHE keeps TIME_ and adds DORESERVE from work value 46, STFICHE
                            // copies FTIME.
                            if (doc.contains("INVOICE")) {
                                valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));
                            } else if (doc.contains("ORFICHE")){
                                // DORESERVE is 1 only when work message 46 is exactly EVET after
                                // trimming.
                                valInsUp.put("DORESERVE", TransferService.databaseadapter.getStringValue("BS_TERMINAL_WORKINFO",
                                        TransferService.databaseadapter.getWorkValueName(), "MESSAGE_NUM=?",
                                        new String[]{"46"}).trim().equals("EVET") ? 1 : 0) ;
                                valInsUp.put("TIME_", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));
                            }else if (doc.contains("STFICHE")){
                                valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("FTIME")));
                            }
                            // Salesman and customer come from the header, not from the current
                            // user.
                            valInsUp.put("SALESMANREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("SALESMANREF")));
                            valInsUp.put("CLIENTREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                            valInsUp.put("LINETYPE", 4);
                            valInsUp.put("TRCODE", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                            // IOCODE is derived from the header's TRCODE through
                            // trType.LineForIOCODE.
                            valInsUp.put("IOCODE", new trType(orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE"))).LineForIOCODE);
                            valInsUp.put("DATE_", orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
                            orfice_cursor.close();

                            // The unit set and VAT come from SRVCARD; the first UNITSETL row of
                            // that set is used as the line's unit.
                            HashMap srvTable = TransferService.databaseadapter.getHash(String.format("SELECT UNITSETREF, VAT FROM SRVCARD WHERE LOGICALREF=%d",srvref[0]));
                            // Helper.toInt converts the map value for the parameter; getIntValue
                            // gives the first matching unit line.
                            Integer unitlineref = TransferService.databaseadapter.getIntValue("UNITSETL", "LOGICALREF", "UNITSETREF=?", new String[]{String.valueOf(Helper.toInt(srvTable.get("UNITSETREF")))});
                            HashMap<String, Object> jUnitline = TransferService.databaseadapter.unitlineInfo(unitlineref);
                            // Stored price is the unit conversion factor times the typed price.
                            // Example: factor 12 and typed price 5 store 60.
                            Double price = Utils.Lg_Convfact((Double) jUnitline.get("CONVFACT1"), (Double) jUnitline.get("CONVFACT2")) * Double.valueOf(inpPrice.getText().toString());

                            // The typed amount is stored as is, in the chosen unit.
                            valInsUp.put("AMOUNT", Double.valueOf(inpAmount.getText().toString()));
                            valInsUp.put("PRICE", price);
                            // TOTAL is amount times the converted price, unrounded. Example: 3 ×
                            // 60 gives 180.
                            valInsUp.put("TOTAL", (double) valInsUp.get("AMOUNT") * price);
                            valInsUp.put("VAT", srvTable.get("VAT"));
                            valInsUp.put("USREF", srvTable.get("UNITSETREF"));
                            valInsUp.put("UOMREF", unitlineref);
                            valInsUp.put("UINFO1", jUnitline.get("CONVFACT1"));
                            valInsUp.put("UINFO2", jUnitline.get("CONVFACT2"));
                            // VATINC comes from the spinner, 0 or 1.
                            valInsUp.put("VATINC", vatInc[0]);
                            // STATUS and RECSTATUS are both set to 1, as in every other line
                            // insert in this class.
                            valInsUp.put("STATUS", 1);
                            valInsUp.put("RECSTATUS", 1);
                            // No price-currency data for service lines: PRCURR, PRPRICE and PRRATE
                            // are all 0.
                            valInsUp.put("PRCURR", 0);
                            valInsUp.put("PRPRICE", 0);
                            valInsUp.put("PRRATE", 0);


                            // satır bilgileri ekleniyor
                            TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);

                            // Recomputes totals and reloads the list so the new line shows.
                            onRestart();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // iptal butonu işlemleri
        builder.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Builds the barcode-entry dialog: a barcode field with a scanner button, an amount, two
     * persisted options and an add button. It stays open for repeated scans until "Kapat".
     */
    void barcodeFind(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Assigned to the field so onActivityResult can find the barcode EditText in it later.
        layout = new LinearLayout(this);
        final Button btEnter = new Button(this);
        final Button btBarcode=new Button(this);
        final CheckBox cb=new CheckBox(this);
        final CheckBox cbQr=new CheckBox(this);
        LinearLayout.LayoutParams parms = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        final TextView tv = new TextView(this);
        tv.setText("Barkod Girişi");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        LinearLayout childlayout=new LinearLayout(this);
        childlayout.setLayoutParams(parms);
        final EditText etBarcode=new EditText(OrderEnterActivity.this);
        // Id 0 matches the scanner request code; onActivityResult finds the field by comparing
        // these two.
        etBarcode.setId(0);
        etBarcode.setHint("Barkod");
        etBarcode.setInputType(InputType.TYPE_CLASS_TEXT);
        etBarcode.setLayoutParams(new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,0.1f));
        etBarcode.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        // getDrawable(int) on Resources is the older API form; it returns the scanner icon shown
        // left of the button.
        Drawable img = getResources().getDrawable( R.drawable.barcode_scanner_48 );
        btBarcode.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
        // Launches an external scanner app through the SCAN intent, in QR mode when cbQr is
        // checked and product mode otherwise. When no app answers, it offers a download dialog.
        btBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    // cbQr is read when the button is tapped, so switching the checkbox affects
                    // the next scan.
                    intent.putExtra("SCAN_MODE",(!cbQr.isChecked()? "PRODUCT_MODE":"QR_CODE_MODE" ));
                    intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
                    startActivityForResult(intent,0);
                } catch (ActivityNotFoundException anfe) {
                    CharSequence stringButtonYes="Tamam";
                    CharSequence stringButtonNo="İptal";
                    Utils.showDownloadDialog(OrderEnterActivity.this, "Dikkat", "Scanner programı mevcut değil, yüklemek için Tamam'a basınız. ", stringButtonYes,stringButtonNo );
                }
            }
        });
        childlayout.addView(etBarcode);
        childlayout.addView(btBarcode);
        layout.addView(childlayout);
        //Layout2--------------------
        LinearLayout childlayout1=new LinearLayout(this);
        childlayout1.setLayoutParams(parms);
        final EditText etAmount=new EditText(OrderEnterActivity.this);
        etAmount.setHint("Miktar");
        // The amount defaults to 1 and accepts only integers.
        etAmount.setText("1");
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        etAmount.setLayoutParams(new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        etAmount.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        childlayout1.addView(etAmount);
        layout.addView(childlayout1);
        //Layout3---------------------
        LinearLayout childlayout2=new LinearLayout(this);
        childlayout2.setLayoutParams(parms);
        // The "Direk Detay" state is read from PropertiesCache key "directaddform"; a missing
        // property throws and leaves it false.
        Boolean setChecked = false;
        try{
            if ( "true".equals(PropertiesCache.getInstance().getProperty("directaddform").toString()))
                setChecked = true;
        }
        catch (Exception ex){}
        cb.setHint("Direk Detay");
        cb.setChecked(setChecked);
        cb.setInputType(InputType.TYPE_CLASS_NUMBER);
        cb.setLayoutParams(new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // Each click stores the new state, so the choice carries over to later dialogs.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PropertiesCache.getInstance().setProperty("directaddform",String.valueOf(cb.isChecked()));
            }
        });
        childlayout2.addView(cb);
        layout.addView(childlayout2);
        //Layout4---------------------
        LinearLayout childlayout3=new LinearLayout(this);
        childlayout3.setLayoutParams(parms);
        // QR mode is kept the same way under "QrCode", and the hint shows the current mode.
        boolean setQrChecked = false;
        try{
            if ( "true".equals(PropertiesCache.getInstance().getProperty("QrCode").toString()))
                setQrChecked = true;
        }
        catch (Exception ex){}
        cbQr.setHint((setQrChecked? "KareKod" : "Barkod"));
        cbQr.setChecked(setQrChecked);
        cbQr.setInputType(InputType.TYPE_CLASS_NUMBER);
        cbQr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // Saves the new state and switches the hint between the two labels.
        cbQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PropertiesCache.getInstance().setProperty("QrCode", String.valueOf(cbQr.isChecked()));
                cbQr.setHint((cbQr.isChecked()? "KareKod" : "Barkod"));
            }
        });
        childlayout3.addView(cbQr);
        layout.addView(childlayout3);
        //Layout5---------------------
        LinearLayout childlayout4=new LinearLayout(this);
        childlayout4.setLayoutParams(parms);
        btEnter.setText("Satıra Ekle");
        btEnter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        btEnter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Set when a scan is merged into an existing line; later steps then skip creating
                // a new one.
                Boolean AmountAdd = false;
                String tmpBarcode=etBarcode.getText().toString();
                // Karekod okumasında barkod kısmı ayıklanır
                if (cbQr.isChecked() && tmpBarcode.length() > 90 && (tmpBarcode.startsWith("012") ||  tmpBarcode.startsWith("010"))  )
                    tmpBarcode=Helper.mySubString( tmpBarcode,3, 13);
                // An empty barcode does nothing, and the fields are not reset.
                if ( tmpBarcode.length() != 0) {
                    // getBarcode receives the typed amount, with an empty field read as 0. Its
                    // returned amount and barcode replace the typed ones from here on.
                    barcodeInfo barcodeInfo1 = TransferService.databaseadapter.getBarcode( tmpBarcode,Double.parseDouble( etAmount.getText().toString().length() != 0? etAmount.getText().toString(): "0"));
                    Double amount = barcodeInfo1.getAmount();
                    tmpBarcode = barcodeInfo1.getBarcode();

                    // For STFICHE with trcode 1 or 8 that already holds order-linked lines, the
                    // scan first tries to top up such a line.
                    if (doc.contains("STFICHE") && (tmpTrcode == 1 || tmpTrcode == 8)) {
                        // A non-zero LOGICALREF shows that at least one line carries an
                        // ORDFICHEREF.
                        int cntReccord = TransferService.databaseadapter.getIntValue("STLINE", "LOGICALREF",
                                new tableInfo(doc).getWherename() + "=? AND ORDFICHEREF<>0", new String[]{String.valueOf(ficheref)});
                        // The anonymous Evet method returns whether a linked line was updated;
                        // true marks the scan as handled.
                        if (cntReccord != 0)
                            if ( new Object() { Boolean Evet(String _Barcode) {

                                boolean Result = false;
                                // The barcode is resolved to item and unit; both must be non-zero
                                // for a linked line to be searched.
                                ItemAndBarInfo tmpminiItemInfo= new ItemAndBarInfoReader(OrderEnterActivity.this).getInfo(_Barcode);
                                if (tmpminiItemInfo.itemref!=0 && tmpminiItemInfo.barcode_unitlineref!=0) {
                                    // Candidate lines have the same item and unit and are linked
                                    // to both an order line and an order.
                                    Cursor CRows = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), new tableInfo(doc).getWherename() + "=? AND STOCKREF=? AND UOMREF=? AND ORDTRANSREF<>0 AND ORDFICHEREF<>0", new String[]{String.valueOf(ficheref), String.valueOf(tmpminiItemInfo.itemref), String.valueOf(tmpminiItemInfo.barcode_unitlineref)});
                                    int rowNr = 0;
                                    try {
                                        // The first candidate still below its waiting quantity in
                                        // ORFLINE_TEMPS gets the scanned amount. Example: waiting
                                        // 10, line amount 6, scan 1 gives 7. A line at or above 10
                                        // is skipped.
                                        while (CRows.moveToNext()) {
                                            Double line_Amount = CRows.getDouble(CRows.getColumnIndex("AMOUNT"));
                                            Double wait = TransferService.databaseadapter.getDoubleValue("ORFLINE_TEMPS", "WAIT", "STOCKREF=? AND LOGICALREF=?", new String[]{String.valueOf(CRows.getInt(CRows.getColumnIndex("STOCKREF"))), String.valueOf(CRows.getInt(CRows.getColumnIndex("ORDTRANSREF")))});
                                            // The test is against the amount before adding, so a
                                            // line at 9.5 with a scan of 1 ends at 10.5.
                                            if (line_Amount < wait) {
                                                ContentValues vals = new ContentValues();
                                                vals.put("AMOUNT", line_Amount + amount);
                                                TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), vals, "LOGICALREF=?", new String[]{String.valueOf(CRows.getInt(CRows.getColumnIndex("LOGICALREF")))});
                                                Result = true;
                                                break;
                                            }
                                            rowNr = rowNr + 1;
                                        }
                                    } finally {
                                        // Closed in finally, so an exception inside the loop still
                                        // releases the cursor.
                                        CRows.close();
                                    }
                                    // Only a successful top-up refreshes the screen and shows the
                                    // message.
                                    if (Result){
                                        onRestart();
                                       Utils.makeText(OrderEnterActivity.this,"Güncellendi ...");
                                    }
                                }
                                return Result;
                            } }.Evet(tmpBarcode)) AmountAdd = true;

                    }
                    // *-- Stokta miktar toplanacak --*//
                    if (miktartoplanacak && !AmountAdd) {
                        // Merge mode: the first line of this document with the same item and unit
                        // gets the scanned amount added. Example: a line at 4 with a scan of 2
                        // becomes 6.
                        ItemAndBarInfo tmpminiItemInfo = new ItemAndBarInfoReader(OrderEnterActivity.this).getInfo(tmpBarcode);
                        // An unknown barcode or unit skips merging and falls through to the
                        // new-line path.
                        if (tmpminiItemInfo.itemref!=0 && tmpminiItemInfo.barcode_unitlineref!=0) {
                            Integer getLineRef = 0;
                            Double getAmount = 0.;
                            try {
                                // Exceptions while reading leave getLineRef at 0, which also falls
                                // through to creating a new line.
                                Cursor tmpcursor = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), new tableInfo(doc).getWherename() + "=? AND STOCKREF=? AND UOMREF=?", new String[]{String.valueOf(ficheref), String.valueOf(tmpminiItemInfo.itemref), String.valueOf(tmpminiItemInfo.barcode_unitlineref)});
                                if (tmpcursor.moveToFirst()) {
                                    getLineRef = tmpcursor.getInt(tmpcursor.getColumnIndex("LOGICALREF"));
                                    getAmount = tmpcursor.getDouble(tmpcursor.getColumnIndex("AMOUNT"));
                                }
                                tmpcursor.close();
                            } catch (Exception e) {
                            }

                            // 0 means no line for this item and unit exists yet.
                            if (getLineRef!=0){
                                ContentValues vals = new ContentValues();
                                vals.put("AMOUNT", getAmount + amount);
                                TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), vals, "LOGICALREF=?", new String[]{String.valueOf(getLineRef)});
                                AmountAdd = true;
                                // ReadingBarcodeCounter records the line touched by this scan.
                                new ReadingBarcodeCounter(OrderEnterActivity.this).add(getLineRef);
                                onRestart();
                                Utils.makeText(OrderEnterActivity.this, "Güncellendi");
                            }
                        }
                    }
                    // *-- Stokta miktar toplanacak END --*//
                    if (!AmountAdd) {
                        // With "Direk Detay" checked, the scan opens the line editor for the item
                        // instead of inserting directly. An unknown barcode plays the notification
                        // sound and shows a message.
                        if (cb.isChecked()) {
                            boolean devamm = true;
                            ItemAndBarInfo tmpminiItemInfo = new ItemAndBarInfoReader(OrderEnterActivity.this).getInfo(tmpBarcode);
                            // itemref 0 means the barcode did not resolve to an item.
                            if (tmpminiItemInfo.itemref == 0) {
                                devamm = false;
                                try {
                                    // Sound failures are only printed; the message still shows.
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Utils.makeText(OrderEnterActivity.this, "Barkodlu malzeme bulunamadı.");
                            }

                            // A new line: CHANGE false and LineReference 0. The barcode's unit is
                            // passed on so the editor starts in it.
                            if (devamm) {
                                Intent intent = new Intent(getApplicationContext(), LinesEntryActivity.class);
                                intent.putExtra("ITEMSREF", tmpminiItemInfo.itemref);
                                intent.putExtra("CHANGE", false);
                                intent.putExtra("FicheReference", ficheref);
                                intent.putExtra("LineReference", 0);
                                intent.putExtra("DOC", doc);
                                intent.putExtra("BarcodeUnitlineId", tmpminiItemInfo.barcode_unitlineref);
                                intent.putExtra("BelgeOdemeId", odemeId);
                                startActivity(intent);
                            }
                        } ////*--Direk Detay --*////////////////////////////////////
                        else {
                            // Direct insert: the customer's code and special code plus the
                            // screen's payment plan go to LineEntry for pricing.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            Cursor cursor = TransferService.databaseadapter.getCursor("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF=" + clcard_logicalref);
                            if (cursor.moveToNext()) {
                                map.put("caricode", cursor.getString(0));
                                map.put("carispecode", cursor.getString(1));
                                // odemeId is the screen's plan, not the customer's PAYMENTREF read
                                // by the query.
                                map.put("Paydefref", odemeId);
                            }
                            if (cursor != null) cursor.close();
                            // The barcode is resolved again; its variant and unit are used in the
                            // new line.
                            ItemAndBarInfo tmpminiItemInfo = new ItemAndBarInfoReader(OrderEnterActivity.this).getInfo(tmpBarcode);
                            // LineEntry loads price, VAT, unit set, track type and price-currency
                            // data for the item with the current date.
                            LineEntry lineentre = new LineEntry(tmpminiItemInfo.itemref, TransferService.databaseadapter.CyphCodeSelect(1, HomeActivity.userInfo.userId), map, new Date(), belgePerakende, doc, tmpTrcode,tmpminiItemInfo.barcode_unitlineref);
                            boolean devam = true;
                            // Malzeme izleme yöntemi kontrolü
                            if (lineentre.tracktype > 2) {
                                devam = false;
                                Utils.makeText(OrderEnterActivity.this, "Malzeme izleme yöntemi uygun değil.");
                            }
                            // An unknown item plays the notification sound and stops the insert.
                            if (lineentre.itemref == 0) {
                                devam = false;
                                try {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Utils.makeText(OrderEnterActivity.this, "Barkodlu malzeme bulunamadı.");
                            }
                            // A zero amount is rejected except for trcode 61.
                            if (tmpTrcode != 61)
                                if (amount == 0) {
                                    devam = false;
                                    Utils.makeText(OrderEnterActivity.this, "Miktar hatalı");
                                }
                            // The anonymous Evet always returns false, so the insert depends only
                            // on devam.
                            if (devam && !(new Object() { Boolean Evet() { return false; } }.Evet())) {
                                try {
                                    // The line row is assembled as JSON in the same column layout
                                    // as the service and replay inserts.
                                    JSONObject valInsUp = new JSONObject();
                                    valInsUp.put("STOCKREF", lineentre.itemref);
                                    valInsUp.put(new tableInfo(doc).getWherename(), ficheref);  //-- FICHEREF
                                    /* Insert -- LINENO_ */
                                    Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
                                    // The number is the highest plus one, read afresh for each
                                    // scan.
                                    valInsUp.put(new tableInfo(doc).getLineNoName(), ++kaylineno_);
                                    // Header time, salesman, customer, trcode and date are copied
                                    // only when the header row is found.
                                    Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                                    if (orfice_cursor.moveToFirst()) {
                                        if (doc.contains("INVOICE")) {
                                            valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));   // line için saati içerir.
                                        } else if (doc.contains("ORFICHE")) {
                                            valInsUp.put("DORESERVE", (TransferService.databaseadapter.getStringValue("BS_TERMINAL_WORKINFO", TransferService.databaseadapter.getWorkValueName(), "MESSAGE_NUM=?", new String[]{"46"}).trim().equals("EVET") ? 1 : 0));
                                            valInsUp.put("TIME_", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TIME_")));   // line için saati içerir.
                                        } else if (doc.contains("STFICHE")) {
                                            valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("FTIME")));   // line için saati içerir.
                                        }
                                        valInsUp.put("SALESMANREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("SALESMANREF")));         // line için satıcı içerir.
                                        valInsUp.put("CLIENTREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                                        // LINETYPE 0 marks an item line; the adapter and most
                                        // queries select lines by this value.
                                        valInsUp.put("LINETYPE", 0);

                                        valInsUp.put("TRCODE", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                        // IOCODE comes from the trType of the header's TRCODE.
                                        trType trtype = new trType(orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                        valInsUp.put("IOCODE", trtype.LineForIOCODE);
                                        valInsUp.put("DATE_", orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
                                    }
                                    if (orfice_cursor != null) orfice_cursor.close();

                                    // itmunita returns the conversion factors of the chosen unit.
                                    HashMap<String, Object> jItmunita = TransferService.databaseadapter.itmunita(lineentre.itemref, lineentre.unitlineref);
                                    // LineEntry prices one main unit; the line's unit (a box
                                    // read by its barcode) costs its factor times that.
                                    lineentre.price = Utils.Lg_Convfact((Double) jItmunita.get("CONVFACT1"), (Double) jItmunita.get("CONVFACT2")) * lineentre.price;
                                    /*Lines--*/
                                    valInsUp.put("AMOUNT", amount);  //satır miktarı
                                    // PRICE is the converted price computed above.
                                    valInsUp.put("PRICE", lineentre.price);   //satır fiyatı
                                    // TOTAL is amount × converted price, unrounded. Example: 2 ×
                                    // 37.5 gives 75.
                                    valInsUp.put("TOTAL", amount * lineentre.price);
                                    valInsUp.put("VAT", lineentre.sellvat);      //satır kdv  oranı
                                    Double d = (Double) valInsUp.get("VAT");
                                    valInsUp.put("USREF", lineentre.unitsetf); //satır birim seti referansı
                                    valInsUp.put("UOMREF", lineentre.unitlineref); //satır birim referansı
                                    valInsUp.put("UINFO1", jItmunita.get("CONVFACT1"));
                                    valInsUp.put("UINFO2", jItmunita.get("CONVFACT2"));

                                    valInsUp.put("VATINC", lineentre.vatinc);  //satır vat dahil
                                    valInsUp.put("STATUS", 1);
                                    valInsUp.put("RECSTATUS", 1);
                                    valInsUp.put("PRCURR", lineentre.prcurr);
                                    valInsUp.put("PRPRICE", lineentre.prprice);
                                    valInsUp.put("PRRATE", 0);
                                    // VARIANTREF comes from the barcode; it may be 0 for items
                                    // without variants.
                                    valInsUp.put("VARIANTREF", tmpminiItemInfo.barcode_variantref);  // Seçilen varyasyonun referansı
                                    Integer tmpewLineRef = 0;
                                    // insertSmart returns the new LOGICALREF, which is recorded as
                                    // the line read by this scan.
                                    tmpewLineRef = TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);
                                    new ReadingBarcodeCounter(OrderEnterActivity.this).add(tmpewLineRef);
                                    onRestart();
                                    Utils.makeText(OrderEnterActivity.this, "Eklendi.");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // After any non-empty scan, handled or not, the fields are reset for the next
                    // scan.
                    etBarcode.setText("");
                    etAmount.setText("1");
                }
            }
        });

        // Enter or D-pad center on the barcode field clicks "Satıra Ekle". This is also how the
        // synthetic Enter from onActivityResult adds a scanned code.
        etBarcode.setOnKeyListener(new View.OnKeyListener() {

            // Only key-down events are acted on, so one press adds once.
            public boolean onKey(View view, int keyCode, KeyEvent keyevent) {

                // If the event is a key-down event on the "enter" button
                if ((keyevent.getAction() == KeyEvent.ACTION_DOWN))
                {
                    // Returning true consumes Enter, so the field does not get a newline.
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            btEnter.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                // Any other key goes on to the field.
                return false;
            }
        });

        // Layout Ekle
        childlayout4.addView(btEnter);
        // The add button sits in the last row of the dialog.
        layout.addView(childlayout4);
        //Bağla
        alertDialogBuilder.setView(layout);
        // tv replaces the title bar with the centred "Barkod Girişi" text.
        alertDialogBuilder.setCustomTitle(tv);
        // Not cancelable, so back or an outside touch do not close it; only "Kapat" does.
        alertDialogBuilder.setCancelable(false);
        // Kapat
        alertDialogBuilder.setPositiveButton("Kapat", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Kept in alertDialog; onDestroy clears the reference.
        alertDialog = alertDialogBuilder.create();
        // A failure to show, for example when the window is gone, is only printed.
        try{
            alertDialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Dialog for controlled goods transfer. The user searches the customer's orders by number or
     * by date range, ticks rows, and the ticked orders' lines are copied into this document. The
     * caller passes "1" for trcode 8 and "2" for trcode 1.
     */
    void addOrder(String trcodestr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title depends on trcodestr; any value other than "1" gives the goods-acceptance
        // title.
        builder.setTitle(trcodestr == "1" ? "Kontrollü MalÇıkış" : "Kontrollü MalKabul");
        LinearLayout layout = new LinearLayout(this);
        TableLayout ll = new TableLayout(this);
        // Three slots shared with OrderSearchListener. When "Aktar" finds slot 0 non-empty, slots
        // 1 and 2 become the header's SALESMANREF and PAYDEFREF.
        String[] tmpOrderId = new String[]{"", "", ""};
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);

        // The "Kontrollü" box is invisible but checked, so the controlled flag passed to
        // OrfLineLoader is always true.
        CheckBox chkControl = new CheckBox(this);
        chkControl.setVisibility(View.INVISIBLE);
        chkControl.setHint("Kontrollü");
        chkControl.setChecked(true);
        chkControl.setInputType(InputType.TYPE_CLASS_NUMBER);
        chkControl.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        chkControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Numberslayout and Dateslayout hold the two search modes; the radio buttons switch which
        // one is visible.
        final LinearLayout Numberslayout = new LinearLayout(this);
        final LinearLayout Dateslayout = new LinearLayout(this);


        LinearLayout childlayout = new LinearLayout(this);
        RadioButton radioButtonView;
        childlayout.setLayoutParams(parms);

        // Radio ids 1 and 2; the number search is checked and visible at first.
        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);

        radioButtonView = new RadioButton(this);
        radioButtonView.setId(1);
        radioButtonView.setChecked(true);
        radioButtonView.setText("Numaraya Göre");
        // Number mode hides the date inputs.
        radioButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dateslayout.setVisibility(View.GONE);
                Numberslayout.setVisibility(View.VISIBLE);

            }
        });
        radioGroup.addView(radioButtonView);

        // Date mode shows the date inputs and hides the numbers.
        radioButtonView = new RadioButton(this);
        radioButtonView.setId(2);
        radioButtonView.setText("Tarihe Göre");
        radioButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dateslayout.setVisibility(View.VISIBLE);
                Numberslayout.setVisibility(View.GONE);

            }
        });
        radioGroup.addView(radioButtonView);

        childlayout.addView(radioGroup);


        layout.addView(childlayout);


        // Start and end order numbers; OrderSearchListener reads both.
        final EditText begNumtext = new EditText(this);
        final EditText endNumtext = new EditText(this);
        TextView Numtext = new TextView(this);
        Numtext.setText("Numaralar");
        Numberslayout.addView(Numtext);
        begNumtext.setHint("Başlangıç");
        // Enter in the start field copies it into the end field, so a single number needs one
        // entry.
        begNumtext.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
                // Only key-down events are handled; Enter and D-pad center are consumed.
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN)
                    //If the keyevent is a key-down event on the "enter" button
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            endNumtext.setText(begNumtext.getText().toString());
                            return true;
                    }
                return false;
            }
        });

        Numberslayout.addView(begNumtext);

        endNumtext.setHint("Bitiş");
        // Focusing the end field copies the start value into it, replacing anything typed there
        // before.
        endNumtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    endNumtext.setText((begNumtext.getText()).toString());

                }
            }
        });

        Numberslayout.addView(endNumtext);


        layout.addView(Numberslayout);


        final int mYear;
        final int mDay;
        final int mMonth;
        // Today's date is used as the starting point of both date pickers.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Date mode starts hidden, matching the checked number option.
        Dateslayout.setVisibility(View.GONE);
        TextView Datetext = new TextView(this);
        Datetext.setText("Tarihler");
        Dateslayout.addView(Datetext);
        final EditText begDatetext = new EditText(this);
        begDatetext.setHint("Başlangıç");
        // Both dates default to today, in dd/MM/yyyy.
        begDatetext.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        // Touching the field opens a date picker. The chosen date is written zero-padded as
        // dd/MM/yyyy, with the month plus one because DatePicker months start at 0. Example: day 5
        // of month index 2 gives "05/03/…".
        begDatetext.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial touch opens the picker, so one tap shows one dialog.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DatePickerDialog dpd = new DatePickerDialog(OrderEnterActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    begDatetext.setText(Helper.padLeft(String.valueOf(dayOfMonth), 2) + "/"
                                            + Helper.padLeft(String.valueOf(monthOfYear + 1), 2) + "/" + year);
                                }
                            }, mYear, mMonth, mDay);

                    dpd.show();
                }
                // Returning false lets normal touch handling continue.
                return false;
            }
        });

        begDatetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Dateslayout.addView(begDatetext);

        // End date, set up like the start date.
        final EditText endDatetext = new EditText(this);
        endDatetext.setHint("Bitiş");
        endDatetext.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        endDatetext.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DatePickerDialog dpd = new DatePickerDialog(OrderEnterActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    endDatetext.setText(Helper.padLeft(String.valueOf(dayOfMonth), 2) + "/"
                                            + Helper.padLeft(String.valueOf(monthOfYear + 1), 2) + "/" + year);
                                }
                            }, mYear, mMonth, mDay);

                    dpd.show();
                }
                return false;
            }
        });

        endDatetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Dateslayout.addView(endDatetext);


        layout.addView(Dateslayout);

        // The query button hands the inputs and the result table to OrderSearchListener, which
        // fills ll with rows.
        Button btnQuery = new Button(this);
        btnQuery.setText("Sorgula");
        // The search runs on the server: open orders of this customer by number or date range.
        btnQuery.setOnClickListener(new OrderSearchListener(OrderEnterActivity.this, radioGroup, begNumtext, endNumtext,
                begDatetext, endDatetext, ll, trcodestr, tmpOrderId));

        // The button, the hidden checkbox and the result table sit below the inputs.
        layout.addView(btnQuery);
        layout.addView(chkControl);
        layout.addView(ll);
        builder.setView(layout);

        // Copies the lines of the selected orders into the current document
        class getOrfline {
            void getOrfline(String orderRefs, boolean controlled) {
                String ficheColumn = doc.equals("INVOICE") ? "INVOICEREF" : "STFICHEREF";
                TransferService.databaseadapter.execSQL("INSERT INTO " + new tableInfo(doc).getLineName()
                        + " (" + ficheColumn + ", STOCKREF, LINETYPE, AMOUNT, PRICE, VARIANTREF) SELECT " + ficheref
                        + ", STOCKREF, LINETYPE, AMOUNT, PRICE, VARIANTREF FROM ORFLINE WHERE ORDFICHEREF IN ("
                        + orderRefs + ")");
                onRestart();
            }
        }

        // "Aktar" first applies the found salesman and payment plan to the header. It then
        // collects the first-cell text of every ticked row, strips the trailing comma and hands
        // the list to OrfLineLoader. Example: "12,15," becomes "12,15".
        builder.setPositiveButton("Aktar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The ids are built as text with a comma after each.
                String tmpIds = "";
                TableRow row;
                if (tmpOrderId[0].length() > 0) {
                    TransferService.databaseadapter.execSQL("UPDATE " + doc + " SET SALESMANREF=" + tmpOrderId[1] + ", PAYDEFREF=" + tmpOrderId[2] + " WHERE LOGICALREF=" + ficheref);
                }
                // Only TableRow children are scanned, and a row counts when any of its CheckBoxes
                // is checked.
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View v = ll.getChildAt(i);
                    if (v instanceof TableRow) {
                        row = ((TableRow) v);
                        View vv;
                        for (int x = 0; x < row.getChildCount(); x++) {
                            vv = row.getChildAt(x);
                            if (vv instanceof CheckBox) {
                                if (((CheckBox) vv).isChecked())
                                    tmpIds += ((TextView) row.getChildAt(0)).getText().toString().trim() + ",";
                            }
                        }
                    }
                }

                // Nothing ticked means nothing is loaded.
                if (tmpIds.length() > 0) {
                    new OrfLineLoader(OrderEnterActivity.this).getOrfline(tmpIds.substring(0, tmpIds.lastIndexOf(',')), chkControl.isChecked());
                }
                // The result table is emptied on both buttons.
                if (ll != null) {
                    ll.removeAllViews();
                }
            }
        });
        builder.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (ll != null) {
                    ll.removeAllViews();
                }
            }
        });
        // The dialog is created and shown at once; search and transfer happen inside it.
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the row menu for the tapped line. The header is the item name for item lines and
     * "İndirim" otherwise; three fixed entries are always added. "Variant Seç" appears for
     * configurable items and "Alternatif Ürün Seç" for LINETYPE 1 lines.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // line_position stays -1 until a row is tapped, and the menu then gets no entries.
        if (line_position != -1) {
            String name = "İndirim";
            // Only LINETYPE 0 rows show the item name; every other type keeps the default header.
            if (sipList.get(line_position).linetype == 0)
                name = (String) TransferService.databaseadapter.getSingleQuery("NAME", "ITEMS", "LOGICALREF=" + sipList.get(line_position).stockref, Global.varType.String);

            // All entries share group 0 and the view id; onContextItemSelected tells them apart by
            // title.
            menu.setHeaderTitle(name);
            menu.add(0, v.getId(), 0, "Düzelt");
            menu.add(0, v.getId(), 0, "Sil");
            menu.add(0, v.getId(), 0, "Satır Açıklaması");

            // Line STOCKREF is read fresh from the table for lineId.
            Integer lineStockref = 0;
            lineStockref = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "STOCKREF", "LOGICALREF=?", new String[]{String.valueOf(lineId)});

            // CANCONFIGURE 1 on the item means it has variants.
            if (lineStockref != 0) {
                Integer tmpVariantlimi = TransferService.databaseadapter.getIntValue("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[]{String.valueOf(lineStockref)});
                if (tmpVariantlimi.equals(1))
                    menu.add(0, v.getId(), 0, "Variant Seç");
            }

            // The query matches only LINETYPE 1 lines, so other lines never get the alternative
            // entry.
            lineStockref = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "STOCKREF", "LINETYPE=1 AND LOGICALREF=?", new String[]{String.valueOf(lineId)});
            if (lineStockref != 0) {
                menu.add(0, v.getId(), 0, "Alternatif Ürün Seç");
            }
        }
    }

    /**
     * Handles the row menu for the line stored by the last tap. For sent documents every entry is
     * ignored, but true is still returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String tmpLineExp;
        // iletildi blocks all row changes on a document that has been queued or sent.
        if (!iletildi) {
            // Branches on the item titles added in onCreateContextMenu.
            if (item.getTitle() == "Düzelt") {
                if (line_position != -1) {
                    // Only item lines open the line editor; discount and service lines are left
                    // unchanged.
                    if (linetype == 0) {
                        Intent intent = new Intent(getApplicationContext(), LinesEntryActivity.class);
                        intent.putExtra("DOC", doc);
                        intent.putExtra("ITEMSREF", itemsref);
                        intent.putExtra("CHANGE", true);
                        intent.putExtra("FicheReference", ficheref);
                        intent.putExtra("LineReference", lineId);
                        startActivity(intent);
                    }
                }
            } else if (item.getTitle() == "Sil") {
                // For edited INVOICE and STFICHE documents the line's serial/lot transactions are
                // removed through Delete_SlTrans before the line itself.
                if (change && (doc.equals("INVOICE") || doc.equals("STFICHE"))) {
                    // The line is identified by its LOGICALREF; trcode and table name go with it.
                    TransferService.databaseadapter.Delete_SlTrans("LOGICALREF =" + String.valueOf(lineId), tmpTrcode, doc);
                }
                // tranDel removes the line, using the TableNames constant named like the line
                // table.
                TransferService.databaseadapter.tranDel(lineId, Global.TableNames.valueOf(new tableInfo(doc).getLineName()));
                // For tables other than ORFICHE, each SLTRANS row of this line and the SERILOTN
                // row its SLREF points to are deleted. The lookup is by STTRANSREF, so it still
                // works after the line row is gone.
                if (!doc.equals("ORFICHE")) {
                    try {
                        // Rows are found by header reference and line reference.
                        Cursor tmpDataRow = TransferService.databaseadapter.getRecords("SLTRANS", "STFICHEREF=? AND STTRANSREF=?", new String[]{String.valueOf(ficheref), String.valueOf(lineId)});
                        if (tmpDataRow.moveToFirst()) {
                            do {
                                // The serial/lot record goes first, then its transaction row.
                                TransferService.databaseadapter.execSQL("DELETE FROM SERILOTN WHERE LOGICALREF=" + tmpDataRow.getInt(tmpDataRow.getColumnIndex("SLREF")));
                                TransferService.databaseadapter.execSQL("DELETE FROM SLTRANS WHERE LOGICALREF=" +
                                        tmpDataRow.getInt(tmpDataRow.getColumnIndex("LOGICALREF")));
                            } while (tmpDataRow.moveToNext());
                        }
                        tmpDataRow.close();
                    } catch (Exception es) {
                    }
                }
                // Refresh runs before the toast so the totals already reflect the deleted line.
                onRestart();
                Toast.makeText(getApplicationContext(),
                        "Satır Silindi.", Toast.LENGTH_LONG).show();
            } else if (item.getTitle() == "Satır Açıklaması") {
                // Line-note dialog, prefilled with the stored LINEEXP.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Satır Açıklaması");

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                try {
                    // A read failure leaves the field empty.
                    tmpLineExp = TransferService.databaseadapter.getStringValue(new tableInfo(doc).getLineName(), "LINEEXP", "LOGICALREF=?", new String[]{String.valueOf(lineId)});
                    input.setText(tmpLineExp);
                } catch (Exception e) {

                }
                // On OK the text is written to LINEEXP; update failures are ignored.
                builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String mpStr = input.getText().toString();
                        // Text longer than 251 characters is cut to its first 249. Example: 260
                        // characters store 249; 251 characters are kept whole.
                        if (mpStr.length() > 251)
                            mpStr = mpStr.substring(0, 249);

                        // The stored note replaces any earlier note for this line.
                        ContentValues valInsUp = new ContentValues();
                        valInsUp.put("LINEEXP", mpStr);
                        try {
                            TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), valInsUp, "LOGICALREF=?", new String[]{String.valueOf(lineId)});
                        } catch (Exception ex) {
                        }
                    }
                });
                builder.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (item.getTitle() == "Variant Seç") {
                // Re-checks that the line's item is configurable before offering variants.
                Integer lineStockref = 0;
                lineStockref = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "STOCKREF", "LOGICALREF=?", new String[]{String.valueOf(lineId)});
                if (lineStockref != 0) {
                    Integer tmpVariantlimi = TransferService.databaseadapter.getIntValue("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[]{String.valueOf(lineStockref)});
                    if (tmpVariantlimi.equals(1)) {
                        getVariant(lineStockref);
                    } else
                        Utils.makeText(this, "Ürün Variantlı değil!");
                }
            } else if (item.getTitle() == "Alternatif Ürün Seç") {
                // Only LINETYPE 1 lines qualify; the value read is the line's STOCKREF.
                Integer romosyonId;
                romosyonId = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "STOCKREF", "LINETYPE=1 AND LOGICALREF=?", new String[]{String.valueOf(lineId)});
                if (romosyonId != 0) {
                    getAlternative(romosyonId);
                } else
                    Utils.makeText(this, "Alternatif ürün durumu uygun değil!");
            } else {
                // An unknown title returns false so other handlers may act.
                return false;
            }
        }
        // All handled titles, and every title on a sent document, report the event as consumed.
        return true;
    }

    /**
     * Single-choice dialog of the item's variants. The line's current VARIANTREF is preselected,
     * and each tap writes the chosen variant to the line at once.
     */
    void getVariant(Integer Itemref) {
        final ArrayAdapter<Kart> arrayAdpVariant;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Varyant Seçiniz:-");
        final Kart[] Variants;
        // getVariant returns Kart entries; their ids are variant references.
        Variants = TransferService.databaseadapter.getVariant(Itemref);
        arrayAdpVariant = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, Variants);
        builderSingle.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // -1 means no item is preselected.
        int Index = -1;
        // The current variant is looked up so it can be preselected.
        Integer varRef = TransferService.databaseadapter.getIntValue(new tableInfo(doc).getLineName(), "VARIANTREF", "LOGICALREF=?", new String[]{String.valueOf(lineId)});
        if (varRef != null)
            if (varRef != 0) {
                // Preselects the entry whose id equals the stored VARIANTREF.
                for (int v = 0; v < Variants.length; v++) {
                    if (varRef.equals(Variants[v].getID())) {
                        Index = v;
                        break;
                    }
                }
            }

        // setSingleChoiceItems keeps the dialog open after a tap, so the user may tap again; each
        // tap overwrites VARIANTREF.
        builderSingle.setSingleChoiceItems(arrayAdpVariant,
                Index,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only VARIANTREF changes; the list is not reloaded here.
                        ContentValues updatedPy = new ContentValues();
                        updatedPy.put("VARIANTREF", Variants[i].getID());
                        TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), updatedPy, "LOGICALREF=?", new String[]{String.valueOf(lineId)});
                    }
                });

        builderSingle.show();
    }

    /**
     * Single-choice dialog of alternative items. A tap replaces the line's STOCKREF and refreshes
     * the screen; nothing is preselected.
     */
    void getAlternative(Integer Itemref) {
        final ArrayAdapter<Kart> arrayAdpAlternative;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Alternatif Ürün Seçiniz:-");
        final Kart[] Alternative;
        Alternative = TransferService.databaseadapter.getAlternative(Itemref);
        arrayAdpAlternative = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, Alternative);
        builderSingle.setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // No current choice is marked.
        int Index = -1;

        builderSingle.setSingleChoiceItems(arrayAdpAlternative,
                Index,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the stock reference changes; price, unit and amount stay as they
                        // were.
                        ContentValues updatedPy = new ContentValues();
                        updatedPy.put("STOCKREF", Alternative[i].getID());
                        TransferService.databaseadapter.update(new tableInfo(doc).getLineName(), updatedPy, "LOGICALREF=?", new String[]{String.valueOf(lineId)});
                        // Refresh shows the new item name and recomputes totals.
                        onRestart();
                    }
                });

        builderSingle.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs on every destroy, whether or not the document was saved. It posts stock and account
     * effects through carivestoktoplamkaydet, drops the cached lists and sets
     * TransferService.alGonder back to true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before the lists are cleared, so oldLineInfo is still available for the repost.
        carivestoktoplamkaydet();
        // Setting sipList to null after clearing leaves it unusable until the screen is built
        // again.
        sipList.clear();
        sipList = null;
        if (alertDialog != null)
            alertDialog = null;
        // Removing the barcode dialog's views releases them with the activity.
        if (layout != null)
            layout.removeAllViews();
        // Only a non-empty snapshot is cleared and dropped.
        if (oldLineInfo.size() > 0) {
            oldLineInfo.clear();
            oldLineInfo = null;
        }
        // Reverses the false set in onCreate.
        TransferService.alGonder = true;
    }


    /**
     * For a new document, back asks for confirmation and then deletes the document. For an edited
     * one it just closes, and the changes already written by the spinners and dialogs remain.
     */
    @Override
    public void onBackPressed() {
        // A new document is discarded only after the user confirms.
        if (!change) {
            AlertDialog.Builder alert = new AlertDialog.Builder(OrderEnterActivity.this);
            alert.setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?");
            // "Evet" removes serial/lot data, then the header, then closes.
            alert.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // ORFICHE documents skip this cleanup. For the other types, each SLTRANS row
                    // of the document's lines is removed together with the SERILOTN row its SLREF
                    // points to.
                    if (!doc.equals("ORFICHE")) {
                        try {
                            Cursor tmpDataRow;
                            // Selects SLTRANS rows of this header whose STTRANSREF is a STLINE row
                            // of this document; the same ficheref fills both placeholders.
                            tmpDataRow = TransferService.databaseadapter.getRecords("SLTRANS", "STFICHEREF=? AND STTRANSREF IN (SELECT LOGICALREF FROM STLINE WHERE " + new tableInfo(doc).getWherename() + "=?)",
                                    new String[]{String.valueOf(ficheref), String.valueOf(ficheref)});
                            if (tmpDataRow.moveToFirst()) {
                                do {
                                    TransferService.databaseadapter.execSQL("DELETE FROM SERILOTN WHERE LOGICALREF=" + tmpDataRow.getInt(tmpDataRow.getColumnIndex("SLREF")));
                                    TransferService.databaseadapter.execSQL("DELETE FROM SLTRANS WHERE LOGICALREF=" + tmpDataRow.getInt(tmpDataRow.getColumnIndex("LOGICALREF")));
                                } while (tmpDataRow.moveToNext());
                            }
                            tmpDataRow.close();
                        } catch (Exception e) {
                        }
                    }
                    // tranDel removes the header, using the TableNames constant named like doc.
                    TransferService.databaseadapter.tranDel(ficheref, Global.TableNames.valueOf(doc));
                    finish();
                }
            });
            // "Hayır" only closes the prompt and stays on the screen.
            alert.setNegativeButton("Hayır", null);
            alert.show();

        } else {
            // Editing: close without asking.
            finish();
        }

    }
    /**
     * When the header's trading group has GATTRIB 1 in L_TRADGRP, every line of the document gets
     * VAT 0 and the totals are recomputed. It applies only to the document types where the
     * trading-group block is shown. Kaydet calls it.
     */
    void setTradGrp() {
        // Same three cases as the visibility rule in onCreate.
        if (doc.equals("ORFICHE") && tmpTrcode == 1 || !doc.equals("ORFICHE") && tmpTrcode == 7
                || tmpTrcode == 8) {
            String tmpTradingGrp;
            // The header value is read from the database, not from the spinner.
            tmpTradingGrp = TransferService.databaseadapter.getStringValue(doc, "TRADINGGRP", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            Integer tmpGattrib = TransferService.databaseadapter.getIntValue("L_TRADGRP", "GATTRIB", "GCODE=?", new String[]{tmpTradingGrp});
            // GATTRIB other than 1 changes nothing; lines already zeroed are not restored.
            if (tmpGattrib == 1) {
                new Object() {
                    void Apply() {
                        Integer lref;
                        // Every line of the document is updated, whatever its LINETYPE.
                        Cursor rows = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), new tableInfo(doc).getWherename() + "=?",
                                new String[]{String.valueOf(ficheref)});
                        if (rows.moveToFirst()) {
                            do {
                                try {
                                    lref = rows.getInt(rows.getColumnIndex("LOGICALREF"));
                                    // Each line is updated by LOGICALREF, and one failing update
                                    // does not stop the rest.
                                    TransferService.databaseadapter.execSQL("UPDATE " + new tableInfo(doc).getLineName() + " SET VAT=0 WHERE LOGICALREF="
                                            + lref);
                                } catch (Exception e) {
                                }
                            } while (rows.moveToNext());
                        }
                        rows.close();
                        // Recomputes totals after the VAT change.
                        totalView();
                    }
                }.Apply();
            }
        }

    }
    /**
     * Posts stock and account effects of this document. For INVOICE and STFICHE, each STLINE row
     * posts its base quantity to the warehouse through Update_SlTrans, giving the old quantity
     * when editing so only the difference counts. For INVOICE the customer account and the CLFLINE
     * and PAYTRANS amounts get NETTOTAL.
     */
    void carivestoktoplamkaydet() {

        // Stock quantities are posted only for the two stock-moving tables.
        if (doc.equals("INVOICE") || doc.equals("STFICHE")) {

            Double BelgeAmount;
            double dbAmount, descdbAmount;
            Short dbSourceIndex, dbDescIndex = null;
            // Warehouses are read from the header at this moment, after any change made on this
            // screen.
            dbSourceIndex = TransferService.databaseadapter.getShortValue(doc, "SOURCEINDEX", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            // Only trcode 25 posts to a destination warehouse as well.
            if (tmpTrcode == 25) {
                dbDescIndex = TransferService.databaseadapter.getShortValue(doc, "DESTINDEX", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            }
            // Lines are read from STLINE by the document's foreign-key column.
            Cursor rows = TransferService.databaseadapter.getRecords("STLINE", new tableInfo(doc).getWherename() + "=?", new String[]{String.valueOf(ficheref)});
            if (rows.moveToFirst()) {
                do {
                    // Old amounts start at 0, so lines added during this session post their full
                    // quantity.
                    dbAmount = 0D;
                    descdbAmount = 0D;
                    try {
                        // New base quantity: the conversion factor times AMOUNT. Example: factor 6
                        // and AMOUNT 3 give 18.
                        BelgeAmount = Utils.Lg_Convfact(rows.getDouble(rows.getColumnIndex("UINFO1")), rows.getDouble(rows.getColumnIndex("UINFO2"))) * rows.getDouble(rows.getColumnIndex("AMOUNT"));
                        if (change) {
                            // The old quantity is the one captured in onCreate for the same
                            // LOGICALREF.
                            for (miniClass mclass : oldLineInfo) {
                                if (mclass.Logicalref == rows.getInt(rows.getColumnIndex("LOGICALREF"))) {
                                    dbAmount = mclass.Amount;
                                    descdbAmount = mclass.Amount;
                                    break;
                                }
                            }
                            // When the source warehouse differs from the snapshot, the old
                            // warehouse first gets new 0 and old dbAmount, and the new one then
                            // gets the full quantity. Example: moving 5 from A to B posts (A, 0,
                            // 5) then (B, qty, 0).
                            if (dbSourceIndex != oldSourceIndex) {
                                TransferService.databaseadapter.Update_SlTrans(rows.getInt(rows.getColumnIndex("STOCKREF")), oldSourceIndex, (short) new trType(tmpTrcode).LineForIOCODE,
                                        0D, dbAmount, tmpTrcode, doc);
                                // Zeroing here makes the following call post the full new
                                // quantity.
                                dbAmount = 0D;
                            }
                            // The same reversal for the destination warehouse, always with IOCODE
                            // 2.
                            if (tmpTrcode == 25 && dbDescIndex != oldDescIndex) {
                                TransferService.databaseadapter.Update_SlTrans(rows.getInt(rows.getColumnIndex("STOCKREF")), oldDescIndex, Short.valueOf("2"),
                                        0D, descdbAmount, tmpTrcode, doc);
                                // Zeroing here makes the destination call below post the full
                                // quantity.
                                descdbAmount = 0D;
                            }
                        }
                        // Main posting: new and old quantity on the source warehouse. Example: an
                        // edit from 5 to 8 passes 8 and 5.
                        TransferService.databaseadapter.Update_SlTrans(rows.getInt(rows.getColumnIndex("STOCKREF")),
                                dbSourceIndex,
                                (short) new trType(tmpTrcode).LineForIOCODE,
                                BelgeAmount, dbAmount
                                , tmpTrcode
                                , doc);
                        // Trcode 25 also posts to the destination with IOCODE 2.
                        if (tmpTrcode == 25) {
                            TransferService.databaseadapter.Update_SlTrans(rows.getInt(rows.getColumnIndex("STOCKREF")), dbDescIndex, Short.valueOf("2"),
                                    BelgeAmount, descdbAmount
                                    , tmpTrcode
                                    , doc);
                        }
                    } catch (Exception ex) {
                    }
                } while (rows.moveToNext());
            }
            rows.close();
        }

        // Account posting applies to invoices only.
        if (doc.equals("INVOICE")) {
            // Both values are read from the stored header, which NewCalc last updated.
            Double tmpDbTotal = TransferService.databaseadapter.getDoubleValue("INVOICE", "NETTOTAL", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            Short tmpBranch = TransferService.databaseadapter.getShortValue("INVOICE", "BRANCH", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
            // The sign comes from trType; oldNet is 0 for new invoices.
            TransferService.databaseadapter.Update_ClTrans(clcard_logicalref, new trType(tmpTrcode).Sign, tmpDbTotal, oldNet, tmpBranch);

            // The CLFLINE row with module 4 gets the local net in AMOUNT and TRNET. This runs in
            // onDestroy, after any save, so it is the last write to those rows.
            ContentValues updatedClf = new ContentValues();
            updatedClf.put("AMOUNT", tmpDbTotal);
            updatedClf.put("TRNET", tmpDbTotal);
            TransferService.databaseadapter.update("CLFLINE", updatedClf, "SOURCEFREF=? AND MODULENR=?",
                    new String[]{String.valueOf(ficheref), String.valueOf(4)});

            // The PAYTRANS row with module 4 gets the same total.
            ContentValues updatedPy = new ContentValues();
            updatedPy.put("TOTAL", tmpDbTotal);
            TransferService.databaseadapter.update("PAYTRANS", updatedPy, "FICHEREF=? AND MODULENR=?",
                    new String[]{String.valueOf(ficheref), String.valueOf(4)});

        }
    }
    /**
     * Replays the last sent document for this customer and trcode into an empty document. Each
     * saved line is priced anew through LineEntry with the header's date and customer, then
     * inserted.
     */
    void getLastDocument() {
        String callFileName;
        String jsonData;
        Short kaylineno_;
        // Zero lines are required; any line makes the method refuse.
        kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
        if (kaylineno_ > 0) {
            Utils.makeText(OrderEnterActivity.this, "Yeni bir belge oluşturup tekrar deneyiniz !..");
        } else {
            // File name: doc, customer and trcode joined by "_" plus ".JSON". Example:
            // "INVOICE_15_8.JSON".
            callFileName = doc + "_" + clcard_logicalref + "_" + tmpTrcode + ".JSON";
            jsonData = Helper.readFromJSONFile(callFileName);
            // A null read means no saved lines for this customer and trcode.
            if (jsonData == null) {
                Utils.makeText(OrderEnterActivity.this, "Kayıt mevcut değil !..");
            } else {
                Boolean avansBelge = false;
                Boolean belgePerakende = false;
                Date belgeTarihi = null;
                HashMap<String, Object> jStinfof = new HashMap<String, Object>();
                HashMap<String, Object> jItmunita;
                Integer Itemref;
                Double amount;
                trType trtype;
                Short _trcode = null;
                // Header details and customer codes are loaded for LineEntry; failures leave the
                // defaults.
                try {
                    _trcode = TransferService.databaseadapter.getShortValue(doc, "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                    // This local belgePerakende follows the same 7-or-2 rule as the field of the
                    // same name.
                    if (_trcode == 7 || _trcode == 2) {
                        belgePerakende = true;
                    }
                    if (_trcode == 61) {
                        avansBelge = true;
                    }
                    // The document date is parsed from DATE_ for pricing.
                    Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                    if (orfice_cursor.moveToFirst()) {
                        try {
                            belgeTarihi = new SimpleDateFormat("yyyy-MM-dd").parse(orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // Customer code and special code come from the header's CLIENTREF,
                            // with the screen's payment plan.
                            Cursor cursor = TransferService.databaseadapter.getCursor("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF=" + orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                            if (cursor.moveToNext()) {
                                jStinfof.put("caricode", cursor.getString(0));
                                jStinfof.put("carispecode", cursor.getString(1));
                                // odemeId is the plan chosen on this screen.
                                jStinfof.put("Paydefref", odemeId);
                            }
                            cursor.close();
                        } catch (Exception ex) {
                        }
                    }
                    if (orfice_cursor != null) {
                        orfice_cursor.close();
                    }
                } catch (Exception ex) {
                }

                try {
                    // The file holds a "LINES" array of STOCKREF and AMOUNT pairs.
                    JSONObject jObj = new JSONObject(jsonData);
                    JSONArray jArr = jObj.getJSONArray("LINES");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject obj = jArr.getJSONObject(i);
                        // Each replayed pair is also written to the error log under the tag "aa".
                        Log.e("aa", obj.get("STOCKREF") + " - " + obj.get("AMOUNT"));
                        Itemref = obj.getInt("STOCKREF");
                        amount = obj.getDouble("AMOUNT");

                        // Items are looked up by reference in the local ITEMS table.
                        String getItemCode = TransferService.databaseadapter.getStringValue("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(Itemref)});

                        // Items missing locally are skipped without a message.
                        if (getItemCode.isEmpty()) {

                        } else {
                            // No barcode unit is passed, so LineEntry decides the unit.
                            LineEntry lineentre = new LineEntry(Itemref,
                                    TransferService.databaseadapter.CyphCodeSelect(Integer.valueOf(1),
                                            Integer.valueOf(HomeActivity.userInfo.userId)),
                                    jStinfof,
                                    belgeTarihi, belgePerakende, doc,
                                    _trcode, null);
                            try {
                                JSONObject valInsUp = new JSONObject();
                                valInsUp.put("STOCKREF", lineentre.itemref);
                                valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                                // The maximum is read again for every line, so numbers continue
                                // from the line just inserted.
                                kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
                                valInsUp.put(new tableInfo(doc).getLineNoName(), ++kaylineno_);

                                Cursor orfice_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                                orfice_cursor.moveToFirst();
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
                                trtype = new trType(orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                valInsUp.put("IOCODE", trtype.LineForIOCODE);
                                valInsUp.put("DATE_", orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));
                                orfice_cursor.close();
                                // The factors of the chosen unit convert the main-unit price
                                // LineEntry returns.
                                jItmunita = TransferService.databaseadapter.itmunita(lineentre.itemref, lineentre.unitlineref);
                                // Example: a box factor of 12 and a unit price of 2 give a line
                                // price of 24.
                                lineentre.price = Utils.Lg_Convfact((Double) jItmunita.get("CONVFACT1"), (Double) jItmunita.get("CONVFACT2")) * lineentre.price;

                                valInsUp.put("AMOUNT", amount);
                                valInsUp.put("PRICE", lineentre.price);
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
                                // Each pair becomes its own line with the replayed amount.
                                TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);

                            } catch (JSONException jsonex) {
                                jsonex.printStackTrace();
                            }

                        }
                    }
                    // One refresh after all lines.
                    onRestart();
                } catch (JSONException e) {
                    Log.e("aa", ">>>>>>" + e.getMessage());
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Saves this document's item lines (LINETYPE 0 and 5) as STOCKREF and AMOUNT pairs to a JSON
     * file named for doc, customer and trcode, so getLastDocument can replay them. gonder calls it
     * after the transfer is queued.
     */
    void setLastDocument() {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        // The name is built from the header's CLIENTREF and TRCODE; without a header row it is
        // just doc plus ".JSON".
        String FileName = new Object()
        {
            String CreateJSONFileName()
            {
                // The name starts with the table name, so each table keeps its own files.
                String FileName = doc;
                try {

                    Cursor tmpHead = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?",
                            new String[]{String.valueOf(ficheref)});
                    if (tmpHead.moveToFirst()) {
                        // CLIENTREF and TRCODE are appended with underscores.
                        FileName += "_" + tmpHead.getInt(tmpHead.getColumnIndex("CLIENTREF"));
                        FileName += "_" + tmpHead.getInt(tmpHead.getColumnIndex("TRCODE"));
                    }
                    if (tmpHead != null) {
                        tmpHead.close();
                    }
                } catch (Exception ex) {
                }
                // Example: INVOICE, customer 15, trcode 8 gives "INVOICE_15_8.JSON".
                return FileName + ".JSON";
            }

        }.CreateJSONFileName();
        // The top-level fields are all 0; only LINES carries data.
        try {
            // These keys go into the file, but getLastDocument reads only LINES.
            jsonObj.put("CLIENTREF", 0);
            jsonObj.put("TRCODE", 0);
            jsonObj.put("GRPCODE", 0);

            // Discount, service and other line types are not saved.
            Cursor tmpLines = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(),
                    "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?",
                    new String[]{String.valueOf(ficheref)});

            if (tmpLines.moveToFirst()) {
                do {
                   try {
                        JSONObject pnObj = new JSONObject();
                       pnObj.put("STOCKREF", tmpLines.getInt(tmpLines.getColumnIndex("STOCKREF")));
                       pnObj.put("AMOUNT", tmpLines.getDouble(tmpLines.getColumnIndex("AMOUNT")));
                       jsonArr.put(pnObj);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }

                } while (tmpLines.moveToNext());
            }
            if (tmpLines != null) {
                tmpLines.close();
            }
            // The lines array is written even when empty.
            jsonObj.put("LINES" , jsonArr);
            // Written into "Temps" via Helper.writeToJSONFile; the last argument is passed as
            // true.
            Helper.writeToJSONFile("Temps", FileName, jsonObj.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the header from the screen. For a new document it also stores the typed number back
     * to the numerator. It then updates CLFLINE and PAYTRANS with the transaction net, saves the
     * currency data and warehouses, applies the trading-group VAT rule and, when enabled, sales
     * conditions.
     */
    void Kaydet() {
        // Only new documents advance the numerator; edits leave it alone.
        if (!change) {
            ContentValues valInsUp = new ContentValues();
            // The column is the one getWorkValueName names in BS_TERMINAL_WORKINFO.
            valInsUp.put(TransferService.databaseadapter.getWorkValueName(), editBelgeNo.getText().toString().trim());
            // The row to update is the MESSAGE_NUM in getNumarator's "message_num1" entry; a
            // failure is ignored.
            HashMap hvalue = TransferService.databaseadapter.getNumarator(doc, tmpTrcode);
            try {
                TransferService.databaseadapter.update("BS_TERMINAL_WORKINFO", valInsUp, "MESSAGE_NUM=?", new String[]{String.valueOf(Helper.toInt(hvalue.get("message_num1")))});
            } catch (Exception ex) {
            }
        }
        // Text fields are trimmed before being written.
        ContentValues updatedDoc = new ContentValues();
        updatedDoc.put("DOCODE", editBelgeNo.getText().toString().trim());
        updatedDoc.put("GENEXP1", editAciklama1.getText().toString().trim());
        updatedDoc.put("GENEXP2", editAciklama2.getText().toString().trim());
        updatedDoc.put("GENEXP3", editAciklama3.getText().toString().trim());
        updatedDoc.put("GENEXP4", editAciklama4.getText().toString().trim());
        // Receiver and ship address are written from memory; 0 clears them.
        updatedDoc.put("RECVREF", recvref_);
        updatedDoc.put("SHIPINFOREF", shipinforef_);
        // WITHPAYTRANS is written only for orders.
        if (doc.equals("ORFICHE")) {
            updatedDoc.put("WITHPAYTRANS", (cbOdemeli.isChecked() ? 1 : 0));
        }
        // A checked risk box stores AFFECTRISK 0, an unchecked one 1.
        if (doc.equals("INVOICE")) {
            updatedDoc.put("AFFECTRISK", (cbRisk.isChecked() ? 0 : 1));
        }
        // One update writes all header fields.
        TransferService.databaseadapter.update(doc, updatedDoc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

        // CLFLINE module 4 rows get Doviz.trNet rounded to the penny, computed by the last
        // dovizhesapla run.
        ContentValues updatedClf = new ContentValues();
        updatedClf.put("AMOUNT", Helper.RoundToNearest(Doviz.trNet ,Global.getPenny()));
        updatedClf.put("TRNET", Helper.RoundToNearest(Doviz.trNet, Global.getPenny()));
        TransferService.databaseadapter.update("CLFLINE", updatedClf, "SOURCEFREF=? AND MODULENR=?",
                new String[]{String.valueOf(ficheref), String.valueOf(4)});

        // PAYTRANS module 4 rows get the same amount as TOTAL.
        ContentValues updatedPy = new ContentValues();
        updatedPy.put("TOTAL", Helper.RoundToNearest(Doviz.trNet, Global.getPenny()));
        TransferService.databaseadapter.update("PAYTRANS", updatedPy, "FICHEREF=? AND MODULENR=?",
                new String[]{String.valueOf(ficheref), String.valueOf(4)});

        // saveDoviz recomputes and stores the currency data on the header and on every line.
        saveDoviz();

        // The warehouses are written again when one is chosen.
        if (ambarId != 0) {
            TransferService.databaseadapter.setBrachSourceIndex(doc, ficheref, ambarId, ambarGirisId);
        }
        // Lines may get VAT 0 here, depending on the trading group.
        setTradGrp();
        // Numerator 77 containing EVET applies sales conditions on every save.
        if ((TransferService.databaseadapter.getNumaratorNewValue(77)).contains("EVET")) {
            satisKosullari();
        }
    }

    //region Doviz

    void saveDoviz() {
        // Recomputes first, so the stored values match the current fields and net total.
        dovizhesapla();

        // Every value is rounded to Global.getPenny(), the rates included. Example: a rate of
        // 29.1234 with two decimals stores 29.12.
        String reportRate = String.valueOf(Helper.RoundToNearest(Doviz.reportRate, Global.getPenny()));
        String reportNet = String.valueOf(Helper.RoundToNearest(Doviz.reportNet, Global.getPenny()));
        String trCurr = String.valueOf(Doviz.trCurr);
        String trRate = String.valueOf(Helper.RoundToNearest(Doviz.trRate, Global.getPenny()));
        String trNet = String.valueOf(Helper.RoundToNearest(Doviz.trNet, Global.getPenny()));

        // Stays 0 if no option is checked.
        Short GENEXCTYP = 0;
        Short LINEEXCTYP = 0;


        // The three general options store 1, 2 or 3.
        if (((RadioButton) findViewById(R.id.rbgenel1)).isChecked()) GENEXCTYP = 1;
        else if (((RadioButton) findViewById(R.id.rbgenel2)).isChecked()) GENEXCTYP = 2;
        else if (((RadioButton) findViewById(R.id.rbgenel3)).isChecked()) GENEXCTYP = 3;

        // The three line options store 0, 1 or 2.
        if (((RadioButton) findViewById(R.id.rbline1)).isChecked()) LINEEXCTYP = 0;
        else if (((RadioButton) findViewById(R.id.rbline2)).isChecked()) LINEEXCTYP = 1;
        else if (((RadioButton) findViewById(R.id.rbline3)).isChecked()) LINEEXCTYP = 2;


        // Values go back through Double and Short, and the header gets all seven fields.
        ContentValues vals = new ContentValues();
        vals.put("REPORTRATE", Double.valueOf(reportRate));
        vals.put("REPORTNET", Double.valueOf(reportNet));
        vals.put("TRCURR", Short.valueOf(trCurr));
        vals.put("TRRATE", Double.valueOf(trRate));
        vals.put("TRNET", Double.valueOf(trNet));
        vals.put("GENEXCTYP", GENEXCTYP);
        vals.put("LINEEXCTYP", LINEEXCTYP);

        // Written to the header row of this document.
        TransferService.databaseadapter.update(this.doc, vals, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});

        // Every line gets the currency, its rate and the report rate.
        ContentValues valInsUp = new ContentValues();
        valInsUp.put("TRCURR", Short.valueOf(trCurr));
        valInsUp.put("TRRATE", Double.valueOf(trRate));
        valInsUp.put("REPORTRATE", Double.valueOf(reportRate));


        // All lines of the document, matched on the foreign-key column, are updated in one
        // statement.
        TransferService.databaseadapter.update(new tableInfo(this.doc).getLineName(), valInsUp, new tableInfo(this.doc).getWherename() + "=?",
                new String[]{String.valueOf(ficheref)});
    }

    /**
     * Undoes kampanya: lines it inserted (non-zero CMPGLINEREF) are deleted and CAMPAIGNREFS1 to 5
     * are cleared on every line of the document.
     */
    void kampanyaTemizle() {
        // Campaign discount and free-item lines are found by CMPGLINEREF.
        TransferService.databaseadapter.execSQL("DELETE FROM " + new tableInfo(doc).getLineName() + " WHERE CMPGLINEREF<>0 AND " + new tableInfo(doc).getWherename() + "=" + String.valueOf(ficheref));
        // The campaign references on the remaining lines are reset.
        TransferService.databaseadapter.execSQL("UPDATE " + new tableInfo(doc).getLineName() + " SET CAMPAIGNREFS1=0, CAMPAIGNREFS2=0, CAMPAIGNREFS3=0, CAMPAIGNREFS4=0, CAMPAIGNREFS5=0  WHERE " + new tableInfo(doc).getWherename() + "=" + String.valueOf(ficheref));
    }

    //endregion

    //region satisKosullari

    private void satisKosullari() {
        // Condition lines written earlier are removed before the conditions are applied again.
        TransferService.databaseadapter.execSQL("DELETE FROM " + new tableInfo(doc).getLineName() + " WHERE LINETYPE=2 AND CONDITIONREF<>0 AND " + new tableInfo(doc).getWherename() + "=?", new Object[]{ficheref});
        // Set when at least one condition line is inserted; only the final message depends on it.
        boolean satisKosullariUygulandi = false;
        byte useType;
        String ClcardSpecode = "", ClcardCode = "", PayplanCode = "";
        // Today at midnight in yyyy-MM-dd HH:mm:ss. Compared as text with BEGDATE and ENDDATE, so
        // those columns must use the same layout for the range test to hold.
        String datetime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";

        // The condition use type is 3 for ORFICHE with trcode 1, or for other tables with trcode
        // 6, 7 or 8; every other case uses 1.
        if (doc.equals("ORFICHE")) {
            if (tmpTrcode == 1) useType = 3;
            else useType = 1;
        } else {
            if ((tmpTrcode == 7) || (tmpTrcode == 8) || (tmpTrcode == 6)) useType = 3;
            else useType = 1;
        }

        // Customer code, special code and payment plan code are loaded. Any failure leaves them
        // empty, and an empty code is a prefix of everything in the tests below.
        try {
            HashMap tmpClcard = TransferService.databaseadapter.getHash("SELECT * FROM CLCARD WHERE LOGICALREF=" + String.valueOf(clcard_logicalref));
            ClcardCode = tmpClcard.get("CODE").toString().trim();
            ClcardSpecode = tmpClcard.get("SPECODE").toString().trim();
            // The plan code comes from the screen's odemeId, not from the header.
            PayplanCode = TransferService.databaseadapter.getPayplansName(odemeId).get("CODE").toString().trim();

        } catch (Exception e1) {
        }

        // Active ASCOND rows with LINETYPE 1 for this use type whose date window contains today,
        // ordered by LINENO_.
        String tmpQuery = "SELECT * FROM ASCOND " +
                "WHERE USETYPE=" + String.valueOf(useType) + " AND (LINETYPE=1) " +
                " AND (BEGDATE <= '" + datetime + "') " +
                " AND (ENDDATE >= '" + datetime + "') " +
                " AND (ACTIVE=1) ORDER BY USETYPE, LINENO_";
        // The cursor is reused for every item line, being rewound with moveToFirst each time.
        Cursor conTablo = TransferService.databaseadapter.getCursor(tmpQuery);

        // Without a condition cursor nothing is applied, but onRestart still runs.
        if (conTablo != null) {

            // Every item line (0 and 5) is tested against every condition row.
            Cursor tmpLines = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?", new String[]{String.valueOf(ficheref)});

            if (tmpLines.moveToFirst()) {
                do {

                    // Item code and special code are read from ITEMS for the line's STOCKREF.
                    HashMap tmpItems = TransferService.databaseadapter.getHash("SELECT * FROM ITEMS WHERE LOGICALREF=" + tmpLines.getString(tmpLines.getColumnIndex("STOCKREF")));
                    String ItemCode = tmpItems.get("CODE").toString().trim();
                    String ItemSpecode = tmpItems.get("SPECODE").toString().trim();

                    if (conTablo.moveToFirst()) {
                        do {

                            // STCODES, CICODES and PAYCODES hold the item, customer and payment
                            // patterns of the condition.
                            String _mokod = conTablo.getString(conTablo.getColumnIndex("STCODES")); // malzemeler
                            String _cokod = conTablo.getString(conTablo.getColumnIndex("CICODES")); // cariler
                            String _opl = conTablo.getString(conTablo.getColumnIndex("PAYCODES")); // odeme


                            // List operator: the first of ';', '~' or '&' found after position 0,
                            // otherwise a space. Example: "MKOD[A;B]" gives ';'.
                            char _moOperator;
                            if (_mokod.indexOf(";") > 0) _moOperator = ';';
                            else if (_mokod.indexOf("~") > 0) _moOperator = '~';
                            else if (_mokod.indexOf("&") > 0) _moOperator = '&';
                            else _moOperator = ' ';

                            // The customer pattern operator is found the same way.
                            char _coOperator;
                            if (_cokod.indexOf(";") > 0) _coOperator = ';';
                            else if (_cokod.indexOf("~") > 0) _coOperator = '~';
                            else if (_cokod.indexOf("&") > 0) _coOperator = '&';
                            else _coOperator = ' ';

                            // Each array stays null unless its pattern has a keyword and brackets.
                            String tmpckod[] = null;

                            // The customer code list is the text between the first '[' and the
                            // last ']', split on the operator, when a code keyword appears.
                            // Example: "CKOD[100;200]" gives ["100","200"].
                            if ((_cokod.contains("CARIKOD") || _cokod.contains("CKOD") || _cokod.contains("CLCODE") || _cokod.contains("CLC")))
                                if (_cokod.indexOf("[") > 0 && _cokod.lastIndexOf("]") > 0)
                                    tmpckod = _cokod.substring(_cokod.indexOf("[") + 1, _cokod.lastIndexOf("]")).split(String.valueOf(_coOperator));

                            // Item code list, extracted the same way.
                            String tmpmkod[] = null;
                            if ((_mokod.contains("MALKOD") || _mokod.contains("MKOD") || _mokod.contains("ITEMCODE") || _mokod.contains("ITC")))
                                if (_mokod.indexOf("[") > 0 && _mokod.lastIndexOf("]") > 0)
                                    tmpmkod = _mokod.substring(_mokod.indexOf("[") + 1, _mokod.lastIndexOf("]")).split(String.valueOf(_moOperator));

                            // Payment codes are always split on ';'.
                            String tmpopl[] = null;
                            if ((_opl.contains("OPL")))
                                if (_opl.indexOf("[") > 0 && _opl.lastIndexOf("]") > 0)
                                    tmpopl = _opl.substring(_opl.indexOf("[") + 1, _opl.lastIndexOf("]")).split(";");

                            // Item special-code list.
                            String tmpmokod[] = null;
                            if ((_mokod.contains("MOKOD") || _mokod.contains("MALOKOD") || _mokod.contains("ITEMSPECODE") || _mokod.contains("ICSC")))
                                if (_mokod.indexOf("[") > 0 && _mokod.lastIndexOf("]") > 0)
                                    tmpmokod = _mokod.substring(_mokod.indexOf("[") + 1, _mokod.lastIndexOf("]")).split(String.valueOf(_moOperator));


                            // Customer special-code list.
                            String tmpcokod[] = null;
                            if ((_cokod.contains("COKOD") || _cokod.contains("CARIOKOD") || _cokod.contains("CLNTSPECODE") || _cokod.contains("CCSC")))
                                if (_cokod.indexOf("[") > 0 && _cokod.lastIndexOf("]") > 0)
                                    tmpcokod = _cokod.substring(_cokod.indexOf("[") + 1, _cokod.lastIndexOf("]")).split(String.valueOf(_coOperator));


                            // Matches a value against a list. ';' and space mean any prefix match
                            // after dropping '*'. '~' with exactly two entries means an inclusive
                            // text range. '&', or any other case, never matches.
                            class arrayEqual {
                                /**
                                 * A null list always returns false.
                                 */
                                boolean getValue(String searchValue, String[] Dizi, char Operator) {
                                    if (Dizi != null) {
                                        //noinspection IfCanBeSwitch
                                        if ((Operator == ';') || (Operator == ' ')) {
                                            // Example: list ["12*","15"] with value "1234" matches
                                            // through "12".
                                            for (String s : Dizi)
                                                if (searchValue.startsWith(s.replace("*", "")))
                                                    return true;
                                        } else if ((Operator == '~') && (Dizi.length == 2)) {
                                            // Text comparison: with bounds "A100" and "A199",
                                            // "A150" matches but "A2" does not, since "A2" sorts
                                            // after "A199".
                                            String ilkDeger = Dizi[0];
                                            String sonDeger = Dizi[1];
                                            String _value = searchValue.replace("*", "");
                                            if ((_value.compareTo(ilkDeger) >= 0) && (_value.compareTo(sonDeger) <= 0))
                                                return true;
                                        }
                                    }
                                    // Reached when nothing matched.
                                    return false;
                                }
                            }


                            // Item test: STCODES "*" or empty, an item code starting with STCODES
                            // minus '*', or a list match on the item code or special code.
                            if ((_mokod.equals("*") || _mokod.length() == 0 || ItemCode.startsWith(_mokod.replace("*", ""))
                                    || new arrayEqual().getValue(ItemCode.replace("*", ""), tmpmkod, _moOperator) ||
                                    new arrayEqual().getValue(ItemSpecode.replace("*", ""), tmpmokod, _moOperator))) {

                                // The customer and then the payment plan are tested the same way;
                                // the payment list always uses the prefix rule.
                                if ((_cokod.equals("*") || _cokod.length() == 0 || ClcardCode.startsWith(_cokod.replace("*", ""))
                                        || new arrayEqual().getValue(ClcardCode.replace("*", ""), tmpckod, _coOperator) ||
                                        new arrayEqual().getValue(ClcardSpecode.replace("*", ""), tmpcokod, _coOperator)))
                                    if (_opl.equals("*") || _opl.length() == 0 || PayplanCode.startsWith(_opl.replace("*", ""))
                                            || new arrayEqual().getValue(PayplanCode.replace("*", ""), tmpopl, ' ')) {

                                        // The query already limits rows to LINETYPE 1, so this
                                        // test always holds for them.
                                        if (conTablo.getShort(conTablo.getColumnIndex("LINETYPE")) == 1) {

                                            //get formula
                                            String formula = TransferService.databaseadapter.getStringValue("DECARDS", "FORMULA",
                                                    "LOGICALREF=?",
                                                    new String[]{String.valueOf(conTablo.getString(conTablo.getColumnIndex("CARDREF")))})
                                                    .toString().replace("P1", "1")
                                                    .replace("P2", "1")
                                                    .replace("P3", "1")
                                                    .replace("P4", "1").replace(",", ".");

                                            // Discount percent is the evaluated formula times 100;
                                            // a bad formula is logged and leaves 0, which inserts
                                            // nothing.
                                            double Discper = 0;
                                            try {
                                                // Example: a formula of 0.05 gives 5; after P1 to P4
                                                // become 1, "P1*0.1" gives 10.
                                                Discper = Utils.eval(formula) * 100;
                                            } catch (Exception h) {
                                                Log.e("Hata", "Koşul Formulu " + h.getMessage());
                                            }

                                            // A zero discount inserts nothing.
                                            if (Discper != 0) {
                                                // New Insert
                                                Short tmpCmpLastNumber = TransferService.databaseadapter.StockForCmpLineMax(doc, tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")));

                                                // The new line goes after the last campaign or
                                                // condition line under this item, or right after the
                                                // item when it has none.
                                                Short tmpCurrentLinenr = 0;

                                                // 0 means the item line has no such child yet.
                                                if (tmpCmpLastNumber == 0) {
                                                    tmpCurrentLinenr = TransferService.databaseadapter.getShortValue(new tableInfo(doc).getLineName(),
                                                            new tableInfo(doc).getLineNoName(),
                                                            "LOGICALREF=?",
                                                            new String[]{String.valueOf(tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")))});

                                                } else tmpCurrentLinenr = tmpCmpLastNumber;

                                                // Called with the chosen number and 1 before the new
                                                // line takes number + 1.
                                                TransferService.databaseadapter.satirlariYenidenNumarala(doc, tmpCurrentLinenr, 1);

                                                try {
                                                    JSONObject valInsUp = new JSONObject();
                                                    // STOCKREF holds the condition's card reference,
                                                    // which the adapter shows as a DECARDS code.
                                                    int defrefint = conTablo.getInt(conTablo.getColumnIndex("CARDREF"));
                                                    // Calctype 2 is the value the adapter resolves
                                                    // through DECARDS.
                                                    short calctype = 2;
                                                    valInsUp.put("STOCKREF", defrefint);
                                                    valInsUp.put("CALCTYPE", calctype);
                                                    valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                                                    // The next number after the reserved slot.
                                                    valInsUp.put(new tableInfo(doc).getLineNoName(), ++tmpCurrentLinenr);
                                                    // satırın aktarıldığı belge bilgisi
                                                    Cursor doc_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                                                    // TRCODE and DATE_ are copied from the header; the
                                                    // row must exist.
                                                    doc_cursor.moveToFirst();
                                                    valInsUp.put("LINETYPE", 2);
                                                    valInsUp.put("TRCODE", doc_cursor.getInt(doc_cursor.getColumnIndex("TRCODE")));
                                                    valInsUp.put("DATE_", doc_cursor.getString(doc_cursor.getColumnIndex("DATE_")));
                                                    doc_cursor.close();
                                                    // DISCPER is the percent computed above.
                                                    valInsUp.put("DISCPER", Discper);

                                                    // PARENTLNREF ties the discount to its item line.
                                                    valInsUp.put("PARENTLNREF", tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")));

                                                    // CONDITIONREF lets the delete at the start of this
                                                    // method find these lines again.
                                                    valInsUp.put("CONDITIONREF", conTablo.getInt(conTablo.getColumnIndex("LOGICALREF")));

                                                    TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);

                                                    // Any inserted line turns on the final message.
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

            // The lines cursor is closed after all conditions have been tested.
            if (tmpLines != null) tmpLines.close();
        }

        // The condition cursor is closed last.
        if (conTablo != null) conTablo.close();

        // The message appears only when a line was inserted.
        if (satisKosullariUygulandi)
            Utils.makeText(this, "Satış Koşulları Uygulandı !..");
        // Always refreshes, even when nothing applied, because old condition lines may have been
        // deleted.
        onRestart();
    }

    //endregion

    //region functions
    String FindAndReplaceFunction(String funcName, String text) {

        // Replaces every call of funcName in text with its computed value and returns the result.
        // FICLC and FISCCLC sum line amounts; DIV divides and floors. A call's span runs from the
        // name to the first ')' after it, so calls must not contain nested parentheses.
        return new Object() {
            // The working text, updated before each search.
            String current = text;

            // Returns "start,end" with end just past the first ')' after the name. Example:
            // FICLC("A*",1,1)>5 gives "0,15".
            String getFunctionLocation() {
                int funcName1 = current.indexOf(funcName);
                int length = 0;
                // With no occurrence the span stays "-1,-1"; Result only calls this while calls
                // remain.
                if (funcName1 != -1)
                    for (int i = funcName1; i < current.length(); i++)
                        if (current.charAt(i) == ')') {
                            length += 1;
                            break;
                        } else length += 1;
                // Start and end are joined with a comma for the caller to split.
                return String.valueOf(funcName1) + ',' + String.valueOf(funcName1 + length);
            }

            // Counts occurrences in the original text; each is replaced once in Result.
            int getSameFunctCount() {
                int sayac = 0;

                // Searching again from konum + 1 finds the next occurrence.
                int konum = text.indexOf(funcName);

                while (konum != -1) {
                    konum = text.indexOf(funcName, konum + 1);
                    sayac++;
                }
                return sayac;
            }

            // Drops everything up to '(' as well as every ')' and quote, then splits on commas.
            // Example: FICLC("A*",1,1) gives ["A*","1","1"].
            String[] prepareAndSplit(String value) {
                // Quotes are removed, so parameters reach the helpers as bare text.
                String x = value.substring(value.indexOf('(') + 1).replace(")", "").replace("\"", "");
                return x.split(",");
            }

            // Floor of the quotient. Example: div(7, 3) gives 2.
            double div(double parOwn, double parTwo) {
                double deger = parOwn / parTwo;
                return Math.floor(deger);
            }

            // Sums AMOUNT over item lines whose item special code starts with the given prefix,
            // dropping '*'. The column is SPECODE for Fixed 1 or -1, otherwise "SPECODE" plus
            // Fixed. The sum counts only when progres is 2; otherwise it is 0.
            class FiscclcClass {
                Double Fiscclc(String itemSpeCode, Integer Fixed, Short progres) {
                    Double retValue = 0.00;
                    try {
                        Cursor tmpLines = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(),
                                "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?",
                                new String[]{String.valueOf(ficheref)});

                        if (tmpLines.moveToFirst())
                            do {
                                // Example: Fixed 3 reads SPECODE3.
                                String getItemSpeCode = TransferService.databaseadapter.getStringValue("ITEMS",
                                        String.valueOf(Fixed == 1 || Fixed == -1 ? "SPECODE" : "SPECODE" + String.valueOf(Fixed)),
                                        "LOGICALREF=?", new String[]{String.valueOf(tmpLines.getInt(tmpLines.getColumnIndex("STOCKREF")))});

                                // Example: prefix "K*" with lines of special codes K1 (amount 3)
                                // and K2 (amount 4) gives 7.0.
                                if (getItemSpeCode.startsWith(itemSpeCode.replace("*", "")) && progres == 2)
                                    retValue = retValue + tmpLines.getDouble(tmpLines.getColumnIndex("AMOUNT"));
                            } while (tmpLines.moveToNext());


                        if (tmpLines != null) tmpLines.close();
                    } catch (Exception ignore) {
                    }

                    // Leaves the value as it is; the result is the sum or 0.
                    if (retValue == 0.00) retValue = 0.00;

                    return retValue;
                }
            }

            // Sums AMOUNT over item lines whose item code starts with the prefix without '*'. The
            // sum counts only when progres is 1.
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
                                // Example: prefix "A*" with lines A1 (amount 3) and A2 (amount 4)
                                // gives 7.0.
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

            // Runs once per occurrence. Example: FICLC("A*",1,1)>5 with those lines becomes
            // "7.0>5".
            public String Result() {
                String TxtResult = text;
                // The count comes from the original text; each pass handles one occurrence.
                int funcCount = getSameFunctCount();
                // With no occurrence the text is returned unchanged.
                if (funcCount != 0)
                    for (int i = 0; i < funcCount; i++) {
                        {
                            Double calcValue = 0.0;
                            // Each pass searches the text as already rewritten.
                            current = TxtResult;
                            String[] locate = getFunctionLocation().split(",");
                            // Parameters come from the call span found in the working text.
                            String[] funcParameters = prepareAndSplit(TxtResult.substring(Integer.valueOf(locate[0]), Integer.valueOf(locate[1])));

                            // FISCCLC uses its first three parameters: prefix, SPECODE field
                            // number and mode.
                            if (funcName.toUpperCase().equals("FISCCLC"))
                                calcValue = new FiscclcClass().Fiscclc(funcParameters[0], Integer.valueOf(funcParameters[1]),
                                        Short.valueOf(funcParameters[2]));

                            // FICLC uses the prefix and the third parameter as the mode.
                            if (funcName.toUpperCase().equals("FICLC"))
                                calcValue = new FiclcClass().Ficlc(funcParameters[0], Short.valueOf(funcParameters[2]));

                            else if (funcName.toUpperCase().equals("DIV")) {
                                try {
                                    // DIV parameters must be numbers; a failure leaves 0.0 in the
                                    // text.
                                    calcValue = div(Double.valueOf(funcParameters[0]), Double.valueOf(funcParameters[1]));
                                } catch (Exception ignore) {
                                }
                            }
                            // Each pass locates the first call still left in the working text and
                            // substitutes only that call with its value.
                            TxtResult = TxtResult.substring(0, Integer.valueOf(locate[0])) + String.valueOf(calcValue) + TxtResult.substring(Integer.valueOf(locate[1]));
                        }
                    }
                // The rewritten text, ready for Expression or Double parsing.
                return TxtResult;
            }

        }.Result();

    }

    /**
     * Tests a campaign condition that names a variable defined as an _SQLINFO call. It returns
     * true only when the queried field equals the text after '=' in the condition. Example: a
     * condition V1="X" needs the query to return "X".
     */
    private boolean sqlinfoFunc(Integer Stokref, String Kosul, String Variabledefs1) {


        String defValue = null;
        try {
            // The expected value is the part after the first '=' with quotes removed; a missing
            // '=' leaves null, and the method then returns false.
            defValue = Kosul.split("=")[1].replace("\"", "");
        } catch (Exception ignore) {
        }

        // Parses the definition and runs one SELECT for the line's item.
        class sqlinfo {
            public String getFieldValue() {
                // The definition loses "_SQLINFO", parentheses and quotes, then splits on commas
                // into field, table and where parts.
                String[] values = Variabledefs1.replace("_SQLINFO", "").replace("(", "").replace(")", "")
                        .replace("\"", "").split(",");

                // Field name, and table name after the last '_'.
                String fieldName = values[0];
                // Example: a table part "X_ITEMS" gives "ITEMS".
                String tableName = values[1].substring(values[1].lastIndexOf('_') + 1);

                String where = "";

                // Only a where part containing P101 is used; P101 becomes the item code with
                // quotes doubled, and '+' signs are dropped.
                if (values[2].contains("P101")) {
                    String tmpCode = TransferService.databaseadapter.getStringValue("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(Stokref)});
                    where = values[2].replace("+", "").replace("P101", tmpCode.replace("'", "''"));
                }

                String retvalue = null;

                try {
                    // An empty part skips the query and returns null.
                    if (!fieldName.isEmpty() && !tableName.isEmpty() && !where.isEmpty()) {
                        // The first row's field is read as text.
                        Cursor tmpcursor = TransferService.databaseadapter.getCursor("SELECT " + fieldName + " FROM " + tableName + " WHERE " + where);


                        // No row leaves null.
                        if (tmpcursor.moveToFirst())
                            retvalue = tmpcursor.getString(tmpcursor.getColumnIndex(fieldName));

                        if (tmpcursor != null) tmpcursor.close();
                    }
                } catch (Exception ignore) {
                }

                return retvalue;
            }
        }

        // Null never equals defValue, so a failed query gives false.
        String getValue = new sqlinfo().getFieldValue();

        // Requires a non-null expected value that equals the queried one.
        return defValue != null && defValue.equals(getValue);
    }

    //endregion

    private void kampanya() {
        // Starts by removing earlier campaign lines and references, so running campaigns again
        // does not stack them.
        kampanyaTemizle();

        // Stays null when building the query fails, and then no campaign is applied.
        Cursor cmpTablo = null;
        Boolean kampanyaUygulandi = false;
        String chSpecode = "";
        String chSpecode2 = "";
        String chSpecode3 = "";
        String chSpecode4 = "";
        String chSpecode5 = "";
        String proCyphcode = "";
        String proDate ="";
        // Header TRCODE and DATE_ are copied onto every campaign line inserted below.
        Integer proTrcode=0;

        // Read once here and reused for all inserted lines.
        Cursor doc_cursor_head = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
        if (doc_cursor_head.moveToFirst()) {
            proTrcode=doc_cursor_head.getInt(doc_cursor_head.getColumnIndex("TRCODE"));
            proDate=doc_cursor_head.getString(doc_cursor_head.getColumnIndex("DATE_"));
        }
        if (doc_cursor_head != null) doc_cursor_head.close();

        // Customer code, five special codes and the cypher code filter the campaign cards; the
        // cypher code is also used to price free items.
        try {
            HashMap tmpClcard = TransferService.databaseadapter.getHash("SELECT * FROM CLCARD WHERE LOGICALREF=" + String.valueOf(clcard_logicalref));
            // Trimmed values are escaped with sqlEscapeString before going into the query.
            String tmpClientCode = tmpClcard.get("CODE").toString().trim();

            chSpecode = tmpClcard.get("SPECODE").toString().trim();
            chSpecode2 = tmpClcard.get("SPECODE2").toString().trim();
            chSpecode3 = tmpClcard.get("SPECODE3").toString().trim();
            chSpecode4 = tmpClcard.get("SPECODE4").toString().trim();
            chSpecode5 = tmpClcard.get("SPECODE5").toString().trim();
            // The cypher code is kept in proCyphcode for getPriceInfo later.
            String tmpCyphcode = tmpClcard.get("CYPHCODE").toString().trim();
            proCyphcode = tmpCyphcode;

            // Today at midnight, compared as text with BEGDATE and ENDDATE.
            String datetime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";

            String tmpAddQuery = "";
            // Selects lines of active cards (ACTIVE=0, CARDTYPE 2) dated today whose customer
            // code, special codes and cypher code match the card patterns, with '*' turned into
            // '%'. A line qualifies when APPLYTYPE is 1, or APPLYTYPE is 0 and its item pattern
            // matches an item in this document.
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

            // Each item code adds a "code LIKE pattern OR" clause.
            try {
                Cursor tmpLines = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?", new String[]{String.valueOf(ficheref)});
                if (tmpLines.moveToFirst()) {

                    do {
                        String tmpCode = TransferService.databaseadapter.getStringValue("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(tmpLines.getString(tmpLines.getColumnIndex("STOCKREF")))});
                        // Each code is escaped and compared with CONDITEMCODE, with '*' turned
                        // into '%'.
                        tmpAddQuery = tmpAddQuery + DatabaseUtils.sqlEscapeString(String.valueOf(tmpCode)) + " LIKE REPLACE(CAMPLINE.CONDITEMCODE, '*', '%') OR ";
                    }
                    while (tmpLines.moveToNext());
                }
                tmpLines.close();
            } catch (Exception e) {
            }
            // Drops the trailing "OR ". With no item lines, lastIndexOf gives -1, substring
            // throws, the outer catch skips the query and no campaign applies.
            tmpQuery = tmpQuery + tmpAddQuery.substring(0, tmpAddQuery.lastIndexOf("OR"));
            tmpQuery = tmpQuery + " ))) ";
            // Ordered by priority group, then priority.
            tmpQuery = tmpQuery + "ORDER BY CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY";

            // The campaign cursor is reused for every item line.
            cmpTablo = TransferService.databaseadapter.getCursor(tmpQuery);
        }

        catch (Exception e){}

        //Kampanyalar
        if (cmpTablo != null)
        {
            // Declared outside the try so the catch can close it.
            Cursor tmpLines = null;
            try {
                // Item lines (0 and 5) are matched one by one against every campaign row.
                tmpLines=TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(),"LINETYPE IN (0,5) AND "+new tableInfo(doc).getWherename()+"=?",new String[]{String.valueOf(ficheref)});
                if (tmpLines.moveToFirst()) {
                    do {
                        // Code and special codes 1 to 5 of the line's item.
                        HashMap tmpItems = TransferService.databaseadapter.getHash("SELECT * FROM ITEMS WHERE LOGICALREF=" + String.valueOf(tmpLines.getInt(tmpLines.getColumnIndex("STOCKREF"))));
                        String myName = tmpItems.get("CODE").toString().trim();
                        String mySpeCode = tmpItems.get("SPECODE").toString().trim();
                        String mySpeCode2 = tmpItems.get("SPECODE2").toString().trim();
                        String mySpeCode3 = tmpItems.get("SPECODE3").toString().trim();
                        String mySpeCode4 = tmpItems.get("SPECODE4").toString().trim();
                        String mySpeCode5 = tmpItems.get("SPECODE5").toString().trim();

                        // Bir kalemin aldığı kampanyaları burada tutuyoruz..
                        TreeMap<String, Integer> openWith = new TreeMap<>();

                        // The campaign cursor is rewound for each item line.
                        cmpTablo.moveToFirst();
                        do {
                            // The item code must start with CONDITEMCODE minus '*'.
                            if (myName.startsWith(cmpTablo.getString(cmpTablo.getColumnIndex("CONDITEMCODE")).replace("*", ""))){
                                // Only discount lines (LINETYPE 1) applied per item (APPLYTYPE 0)
                                // are handled in this loop.
                                if (cmpTablo.getShort(cmpTablo.getColumnIndex("LINETYPE")) == 1 && cmpTablo.getShort(cmpTablo.getColumnIndex("APPLYTYPE")) == 0) {

                                    // Set by whichever of the tests below decide last.
                                    Boolean ekle = false;
                                    String tmpCondition = cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")).toString();
                                    // The plain conditions "P1", "P2" and "2" always qualify.
                                    if (tmpCondition.equals("P1") || tmpCondition.equals("P2"))
                                        ekle = true;

                                    if (tmpCondition.equals("2")) ekle = true;

                                    //ÖzelKod
                                    if (tmpCondition.contains("P114") || tmpCondition.contains("P118") || tmpCondition.contains("P119") || tmpCondition.contains("P120") || tmpCondition.contains("P121")) {
                                        // P114 and P118 to P121 compare the item's special codes 1
                                        // to 5 after dropping the code and quotes. Example:
                                        // P114="K1" qualifies an item whose SPECODE is K1.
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

                                        // P122 to P126 pick one of the customer's special codes;
                                        // the first code present wins.
                                        String fnName = "";
                                        String tSpecode = "";
                                        // Each code selects its customer special code: P122 the
                                        // first through P126 the fifth.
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

                                        // The code and quotes are removed from a copy, then "=" or
                                        // "<>" is tested.
                                        String tmp = tmpCondition;
                                        if (tmp.contains(fnName)) {
                                            tmp = tmp.replace(fnName, "").replace("\"", "");

                                            // Example: P122="K1" qualifies customer code K1;
                                            // P122<>"K1" gives "<>K1" without '=', so it qualifies
                                            // anything except K1.
                                            ekle = tmp.contains("=") ? tmp.replace("=", "").equals(tSpecode) : !tmp.replace("<>", "").equals(tSpecode);
                                        }
                                    }

                                    // Discount percent is the formula with P1 to P4 as 1, times
                                    // 100.
                                    double Discper = Utils.eval(cmpTablo.getString(cmpTablo.getColumnIndex("FORMULA")).toString().replace("P1", "1").replace("P2", "1").replace("P3", "1").replace("P4", "1")) * 100;

                                    // FICLC conditions are rewritten with sums, and '&' and '|'
                                    // become '&&' and '||' for Expression; a result above 0
                                    // qualifies.
                                    if (cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")).toUpperCase().contains("FICLC")) {
                                        // The condition text gets the line sums before evaluation.
                                        String tmp = FindAndReplaceFunction("FICLC", cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION"))).replace("&", "&&").replace("|", "||");
                                        try {
                                            // An evaluation error leaves ekle as the earlier tests
                                            // set it.
                                            ekle = new Expression(tmp).eval().doubleValue() > 0;
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Conditions with V1 are decided only by sqlinfoFunc,
                                    // overriding the earlier tests.
                                    if (cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")).toUpperCase().contains("V1")) {
                                        // The line's item and the card's VARIABLEDEFS1 go to the
                                        // SQL test.
                                        ekle = sqlinfoFunc(tmpLines.getInt(tmpLines.getColumnIndex("STOCKREF")), cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")), cmpTablo.getString(cmpTablo.getColumnIndex("VARIABLEDEFS1")));
                                    }

                                    // A qualifying campaign with a non-zero discount inserts a
                                    // discount line under the item.
                                    if (Discper != 0 && ekle) {
                                        // The first CAMPCARDREF per campaign code is kept for the
                                        // item's reference slots.
                                        if (!openWith.containsKey(cmpTablo.getString(cmpTablo.getColumnIndex("CODE")).toString().trim()))
                                            openWith.put(cmpTablo.getString(cmpTablo.getColumnIndex("CODE")).toString().trim(), cmpTablo.getInt(cmpTablo.getColumnIndex("CAMPCARDREF")));

                                        // The insert position follows the item's last campaign or
                                        // condition line, or the item itself.
                                        Short tmpCmpLastNumber=TransferService.databaseadapter.StockForCmpLineMax(doc,tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")));

                                        Short tmpCurrentLinenr= (short) 0;
                                        // 0 means no earlier child line.
                                        if (tmpCmpLastNumber==0)
                                        {
                                            tmpCurrentLinenr=TransferService.databaseadapter.getShortValue(new tableInfo(doc).getLineName(),new tableInfo(doc).getLineNoName(),"LOGICALREF=?",new String[]{String.valueOf(tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")))});
                                        }
                                        else
                                            tmpCurrentLinenr=tmpCmpLastNumber;

                                        // Called with the position and 1 before the new line takes
                                        // number + 1.
                                        TransferService.databaseadapter.satirlariYenidenNumarala(doc,tmpCurrentLinenr, 1);

                                        try {
                                            JSONObject valInsUp = new JSONObject();
                                            // STOCKREF 0 with calctype 1 is shown as "İndirim" by
                                            // the adapter.
                                            valInsUp.put("STOCKREF", 0);
                                            // Calctype 1 marks a percent discount line from a
                                            // campaign.
                                            valInsUp.put("CALCTYPE", (short) 1);
                                            valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                                            valInsUp.put(new tableInfo(doc).getLineNoName(), ++tmpCurrentLinenr);
                                            valInsUp.put("LINETYPE", (short)2);
                                            valInsUp.put("TRCODE", proTrcode);
                                            valInsUp.put("DATE_", proDate);
                                            valInsUp.put("DISCPER",Discper);
                                            // The discount line is tied to its item line.
                                            valInsUp.put("PARENTLNREF", tmpLines.getInt(tmpLines.getColumnIndex("LOGICALREF")));
                                            // CAMPAIGNREFS1 and CMPGLINEREF mark the line for
                                            // kampanyaTemizle.
                                            valInsUp.put("CAMPAIGNREFS1", cmpTablo.getInt(cmpTablo.getColumnIndex("CAMPCARDREF")));
                                            // CMPGLINEREF holds the campaign line's LOGICALREF.
                                            valInsUp.put("CMPGLINEREF", cmpTablo.getInt(cmpTablo.getColumnIndex("LOGICALREF")));
                                            TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(),valInsUp);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Turns on the final message.
                                        kampanyaUygulandi=true;
                                    }
                                }
                            }

                        } while (cmpTablo.moveToNext());

                        // The item line's CAMPAIGNREFS1, 2 and so on get the kept references, in
                        // sorted order of campaign code.
                        if (!openWith.isEmpty()) {
                            Short say = 1;
                            String key;
                            ContentValues valUp = new ContentValues();
                            // TreeMap keys come in ascending order, so slot 1 holds the lowest
                            // code.
                            for (Iterator<String> iter = openWith.keySet().iterator(); iter.hasNext(); ) {
                                key = iter.next();
                                valUp.put("CAMPAIGNREFS" + say, openWith.get(key));
                                say++;
                            }
                            // The item line is updated by its LOGICALREF.
                            TransferService.databaseadapter.update(new tableInfo(doc).getLineName(),valUp,"LOGICALREF=?",new String[]{String.valueOf(tmpLines.getString(tmpLines.getColumnIndex("LOGICALREF")))});
                        }

                    } while (tmpLines.moveToNext());
                }
                // Closed before the free-item loop.
                if(tmpLines!=null)tmpLines.close();

                //ücretsiz kalem kampanyalarının uygulanması
                cmpTablo.moveToFirst();
                // Free-item campaigns: LINETYPE 3 and APPLYTYPE 1 lines whose condition has
                // FISCCLC.
                do {
                    // All three tests must hold for a row to be handled.
                    if (cmpTablo.getShort(cmpTablo.getColumnIndex("LINETYPE"))==3 && cmpTablo.getShort(cmpTablo.getColumnIndex("APPLYTYPE"))==1 && cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION")).toUpperCase().contains("FISCCLC")) {
                        // The condition is rewritten with special-code sums, and '&' and '|' are
                        // doubled for Expression.
                        String tmp = FindAndReplaceFunction("FISCCLC", cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION"))).replace("&", "&&").replace("|", "||");
                        boolean conditionProvided = false;
                        try {
                            // A positive result means the condition is met; an exception leaves it
                            // false.
                            if (new Expression(tmp).eval().doubleValue() > 0) {
                                conditionProvided = true;
                            } else {
                                conditionProvided = false;
                            }
                        } catch (Exception e) { }
                        // Only a met condition computes the free quantity.
                        if(conditionProvided){
                            // The formula's FISCCLC calls are replaced first, then its DIV calls.
                            tmp=FindAndReplaceFunction("FISCCLC", cmpTablo.getString(cmpTablo.getColumnIndex("FORMULA")));
                            // Example: DIV(FISCCLC("A*",1,2),10) with 25 units becomes
                            // "DIV(25.0,10)", which gives 2.0.
                            double yuvarlama=Double.valueOf(FindAndReplaceFunction("DIV", tmp));

                            // A zero quantity inserts nothing.
                            if(yuvarlama!=0){
                                String text = cmpTablo.getString(cmpTablo.getColumnIndex("CONDITION"));

                                // The special-code prefix is the first parameter of the first
                                // FISCCLC call in the condition.
                                String SpecodeValue=new Object() {

                                    // Same span rule as FindAndReplaceFunction: from FISCCLC to
                                    // the first ')'.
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

                                    // Drops up to '(', then ')' and quotes, then splits on commas.
                                    String[] prepareAndSplit(String value){
                                        value=value.substring(value.indexOf('(')+1);
                                        value=value.replace(")","");
                                        value=value.replace("\"","");
                                        return value.split(",");
                                    }

                                    // Returns the prefix, with any '*' kept.
                                    String getSpecode(){
                                        String f_location[]=getFunctionLocation().split(",");
                                        String f_parameters[]=prepareAndSplit(text.substring(Integer.valueOf(f_location[0]),Integer.valueOf(f_location[1])));
                                        return f_parameters[0];
                                    }
                                }.getSpecode();

                                // Item lines whose SPECODE starts with the prefix get this
                                // campaign in their first empty CAMPAIGNREFS slot; with all five
                                // slots full, the line is left unchanged.
                                new Object(){
                                    // The lines are re-read from the table, so references written
                                    // above are visible.
                                    void setCampaign(String specodeValue,Integer CampaignId){
                                        try {
                                            Cursor getLinesForCampaign = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(), "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?", new String[]{String.valueOf(ficheref)});
                                            if (getLinesForCampaign.moveToFirst()) {
                                                do {
                                                    String getItemSpeCode = TransferService.databaseadapter.getStringValue("ITEMS", "SPECODE", "LOGICALREF=?", new String[]{String.valueOf(getLinesForCampaign.getInt(getLinesForCampaign.getColumnIndex("STOCKREF")))});

                                                    // Compared with the prefix as is, so a '*' in it
                                                    // must appear in the item code too.
                                                    if (getItemSpeCode.startsWith(specodeValue)) {
                                                        // Slots are tried from 1 to 5.
                                                        Integer say = 1;
                                                        do {
                                                            // 0 means the slot is empty.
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

                                // The free line goes at the end, after the highest number.
                                Short tmpLastNumber=TransferService.databaseadapter.getMaxRecord(doc,ficheref);
                                // Called with the highest number and 1 before the free line takes
                                // the next number.
                                TransferService.databaseadapter.satirlariYenidenNumarala(doc,tmpLastNumber, 1);

                                try {
                                    JSONObject valInsUp = new JSONObject();
                                    // The free item comes from the campaign line's ITEMREF.
                                    valInsUp.put("STOCKREF", cmpTablo.getInt(cmpTablo.getColumnIndex("ITEMREF")));
                                    valInsUp.put("CALCTYPE", (short) 1);
                                    valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                                    valInsUp.put(new tableInfo(doc).getLineNoName(), ++tmpLastNumber);
                                    // LINETYPE 1 rows are painted yellow by the adapter and offer
                                    // "Alternatif Ürün Seç".
                                    valInsUp.put("LINETYPE", (short)1);
                                    // GLOBTRANS 1 makes gnlUygulanmis non-zero, so adding items is
                                    // blocked until campaigns are cleared.
                                    valInsUp.put("GLOBTRANS", (short)1);
                                    valInsUp.put("TRCODE", proTrcode);
                                    valInsUp.put("DATE_", proDate);
                                    // A 100 percent discount makes the line free.
                                    valInsUp.put("DISCPER",100);
                                    // The amount is the floored quantity from DIV.
                                    valInsUp.put("AMOUNT",yuvarlama);

                                    Double fiyat=0.00;
                                    try {
                                        // Price is the first space-separated token of getPriceInfo
                                        // for the item and cypher code; text that does not parse
                                        // leaves 0.
                                        fiyat = Double.parseDouble(TransferService.databaseadapter.getPriceInfo(cmpTablo.getInt(cmpTablo.getColumnIndex("ITEMREF")), proCyphcode).split(" ")[0]);
                                    }catch (Exception e){}

                                    valInsUp.put("PRICE",fiyat);
                                    // TOTAL is price times quantity, before the discount.
                                    valInsUp.put("TOTAL",fiyat*yuvarlama);

                                    valInsUp.put("LINENET", 10);
                                    // Unit set and unit come from the campaign line; UINFO1 and
                                    // UINFO2 are both 1.
                                    valInsUp.put("USREF", cmpTablo.getInt(cmpTablo.getColumnIndex("USREF")));
                                    valInsUp.put("UOMREF", cmpTablo.getInt(cmpTablo.getColumnIndex("UOMREF")));
                                    valInsUp.put("UINFO1", (short)1);
                                    valInsUp.put("UINFO2", (short)1);
                                    // The campaign references let kampanyaTemizle remove this
                                    // line.
                                    valInsUp.put("CAMPAIGNREFS1", cmpTablo.getInt(cmpTablo.getColumnIndex("CAMPCARDREF")));
                                    valInsUp.put("CMPGLINEREF", cmpTablo.getInt(cmpTablo.getColumnIndex("LOGICALREF")));

                                    TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(),valInsUp);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Turns on the final message.
                                kampanyaUygulandi=true;
                            }
                        }
                    }
                }while (cmpTablo.moveToNext());
            }catch (Exception e){
                // Any error in the loops is logged, and the lines cursor is closed.
                Log.e("Hata", "Kampanya " + e.getMessage());
                if (tmpLines != null) tmpLines.close();
            }
        }
        // The campaign cursor is closed on every path.
        if(cmpTablo!=null) cmpTablo.close();

        // The message appears only when a line was added.
        if(kampanyaUygulandi){
            Utils.makeText(this,"Kampanya Uygulandı !..");
        }

        // Always refreshes, since kampanyaTemizle may have removed lines.
        onRestart();
    }

	/**
	 * Compares this document's lines with the waiting order lines in ORFLINE_TEMPS and lists the
	 * differences. Order lines with no document line become "Karşılanmamış"; unlinked lines become
	 * "Sipariş Dışı"; linked lines above or below the waiting quantity become "Fazla" or "Eksik".
	 * An empty list passes; otherwise a dialog decides.
	 */
	private void kontrolluMalKabulCikisVoid() {
		// Starts empty on each save.
		kontrolluMalGirCik.clear();
		// Every ORFLINE_TEMPS row is checked, whichever order it belongs to.
		Cursor rr1 = TransferService.databaseadapter.getCursor("SELECT * FROM ORFLINE_TEMPS");
		if (rr1.moveToFirst()) {
			do {
				// No STLINE of this document with the same item makes the row unmet.
				if (TransferService.databaseadapter.getIntValue("STLINE", "LOGICALREF",
						new tableInfo(doc).getWherename() + "=? AND STOCKREF=?",
						new String[]{String.valueOf(ficheref), String.valueOf(rr1.getInt(rr1.getColumnIndex("STOCKREF")))}) == 0) {
					// Entered quantity 0, waiting quantity, and a detail text with the waiting
					// amount.
					kontrolluMalGirCik.add(new KontrolluMalGirCik(rr1.getString(rr1.getColumnIndex("CODE")),
							rr1.getString(rr1.getColumnIndex("NAME")), (double) 0,
							rr1.getDouble(rr1.getColumnIndex("WAIT")), rr1.getDouble(rr1.getColumnIndex("WAIT")) + " Karşılanmamış"));
				}
			} while (rr1.moveToNext());
		}

		if (rr1 != null) rr1.close();

		// Only item lines (LINETYPE 0) of this document are compared.
		Cursor rows = TransferService.databaseadapter.getRecords("STLINE", new tableInfo(doc).getWherename()
				+ "=? AND LINETYPE=0", new String[]{String.valueOf(ficheref)});
		if (rows.moveToFirst()) {

			do {
				boolean karsipvarmi = false;
				boolean stokvarmi = false;
				// A line is linked when ORFLINE_TEMPS has a row with its STOCKREF and ORDTRANSREF
				// as LOGICALREF.
				if (TransferService.databaseadapter.getIntValue("ORFLINE_TEMPS", "LOGICALREF", "STOCKREF=?" +
						" AND LOGICALREF=?", new String[]{String.valueOf(rows.getInt(rows.getColumnIndex("STOCKREF"))),
						String.valueOf(rows.getInt(rows.getColumnIndex("ORDTRANSREF")))}) != 0)
					stokvarmi = true;
				// Both flags always hold the same value, so exactly one of the two branches below
				// runs.
				karsipvarmi = stokvarmi;
				class itemsSelect {
					public HashMap getItem(Integer ItemId) {
						HashMap tmpItems = TransferService.databaseadapter.getHash("SELECT * FROM ITEMS WHERE LOGICALREF="
								+ ItemId);
						return tmpItems;
					}
				}
				// Item code and name for the list.
				HashMap tmpMap = new itemsSelect().getItem(rows.getInt(rows.getColumnIndex("STOCKREF")));

				// Unlinked line: the whole amount is outside any order.
				if (!karsipvarmi && !stokvarmi) {
					kontrolluMalGirCik.add(new KontrolluMalGirCik(tmpMap.get("CODE").toString().trim(),
							tmpMap.get("NAME").toString().trim(),
							rows.getDouble(rows.getColumnIndex("AMOUNT")), (double) 0, rows.getDouble(rows.getColumnIndex("AMOUNT")) + " Sipariş Dışı"));
				}

				// Linked line: compare with the waiting quantity.
				if (karsipvarmi && stokvarmi) {
					Double tmpWait = TransferService.databaseadapter.getDoubleValue("ORFLINE_TEMPS", "WAIT",
							"STOCKREF=? AND LOGICALREF=?",
							new String[]{String.valueOf(rows.getInt(rows.getColumnIndex("STOCKREF"))),
									String.valueOf(rows.getInt(rows.getColumnIndex("ORDTRANSREF")))});

					// Example: waiting 10 and amount 12 give "2.0 Fazla".
					if (rows.getDouble(rows.getColumnIndex("AMOUNT")) > tmpWait) {
						kontrolluMalGirCik.add(new KontrolluMalGirCik(tmpMap.get("CODE").toString().trim(),
								tmpMap.get("NAME").toString().trim(),
								rows.getDouble(rows.getColumnIndex("AMOUNT")), tmpWait,
								rows.getDouble(rows.getColumnIndex("AMOUNT")) - tmpWait + " Fazla"));
					}
					// Example: waiting 10 and amount 7 give "3.0 Eksik". Equal amounts add
					// nothing.
					if (rows.getDouble(rows.getColumnIndex("AMOUNT")) < tmpWait) {
						kontrolluMalGirCik.add(new KontrolluMalGirCik(tmpMap.get("CODE").toString().trim(),
								tmpMap.get("NAME").toString().trim(),
								rows.getDouble(rows.getColumnIndex("AMOUNT")), tmpWait,
								tmpWait - rows.getDouble(rows.getColumnIndex("AMOUNT")) + " Eksik"));
					}
				}
			} while (rows.moveToNext());
		}
		if (rows != null) rows.close();
		// No differences: passes, and the gonder call at the end of docSave continues.
		if (kontrolluMalGirCik.size() == 0) {
			KontrolluMalTamam = true;
		} else {
			// Shows the differences in a scrolling table; "Kaydet" decides whether saving may go
			// on.
			class viewMessages {
				public void view() {

					AlertDialog.Builder builder = new AlertDialog.Builder(OrderEnterActivity.this);

					builder.setTitle("Eksik, fazla veya Sipariş Dışı");

					// Vertical and horizontal scroll views let the wide table fit the screen.
					ScrollView v_view = new ScrollView(OrderEnterActivity.this);
					HorizontalScrollView h_view = new HorizontalScrollView(OrderEnterActivity.this);

					TableLayout ll = new TableLayout(OrderEnterActivity.this);
					TableRow row = new TableRow(OrderEnterActivity.this);

					row.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
					row.setBackgroundColor(Color.LTGRAY);

					TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1);

					final TextView tvId = new TextView(OrderEnterActivity.this);
					tvId.setText("Kodu ");
					tvId.setTextColor(Color.WHITE);
					tvId.setLayoutParams(rowLayoutParams);
					row.addView(tvId);

					final TextView tvId1 = new TextView(OrderEnterActivity.this);
					tvId1.setText("Aciklama ");
					tvId1.setTextColor(Color.WHITE);
					tvId1.setLayoutParams(rowLayoutParams);
					row.addView(tvId1);

					final TextView tvId2 = new TextView(OrderEnterActivity.this);
					tvId2.setText("GirMiktar ");
					tvId2.setTextColor(Color.WHITE);
					tvId2.setLayoutParams(rowLayoutParams);
					row.addView(tvId2);

					final TextView tvId3 = new TextView(OrderEnterActivity.this);
					tvId3.setText("SipMiktar ");
					tvId3.setTextColor(Color.WHITE);
					tvId3.setLayoutParams(rowLayoutParams);
					row.addView(tvId3);

					final TextView tvId4 = new TextView(OrderEnterActivity.this);
					tvId4.setText("Detay ");
					tvId4.setTextColor(Color.WHITE);
					tvId4.setLayoutParams(rowLayoutParams);
					row.addView(tvId4);

					ll.addView(row);
					// Rows alternate between dark grey and black.
					int rowColor = Color.BLACK;
					for (KontrolluMalGirCik malGirCik : kontrolluMalGirCik) {
						TableRow row1 = new TableRow(OrderEnterActivity.this);
						// Flips colour for each row.
						if (rowColor == Color.BLACK) {
							rowColor = Color.DKGRAY;
							row1.setBackgroundColor(Color.DKGRAY);
						} else {
							rowColor = Color.BLACK;
							row1.setBackgroundColor(Color.BLACK);
						}

						final TextView tvId5 = new TextView(OrderEnterActivity.this);
						tvId5.setText(malGirCik.Kodu + " ");
						tvId5.setTextColor(Color.WHITE);
						tvId5.setLayoutParams(rowLayoutParams);
						row1.addView(tvId5);

						final TextView tvId6 = new TextView(OrderEnterActivity.this);
						tvId6.setText(malGirCik.Aciklama + " ");
						tvId6.setTextColor(Color.WHITE);
						tvId6.setLayoutParams(rowLayoutParams);
						row1.addView(tvId6);

						final TextView tvId7 = new TextView(OrderEnterActivity.this);
						tvId7.setText(malGirCik.GirMiktar + " ");
						tvId7.setTextColor(Color.WHITE);
						tvId7.setLayoutParams(rowLayoutParams);
						row1.addView(tvId7);

						final TextView tvId8 = new TextView(OrderEnterActivity.this);
						tvId8.setText(malGirCik.SipMiktar + " ");
						tvId8.setTextColor(Color.WHITE);
						tvId8.setLayoutParams(rowLayoutParams);
						row1.addView(tvId8);

						final TextView tvId9 = new TextView(OrderEnterActivity.this);
						tvId9.setText(malGirCik.Detay + " ");
						tvId9.setTextColor(Color.WHITE);
						tvId9.setLayoutParams(rowLayoutParams);
						row1.addView(tvId9);

						ll.addView(row1);
					}
					h_view.addView(ll);
					v_view.addView(h_view);
					builder.setView(v_view);

					// "Kaydet" deletes zero-amount item lines, refreshes, and if lines remain
					// applies the rule in work value 62 before calling gonder.
					builder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Zero-amount lines of this document are removed by LOGICALREF.
							Cursor rows = TransferService.databaseadapter.getRecords("STLINE", new tableInfo(doc).getWherename()
									+ "=? AND AMOUNT=0 AND LINETYPE=0", new String[]{String.valueOf(ficheref)});
							if (rows.moveToFirst()) {
								do {
									TransferService.databaseadapter.execSQL("DELETE FROM STLINE WHERE LOGICALREF="
											+ rows.getInt(rows.getColumnIndex("LOGICALREF")) + " AND " +
											new tableInfo(doc).getWherename() + "=" + String.valueOf(ficheref));
								} while (rows.moveToNext());
							}
							if (rows != null) rows.close();
							// Refresh so totals exclude the deleted lines.
							OrderEnterActivity.this.onRestart();
							// A document left empty stops here without calling gonder.
							Short tmpMaxValue = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
							if (tmpMaxValue != 0) {

								KontrolluMalTamam = false;

								// Work value 62: empty or "0" allows saving, "1" blocks it, "2"
								// blocks only on "Sipariş Dışı" or "Fazla". Any other value keeps
								// the block set just above.
								String tmpKmkCheck = TransferService.databaseadapter.getWorkValue(62);
								// Empty and "0" both allow saving.
								if (tmpKmkCheck.length() == 0 || tmpKmkCheck.equals("0")) {
									KontrolluMalTamam = true;
								}

								// "1" always blocks.
								if (tmpKmkCheck.equals("1")) {
									KontrolluMalTamam = false;
								}
								// "2" blocks only on lines outside the order or above it;
								// shortages are allowed.
								if (tmpKmkCheck.equals("2")) {
									KontrolluMalTamam = true;

									// The list built before the deletions is checked.
									for (KontrolluMalGirCik malGirCik : kontrolluMalGirCik) {
										if (malGirCik.Detay.contains("Sipariş Dışı") || malGirCik.Detay.contains("Fazla")) {
											KontrolluMalTamam = false;
											break;
										}
									}
								}
								if (!KontrolluMalTamam) {
									Utils.makeText(OrderEnterActivity.this, "Sipariş Dışı veya Fazla işlem var, kayıt edilemez.");
								}
								// gonder checks KontrolluMalTamam again along with the other
								// flags.
								OrderEnterActivity.this.gonder();
							} //end if
						}
					});

					builder.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			// The dialog is shown, and the save continues only through its button.
			new viewMessages().view();
		}
	}
	/**
	 * Asks the server how many placed-zero INVOICE transfers with trcode 7 or 8 exist for this
	 * device. A count of 0 passes the check and calls gonder. A failed query or a non-zero count
	 * leaves the check unpassed, so the save stops.
	 */
	private void  islenmemisBelgekontrol() {
		// Empty documents skip the remote call.
		Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
		if (kaylineno_ > 0) {

			// BS_DEFINITION tablosundaki MACADDRS alanından değer okunur...
			String macAdrss =	TransferService.databaseadapter.getStringValue("BS_DEFINITION","MACADDRS","",null).trim();

			// The device id comes from MACADDRS with quotes doubled.
			String sqltext = "SELECT COUNT(*) ROWCOUNTS FROM POSDB.dbo.BS_TERMINAL_TRANSFER WITH (NOLOCK) WHERE " +
					"MACHINEID='"+macAdrss.replace("'", "''")+"' AND TABLENAME='INVOICE' AND TRCODE IN (7,8) AND PLACED=0";
			// MyTask runs the query and stores the result in the local table TEMP_PLACED.
			MyTask mytask = new MyTask(this, sqltext, "TEMP_PLACED", true);
			mytask.execute();
			// The listener is attached after execute; the result arrives through
			// setMyTaskComplete.
			mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
				@Override
				public void setMyTaskComplete(boolean message) {
					if (message) {
						// The count is read from the local copy.
						Integer rowCounts = TransferService.databaseadapter.getIntValue("TEMP_PLACED", "ROWCOUNTS", "", null);
						// Zero unplaced documents passes the check.
						if (rowCounts == 0) {
							belgeKontrolTamam =true;
							OrderEnterActivity.this.gonder();
						} else
							Utils.makeText(OrderEnterActivity.this, "İşlenmemiş belgeler var, Kayıt yapılamaz !.. ");

					}
				}
			});
		}
	}

	/**
	 * Result of MaturityProcess: retvalue true means overdue items were found, and jarr holds the
	 * rows to show.
	 */
	class miniInfo{
		public boolean retvalue;
		public JSONArray jarr;

	}
	/**
	 * Loads the customer's open payment rows from the server into TEMP_PAYTRANS and lets
	 * MaturityProcess judge them. A pass sets vadeKontrolTamam and calls gonder; otherwise the
	 * overdue rows are shown and saving stops.
	 */
	private void vadeKontrol(){
		// Column layout shared by MaturityProcess and OverdueDetailView.
		List<columInfo> columInfos = new ArrayList<columInfo>();
		columInfos.add(new columInfo("Vade Tarihi", "col1", 120, false, ""));
		columInfos.add(new columInfo("İşlem Tarihi", "col2", 120, false, ""));
		columInfos.add(new columInfo("Gün", "col3", 150, false, ""));
		columInfos.add(new columInfo("İşlem Türü", "col4", 130, false, ""));
		columInfos.add(new columInfo("Tutar", "col5", 130, true, ""));
		columInfos.add(new columInfo("Bakiye", "col6", 220, true, ""));
		columInfos.add(new columInfo("Açıklama", "col7", 220, false, ""));

		// Empty documents skip the check.
		Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
		if (kaylineno_ > 0) {
			// Unpaid, uncancelled, non-cash rows for this customer, ordered by SIGN descending
			// then date.
			String sqltext ="SELECT LOGICALREF, CARDREF, DATE_, MODULENR, SIGN, TRCODE, PROCDATE, TOTAL, TRCURR, TRRATE, " +
					"REPORTRATE,CLOSINGRATE FROM "+
					TransferService.databaseadapter.getFirmDb() +".dbo.LG_FFF_DD_PAYTRANS "+
					"WHERE (CARDREF="+clcard_logicalref+") AND (PAID=0) AND (PAIDINCASH=0) AND (CANCELLED=0) ORDER BY SIGN DESC, DATE_";

			// Results go to the local table TEMP_PAYTRANS.
			MyTask mytask = new MyTask(this, sqltext, "TEMP_PAYTRANS", true);
			mytask.execute();
			mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
				@Override
				public void setMyTaskComplete(boolean message) {
					if (message) {

						// MaturityProcess reads TEMP_PAYTRANS with the column layout.
						miniInfo mInfo= new MaturityProcess(OrderEnterActivity.this, columInfos)
								.getMaturity() ;

						// No overdue items: the check passes.
						if (!mInfo.retvalue){
							vadeKontrolTamam=true;
							OrderEnterActivity.this.gonder();
						}else{
							// The overdue rows are shown in a table view.
							new OverdueDetailView(OrderEnterActivity.this, columInfos)
									.getView(mInfo.jarr) ;

							// Message type 1 gives the old-invoice message; any other value gives
							// the overdue message. vadeGun sets it to 0.
							if ( vadegun.getMsgType()==1)
							{
								Utils.makeText(OrderEnterActivity.this, "Eski tarihli faturalar var, kayıt yapılmaz.");
							}
							else
							{
								Utils.makeText(OrderEnterActivity.this, "Vade aşımı faturalar var, kayıt yapılmaz.");
							}
						}
						mInfo.jarr =null;
					}
				}

			});
		}
	}
	/**
	 * Reads the customer's risk totals from the server into TEMP_CLRNUMS and asks RiskChecker. A
	 * false result passes and calls gonder; true blocks with a message.
	 */
	private void riskkontrol()
	{
		Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
		if (kaylineno_ > 0) {
			// NEWRISKTOTAL is the sum of the three limits minus (RISKTOTAL − ACCRSKBLNCED + order
			// totals), plus ACCRSKBLNCED, with NULL as 0. Example: limits 1000, RISKTOTAL 700,
			// ACCRSKBLNCED 100, orders 200 give 300.
			String sqltext ="SELECT ACCRISKOVER, ORDRISKOVER, ORDRISKOVERSUGG, RISKTOTAL, ORDRISKTOTAL, ORDRISKTOTALSUGG, " +
					"ACCRISKLIMIT, ORDRISKLIMIT, ORDRISKLIMITSUGG," +
					"ISNULL( (" +
					"(ACCRISKLIMIT+ ORDRISKLIMIT+ ORDRISKLIMITSUGG) " +
					"- ( RISKTOTAL-ACCRSKBLNCED + ORDRISKTOTAL+ORDRISKTOTALSUGG) ) " +
					" + ACCRSKBLNCED" +
					", 0) NEWRISKTOTAL" +
					" FROM "+ TransferService.databaseadapter.getFirmDb() +".dbo.LG_FFF_DD_CLRNUMS WITH (NOLOCK) " +
					"WHERE CLCARDREF = "+ clcard_logicalref;

			// Results go to the local table TEMP_CLRNUMS.
			MyTask mytask = new MyTask(this, sqltext, "TEMP_CLRNUMS", true);
			mytask.execute();
			mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
				@Override
				public void setMyTaskComplete(boolean message) {
					if (message) {
						// RiskChecker.sonuc true means the risk is exceeded.
						if (!new RiskChecker(OrderEnterActivity.this).sonuc())
						{
							riskKontrolTamam =true;
							OrderEnterActivity.this.gonder();
						}
						else
							Utils.makeText(OrderEnterActivity.this, "Cari Hesabın riski aşılmıştır, Gönderim yapılamaz !.. ");
					}
				}
			});
		}
	}


    /**
     * Checks stock levels for the document's items in the chosen warehouse. It tries the server
     * first and falls back to local data when the server query fails and the user has right 36.
     * NegStockStopChecker decides; a pass sets negKontrolTamam and calls gonder.
     */
    private void negatifStokKontrol()
    {
        Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
        if (kaylineno_ > 0)
        {
            // Comma list of the items on item lines (0 and 5).
            String stockrefs = "";
            // A one-element array so the listener can read the template.
            String[] sqltext =
                    { "" };
            try
            {
                Cursor NegStock = TransferService.databaseadapter.getRecords(new tableInfo(doc).getLineName(),
                        "LINETYPE IN (0,5) AND " + new tableInfo(doc).getWherename() + "=?",
                        new String[]
                        { String.valueOf(ficheref) });
                if (NegStock.moveToFirst())
                {
                    do
                    {
                        // Each line adds its STOCKREF and a comma; duplicates stay.
                        stockrefs += NegStock.getString(NegStock.getColumnIndex("STOCKREF")) + ",";
                    }
                    while (NegStock.moveToNext());
                }
                NegStock.close();
                // Drops the trailing comma. Example: "5,9," becomes "5,9".
                if (stockrefs.length() > 0)
                {
                    // Runs only when the list is not empty.
                    stockrefs = stockrefs.substring(0, stockrefs.lastIndexOf(','));
                }
            }
            catch (Exception e)
            {

            }

            // No item lines: no query, and the check is not passed.
            if (stockrefs.length() > 0)
            {

                // The warehouse number NR is looked up from ambarId.
                Short ambarNo = TransferService.databaseadapter.getShortValue("L_CAPIWHOUSE", "NR", "LOGICALREF=?",
                        new String[]
                        { String.valueOf(ambarId) });

                // Template with four %s slots: the on-hand expression, then the ITEMS, GNTOTST and
                // INVDEF tables, all joined on item and warehouse number.
                sqltext[0] = "SELECT ITEMS.LOGICALREF STOCKREF, INVDEF.NEGLEVELCTRL, %s FROM %s WITH (NOLOCK) "
                        + "LEFT OUTER JOIN %s WITH (NOLOCK) "
                        + "ON (GNTOTST.STOCKREF=ITEMS.LOGICALREF) AND (GNTOTST.INVENNO=" + ambarNo + ") "
                        + "LEFT OUTER JOIN %s WITH (NOLOCK) "
                        + "ON (INVDEF.ITEMREF=ITEMS.LOGICALREF) AND (INVDEF.INVENNO=" + ambarNo + ") "
                        + "WHERE (INVDEF.ITEMREF IN (" + stockrefs + ")) ";

                // Server form: on hand is ONHAND + TEMPOUT − TEMPIN − RESERVED, with NULL as 0.
                // Example: 10 + 2 − 3 − 4 gives 5.
                String sqlRemote = String.format(sqltext[0],
                        "ISNULL(((GNTOTST.ONHAND + GNTOTST.TEMPOUT)-GNTOTST.TEMPIN)+(GNTOTST.RESERVED * -1),0) ONHAND",
                        TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_ITEMS ITEMS",
                        TransferService.databaseadapter.getFirmDb() + ".dbo.LV_FFF_DD_GNTOTST GNTOTST",
                        TransferService.databaseadapter.getFirmDb() + ".dbo.LG_FFF_INVDEF INVDEF");

                // Results go to the local table TEMP_GNTOTST.
                MyTask mytask = new MyTask(OrderEnterActivity.this, sqlRemote, "TEMP_GNTOTST", true);
                mytask.execute();

                // The outcome arrives asynchronously.
                mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete()
                {

                    @Override
                    public void setMyTaskComplete(boolean message)
                    {
                        if (message)
                        {
                            // NegStockStop on the copied rows; false means no item falls negative.
                            if (!new NegStockStopChecker(OrderEnterActivity.this)
                                    .NegStockStop("SELECT * FROM " + "TEMP_GNTOTST"))
                            {
                                negKontrolTamam = true;
                                gonder();
                            }
                            else
                            {
                                Utils.makeText(OrderEnterActivity.this,
                                        "Negatife düşen Malzemeler var, Gönderim yapılamaz !.. ");
                                // Rows are redrawn after a failed check.
                                lazdapterStandart.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            // Remote query failed: fall back to local stock data if the user is allowed to
                            if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 36, 0))
                            {
                                // Local form: plain ONHAND, local table names, NOLOCK removed and
                                // ISNULL turned into IFNULL for SQLite.
                                String sqlLocal = String
                                        .format(sqltext[0], "ISNULL(GNTOTST.ONHAND,0) ONHAND", "ITEMS", "GNTOTST",
                                                "INVDEF")
                                        .replace("WITH (NOLOCK)", "").replace("ISNULL", "IFNULL");

                                if (!new NegStockStopChecker(OrderEnterActivity.this).NegStockStop(sqlLocal))
                                {
                                    negKontrolTamam = true;
                                    gonder();
                                }
                                else
                                {
                                    Utils.makeText(OrderEnterActivity.this,
                                            "Negatife düşen Malzemeler var, Gönderim yapılamaz !.. ");
                                    lazdapterStandart.notifyDataSetChanged();
                                }
                            }
                            else
                            {
                                // Without the right, the check cannot run offline and the save
                                // stops.
                                Utils.makeText(OrderEnterActivity.this,
                                        "Negatif stok kontrolü zorunludur, cihaz çevrimdışı !.. ");
                            }
                        }

                    }
                });
            }
        }
    }
    /**
     * After a new document is sent with a non-zero net total, creates a payment header for the
     * chosen payment type and opens its screen. The screen gets the invoice total and reference.
     */
    private void anotherActivityOpen()
    {
        TextView etNet = (TextView) findViewById(R.id.etNet);
        String txtNet = etNet.getText().toString();

        // Parsed from etNet, the rounded net set by totalView.
        Double faturaTutari = Double.parseDouble(txtNet);

        // Edited documents never open a payment screen.
        if (!change)
        {
            // Only after Save was pressed in this session.
            if (onSaveDown)
            {
                // A zero total opens nothing.
                if (faturaTutari != 0)
                {
                    String nameTable = null;
                    Integer trcode = null;
                    byte yetki = 0;

                    // Payment type maps to table, TRCODE and right: 1 gives KSLINES/11 (the cash
                    // collection)/19, 2 and 3 give CSROLL/1 or 2/20, 4 gives CLFICHE/70/18. Any
                    // other value, including 0, opens nothing.
                    if (OdemeTipi == 1)
                    {
                        nameTable = "KSLINES";
                        trcode = 11;
                        yetki = 19;
                    }
                    else if (OdemeTipi == 2 || OdemeTipi == 3)
                    {
                        nameTable = "CSROLL";
                        if (OdemeTipi == 2)
                            trcode = 1;
                        else
                            trcode = 2;
                        yetki = 20;
                    }
                    else if (OdemeTipi == 4)
                    {
                        nameTable = "CLFICHE";
                        trcode = 70;
                        yetki = 18;
                    }

                    // A type outside 1 to 4 leaves nameTable null, and nothing opens.
                    if (nameTable != null)
                    {
                        // The right chosen with the type must be granted.
                        if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, yetki, 0))
                        {
                            JSONObject vals = null;
                            try
                            {
                                vals = new JSONObject();
                                vals.put("TRCODE", trcode);
                                vals.put("CLIENTREF", clcard_logicalref);

                                // SALESMANREF is the logged-in user's Id.
                                vals.put("SALESMANREF", HomeActivity.userInfo.Id);

                                // Cash and credit headers take cypher code 44, cheque rolls take
                                // 30, with quotes stripped.
                                if (nameTable.equals("KSLINES"))
                                    vals.put("CYPHCODE", TransferService.databaseadapter
                                            .CyphCodeSelect(44, HomeActivity.userInfo.userId).replace("'", ""));

                                if (nameTable.equals("CLFICHE"))
                                    vals.put("CYPHCODE", TransferService.databaseadapter
                                            .CyphCodeSelect(44, HomeActivity.userInfo.userId).replace("'", ""));

                                if (nameTable.equals("CSROLL"))
                                    vals.put("CYPHCODE", TransferService.databaseadapter
                                            .CyphCodeSelect(30, HomeActivity.userInfo.userId).toString().replace("'",
                                                    ""));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            // One of the three tables is always set at this point.
                            if (nameTable.equals("KSLINES") || nameTable.equals("CLFICHE") || nameTable.equals("CSROLL"))
                            {
                                // defaultCreate inserts the payment header and returns its
                                // reference; 0 or less opens nothing.
                                Integer heref = TransferService.databaseadapter.defaultCreate(nameTable, vals);
                                // A JSON failure still reaches here with vals set; the null test
                                // covers the case where vals was never built.
                                if (vals != null && heref > 0)
                                {
                                    Intent intent = null;

                                    if (nameTable.equals("KSLINES"))
                                        intent = new Intent(this.getApplicationContext(), CashActivity.class);

                                    if (nameTable.equals("CLFICHE"))
                                        intent = new Intent(this.getApplicationContext(), CrediActivity.class);

                                    if (nameTable.equals("CSROLL"))
                                        intent = new Intent(this.getApplicationContext(), CsrolActivity.class);

                                    // The payment screen gets the customer, its new header, the
                                    // invoice total and reference, and the risk flag.
                                    intent.putExtra("clcard_logicalref", clcard_logicalref);
                                    intent.putExtra("clcard_definition_", clcard_definition_);
                                    intent.putExtra("FicheReference", heref);
                                    intent.putExtra("DOC", nameTable);
                                    // The invoice net goes as "faturadanTutar".
                                    intent.putExtra("faturadanTutar", faturaTutari);
                                    intent.putExtra("callInvoiceref", ficheref);
                                    intent.putExtra("riskKontrolSistem", riskKontrolSistem);

                                    startActivity(intent);
                                }
                            }
                        }
                        else
                        {
                            Utils.makeText(OrderEnterActivity.this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Final gate, called by docSave and by each async check. It proceeds only when the document
     * has lines and every enabled check has passed. It then queues the transfer, numbers
     * e-documents, saves the last-document file, closes the screen, optionally prints, and opens a
     * payment screen. Example: with risk and stock checks both on, only the second callback to
     * arrive gets through.
     */
    private void gonder()
    {
        // A document without lines is never sent.
        if (TransferService.databaseadapter.getLineRecFound(doc, ficheref))
        {
            // Each flag starts true and drops only when its check is enabled and not yet passed.
            boolean riskKontrolTamamDevam = true, negKontrolTamamDevam = true, belgeKontrolTamamDevam = true,
                    vadeKontrolTamamDevam = true;

            // Risk blocks only when enabled and not passed.
            if (riskKontrolSistem)
            {
                if (!riskKontrolTamam)
                {
                    riskKontrolTamamDevam = false;
                }
            }
            if (negKontrolSistem)
            {
                if (!negKontrolTamam)
                {
                    negKontrolTamamDevam = false;
                }
            }
            if (belgeKontrolSistem)
            {
                if (!belgeKontrolTamam)
                {
                    belgeKontrolTamamDevam = false;
                }
            }
            if (vadeKontrolSistem)
            {
                if (!vadeKontrolTamam)
                {
                    vadeKontrolTamamDevam = false;
                }
            }
            // KontrolluMalTamam has no enable flag; docSave sets it false only for documents with
            // order-linked lines.
            if (riskKontrolTamamDevam && negKontrolTamamDevam && belgeKontrolTamamDevam && KontrolluMalTamam
                    && vadeKontrolTamamDevam)
            {
                // The status is 0 for automatic sending and -1 otherwise.
                TransferService.databaseadapter.insertTransfer(ficheref, doc,
                        TransferService.databaseadapter
                                .getSendType() == DataBaseAdapter.sendType.automatic ? 0 : -1);
                // Automatic sending of INVOICE with trcode 7 or 8 also assigns the e-document
                // number for the chosen kind.
                if ((TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic)
                        && (doc.equals("INVOICE")) && (tmpTrcode == 7 || tmpTrcode == 8))
                {
                    TransferService.databaseadapter.setEDocnumber(estate.eDevlet, ficheref);
                }
                // Saved for later replay by getLastDocument.
                setLastDocument();

                // finish only schedules closing, so the steps below still run.
                finish();

                // Work value 55 EVET auto-prints listed document types, and only when the payment
                // type is 0.
                String tmpAutoPrint = TransferService.databaseadapter.getWorkValue(55);
                // Covered cases: ORFICHE with trcode 1, or trcodes 6, 7, 8, 25 or 64 in any table.
                if ((tmpAutoPrint.length() > 0) && (tmpAutoPrint.equals("EVET"))
                        && (((doc.contains("ORFICHE")) && tmpTrcode == 1) || (tmpTrcode == 6) || (tmpTrcode == 7)
                        || (tmpTrcode == 8) || (tmpTrcode == 25) || (tmpTrcode == 64)) && OdemeTipi == 0)
                {
                    // Utils.print gets the table, header and two zeros.
                    Utils.print(this, doc, ficheref, 0, (short) 0);
                }
                // Opens a payment screen when a payment type was chosen.
                anotherActivityOpen();
            }
        }
    }

    /**
     * Hides Save for sent documents and shows the service entry only for ORFICHE on a database
     * release other than 0.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Save is hidden once the document is queued or sent.
        MenuItem register = menu.findItem(R.id.docSave);
        if (iletildi)
            register.setVisible(false);

        // The service item is for orders only.
        MenuItem MenuorderService = menu.findItem(R.id.orderService);
        if (!doc.equals("ORFICHE"))
        {
            MenuorderService.setVisible(false);
        }
        else
        {
            // A release of 0 also hides it for orders.
            EvronoVerInfo barisdbVer = TransferService.databaseadapter.getEvronoDbVer();
            if (barisdbVer.release == 0)
                MenuorderService.setVisible(false);
        }
        return true;
    }

    /**
     * Inflates the option menu and shows the controlled-transfer item for STFICHE or INVOICE with
     * trcode 1 or 8.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.order_enter, menu);

        // Visibility follows the same documents that addOrder accepts.
        if ((doc.contains("STFICHE") || doc.contains("INVOICE")) && (tmpTrcode == 1 || tmpTrcode == 8))
            menu.findItem(R.id.orderControlTransfer).setVisible(true);
        return true;
    }


	/**
	 * Handles the option menu: discounts, campaigns, conditions, services, last document, save,
	 * and controlled transfer. Most editing items do nothing on sent documents.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// Net discount needs right 51, an unsent document and no global discount yet.
		case R.id.orderNetDiscount:
			if (!TransferService.databaseadapter.RIGHTS(
					HomeActivity.userInfo.Code, 51, 0)) {
				Utils.makeText(this, "Yetkiniz Bulunmamaktad\u0131r. !!!");
				return true;
			}
			// Sent documents ignore it silently.
			if (iletildi)
				return true;
			// Only one global discount is allowed.
			if (gnlUygulanmis() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Net \u0130ndirim");

				final EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);

				builder.setView(input);

				builder.setPositiveButton("Tamam",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Unparseable input counts as 0 and is ignored.
								Double tmpNetInd = 0.0, tmpTop = 0.0;
								try {
									tmpNetInd = Double.parseDouble(input
											.getText().toString().trim());
								} catch (Exception ex) {
								}
								try {
									tmpTop = Double
											.parseDouble(((TextView) findViewById(R.id.etNet))
													.getText().toString());
								} catch (Exception ex) {
								}
								// Both the amount and the net must be above zero.
								if (tmpNetInd > 0.0 && tmpTop > 0.0) {
									ArrayList<Indirim> IskontoArray = new ArrayList<Indirim>();
									// The rate is amount ÷ net × 100, rounded to 5 decimals.
									// Example: 30 off a net of 200 gives 15.0.
									Double IndOrani = Helper.RoundToNearest(
											(tmpNetInd / tmpTop) * 100, 5);
									// The discount must be less than the total.
									if (IndOrani > 0.0 && tmpNetInd < tmpTop) {
										IskontoArray
												.add(new Indirim(
														"Gnl.\u0130ndirim",
														IndOrani, 'N',
														tmpNetInd));
										genelIndirimUygula(IskontoArray);
									}
								}
							}
						});

				builder.setNegativeButton("Vazge\u00e7",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			} else {
				Utils.makeText(this, "Genele'e indirim uygulanm\u0131\u015f !.. ");
			}
			break;

		// Free discount needs right 44; DiscountView gets this activity as its callback.
		case R.id.orderFreeDiscount:
			if (iletildi)
				return true;
			if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code,
					44, 0)) {
				// run receives the discount list DiscountView passes back.
				new DiscountView(this, this).GetBtFree();
			} else
				Utils.makeText(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");
			break;
		// Defined discount needs right 34; it shows the "GENELE" cards.
		case R.id.orderDefDiscount:
			if (iletildi)
				return true;
			if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code,
					34, 0)) {
				// The chosen discounts come back through run.
				new DiscountView(this, this).GetBtDefined("GENELE");
			} else
				Utils.makeText(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");
			break;
		// Customer discount: the card's DISCRATE when DISCTYPE is 0.
		case R.id.orderChDiscount:
			if (iletildi)
				return true;
			if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code,
					34, 0)) {
				ArrayList<Indirim> IskontoArray = new ArrayList<Indirim>();
				// 0 when the customer has no such rate.
				Double IndOrani = TransferService.databaseadapter.getDoubleValue(
						"CLCARD", "DISCRATE",
						"DISCTYPE=0 AND LOGICALREF=?",
						new String[] { String
								.valueOf(clcard_logicalref) });
				// A zero rate adds nothing.
				if (IndOrani > 0.0) {
					// Earlier global lines with the same percent are deleted first, so repeating
					// does not stack discounts.
					TransferService.databaseadapter.execSQL("DELETE FROM "
							+ new tableInfo(doc).getLineName()
							+ " WHERE LINETYPE=2"
							+ " AND GLOBTRANS=1"
							+ " AND DISCPER=" + String.valueOf(IndOrani)
							+ " AND "
							+ new tableInfo(doc).getWherename() + "="
							+ String.valueOf(ficheref));

					// Type 'E' inserts with calctype 0 and no net amount.
					IskontoArray.add(new Indirim("Gnl.\u0130ndirim", IndOrani,
							'E', 0.0));
					genelIndirimUygula(IskontoArray);
				}

			} else
				Utils.makeText(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");
			break;
		// Applies campaigns, which clear earlier ones first.
		case R.id.orderCampain:
			if (iletildi)
				return true;
			this.kampanya();
			break;
		// Clears campaigns and refreshes.
		case R.id.orderCampainDeleted:
			if (iletildi)
				return true;
			kampanyaTemizle();
			// Refresh so totals drop the removed lines.
			onRestart();
			break;
		// Applies sales conditions on demand, whatever numerator 77 says.
		case R.id.orderCondition:
			if (iletildi)
				return true;
			satisKosullari();
			break;
		// Service entry; its visibility is set in onPrepareOptionsMenu.
		case R.id.orderService:
			addService();
			break;
		// The replay needs an empty document.
		case R.id.lastDocument:
			getLastDocument();
			break;
		// Save. Kaydet writes the header first, then the local checks run in order. Any failure
		// sets err and stops later steps. The remote checks start only when err is false and call
		// gonder when they pass.
		case R.id.docSave:
			// Each save starts the checks over, so a pass from an earlier save cannot carry over.
			riskKontrolTamam = false;
			negKontrolTamam = false;
			vadeKontrolTamam = false;
			belgeKontrolTamam = false;
			onSaveDown = true;
			// Runs before validation, so the header is stored even when a later check fails.
			Kaydet();

			// E-document fields are written for INVOICE with trcode 7 or 8, and for ORFICHE with
			// trcode 1.
			if ((doc.equals("INVOICE")
					&& (tmpTrcode == 7 || tmpTrcode == 8) || (doc
						.equals("ORFICHE") && tmpTrcode == 1))) {
				ContentValues updatedDoc = new ContentValues();
				if (doc.equals("INVOICE") && (tmpTrcode == 7 || tmpTrcode == 8)) {
					// PROFILEID is written only for invoices.
					updatedDoc.put("PROFILEID", estate.eTip.getValue());
				}
				// EINVOICE gets the chosen kind's number.
				updatedDoc.put("EINVOICE", estate.eDevlet.getValue());
				
				TransferService.databaseadapter.update(
						doc,
						updatedDoc,
						"LOGICALREF=?",
						new String[] { String
								.valueOf(ficheref) });
			}

			// Each failing check shows its message and sets err.
			boolean err = false;
			// getPeriodControl true means the document date is outside the accounting period.
			if (TransferService.databaseadapter.getPeriodControl(DataBaseAdapter
					.parseDate(txtTarih.getText().toString(),
							Global.dateFormat.tr))) {
				err = true;
				Utils.makeText(this, "Belge Tarhi Mali D\u00f6nem d\u0131\u015f\u0131nda!");
			}
			// The stored net total; a negative value is refused.
			double tmpTotal = TransferService.databaseadapter
					.getDoubleValue(doc, "NETTOTAL",
							"LOGICALREF=?", new String[] { String
									.valueOf(ficheref) });
			// The total is also reused by the minimum-amount check.
			if (tmpTotal < 0) {
				err = true;
				Utils.makeText(this, "Belge Toplam\u0131 negatif olamaz!");
			}
			// Without a warehouse the save stops.
			if (!err && ambarId == 0) {
				err = true;
				Utils.makeText(this,
						"Ambar se\u00e7imi yap\u0131lmam\u0131\u015f, ambar yetkileri kontrol ediniz!");
			}

			// Numerator 67 sets the highest allowed line number; empty or non-numeric text
			// disables the limit.
			if (!err) {
				// The value is read as text and parsed below.
				String nasilOlacak = TransferService.databaseadapter
						.getNumaratorNewValue(67);
				if ((nasilOlacak.length() != 0)) {
					Integer maxRowCheck = 0;
					try {
						// A bad number leaves 0, which disables the limit.
						maxRowCheck = Integer.parseInt(nasilOlacak);
					} catch (Exception f) {
					}
					// Example: limit 50 with a highest line number of 51 fails.
					if (maxRowCheck > 0) {
						Short maxKayit = TransferService.databaseadapter
								.getMaxRecord(doc, ficheref);
						// getMaxRecord gives the highest line number, not a count of lines.
						if (maxKayit > maxRowCheck) {
							err = true;
							Utils.makeText(
									this,
									"\u0130zin verilen sat\u0131r say\u0131s\u0131 a\u015f\u0131lm\u0131\u015f !.. Sat\u0131r say\u0131s\u0131:[ "
											+ maxRowCheck + " ] olmal\u0131");
						}
					}
				}
			}

			// Serial/lot check for tables other than ORFICHE: lines whose item has TRACKTYPE 1 or
			// 2 need SLTRANS rows whose amounts add up to the line amount, and whose INVENNO
			// equals the header's SOURCEINDEX.
			boolean serilotFarkliAmbar = false;
			boolean serilotMiktarFarkli = false;
			// Skipped when an earlier check already failed.
			if (!err && !doc.equals("ORFICHE")) {
				int tmpBelgeAmbari = 0, tmpInvenno = 0;
				Short tmptracktype = 0;
				double dbAmount = 0.0, tmpAmount = 0.0;
				// Lines read from STLINE with LINETYPE 0 or 5.
				Cursor rows = TransferService.databaseadapter
						.getRecords("STLINE",
								"LINETYPE IN (0,5) AND "
										+ new tableInfo(doc)
												.getWherename() + "=?",
								new String[] { String
										.valueOf(ficheref) });
				if (rows.moveToFirst()) {
					do {
						try {
							// The item's tracking type decides whether the line is checked.
							tmptracktype = TransferService.databaseadapter
									.getShortValue(
											"ITEMS",
											"TRACKTYPE",
											"LOGICALREF=?",
											new String[] { String
													.valueOf(rows.getInt(rows
															.getColumnIndex("STOCKREF"))) });
							// Only tracking types 1 and 2 are checked.
							if (tmptracktype == 1 || tmptracktype == 2) {
								tmpBelgeAmbari = TransferService.databaseadapter
										.getIntValue(
												doc,
												"SOURCEINDEX",
												"LOGICALREF=?",
												new String[] { String
														.valueOf(ficheref) });
								dbAmount = rows.getDouble(rows
										.getColumnIndex("AMOUNT"));
								// Total SLTRANS amount for this line and item, 0 when none.
								// Example: line amount 5 with serials for 3 fails.
								tmpAmount = TransferService.databaseadapter
										.getDoubleValue(
												"SLTRANS",
												"IFNULL(SUM(AMOUNT),0)",
												"STFICHEREF=? AND STTRANSREF=? AND ITEMREF=?",
												new String[] {
														String
																.valueOf(ficheref),
														String.valueOf(rows
																.getInt(rows
																		.getColumnIndex("LOGICALREF"))),
														String.valueOf(rows
																.getInt(rows
																		.getColumnIndex("STOCKREF"))) });
								// Warehouse number of the line's SLTRANS row.
								tmpInvenno = TransferService.databaseadapter
										.getShortValue(
												"SLTRANS",
												"INVENNO",
												"STFICHEREF=? AND STTRANSREF=? AND ITEMREF=?",
												new String[] {
														String
																.valueOf(ficheref),
														String.valueOf(rows
																.getInt(rows
																		.getColumnIndex("LOGICALREF"))),
														String.valueOf(rows
																.getInt(rows
																		.getColumnIndex("STOCKREF"))) })
										.shortValue();
								// Exact comparison of the two doubles.
								if (tmpAmount != dbAmount) {
									err = true;
									serilotMiktarFarkli = true;
								}
								// Any mismatch with the header warehouse fails.
								if (tmpInvenno != tmpBelgeAmbari) {
									err = true;
									serilotFarkliAmbar = true;
								}
							}
						} catch (Exception myx) {
						}
					} while (rows.moveToNext());
				}
				rows.close();
				if (err) {
					if (serilotMiktarFarkli)
						Utils.makeText(
								this,
								"Seri/Lot ili\u015fkilendirilmemi\u015f sat\u0131rlar var !");
					if (serilotFarkliAmbar)
						Utils.makeText(
								this,
								"Seri/Lot Ambar\u0131yla != Belge Ambar\u0131  farkl\u0131 !");
				}
			}

			// Work value 52 is an approval date; documents dated before it are refused.
			String tmpOnayTarihi = TransferService.databaseadapter
					.getStringValue("BS_TERMINAL_WORKINFO",
							TransferService.databaseadapter.getWorkValueName(),
							"MESSAGE_NUM=?", new String[] { String.valueOf(52) })
					.trim();
			// An empty value disables the check.
			if (tmpOnayTarihi.length() > 0) {
				if (DataBaseAdapter.parseDate(txtTarih.getText()
						.toString(), Global.dateFormat.tr).getTime() < DataBaseAdapter
						.parseDate(tmpOnayTarihi + " 00:00:00",
								Global.dateFormat.def).getTime()) {
					err = true;
					Utils.makeText(this, "Onay Tarihinden \u00d6ncesine Kay\u0131t Giremezsiniz !!");
				}
			}

			// TRCODE is re-read from the header for the variant and maturity rules.
			Short Dociden = TransferService.databaseadapter.getShortValue(
					doc, "TRCODE", "LOGICALREF=?", new String[] { String
							.valueOf(ficheref) });

			// Variant check for INVOICE or STFICHE with trcode 6, 7, 8 or 61, and ORFICHE with
			// trcode 1.
			if (!err
					&& (((doc.contains("INVOICE") || doc.contains("STFICHE")) && (Dociden == 6
							|| Dociden == 7 || Dociden == 8 || Dociden == 61)) || (doc
							.contains("ORFICHE") && tmpTrcode == 1))) {
				// Item lines (LINETYPE 0) only.
				Cursor rows = TransferService.databaseadapter.getRecords(
						new tableInfo(doc).getLineName(), "LINETYPE=0 AND "
								+ new tableInfo(doc).getWherename() + "=?",
						new String[] { String.valueOf(ficheref) });
				if (rows.moveToFirst()) {
					do {
						Integer tmpVariantlimi = TransferService.databaseadapter
								.getIntValue(
										"ITEMS",
										"CANCONFIGURE",
										"LOGICALREF=?",
										new String[] { String.valueOf(rows
												.getInt(rows
														.getColumnIndex("STOCKREF"))) });
						// A configurable item with VARIANTREF 0 fails.
						if (tmpVariantlimi.equals(1)) {
							if (rows.getInt(rows.getColumnIndex("VARIANTREF")) == 0) {
								err = true;
							}
						}
					} while (rows.moveToNext());
				}
				rows.close();
				if (err)
					Utils.makeText(this, "Variant\u0131 olmayan sat\u0131rlar var!");
			}

			// getHourse reports whether the current time is within working hours.
			Boolean timeOnay = TransferService.databaseadapter.getHourse();
			if (!err && !timeOnay) {
				err = true;
				Utils.makeText(this, "Mesai saatleri d\u0131\u015f\u0131nda i\u015flem yap\u0131lamaz!");
			}

			// Maturity check runs for INVOICE or STFICHE with trcode 6, 7 or 8, and ORFICHE with
			// trcode 1. It is on when vadeGun has a non-zero day count; otherwise the check counts
			// as passed.
			if (!err
					&& (((doc.contains("INVOICE") || doc.contains("STFICHE")) && (Dociden == 6
							|| Dociden == 7 || Dociden == 8)) || (doc
							.contains("ORFICHE") && tmpTrcode == 1))) {
				// The day count comes from numerator 53.
				if (vadegun.getGun() != 0) {
					vadeKontrolSistem = true;
				}

				if (vadeKontrolSistem) {
					vadeKontrol();
				}
			} else {
				// Passed for every document type the check does not apply to, and whenever err is
				// set.
				vadeKontrolTamam = true;
			}

			// ORFICHE with trcode 1 joins the stock check when work value 58 contains EVET.
			boolean sipNegKontrol = false;
			// Only orders with trcode 1 read work value 58.
			if (!err && doc.contains("ORFICHE") && tmpTrcode == 1) {
				String tmpOrderNegativChech = TransferService.databaseadapter
						.getStringValue(
								"BS_TERMINAL_WORKINFO",
								TransferService.databaseadapter.getWorkValueName(),
								"MESSAGE_NUM=?",
								new String[] { String.valueOf(58) }).trim();
				// Trimmed and compared in upper case.
				if (tmpOrderNegativChech != null
						&& tmpOrderNegativChech.length() > 0 && tmpOrderNegativChech.toUpperCase().contains("EVET"))
					sipNegKontrol = true;
			}

			// Stock check for trcodes 6, 7, 8 and 25, or for orders opted in through work value
			// 58, when the system flag is on.
			if (!err
					&& (tmpTrcode == 6 || tmpTrcode == 7
							|| tmpTrcode == 8 || tmpTrcode == 25 || sipNegKontrol)) {
				if (negKontrolSistem) {
					negatifStokKontrol();
				}
			} else {
				// Passed when the check does not apply.
				negKontrolTamam = true;
			}

			// Risk check for trcodes 7 and 8, and ORFICHE with trcode 1.
			if (!err
					&& (tmpTrcode == 7 || tmpTrcode == 8 || (doc
							.contains("ORFICHE") && tmpTrcode == 1))) {
				if (riskKontrolSistem) {
					riskkontrol();
				}
			} else {
				// Passed when the check does not apply.
				riskKontrolTamam = true;
			}

			// Unposted-document check for trcodes 7 and 8.
			if (!err && (tmpTrcode == 7 || tmpTrcode == 8)) {
				if (belgeKontrolSistem) {
					islenmemisBelgekontrol();
				}
			} else {
				// Passed when the check does not apply.
				belgeKontrolTamam = true;
			}

			// Minimum amount from work value 59 for trcodes 7 and 8; empty, non-numeric or 0
			// disables it.
			if (!err && (tmpTrcode == 7 || tmpTrcode == 8)) {
				String tmpMinAmount = TransferService.databaseadapter
						.getWorkValue(59);
				// Only a non-empty numeric value is checked.
				if (!tmpMinAmount.isEmpty()) {
					if (Helper.isNumeric(tmpMinAmount)) {
						Double minimumAmount = Double.valueOf(tmpMinAmount);
						if (minimumAmount != 0) {
							// Example: minimum 100 and total 80 fail.
							if (tmpTotal < minimumAmount) {
								err = true;
							} else {
								err = false;
							}
							if (err)
								Utils.makeText(
										this,
										"Minimum Sat\u0131\u015f Tutar\u0131 Alt\u0131nda Sat\u0131\u015f Yapamazs\u0131n\u0131z.");
						}
					}
				}
			}

			// Reset to pass, then set back to false only for documents with order-linked lines.
			KontrolluMalTamam = true;
			// Applies to STFICHE or INVOICE with trcode 1 or 8 that hold lines carrying
			// ORDFICHEREF.
			if (!err
					&& (doc.contains("STFICHE") || doc
							.contains("INVOICE"))
					&& (tmpTrcode == 1 || tmpTrcode == 8)
					&& TransferService.databaseadapter
							.getIntValue("STLINE", "LOGICALREF",
									new tableInfo(doc).getWherename()
											+ "=? AND ORDFICHEREF<>0",
									new String[] { String.valueOf(ficheref) }) != 0) {
				KontrolluMalTamam = false;
				kontrolluMalKabulCikisVoid();
			}

			// gonder tries to send at once; pending remote checks block it until their callbacks
			// call gonder again.
			if (!err)
				gonder();
			break;
		// Controlled transfer: trcode 1 searches with "2", trcode 8 with "1"; other trcodes are
		// refused.
		case R.id.orderControlTransfer:
			boolean devam = false;
			String trcodestr = "";
			// Trcode 1 uses search type "2".
			if ((doc.contains("STFICHE") || doc.contains("INVOICE"))
					&& tmpTrcode == 1) {
				trcodestr = "2";
				devam = true;
			}

			// Trcode 8 uses search type "1".
			if ((doc.contains("STFICHE") || doc.contains("INVOICE"))
					&& tmpTrcode == 8) {
				trcodestr = "1";
				devam = true;
			}
			// Only those two trcodes are accepted.
			if (!devam) {
				Utils.makeText(
						this,
						"Belge T\u00fcr\u00fc uygun de\u011fil !!!, Al\u0131\u015f veya Sat\u0131\u015f \u0130rsaliyesi olmal\u0131");
				return true;
			}
			// Repeats the document test before opening the dialog.
			if ((doc.contains("STFICHE") || doc.contains("INVOICE"))
					&& (tmpTrcode == 1 || tmpTrcode == 8))
				addOrder(trcodestr);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Callback from DiscountView with the chosen discount list; null is ignored.
	 */
	@Override
	public void run(Object data) {
		// The data must be an ArrayList of Indirim for the cast in genelIndirimUygula.
		if (data != null)
			genelIndirimUygula(data);
	}


    /**
     * Adds one global discount line to the current document for each discount in the given list.
     */
    public void genelIndirimUygula(Object data) {
        // Unchecked cast; callers pass lists of Indirim.
        ArrayList<Indirim> IskontoArray = (ArrayList<Indirim>) data;

        // An empty list adds nothing.
        if (IskontoArray.size() > 0) {

            // Numbers continue from the current highest for each entry in the list.
            Short kaylineno_ = TransferService.databaseadapter.getMaxRecord(doc, ficheref);
            for (int i = 0; i < IskontoArray.size(); i++) {
                JSONObject valInsUp = new JSONObject();

                short calctype = 0;
                int defrefint = 0;
                try {

                    // Type 'T' looks up the DECARDS card by CODE equal to the name and uses
                    // calctype 2.
                    if (IskontoArray.get(i).type == 'T') {
                        calctype = 2;
                        // Utils.QueStr quotes the name for the query.
                        Cursor c = TransferService.databaseadapter.getCursor("SELECT LOGICALREF FROM DECARDS WHERE CODE=" + Utils.QueStr(IskontoArray.get(i).adi));
                        if (c.moveToFirst()) {
                            defrefint = c.getInt(0);
                        }
                        if (c != null)
                            c.close();
                    }
                    // Type 'N' also stores a net discount flag and amount.
                    if (IskontoArray.get(i).type == 'N') {

                        valInsUp.put("NETDISCFLAG", 1);
                        valInsUp.put("NETDISCAMNT", IskontoArray.get(i).netdiscamnt);

                    }

                    // STOCKREF stays 0 unless a card was found.
                    valInsUp.put("STOCKREF", defrefint);
                    valInsUp.put("CALCTYPE", calctype);
                    // GLOBTRANS 1 makes gnlUygulanmis non-zero, so adding items is blocked
                    // afterwards.
                    valInsUp.put("GLOBTRANS", 1);
                    valInsUp.put(new tableInfo(doc).getWherename(), ficheref);
                    String lineNoName = new tableInfo(doc).getLineNoName();
                    // Pre-increment: the first entry gets highest + 1.
                    valInsUp.put(lineNoName, ++kaylineno_);
                    Cursor doc_cursor = TransferService.databaseadapter.getRecords(doc, "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                    doc_cursor.moveToFirst();
                    valInsUp.put("LINETYPE", 2);
                    valInsUp.put("TRCODE", doc_cursor.getInt(doc_cursor.getColumnIndex("TRCODE")));
                    valInsUp.put("DATE_", doc_cursor.getString(doc_cursor.getColumnIndex("DATE_")));
                    // DISCPER from the entry; for net discounts it is the derived rate.
                    valInsUp.put("DISCPER", IskontoArray.get(i).discper);
                    doc_cursor.close();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Inserted even when JSON building failed part way.
                TransferService.databaseadapter.insertSmart(new tableInfo(doc).getLineName(), valInsUp);

                // Totals are recomputed after each entry, so a later discount sees the earlier
                // ones.
                onRestart();

            }
        }
    }


    /**
     * If no user is logged in, returns to the home screen after cleanup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A null user code sends the app back to the home screen.
        if (HomeActivity.userInfo.Code == null) {
            Utils.startActivityAfterCleanup(this, HomeActivity.class);
        }

    }

    /**
     * Generic findViewById with an unchecked cast to the type the call site expects.
     */
    private <T> T findViewByIdAndCast(int id) {
        // The cast is not checked here; a wrong target type fails at the call site.
        @SuppressWarnings("unchecked")
        T view = (T) findViewById(id);
        return view;
    }

    /**
     * Renders sipList rows into list_row_standart. The text depends on LINETYPE: items (0, 1, 5),
     * line and global discounts (2), and services (4). Rows linked to orders in STFICHE show the
     * quantity still to ship.
     */
    public class myAdapter extends BaseAdapter {

        /**
         * Used only to get the layout inflater.
         */
        private Activity activity;
        private ArrayList<LineViewInfo> data;
        LayoutInflater inflater = null;

        public myAdapter(Activity a, ArrayList<LineViewInfo> d) {
            activity = a;
            data = d;

            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * One row per loaded line.
         */
        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position, not the line; click handling reads sipList directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Item names and codes are read from the database for each row drawn.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Inflates only when no recycled view is given.
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_row_standart, null);

            // Line type picks which block below fills the row.
            Short linetype = data.get(position).linetype;
            String tmpItemCode = "";
            // Item lines show the name, then the amount formatted to the user's decimals with the
            // unit name.
            if (linetype == 0 || linetype == 1 || linetype == 5) {//Satir Tipi = 0, 1, 5
                String tmpName = "";

                // Item name and code come from ITEMS by stockref.
                Cursor in = TransferService.databaseadapter.getCursor("SELECT NAME, CODE FROM ITEMS WHERE (LOGICALREF=" + data.get(position).stockref + ") ");
                if (in.moveToFirst()) {
                    tmpName = in.getString(0);
                    tmpItemCode = in.getString(1);
                }
                if (in != null)
                    in.close();
                ((TextView) vi.findViewById(R.id.order_Definition_)).setText(tmpName);
                ((TextView) vi.findViewById(R.id.detail)).setText("Miktar :" + String.format("%." + HomeActivity.userInfo.Numberofpennies + "f", Helper.RoundToNearest(data.get(position).amount, HomeActivity.userInfo.Numberofpennies)) + " " + TransferService.databaseadapter.getUnitName(data.get(position).uomref));

                // LINETYPE 1 rows are yellow; other item rows are transparent.
                if (linetype == 1)
                    vi.setBackgroundColor(Color.YELLOW);
                else
                    vi.setBackgroundColor(Color.TRANSPARENT);


                // When a highlight list is set, a matching stockref turns the row olive, and every
                // other item row becomes transparent.
                if (negtatifeDusen != null) {
                    boolean varmiiii = false;
                    // The first match sets the flag and breaks, so a match always highlights.
                    for (Integer negativeRef : negtatifeDusen) {
                        if (negativeRef != null && negativeRef.intValue() == data.get(position).stockref) {
                            if (varmiiii == false)
                                varmiiii = true;
                            else
                                varmiiii = false;
                            break;
                        }
                    }
                    // Overrides the yellow set above.
                    if (varmiiii)
                        vi.setBackgroundColor(Color.rgb(204, 205, 111));
                    else
                        vi.setBackgroundColor(Color.TRANSPARENT);
                }
            } //Satir Tipi = 0, 1, 5


            // Line discount: the card code for calctype 2, "İndirim " for 0 or 1, with the percent
            // as detail.
            if (linetype == 2 && data.get(position).globtrans == 0) {//Satir Tipi = 2 kalem indirimi
                String tmpCode = "";
                // Calctype 2 stores a DECARDS reference in stockref.
                if (data.get(position).calctype == 2) {
                    Cursor in = TransferService.databaseadapter.getCursor("SELECT CODE FROM DECARDS WHERE (LOGICALREF=" + data.get(position).stockref + ") ");
                    if (in.moveToFirst())
                        tmpCode = in.getString(0);
                    if (in != null)
                        in.close();
                }

                // Other calctypes show the fixed label.
                if (data.get(position).calctype == 1 || data.get(position).calctype == 0)
                {
                    tmpCode = "İndirim ";
                }
                ((TextView) vi.findViewById(R.id.order_Definition_)).setText(tmpCode);
                ((TextView) vi.findViewById(R.id.detail)).setText("% " + data.get(position).discper);
            }

            // Global discount: the card code, or "Gnl.İndirim %" with the rate.
            if (linetype == 2 && data.get(position).globtrans == 1) { //Satir Tipi = 2 Global indirim
                String tmpCode = "";

                if (data.get(position).calctype == 2) {
                    Cursor in = TransferService.databaseadapter.getCursor("SELECT CODE FROM DECARDS WHERE (LOGICALREF=" + data.get(position).stockref + ") ");
                    if (in.moveToFirst())
                        tmpCode = in.getString(0);
                    if (in != null)
                        in.close();
                }

                // The rate is also shown in the detail.
                if (data.get(position).calctype == 1 || data.get(position).calctype == 0) {
                    tmpCode = "Gnl.İndirim % " + data.get(position).discper;
                }
                ((TextView) vi.findViewById(R.id.order_Definition_)).setText(tmpCode);
                ((TextView) vi.findViewById(R.id.detail)).setText(data.get(position).discper + "");
            }

            // Service lines show the SRVCARD definition and the raw amount with the unit.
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

            // For STFICHE rows linked to an order, the waiting quantity replaces the VAT text when
            // it is non-zero.
            String kmkMiktar = null;
            // Only order-linked rows are looked up.
            if (doc.equals("STFICHE") && data.get(position).ordficheref != 0) {
                Double tmpWait = TransferService.databaseadapter.getDoubleValue("ORFLINE_TEMPS", "WAIT", "STOCKREF=? AND LOGICALREF=?", new String[]{String.valueOf(data.get(position).stockref), String.valueOf(data.get(position).ordtransref)});
                // A waiting quantity of 0 keeps the VAT text.
                if (tmpWait != 0.0) {
                    kmkMiktar = "Sevk Edilecek :" + tmpWait;
                }
            }

            // Unit price uses the user's decimals; the total is rounded to Global.getPenny().
            String tutar_ = "B.Fiyat :" + String.format("%." + HomeActivity.userInfo.Numberofpennies + "f", data.get(position).price) + " | Tutarı :" + Helper.RoundToNearest(data.get(position).total, Global.getPenny());
            String kdv_;
            // The order text replaces the VAT and code line.
            if (kmkMiktar != null)
                kdv_ = tmpItemCode + " / " + kmkMiktar;
            else
                kdv_ = "Kdv :%" + data.get(position).vat + " | Kodu :" + tmpItemCode;
            ((TextView) vi.findViewById(R.id.Definition_)).setText(kdv_);
            ((TextView) vi.findViewById(R.id.total)).setText(tutar_);
            ((TextView) vi.findViewById(R.id.tvLineNum)).setText(String.valueOf(data.get(position).lineNum));
            ((TextView) vi.findViewById(R.id.tvPrice)).setText("");
            ((TextView) vi.findViewById(R.id.tvStock)).setText("");

            // The same view is returned for reuse.
            return vi;
        }
    }


    /**
     * Maturity-check settings read once from numerators. The day count turns the check on in
     * docSave, and the message type picks the overdue message.
     */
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

        /**
         * Days from numerator 53; 0 disables the maturity check.
         */
        private int gun;
        private double minTutar;
        private byte msgType;

        public byte getKontrolSekli() {
            return KontrolSekli;
        }

        public void setKontrolSekli(byte kontrolSekli) {
            KontrolSekli = kontrolSekli;
        }

        /**
         * Read from numerator 68 in the constructor.
         */
        private byte KontrolSekli;

        /**
         * Each numerator value must be non-empty and numeric, otherwise it counts as 0. Example:
         * "30" gives 30 days.
         */
        vadeGun() {
            // Numerator 68 is the check mode.
            String tmpValue = TransferService.databaseadapter.getNumaratorNewValue(68);
            this.setKontrolSekli((Helper.isNullOrEmpty(tmpValue) || !Helper.isNumeric(tmpValue)) ? 0 : Byte.parseByte(tmpValue));

            // Numerator 61 is the minimum amount.
            tmpValue = TransferService.databaseadapter.getNumaratorNewValue(61);
            this.setMinTutar((Helper.isNullOrEmpty(tmpValue) || !Helper.isNumeric(tmpValue)) ? 0 : Double.parseDouble(tmpValue));

            // Numerator 53 is the day count.
            tmpValue = TransferService.databaseadapter.getNumaratorNewValue(53);
            this.setGun((Helper.isNullOrEmpty(tmpValue) || !Helper.isNumeric(tmpValue)) ? 0 : Integer.parseInt(tmpValue));

            // The message type starts at 0, which gives the overdue wording in vadeKontrol.
            this.setMsgType((byte) 0);
        }
    }

}
