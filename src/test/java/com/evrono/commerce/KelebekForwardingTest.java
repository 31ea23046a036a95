/*
 * Exercises the KelebekForwarding screen with a server started by ServerTasks. setUp signs in,
 * opens menu 1 on the home grid and item 7 in the dialog grid it shows, then builds the screen
 * from the started intent; tearDown stops ErpServer after each test. The test loads order
 * SIP000002 through InvoiceCheckActivityTest.open and scans labels whose QR text comes from the
 * server database's KELEBEK_LABELS table. It checks the duplicate and not-in-document refusals,
 * the counted amount, the missing-packet dialog, and the STFICHE and STLINE rows that apply
 * writes.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.dialog;
import static com.evrono.commerce.Fixture.find;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrono.commerce.Class.MenuClass;
import com.evrono.commerce.Class.MyGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.ResultSet;

import server.ErpServer;

/**
 * The checked dispatch with Kelebek QR labels (Stok İşlemleri > Kontrollü Sevk) against the ERP
 * server stand-in: an open order is loaded, the labels of its packets are scanned and apply writes
 * the dispatch slip.
 */
@RunWith(RobolectricTestRunner.class)
public class KelebekForwardingTest {

    /**
     * Built anew in setUp for each test, after the server is started.
     */
    private KelebekForwarding screen;

    @Before
    public void setUp() throws Exception {
        Fixture app = Fixture.signedIn();
        ServerTasks.startServer();
        // The numbers are MenuClass ids, not grid positions; click looks each one up by id.
        click(app.home.findViewById(R.id.gridview), 1);
        click(find(dialog().getWindow().getDecorView(), MyGridView.class), 7);
        screen = Robolectric.buildActivity(KelebekForwarding.class, app.nextStarted()).setup().get();
        Fixture.idle();
    }

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    @Test
    public void scannedPacketsOfAnOrderAreDispatched() throws Exception {
        InvoiceCheckActivityTest.open(screen, "SIP000002");

        // Labels 1 and 2 belong to the order. Scanning 1 again must give the duplicate toast, and
        // label 5 must be reported as not in the document.
        scan(label(1));
        scan(label(2));
        scan(label(1));
        assertEquals("Aynı seri nolu modül daha önce eklenmiş!", toast());
        scan(label(5));
        assertEquals("Belgede kayıtlı değil !.. ", toast());

        ListView list = screen.findViewById(R.id.Checklist);
        View row = list.getAdapter().getView(0, null, list);
        // The scanned amount of the first row, trimmed, is kept so it can be compared with the
        // saved line amount later.
        String counted = ((TextView) row.findViewById(R.id.Okutulan_Miktar)).getText().toString().trim();
        // the second scan of packet 1 is not counted
        assertEquals("2.00", counted);
        row.findViewById(R.id.myColorKelebek).performClick();
        String missing = texts(dialog().getWindow().getDecorView());
        // The dialog's text is collected by texts(), and it is passed as the assertion message so
        // that a failure prints the whole dialog.
        assertTrue(missing, missing.contains("Toplam Modul Sayısı [ 20 ]"));
        assertTrue(missing, missing.contains("1 No.Lu Modülden [ 9 ] Adet Eksik"));
        dialog().dismiss();

        screen.findViewById(R.id.btnApply).performClick();
        assertEquals("İşlem başarılı", toast());
        // The newest STFICHE with TRCODE 8 is taken as the slip written by apply; it must have
        // exactly one line, for stock 4 and order 2.
        int ref = db().getIntValue("STFICHE", "MAX(LOGICALREF)", "TRCODE=8", null);
        assertEquals(Integer.valueOf(0), db().isTransferStatus("STFICHE", ref));
        Cursor line = db().getRecords("STLINE", "STFICHEREF=?", new String[]{String.valueOf(ref)});
        assertEquals(1, line.getCount());
        line.moveToFirst();
        assertEquals(4, line.getInt(line.getColumnIndex("STOCKREF")));
        // The saved amount is formatted with "%.2f" to compare it as text with the on-screen
        // "2.00".
        assertEquals(counted, String.format("%.2f", line.getDouble(line.getColumnIndex("AMOUNT"))));
        assertEquals(2, line.getInt(line.getColumnIndex("ORDFICHEREF")));
        line.close();
    }

    /**
     * Loops over every item and clicks each whose MenuClass id equals menuId, passing menuId as
     * the row id; if none matches, nothing is clicked. Either way it idles afterwards.
     */
    private static void click(GridView grid, int menuId) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuClass) grid.getAdapter().getItem(i)).getId() == menuId)
                grid.performItemClick(grid.getChildAt(i), i, menuId);
        }
        Fixture.idle();
    }

    /**
     * The QR text of the stand-in's Kelebek label.
     */
    private static String label(int ref) throws Exception {
        // The label's LOGICALREF is appended into the SQL, and the QRCODE of the first result row
        // is returned.
        ResultSet rs = ErpServer.database().createStatement().executeQuery("SELECT QRCODE FROM KELEBEK_LABELS WHERE LOGICALREF=" + ref);
        rs.next();
        return rs.getString(1);
    }

    /**
     * Depth-first walk: a TextView, including subclasses such as buttons, adds its text and a
     * newline, and its children are not visited. A ViewGroup adds its children's text in order,
     * and any other view adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private void scan(String code) {
        // Same entry-plus-Enter pattern as the count screen, but on this screen's check entry
        // field.
        EditText entry = screen.findViewById(R.id.etControlCheckBarcodeEntry);
        entry.setText(code);
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
