/*
 * Lists stored documents of the type picked in a spinner for a date picked in a date dialog, and
 * lets the user reopen, delete, queue for sending, print or e-mail each one as a PDF. onCreate
 * wires the spinner, which sets etablename, and the list button, which calls docList to load rows
 * through TransferService.databaseadapter into myAdapter. Each row shows a status icon from the
 * transfer status lookup. Tapping a row reopens it in the editor activity for its table, and the
 * row's menu icon opens a context menu handled by onContextItemSelected, which works on the row at
 * listPosition. A spinner selection must set etablename before docList or getView run.
 */
package com.evrono.commerce;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.evrono.commerce.Class.Filter;
import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.IconClass;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.MenuClass;
import com.evrono.commerce.Class.MenuView;
import com.evrono.commerce.Class.columInfo;
import com.evrono.commerce.Class.trType;
import com.evrono.commerce.Class.viewDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements myCallback so MenuView can hand the chosen MenuClass back through run, which either
 * opens a deeper MenuView or acts on the entry.
 */
public class OrdersActivity extends Activity implements myInterface.myCallback {
    /**
     * Assigned in docList and read by the row menu icon, which registers it for context menus and
     * asks it for the tapped row's position.
     */
    ListView list;
    /**
     * Rebuilt on every docList call; onContextItemSelected reads the chosen document from it by
     * position.
     */
    myAdapter myadapter;
    /**
     * Selected document table, and null until the spinner reports its first selection; its name()
     * is used as the table name in every query and in the intent extras.
     */
    Global.eTableName etablename;

