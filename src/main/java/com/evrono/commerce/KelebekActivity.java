/*
 * Collects scanned or picked items as count rows and posts them to the local database as one
 * STFICHE header with one STLINE per row. Barcodes typed or scanned into the entry field, and
 * items returned from MaterialsActivity, all go through AddList. Long QR codes are passed to
 * KelebekAdd, which groups modules by serial and packet number under rows of the same item; any
 * other code adds a one-unit row. Kelebeks is the one list that the adapter, the context menu and
 * the save code all share. After every add, beforeRecording writes that list to
 * Temps/KELEBEK.JSON, and onCreate reloads the file through LoadLastDocument. The save menu checks
 * variants, writes the header and lines, hands the fiche to insertTransfer, deletes the snapshot
 * and writes a dated archive copy.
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
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.evrono.commerce.Class.Filter;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.Kelebek;
import com.evrono.commerce.Class.KelebekModule;
import com.evrono.commerce.Class.trType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TransferService.alGonder is set false in onCreate and back to true in onDestroy, so it stays
 * false for as long as this screen exists unless other code changes it in between.
 */
public class KelebekActivity extends Activity {

    /**
     * Tells AddList how to read its Value. Barcode means a scanned string that is looked up in the
     * barcode table. Logref means an item LOGICALREF taken from the item picker.
     */
    enum BarOrLog {
        Barcode,
        Logref
    }

    EditText BarcodeEntry = null;
    private Menu menu;

    /**
     * Row the context menu acts on; it is -1 until a row is tapped or long-pressed. A tap sets it
     * from getPositionForView and a long press sets it in onCreateContextMenu. Delete, variant
     * selection and the module check all index Kelebeks with it.
     */
    private Integer listPosition = -1;

    /**
     * Count rows, and also the backing list of adapter, because ArrayAdapter keeps the list it is
     * given. Adding here and then calling notifyDataSetChanged updates the screen, and
     * adapter.getItem returns these same objects. Each row's id equals its 1-based position: new
     * rows take size()+1, and deleting a row renumbers the rest.
     */
    private ArrayList<Kelebek> Kelebeks = new ArrayList<Kelebek>();
    private CustomAdapter adapter;
    private ListView listView;

