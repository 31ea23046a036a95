/*
 * Robolectric tests drive the cash collection screen from the home menu and the customer list
 * through save, back and refusal paths, then check the rows written to the local database and the
 * customer's running credit total. newFor adds a document of a given table and trcode through the
 * home screen, opens the customer list, taps row 4 and builds the requested screen from the intent
 * that tap started. reopen builds a screen as it is built for an already saved document, with the
 * Change flag set. credit reads customer 1's GNTOTCL credit so each test can compare it before and
 * after a save. newFor, credit and args are also used by the credit card and cheque roll tests.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class CashActivityTest {

    /**
     * A new collection of the home menu's document kind for Yıldız Market (customer 1, the fifth
     * row of the customer list), as the customer list creates and opens it.
     */
    static <T extends Activity> ActivityController<T> newFor(Fixture f, String table, int trcode, Class<T> screen) {
        // docAdd on the home screen leads to the customer list, whose intent f.nextStarted() hands
        // over. The tap on position 4 then starts the requested screen, and the intent it started
        // is the one built here.
        f.home.docAdd(table, trcode);
        CustomersActivity customers = Robolectric.buildActivity(CustomersActivity.class, f.nextStarted()).setup().get();
        CustomersActivityTest.list(customers).performItemClick(null, 4, 4);
        ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(customers).getNextStartedActivity()).setup();
        // Idling after setup lets work the screen posted while starting run before the caller
        // asserts on it.
        Fixture.idle();
        return controller;
    }

    /** A saved collection opened again from the customer's documents, as CustomerInfoActivity opens it. */
    static <T extends Activity> T reopen(Class<T> screen, int ref, String table) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // These extras describe an already saved document: customer ref 1, the stored fiche ref,
        // Change set to true and the document table. With them the tests expect the amount to be
        // locked and the save item hidden.
        intent.putExtra("clcard_logicalref", 1);
        intent.putExtra("FicheReference", ref);
        intent.putExtra("Change", true);
        intent.putExtra("DOC", table);
        T screenShown = Robolectric.buildActivity(screen, intent).setup().get();
        Fixture.idle();
        return screenShown;
    }

    /** The options menu item as the screen creates and prepares its menu. */
    static MenuItem menuItem(Activity screen, int id) {
        // onCreateOptionsMenu and then onPrepareOptionsMenu are both called, in that order, so any
        // visibility the screen sets while preparing is applied. An item taken from a menu that
        // was only created would miss it.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    /**
     * This is customer 1's credit for TOTTYP 1 in branch 0. The collection tests expect each save
     * to add exactly its amount here.
     */
    static double credit() {
        return db().getDoubleValue("GNTOTCL", "CREDIT", "CARDREF=1 AND TOTTYP=1 AND BRANCH=0", null);
    }

    /**
     * Wraps one fiche ref as the single bind argument for the one ? in the where clauses below.
     */
    static String[] args(int ref) {
        return new String[]{String.valueOf(ref)};
    }

    @Test
    public void cashCollectionForACustomer() {
        Fixture f = Fixture.signedIn();
        double before = credit();
        // Trcode 11 on KSLINES opens CashActivity. ficheref is read while the screen is alive, so
        // the saved rows can still be looked up after it is destroyed.
        ActivityController<CashActivity> controller = newFor(f, "KSLINES", 11, CashActivity.class);
        CashActivity cash = controller.get();
        int ref = cash.ficheref;

        assertEquals("Nakit Tahsilat", cash.getActionBar().getTitle().toString());
        // The receipt number field comes prefilled, and after the save the same value is stored as
        // work value 113. The two checks together tie the numbering to the save.
        assertEquals("NTH0000001", ((EditText) cash.findViewById(R.id.edMakbuz)).getText().toString());
        ((EditText) cash.findViewById(R.id.edTutar)).setText("250");
        ((EditText) cash.findViewById(R.id.tahsilatAciklamasi)).setText("Mart ödemesi");
        // A save with a valid amount finishes the screen. The controller is then driven through
        // pause, stop and destroy, so lifecycle work runs before the database is checked.
        shadowOf(cash).clickMenuItem(R.id.cashSave);
        assertTrue(cash.isFinishing());
        controller.pause().stop().destroy();

        // One save writes three rows keyed by the same ref, each for 250: the KSLINES line with
        // its description, a CLFLINE customer line with module 10, sign 1 and the receipt number,
        // and a PAYTRANS row with module 10.
        assertEquals(250, db().getDoubleValue("KSLINES", "AMOUNT", "LOGICALREF=? AND CARDREF=1 AND LINEEXP='Mart ödemesi'", args(ref)), 0);
        assertEquals(250, db().getDoubleValue("CLFLINE", "AMOUNT", "SOURCEFREF=? AND MODULENR=10 AND CLIENTREF=1 AND SIGN=1 AND DOCODE='NTH0000001'", args(ref)), 0);
        assertEquals(250, db().getDoubleValue("PAYTRANS", "TOTAL", "FICHEREF=? AND MODULENR=10 AND CARDREF=1", args(ref)), 0);
        // Status 0 puts the document in the transfer queue. The refused save in
        // aSaveIsRefusedWithItsMessage leaves no transfer row at all, and there the status reads
        // as null.
        assertEquals(0, (int) db().isTransferStatus("KSLINES", ref));
        assertEquals("NTH0000001", db().getWorkValue(113));
        // The credit rises by exactly the collected amount. For example, with the demo starting
        // credit of 1000 it becomes 1250.
        assertEquals(before + 250, credit(), 0.001);

        // Opened again as a saved document, the amount shows as the text of a double, "250.0", and
        // can no longer be edited or saved.
        CashActivity again = reopen(CashActivity.class, ref, "KSLINES");
        assertEquals("250.0", ((EditText) again.findViewById(R.id.edTutar)).getText().toString());
        assertFalse(again.findViewById(R.id.edTutar).isEnabled());
        assertFalse(menuItem(again, R.id.cashSave).isVisible());
    }

    @Test
    @Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
    public void cashCollectionOfAnInvoiceCarriesItsTotal() {
        Fixture f = Fixture.signedIn();
        double before = credit();
        // An invoice of trcode 19 is opened for the same customer and two units of one barcode are
        // scanned. With payment type position 1 selected, saving the invoice starts a cash
        // collection.
        ActivityController<OrderEnterActivity> invoiceScreen = OrderEnterActivityTest.fromCustomerList(f, "Yıldız Market Ltd. Şti.", 19);
        OrderEnterActivity invoice = invoiceScreen.get();
        invoice.findViewById(R.id.btBarcode).performClick();
        OrderEnterActivityTest.barcode(invoice, "8691234000014", "2");
        ((Spinner) invoice.findViewById(R.id.spOdemeTipi)).setSelection(1);
        Fixture.idle();
        shadowOf(invoice).clickMenuItem(R.id.docSave);
        Fixture.idle();

        // The cash screen is built from the intent the invoice save started, before the invoice
        // screen is torn down.
        ActivityController<CashActivity> controller = Robolectric.buildActivity(CashActivity.class, shadowOf(invoice).getNextStartedActivity()).setup();
        invoiceScreen.pause().stop().destroy();
        CashActivity cash = controller.get();
        // 2 x 170 with 10% VAT
        assertEquals("374.0", ((EditText) cash.findViewById(R.id.edTutar)).getText().toString());
        assertEquals("Nakit Tahsilat", cash.getActionBar().getTitle().toString());
        // Back on a collection started from an invoice is refused with a toast and the screen
        // stays open, so the payment must be saved before leaving.
        cash.onBackPressed();
        assertEquals("Ödeme İşlemini tamamlayınız !!!!", toast());
        assertFalse(cash.isFinishing());

        // Saving without touching the amount keeps the carried 374. That amount reaches CLFLINE
        // and the credit, and the collection is queued with status 0.
        shadowOf(cash).clickMenuItem(R.id.cashSave);
        controller.pause().stop().destroy();
        assertEquals(374, db().getDoubleValue("CLFLINE", "AMOUNT", "SOURCEFREF=? AND MODULENR=10", args(cash.ficheref)), 0.001);
        assertEquals(before + 374, credit(), 0.001);
        assertEquals(0, (int) db().isTransferStatus("KSLINES", cash.ficheref));
    }

    @Test
    public void backOnANewOneAsksAndDeletesIt() {
        // Back on a fresh collection asks whether to discard the changes. The positive button then
        // removes everything tied to the new ref.
        ActivityController<CashActivity> controller = newFor(Fixture.signedIn(), "KSLINES", 11, CashActivity.class);
        CashActivity cash = controller.get();
        int ref = cash.ficheref;

        cash.onBackPressed();
        AlertDialog ask = (AlertDialog) Fixture.dialog();
        assertEquals("Fişte yaptığınız değişiklikler iptal edilecek ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixture.idle();
        assertTrue(cash.isFinishing());
        controller.pause().stop().destroy();

        // ficheref already exists when the screen opens. All three tables are checked, so nothing
        // is left under that ref in KSLINES, CLFLINE or PAYTRANS after the discard.
        assertEquals(0, (int) db().getIntValue("KSLINES", "COUNT(*)", "LOGICALREF=?", args(ref)));
        assertEquals(0, (int) db().getIntValue("CLFLINE", "COUNT(*)", "SOURCEFREF=? AND MODULENR=10", args(ref)));
        assertEquals(0, (int) db().getIntValue("PAYTRANS", "COUNT(*)", "FICHEREF=? AND MODULENR=10", args(ref)));
    }

    @Test
    public void aSaveIsRefusedWithItsMessage() {
        // Each refusal shows its own toast and leaves the screen open. The order matters, because
        // each step passes the earlier rules before it breaks the next one.
        Fixture f = Fixture.signedIn();
        CashActivity cash = newFor(f, "KSLINES", 11, CashActivity.class).get();
        EditText amount = cash.findViewById(R.id.edTutar);

        // An empty amount and a lone "." are both refused with the same toast, so a bare decimal
        // point counts as no amount.
        shadowOf(cash).clickMenuItem(R.id.cashSave);
        assertEquals("Tutar girilmemiş", toast());
        amount.setText(".");
        shadowOf(cash).clickMenuItem(R.id.cashSave);
        assertEquals("Tutar girilmemiş", toast());

        amount.setText("100");
        // Moving the period end into the past puts today's document date outside the fiscal
        // period. The end is pushed far into the future again before the next check.
        db().execSQL("UPDATE L_CAPIPERIOD SET ENDDATE='2001-12-31 23:59:59'");
        shadowOf(cash).clickMenuItem(R.id.cashSave);
        assertEquals("Belge Tarhi Mali Dönem dışında !!", toast());

        db().execSQL("UPDATE L_CAPIPERIOD SET ENDDATE='2099-12-31 23:59:59'");
        // Setting both the begin and the end of working hours to the last second of the day leaves
        // no time in which a save is allowed.
        db().execSQL("UPDATE BS_DEFINITION SET BEGINTIME='23:59:59', ENDTIME='23:59:59'");
        shadowOf(cash).clickMenuItem(R.id.cashSave);
        assertEquals("Mesai saatleri dışında işlem yapılamaz!", toast());

        assertFalse(cash.isFinishing());
        // None of the refused saves writes anything. The missing CLFLINE amount reads as 0, and
        // with no transfer row isTransferStatus returns null.
        assertEquals(0, db().getDoubleValue("CLFLINE", "AMOUNT", "SOURCEFREF=? AND MODULENR=10", args(cash.ficheref)), 0);
        assertNull(db().isTransferStatus("KSLINES", cash.ficheref));
    }
}
