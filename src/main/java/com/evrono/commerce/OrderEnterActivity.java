package com.evrono.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TableRow;
import android.widget.TextView;
import com.evrono.commerce.Class.BelgeDoviz;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.KontrolluMalGirCik;
import com.evrono.commerce.Class.LineViewInfo;
import com.evrono.commerce.Class.miniClass;
import com.evrono.commerce.Class.tableInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Screen for the header of one document: the table name comes from the "DOC" extra and the row
 * from "FicheReference". Most spinner choices are written to that row as soon as they are made,
 * not on save.
 */
public class OrderEnterActivity extends Activity implements View.OnClickListener, myInterface.myCallback {

/**
 * Filled from the CLCARD PROFILEID column: 1 gives eTemel, 2 gives eTicari, and any other value
 * leaves Undefined.
 */
enum eTips
{
    Undefined(0), 
    eTemel(1), 
    eTicari(2);
    private final int value;

    private eTips(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/**
 * Undefined means the paper option in the invoice type spinner; the spinner handler maps each
 * label back to one of these values.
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
 * All three fields start Undefined. onCreate only fills them for an INVOICE with trcode 7 or 8, or
 * an ORFICHE with trcode 1.
 */
class eState
{
    public eTips eTip = eTips.Undefined;
    public eDevlets eDevlet = eDevlets.Undefined;
    public eSendMods eSendMod = eSendMods.Undefined;
}

/**
 * Filled from the CLCARD SENDMOD column: 1 gives eKagit, 2 gives eMail, and any other value leaves
 * Undefined.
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

    int ficheref; // FicheRef
    int clcard_logicalref;
    static final int SCANNER_CONTACT_REQUEST = 0;
    static final int CUSTOMER_ACCOUNT_REQUEST = 1;
    LinearLayout layout;
    Short tmpTrcode;
    TabHost tabHost;

    String clcard_definition_;
    vadeGun vadegun;
    Integer recvref_=0, shipinforef_=0;
    String doc;
    AlertDialog alertDialog;
    boolean change;
    boolean iletildi=false;
    private TextView txtTarih;

    int line_position=-1;

    public static int lineRowNum = 0;

    short currType;
    short linetype;
    BelgeDoviz Doviz;
    Boolean loadSpDoviz;

    int ambarId=0, ambarGirisId = 0;
    
    int odemeId;
    ListView list;
    myAdapter lazdapterStandart;
    ArrayList<LineViewInfo> sipList;

    int itemsref;
    int lineId;
    private CheckBox cbOdemeli, cbRisk;
    Short OdemeTipi=0;

    private EditText editBelgeNo, editAciklama1, editAciklama2, editAciklama3, editAciklama4;
    private boolean onSaveDown = false;
    boolean belgePerakende=false;
    String GuncelSilRefs = "";
    
    /**
     * Only loaded for an INVOICE in change mode, so it stays 0 for new documents and other tables.
     */
    Double oldNet = 0d;
    /**
     * Stays -1 unless an existing INVOICE or STFICHE with trcode 25 is opened.
     */
    Short oldDescIndex = -1;
    Short oldSourceIndex;
    
    ArrayList<KontrolluMalGirCik> kontrolluMalGirCik = new ArrayList<KontrolluMalGirCik>();
    ArrayList<miniClass> oldLineInfo = new ArrayList<miniClass>();
    
    boolean riskKontrolSistem=false;
    boolean negKontrolSistem=false, belgeKontrolSistem=false, vadeKontrolSistem=false;
    boolean riskKontrolTamam=false, negKontrolTamam=false, belgeKontrolTamam=false, KontrolluMalTamam=true, vadeKontrolTamam=false;
    boolean miktartoplanacak=false;

    List<Integer> negtatifeDusen=null;
    eState estate;
    /**
     * Counts trading group spinner callbacks so the first, automatic one does not overwrite the
     * stored value.
     */
    int checksptradGrp=0;
    String selectedsInvoiceType=null;

    /**
     * Totals and lines are rebuilt on return, so they show line changes made while this activity
     * was stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        totalView();
        populateListView();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_enter);

        tabHost=(TabHost)findViewById(R.id.tabhost);
        tabHost.setup();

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

        // dovizhesapla runs on every tab switch, not only when the currency tab is opened.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

            @Override
            public void onTabChanged(String arg0) {
                setTabColor(tabHost);
                if (tabHost.getCurrentTab()==3) {

                }
                dovizhesapla();
            }
        });

        setTabColor(tabHost);

        TransferService.alGonder = false;

        Intent intent = getIntent();
        clcard_logicalref = intent.getIntExtra("clcard_logicalref", 0);
        clcard_definition_ = intent.getStringExtra("clcard_definition_");
        ficheref = intent.getIntExtra("FicheReference", 0);
        doc = intent.getStringExtra("DOC");
        change = intent.getBooleanExtra("Change", false);

        // Negative stock control needs work value 23 to be exactly "EVET". Document control is
        // added only when the user also lacks right 36. getWorkValue must not return null, or
        // length() throws.
        String tmpNegCheck = TransferService.databaseadapter.getWorkValue(23);
        if ((tmpNegCheck.length() >0) && (tmpNegCheck.equals("EVET"))) {
            negKontrolSistem=true;

            if(TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 36, 0)==false) {
                belgeKontrolSistem=true;
            }
        }
        String tmpRiskCheck = TransferService.databaseadapter.getWorkValue(45);
        if ((tmpRiskCheck.length() >0) && (tmpRiskCheck.equals("EVET"))) {
            riskKontrolSistem=true;
        }

        vadegun=new vadeGun();
        belgePerakende=false;

        // tmpTrcode is a Short that gets unboxed in every comparison below, so the fiche row must
        // exist and return a value. Trcode 7 or 2 marks the document as belgePerakende.
        tmpTrcode = TransferService.databaseadapter.getShortValue(doc, "TRCODE", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
        if ((tmpTrcode==7) || (tmpTrcode==2)) belgePerakende = true;

        TextView tv = (TextView) findViewById(R.id.tvbelgeDetay);
        // Any doc other than INVOICE or ORFICHE gets the third caption.
        tv.setText(doc.equals("INVOICE")?"Fatura Detayı":doc.equals("ORFICHE")?"Sipariş Detayı":"İrsaliye Detayı");
        TextView tv1 = (TextView) findViewById(R.id.tvbelgeTarih);
        tv1.setText(doc.equals("INVOICE")?"Fatura Tarihi":doc.equals("ORFICHE")?"Sipariş Tarihi":"İrsaliye Tarihi");

        // Null or negative means not transferred. Zero or more locks the document: the add and
        // barcode buttons are hidden and the warehouse cannot be changed.
        Integer tmpSend = TransferService.databaseadapter.isTransferStatus(doc, ficheref);
        if ((tmpSend!=null) && (tmpSend>=0)) {
            iletildi=true;
            ((ImageButton) findViewByIdAndCast(R.id.btItemAdd)).setVisibility(View.GONE);
            ((ImageButton) findViewByIdAndCast(R.id.btBarcode)).setVisibility(View.GONE);
            ((Spinner) findViewByIdAndCast(R.id.spAmbar)).setEnabled(false);
        }

        ((ImageButton) findViewByIdAndCast(R.id.btItemAdd)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
        ((ImageButton) findViewByIdAndCast(R.id.btBarcode)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);

        list= (ListView) findViewById(R.id.stLineListView);
        // The list must be filled before the click callback and context menu are attached to it.
        populateListView();
        registerClickCallback();
        registerForContextMenu(list);

        //ActionBar
        Utils.actionBarSetup(getActionBar(), "0.00");

        totalView(); // toplam grid
        Utils.sHasPermanentMenuKey(this);
        estate=new eState();

        // If the extra is missing, clcard_logicalref is 0. When no row matches, name and address
        // stay empty and estate stays Undefined.
        Cursor cursor = TransferService.databaseadapter.rawQuery("SELECT * FROM CLCARD WHERE LOGICALREF="+clcard_logicalref, null);
        if (cursor != null) {
            if  (cursor.moveToFirst()) {
                TextView txtUnvan = (TextView) findViewById(R.id.textUnvan);
                TextView txtAdres = (TextView) findViewById(R.id.textAdres);

                txtUnvan.setText(cursor.getString(cursor.getColumnIndex("DEFINITION_")));
                // Java string concatenation turns a null address column into the text "null".
                String sCity = cursor.getString(cursor.getColumnIndex("ADDR1")) + "\n\r";
                sCity += cursor.getString(cursor.getColumnIndex("ADDR2")) + "\n\r";
                sCity += cursor.getString(cursor.getColumnIndex("CITY"));
                txtAdres.setText(sCity);

                ImageView ivEdevlet = (ImageView) findViewById(R.id.ivDevlet);

                // The e-invoice option needs numerator 71 to contain "EVET", ACCEPTEINV to be 1,
                // and a SENDERLABELCODE of more than one character after trimming. The null check
                // must come before trim(). Otherwise e-archive applies when numerator 70 contains
                // "EVET".
                if ((doc.equals("INVOICE") && (tmpTrcode==7 || tmpTrcode==8)) || (doc.equals("ORFICHE") && (tmpTrcode==1))) {
                    if(TransferService.databaseadapter.getNumaratorNewValue(71).contains("EVET") && cursor.getInt(cursor.getColumnIndex("ACCEPTEINV"))==1 && cursor.getString(cursor.getColumnIndex("SENDERLABELCODE"))!=null && cursor.getString(cursor.getColumnIndex("SENDERLABELCODE")).trim().length()>1) {
                        ivEdevlet.setImageResource(R.drawable.efatura);
                        estate.eDevlet=eDevlets.eFatura;
                    } else if(TransferService.databaseadapter.getNumaratorNewValue(70).contains("EVET")){
                        ivEdevlet.setImageResource(R.drawable.earsiv);
                        estate.eDevlet=eDevlets.eArsiv;
                    }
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
        if (cursor != null) cursor.close();

        txtTarih = (TextView) findViewById(R.id.textTarih);
        try {
            // DATE_ is stored as yyyy-MM-dd and shown day first with slashes. Only ParseException
            // is caught; a null stored value throws before parsing.
            txtTarih.setText( new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new SimpleDateFormat("yyyy-MM-dd").parse(TransferService.databaseadapter.getStringValue(doc, "DATE_", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cbOdemeli = (CheckBox) findViewById(R.id.cbOdemeli);
        
        ((TableRow) findViewById(R.id.trOdemeli)).setVisibility(View.GONE);
        
        if (doc.contains("ORFICHE")) {
            String onodemeli=TransferService.databaseadapter.getNumaratorNewValue(69);
    		if ((onodemeli.length() != 0) && (onodemeli.toUpperCase().equals("EVET"))) {
            	((TableRow) findViewById(R.id.trOdemeli)).setVisibility(View.VISIBLE);
            }
            // Only an existing order with WITHPAYTRANS equal to 1 starts checked; new orders start
            // unchecked.
            if (change && TransferService.databaseadapter.getShortValue(doc, "WITHPAYTRANS", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}) ==1 ) cbOdemeli.setChecked(true);
        }
        
        // Fields are cleared first so a new document starts empty; change mode fills them further
        // down.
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
        // Descriptions 3 and 4 are hidden but are still loaded in change mode.
        editAciklama3.setVisibility(View.GONE);
        editAciklama4.setVisibility(View.GONE);

        findViewById(R.id.btItemAdd).setOnClickListener(this);
        findViewById(R.id.btBarcode).setOnClickListener(this);
        findViewById(R.id.btSevkHesabi).setOnClickListener(this);

        Spinner spSevkAdresi = (Spinner) findViewById(R.id.spSevkAdresi);
        ArrayAdapter<Kart> adSevkAdresi= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getShipinfo(clcard_logicalref));
        adSevkAdresi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSevkAdresi.setAdapter(adSevkAdresi);
        spSevkAdresi.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(
                    AdapterView<?> parent, View view, int pos, long id) {
                	  // shipinforef_ stays 0 when the customer has no ship address, because no
                	  // selection callback fires on an empty list.
                	  shipinforef_ = ((Kart) parent.getAdapter().getItem(pos)).getID();
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );

        // The choices depend on the customer's e-document state. eFatura allows only the
        // e-invoice. eArsiv also offers paper.
        String[] eArray=null;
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
        spFaturaTipi.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Mapping is done by label text, so any label change must also be made in
                    // these contains() checks.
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
        // Only eArsiv needs index 1; in the other two cases the matching label is at index 0.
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

        HashMap<String,Object> map = null;
        HashMap<String,Object> mapOutSource = null;
        if (change) {
            // The stored warehouse is looked up by reference, but the spinner is matched on the
            // NAME text below.
            int tmpAmbar = TransferService.databaseadapter.getIntValue(doc, "SOURCEINDEX", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
            map = TransferService.databaseadapter.getSourceName(tmpAmbar);

            // Trcode 25 has a second warehouse, which is read from DESTINDEX.
            if (tmpTrcode==25) {
                int tmpAmbarCikis = TransferService.databaseadapter.getIntValue(doc, "DESTINDEX", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
                mapOutSource = TransferService.databaseadapter.getSourceName(tmpAmbarCikis);
            }


            if (doc.equals("INVOICE")) OdemeTipi = TransferService.databaseadapter.getShortValue(doc, "PAYMENTTYPE", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});

            String tmpBelgeNo = TransferService.databaseadapter.getStringValue(doc, "DOCODE", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim();
            editBelgeNo.setText(tmpBelgeNo);
            editAciklama1.setText(TransferService.databaseadapter.getStringValue(doc, "GENEXP1", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim());
            editAciklama2.setText(TransferService.databaseadapter.getStringValue(doc, "GENEXP2", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim());
            editAciklama3.setText(TransferService.databaseadapter.getStringValue(doc, "GENEXP3", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim());
            editAciklama4.setText(TransferService.databaseadapter.getStringValue(doc, "GENEXP4", "LOGICALREF=?", new String[] {String.valueOf(ficheref)}).trim());


            if (doc.equals("INVOICE")) {
                oldNet = TransferService.databaseadapter.getDoubleValue(doc, "NETTOTAL", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
            }
            if ((doc.equals("INVOICE")) || (doc.equals("STFICHE"))) {
                oldSourceIndex = TransferService.databaseadapter.getShortValue(doc, "SOURCEINDEX", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
                if (tmpTrcode==25) {
                    oldDescIndex = TransferService.databaseadapter.getShortValue(doc, "DESTINDEX", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
                }

                // Snapshot of the existing lines as LOGICALREF plus base quantity,
                // Lg_Convfact(UINFO1, UINFO2) * AMOUNT. A factor of 12 with AMOUNT 3 stores 36.
                // Rows that throw while being read are skipped without notice.
                Cursor rows = TransferService.databaseadapter.getRecords("STLINE", new tableInfo(doc).getWherename()+"=?",
                        new String[] {String.valueOf(ficheref)});
                if (rows.moveToFirst()) {
                    do {
                        try {
                            oldLineInfo.add(new miniClass(
                                    rows.getInt(rows.getColumnIndex("LOGICALREF")),
                                    (Utils.Lg_Convfact(rows.getDouble(rows.getColumnIndex("UINFO1")),
                                            rows.getDouble(rows.getColumnIndex("UINFO2"))) * rows.getDouble(rows.getColumnIndex("AMOUNT")))
                            ));
                        } catch (Exception e) {
                        }
                    } while (rows.moveToNext());
                }

                if (rows!=null) rows.close();
            }
        }

        //Kaynak Ambar
        Spinner spSource= (Spinner) findViewById(R.id.spAmbar);
        ArrayAdapter<Kart> adSource= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.ambar, HomeActivity.userInfo.userId));
        adSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSource.setAdapter(adSource);
        spSource.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    ambarId = ((Kart) parent.getAdapter().getItem(pos)).getID();
                    // Each selection, including the automatic first one, writes to the document.
                    // It passes the current ambarGirisId, which is 0 until the entry spinner
                    // reports a selection.
                    TransferService.databaseadapter.setBrachSourceIndex(doc, ficheref, ambarId, ambarGirisId);

                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );
        // Matching is by display name, so with duplicate names the first one wins. If nothing
        // matches, the first item stays selected.
        if (map!=null) {
            for (int i=0; i<adSource.getCount(); i++) {
                if (adSource.getItem(i).toString().equals((String) map.get("NAME"))) {
                    spSource.setSelection(i);
                    break;
                }
            }
        }


        Spinner spOut= (Spinner) findViewById(R.id.spAmbarGiris);
        ArrayAdapter<Kart> adOut= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.ambar, HomeActivity.userInfo.userId));
        adOut.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOut.setAdapter(adSource);
        spOut.setOnItemSelectedListener(
                new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        ambarGirisId = ((Kart) parent.getAdapter().getItem(pos)).getID();
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                }
        );

        if (mapOutSource!=null) {
            for (int i=0; i<adOut.getCount(); i++) {
                if (adOut.getItem(i).toString().equals((String) mapOutSource.get("NAME"))) {
                    spOut.setSelection(i);
                    break;
                }
            }
        }

        // Trcode 25 shows the entry warehouse section and relabels the source as the exit
        // warehouse. All other types hide the entry section.
        if (tmpTrcode==25) { // içinde bulunduğumuz tipe göre ambar durumu
            ((LinearLayout) findViewById(R.id.belgeBilgisi)).setVisibility(View.GONE);
            TextView tv3 = (TextView) findViewById(R.id.textView17);
            tv3.setText("Çıkış Ambarı");
        } else {
            ((LinearLayout) findViewById(R.id.girisBilgisi)).setVisibility(View.GONE);
        }

        Spinner spOdeme= (Spinner) findViewById(R.id.spOdeme);
        ArrayAdapter<Kart> adOdeme= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.OdemePlan, HomeActivity.userInfo.userId));
        adOdeme.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOdeme.setAdapter(adOdeme);
        spOdeme.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    odemeId = ((Kart) parent.getAdapter().getItem(pos)).getID();
                    // The payment plan is written on every selection, including the automatic one
                    // after setAdapter and setSelection.
                    TransferService.databaseadapter.execSQL("UPDATE "+doc+" SET PAYDEFREF="+odemeId+" WHERE LOGICALREF="+ficheref);

                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );
        // Without right 53, the plan stays at whatever is preselected below.
        if(TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 53, 0)==false) spOdeme.setEnabled(false);

        // An existing document keeps its own PAYDEFREF. A new one defaults to the customer's
        // PAYMENTREF. With no match, the first plan stays selected.
        int tmpPaydefref;
        if (change) {
            tmpPaydefref = TransferService.databaseadapter.getIntValue(doc, "PAYDEFREF", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
        } else {
            tmpPaydefref = TransferService.databaseadapter.getIntValue("CLCARD", "PAYMENTREF", "LOGICALREF=?", new String[] {String.valueOf(clcard_logicalref)});
        }
        for (int i=0; i<adOdeme.getCount(); i++) {
            if (adOdeme.getItem(i).getID()==tmpPaydefref) {
                spOdeme.setSelection(i);
                break;
            }
        }

        // 0 means no special code list applies, and the section is hidden further down. When
        // several conditions match, the last assignment wins.
        byte specodetype=0;
        if ((doc.equals("STFICHE")) && (tmpTrcode==1)) specodetype=18;
        if ((doc.equals("STFICHE")) && (tmpTrcode==1)) specodetype=19;
        if ((doc.equals("STFICHE")) && (tmpTrcode==25)) specodetype=2;
        if ((doc.equals("INVOICE")) && (tmpTrcode==1)) specodetype=22;
        if ((doc.equals("INVOICE")) && ((tmpTrcode==7) || (tmpTrcode==8) || (tmpTrcode==2) || (tmpTrcode==3))) specodetype=23;
        if ((doc.equals("ORFICHE")) && (tmpTrcode==1)) specodetype=14;
        if ((doc.equals("ORFICHE")) && (tmpTrcode==2)) specodetype=15;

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
        if (specodetype==0) {
            LinearLayout ll= (LinearLayout) findViewById(R.id.llSpeCode);
            ll.setVisibility(View.GONE);
        }

        Spinner spOdemeTipi= (Spinner) findViewById(R.id.spOdemeTipi);
        // The stored PAYMENTTYPE is the position in this list. For example, "Nakit" stores 1, so
        // reordering these labels changes the stored codes.
        ArrayAdapter<String> adOdemeTipi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {"İşlem Yapılamayacak", "Nakit", "Çek", "Senet", "Kredi Kartı"});
        adOdemeTipi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOdemeTipi.setAdapter(adOdemeTipi);
        spOdemeTipi.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    OdemeTipi = Short.parseShort(String.valueOf(pos));
                    TransferService.databaseadapter.execSQL("UPDATE "+doc+" SET PAYMENTTYPE="+OdemeTipi+" WHERE LOGICALREF="+ficheref);
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );
        // Restores the saved type for an existing INVOICE. Every other case starts at 0.
        spOdemeTipi.setSelection(OdemeTipi);


        // Payment type is offered only for trcode 7 or 8 on INVOICE or STFICHE.
        if (((doc.equals("INVOICE")) || (doc.equals("STFICHE"))) && ((tmpTrcode==7) || (tmpTrcode==8))) {
            LinearLayout ll= (LinearLayout) findViewById(R.id.llOdemeTipi);
            ll.setVisibility(View.VISIBLE);
        } else {
            LinearLayout ll= (LinearLayout) findViewById(R.id.llOdemeTipi);
            ll.setVisibility(View.GONE);
        }


        Spinner sptradGrp= (Spinner) findViewById(R.id.sptradGrp);
        ArrayAdapter<Kart> adtradGrp= new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getTradGrp());
        adtradGrp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sptradGrp.setAdapter(adtradGrp);
        sptradGrp.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // the first call comes from the initial selection and is skipped
                    checksptradGrp+=1;
                    if (checksptradGrp>1) {
                        TransferService.databaseadapter.execSQL("UPDATE "+doc+" SET TRADINGGRP='"+((Kart) parent.getAdapter().getItem(pos)).getNAME().trim().replace("'", "''")+"' WHERE LOGICALREF="+ficheref);
                    }

                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );
        // Hidden by default and shown only for the types tested on the next line. The stored group
        // is matched by display text.
        findViewById(R.id.llTicariIslemGrp).setVisibility(View.GONE);
        if (((doc.equals("ORFICHE")) && ((tmpTrcode==1))) || ((!doc.equals("ORFICHE")) && (tmpTrcode==7)) || (tmpTrcode==8)) {
            findViewById(R.id.llTicariIslemGrp).setVisibility(View.VISIBLE);
            if (change) {
                String tmptradGrpCode = TransferService.databaseadapter.getStringValue(doc, "TRADINGGRP", "LOGICALREF=?", new String[] {String.valueOf(ficheref)});
                for (int i=0; i<adtradGrp.getCount(); i++) {
                    if (adtradGrp.getItem(i).toString().equals(tmptradGrpCode)) {
                        sptradGrp.setSelection(i);
                        break;
                    }
                }
            }
        }


        cbRisk = (CheckBox) findViewById(R.id.cbRisk);
        cbRisk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // When work value 45 is "EVET", the risk check is forced on and cannot be turned off.
        if (riskKontrolSistem==true) {
            cbRisk.setChecked(true);
            cbRisk.setEnabled(false);
        }

        setDoviz();


        // Numerator message 25 containing "EVET" sets miktartoplanacak. Any exception leaves it
        // false.
        try {            
        	HashMap<String, Object> h = new HashMap<String, Object>();
        	h.put("message_num1", 25);
            miktartoplanacak = TransferService.databaseadapter.getNumaratorValue(h).contains("EVET");
        } catch (Exception e) {

        }

        
    }
}
