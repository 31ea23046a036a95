/*
 * Robolectric tests cover the item exchange screen opened from the home menu: picking items per
 * warehouse, adding outgoing and incoming lines by barcode, and saving. A save writes a sales slip
 * and a return slip under one document number, queues both and prints them. chooseCustomer and
 * chooseRow feed results back through receiveResult as if the customer list or the item picker had
 * returned, and pickItem builds the item picker from the intent the exchange screen started. The
 * print shadows record the print job, so its name and text can be checked.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.toast;
import static com.evrono.commerce.MaterialsActivityTest.codes;
import static com.evrono.commerce.MaterialsActivityTest.row;
import static com.evrono.commerce.MaterialsActivityTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class, PrintShadows.Pdf.class, PrintShadows.Page.class, PrintShadows.Print.class})
public class ChangeItemActivityTest {

    @Test
    public void itemPickerShowsTheChosenWarehousesStockAndReturnsTheItem() {
        ChangeItemActivity change = open(Fixture.signedIn());
        // The picker lists the stock of the warehouse chosen in the source spinner. "Depo 2" shows
        // 8 items and 24 units of M.001, while the central store shows 10 items and 110.
        select((Spinner) change.findViewById(R.id.spSource), "Depo 2");
        MaterialsActivity items = pickItem(change);
        assertEquals(8, codes(items).size());
        assertEquals("M.001 198.00 TL Stok: 24.00 ADET", row(items, codes(items).indexOf("M.001")));
        // Choosing a row fills the item name and its price, the price shown as the text of a
        // double.
        chooseRow(items, codes(items).indexOf("M.001"), change);
        assertEquals("Siyah Çay 1 Kg", ((TextView) change.findViewById(R.id.etChangeItemName)).getText().toString());
        assertEquals("198.0", ((TextView) change.findViewById(R.id.etChangePrice)).getText().toString());

        // After the warehouse changes, pickItem opens a new picker, so the listing reflects the
        // new source.
        select((Spinner) change.findViewById(R.id.spSource), "Merkez Ambar");
        items = pickItem(change);
        assertEquals(10, codes(items).size());
        assertEquals("M.001 198.00 TL Stok: 110.00 ADET", row(items, codes(items).indexOf("M.001")));
    }

    @Test
    public void exchangeWritesTheSalesAndTheReturnSlipQueuesAndPrintsThem() throws Exception {
        ChangeItemActivity change = open(Fixture.signedIn());
        chooseCustomer(change);
        ((EditText) change.findViewById(R.id.etBelgeNo)).setText("DGS-1");
        // Both outgoing lines go to the sales slip and the incoming line goes to the return slip.
        // The list shows all three.
        addLine(change, "8691234000014", "3", R.id.btnOut);
        addLine(change, "8691234000021", "1", R.id.btnOut);
        addLine(change, "8691234000021", "2", R.id.btnIn);
        assertEquals(3, ((ListView) change.findViewById(R.id.Itemslist)).getAdapter().getCount());

        // One save produces two STFICHE rows with the typed document number, client 1 and source
        // index 0: trcode 8 holds the outgoing lines and trcode 3 holds the incoming one.
        shadowOf(change).clickMenuItem(R.id.changeSave);
        assertEquals("Kayıt Tamam", toast());
        assertTrue(change.isFinishing());
        int sales = db().getIntValue("STFICHE", "LOGICALREF", "TRCODE=8 AND CLIENTREF=1 AND DOCODE='DGS-1' AND SOURCEINDEX=0", null);
        int refund = db().getIntValue("STFICHE", "LOGICALREF", "TRCODE=3 AND CLIENTREF=1 AND DOCODE='DGS-1' AND SOURCEINDEX=0", null);
        // Each line total is amount times price, so 3 × 198 = 594, 1 × 82.5 = 82.5 and 2 × 82.5 =
        // 165. Each slip numbers its lines from 1.
        assertEquals("1:1:3.0:198.0:594.0|2:2:1.0:82.5:82.5", lines(sales));
        assertEquals("1:2:2.0:82.5:165.0", lines(refund));
        // Both slips get transfer status 0, so both are queued.
        assertEquals(Integer.valueOf(0), db().isTransferStatus("STFICHE", sales));
        assertEquals(Integer.valueOf(0), db().isTransferStatus("STFICHE", refund));

        // The printed text is checked for the customer, an item name, a line total and a unit
        // price.
        assertEquals("Değişim Fişi", PrintShadows.Print.jobName);
        String printed = PrintShadows.Print.printed();
        assertTrue(printed, printed.contains("Yıldız Market Ltd. Şti."));
        assertTrue(printed, printed.contains("Siyah Çay 1 Kg"));
        assertTrue(printed, printed.contains("594"));
        assertTrue(printed, printed.contains("82.5"));
    }

    @Test
    public void saveNeedsACustomerADateInThePeriodAndLines() {
        Fixture f = Fixture.signedIn();
        ChangeItemActivity change = open(f);
        addLine(change, "8691234000014", "1", R.id.btnOut);
        // The save is refused first for having no customer. With a customer it is refused for a
        // period that has already ended. With a customer but no lines, the screen stays open and
        // no slip is written.
        shadowOf(change).clickMenuItem(R.id.changeSave);
        assertEquals("Cari seçimi yapılmamış!", toast());

        chooseCustomer(change);
        db().execSQL("UPDATE L_CAPIPERIOD SET ENDDATE='2000-12-31 00:00:00'");
        shadowOf(change).clickMenuItem(R.id.changeSave);
        assertEquals("Belge Tarhi Mali Dönem dışında!", toast());
        db().execSQL("UPDATE L_CAPIPERIOD SET ENDDATE='2099-12-31 00:00:00'");

        // A fresh screen is opened, so the earlier line is gone and only the missing-lines case is
        // left.
        change = open(f);
        chooseCustomer(change);
        shadowOf(change).clickMenuItem(R.id.changeSave);
        assertFalse(change.isFinishing());
        // An empty where clause with no arguments counts every STFICHE row, so none may exist
        // after the failed saves.
        assertEquals(Integer.valueOf(0), db().getIntValue("STFICHE", "COUNT(*)", "", null));
    }

    /**
     * The slip's lines as "line no:item:amount:price:total", joined with "|".
     */
    static String lines(int ficheref) {
        // Sales and return slips share STLINE, so lines are filtered on both the slip ref and that
        // slip's own trcode, and the ref is bound once for each ?. The ";" between rows is
        // replaced with "|".
        return db().getStringValue("STLINE", "STFICHELNNO || ':' || STOCKREF || ':' || AMOUNT || ':' || PRICE || ':' || TOTAL",
                "STFICHEREF=? AND TRCODE=(SELECT TRCODE FROM STFICHE WHERE LOGICALREF=?) ORDER BY STFICHELNNO",
                new String[]{String.valueOf(ficheref), String.valueOf(ficheref)}).replace(";", "|");
    }

    static void chooseCustomer(ChangeItemActivity change) {
        // Tapping the customer field starts an activity for a result. That activity is not run;
        // instead a result carrying the name and ref 1 is delivered straight to the exchange
        // screen.
        change.findViewById(R.id.etChangeClientName).performClick();
        Intent customer = new Intent().putExtra("clcard_definition_", "Yıldız Market Ltd. Şti.").putExtra("clcard_logicalref", 1);
        shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, Activity.RESULT_OK, customer);
    }

    static void addLine(ChangeItemActivity change, String barcode, String amount, int button) {
        scan(change, barcode);
        ((EditText) change.findViewById(R.id.etChangeAmount)).setText(amount);
        change.findViewById(button).performClick();
    }

    static void scan(ChangeItemActivity change, String barcode) {
        EditText entry = change.findViewById(R.id.etBarcodeEntry);
        entry.setText(barcode);
        // Only an Enter key-down is dispatched; the barcode field is expected to look the code up
        // on it.
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static MaterialsActivity pickItem(ChangeItemActivity change) {
        change.findViewById(R.id.etChangeItemName).performClick();
        // peekNextStartedActivityForResult leaves the request queued, so chooseRow can later take
        // it with getNextStartedActivityForResult when it replays the result.
        return Robolectric.buildActivity(MaterialsActivity.class, shadowOf(change).peekNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Taps the picker's row and hands its result to the caller.
     */
    static void chooseRow(MaterialsActivity items, int position, Activity caller) {
        // The tap must finish the picker. Its result code and intent are then delivered to the
        // caller against the request the caller had started.
        ListView list = items.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        assertTrue(items.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
    }

    static ChangeItemActivity open(Fixture f) {
        // The exchange screen is opened through the home screen's menu item and built from the
        // intent that click started.
        shadowOf(f.home).clickMenuItem(R.id.ChangeItem);
        ChangeItemActivity change = Robolectric.buildActivity(ChangeItemActivity.class, f.nextStarted()).setup().get();
        Fixture.idle();
        return change;
    }
}
