/*
 * Exercises the document list screen: listing documents by type and date, row icons for transfer
 * status, and opening, deleting, forwarding, printing and emailing from a row's menu. The list
 * helper opens the screen from the home icon, picks the type, lists and populates the rows.
 * rowMenu taps a row's menu entry by title, and icon reads the drawable's resource id. Each test
 * sets up state in the fixture database with SQL or insertTransfer before listing. It then checks
 * the database, toasts, started intents or what PrintShadows.Print recorded.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.idle;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrono.commerce.Class.IconClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The shadows replace the PDF and print classes; tests read the job name, adapter and printed PDF
 * back from PrintShadows.Print.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintShadows.Pdf.class, PrintShadows.Page.class, PrintShadows.Print.class})
public class OrdersActivityTest {

    /**
     * The document list from the home screen's Belgeler icon, listing the documents of the
     * spinner's position (0 orders, 1 invoices, ...) of today.
     */
    static OrdersActivity list(Fixture app, int type) {
        app.home.findViewById(R.id.ivDocument).performClick();
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, app.nextStarted()).setup().get();
        ((Spinner) orders.findViewById(R.id.spListTypeFromGlobal)).setSelection(type);
        // Lets the spinner's selection be handled before the listing button is clicked.
        idle();
        orders.findViewById(R.id.btListingFromGlobal).performClick();
        // Lays out the list's child views, which rowMenu and icon reach through getChildAt.
        shadowOf((ListView) orders.findViewById(R.id.listOrders)).populateItems();
        return orders;
    }

    static ListView rows(OrdersActivity orders) {
        return orders.findViewById(R.id.listOrders);
    }

    /**
     * Taps the row's menu icon and the menu entry with the title.
     */
    static void rowMenu(OrdersActivity orders, int row, String title) {
        rows(orders).getChildAt(row).findViewById(R.id.ivMenu).performClick();
        idle();
        // The row menu is shown as an AlertDialog whose entries sit in its list view.
        ListView menu = ((AlertDialog) Fixture.dialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries match on their toString text; with no match nothing is clicked and no error
            // is raised.
            if (menu.getAdapter().getItem(i).toString().equals(title))
                shadowOf(menu).performItemClick(i);
        }
        idle();
    }

    static int icon(OrdersActivity orders, int row) {
        ImageView image = rows(orders).getChildAt(row).findViewById(R.id.list_image);
        // The resource id the drawable was loaded from, compared with R.drawable constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void documentsOfATypeOnADateWithTheirTransferIcons() {
        Fixture app = Fixture.signedIn();
        // A second order for Demir Gıda, already sent.
        new IconClass().addFiche(app.home, 17, 2);
        // The new document's reference is read from the intent that addFiche started.
        int sent = app.nextStarted().getIntExtra("FicheReference", 0);
        // Transfer status 3 is the state that gives row 0 the forward icon below.
        db().insertTransfer(sent, "ORFICHE", 3);

        OrdersActivity orders = list(app, 0);
        assertEquals(2, rows(orders).getAdapter().getCount());
        // Child 1 is the fixture's draft with reference 1, as the opened intent below confirms.
        View draft = rows(orders).getChildAt(1);
        assertEquals("Yıldız Market Ltd. Şti.", ((TextView) draft.findViewById(R.id.order_Definition_)).getText().toString());
        assertEquals("Tutar 1281.42 TL. Satış Siparişi", ((TextView) draft.findViewById(R.id.order_nettotal)).getText().toString());
        assertEquals(R.drawable.ic_action_draft, icon(orders, 1));
        assertEquals(R.drawable.ic_action_forward, icon(orders, 0));

        // A row opens its document.
        shadowOf(rows(orders)).performItemClick(1);
        Intent opened = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderEnterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("FicheReference", 0));
        assertEquals("ORFICHE", opened.getStringExtra("DOC"));
        assertTrue(opened.getBooleanExtra("Change", false));

        // Nothing on another day.
        ((TextView) orders.findViewById(R.id.tvSorguTarih)).setText("01/01/2020");
        orders.findViewById(R.id.btListingFromGlobal).performClick();
        assertEquals(0, rows(orders).getAdapter().getCount());
    }

    @Test
    public void aDraftIsDeletedFromItsRowMenu() {
        Fixture app = Fixture.signedIn();
        OrdersActivity orders = list(app, 0);
        rowMenu(orders, 0, "Sil");
        ((AlertDialog) Fixture.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, (int) db().getIntValue("ORFICHE", "COUNT(*)", "LOGICALREF=1", null));
        // Both the header and its lines are removed.
        assertEquals(0, (int) db().getIntValue("ORFLINE", "COUNT(*)", "ORDFICHEREF=1", null));
        assertEquals(0, rows(orders).getAdapter().getCount());
    }

    @Test
    public void aDeletedInvoiceTakesOnlyItsOwnLotsAlong() {
        Fixture app = Fixture.signedIn();
        // A draft invoice and a stock slip with the same ref, a lot on the line of each.
        db().execSQL("INSERT INTO INVOICE (LOGICALREF, TRCODE, DATE_, CLIENTREF) VALUES (50, 8, datetime('now', 'localtime'), 1)");
        db().execSQL("INSERT INTO STFICHE (LOGICALREF, TRCODE, DATE_) VALUES (50, 13, datetime('now', 'localtime'))");
        db().execSQL("INSERT INTO STLINE (LOGICALREF, INVOICEREF, STFICHEREF, STOCKREF, AMOUNT) VALUES (500, 50, 0, 1, 1), (501, 0, 50, 1, 1)");
        db().execSQL("INSERT INTO SERILOTN (LOGICALREF, CODE) VALUES (70, 'LOT-A'), (71, 'LOT-B')");
        db().execSQL("INSERT INTO SLTRANS (STFICHEREF, STTRANSREF, SLREF, AMOUNT) VALUES (50, 500, 70, 1), (50, 501, 71, 1)");

        OrdersActivity orders = list(app, 1);
        rowMenu(orders, 0, "Sil");
        ((AlertDialog) Fixture.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, (int) db().getIntValue("INVOICE", "COUNT(*)", "LOGICALREF=50", null));
        // GROUP_CONCAT over the remaining lot rows gives "501|LOT-B", so only the slip's lot is
        // left.
        assertEquals("501|LOT-B", db().getStringValue("SLTRANS INNER JOIN SERILOTN ON SERILOTN.LOGICALREF=SLREF",
                "GROUP_CONCAT(STTRANSREF||'|'||CODE)", "1=1", null));
    }

    @Test
    public void aQueuedDocumentIsNotDeleted() {
        Fixture app = Fixture.signedIn();
        // Status 0 is queued for sending; deletion is refused with a toast and the row stays.
        db().insertTransfer(1, "ORFICHE", 0);
        OrdersActivity orders = list(app, 0);
        rowMenu(orders, 0, "Sil");

        assertEquals("İletilmiş veya iletilmek üzere olan fişler silinemez!. ", toast());
        assertEquals(1, (int) db().getIntValue("ORFICHE", "COUNT(*)", "LOGICALREF=1", null));
    }

    @Test
    public void aManuallySentDocumentIsQueuedFromItsRowMenu() {
        Fixture app = Fixture.signedIn();
        // SENDTYPE 1 is the manual send type; with status -1 the row shows the manual icon.
        db().execSQL("UPDATE BS_DEFINITION SET SENDTYPE=1");
        db().insertTransfer(1, "ORFICHE", -1);
        // An invoice with the same number waits too; only the order is queued.
        db().insertTransfer(1, "INVOICE", -1);
        OrdersActivity orders = list(app, 0);
        assertEquals(R.drawable.ic_action_manuel, icon(orders, 0));
        rowMenu(orders, 0, "İlet");

        assertEquals("İletilmek üzere işleme alındı.", toast());
        // Only the order moves to queued (0); the invoice with the same reference stays at -1, so
        // the update is keyed on table and reference.
        assertEquals(0, (int) db().isTransferStatus("ORFICHE", 1));
        assertEquals(-1, (int) db().isTransferStatus("INVOICE", 1));
    }

    @Test
    public void forwardingByHandIsOnlyForTheManualSendType() {
        Fixture app = Fixture.signedIn();
        // The fixture's default send type is automatic, so İlet is refused and the status stays
        // -1.
        db().insertTransfer(1, "ORFICHE", -1);
        OrdersActivity orders = list(app, 0);
        rowMenu(orders, 0, "İlet");

        assertEquals("Gönderim Şekli Otomatik!", toast());
        assertEquals(-1, (int) db().isTransferStatus("ORFICHE", 1));
    }

    @Test
    public void printingHandsTheDocumentAsPdfToThePrintService() throws Exception {
        Fixture app = Fixture.signedIn();
        // Static shadow fields outlive a test, so the adapter is reset first.
        PrintShadows.Print.adapter = null;
        // A document made on the device: its number is in DOCODE, FICHENO is empty.
        db().execSQL("UPDATE ORFICHE SET DOCODE='SIP000009' WHERE LOGICALREF=1");
        OrdersActivity orders = list(app, 0);
        rowMenu(orders, 0, "Yazdır");

        assertEquals("Satış Siparişi", PrintShadows.Print.jobName);
        String pdf = PrintShadows.Print.printed();
        assertTrue(pdf.startsWith("%PDF"));
        // Header, lines and totals.
        assertTrue(pdf.contains("EVRONO DEMO A.Ş."));
        assertTrue(pdf.contains("Belge No: SIP000009"));
        assertTrue(pdf.contains("Müşteri: 120.01.001 Yıldız Market Ltd. Şti."));
        assertTrue(pdf.contains("Tarih: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        // Each line's PDF text is name, amount, unit, price, a blank and total; 5 × 189.00 =
        // 945.00.
        assertTrue(pdf.contains("Siyah Çay 1 Kg\n5.00\nADET\n189.00\n\n945.00\n"));
        assertTrue(pdf.contains("Maden Suyu 200 ml\n24.00\nADET\n8.40\n\n201.60\n"));
        assertTrue(pdf.contains("KDV: 134,82"));
        // 945.00 + 201.60 = 1146.60, plus VAT 134,82 gives 1.281,42, printed with a decimal comma
        // and dot thousands separator.
        assertTrue(pdf.contains("Genel Toplam: 1.281,42"));
    }

    @Test
    public void aPurchaseOrderIsNotPrinted() {
        Fixture app = Fixture.signedIn();
        rowMenu(list(app, 0), 0, "Yazdır");
        // The first print proves an unchanged order does reach the print service.
        assertNotNull(PrintShadows.Print.adapter);

        PrintShadows.Print.adapter = null;
        // Only TRCODE changes to 2, so printing is decided by the document's TRCODE.
        db().execSQL("UPDATE ORFICHE SET TRCODE=2 WHERE LOGICALREF=1");
        rowMenu(list(app, 0), 0, "Yazdır");

        assertNull(PrintShadows.Print.adapter);
    }

    @Test
    public void anOrderIsEmailedAsPdf() throws Exception {
        Fixture app = Fixture.signedIn();
        OrdersActivity orders = list(app, 0);
        rowMenu(orders, 0, "E-posta Gönder");
        AlertDialog address = (AlertDialog) Fixture.dialog();
        // The address field is prefilled with the customer's address; Fixture.find locates the
        // EditText in the dialog.
        assertEquals("siparis@yildizmarket.com.tr", Fixture.find(address.getWindow().getDecorView(), EditText.class).getText().toString());
        address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("siparis@yildizmarket.com.tr", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Alınan sipariş", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is shared through a content URI; the file sits under Helper.appPath() in mypdf,
        // named after the table.
        assertEquals("content://com.evrono.commerce.provider/external_files/MobileSales/mypdf/ORFICHE.pdf", uri.toString());
        String pdf = new String(Files.readAllBytes(new File(Helper.appPath() + "mypdf/ORFICHE.pdf").toPath()), StandardCharsets.UTF_8);
        assertTrue(pdf.contains("Yıldız Market Ltd. Şti.\nBağdat Cad. No:120\n"));
        // The emailed PDF uses a different line layout: code, name, unit, amount, a 0 column,
        // price and total.
        assertTrue(pdf.contains("M.001\nSiyah Çay 1 Kg\nADET\n5.00\n0\n189.00\n945.00\n"));
        assertTrue(pdf.contains("1281.42"));
    }
}
