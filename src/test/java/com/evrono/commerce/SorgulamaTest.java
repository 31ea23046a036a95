/*
 * Before each test, setUp signs in, starts the ERP test server, and opens the reports screen from
 * the home screen. Helpers then drive it: pick chooses a report from the shortcut list, filter
 * fills the filter dialog by hint, run presses query and waits, and rows reads the result table
 * back as text. Native graphics let the pie chart draw into a real bitmap. The PrintShadows
 * classes replace PDF writing and the print manager, so PDF output and printed reports can be
 * checked as plain text.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.dialog;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ErpServer;

/**
 * The reports screen as HomeActivity opens it: a report is picked from the list, its filter filled
 * in and run on the ERP server stand-in (online) or over the local tables (offline).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PrintShadows.Pdf.class, PrintShadows.Page.class, PrintShadows.Print.class})
public class SorgulamaTest {

    // Created fresh in each setUp.
    private Sorgulama screen;

    @Before
    public void setUp() throws Exception {
        Fixture f = Fixture.signedIn();
        // Points the app's server setting at the test server before the screen opens or any report
        // runs.
        ServerTasks.startServer();
        f.home.reportsBtn(null);
        // Builds from the intent reportsBtn started on the home screen.
        screen = Robolectric.buildActivity(Sorgulama.class, f.nextStarted()).setup().get();
        Fixture.idle();
    }

    @After
    public void tearDown() {
        // Stops the test server setUp started.
        ErpServer.stop();
    }

    @Test
    public void onlineReportRunsOnTheServerWithItsFilter() throws Exception {
        // Online reports are the list shown by default.
        assertEquals(Arrays.asList("Müşteri Bakiye Listesi", "Müşterilere Göre Satışlar"), reports());
        pick("Müşteri Bakiye Listesi");
        filter("Cari Ünvanı", "%Gıda%");
        run();

        List<String> rows = rows();
        // Skips row 0; each data row starts with a running number, and the last amount is the
        // first minus the second, e.g. 11276 − 1500 = 9776.
        assertEquals(Arrays.asList("1 120.01.002 Demir Gıda San. ve Tic. A.Ş. 11276 1500 9776",
                "2 120.02.002 Güneş Toptan Gıda Ltd. Şti. 2500 0 2500"), rows.subList(1, rows.size()));
    }

    @Test
    public void standardReportsComeFromQuerysXml() throws Exception {
        ((CheckBox) screen.findViewById(R.id.cbReportType_)).performClick();
        assertEquals(Arrays.asList("Satış Faturaları", "Temsilci Satışları", "Temsilci Siparişleri",
                "Malzeme Stok Durumu", "İşyeri Ciroları", "Malzeme Satış Grafiği"), reports());

        pick("Temsilci Satışları");
        filter("Başlangıç Tarihi", "01/01/2000", "Bitiş Tarihi", "31/12/2099");
        run();
        // Row 1 is the first data row.
        assertTrue(rows().get(1).contains("FAT000003"));
    }

    @Test
    public void graphReportShowsAPieChartAndNamesATappedSlice() throws Exception {
        pick("Müşterilere Göre Satışlar");
        filter("Başlangıç Tarihi", "01/01/2000", "Bitiş Tarihi", "31/12/2099");
        run();

        PieChartView chart = screen.findViewById(R.id.pie_chart);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws once into a bitmap so the chart runs its drawing at its laid-out size before the
        // tap.
        chart.draw(new Canvas(bitmap));
        LinearLayout key = screen.findViewById(R.id.key);
        assertEquals(3, key.getChildCount());
        // Key entries read "… - name"; the part after " - " is compared with the toast below.
        String first = ((TextView) key.getChildAt(0).findViewById(R.id.value)).getText().toString();

        // The first slice starts at 3 o'clock and runs clockwise.
        float x = chart.getWidth() - 60;
        // The point is 60 px left of the right edge and 5 px below the centre line, taken at width
        // / 2, so just clockwise past 3 o'clock; for a width of 400 it is (340, 205).
        float y = chart.getWidth() / 2f + 5;
        chart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        // Compares the toast text after its first space with the key text after " - ".
        assertEquals(first.substring(first.indexOf(" - ") + 3), toast().substring(toast().indexOf(' ') + 1));
    }

    @Test
    public void aReportThatChangesDataIsRefused() throws Exception {
        // Replaces the query of report 1 with a DELETE to check that the screen rejects it.
        db().execSQL("UPDATE BS_QUERYS SET QUERY='DELETE FROM LG_FFF_CLCARD' WHERE LOGICALREF=1");
        pick("Müşteri Bakiye Listesi");
        // Uses a plain idle instead of run(), whose wait is for the report view to hide.
        screen.findViewById(R.id.bSorgula).performClick();
        Fixture.idle();

        assertEquals("Sorgu çalıştırılamaz !..", toast());
        // Counts rows in the test server's own database, which still holds 6.
        assertEquals(6, count("LG_001_CLCARD"));
    }

    @Test
    public void reportAsPdfOpensThroughTheFileProvider() throws Exception {
        Spinner output = screen.findViewById(R.id.spCiktiTuru);
        // Spinner position 1 selects PDF output.
        output.setSelection(1);
        Fixture.idle();
        pick("Müşteri Bakiye Listesi");
        filter("Cari Ünvanı", "%");
        run();

        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.evrono.commerce.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The PDF was written by PrintShadows.Pdf, so it is the header plus drawn text in UTF-8
        // and a plain substring search works.
        String pdf = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "MobileSales/mypdf/Rapor.pdf").toPath()), "UTF-8");
        assertTrue(pdf, pdf.contains("Güneş Toptan Gıda Ltd. Şti."));
    }

    @Test
    public void offlineReportsReadTheLocalTablesAndPrint() throws Exception {
        // Switches to offline reports, which read the local tables.
        offline();
        assertEquals(Arrays.asList("Faaliyet Raporu", "Cari Hesap Hareket Dökümü", "Ayrıntılı Satış Raporu",
                "Stok Durum Raporu", "Tahsilat Listesi"), reports());
        // Holds hint and value pairs, reused as the date filter of several reports.
        String[] dates = {"Başlangıç Tarihi", "01/01/2000", "Bitiş Tarihi", "31/12/2099"};

        pick("Faaliyet Raporu");
        filter(dates);
        run();
        double sales = db().getDoubleValue("INVOICE", "SUM(NETTOTAL)", "TRCODE IN (7,8) AND GRPCODE=2", null);
        // Row 9 shows the sum of NETTOTAL for TRCODE 7 and 8 with GRPCODE 2, rounded to 2 places,
        // followed by a space.
        assertTrue(rows().get(9).startsWith("9 Satış İşlemi " + Helper.RoundToNearest(sales, 2) + " "));
        // No print button for this report.
        assertEquals(View.GONE, screen.findViewById(R.id.bPrint).getVisibility());

        pick("Cari Hesap Hareket Dökümü");
        filter("Cari Ünvanı", "Yıldız%", dates[0], dates[1], dates[2], dates[3]);
        run();
        assertTrue(rows().toString(), rows().get(1).endsWith("Toptan Satış Faturası Yıldız Market Ltd. Şti. 1559.36(B)"));
        assertTrue(rows().get(2).endsWith("Nakit Tahsilat Yıldız Market Ltd. Şti. 1000.00(A)"));
        assertPrints("Rapor 7", "Toptan Satış Faturası");

        pick("Ayrıntılı Satış Raporu");
        filter("Malzeme Açıklaması", "%Makarna%", dates[0], dates[1], dates[2], dates[3]);
        run();
        assertEquals("1 M.006 Makarna 500 g 20.0 0.0 20.0 472.6 0.0 472.6", rows().get(1));
        assertPrints("Rapor 8", "Makarna 500 g");

        pick("Tahsilat Listesi");
        filter(dates);
        run();
        assertTrue(rows().toString(), rows().contains("1 Yıldız Market Ltd. Şti. Nakit Tahsilat 1000.0"));
        assertPrints("Rapor 6", "Yıldız Market Ltd. Şti.");

        pick("Stok Durum Raporu");
        filter("Ambar No", "0");
        run();
        assertEquals("1 M.001 Siyah Çay 1 Kg ADET 110.0", rows().get(1));
        assertPrints("Rapor 5", "Siyah Çay 1 Kg");
    }

    private void assertPrints(String job, String text) throws Exception {
        // Print records the job name and adapter in PrintShadows.Print; each printed() call lays
        // the adapter out again and reads its file.
        screen.findViewById(R.id.bPrint).performClick();
        assertEquals(job, PrintShadows.Print.jobName);
        assertTrue(PrintShadows.Print.printed(), PrintShadows.Print.printed().contains(text));
    }

    private void offline() {
        Spinner type = screen.findViewById(R.id.spRaporTipi);
        type.setSelection(1);
        // Idles so the spinner's selection handler runs before the next step.
        Fixture.idle();
    }

    private List<String> reports() {
        screen.findViewById(R.id.bKisaYollar).performClick();
        AlertDialog list = (AlertDialog) dialog();
        List<String> names = new ArrayList<>();
        for (CharSequence item : shadowOf(list).getItems())
            names.add(item.toString());
        // Dismisses the list so it is not left open under the next dialog.
        list.dismiss();
        return names;
    }

    private void pick(String name) {
        screen.findViewById(R.id.bKisaYollar).performClick();
        AlertDialog list = (AlertDialog) dialog();
        // Clicks the item whose text equals the report name.
        shadowOf(list).clickOnItem(Arrays.asList(shadowOf(list).getItems()).indexOf(name));
        Fixture.idle();
    }

    /**
     * Fills the filter dialog's fields, given by their hints, and applies it.
     */
    private void filter(String... hintsAndValues) {
        screen.findViewById(R.id.bFiltre).performClick();
        AlertDialog dialog = (AlertDialog) dialog();
        List<EditText> fields = new ArrayList<>();
        // Collects every EditText in the dialog, however deeply nested.
        collect(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < hintsAndValues.length; i += 2) {
            for (EditText field : fields) {
                // Every field whose hint matches gets the value; a field without a hint becomes
                // "null" here and so matches no given hint.
                if (hintsAndValues[i].equals(String.valueOf(field.getHint())))
                    field.setText(hintsAndValues[i + 1]);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's posted work runs before the test continues.
        Fixture.idle();
    }

    // Walks the view tree depth first, so fields come back in layout order.
    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText)
            fields.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    private void run() throws InterruptedException {
        screen.findViewById(R.id.bSorgula).performClick();
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                // The query is done once the report view is hidden; ServerTasks.await gives up
                // after about 10 seconds without failing, and the following assertions then fail.
                return screen.findViewById(R.id.llreportView).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * The rows of the result table, each as its visible cells' texts joined with single spaces.
     */
    private List<String> rows() {
        TableLayout table = screen.findViewById(R.id.tlSonuc);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                // Skips hidden cells so only what the user sees is compared.
                if (row.getChildAt(c).getVisibility() == View.VISIBLE)
                    text.append(((TextView) row.getChildAt(c)).getText().toString().trim()).append(' ');
            }
            // Collapses the spaces left by empty cells, e.g. cells "1", "", "A" give "1  A " and
            // then "1 A".
            rows.add(text.toString().trim().replaceAll(" +", " "));
        }
        return rows;
    }

    private static int count(String table) throws Exception {
        // Queries the test server's JDBC database directly, not the app's local one.
        java.sql.ResultSet rs = ErpServer.database().createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        rs.next();
        return rs.getInt(1);
    }
}