    /**
     * Row whose context menu is open; it stays -1 until a row's menu icon is tapped or a menu
     * arrives with AdapterContextMenuInfo.
     */
    Integer listPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        // Each spinner entry is a Kart from Global.reportName(), and its ID maps to a table enum.
        Spinner spListe = (Spinner) findViewById(R.id.spListTypeFromGlobal);
        ArrayAdapter<Kart> adListe = new ArrayAdapter<Kart>(this,
                android.R.layout.simple_spinner_item, Global.reportName());
        adListe.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spListe.setAdapter(adListe);
        spListe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // This is the only place etablename is set; choosing an entry does not reload the
                // list, so rows stay from the previous table until the list button is pressed.
                etablename = Global.eTableName.fromInt(((Kart)parent.getAdapter().getItem(pos)).getID());
                // The title is taken from a fresh Global.reportName() list at the same position,
                // so both calls must return entries in the same order.
                Utils.actionBarSetup(getActionBar(), Global.reportName().get(pos).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Holds the query date as dd/MM/yyyy text; docList passes the trimmed text as the date
        // filter.
        tvSorguTarih = findViewByIdAndCast(R.id.tvSorguTarih);
        // Starts at today's date in the device's default locale.
        tvSorguTarih.setText(new SimpleDateFormat("dd/MM/yyyy",
                java.util.Locale.getDefault()).format(new Date()));
        tvSorguTarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // The dialog always opens at today's date, not at the date already shown in the
                // field.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(OrdersActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so 1 is added, and day and month are
                                // left-padded to two digits to keep the dd/MM/yyyy shape: day 5
                                // and monthOfYear 2 give "05/03/" followed by the year.
                                tvSorguTarih.setText(Helper.padLeft(String.valueOf(
                                        dayOfMonth), 2) + "/"
                                        + Helper.padLeft(String
                                        .valueOf(monthOfYear + 1), 2) + "/"
                                        + year);
                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });

        Button buttonListe = (Button) findViewByIdAndCast(R.id.btListingFromGlobal);
        buttonListe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press reads the current spinner table and date field again.
                docList();
            }
        });

        Utils.sHasPermanentMenuKey(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void run(Object data) {
        if (data != null) {
            // Collects the chosen entry's sub-menus, leaving out id 27. If any remain, they are
            // shown in a new MenuView titled with the entry's explanation, and that view calls run
            // again, so picks keep descending until an entry with no sub-menus reaches
            // IconClass.SelectMenu.
            List<MenuClass> subMenus = Filter.filter(new IconClass().getMenusInMaster(((MenuClass) data).getId()), new Predicate<MenuClass>() {
                public boolean apply(MenuClass c) {
                    return (!c.getId().equals(27));
                }
            });

            if (subMenus.size() != 0) {
                new MenuView(this, this).getMenu(subMenus, ((MenuClass) data).getExplain());
            } else {
                new IconClass().SelectMenu(this, (MenuClass) data);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.orders, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button leaves through Utils.startActivityAfterCleanup to HomeActivity.
                Utils.startActivityAfterCleanup(this, HomeActivity.class);
                break;
            case R.id.IdMenu:
                // Builds the top-level menu from all menus, keeping only ids 1, 8, 16 and 26; the
                // pick comes back through run.
                List<MenuClass> menus = Filter.filter(new IconClass().getAllMenu(), new Predicate<MenuClass>() {
                    public boolean apply(MenuClass c) {
                        return (c.getId().equals(1) || c.getId().equals(8) || c.getId().equals(16) || c.getId().equals(26)); /*Menuyü listele filtrele*/
                    }
                });
                new MenuView(this, this).getMenu(menus, "İşlem Seçiniz");
                break;
            default:
                break;
        }
        // Returns true for every item, including those no case handles.
        return true;
    }

    /**
     * Row adapter that keeps its own list of the documents it is given; getView reads from this
     * list, while getItem, used by the context menu, reads the list given to super. Both hold the
     * same entries in the same order, so a position means the same document in each.
     */
    public class myAdapter extends ArrayAdapter<viewDocument> {
        private LayoutInflater inflater = null;
        private ArrayList<viewDocument> viewDocumentList = new ArrayList<viewDocument>();

        public myAdapter(Context context, int textViewResourceId,
                         ArrayList<viewDocument> viewDocumentList) {
            super(context, textViewResourceId, viewDocumentList);
            // addAll copies the element references into the adapter's own list, so later changes
            // to the caller's list do not reach getView.
            this.viewDocumentList.addAll(viewDocumentList);
        }

        /**
         * Caches a row's child views in the row's tag, so findViewById runs only when a row view
         * is first inflated.
         */
        private class ViewHolder {
            TextView definition;
            TextView addr1;
            CheckBox checkBox_;
            TextView nettotal;
            TextView date_;
            ImageView img;
            TextView ficheno;
            TextView einvoice;
        }

        @Override
        public View getView(int position_, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when none is offered for reuse; a recycled view
            // brings its holder back through getTag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_row_order, null);

                holder = new ViewHolder();
                holder.definition = (TextView) convertView.findViewById(R.id.order_Definition_);
                holder.addr1 = (TextView) convertView.findViewById(R.id.order_Addr1);
                holder.nettotal = (TextView) convertView.findViewById(R.id.order_nettotal);
                holder.date_ = (TextView) convertView.findViewById(R.id.order_Date_);
                holder.img = (ImageView) convertView.findViewById(R.id.list_image);
                holder.checkBox_ = (CheckBox) convertView.findViewById(R.id.checkBox_);
                holder.ficheno = (TextView) convertView.findViewById(R.id.order_ficheno);
                holder.einvoice = (TextView) convertView.findViewById(R.id.order_einvoice);
                final ImageView im = (ImageView) convertView.findViewById(R.id.ivMenu);
                convertView.setTag(holder);
                // The listener is attached once per inflated view and reads the document from the
                // checkbox tag, which the binding below sets again each time, so a recycled view
                // updates whichever document it currently shows.
                holder.checkBox_
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox cb = (CheckBox) v;
                                viewDocument document = (viewDocument) cb.getTag();
                                document.setSelected(cb.isChecked());
                            }
                        });

                // The menu icon registers the list for context menus, opens the menu anchored on
                // itself and stores the icon's row position in listPosition; onContextItemSelected
                // falls back to that position when the menu item carries no
                // AdapterContextMenuInfo.
                im.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        registerForContextMenu(list);
                        openContextMenu(im);
                        listPosition = list.getPositionForView(v);
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binding runs for new and recycled views alike, so every field below must be set or
            // cleared here.
            viewDocument dokumanBilgi = viewDocumentList.get(position_);
            holder.definition.setText(dokumanBilgi.clcard_definition_);
            holder.addr1.setText(dokumanBilgi.clcard_addr1);
            // The net total is rounded by Helper.RoundToNearest to Global.getPenny() and followed
            // by the currency text and the document's doc_fistipi.
            holder.nettotal.setText("Tutar " + Helper.RoundToNearest(dokumanBilgi.doc_nettotal, Global.getPenny()) + " TL. " + dokumanBilgi.doc_fistipi);
            holder.date_.setText(new SimpleDateFormat("dd/MM/yyyy").format(dokumanBilgi.doc_date_));
            holder.ficheno.setText(dokumanBilgi.doc_ficheno);
            // Cleared first so a recycled view does not keep a label from another row; only
            // invoices set it again.
            holder.einvoice.setText("");
            if (etablename.equals(Global.eTableName.INVOICE)){
                // Reads INVOICE.EINVOICE for this row: values 0, 1 and 2 choose one of three
                // labels, and any other value leaves the label blank.
                Integer einvoice = TransferService.databaseadapter.getIntValue(
                        "INVOICE",
                        "EINVOICE",
                        "LOGICALREF=?",
                        new String[]{String.valueOf(dokumanBilgi.doc_logicalref)});
                if (einvoice == 0) {
                    holder.einvoice.setText("Ka\u011f\u0131t");
                } else if (einvoice == 1) {
                    holder.einvoice.setText("E-Fatura");
                } else if (einvoice == 2) {
                    holder.einvoice.setText("E-Ar\u015fiv");
                }
            }
            // Chooses the icon from the row's transfer status: 3, 0, 1 or 2, and -1 each pick
            // their own icon, and null, meaning no transfer record, picks the draft icon. Any
            // other non-null value sets no image.
            Integer tmpSend = TransferService.databaseadapter.isTransferStatus(etablename.name(), dokumanBilgi.doc_logicalref);
            if(tmpSend != null && tmpSend==3){
                holder.img.setImageResource(R.drawable.ic_action_forward);
            }
            else if(tmpSend != null && tmpSend==0) {
                holder.img.setImageResource(R.drawable.ic_action_forward_yellow);
            }else if(tmpSend != null && (tmpSend==1 || tmpSend==2)) {
                holder.img.setImageResource(R.drawable.ic_action_forward_red);
            }else if(tmpSend != null && tmpSend==-1) {
                holder.img.setImageResource(R.drawable.ic_action_manuel);
            } else if(tmpSend == null){
                holder.img.setImageResource(R.drawable.ic_action_draft);
            }

            // The checkbox is restored from the document's own selected flag, so selections
            // survive scrolling.
            holder.checkBox_.setChecked(dokumanBilgi.isSelected());
            holder.checkBox_.setTag(dokumanBilgi);
            return convertView;

        }
    }

    public void docList() {
        list = (ListView) findViewById(R.id.listOrders);
        // Loads the rows for the selected table and the trimmed date text, passing -1 as the first
        // argument, and replaces the adapter each time.
        myadapter = new myAdapter(OrdersActivity.this, R.layout.list_row_order, TransferService.databaseadapter.getList(-1, etablename, tvSorguTarih.getText().toString().trim()));
        list.setAdapter(myadapter);

        // Before opening a document, its LOGICALREF is read back from the table; a result above 0
        // means the record still exists, otherwise the user is asked to refresh the list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id_) {
                viewDocument dokumInfo = (viewDocument) parent
                        .getItemAtPosition(position);
                int kayVarKontrol = TransferService.databaseadapter.getIntValue(etablename.name(), "LOGICALREF", "LOGICALREF=?",
                        new String[]{String.valueOf(dokumInfo.doc_logicalref)});
                if (kayVarKontrol > 0) {
                    // ORFICHE, INVOICE and STFICHE documents reopen in OrderEnterActivity with
                    // Change set to true and DOC holding the table name.
                    if (etablename == Global.eTableName.ORFICHE
                            || etablename == Global.eTableName.INVOICE
                            || etablename == Global.eTableName.STFICHE) {
                        Intent intent_ = new Intent(
                                getApplicationContext(),
                                OrderEnterActivity.class);
                        intent_.putExtra("clcard_logicalref",
                                dokumInfo.clcard_logicalref);
                        intent_.putExtra("clcard_definition_",
                                dokumInfo.clcard_definition_);
                        intent_.putExtra("FicheReference",
                                dokumInfo.doc_logicalref);
                        intent_.putExtra("Change", true);
                        intent_.putExtra("DOC", etablename.name());
                        startActivity(intent_);
                    }
                    // KSLINES opens CashActivity, CLFICHE opens CrediActivity and CSROLL opens
                    // CsrolActivity, each with the same extras; rows of any other table open
                    // nothing.
                    if (etablename == Global.eTableName.KSLINES
                            || etablename == Global.eTableName.CLFICHE
                            || etablename == Global.eTableName.CSROLL) {
                        Intent intent = null;
                        if (etablename == Global.eTableName.KSLINES) {
                            intent = new Intent(
                                    getApplicationContext(), CashActivity.class);
                        }
                        if (etablename == Global.eTableName.CLFICHE) {
                            intent = new Intent(
                                    getApplicationContext(), CrediActivity.class);
                        }
                        if (etablename == Global.eTableName.CSROLL) {
                            intent = new Intent(
                                    getApplicationContext(), CsrolActivity.class);
                        }
                        // The extras match the ones given to OrderEnterActivity: client ref and
                        // name, document ref in FicheReference, Change true and the table name in
                        // DOC.
                        intent.putExtra("clcard_logicalref",
                                dokumInfo.clcard_logicalref);
                        intent.putExtra("clcard_definition_",
                                dokumInfo.clcard_definition_);
                        intent.putExtra("FicheReference",
                                dokumInfo.doc_logicalref);

                        intent.putExtra("Change", true);
                        intent.putExtra("DOC", etablename.name());
                        startActivity(intent);
                    }
                } else {
                    Utils.makeText(OrdersActivity.this.getBaseContext(),
                            "Listeyi yenileyiniz");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the adapter reference when the activity is destroyed.
        myadapter = null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // All items share group 0, order 0 and the anchor view's id, so onContextItemSelected can
        // tell them apart only by title.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("İşlemler");
        menu.add(0, v.getId(), 0, "Sil");
        menu.add(0, v.getId(), 0, "Yazdır");
        menu.add(0, v.getId(), 0, "İlet");
        // The e-mail item appears only for ORFICHE and INVOICE, the two tables whose lines
        // createPdf reads.
        if (etablename == Global.eTableName.ORFICHE || etablename == Global.eTableName.INVOICE)
            menu.add(0, v.getId(), 0, "E-posta Gönder");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // This uses the row the menu was opened for. The record is looked up again because it may
        // have been removed since the list was loaded.
        if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            // A menu opened by long-pressing a row carries AdapterContextMenuInfo with its
            // position; a menu opened from the row icon does not, and the position stored by the
            // icon click is used instead.
            listPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        }
        // The document comes from the adapter's getItem list at listPosition, and its LOGICALREF
        // is then checked against the table.
        viewDocument vDoc = (viewDocument) myadapter.getItem(listPosition);
        Integer tmpLogicalref = TransferService.databaseadapter.getIntValue(etablename.name(), "LOGICALREF","LOGICALREF=?",
                new String[]{String.valueOf(vDoc.doc_logicalref)});
        // All actions run only when the record is still in the table; otherwise the menu choice
        // does nothing.
        if (tmpLogicalref > 0) {
            if (item.getTitle() == "İlet") {
                // Queuing applies only in manual send mode; in automatic mode the user just gets a
                // message.
                if(TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.manuel) {
                    // Only status -1 is moved to 0 in BS_TRANSFER, the status getView shows with
                    // the yellow icon; an exception from the update is ignored, which skips the
                    // confirmation message but not the invoice step below.
                    Integer tmpSend = TransferService.databaseadapter.isTransferStatus(etablename.name(), vDoc.doc_logicalref);
                    if (tmpSend != null && tmpSend == -1) {
                        try {
                            ContentValues updatedValues = new ContentValues();
                            updatedValues.put("STATUS", 0);
                            TransferService.databaseadapter.update("BS_TRANSFER", updatedValues, "TABLENAME=? AND REFERANSNR=?", new String[]{etablename.name(), String.valueOf(vDoc.doc_logicalref)});
                            Utils.makeText(this, "İletilmek üzere işleme alındı.");
                        } catch (Exception ex) {
                        }
                        // For an invoice, EINVOICE 1 picks eFatura and 2 picks eArsiv, and
                        // setEDocnumber is called only when one of them was picked and TRCODE is 7
                        // or 8.
                        if (etablename.name().equals("INVOICE")) {
                            Short tmpTrcode = null, tmpEinvoice = null;
                            Cursor cursor = TransferService.databaseadapter.rawQuery("SELECT EINVOICE, TRCODE FROM INVOICE WHERE LOGICALREF=?", new String[]{String.valueOf(vDoc.doc_logicalref)});
                            if (cursor.moveToFirst()) {
                                tmpTrcode = cursor.getShort(cursor.getColumnIndex("TRCODE"));
                                tmpEinvoice = cursor.getShort(cursor.getColumnIndex("EINVOICE"));
                            }
                            // The cursor is closed whether or not a row was found.
                            if (cursor != null) cursor.close();
                            OrderEnterActivity.eDevlets eDevlet = null;
                            if(tmpEinvoice != null && tmpEinvoice == 1) eDevlet = OrderEnterActivity.eDevlets.eFatura;
                            else if(tmpEinvoice != null && tmpEinvoice == 2) eDevlet = OrderEnterActivity.eDevlets.eArsiv;
                            if (eDevlet != null && tmpTrcode != null && tmpEinvoice != null
                                    && (tmpTrcode == 7 || tmpTrcode == 8))
                                TransferService.databaseadapter.setEDocnumber(eDevlet, vDoc.doc_logicalref);
                        }
                    }
                    // A null status means the document has no transfer record yet; statuses other
                    // than -1 and null get no message here.
                    if (tmpSend == null) {
                        Utils.makeText(this,"Belge henüz taslak aşamasında, belgeyi düzenleyip kaydediniz!");
                    }
                }else{
                    Utils.makeText(this,"Gönderim Şekli Otomatik!");
                }
            } else if (item.getTitle() == "Sil") {
                // Deleting is allowed only for documents with no transfer record or with status
                // -1; every other status is refused with a message.
                Integer tmpSend = TransferService.databaseadapter.isTransferStatus(etablename.name(), vDoc.doc_logicalref);
                if (tmpSend != null && tmpSend != -1) {
                    Utils.makeText(this, "İletilmiş veya iletilmek üzere olan fişler silinemez!. ");
                } else {
                    // The delete runs only after confirmation; the negative button passes a null
                    // listener and just closes the dialog.
                    new AlertDialog.Builder(this).
                            setMessage("Fiş silinecek ?").
                            setPositiveButton("Evet",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // For the three document tables, the invoice totals
                                            // are read and Update_ClTrans is called before any row
                                            // of the document is deleted, using the sign from
                                            // trType for TRCODE, the NETTOTAL and the BRANCH.
                                            if (etablename == Global.eTableName.ORFICHE
                                                    || etablename == Global.eTableName.INVOICE
                                                    || etablename == Global.eTableName.STFICHE) {
                                                if (etablename == Global.eTableName.INVOICE) {
                                                    Short tmpTrcode = TransferService.databaseadapter.getShortValue(etablename.name(), "TRCODE", "LOGICALREF=?",
                                                            new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                    Double tmpTotal = TransferService.databaseadapter.getDoubleValue(etablename.name(), "NETTOTAL", "LOGICALREF=?",
                                                            new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                    Short tmpBranch = TransferService.databaseadapter.getShortValue(etablename.name(), "BRANCH", "LOGICALREF=?",
                                                            new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                    TransferService.databaseadapter.Update_ClTrans(vDoc.clcard_logicalref, new trType(tmpTrcode).Sign, 0, tmpTotal, tmpBranch);
                                                }
                                                // For every table here except ORFICHE, this removes
                                                // the SLTRANS rows of this document's lines (their
                                                // STFICHEREF holds the invoice's ref for invoices
                                                // too), and the SERILOTN rows their SLREF points to.
                                                // Any error in this block is swallowed and the
                                                // delete goes on.
                                                if (!etablename.name().equals("ORFICHE")) {
                                                    try {
                                                        // Selects SLTRANS rows whose STFICHEREF is the
                                                        // document ref and whose STTRANSREF points to an
                                                        // STLINE of this document; that STLINE is matched on
                                                        // INVOICEREF for invoices and on STFICHEREF for
                                                        // STFICHE, and both placeholders take the same ref.
                                                        Cursor tmpDataRow = TransferService.databaseadapter.getRecords("SLTRANS", "STFICHEREF=? AND STTRANSREF IN (SELECT LOGICALREF FROM STLINE WHERE "
                                                                        + (etablename == Global.eTableName.INVOICE ? "INVOICEREF" : "STFICHEREF") + "=?)",
                                                                new String[]{String.valueOf(vDoc.doc_logicalref), String.valueOf(vDoc.doc_logicalref)});
                                                        if (tmpDataRow.moveToFirst()) {
                                                            do {
                                                                // Each SLTRANS row's SERILOTN row, found through
                                                                // SLREF, is deleted before the SLTRANS row itself,
                                                                // with ids joined into the SQL as integers.
                                                                TransferService.databaseadapter.execSQL("DELETE FROM SERILOTN WHERE LOGICALREF=" + tmpDataRow.getInt(tmpDataRow.getColumnIndex("SLREF")));
                                                                TransferService.databaseadapter.execSQL("DELETE FROM SLTRANS WHERE LOGICALREF=" + tmpDataRow.getInt(tmpDataRow.getColumnIndex("LOGICALREF")));
                                                            } while (tmpDataRow.moveToNext());
                                                        }
                                                        tmpDataRow.close();
                                                    }catch (Exception ex){}
                                                }
                                                // TRCODE is read before deletion for all three
                                                // tables but used only for INVOICE and STFICHE,
                                                // where Delete_SlTrans gets a clause on INVOICEREF
                                                // or STFICHEREF together with the table name.
                                                Short tmpTrcode = TransferService.databaseadapter.getShortValue(etablename.name(), "TRCODE", "LOGICALREF=?",
                                                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                if (etablename == Global.eTableName.INVOICE || etablename == Global.eTableName.STFICHE) {
                                                    TransferService.databaseadapter.Delete_SlTrans(
                                                            etablename.name().equals("INVOICE") ? "INVOICEREF=" + vDoc.doc_logicalref : "STFICHEREF=" + vDoc.doc_logicalref,
                                                            tmpTrcode, etablename.name());
                                                }
                                                // The table enum name is looked up in
                                                // Global.TableNames, so that enum needs a constant
                                                // with the same name or valueOf throws
                                                // IllegalArgumentException.
                                                TransferService.databaseadapter.tranDel(vDoc.doc_logicalref, Global.TableNames.valueOf(etablename.name()));
                                            } else if (etablename == Global.eTableName.KSLINES) {
                                                // For KSLINES the sign comes from the CLFLINE row
                                                // with MODULENR 10 whose SOURCEFREF is the document,
                                                // and the amount from KSLINES.AMOUNT; the sign is
                                                // passed through its text into Byte.parseByte, so it
                                                // must be present and fit in a byte.
                                                Short tmpSign = TransferService.databaseadapter.getShortValue("CLFLINE", "SIGN", "SOURCEFREF=? AND MODULENR=10",
                                                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                Double tmpTotal = TransferService.databaseadapter.getDoubleValue("KSLINES", "AMOUNT", "LOGICALREF=?",
                                                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                Short tmpBranch = TransferService.databaseadapter.getShortValue(etablename.name(), "BRANCH", "LOGICALREF=?",
                                                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                TransferService.databaseadapter.Update_ClTrans(vDoc.clcard_logicalref, Byte.parseByte(String.valueOf(tmpSign)),
                                                        0, tmpTotal, tmpBranch);
                                                TransferService.databaseadapter.tranDel(vDoc.doc_logicalref, Global.TableNames.KSLINES);
                                            } else if (etablename == Global.eTableName.CLFICHE) {
                                                // For CLFICHE both sign and amount come from the
                                                // CLFLINE row with MODULENR 5 linked by SOURCEFREF.
                                                Short tmpSign = TransferService.databaseadapter.getShortValue("CLFLINE", "SIGN", "SOURCEFREF=? AND MODULENR=5",
                                                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                Double tmpTotal = TransferService.databaseadapter.getDoubleValue("CLFLINE", "AMOUNT", "SOURCEFREF=? AND MODULENR=5",
                                                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                Short tmpBranch = TransferService.databaseadapter.getShortValue(etablename.name(), "BRANCH", "LOGICALREF=?",
                                                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                TransferService.databaseadapter.Update_ClTrans(vDoc.clcard_logicalref, Byte.parseByte(String.valueOf(tmpSign)),
                                                        0, tmpTotal, tmpBranch);
                                                TransferService.databaseadapter.tranDel(vDoc.doc_logicalref, Global.TableNames.CLFICHE);
                                            } else if (etablename == Global.eTableName.CSROLL) {
                                                // For CSROLL the sign comes from the CLFLINE row
                                                // with MODULENR 6 and the amount from CSROLL.TOTAL.
                                                Short tmpSign = TransferService.databaseadapter.getShortValue("CLFLINE", "SIGN", "SOURCEFREF=? AND MODULENR=6",
                                                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                Double tmpTotal = TransferService.databaseadapter.getDoubleValue("CSROLL", "TOTAL", "LOGICALREF=?",
                                                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                Short tmpBranch = TransferService.databaseadapter.getShortValue(etablename.name(), "BRANCH", "LOGICALREF=?",
                                                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                                                TransferService.databaseadapter.Update_ClTrans(vDoc.clcard_logicalref, Byte.parseByte(String.valueOf(tmpSign)),
                                                        0, tmpTotal, tmpBranch);
                                                TransferService.databaseadapter.tranDel(vDoc.doc_logicalref, Global.TableNames.CSROLL);
                                            }
                                            // Reloads the list so the deleted document leaves the
                                            // view; this runs only inside the confirmed branch.
                                            docList();
                                        }
                                    }).
                            setNegativeButton("Hayır", null).
                            show();
                }
            } else if (item.getTitle() == "Yazdır") {
                // Printing is limited to six tables and then to certain TRCODEs: KSLINES 11,
                // INVOICE 3, 7 or 8, STFICHE 6, 7, 8, 25 or 64, ORFICHE 1, CLFICHE 70, CSROLL 1 or
                // 2. Other documents are not printed and no message is shown.
                if (etablename == Global.eTableName.INVOICE
                        || etablename == Global.eTableName.KSLINES
                        || etablename == Global.eTableName.CLFICHE
                        || etablename == Global.eTableName.CSROLL
                        || etablename == Global.eTableName.ORFICHE
                        || etablename == Global.eTableName.STFICHE) {
                    boolean yazdir = true;
                    // The Short from getShortValue is unboxed for the comparison, so a missing
                    // TRCODE would throw here rather than skip printing.
                    if (etablename == Global.eTableName.KSLINES && TransferService.databaseadapter.getShortValue("KSLINES", "TRCODE", "LOGICALREF=?",
                            new String[]{String.valueOf(vDoc.doc_logicalref)}) != 11) yazdir = false;
                    if (etablename == Global.eTableName.INVOICE) {
                        Short tmpTrcode = TransferService.databaseadapter.getShortValue("INVOICE", "TRCODE", "LOGICALREF=?",
                                new String[]{String.valueOf(vDoc.doc_logicalref)});
                        if (tmpTrcode != 7 && tmpTrcode != 8 && tmpTrcode != 3) yazdir = false;
                    }
                    if (etablename == Global.eTableName.STFICHE) {
                        Short tmpTrcode = TransferService.databaseadapter.getShortValue("STFICHE", "TRCODE", "LOGICALREF=?",
                                new String[]{String.valueOf(vDoc.doc_logicalref)});
                        if (tmpTrcode != 6 && tmpTrcode != 7 && tmpTrcode != 8 && tmpTrcode != 25 && tmpTrcode != 64)
                            yazdir = false;
                    }
                    if (etablename == Global.eTableName.ORFICHE && TransferService.databaseadapter.getShortValue("ORFICHE", "TRCODE", "LOGICALREF=?",
                            new String[]{String.valueOf(vDoc.doc_logicalref)}) != 1) yazdir = false;
                    if (etablename == Global.eTableName.CLFICHE && TransferService.databaseadapter.getShortValue("CLFICHE", "TRCODE", "LOGICALREF=?",
                            new String[]{String.valueOf(vDoc.doc_logicalref)}) != 70) yazdir = false;
                    if (etablename == Global.eTableName.CSROLL) {
                        Short tmpTrcode = TransferService.databaseadapter.getShortValue("CSROLL", "TRCODE", "LOGICALREF=?",
                                new String[]{String.valueOf(vDoc.doc_logicalref)});
                        if (tmpTrcode != 1 && tmpTrcode != 2) yazdir = false;
                    }
                    if (yazdir) {

                        // Hands the table name and document ref to Utils.print with 0 and a short
                        // 0 as the remaining arguments.
                        Utils.print(this, etablename.name(), vDoc.doc_logicalref, 0, (short) 0);
                    }
                }
            } else if (item.getTitle() == "E-posta Gönder") {
                //AlertDialog ile e-posta böl.
                Integer tmpClient = TransferService.databaseadapter.getIntValue(etablename.name(), "CLIENTREF", "LOGICALREF=?",
                        new String[]{String.valueOf(vDoc.doc_logicalref)});
                // The address field is prefilled from CLCARD.ORDSENDEMAILADDR of the document's
                // CLIENTREF and can be edited before sending.
                String mealAddres = TransferService.databaseadapter.getStringValue("CLCARD", "ORDSENDEMAILADDR", "LOGICALREF=?",
                        new String[]{String.valueOf(tmpClient)});
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("E-posta Gönder");
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Declared final so the positive-button listener can read the typed address.
                final EditText input = new EditText(this);
                input.setText(mealAddres);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.addView(input);
                builder.setView(layout);
                builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field stops with a message; any non-empty text is passed to
                        // createPdf as typed.
                        if (input.length() != 0){
                            createPdf(etablename.name(), vDoc.doc_logicalref, input.getText().toString());
                        }else{
                            Utils.makeText(OrdersActivity.this, "E-Posta Adresi girilmemiş");
                        }
                    }
                });
                builder.setNegativeButton("vazgeç", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the dialog without building a PDF.
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }
        return true;
    }

    /*Create dynamic pdf document*/
    @TargetApi(19)
    private void createPdf(final String tName,
                           final Integer Id,
                           final String mealAddres) {
        // Each columInfo gives the header text, a key matched with contains in the line loop, a
        // width in characters, a right-justify flag and an empty string.
        List<columInfo> cols = new ArrayList<>();
        cols.add(new columInfo("Kodu", "code", 16, false, ""));
        cols.add(new columInfo("Açıklama", "explain", 45, false, ""));
        cols.add(new columInfo("Birim", "unit", 5, false, ""));
        cols.add(new columInfo("Adet", "amount", 8, false, ""));
        cols.add(new columInfo("%", "discper", 6, true, ""));
        cols.add(new columInfo("Fiyat", "price", 10, true, ""));
        cols.add(new columInfo("Tutar", "total", 10, true, ""));
        // The A4 size in mils is divided by 1000 before multiplying by 72, so the integer division
        // truncates: 8270 by 11690 mils gives a page of 576 by 792 points.
        PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.ISO_A4;
        int pageHeight = mediaSize.getHeightMils() / 1000 * 72;
        int pageWidth = mediaSize.getWidthMils() / 1000 * 72;
        PdfDocument document = new PdfDocument();
        // Everything is drawn on this single page, page number 1.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        // Two paints at text size 10: a bold gray one for the client block and an ordinary one for
        // the table; both change typeface, color and alignment further down.
        Paint paintHead = new Paint();
        paintHead.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintHead.setColor(Color.GRAY);
        paintHead.setTextSize(10);
        Paint paintLine = new Paint();
        paintLine.setTextSize(10);
        // titleBaseLine is the running y of the next baseline and grows by text size plus SPACE
        // per row; leftValue is the left margin.
        int titleBaseLine = 35, leftValue = 2;

        class colMeasure {
            int width = 0;
        }
        colMeasure[] colM = new colMeasure[cols.size()];
        final int SPACE = 5;
        int col;
        // Column width is the measured width of a run of "X" as long as the column's character count
        for (col = 0; col < cols.size(); col++) {
            colM[col] = new colMeasure();
            // Builds a string of n copies of X, so a 5-character column measures "XXXXX"; this
            // runs before paintLine turns bold, so widths are measured in the normal typeface.
            abstract class dynamicStrings {
                String get(int colWidth) {
                    String getString = "";
                    for (int i = 0; i < colWidth; i++) {
                        getString += "X";
                    }
                    return getString;
                }
            }
            colM[col].width = (int) paintLine.measureText((new dynamicStrings() {
            }).get(cols.get(col).width));
        }

        // Becomes the right edge of the total column while lines are drawn, and the net total is
        // right-aligned to it.
        float totalCol = 0;
        Integer ClientId = null;
        // The header row stays open until the net total is drawn, since TRCODE and NETTOTAL are
        // read from it after the lines.
        Cursor tHead = TransferService.databaseadapter.getCursor("SELECT * FROM " + tName + " WHERE LOGICALREF=" + Id);
        if (tHead.moveToFirst()) {
            ClientId = tHead.getInt(tHead.getColumnIndex("CLIENTREF"));
        }
        // With a client found, five lines are drawn, each 15 units (10 plus SPACE) below the last:
        // from 35 the name lands at 35, the first address at 50, the second address at 65, the
        // city at 80 and the country at 95, leaving 110 for what follows.
        if (ClientId != null) {
            HashMap ClcardInfo = TransferService.databaseadapter.getClcard(ClientId);
            String clName="", clAddr1="", clAddr2="", clCity;
            String  clUlke = "Türkiye";
            // Missing keys become empty strings; the address and city values are trimmed, the name
            // is not.
            clName=ClcardInfo.get("DEFINITION_") != null ? (String) ClcardInfo.get("DEFINITION_") : "";
            clAddr1=ClcardInfo.get("ADDR1") != null ? ((String) ClcardInfo.get("ADDR1")).trim() : "";
            clAddr2=ClcardInfo.get("ADDR2") != null ? ((String) ClcardInfo.get("ADDR2")).trim() : "";
            clCity=ClcardInfo.get("CITY") != null ? ((String) ClcardInfo.get("CITY")).trim() : "";
            canvas.drawText(clName, leftValue, titleBaseLine, paintHead);
            titleBaseLine += paintHead.getTextSize() + SPACE;
            canvas.drawText(clAddr1, leftValue, titleBaseLine, paintHead);
            titleBaseLine += paintHead.getTextSize() + SPACE;
            canvas.drawText(clAddr2, leftValue, titleBaseLine, paintHead);
            titleBaseLine += paintHead.getTextSize() + SPACE;
            canvas.drawText(clCity, leftValue, titleBaseLine, paintHead);
            titleBaseLine += paintHead.getTextSize() + SPACE;
            canvas.drawText(clUlke, leftValue, titleBaseLine, paintHead);
            titleBaseLine += paintHead.getTextSize() + SPACE;
        }

        // Invoices with TRCODE 2 or 3 get a banner line, TRCODE 2 choosing the other text; the
        // baseline moves once inside the drawText call and once after it, which leaves an empty
        // line below the banner.
        if(tName.contains("INVOICE") && (tHead.getInt(tHead.getColumnIndex("TRCODE")) == 2 || tHead.getInt(tHead.getColumnIndex("TRCODE")) == 3)){
            String msg="TOPTAN SATIŞ İADE FATURASI";
            if (tHead.getInt(tHead.getColumnIndex("TRCODE")) == 2){
                msg = "PERAKENDE SATIŞ İADE FATURASI";
            }
            canvas.drawText("*** "+ msg + " ***", leftValue, titleBaseLine += paintHead.getTextSize() + SPACE, paintHead);
            titleBaseLine += paintHead.getTextSize() + SPACE;
        }

        //title
        titleBaseLine += paintHead.getTextSize() + SPACE;
        // Headers are laid left to right, each column taking its measured width; with RIGHT
        // alignment the x passed to drawText is the column's right edge, so right-justified
        // headers end flush with their column.
        float tmpLeft = leftValue;
        paintLine.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintLine.setColor(Color.BLACK);
        for (col = 0; col < cols.size(); col++) {
            if (cols.get(col).rightjustify) {
                paintLine.setTextAlign(Paint.Align.RIGHT);
            } else {
                paintLine.setTextAlign(Paint.Align.LEFT);
            }
            canvas.drawText(cols.get(col).dispName.trim(), cols.get(col).rightjustify ? tmpLeft + colM[col].width : tmpLeft, titleBaseLine, paintLine);
            tmpLeft += colM[col].width;
        }
        paintLine.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paintLine.setColor(Color.BLACK);
        String tLineName, tWhereName, tOrder;
        // Invoice table names read STLINE rows by INVOICEREF in INVOICELNNO order; any other name
        // reads ORFLINE rows by ORDFICHEREF in LINENO_ order.
        tLineName = (tName.contains("INVOICE") ? "STLINE" : "ORFLINE");
        tWhereName = (tName.contains("INVOICE") ? "INVOICEREF" : "ORDFICHEREF");
        tOrder = (tName.contains("INVOICE") ? "ORDER BY INVOICELNNO" : "ORDER BY LINENO_");
        Cursor tLine = TransferService.databaseadapter.getCursor("SELECT * FROM " + tLineName + " WHERE " + tWhereName + "=" + Id + " " + tOrder);
        if (tLine.moveToFirst()) {
            do {
                Integer stockref = tLine.getInt(tLine.getColumnIndex("STOCKREF"));
                Integer linetype = tLine.getInt(tLine.getColumnIndex("LINETYPE"));
                Integer globtrans = tLine.getInt(tLine.getColumnIndex("GLOBTRANS"));
                Integer uomref = tLine.getInt(tLine.getColumnIndex("UOMREF"));

                float tmpLeft1 = 0;
                // Each line moves the baseline down by 15 units before its cells are drawn.
                titleBaseLine += paintHead.getTextSize() + SPACE;
                for (col = 0; col < cols.size(); col++) {
                    String x = "";
                    // The code cell shows the item code for LINETYPE 0 lines with a stock ref;
                    // LINETYPE 2 lines with no stock show one of two fixed labels chosen by
                    // GLOBTRANS 0 or 1, and any other combination leaves it blank.
                    if (cols.get(col).name.contains("code")) {
                        if(!stockref.equals(0) && linetype.equals(0))
                            x = TransferService.databaseadapter.getStringValue("ITEMS","CODE","LOGICALREF=?",new String[]{String.valueOf(stockref)});
                        if(stockref.equals(0) && linetype.equals(2) && globtrans.equals(0)){
                            x = "Satır İndirim";
                        }
                        if(stockref.equals(0) && linetype.equals(2) && globtrans.equals(1)){
                            x = "Genel İndirim";
                        }
                    }
                    // Explanation, unit, quantity and price are filled only for LINETYPE 0, while
                    // the discount and total cells are filled for every line.
                    if (cols.get(col).name.contains("explain") && linetype.equals(0))
                        x = TransferService.databaseadapter.getStringValue("ITEMS","NAME","LOGICALREF=?",new String[]{String.valueOf(stockref)});
                    if (cols.get(col).name.contains("unit") && linetype.equals(0))
                        x = TransferService.databaseadapter.getStringValue("UNITSETL","CODE","LOGICALREF=?",new String[]{String.valueOf(uomref)});
                    if (cols.get(col).name.contains("amount") && linetype.equals(0))
                        x = String.format("%.2f", tLine.getDouble(tLine.getColumnIndex("AMOUNT")));
                    if (cols.get(col).name.contains("discper"))
                        x = String.format("%.0f", tLine.getDouble(tLine.getColumnIndex("DISCPER")));
                    if (cols.get(col).name.contains("price") && linetype.equals(0))
                        x = String.format("%.2f", tLine.getDouble(tLine.getColumnIndex("PRICE")));
                    if (cols.get(col).name.contains("total")) {
                        x = String.format("%.2f", tLine.getDouble(tLine.getColumnIndex("TOTAL")));
                        // totalCol keeps the right edge of the total column as found on the first
                        // line. With no lines it stays 0.
                        if (totalCol == 0) {
                            totalCol = tmpLeft1 + colM[col].width;
                        }
                    }
                    // Cell text is cut to the column's character count, 45 for the explanation, so
                    // long names are truncated rather than wrapped.
                    if (x.length() > cols.get(col).width) {
                        x = x.substring(0, cols.get(col).width);
                    }
                    String tmp = x;
                    if (cols.get(col).rightjustify) {
                        paintLine.setTextAlign(Paint.Align.RIGHT);
                    } else {
                        paintLine.setTextAlign(Paint.Align.LEFT);
                    }
                    // Cells use the same right-edge rule as the headers, with the running x
                    // starting at 0 for each line.
                    canvas.drawText(tmp, cols.get(col).rightjustify ? tmpLeft1 + colM[col].width : tmpLeft1, titleBaseLine, paintLine);
                    tmpLeft1 += colM[col].width;
                }
            } while (tLine.moveToNext());
        }
        tLine.close();
        //End_for line
        paintHead.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintHead.setTextAlign(Paint.Align.RIGHT);
        paintHead.setColor(Color.RED);
        // The net total is drawn in bold red, right-aligned at totalCol one step below the last
        // line; with no lines totalCol is 0, so it is right-aligned at x 0.
        canvas.drawText(String.format("%.2f", tHead.getDouble(tHead.getColumnIndex("NETTOTAL"))), totalCol, titleBaseLine += paintHead.getTextSize() + SPACE, paintHead);
        if (tHead != null) {
            tHead.close();
        }
        titleBaseLine = (int) (titleBaseLine + (paintHead.getTextSize() + SPACE));
        document.finishPage(page);

        // The file goes under MobileSales/mypdf in external storage, and the folder is created
        // when missing.
        String path = Environment.getExternalStorageDirectory()
                .getPath() + "/MobileSales/mypdf/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file is named after the table alone, so each send overwrites the last PDF of that
        // table.
        String targetPdf = path + tName + ".pdf";
        File filePath = new File(targetPdf);
        //Save pdf
        try {
            // A write failure is logged and nothing is sent.
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
                // The finally block closes the stream even when writeTo throws, and an IOException
                // from either call closes the document and returns before anything is sent.
                document.writeTo(fos);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.e("main", "error " + e.toString());
            document.close();
            return;
        }
        //Close pdf
        document.close();

        String fileLocation = filePath.getPath();
        // Passes the file path and typed address to Utils.createInstagramIntent with type
        // text/plain; the same label, chosen by whether tName is INVOICE, is given as both the
        // fourth and fifth argument.
        Utils.createInstagramIntent(this, "text/plain", fileLocation, (tName == "INVOICE" ? "Satış Faturası" : "Alınan sipariş"), (tName == "INVOICE" ? "Satış Faturası" : "Alınan sipariş"), mealAddres);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, an empty user code sends the user back to HomeActivity.
        if (HomeActivity.userInfo.Code == null) {
            Utils.startActivityAfterCleanup(this, HomeActivity.class);
        }
    }

    /**
     * Shared by the date dialog, which writes it, and docList, which reads it as the filter.
     */
    private TextView tvSorguTarih;
    /**
     * Seed values for the date dialog, reset from the current date each time the field is clicked.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    @SuppressWarnings("unchecked")
    private <T> T findViewByIdAndCast(int id) {
        return (T) findViewById(id);
    }
}