    /**
     * Card ID chosen in the source spinner, passed to setBrachSourceIndex when saving; it stays -1
     * while nothing has been selected.
     */
    private int ambarId=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kelebek);
        Utils.actionBarSetup(getActionBar(), "Ambar Sayım");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        TransferService.alGonder=false;

        listView =  findViewById(R.id.Itemslist);
        adapter = new KelebekActivity.CustomAdapter(Kelebeks, getApplicationContext());
        listView.setAdapter(adapter);
        // A tap records the row and opens the same context menu as a long press; the
        // registerForContextMenu call below is what lets openContextMenu show that menu for this
        // list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPosition = listView.getPositionForView(view);
                openContextMenu(view);
            }
        });
        registerForContextMenu(listView);

        Spinner spSource = (Spinner)findViewById(R.id.spSource);
        // The spinner lists the cards getCard returns for Global.sec.ambar and the logged-in user
        // id; the chosen Kart's getID becomes ambarId.
        ArrayAdapter<Kart> adSource = new ArrayAdapter<Kart>(this, android.R.layout.simple_spinner_item, TransferService.databaseadapter.getCard(Global.sec.ambar, HomeActivity.userInfo.userId));
        adSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSource.setAdapter(adSource);
        spSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ambarId=((Kart)parent.getAdapter().getItem(pos)).getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        // Opens MaterialsActivity in selection mode with request code 1; the chosen item comes
        // back through onActivityResult and is added as a Logref.
        findViewById(R.id.btnItems).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentGetMessage = new Intent(getApplicationContext(), MaterialsActivity.class);
                intentGetMessage.putExtra("SelectFor", true);
                intentGetMessage.putExtra("grpCode", "");
                intentGetMessage.putExtra("FicheReference", -1);
                intentGetMessage.putExtra("DOC", "");
                startActivityForResult(intentGetMessage, 1);
            }
        });

        BarcodeEntry = (EditText) findViewById(R.id.etBarcodeEntry);
        BarcodeEntry.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
                // Enter or D-pad centre on key-down adds the typed text as a barcode, then clears
                // the field for the next scan. Both keys are consumed even when the field is
                // empty, so they never reach the EditText. Every other key, and every key-up,
                // falls through with false.
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if (BarcodeEntry.getText().toString().length() != 0) {
                                String tmpBarcode = BarcodeEntry.getText().toString();
                                AddList(tmpBarcode,BarOrLog.Barcode);
                                BarcodeEntry.setText("");
                            }
                            return true;
                    }
                }
                return false;
            }
        });
        BarcodeEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { }
        });

        // Must run after adapter and listView exist, because a restored snapshot is shown through
        // them.
        LoadLastDocument();
    }

    /**
     * Shows the item's variants as a single-choice list, with the current row's variant already
     * checked. Picking one writes its ID into the row at listPosition at once. The dialog stays
     * open until Kapat, so the last choice tapped is the one kept. The choice reaches the Temps
     * snapshot only when beforeRecording next runs.
     */
    void getVariant(Integer Itemref) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Varyant Seçiniz:-");
        final Kart[] Variants = TransferService.databaseadapter.getVariant(Itemref);

        final ArrayAdapter<Kart> arrayAdpVariant = new ArrayAdapter<Kart>(this, android.R.layout.simple_list_item_single_choice, Variants);
        builderSingle.setNegativeButton("Kapat",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // -1 makes setSingleChoiceItems check nothing; Index stays -1 when the row has no variant
        // or its variant is not in Variants. Example: variant IDs [7, 9, 12] with a row variant of
        // 9 give Index 1.
        int Index = -1;
        if (Kelebeks.get(listPosition).getVariantref() != null) {
            int varIndex = -1;
            for (Kart varKart : Variants) {
                varIndex++;
                if (Kelebeks.get(listPosition).getVariantref().equals(varKart.getID())) {
                    Index = varIndex;
                    break;
                }
            }
        }
        builderSingle.setSingleChoiceItems(arrayAdpVariant, Index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Kelebeks.get(listPosition).setVariantref(Variants[i].getID());
            }
        });
        builderSingle.show();
    }

    /**
     * Resolves a scan or a picked item to an item ref, unit line and variant. It then hands a long
     * QR code to KelebekAdd or appends a one-unit row. beforeRecording runs last in every case, so
     * the snapshot is rewritten after each attempt while the list is not empty.
     */
    void AddList(Object Value, BarOrLog barorlog){
        Integer _findVariantref = null;
        Integer _findItemref = null;
        Integer _findbarcode_unitlineref = null;
        String QrBarcodeString=null;

        if(barorlog.equals(BarOrLog.Barcode) && String.valueOf(Value).length() != 0){
            String tmpBarcode=String.valueOf(Value);
            // Codes longer than 90 characters that start with 012 or 010 are treated as module QR
            // codes. The full text is kept for KelebekAdd, and only the slice that
            // Helper.mySubString takes with 3 and 13 is looked up as the barcode.
            if(tmpBarcode.length()>90 && (tmpBarcode.startsWith("012") || tmpBarcode.startsWith("010"))){
                QrBarcodeString = tmpBarcode;
                tmpBarcode = Helper.mySubString(tmpBarcode, 3, 13);
            }
            try{
                // Only the first matching barcode row is read. Any exception during the lookup is
                // dropped and leaves _findItemref null; that shows the not-registered message and
                // adds nothing.
                Cursor tmpBarcursor = TransferService.databaseadapter.searchBarcode(tmpBarcode);
                if (tmpBarcursor.moveToFirst()) {
                    _findItemref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("ITEMREF"));
                    _findbarcode_unitlineref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("UNITLINEREF"));
                    _findVariantref = tmpBarcursor.getInt(tmpBarcursor.getColumnIndex("VARIANTREF"));
                }
                if (tmpBarcursor != null) { tmpBarcursor.close(); }
            } catch (Exception e){}

            if (_findItemref == null) { Utils.makeText(this, "Barkod kayıtlı değil !"); }
        }else if(barorlog.equals(BarOrLog.Logref) && String.valueOf(Value).length() != 0){
            // A picked item has no barcode, so its unit line is the UNITSETL row with LINENR=1 in
            // the item's unit set, and its variant stays null.
            _findItemref =  Integer.valueOf(String.valueOf(Value));

            Integer tmpUnitsetref = TransferService.databaseadapter.getIntValue("ITEMS", "UNITSETREF", "LOGICALREF=?", new String[]{String.valueOf(_findItemref)});
            _findbarcode_unitlineref = TransferService.databaseadapter.getIntValue("UNITSETL", "LOGICALREF", "UNITSETREF=? AND LINENR=1", new String[]{String.valueOf(tmpUnitsetref)});
        }

        // The QR path needs both the original text and a resolved item, so a QR code whose barcode
        // is unknown adds nothing.
        if (QrBarcodeString != null && _findItemref != null) {
            KelebekActivity.KelebekAdd clsKelebekAdd = new KelebekActivity.KelebekAdd();
            clsKelebekAdd.Add(QrBarcodeString, _findItemref, _findbarcode_unitlineref, _findVariantref);
        } else if (_findItemref != null) {
            final ItemData itemData = itemData(_findItemref, _findbarcode_unitlineref);
            // Plain rows start with amount 1, a null packet count and no modules. The null packet
            // count is what marks them as plain rows for the adapter, AlertMessage and both save
            // files.
            Kelebek tmpKelebek = new Kelebek(
                    (Kelebeks.size() + 1),
                    _findItemref,
                    itemData.itemCode,
                    itemData.itemName,
                    itemData.unitsetf,
                    _findbarcode_unitlineref,
                    itemData.sellvat,
                    (Double) itemData.Itmunita.get("CONVFACT1"),
                    (Double) itemData.Itmunita.get("CONVFACT2"),
                    1, null, _findVariantref
            );
            Kelebeks.add(tmpKelebek);
            adapter.notifyDataSetChanged();
            // Ids are 1-based, so id-1 is the new row's position and the list scrolls to it.
            listView.setSelection(tmpKelebek.getId() - 1);
        }

        beforeRecording();
    }

    /**
     * Item fields copied into a new row; the defaults stay when ITEMS has no row for the ref.
     */
    class ItemData { // Ürün Bilgi Modeli
        public String itemName = "";
        public String itemCode = "";
        public Integer unitsetf = 0;
        public Double sellvat = 0.0;

        /**
         * Unit data from itmunita. Callers cast its CONVFACT1 and CONVFACT2 entries to Double, so
         * those keys must hold Double values or null.
         */
        HashMap<String, Object> Itmunita;
    }

    /**
     * Reads CODE, NAME, UNITSETREF and SELLVAT from the first ITEMS row for itemref and ignores
     * the other selected columns. It closes the cursor, then fetches the unit map for the item and
     * unit line.
     */
    ItemData itemData(Integer itemref, Integer unitlineref) {
        ItemData itemdata = new ItemData();
        Cursor tmpItems = TransferService.databaseadapter.getCursor("SELECT LOGICALREF, CODE, NAME, UNITSETREF, VAT, SELLVAT, SELLPRVAT, SELLPRVAT, RETURNPRVAT FROM ITEMS WHERE LOGICALREF=" + itemref);
        if (tmpItems.moveToFirst()) {
            itemdata.itemCode = tmpItems.getString(tmpItems.getColumnIndex("CODE"));
            itemdata.itemName = tmpItems.getString(tmpItems.getColumnIndex("NAME"));
            itemdata.unitsetf = tmpItems.getInt(tmpItems.getColumnIndex("UNITSETREF"));
            itemdata.sellvat = tmpItems.getDouble(tmpItems.getColumnIndex("SELLVAT"));
        }
        if (tmpItems != null) { tmpItems.close(); }

        itemdata.Itmunita = TransferService.databaseadapter.itmunita(itemref, unitlineref);
        return itemdata;
    }

    /**
     * Lists every packet number from 1 to getPacketCount() that has no scanned module on this row.
     * Example: a packet count of 3 with modules 1 and 3 scanned lists only 2. For a plain row the
     * count is null, so the header line shows null and no numbers are listed.
     */
    void AlertMessage(Kelebek kelebek) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);

        layout.setWeightSum(1);

        TextView tv = new TextView(this);
        tv.setText("Eksik Modül-ler");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);

        TextView mesaj = new TextView(this);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        mesaj.setLayoutParams(layoutParams2);

        String mesajlar = "Toplam Modul Sayısı [ " + kelebek.getPacketCount() + " ]\r\n\r\n";
        if (kelebek.getPacketCount() != null) {
            for (int i = 1; i <= kelebek.getPacketCount(); i++) {
                final int finalI = i;
                Boolean tmpBarModul = Filter.filterForSingle(kelebek.getPackets(), new Predicate<KelebekModule>() {
                    @Override
                    public boolean apply(KelebekModule k) {
                        return k.getPacketNumber() == finalI;
                    }
                }) != null;

                if (!tmpBarModul) {
                    mesajlar += i + " No.Lu Modül Okutulmamış \r\n";
                }
            }
        }
        mesaj.setText(mesajlar);
        layout.addView(mesaj);

        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Kapat",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.create().show();
    }

    @Override
    public void onBackPressed(){
        // Confirming discards the count: KELEBEK.JSON in MobileSales/Temps on external storage is
        // deleted before finish, so the next onCreate has no snapshot to restore. Hayır closes the
        // dialog and keeps the screen.
        new AlertDialog.Builder(this)
                .setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
                .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Object(){
                            void tempFileDel() {
                                String path = "Temps";
                                String app_path = Environment.getExternalStorageDirectory().getPath() + "/MobileSales/" + path + "/";
                                if (new File(app_path+"KELEBEK.JSON").exists()) {
                                    try {
                                        new File(app_path+"KELEBEK.JSON").delete();
                                    }catch (Exception e){}
                                }
                            }
                        }.tempFileDel();
                        finish();
                    }
                })
                .setNegativeButton("Hayır" ,null)
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Bosalt
        if (Kelebeks != null) {
            // Clearing Kelebeks also empties the adapter, since both hold the same list. Kelebeks
            // is then null, so no handler may touch it after destroy.
            Kelebeks.clear();
            Kelebeks = null;
        }
        if(adapter!=null){ adapter.clear(); }

        TransferService.alGonder=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing or empty user code sends the app back to HomeActivity through
        // startActivityAfterCleanup.
        if (HomeActivity.userInfo.Code == null || HomeActivity.userInfo.Code.isEmpty()) {
            Utils.startActivityAfterCleanup(this, HomeActivity.class);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.kelebek_menu, menu);
        return true;
    }

    /**
     * Writes an archive of the count to the Kelebek folder; the file name joins today's date and a
     * random upper-case UUID, so each save gets its own file. Unlike the snapshot, each row with a
     * packet count gets exactly one MODULE entry for every packet number from 1 to the count. A
     * missing packet is filled with an empty serial, the packet number and the row id. Rows with a
     * null count get an empty MODULE array.
     */
    void KelebekJsonSave() {
        final String filefile = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_" + UUID.randomUUID().toString().toUpperCase() + ".JSON";

        new Object() {
            boolean saveLastDocument(){
                boolean result = false;
                JSONObject jsonObj = new JSONObject();
                JSONArray jsonArr = new JSONArray();
                try {
                    jsonObj.put("DATE_", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    jsonObj.put("EXPLAIN", "Kelebek Set ve Modüller");
                    jsonObj.put("AUTHOR", "EXAMPLESOFT (c)");

                    for (Kelebek kelebek : Kelebeks) {
                        JSONObject pnItem = new JSONObject();

                        pnItem.put("Id", kelebek.getId());
                        pnItem.put("itemCode", kelebek.getItemCode());
                        pnItem.put("itemName", kelebek.getItemName());

                        pnItem.put("unitsetf", kelebek.getUnitsetf());
                        pnItem.put("unitlineref", kelebek.getUnitlineref());
                        pnItem.put("sellvat", kelebek.getSellvat());
                        pnItem.put("uinfo1", kelebek.getUinfo1());
                        pnItem.put("uinfo2", kelebek.getUinfo2());
                        pnItem.put("ItemRef", kelebek.getItemRef());
                        pnItem.put("PacketCount", kelebek.getPacketCount());
                        pnItem.put("Variantref", kelebek.getVariantref());

                        JSONArray ModuleArr = new JSONArray();
                        if (kelebek.getPacketCount() != null) {
                            for (int i = 1; i <= kelebek.getPacketCount(); i++) {
                                final int finalI = i;

                                KelebekModule tmpKelebekModule = Filter.filterForSingle(kelebek.getPackets(), new Predicate<KelebekModule>() {
                                    @Override
                                    public boolean apply(KelebekModule k) {
                                        return k.getPacketNumber().equals(finalI);
                                    }
                                });

                                JSONObject pnModule = new JSONObject();
                                if (tmpKelebekModule != null) {
                                    pnModule.put("SerialNumber", tmpKelebekModule.getSerialNumber());
                                    pnModule.put("PacketNumber", tmpKelebekModule.getPacketNumber());
                                    pnModule.put("MasterId", tmpKelebekModule.getMasterId());
                                } else {
                                    pnModule.put("SerialNumber", "");
                                    pnModule.put("PacketNumber", i);
                                    pnModule.put("MasterId", kelebek.getId());
                                }

                                ModuleArr.put(pnModule);
                            }
                        }
                        pnItem.put("MODULE", ModuleArr);
                        jsonArr.put(pnItem);
                    }
                    jsonObj.put("SET", jsonArr);
                    Helper.writeToJSONFile("Kelebek", filefile, jsonObj.toString(), false);
                    result = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }.saveLastDocument();
    }

    /**
     * Writes the rows to Temps only when there is at least one, so an empty list leaves the
     * previous KELEBEK.JSON as it is. AddList is the only caller, so deletions and variant picks
     * are saved with the next add.
     */
    void beforeRecording() {
        if(Kelebeks.size() != 0) {
            boolean saving = new Object() {
                boolean saveLastDocument(){
                    boolean result = false;
                    JSONObject jsonObj = new JSONObject();
                    JSONArray jsonArr = new JSONArray();
                    try {
                        jsonObj.put("DATE_", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                        jsonObj.put("EXPLAIN", "Kelebek");
                        jsonObj.put("AUTHOR", "EXAMPLESOFT (c)");

                        for (Kelebek kelebek : Kelebeks) {
                            JSONObject pnItem = new JSONObject();
                            pnItem.put("Id", kelebek.getId());
                            pnItem.put("itemCode", kelebek.getItemCode());
                            pnItem.put("itemName", kelebek.getItemName());
                            pnItem.put("unitsetf", kelebek.getUnitsetf());
                            pnItem.put("unitlineref", kelebek.getUnitlineref());
                            pnItem.put("sellvat", kelebek.getSellvat());
                            pnItem.put("uinfo1", kelebek.getUinfo1());
                            pnItem.put("uinfo2", kelebek.getUinfo2());
                            // Unlike the archive, this file keeps Amount and lists only the
                            // modules actually scanned, which is the shape LoadLastDocument reads
                            // back.
                            pnItem.put("Amount", kelebek.getAmount());
                            pnItem.put("ItemRef", kelebek.getItemRef());
                            pnItem.put("PacketCount", kelebek.getPacketCount());
                            pnItem.put("Variantref", kelebek.getVariantref());

                            JSONArray ModuleArr = new JSONArray();
                            for (KelebekModule kelebekModule : kelebek.getPackets()) {
                                JSONObject pnModule = new JSONObject();
                                pnModule.put("SerialNumber", kelebekModule.getSerialNumber());
                                pnModule.put("PacketNumber", kelebekModule.getPacketNumber());
                                pnModule.put("MasterId", kelebekModule.getMasterId());
                                ModuleArr.put(pnModule);
                            }
                            pnItem.put("MODULE", ModuleArr);
                            jsonArr.put(pnItem);
                        }
                        jsonObj.put("SET", jsonArr);
                        Helper.writeToJSONFile("Temps", "KELEBEK_TEMP.JSON", jsonObj.toString(), true);
                        result = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            }.saveLastDocument();

            // The JSON is first written to KELEBEK_TEMP.JSON and then renamed over KELEBEK.JSON.
            // That only happens when the JSON was built without error and the temp file exists, so
            // a JSONException leaves the last good snapshot in place. The exists check depends on
            // writeToJSONFile writing into the MobileSales/Temps directory built here.
            String path = "Temps";
            String app_path = Environment.getExternalStorageDirectory().getPath() + "/MobileSales/" + path + "/";
            if (saving && new File(app_path + "KELEBEK_TEMP.JSON").exists()) {
                try {
                    new File(app_path + "KELEBEK_TEMP.JSON").renameTo(new File(app_path + "KELEBEK.JSON"));
                } catch (Exception e) {
                    Log.e("hata", "rename olmadı" + e.getMessage());
                }
            }
        }
    }

    /**
     * Restores the snapshot into an empty list; onCreate is the only caller, so the list is empty
     * there. Rows are renumbered from 1 in file order, and each module's master id is set to the
     * new row id instead of the stored MasterId. Every key read with getInt, getString or
     * getDouble must be present. A missing key throws, stops loading at that entry and is only
     * logged.
     */
    void LoadLastDocument() {
        String callFileName = "KELEBEK.JSON";
        String jsonData = Helper.readFromJSONFile(callFileName);
        if (jsonData == null) {
            Utils.makeText(this, "Kayıt mevcut değil !..");
        }
        else if(Kelebeks.size()!=0){
            Utils.makeText(this, "Mevcut belgeyi kaydedin veya tekrar yeni belge açınız !..");
        }
        else{
            try {
                JSONObject jObj = new JSONObject(jsonData);
                JSONArray jArr = jObj.getJSONArray("SET");

                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject obj = jArr.getJSONObject(i);

                    // isNull is true for a missing key as well as a JSON null, so plain rows come
                    // back with a null packet count and a null variant.
                    Kelebek tmpKelebek = new Kelebek(
                            Kelebeks.size() + 1,
                            obj.getInt("ItemRef"),
                            obj.getString("itemCode"),
                            obj.getString("itemName"),
                            obj.getInt("unitsetf"),
                            obj.getInt("unitlineref"),
                            obj.getDouble("sellvat"),
                            obj.getDouble("uinfo1"),
                            obj.getDouble("uinfo2"),
                            obj.getInt("Amount"),
                            obj.isNull("PacketCount") == true ? null : obj.getInt("PacketCount"),
                            obj.isNull("Variantref") == true ? null : obj.getInt("Variantref")
                    );

                    JSONArray jModule = obj.getJSONArray("MODULE");
                    for (int j = 0; j < jModule.length(); j++) {
                        JSONObject moduleObj = jModule.getJSONObject(j);
                        tmpKelebek.addPacket(new KelebekModule(tmpKelebek.getId(), moduleObj.getString("SerialNumber"), moduleObj.getInt("PacketNumber")));
                    }
                    Kelebeks.add(tmpKelebek);
                }

                adapter.notifyDataSetChanged();
                listView.setSelection(Kelebeks.size() - 1);

                Utils.makeText(this, "Yükleme işlemi başarılı!");
            } catch (JSONException e) {
                Log.e("aa", ">>>>>>" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button goes through the same discard confirmation as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.docKelebekSave:
                // With no rows nothing is saved and the menu event is reported as not handled.
                if (adapter.getCount() == 0) { return false; }
                // A one-element array holds the flag. The loop stops at the first row whose item
                // has CANCONFIGURE = 1 and whose variant is null or 0; the message shows that
                // row's 0-based index i.
                boolean[] hadi = new boolean[1];
                hadi[0] = true;
                // Variants are checked before the slip is created, so a refused save leaves no
                // half-written slip behind.
                for (int i = 0; i < adapter.getCount() && hadi[0]; i++) {
                    if (TransferService.databaseadapter.getIntValue("ITEMS", "CANCONFIGURE", "LOGICALREF=?",
                            new String[]{String.valueOf(adapter.getItem(i).getItemRef())}).equals(1)
                            && (adapter.getItem(i).getVariantref() == null || adapter.getItem(i).getVariantref().equals(0))) {
                        hadi[0] = false;
                        Utils.makeText(this, "Variant seçili değil!\r\n" + adapter.getItem(i).getItemName() + "\r\n Satır No: " + String.valueOf(i));
                    }
                }

                if(hadi[0]){
                    JSONObject vals = null;
                    try{
                        vals = new JSONObject();
                        vals.put("TRCODE", 61);
                        vals.put("CLIENTREF", 0);
                        vals.put("SALESMANREF", 0);
                        vals.put("CYPHCODE", "");
                        vals.put("DEDUCTIONPART1", (int) 2);
                        vals.put("DEDUCTIONPART2", (int) 3);
                        vals.put("AFFECTRISK", 1);
                    } catch (JSONException e) { e.printStackTrace(); }

                    boolean devam = false;
                    // The header is created from vals by defaultCreate, and the lines are written
                    // only when ficheref is positive.
                    Integer ficheref = TransferService.databaseadapter.defaultCreate("STFICHE", vals);
                    if(vals != null && ficheref>0){
                        // Each row becomes one STLINE. The variant check runs again here: a
                        // failing row clears devam and ends the loop, which skips the transfer and
                        // cleanup below.
                        for (int i = 0; i < adapter.getCount(); i++)
                        {
                            Integer tmpVariantlimi = TransferService.databaseadapter.getIntValue("ITEMS", "CANCONFIGURE", "LOGICALREF=?",
                                    new String[]{String.valueOf(adapter.getItem(i).getItemRef())});
                            if (tmpVariantlimi.equals(1)) {
                                if (adapter.getItem(i).getVariantref() == null || adapter.getItem(i).getVariantref().equals(0)) {
                                    devam = false;
                                    Utils.makeText(this, "Variant seçili değil!\r\n" + adapter.getItem(i).getItemName() + "\r\n Satır No: " + String.valueOf(i));
                                    break;
                                }
                            }

                            try {
                                JSONObject valInsUp = new JSONObject();
                                valInsUp.put("STOCKREF", adapter.getItem(i).getItemRef());
                                valInsUp.put("STFICHEREF", ficheref );

                                // The line number is one more than the value getMaxRecord returns
                                // for this fiche, read as a short; a returned "4" gives 5.
                                Short kaylineno_ = (short) (Short.valueOf(TransferService.databaseadapter.getMaxRecord("STFICHE", ficheref)) + 1);
                                valInsUp.put("STFICHELNNO", kaylineno_);

                                // Time, salesman, client, transaction code and date are copied
                                // from the header just created, and IOCODE comes from trType for
                                // that code. If no header row is found, these keys are left out.
                                Cursor orfice_cursor = TransferService.databaseadapter.getRecords("STFICHE", "LOGICALREF=?", new String[]{String.valueOf(ficheref)});
                                if (orfice_cursor.moveToFirst()) {
                                    valInsUp.put("FTIME", orfice_cursor.getInt(orfice_cursor.getColumnIndex("FTIME")));
                                    valInsUp.put("SALESMANREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("SALESMANREF")));
                                    valInsUp.put("CLIENTREF", orfice_cursor.getInt(orfice_cursor.getColumnIndex("CLIENTREF")));
                                    valInsUp.put("LINETYPE", 0);
                                    valInsUp.put("TRCODE", orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                    trType trtype = new trType(orfice_cursor.getInt(orfice_cursor.getColumnIndex("TRCODE")));
                                    valInsUp.put("IOCODE", trtype.LineForIOCODE);
                                    valInsUp.put("DATE_", orfice_cursor.getString(orfice_cursor.getColumnIndex("DATE_")));

                                }
                                if (orfice_cursor != null) {
                                    orfice_cursor.close();
                                }
                                // The price is the PRICE entry from Fiyatlar, or 0.0 when that
                                // returns null, rounded with Global.getPenny. Every line is posted
                                // with AMOUNT 1, so TOTAL equals the rounded price.
                                HashMap<String, String> prcRow = TransferService.databaseadapter.Fiyatlar(adapter.getItem(i).getItemRef(), null, 2, 0, "",  TransferService.databaseadapter.getWorkValue(27), "",  TransferService.databaseadapter.CyphCodeSelect(124, HomeActivity.userInfo.userId), "");
                                Double _Price = Helper.RoundToNearest(prcRow != null ? Double.parseDouble(prcRow.get("PRICE")) : 0.0, Global.getPenny());

                                valInsUp.put("AMOUNT", 1);
                                valInsUp.put("PRICE", _Price);
                                valInsUp.put("TOTAL", 1 * _Price);
                                valInsUp.put("VAT", adapter.getItem(i).getSellvat());
                                valInsUp.put("USREF", adapter.getItem(i).getUnitsetf());
                                valInsUp.put("UOMREF", adapter.getItem(i).getUnitlineref());
                                valInsUp.put("UINFO1", adapter.getItem(i).getUinfo1());
                                valInsUp.put("UINFO2", adapter.getItem(i).getUinfo2());

                                valInsUp.put("VARIANTREF", adapter.getItem(i).getVariantref());
                                valInsUp.put("STATUS", 1);
                                valInsUp.put("RECSTATUS", 1);
                                valInsUp.put("LINEEXP", "");
                                TransferService.databaseadapter.insertSmart("STLINE", valInsUp);

                                // Set after each line is inserted; a JSONException on a line
                                // leaves devam as the previous row set it.
                                devam = true;
                            } catch (JSONException e) { e.printStackTrace(); }
                        }
                        // On success the spinner's card is set as the fiche's source, and the
                        // fiche goes to insertTransfer with 0 under the automatic send type and -1
                        // otherwise. The Temps snapshot is then deleted, with mkdirs creating the
                        // directory path first, and a dated archive is written before the screen
                        // closes.
                        if (devam == true) {
                            TransferService.databaseadapter.setBrachSourceIndex("STFICHE", ficheref, ambarId, 0);
                            TransferService.databaseadapter.insertTransfer(ficheref, "STFICHE", TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.automatic ? 0 : -1);
                            Utils.makeText(this, "Kayıt Tamam");

                            new Object(){
                                String path = "Temps";

                                void tempFileDel() {
                                    File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/MobileSales/", path);
                                    dir.mkdirs();
                                    File file = new File(dir, "KELEBEK" + ".JSON");
                                    file.delete();
                                }
                            }.tempFileDel();

                            KelebekJsonSave();
                            finish();
                        }
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the item picker started from btnItems. Its string extra
        // clcard_logicalref_ must hold a number, because Integer.valueOf throws otherwise.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Integer StokId = Integer.valueOf(intent.getStringExtra("clcard_logicalref_"));
                AddList(StokId, BarOrLog.Logref);
            }
        }
    }

    static final int ITEMS_REQUEST = 1; // The request code

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A long press sets listPosition from the menu info; a tap arrives with listPosition
        // already set by the click listener. Ids 1, 2 and 3 are handled in onContextItemSelected.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            listPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        }
        menu.setHeaderTitle("İşlemler");
        menu.add(0, 1, 0, "Sil");
        menu.add(0, 2, 0, "Variant Seç");
        menu.add(0, 3, 0, "Modul Kontrol");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {

            boolean devam = false;
            try {
                // The row is taken by listPosition; an invalid position is caught and only
                // reported.
                Kelebek tmp = Kelebeks.get(listPosition);
                Kelebeks.remove(tmp);
                devam = true;
            } catch (Exception e) {
                Utils.makeText(this, "Silmede Hata oluştu");
            }

            if (devam) {
                try {
                    // After a removal, each row's id becomes its new 1-based position and every
                    // module's master id follows it. Example: with rows 1, 2 and 3, removing row 2
                    // makes the old row 3 id 2, and its modules point to 2. Errors during
                    // renumbering are ignored.
                    for (int i = 0; i < Kelebeks.size(); i++) {
                        int newId = i + 1;
                        Kelebek tmpKelebek = Kelebeks.get(i);
                        if (tmpKelebek != null) {
                            // The predicate accepts every module, so all of the row's packets are
                            // renumbered.
                            final List<KelebekModule> KelebekModuleCollection = Filter.filter(tmpKelebek.getPackets(), new Predicate<KelebekModule>() {
                                @Override
                                public boolean apply(KelebekModule c) {
                                    return true;
                                }
                            });

                            for (KelebekModule tmpKelebekModule : KelebekModuleCollection) {
                                tmpKelebekModule.setMasterId(newId);
                            }
                        }
                        tmpKelebek.setId(newId);
                    }
                } catch (Exception e) { }
            }
            adapter.notifyDataSetChanged();

        } else if (item.getItemId() == 2) {
            Integer tmpVariantlimi = TransferService.databaseadapter.getIntValue("ITEMS", "CANCONFIGURE", "LOGICALREF=?",
                    new String[]{String.valueOf(adapter.getItem(listPosition).getItemRef())});
            // The variant dialog opens only for items whose CANCONFIGURE is 1.
            if (tmpVariantlimi.equals(1)) {
                getVariant(Kelebeks.get(listPosition).getItemRef());
            } else {
                Utils.makeText(KelebekActivity.this, "Ürün Variantlı değil!");
            }
        } else if (item.getItemId() == 3) {
            AlertMessage(Kelebeks.get(listPosition));
        }

        // Returns false for every item.
        return false;
    }

    /**
     * Handles module QR codes. It reads the serial, total packet count and packet number from the
     * code and rejects a serial that is already in the list. Otherwise it adds the module to a row
     * of the same item or starts a new row.
     */
    class KelebekAdd {
        /**
         * Splits QBar into tokens, each ending with, and keeping, a character whose
         * Character.getNumericValue is -1; letters and digits never split a token, and text after
         * the last such character is dropped. It returns the rest of the first token that starts
         * with FiendField, trimmed, or "" if there is none. Example: "915 922 " with "92" gives
         * the tokens "915 " and "922 ", so the result is "2". A separator above a space survives
         * trim, and the parse in Add then fails.
         */
        private String getFieldValue(String QBar, String FiendField) {
            String Result = "";

            String word = "";
            String[] fields = {};

            int j = 0;
            for (int i = 0; i < QBar.length(); i++) {
                char c = QBar.charAt(i);
                word += c;
                if (Character.getNumericValue(c) == -1) {
                    fields = Arrays.copyOf(fields, fields.length + 1);
                    fields[j] = word;
                    word = "";
                    j += 1;
                }
            }

            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null && fields[i].startsWith(FiendField)) {
                    Result = fields[i].substring(FiendField.length());
                    break;
                }
            }
            return Result.trim();
        }

        public void Add(String KareBarkod, Integer itemref, Integer unitlineref, Integer Variantref) {

            try {
                // The serial is the slice mySubString takes with 18 and 16. The total comes from
                // field 91 and the packet number from field 92; both must parse as integers, or
                // the catch below reports a faulty QR code.
                final String serialNumber = Helper.mySubString(KareBarkod, 18, 16);
                int totalPacketCount = Integer.parseInt(getFieldValue(KareBarkod, "91"));
                int packetNumber = Integer.parseInt(getFieldValue(KareBarkod, "92"));

                // True when any row already holds a module with this serial, whatever its item.
                Boolean MukerrerSeri = Filter.filterForSingle(Kelebeks, new Predicate<Kelebek>() {
                    @Override
                    public boolean apply(Kelebek c) {
                        return Filter.filterForSingle(c.getPackets(), new Predicate<KelebekModule>() {
                            @Override
                            public boolean apply(KelebekModule k) {
                                return k.getSerialNumber().equals(serialNumber);
                            }
                        }) != null;
                    }
                }) != null;

                Integer selectionFor = 0;
                if (!MukerrerSeri) {
                    boolean itemFound = false;
                    boolean packetFound = false;

                    // Walks the rows of the same item in list order and puts the module in the
                    // first one that lacks this packet number, raising that row's amount by one.
                    for (final Kelebek tmpKelebek : Filter.filter(Kelebeks, new Predicate<Kelebek>() {
                        @Override
                        public boolean apply(Kelebek c) {
                            return c.getItemRef().equals(itemref);
                        }
                    })) {
                        itemFound = true;
                        final int finalPacketNumber = packetNumber;
                        if (Filter.filterForSingle(tmpKelebek.getPackets(), new Predicate<KelebekModule>() {
                            @Override
                            public boolean apply(KelebekModule k) {
                                return k.getPacketNumber().equals(finalPacketNumber);
                            }
                        }) != null) {
                            packetFound = true;
                        } else {
                            packetFound = false;
                        }

                        if (!packetFound) {
                            tmpKelebek.setAmount(tmpKelebek.getAmount() + 1);
                            tmpKelebek.addPacket(new KelebekModule(tmpKelebek.getId(), serialNumber, packetNumber));
                            selectionFor = tmpKelebek.getId();
                            break;
                        }
                    }

                    // A new row is needed when no row has this item, or when the loop ended
                    // without a break because every such row already had this packet number;
                    // packetFound then still holds true from the last row checked. Example: if row
                    // 1 has packets 1 and 2, a new serial for packet 2 opens row 2, while one for
                    // packet 3 joins row 1.
                    if (itemFound == false || packetFound == true) {
                        ItemData itemData = itemData(itemref, unitlineref);
                        Integer lineId = Kelebeks.size() + 1;
                        // A new row starts with amount 1 and takes its total packet count from
                        // this scan; rows that later receive more modules keep the count they
                        // started with.
                        Kelebek tmpKelebek = new Kelebek(
                                lineId,
                                itemref,
                                itemData.itemCode,
                                itemData.itemName,
                                itemData.unitsetf,
                                unitlineref,
                                itemData.sellvat,
                                (Double) itemData.Itmunita.get("CONVFACT1"),
                                (Double) itemData.Itmunita.get("CONVFACT2"),
                                1, totalPacketCount, Variantref);

                        tmpKelebek.addPacket(new KelebekModule(lineId, serialNumber, packetNumber));
                        Kelebeks.add(tmpKelebek);
                        selectionFor = tmpKelebek.getId();
                    }
                } else {
                    Utils.makeText(KelebekActivity.this, "Aynı seri nolu modül daha önce eklenmiş!");
                }
                adapter.notifyDataSetChanged();
                // selectionFor is the 1-based id of the row that received the module; it stays 0
                // when the serial was a duplicate.
                listView.setSelection(selectionFor - 1);
            } catch (Exception e) {
                Utils.makeText(KelebekActivity.this, "Kelebek QrBarcode sorunlu!");
            }
        }
    }

    //Adaptör
    class CustomAdapter extends ArrayAdapter<Kelebek> {

        /**
         * Rows alternate between these two backgrounds by the parity of their position.
         */
        private int[] colors = new int[]{
                Color.parseColor("#F0F0F0"),
                Color.parseColor("#D2E4FC")
        };
        /**
         * Cached in the row view's tag, so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            TextView txtName;

            TextView txtCode;
            TextView txtBirim;
            TextView txtPacketCount;
            TextView txtOkutulan;
            TextView txtFark;
            TextView txtNumarator;
            LinearLayout linearLayoutColor;
        }

        /**
         * The same list as Kelebeks, since the activity passes that list in.
         */
        private ArrayList<Kelebek> dataSet;
        Context mContext;

        public CustomAdapter(ArrayList<Kelebek> data, Context context) {
            super(context, R.layout.kelebek_row, data);
            this.dataSet = data;
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Kelebek kelebek = getItem(position);
            KelebekActivity.CustomAdapter.ViewHolder viewHolder;
            final View result;

            if (convertView == null) {
                viewHolder = new KelebekActivity.CustomAdapter.ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());

                convertView = inflater.inflate(R.layout.kelebek_row, parent, false);
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.name);
                viewHolder.txtCode = (TextView) convertView.findViewById(R.id.code);
                viewHolder.txtBirim = (TextView) convertView.findViewById(R.id.unitName);
                viewHolder.txtPacketCount = (TextView) convertView.findViewById(R.id.tvPacketCount);
                viewHolder.txtOkutulan = (TextView) convertView.findViewById(R.id.Okutulan_Miktar);
                viewHolder.txtFark = (TextView) convertView.findViewById(R.id.Fark_Miktar);
                viewHolder.txtNumarator = (TextView) convertView.findViewById(R.id.tvNumarator);
                viewHolder.linearLayoutColor = (LinearLayout) convertView.findViewById(R.id.myColor);

                result = convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (KelebekActivity.CustomAdapter.ViewHolder) convertView.getTag();
                result = convertView;
            }

            viewHolder.txtName.setText(kelebek.getItemName());
            String tmpVar = "";
            viewHolder.txtCode.setText(kelebek.getItemCode() + " " + tmpVar);

            viewHolder.txtPacketCount.setText("");
            viewHolder.txtOkutulan.setText("");
            viewHolder.txtFark.setText("");

            viewHolder.txtNumarator.setText(String.format("%d", kelebek.getId()));
            if (kelebek.getPacketCount() != null) {
                viewHolder.txtPacketCount.setText(String.format("%d", kelebek.getPacketCount()));
                viewHolder.txtOkutulan.setText(String.format("%d", kelebek.getAmount()));
                viewHolder.txtFark.setText(String.format("%d", kelebek.getFark()));
            } else {
                viewHolder.txtPacketCount.setVisibility(View.VISIBLE);
                viewHolder.txtOkutulan.setVisibility(View.VISIBLE);
                viewHolder.txtFark.setVisibility(View.VISIBLE);
            }

            viewHolder.linearLayoutColor.setBackgroundColor(Color.TRANSPARENT);
            if (kelebek.getPacketCount() != null) {
                if (kelebek.getFark() != 0) {
                    viewHolder.linearLayoutColor.setBackgroundColor(Color.RED);
                } else {
                    viewHolder.linearLayoutColor.setBackgroundColor(Color.GREEN);
                }
            }

            result.setBackgroundColor(colors[position % colors.length]);
            return convertView;
        }
    }
}
