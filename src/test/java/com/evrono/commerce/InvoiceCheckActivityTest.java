/*
 * Runs InvoiceCheckActivity against a local ErpServer. setUp signs in, starts the server, taps
 * home icon 64 and builds the screen from the intent it queued; tearDown stops the server. Each
 * test chooses a check type and a document through the filter and document dialogs with open,
 * enters barcodes and amounts with scan, and reads each line's status colour with colour.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.dialog;
import static com.evrono.commerce.Fixture.find;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.MenuClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.sql.ResultSet;

import server.ErpServer;

/**
 * The invoice check (home icon 64) against the ERP server stand-in: a document is listed and
 * loaded from the server, its goods are scanned, and apply confirms the invoice or writes the
 * dispatch slip.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceCheckActivityTest {

    private Fixture app;
    private InvoiceCheckActivity screen;

    @Before
    public void setUp() throws Exception {
        app = Fixture.signedIn();
        ServerTasks.startServer();
        GridView grid = app.home.findViewById(R.id.gridview);
        // Icon 64 is found by menu id, not position, and its click queues the screen's intent for
        // nextStarted.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuClass) grid.getAdapter().getItem(i)).getId() == 64)
                grid.performItemClick(grid.getChildAt(i), i, 64);
        }
        screen = Robolectric.buildActivity(InvoiceCheckActivity.class, app.nextStarted()).setup().get();
        Fixture.idle();
    }

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    @Test
    public void scannedInvoiceIsConfirmedOnTheServer() throws Exception {
        // Type 0 is chosen for invoice FAT000002, and once it loads the supplier's name becomes
        // the screen title.
        open(0, "FAT000002");
        assertEquals("Demir Gıda San. ve Tic. A.Ş.", screen.getActionBar().getTitle().toString());

        // Scanning 20 of the first item marks its row yellow. After 4 more, 24 in all, it turns
        // green, and the second item turns green after 10. A barcode not on the document only
        // gives a toast and changes no row.
        scan("8691234000021", "20");
        assertEquals(Color.YELLOW, colour(0));
        scan("8691234000083", "");
        assertEquals("Belgede kayıtlı değil !.. ", toast());
        scan("8691234000021", "4");
        scan("8691234000106", "10");
        assertEquals(Color.GREEN, colour(0));
        assertEquals(Color.GREEN, colour(1));

        // Apply confirms the invoice: the screen finishes and the server's invoice 2 gets SPECODE
        // KONTROL, read straight from the server database.
        screen.findViewById(R.id.btnApply).performClick();
        assertEquals("Fatura Onaylandı", toast());
        assertTrue(screen.isFinishing());
        ResultSet rs = ErpServer.database().createStatement().executeQuery("SELECT SPECODE FROM LG_001_01_INVOICE WHERE LOGICALREF=2");
        rs.next();
        assertEquals("KONTROL", rs.getString(1));
    }

    @Test
    public void countedShipmentIsWrittenAsADispatchSlip() throws Exception {
        // Type 1 with order SIP000001 checks a shipment; counting 10 leaves the row yellow, yet
        // apply still writes the dispatch slip.
        open(1, "SIP000001");
        scan("8691234000021", "10");
        assertEquals(Color.YELLOW, colour(0));

        screen.findViewById(R.id.btnApply).performClick();
        assertEquals("İşlem başarılı", toast());
        int ref = db().getIntValue("STFICHE", "MAX(LOGICALREF)", "TRCODE=8", null);
        assertEquals(Integer.valueOf(0), db().isTransferStatus("STFICHE", ref));
        Cursor line = db().getRecords("STLINE", "STFICHEREF=?", new String[]{String.valueOf(ref)});
        assertEquals(1, line.getCount());
        line.moveToFirst();
        assertEquals(2, line.getInt(line.getColumnIndex("STOCKREF")));
        assertEquals(10.0, line.getDouble(line.getColumnIndex("AMOUNT")), 0);
        assertEquals(1, line.getInt(line.getColumnIndex("ORDFICHEREF")));
        assertEquals(1, line.getInt(line.getColumnIndex("ORDTRANSREF")));
        line.close();

        // The filter comes back with the type chosen last; the next check waits until the slip
        // has gone to the server.
        AlertDialog filter = (AlertDialog) dialog();
        assertEquals("Kontrollü Mal Sevkiyatı", ((Spinner) filter.findViewById(R.id.spControler)).getSelectedItem());
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();
        assertEquals("İletilmemiş İrsaliyeler var, sonra tekrar deneyiniz!", toast());
    }

    /**
     * Chooses the check type in the filter dialog, then opens the document as open(screen, …) does.
     */
    private void open(int type, String ficheNo) throws Exception {
        ((Spinner) dialog().findViewById(R.id.spControler)).setSelection(type);
        // Idling after setting the spinner lets the selection callback run before the dates and OK
        // are used.
        Fixture.idle();
        open(screen, ficheNo);
    }

    /**
     * Lists the documents of all dates in the filter dialog (KelebekForwarding's is the same), picks
     * the one with the given number and loads its lines.
     */
    static void open(final Activity screen, String ficheNo) throws Exception {
        // Wide dates list every document, and the filter's OK brings up the document list as
        // another dialog.
        AlertDialog filter = (AlertDialog) dialog();
        ((TextView) filter.findViewById(R.id.tvInvCheckDateBegin)).setText("01/01/2000");
        ((TextView) filter.findViewById(R.id.tvInvCheckDateEnd)).setText("31/12/2099");
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();

        // The document dialog is a showing AlertDialog that contains a TableLayout. If several
        // match, the last one shown wins; if none does, documents stays null.
        AlertDialog documents = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && find(d.getWindow().getDecorView(), TableLayout.class) != null)
                documents = (AlertDialog) d;
        }
        final TableLayout table = find(documents.getWindow().getDecorView(), TableLayout.class);
        // Rows arrive from the server asynchronously. Child 0 is skipped here and below, so a
        // second child means at least one document is listed.
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return table.getChildCount() > 1;
            }
        });
        // Column 5 holds the document number. Each row whose trimmed number matches is clicked
        // before the dialog's OK loads its lines.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (((TextView) row.getChildAt(5)).getText().toString().trim().equals(ficheNo))
                row.performClick();
        }
        documents.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();
        final ListView list = screen.findViewById(R.id.Checklist);
        // Loading is complete once the check list gets its adapter.
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
    }

    private void scan(String barcode, String amount) {
        ((EditText) screen.findViewById(R.id.etControlCheckAmountEntry)).setText(amount);
        EditText entry = screen.findViewById(R.id.etControlCheckBarcodeEntry);
        entry.setText(barcode);
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * The status colour of the list row at position.
     */
    private int colour(int position) {
        // A fresh row view is built from the adapter, and its myColor background must be a
        // ColorDrawable for the cast to hold.
        ListView list = screen.findViewById(R.id.Checklist);
        View row = list.getAdapter().getView(position, null, list);
        return ((ColorDrawable) row.findViewById(R.id.myColor).getBackground()).getColor();
    }
}
