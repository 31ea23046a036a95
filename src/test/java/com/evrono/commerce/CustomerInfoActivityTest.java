package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.dialog;
import static com.evrono.commerce.Fixture.find;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.MenuClass;
import com.evrono.commerce.Class.MyGridView;
import com.evrono.commerce.Class.viewDocument;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class CustomerInfoActivityTest {

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    /** The card of the customer in the given row of the customer list (4: Yıldız Market, ref 1). */
    static CustomerInfoActivity openCard(Fixture f, int row) {
        CustomersActivity customers = CustomersActivityTest.open(f);
        ListView list = customers.findViewById(R.id.list);
        list.performItemClick(null, row, row);
        CustomerInfoActivity card = Robolectric.buildActivity(CustomerInfoActivity.class,
                shadowOf(customers).getNextStartedActivity()).setup().get();
        Fixture.idle();
        return card;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void await(ServerTasks.Condition condition) throws InterruptedException {
        ServerTasks.await(condition);
        Fixture.idle();
    }

    private static String cell(TableLayout table, int row, int cell) {
        return text(((TableRow) table.getChildAt(row)).getChildAt(cell)).trim();
    }

    private static void tab(CustomerInfoActivity card, int tab) {
        ((TabHost) card.findViewById(R.id.tabhost)).setCurrentTab(tab);
        Fixture.idle();
    }

    private static void pick(int menuId) {
        MyGridView grid = find(dialog().getWindow().getDecorView(), MyGridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((MenuClass) grid.getAdapter().getItem(i)).getId() == menuId)
                grid.performItemClick(null, i, menuId);
        Fixture.idle();
    }

    private static void rowMenu(CustomerInfoActivity card, int row, String title) {
        ListView list = card.findViewById(R.id.siplist);
        list.getChildAt(row).findViewById(R.id.ivMenu).performClick();
        card.onContextItemSelected(new RoboMenuItem().setTitle(title));
        Fixture.idle();
    }

    private static int count(String table, String where) {
        return db().getIntValue(table, "COUNT(*)", where, null);
    }

    private static int icon(CustomerInfoActivity card, int row) {
        ListView list = card.findViewById(R.id.siplist);
        Drawable d = ((ImageView) list.getChildAt(row).findViewById(R.id.list_image)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void cardDocumentsAndTheirMenu() {
        Fixture f = Fixture.signedIn();
        CustomerInfoActivity card = openCard(f, 4);

        assertEquals("Yıldız Market Ltd. Şti.", text(card.findViewById(R.id.textSetUnvan)));
        assertEquals("9870012345", text(card.findViewById(R.id.tvVergiDairesi)));
        assertEquals("info@yildizmarket.com.tr", text(card.findViewById(R.id.etmeal)));
        assertEquals("01. Dönem", ((Spinner) card.findViewById(R.id.spPeriod)).getSelectedItem().toString());

        // A new sales order for this customer from the options menu.
        shadowOf(card).clickMenuItem(R.id.IdMenu);
        pick(16);
        pick(17);
        Intent order = shadowOf(card).getNextStartedActivity();
        assertEquals(OrderEnterActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("ORFICHE", order.getStringExtra("DOC"));
        int newRef = order.getIntExtra("FicheReference", 0);
        assertEquals(1, (int) db().getIntValue("ORFICHE", "CLIENTREF", "LOGICALREF=?", new String[]{String.valueOf(newRef)}));

        // Belgeler: the new draft and the demo order, which was sent.
        db().insertTransfer(1, "ORFICHE", 3);
        tab(card, 3);
        card.findViewById(R.id.btListing).performClick();
        Fixture.idle();
        ListView list = card.findViewById(R.id.siplist);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(newRef, (int) ((viewDocument) list.getAdapter().getItem(0)).doc_logicalref);
        assertEquals(R.drawable.ic_action_draft, icon(card, 0));
        assertEquals(R.drawable.ic_action_forward, icon(card, 1));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("FicheReference", 0));
        assertTrue(open.getBooleanExtra("Change", false));

        rowMenu(card, 1, "Sil");
        assertEquals("İletilmiş veya iletilmek üzere olan fişler silinemez!. ", toast());

        rowMenu(card, 0, "Sil");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();
        assertEquals(0, count("ORFICHE", "LOGICALREF=" + newRef));
        assertEquals(1, list.getAdapter().getCount());

        // İlet requeues a document that waits for a manual send.
        db().execSQL("UPDATE BS_DEFINITION SET SENDTYPE=1");
        db().insertTransfer(1, "ORFICHE", -1);
        rowMenu(card, 0, "İlet");
        assertEquals("İletilmek üzere işleme alındı.", toast());
        assertEquals(Integer.valueOf(0), db().isTransferStatus("ORFICHE", 1));
    }

    @Test
    public void deletingACollectionTakesItOffTheBalance() {
        Fixture f = Fixture.signedIn();
        // A saved cash collection of 250 waiting for a manual send, as CashActivity leaves it.
        db().execSQL("INSERT INTO KSLINES (LOGICALREF, TRCODE, CLIENTREF, AMOUNT, DATE_) VALUES (5, 11, 1, 250, datetime('now', 'localtime'))");
        db().execSQL("INSERT INTO CLFLINE (CLIENTREF, SOURCEFREF, MODULENR, TRCODE, SIGN, AMOUNT) VALUES (1, 5, 10, 1, 1, 250)");
        db().execSQL("INSERT INTO PAYTRANS (CARDREF, FICHEREF, MODULENR, SIGN, TOTAL) VALUES (1, 5, 10, 1, 250)");
        db().Update_ClTrans(1, (byte) 1, 250, 0, (short) 0);
        db().insertTransfer(5, "KSLINES", -1);
        assertEquals(1250, db().getDoubleValue("GNTOTCL", "CREDIT", "CARDREF=1 AND TOTTYP=1 AND BRANCH=0", null), 0.001);
        CustomerInfoActivity card = openCard(f, 4);

        tab(card, 3);
        ((Spinner) card.findViewById(R.id.spListType)).setSelection(3);
        Fixture.idle();
        card.findViewById(R.id.btListing).performClick();
        Fixture.idle();
        ListView list = card.findViewById(R.id.siplist);
        assertEquals("Nakit Tahsilat", ((viewDocument) list.getAdapter().getItem(0)).doc_fistipi);
        assertEquals(R.drawable.ic_action_manuel, icon(card, 0));
        rowMenu(card, 0, "Sil");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1000, db().getDoubleValue("GNTOTCL", "CREDIT", "CARDREF=1 AND TOTTYP=1 AND BRANCH=0", null), 0.001);
        assertEquals(0, count("KSLINES", "LOGICALREF=5") + count("CLFLINE", "SOURCEFREF=5 AND MODULENR=10")
                + count("PAYTRANS", "FICHEREF=5 AND MODULENR=10") + count("BS_TRANSFER", "TABLENAME='KSLINES'"));
    }

    @Test
    public void serverQueriesOfTheCard() throws Exception {
        Fixture f = Fixture.signedIn();
        ServerTasks.startServer();
        final CustomerInfoActivity card = openCard(f, 4);

        // Hareketler: the opening balance of the month before, then the invoice and the collection.
        tab(card, 1);
        final TableLayout statement = card.findViewById(R.id.reportlist);
        card.findViewById(R.id.buttonExtre).performClick();
        await(() -> statement.getChildCount() > 0);
        assertEquals(4, statement.getChildCount());
        assertEquals("Devreden Durum", cell(statement, 1, 3));
        assertEquals("800,00(B)", cell(statement, 1, 5));
        assertEquals("Toptan Satış Faturası", cell(statement, 2, 3));
        assertEquals("3.918,72(B)", cell(statement, 2, 5));
        assertEquals("2.918,72(B)", cell(statement, 3, 5));

        // E-posta: the statement as HTML, offered to a mail app for the customer's address.
        card.findViewById(R.id.btMeal).performClick();
        String html = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "MobileSales/Reports/CariHareketListesi.html").toPath()), "ISO-8859-9");
        assertTrue(html.contains("<td>Devreden Durum </td>"));
        Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@yildizmarket.com.tr", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The invoice row shows the invoice's lines and totals.
        statement.getChildAt(2).performClick();
        await(() -> dialog() instanceof AlertDialog && find(dialog().getWindow().getDecorView(), TableLayout.class) != null
                && find(dialog().getWindow().getDecorView(), TableLayout.class).getChildCount() == 7);
        TableLayout detail = find(dialog().getWindow().getDecorView(), TableLayout.class);
        assertEquals("NET", cell(detail, 6, 2));
        assertEquals("3118.72", cell(detail, 6, 3).replace(',', '.'));

        // Ayrıntılı Tahsilat: the collection closes the opening debt and part of the invoice.
        tab(card, 2);
        final TableLayout open = card.findViewById(R.id.reportAyrintili);
        card.findViewById(R.id.buttonAyrinti).performClick();
        await(() -> open.getChildCount() > 0);
        assertEquals(2, open.getChildCount());
        assertEquals("2.918,72", cell(open, 1, 5));
        assertEquals("14", cell(open, 1, 3));
        assertTrue(text(card.findViewById(R.id.textViewOrt)).startsWith("Ortalama Gün: "));

        // Bakiye online from the server's view, offline from the local totals.
        tab(card, 0);
        final TextView tl = card.findViewById(R.id.textViewTL);
        TransferService.global.setOnline(true);
        card.findViewById(R.id.buttonBakiyeQry).performClick();
        await(() -> tl.getText().length() > 0);
        assertEquals("Ypb 2.918,72 (B)", text(tl));
        db().execSQL("UPDATE GNTOTCL SET CREDIT=1500 WHERE CARDREF=1 AND TOTTYP=1");
        TransferService.global.setOnline(false);
        card.findViewById(R.id.buttonBakiyeQry).performClick();
        assertEquals("Ypb 2.418,72 (B)", text(tl));

        final TextView limits = card.findViewById(R.id.edLimitler);
        card.findViewById(R.id.btnRiskQuery).performClick();
        await(() -> limits.getText().length() > 0);
        assertEquals("50000.00", text(limits).replace(',', '.'));
        assertEquals("2918.72", text(card.findViewById(R.id.edRiskToplam)).replace(',', '.'));

        final ImageView picture = card.findViewById(R.id.ivCustomerImage);
        card.findViewById(R.id.btnCustomerImage).performClick();
        await(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void phoneButtonDials() {
        CustomerInfoActivity card = openCard(Fixture.signedIn(), 4);

        card.findViewById(R.id.phoneCall).performClick();

        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0216 360 10 20", call.getDataString());
    }
}
