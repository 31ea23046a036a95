/*
 * Robolectric test of SozasActivity run against an ErpServer it starts itself. An item is chosen
 * three ways: by typed barcode, by a scan result fed back to the activity, and by a pick from
 * MaterialsActivity. For each, the test reads the detail text and the result table that the
 * activity fills once its server query answers. Every table assertion follows a call to shown,
 * because shown is what waits for that answer. The helpers cell and rowText assume that each table
 * child is a TableRow and that each cell is a TextView.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.IconClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class SozasActivityTest {

    /**
     * JUnit runs this even when the test fails, so the server started inside a test is always
     * stopped before the next test.
     */
    @After
    public void tearDown() {
        ErpServer.stop();
    }

    /**
     * Row 0 is the header row. A wrong view type throws ClassCastException. An index past the end
     * gets null from getChildAt and then a NullPointerException.
     */
    static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /** Waits for the query's answer and gives the table it filled. */
    static TableLayout shown(final SozasActivity sozas) throws InterruptedException {
        // ServerTasks.await blocks until holds returns true. A waiting label set to GONE is taken
        // as the sign that the query has answered and the table is complete.
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return sozas.findViewById(R.id.tvWaiting).getVisibility() == View.GONE;
            }
        });
        return sozas.findViewById(R.id.tblSonuc);
    }

    @Test
    public void purchaseRowsOfAnItem() throws Exception {
        // Signs in, starts the server, and selects the menu entry from the home screen. The
        // activity is then built from the intent that home started, which nextStarted hands back.
        Fixture f = Fixture.signedIn();
        ServerTasks.startServer();
        new IconClass().SelectMenu(f.home, new IconClass().getMenu(65));
        SozasActivity sozas = Robolectric.buildActivity(SozasActivity.class, f.nextStarted()).setup().get();

        // Typed barcode of Bulaşık Deterjanı: its two purchase invoices, newest first.
        ((EditText) sozas.findViewById(R.id.etEntren)).setText("8691234000090");
        sozas.findViewById(R.id.btnFound).performClick();
        // Checked before shown: the code and the name, on two lines, are set without waiting for
        // the server.
        assertEquals("T.002\nBulaşık Deterjanı 1 Lt", ((TextView) sozas.findViewById(R.id.tvDetail)).getText().toString());
        TableLayout table = shown(sozas);
        // A header row and two invoice rows.
        assertEquals(3, table.getChildCount());
        assertEquals("FATURANO TARIH TEDARIKCI MIKTAR BIRIM FIYAT TUTAR", rowText(table, 0));
        // The expected date is ten days before the run day, at 00:00:00, in dd/MM/yyyy. For
        // example, a run on the 15th of a month expects the 5th of that month.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -10);
        // Cells are compared after trim, so padding around a value does not matter.
        assertEquals("SAF000002", cell(table, 1, 0).trim());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date.getTime()) + " 00:00:00", cell(table, 1, 1).trim());
        assertEquals("Güneş Toptan Gıda Ltd. Şti.", cell(table, 1, 2).trim());
        // Column 6 is TUTAR in the header.
        assertEquals("378", cell(table, 1, 6).trim());
        // Column 4 is BIRIM, here taken from the second invoice row.
        assertEquals("KOLI", cell(table, 2, 4).trim());

        // A scanned barcode of an item never bought: the header only comes with rows.
        sozas.findViewById(R.id.btnScanner).performClick();
        // The scan button starts an activity for a result. The barcode comes back as the
        // SCAN_RESULT extra with RESULT_OK.
        Intent scanner = shadowOf(sozas).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(sozas).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "8691234000014"));
        assertEquals("M.001\nSiyah Çay 1 Kg", ((TextView) sozas.findViewById(R.id.tvDetail)).getText().toString());
        // For an item with no purchase rows, not even the header row is added.
        assertEquals(0, shown(sozas).getChildCount());

        // The item picked in the item list.
        sozas.findViewById(R.id.btnItems).performClick();
        Intent picker = shadowOf(sozas).getNextStartedActivity();
        assertEquals(MaterialsActivity.class.getName(), picker.getComponent().getClassName());
        // The item list returns the chosen item's ref as a string extra under clcard_logicalref_.
        shadowOf(sozas).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("clcard_logicalref_", "9"));
        assertEquals(3, shown(sozas).getChildCount());

        // An unknown barcode.
        ((EditText) sozas.findViewById(R.id.etEntren)).setText("1111111111111");
        sozas.findViewById(R.id.btnFound).performClick();
        // The lookup ends in a toast, and the test does not wait on the table here.
        assertEquals("Kayıt Mevcut Değil !..", toast());
    }

    /**
     * Cell texts are joined with no separator and only the ends are trimmed. The spaces in the
     * expected header must therefore come from the cells' own text.
     */
    static String rowText(TableLayout table, int row) {
        StringBuilder text = new StringBuilder();
        TableRow r = (TableRow) table.getChildAt(row);
        for (int i = 0; i < r.getChildCount(); i++)
            text.append(((TextView) r.getChildAt(i)).getText());
        return text.toString().trim();
    }
}
