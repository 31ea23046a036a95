/*
 * Shows an item's name, its sales price and its list of sales prices. The item is found from a
 * barcode typed into etBarcode, a barcode returned by an external scanner app, or a pick from the
 * item-list screen. Every route ends in showItem with the item's logical ref. findBarcode turns
 * barcode text into that ref, and onActivityResult sends each returned result to findBarcode or
 * showItem according to its request code. All data is read through the shared
 * TransferService.databaseadapter.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrono.commerce.Class.PrcList;
import com.evrono.commerce.Class.barcodeInfo;

import java.util.HashMap;

/**
 * Fiyat Gör: an item read by barcode (typed, or from the scanner app) or picked from the item
 * list, with its name, its sales price and the sales prices defined for it.
 */
public class SeePriceActivity extends Activity {
    /**
     * These two request codes tell the results apart in onActivityResult, so they must stay
     * different.
     */
    private static final int SCANNER_REQUEST = 0;
    private static final int ITEMS_REQUEST = 1;
    private EditText etBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_price);
        Utils.actionBarSetup(getActionBar(), "Fiyat Gör");

        etBarcode = (EditText) findViewById(R.id.etBarcode);
        etBarcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking only ACTION_DOWN keeps the key-up of the same press from running a
                // second lookup.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // Blank input is skipped. The field is cleared either way so the next entry
                    // starts empty, and returning true consumes the key.
                    if (etBarcode.getText().toString().trim().length() != 0)
                        findBarcode(etBarcode.getText().toString().trim());
                    etBarcode.setText("");
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When no installed app handles this action, startActivityForResult throws
                    // ActivityNotFoundException, and the catch below offers a download dialog
                    // instead.
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                    startActivityForResult(intent, SCANNER_REQUEST);
                } catch (ActivityNotFoundException e) {
                    Utils.showDownloadDialog(SeePriceActivity.this, "Dikkat", "Scanner programı mevcut değil, yüklemek için Tamam'a basınız. ", "Evet", "Hayır");
                }
            }
        });
        findViewById(R.id.btnItems).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked item comes back in onActivityResult as the clcard_logicalref_ extra,
                // a decimal string.
                Intent intent = new Intent(getApplicationContext(), MaterialsActivity.class);
                intent.putExtra("SelectFor", true);
                intent.putExtra("grpCode", "");
                intent.putExtra("FicheReference", -1);
                intent.putExtra("DOC", "");
                startActivityForResult(intent, ITEMS_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is dropped before either request code is checked.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == SCANNER_REQUEST && data.getStringExtra("SCAN_RESULT") != null)
            findBarcode(data.getStringExtra("SCAN_RESULT").trim());
        else if (requestCode == ITEMS_REQUEST && data.getStringExtra("clcard_logicalref_") != null)
            showItem(Integer.valueOf(data.getStringExtra("clcard_logicalref_")));
    }

    void findBarcode(String text) {
        // searchBarcode is given the barcode string returned by getBarcode, not the raw text, so
        // any change getBarcode makes to the text decides what is found.
        barcodeInfo barcode = TransferService.databaseadapter.getBarcode(text, 1);
        Integer itemref = null;
        Cursor c = TransferService.databaseadapter.searchBarcode(barcode.getBarcode());
        // Only the first matching row's ITEMREF is used. With no row, itemref stays null.
        if (c.moveToFirst())
            itemref = c.getInt(c.getColumnIndex("ITEMREF"));
        // The cursor is closed before showItem opens its own queries.
        c.close();
        // With no match, all three views are cleared so the previous item's details don't stay on
        // screen.
        if (itemref == null) {
            ((TextView) findViewById(R.id.tvItemName)).setText("");
            ((TextView) findViewById(R.id.tvItemPrice)).setText("");
            ((TextView) findViewById(R.id.tvPrices)).setText("");
            Utils.makeText(this, "Barkod kayıtlı değil !");
        } else
            showItem(itemref);
    }

    /**
     * The item's code and name, its sales price (getPriceInfo) and one line per defined sales
     * price: payment plan, unit, price and currency, and the customer code of a customer's price.
     */
    void showItem(int itemref) {
        HashMap<String, Object> item = TransferService.databaseadapter.getRow("SELECT CODE, NAME FROM ITEMS WHERE LOGICALREF=?",
                new String[]{String.valueOf(itemref)});
        ((TextView) findViewById(R.id.tvItemName)).setText(item.get("CODE") + " " + item.get("NAME"));
        ((TextView) findViewById(R.id.tvItemPrice)).setText(TransferService.databaseadapter.getPriceInfo(itemref,
                TransferService.databaseadapter.CyphCodeSelect(124, HomeActivity.userInfo.userId)));
        StringBuilder prices = new StringBuilder();
        // Each price becomes one line. For example, PRICE 12.5 with an empty CLIENTCODE is shown
        // as "12.50" (or "12,50" under a comma-decimal locale), with no bracketed code. A plan
        // with no CODE is shown as "Tümü".
        for (PrcList price : TransferService.databaseadapter.Prices(itemref, (byte) 2)) {
            Object plan = TransferService.databaseadapter.getPayplansName(price.PAYPLANREF).get("CODE");
            prices.append(plan == null ? "Tümü" : plan).append("  ")
                    .append(TransferService.databaseadapter.getUnitName(price.UOMREF)).append("  ")
                    .append(String.format("%.2f", price.PRICE)).append(" ")
                    .append(TransferService.databaseadapter.getCurrencyCode(price.CURRENCY.shortValue()))
                    .append(price.CLIENTCODE.length() != 0 ? "  (" + price.CLIENTCODE + ")" : "").append("\n");
        }
        ((TextView) findViewById(R.id.tvPrices)).setText(prices.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button only finishes, returning to whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
