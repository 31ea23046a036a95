/*
 * Tests the document entry screen for sales orders, invoices and count slips: header choices,
 * lines added by barcode or from the item list, totals, currency, discounts, campaigns, services,
 * and the checks that can refuse a save. A document is created from a customer's row menu, from
 * the home screen, or directly with defaultCreate, and the screen is built from the resulting
 * intent. A saved document is queued with transfer status 0, syncOnce sends it (status 3), and a
 * refused save leaves no transfer status. The lines helper reads each document's lines by its
 * reference.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.dialog;
import static com.evrono.commerce.Fixture.find;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.ItemsInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class OrderEnterActivityTest {

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    @Test
    public void newOrderTakesItsHeaderLinesTotalsAndCurrencyAndIsQueued() throws Exception {
        Fixture f = Fixture.signedIn();
        // Today's rate of 36.5 for currency type 20 is added. The EUR choice below shows that
        // rate, and the header stores TRCURR 20 with TRRATE 36.5.
        db().execSQL("INSERT INTO L_DAILYEXCHANGES (EDATE, CRTYPE, RATES1) VALUES (date('now','localtime')||' 00:00:00', 20, 36.5)");
        ActivityController<OrderEnterActivity> controller = fromCustomerList(f, "Yıldız Market Ltd. Şti.", 17);
        OrderEnterActivity screen = controller.get();
        // The header reference is read up front; every later check of the saved rows uses it, even
        // after the screen is destroyed.
        int ref = screen.ficheref;

        select(screen, R.id.spAmbar, "Depo 2");
        select(screen, R.id.spOdeme, "Peşin");
        select(screen, R.id.spSpeCode, "ACIL");
        select(screen, R.id.spSevkAdresi, "Yıldız Market Ataşehir Şube");
        select(screen, R.id.sptradGrp, "IHRACAT");
        ((EditText) screen.findViewById(R.id.Aciklama1)).setText("Pazartesi teslim");
        // The document number SSP0000001 is already proposed when the screen opens. After the
        // save, work value 101 holds it.
        assertEquals("SSP0000001", ((EditText) screen.findViewById(R.id.etBelgeNo)).getText().toString());

        // btBarcode opens the dialog whose layout the barcode helper fills. Two items are added
        // before the dialog's positive button closes it.
        screen.findViewById(R.id.btBarcode).performClick();
        barcode(screen, "8691234000014", "3");
        barcode(screen, "8691234100028", "1");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 10 of M.006 come in through the item list, which makes three lines.
        itemList(controller, "M.006", 10);
        ListView lines = screen.findViewById(R.id.stLineListView);
        assertEquals(3, lines.getAdapter().getCount());
        View row = lines.getAdapter().getView(1, null, lines);
        assertEquals("Türk Kahvesi 100 g", ((TextView) row.findViewById(R.id.order_Definition_)).getText().toString());
        // The second line was entered as 1 box, and its detail shows the KOLI unit.
        assertEquals("Miktar :1.00 KOLI", ((TextView) row.findViewById(R.id.detail)).getText().toString());
        // 3 x 170 (the customer's price) + 1 box of 24 x 75 + 10 x 22.5 (the Peşin prices), 10% VAT
        assertEquals("2535.0", text(screen, R.id.ettoplam));
        // VAT is 10% of 2535, which is 253.5, and the net is 2535 + 253.5 = 2788.5.
        assertEquals("253.5", text(screen, R.id.ettoplamkdv));
        assertEquals("2788.5", text(screen, R.id.etNet));

        select(screen, R.id.sp8, "EUR");
        // With EUR chosen, the rate field shows today's 36.5 and the next field 76.4: 2788.5 /
        // 36.5 = 76.397, rounded to one place.
        assertEquals("36.5", text(screen, R.id.et28));
        assertEquals("76.4", text(screen, R.id.et29));

        shadowOf(screen).clickMenuItem(R.id.docSave);
        // The save runs through the main looper, and idle lets it finish before the screen and
        // tables are checked.
        Fixture.idle();

        assertTrue(screen.isFinishing());
        assertEquals(Integer.valueOf(0), db().isTransferStatus("ORFICHE", ref));
        // The header stores each chosen value joined with '|': the selected references, special
        // code, trade group, document number, note, and the currency with its rate.
        assertEquals("1|1|1|2|ACIL|IHRACAT|SSP0000001|Pazartesi teslim|20|36.5|2535.0|0.0|2535.0",
                db().getStringValue("ORFICHE", "SOURCEINDEX||'|'||BRANCH||'|'||PAYDEFREF||'|'||SHIPINFOREF||'|'||SPECODE||'|'||TRADINGGRP"
                        + "||'|'||DOCODE||'|'||GENEXP1||'|'||TRCURR||'|'||TRRATE||'|'||GROSSTOTAL||'|'||TOTALVAT||'|'||NETTOTAL", "LOGICALREF=" + ref, null));
        // The box line is stored as amount 1.0 at price 1800.0, that is 24 x 75. The other two
        // lines hold 3 x 170 = 510 and 10 x 22.5 = 225.
        assertEquals("1|3.0|170.0|510.0|0.0;2|1.0|1800.0|1800.0|0.0;6|10.0|22.5|225.0|0.0",
                db().getStringValue("ORFLINE", "STOCKREF||'|'||AMOUNT||'|'||PRICE||'|'||TOTAL||'|'||VAT", "ORDFICHEREF=" + ref + " ORDER BY LINENO_", null));
        assertEquals("SSP0000001", db().getWorkValue(101));

        // After the screen is destroyed and the server started, syncOnce sends the queued order
        // and its status moves from 0 to 3.
        controller.pause().stop().destroy();
        ServerTasks.startServer();
        TransferService.syncOnce(f.home);
        assertEquals(Integer.valueOf(3), db().isTransferStatus("ORFICHE", ref));
        Statement server = ErpServer.database().createStatement();
        // On the server the header is found by document number, customer 1 and NETTOTAL 2535, and
        // its three lines are counted through the join.
        ResultSet sent = server.executeQuery("SELECT COUNT(*) FROM LG_001_01_ORFLINE L JOIN LG_001_01_ORFICHE H ON H.LOGICALREF=L.ORDFICHEREF"
                + " WHERE H.DOCODE='SSP0000001' AND H.CLIENTREF=1 AND H.NETTOTAL=2535");
        sent.next();
        assertEquals(3, sent.getInt(1));
        server.close();
    }

    @Test
    public void cashInvoiceIsSentOpensTheCashCollectionAndMovesBalanceAndStock() throws Exception {
        Fixture f = Fixture.signedIn();
        // The customer's debit and the stock of reference 1 are read first, so the later checks
        // compare by difference.
        double debit = db().getDoubleValue("GNTOTCL", "DEBIT", "CARDREF=1 AND TOTTYP=1 AND BRANCH=0", null);
        double onhand = db().getDoubleValue("GNTOTST", "ONHAND", "STOCKREF=1 AND INVENNO=0", null);
        ActivityController<OrderEnterActivity> controller = fromCustomerList(f, "Yıldız Market Ltd. Şti.", 19);
        OrderEnterActivity screen = controller.get();
        // Menu 19 opens an invoice, as the detail title shows.
        assertEquals("Fatura Detayı", text(screen, R.id.tvbelgeDetay));

        screen.findViewById(R.id.btBarcode).performClick();
        barcode(screen, "8691234000014", "2");
        barcode(screen, "8691234100011", "1");
        // With cash payment chosen, the save starts the cash collection screen.
        select(screen, R.id.spOdemeTipi, "Nakit");
        shadowOf(screen).clickMenuItem(R.id.docSave);
        Fixture.idle();

        assertEquals(Integer.valueOf(0), db().isTransferStatus("INVOICE", screen.ficheref));
        // 2 x 170 + 1 box of 12 x 170, 10% VAT
        assertEquals(2618.0, db().getDoubleValue("INVOICE", "NETTOTAL", "LOGICALREF=" + screen.ficheref, null), 0.001);
        Intent cash = shadowOf(screen).getNextStartedActivity();
        assertEquals(CashActivity.class.getName(), cash.getComponent().getClassName());
        // The cash screen receives the invoice's net of 2618 and its reference. A cash line with
        // TRCODE 11 for customer 1 already exists under the reference passed in FicheReference.
        assertEquals(2618.0, cash.getDoubleExtra("faturadanTutar", 0), 0.001);
        assertEquals(screen.ficheref, cash.getIntExtra("callInvoiceref", 0));
        assertEquals(1, db().getIntValue("KSLINES", "COUNT(*)", "LOGICALREF=" + cash.getIntExtra("FicheReference", 0) + " AND CLIENTREF=1 AND TRCODE=11", null).intValue());
        CashActivity collection = Robolectric.buildActivity(CashActivity.class, cash).setup().get();
        assertEquals("2618.0", ((EditText) collection.findViewById(R.id.edTutar)).getText().toString());

        // The totals are compared once the screen is destroyed. The debit grows by 2618, and stock
        // 1 drops by 14: the 2 units plus the box of 12.
        controller.pause().stop().destroy();
        assertEquals(debit + 2618.0, db().getDoubleValue("GNTOTCL", "DEBIT", "CARDREF=1 AND TOTTYP=1 AND BRANCH=0", null), 0.001);
        assertEquals(onhand - 14, db().getDoubleValue("GNTOTST", "ONHAND", "STOCKREF=1 AND INVENNO=0", null), 0.001);
    }

    @Test
    public void deletingALineOfASavedInvoiceTakesItsStockAndAmountBack() throws Exception {
        Fixture app = Fixture.signedIn();
        double debit = db().getDoubleValue("GNTOTCL", "DEBIT", "CARDREF=1 AND TOTTYP=1 AND BRANCH=0", null);
        double onhand1 = db().getDoubleValue("GNTOTST", "ONHAND", "STOCKREF=1 AND INVENNO=0", null);
        double onhand6 = db().getDoubleValue("GNTOTST", "ONHAND", "STOCKREF=6 AND INVENNO=0", null);
        // The invoice gets 2 of stock 1 and 5 of stock 6; saving moves both stocks and the
        // customer's balance.
        ActivityController<OrderEnterActivity> first = open("INVOICE", 8, 1);
        first.get().findViewById(R.id.btBarcode).performClick();
        barcode(first.get(), "8691234000014", "2");
        barcode(first.get(), "8691234000069", "5");
        shadowOf(first.get()).clickMenuItem(R.id.docSave);
        first.pause().stop().destroy();

        // saved for a manual send, so it can still be changed
        db().insertTransfer(first.get().ficheref, "INVOICE", -1);
        // The orders list shows the saved invoice at row 0, and tapping it starts the document
        // screen again.
        OrdersActivity orders = OrdersActivityTest.list(app, 1);
        shadowOf(OrdersActivityTest.rows(orders)).performItemClick(0);
        ActivityController<OrderEnterActivity> again = Robolectric.buildActivity(OrderEnterActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup();
        ListView list = again.get().findViewById(R.id.stLineListView);
        // The list is measured and laid out by hand, so getChildAt(0) returns a real row for the
        // click and the context menu.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The context handler only needs an item titled Sil, and it acts on the row picked by the
        // click above. Deleting that line gives stock 1 back at once.
        again.get().onContextItemSelected(new RoboMenuItem(RuntimeEnvironment.getApplication()).setTitle("Sil"));
        assertEquals(onhand1, db().getDoubleValue("GNTOTST", "ONHAND", "STOCKREF=1 AND INVENNO=0", null), 0.001);
        again.pause().stop().destroy();

        // Only the 5 units of stock 6 stay out of stock, and only their amount stays on the debit:
        // 5 x 23.63 = 118.15, plus 10% = 129.965, rounded to 129.97.
        assertEquals(onhand6 - 5, db().getDoubleValue("GNTOTST", "ONHAND", "STOCKREF=6 AND INVENNO=0", null), 0.001);
        // 5 x 23.63 (the item's price of the customer's payment plan), 10% VAT
        assertEquals(debit + 129.97, db().getDoubleValue("GNTOTCL", "DEBIT", "CARDREF=1 AND TOTTYP=1 AND BRANCH=0", null), 0.001);
    }

    @Test
    public void invoiceOfAnEInvoiceCustomerGetsTheNextEDocumentNumber() throws Exception {
        Fixture.signedIn();
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='EVET' WHERE MESSAGE_NUM=71");
        // Work value 115 holds the last e-document number with the current year in it. The
        // expected numbers are built with the same year: the save takes …041 to …042 and writes it
        // back.
        String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='EFA" + year + "000000041' WHERE MESSAGE_NUM=115");
        OrderEnterActivity screen = open("INVOICE", 8, 1).get();
        // With work value 71 on, the invoice type starts as E-Fatura for customer 1.
        assertEquals("E-Fatura", ((Spinner) screen.findViewById(R.id.spFaturaTipi)).getSelectedItem().toString());
        screen.findViewById(R.id.btBarcode).performClick();
        barcode(screen, "8691234000014", "1");

        save(screen);

        assertEquals("EFA" + year + "000000042|1|2", db().getStringValue("INVOICE", "FICHENO||'|'||EINVOICE||'|'||PROFILEID", "LOGICALREF=" + screen.ficheref, null));
        // The GUID is 36 characters long, the length of a hyphenated UUID string.
        assertEquals(36, db().getStringValue("INVOICE", "GUID", "LOGICALREF=" + screen.ficheref, null).length());
        assertEquals("EFA" + year + "000000042", db().getWorkValue(115));
    }

    @Test
    public void countSlipFromHomeTakesLinesByBarcodeAndIsQueued() {
        Fixture f = Fixture.signedIn();
        // docAdd on the home screen creates a slip with TRCODE 61 and starts the document screen
        // with its reference.
        f.home.docAdd("SAYIM", 61);
        Intent intent = f.nextStarted();
        assertEquals(OrderEnterActivity.class.getName(), intent.getComponent().getClassName());
        OrderEnterActivity screen = Robolectric.buildActivity(OrderEnterActivity.class, intent).setup().get();
        int ref = intent.getIntExtra("FicheReference", 0);

        screen.findViewById(R.id.btBarcode).performClick();
        // An amount of 0 still becomes a line. An unknown barcode only shows a toast and adds no
        // line.
        barcode(screen, "8691234000038", "0");
        barcode(screen, "8691234000069", "40");
        barcode(screen, "1111111111111", "1");
        assertEquals("Barkodlu malzeme bulunamadı.", toast());
        shadowOf(screen).clickMenuItem(R.id.docSave);
        Fixture.idle();

        assertTrue(screen.isFinishing());
        assertEquals(Integer.valueOf(0), db().isTransferStatus("STFICHE", ref));
        assertEquals("61|1|SAY0000001", db().getStringValue("STFICHE", "TRCODE||'|'||SALESMANREF||'|'||DOCODE", "LOGICALREF=" + ref, null));
        // Each line keeps its barcode's unit reference: 3 for the first item, 1 for the second.
        assertEquals("3|0.0|3;6|40.0|1", db().getStringValue("STLINE", "STOCKREF||'|'||AMOUNT||'|'||UOMREF", "STFICHEREF=" + ref + " ORDER BY STFICHELNNO", null));
    }

    @Test
    public void discountsCampaignsConditionsAndServicesWriteLinesAndTotalsFollow() throws Exception {
        Fixture.signedIn();
        OrderEnterActivity screen = open("ORFICHE", 1, 1).get();
        screen.findViewById(R.id.btBarcode).performClick();
        barcode(screen, "8691234200018", "10");
        barcode(screen, "8691234000083", "2");
        // 10 x 8.4 + 2 x 220.5 (the prices of the payment plan), 20% VAT
        assertEquals("630.0", text(screen, R.id.etNet));

        shadowOf(screen).clickMenuItem(R.id.orderCampain);
        assertEquals("Kampanya Uygulandı !..", toast());
        // The lines come to 84 + 441 = 525, plus 20% gives 630. The campaign takes 5% of the first
        // line, 4.2 of its 84, which is 5.04 with VAT, so the net falls to 624.96.
        assertEquals("624.96", text(screen, R.id.etNet));
        assertEquals("2|5.0|4.2|1", lines(screen, "LINETYPE=2", "LINETYPE||'|'||DISCPER||'|'||TOTAL||'|'||CMPGLINEREF"));
        // Deleting the campaign removes its discount line and brings the net back to 630.0.
        shadowOf(screen).clickMenuItem(R.id.orderCampainDeleted);
        assertEquals("630.0", text(screen, R.id.etNet));

        shadowOf(screen).clickMenuItem(R.id.orderCondition);
        assertEquals("Satış Koşulları Uygulandı !..", toast());
        assertEquals("2|2.0|4|4", lines(screen, "LINETYPE=2", "CALCTYPE||'|'||DISCPER||'|'||STOCKREF||'|'||LINENO_"));
        // The condition takes 2% of the 441 line, which is 8.82, or 10.584 with VAT, so the net is
        // 619.42.
        assertEquals("619.42", text(screen, R.id.etNet));
        // applied again, the condition's line replaces the earlier one
        shadowOf(screen).clickMenuItem(R.id.orderCondition);
        assertEquals("2|2.0|4|4", lines(screen, "LINETYPE=2", "CALCTYPE||'|'||DISCPER||'|'||STOCKREF||'|'||LINENO_"));
        assertEquals("619.42", text(screen, R.id.etNet));

        shadowOf(screen).clickMenuItem(R.id.orderService);
        AlertDialog service = (AlertDialog) dialog();
        Fixture.idle();
        // find returns the dialog's first EditText, the amount. The price field is the third child
        // of the same parent.
        EditText amount = find(service.getWindow().getDecorView(), EditText.class);
        amount.setText("1");
        ((EditText) ((ViewGroup) amount.getParent()).getChildAt(2)).setText("100");
        service.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();
        // One unit of stock 1 at 100.0 is written as a type 4 line. Adding 100 plus 20% VAT raises
        // the net by 120, to 739.42.
        assertEquals("4|1|1.0|100.0", lines(screen, "LINETYPE=4", "LINETYPE||'|'||STOCKREF||'|'||AMOUNT||'|'||PRICE"));
        assertEquals("739.42", text(screen, R.id.etNet));

        shadowOf(screen).clickMenuItem(R.id.orderNetDiscount);
        AlertDialog net = (AlertDialog) dialog();
        find(net.getWindow().getDecorView(), EditText.class).setText("39.42");
        net.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();
        // the amount goes in as a percentage of the net (5 decimals): 739.42 less 39.42
        assertEquals("699.99", text(screen, R.id.etNet));
        // The header-wide line stores the amount entered, 39.42, as NETDISCAMNT. A second net
        // discount is refused while this one stands.
        assertEquals("1|39.42", lines(screen, "GLOBTRANS=1", "NETDISCFLAG||'|'||NETDISCAMNT"));
        shadowOf(screen).clickMenuItem(R.id.orderNetDiscount);
        assertEquals("Genele'e indirim uygulanmış !.. ", toast());

        shadowOf(screen).clickMenuItem(R.id.orderFreeDiscount);
        AlertDialog free = (AlertDialog) dialog();
        find(free.getWindow().getDecorView(), EditText.class).setText("10");
        free.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();
        assertEquals("630.0", text(screen, R.id.etNet));

        shadowOf(screen).clickMenuItem(R.id.orderDefDiscount);
        AlertDialog defined = (AlertDialog) dialog();
        // Ticking the first defined discount adds a header-wide percentage line of 3% with stock
        // reference 3.
        find(defined.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        defined.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();
        assertEquals("2|3|3.0", lines(screen, "GLOBTRANS=1 AND CALCTYPE=2", "CALCTYPE||'|'||STOCKREF||'|'||DISCPER"));
        assertEquals("611.1", text(screen, R.id.etNet));

        shadowOf(screen).clickMenuItem(R.id.orderChDiscount);
        assertEquals("598.88", text(screen, R.id.etNet));
        assertEquals(4, db().getIntValue("ORFLINE", "COUNT(*)", "GLOBTRANS=1 AND ORDFICHEREF=" + screen.ficheref, null).intValue());
    }

    @Test
    public void overdueCustomerSeesTheDetailAndIsRefusedAlsoAfterASaveRefusedForAnotherReason() throws Exception {
        Fixture.signedIn();
        ServerTasks.startServer();
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='30' WHERE MESSAGE_NUM=53");
        // With a begin time of 24:00:00, the first save is refused for working hours before the
        // overdue check is reached.
        db().execSQL("UPDATE BS_DEFINITION SET BEGINTIME='24:00:00'");
        OrderEnterActivity screen = open("INVOICE", 8, 3).get();
        screen.findViewById(R.id.btBarcode).performClick();
        barcode(screen, "8691234000014", "1");
        save(screen);
        assertEquals("Mesai saatleri dışında işlem yapılamaz!", toast());

        db().execSQL("UPDATE BS_DEFINITION SET BEGINTIME='00:00:00'");
        // The second save gets past the hours check and is refused for overdue invoices with a
        // detail dialog. Nothing is queued and the screen stays open.
        save(screen);

        assertEquals("Vade aşımı faturalar var, kayıt yapılmaz.", toast());
        assertEquals("Vade Aşım Detayı", shadowOf((AlertDialog) dialog()).getTitle().toString());
        assertNull(db().isTransferStatus("INVOICE", screen.ficheref));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aDebtOfTheSameMonthLastYearIsOldDated() throws Exception {
        Fixture.signedIn();
        ServerTasks.startServer();
        // only the month check (work value 64) can refuse: the day limit is out of reach
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='9999' WHERE MESSAGE_NUM=53");
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='EVET' WHERE MESSAGE_NUM=64");
        ErpServer.database().createStatement().execute("UPDATE LG_001_01_PAYTRANS SET DATE_=DATEADD(YEAR, -1, CURRENT_DATE), "
                + "PROCDATE=DATEADD(YEAR, -1, CURRENT_DATE) WHERE LOGICALREF=2");
        OrderEnterActivity screen = open("INVOICE", 8, 2).get();
        screen.findViewById(R.id.btBarcode).performClick();
        barcode(screen, "8691234000014", "1");

        save(screen);

        assertEquals("Eski tarihli faturalar var, kayıt yapılmaz.", toast());
        assertNull(db().isTransferStatus("INVOICE", screen.ficheref));
    }

    @Test
    public void customerOverTheRiskLimitIsRefused() throws Exception {
        Fixture.signedIn();
        ServerTasks.startServer();
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='EVET' WHERE MESSAGE_NUM=45");
        OrderEnterActivity screen = open("ORFICHE", 1, 6).get();
        // For customer 6 the risk checkbox is disabled.
        assertFalse(((CheckBox) screen.findViewById(R.id.cbRisk)).isEnabled());
        screen.findViewById(R.id.btBarcode).performClick();
        barcode(screen, "8691234000014", "1");

        save(screen);

        assertEquals("Cari Hesabın riski aşılmıştır, Gönderim yapılamaz !.. ", toast());
        assertNull(db().isTransferStatus("ORFICHE", screen.ficheref));

        OrderEnterActivity inLimit = open("ORFICHE", 1, 1).get();
        inLimit.findViewById(R.id.btBarcode).performClick();
        barcode(inLimit, "8691234000014", "1");
        save(inLimit);
        // Customer 1, with the same line, is within its limit and is queued.
        assertEquals(Integer.valueOf(0), db().isTransferStatus("ORFICHE", inLimit.ficheref));
    }

    @Test
    public void lineAboveTheStockIsRefusedWhenTheNegativeStockCheckIsOn() throws Exception {
        Fixture.signedIn();
        ServerTasks.startServer();
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='EVET' WHERE MESSAGE_NUM=23");
        // the server's stock of Bulaşık Deterjanı in Merkez Ambar, as the local copy of its totals has it
        int stock = db().getDoubleValue("GNTOTST", "ONHAND", "STOCKREF=9 AND INVENNO=0", null).intValue();
        OrderEnterActivity screen = open("INVOICE", 8, 1).get();
        screen.findViewById(R.id.btBarcode).performClick();
        // One more than the stock on hand pushes the item below zero.
        barcode(screen, "8691234000090", String.valueOf(stock + 1));

        save(screen);

        assertEquals("Negatife düşen Malzemeler var, Gönderim yapılamaz !.. ", toast());
        // negtatifeDusen lists the stock references that would go negative; here it is stock 9.
        assertEquals(9, screen.negtatifeDusen.get(0).intValue());
        assertNull(db().isTransferStatus("INVOICE", screen.ficheref));

        // The line is lowered to exactly the stock in the local table and the list is cleared. The
        // repeated save then passes the same check and is queued.
        db().execSQL("UPDATE STLINE SET AMOUNT=" + stock + " WHERE INVOICEREF=" + screen.ficheref);
        screen.negtatifeDusen = null;
        save(screen);
        assertEquals(Integer.valueOf(0), db().isTransferStatus("INVOICE", screen.ficheref));
    }

    @Test
    public void unprocessedInvoicesOfTheDeviceOnTheServerRefuseAnInvoice() throws Exception {
        Fixture.signedIn();
        ServerTasks.startServer();
        // On the server, a transfer row for this device's machine id with PLACED 0 stands as an
        // unprocessed invoice.
        ErpServer.database().createStatement().execute("INSERT INTO BS_TERMINAL_TRANSFER (LOGICALREF, MACHINEID, TABLENAME, TRCODE, PLACED)"
                + " VALUES (1, '02:00:00:00:00:00', 'INVOICE', 8, 0)");
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='EVET' WHERE MESSAGE_NUM=23");
        db().execSQL("DELETE FROM BS_USERRIGHTS WHERE RIGHTNO=36");
        OrderEnterActivity screen = open("INVOICE", 8, 1).get();
        screen.findViewById(R.id.btBarcode).performClick();
        barcode(screen, "8691234000014", "1");

        save(screen);
        assertEquals("İşlenmemiş belgeler var, Kayıt yapılamaz !.. ", toast());
        assertNull(db().isTransferStatus("INVOICE", screen.ficheref));

        // Once the row is marked PLACED 1, the same screen saves and queues the invoice.
        ErpServer.database().createStatement().execute("UPDATE BS_TERMINAL_TRANSFER SET PLACED=1");
        save(screen);
        assertEquals(Integer.valueOf(0), db().isTransferStatus("INVOICE", screen.ficheref));
    }

    @Test
    public void negativeStockCheckSaysWhenTheServerIsDown() throws Exception {
        Fixture.signedIn();
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='EVET' WHERE MESSAGE_NUM=23");
        db().execSQL("DELETE FROM BS_USERRIGHTS WHERE RIGHTNO=36");
        OrderEnterActivity screen = open("INVOICE", 8, 1).get();
        screen.findViewById(R.id.btBarcode).performClick();
        barcode(screen, "8691234000014", "1");

        save(screen);

        // No server is started in this test, so the check cannot run and the save is refused.
        assertEquals("Negatif stok kontrolü zorunludur, cihaz çevrimdışı !.. ", toast());
        assertNull(db().isTransferStatus("INVOICE", screen.ficheref));
    }

    @Test
    public void openOrdersOfTheCustomerAreFoundAndTheirUnshippedLinesCopied() throws Exception {
        Fixture.signedIn();
        ServerTasks.startServer();
        OrderEnterActivity screen = open("INVOICE", 8, 1).get();

        shadowOf(screen).clickMenuItem(R.id.orderControlTransfer);
        AlertDialog transfer = (AlertDialog) dialog();
        // The dialog content is the TableLayout's parent, and its children are reached by index: 0
        // holds the mode radio buttons, 1 the number range fields, 2 the date field and 3 the
        // query button.
        ViewGroup content = (ViewGroup) find(transfer.getWindow().getDecorView(), TableLayout.class).getParent();
        EditText begin = (EditText) ((ViewGroup) content.getChildAt(1)).getChildAt(1);
        EditText end = (EditText) ((ViewGroup) content.getChildAt(1)).getChildAt(2);
        begin.setText("SIP000001");
        end.setText("SIP000003");
        query(content);
        TableLayout orders = find(content, TableLayout.class);
        // In the range SIP000001 to SIP000003 only one open order of the customer is listed, and
        // its number is in the second cell.
        assertEquals(1, orders.getChildCount());
        assertEquals("SIP000001", ((TextView) ((TableRow) orders.getChildAt(0)).getChildAt(1)).getText().toString().trim());

        ((RadioButton) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(1)).performClick();
        ((EditText) ((ViewGroup) content.getChildAt(2)).getChildAt(1)).setText(
                new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 30L * 86400000)));
        // The second radio button switches the query to the date field, set to 30 days ago. One
        // order is listed again, and tapping its row selects it.
        query(content);
        assertEquals(1, orders.getChildCount());
        orders.getChildAt(0).performClick();

        // Taking the order over copies its lines in the background. The wait ends once the invoice
        // has a line.
        transfer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServerTasks.await(new ServerTasks.Condition() {
            public boolean holds() {
                return db().getLineRecFound("INVOICE", screen.ficheref);
            }
        });
        assertEquals("2|1|1|0.0;5|1|2|0.0", lines(screen, "1=1", "STOCKREF||'|'||ORDFICHEREF||'|'||ORDTRANSREF||'|'||AMOUNT"));
        assertEquals(2, ((ListView) screen.findViewById(R.id.stLineListView)).getAdapter().getCount());
        assertEquals(6.0, db().getDoubleValue("ORFLINE_TEMPS", "WAIT", "LOGICALREF=2", null), 0.001);
    }

    @Test
    public void sentDocumentOpensReadOnly() throws Exception {
        Fixture app = Fixture.signedIn();
        // Status 3 marks order 1 as sent, so it opens read-only.
        db().insertTransfer(1, "ORFICHE", 3);
        OrdersActivity orders = OrdersActivityTest.list(app, 0);
        shadowOf(OrdersActivityTest.rows(orders)).performItemClick(0);
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("FicheReference", 0));
        OrderEnterActivity screen = Robolectric.buildActivity(OrderEnterActivity.class, intent).setup().get();

        assertEquals(View.GONE, screen.findViewById(R.id.btItemAdd).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btBarcode).getVisibility());
        assertFalse(screen.findViewById(R.id.spAmbar).isEnabled());
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.docSave).isVisible());
        assertEquals("1281.42", text(screen, R.id.etNet));
        // The dialog showing before the menu tap is still the latest one afterwards: on a sent
        // document the net discount menu opens nothing.
        Dialog shown = dialog();
        shadowOf(screen).clickMenuItem(R.id.orderNetDiscount);
        assertSame(shown, dialog());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Going back finishes without deleting anything; both lines of order 1 are still there.
        assertEquals(2, db().getIntValue("ORFLINE", "COUNT(*)", "ORDFICHEREF=1", null).intValue());
    }

    @Test
    public void backOnANewDocumentAsksAndDeletesIt() throws Exception {
        Fixture.signedIn();
        OrderEnterActivity screen = open("INVOICE", 8, 1).get();
        screen.findViewById(R.id.btBarcode).performClick();
        barcode(screen, "8691234000014", "1");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Back on a document created here asks before discarding it. Confirming deletes both its
        // header and its lines.
        screen.onBackPressed();
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("Fişte yaptığınız değişiklikler iptal edilecek ?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();

        assertTrue(screen.isFinishing());
        assertEquals(0, db().getIntValue("INVOICE", "COUNT(*)", "LOGICALREF=" + screen.ficheref, null).intValue());
        assertEquals(0, db().getIntValue("STLINE", "COUNT(*)", "INVOICEREF=" + screen.ficheref, null).intValue());
    }

    @Test
    public void lastDocumentCopiesTheLinesOfTheCustomersLastOrder() throws Exception {
        Fixture.signedIn();
        OrderEnterActivity first = open("ORFICHE", 1, 2).get();
        first.findViewById(R.id.btBarcode).performClick();
        barcode(first, "8691234000021", "4");
        barcode(first, "8691234000045", "2");
        // Saving the first order of customer 2 makes it the customer's last order.
        save(first);

        OrderEnterActivity next = open("ORFICHE", 1, 2).get();
        // The new order copies the stock, amount and price of both lines.
        shadowOf(next).clickMenuItem(R.id.lastDocument);
        assertEquals("2|4.0|78.75;4|2.0|126.0", lines(next, "1=1", "STOCKREF||'|'||AMOUNT||'|'||PRICE"));
        // A second copy onto the document, which now has lines, is refused with a toast.
        shadowOf(next).clickMenuItem(R.id.lastDocument);
        assertEquals("Yeni bir belge oluşturup tekrar deneyiniz !..", toast());
    }

    /**
     * Opens the customer list from the home screen, picks the entry menuId of the customer's row
     * menu (17 sales order, 19 wholesale invoice) and opens the document screen it starts.
     */
    static ActivityController<OrderEnterActivity> fromCustomerList(Fixture f, String customer, int menuId) {
        CustomersActivity customers = CustomersActivityTest.open(f);
        ListView list = customers.findViewById(R.id.list);
        // populateItems makes the list create its child rows, so getChildAt(i) can be tapped.
        shadowOf(list).populateItems();
        for (int i = 0; i < CustomersActivityTest.rows(customers); i++) {
            // The report icon of every row with the customer's name is tapped before the context
            // item is chosen.
            if (CustomersActivityTest.row(customers, i).Definition_.equals(customer))
                list.getChildAt(i).findViewById(R.id.ivReportRectan).performClick();
        }
        // The RoboMenuItem carries only the menu id, which is all the handler reads here.
        customers.onContextItemSelected(new RoboMenuItem(menuId));
        Intent intent = shadowOf(customers).getNextStartedActivity();
        assertEquals(OrderEnterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderEnterActivity.class, intent).setup();
    }

    /**
     * Creates the document as a new-document menu of a customer does and opens its screen.
     */
    static ActivityController<OrderEnterActivity> open(String doc, int trcode, int clientref) throws Exception {
        JSONObject vals = new JSONObject();
        vals.put("TRCODE", trcode);
        vals.put("CLIENTREF", clientref);
        vals.put("SALESMANREF", HomeActivity.userInfo.Id);
        // defaultCreate inserts the header with the given type, customer and salesman and returns
        // its reference, which the screen gets as FicheReference.
        int ref = db().defaultCreate(doc, vals);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderEnterActivity.class);
        intent.putExtra("clcard_logicalref", clientref);
        // The customer's name is read from the local CLCARD and passed in the extras next to its
        // reference.
        intent.putExtra("clcard_definition_", db().getStringValue("CLCARD", "DEFINITION_", "LOGICALREF=" + clientref, null));
        intent.putExtra("FicheReference", ref);
        intent.putExtra("DOC", doc);
        return Robolectric.buildActivity(OrderEnterActivity.class, intent).setup();
    }

    /**
     * Opens the item list from the lines tab, gives the item of the code the amount, ticks it and
     * takes the ticked items over; the document screen comes back.
     */
    static void itemList(ActivityController<OrderEnterActivity> controller, String code, double amount) {
        controller.get().findViewById(R.id.btItemAdd).performClick();
        // The item list's intent comes from the document screen itself, so it carries that
        // screen's extras.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The document controller is paused and stopped while the item list is on top, then
        // restarted and resumed after the list finishes.
        controller.pause().stop();
        MaterialsActivity items = Robolectric.buildActivity(MaterialsActivity.class, intent).setup().get();
        ListView list = items.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only ItemsInfo entries are looked at, so footer items are skipped. The checked flag
            // and amount are set on the item object, not through the row's views.
            if (item instanceof ItemsInfo && ((ItemsInfo) item).code.equals(code)) {
                ((ItemsInfo) item).chBox = true;
                ((ItemsInfo) item).Amount = amount;
            }
        }
        items.findViewById(R.id.btnSelected).performClick();
        assertTrue(items.isFinishing());
        controller.restart().start().resume();
    }

    /**
     * Types a barcode and an amount into the open barcode dialog and taps "Satıra Ekle".
     */
    static void barcode(OrderEnterActivity screen, String code, String amount) {
        // screen.layout is the barcode dialog's content: child 0 holds the barcode field, child 1
        // the amount field, and child 4 contains the add button.
        LinearLayout layout = screen.layout;
        ((EditText) ((LinearLayout) layout.getChildAt(0)).getChildAt(0)).setText(code);
        ((EditText) ((LinearLayout) layout.getChildAt(1)).getChildAt(0)).setText(amount);
        find(layout.getChildAt(4), Button.class).performClick();
        Fixture.idle();
    }

    /**
     * Taps Kaydet and waits until the checks on the server have answered.
     */
    private static void save(OrderEnterActivity screen) throws InterruptedException {
        shadowOf(screen).clickMenuItem(R.id.docSave);
        ServerTasks.await(new ServerTasks.Condition() {
            public boolean holds() {
                // True as soon as the latest dialog is anything other than a progress dialog that
                // is still showing.
                return !(dialog() instanceof android.app.ProgressDialog) || !dialog().isShowing();
            }
        });
        Fixture.idle();
    }

    private static void query(ViewGroup content) throws InterruptedException {
        // Child 3 of the content is the query button. The wait ends when the results table has at
        // least one row.
        content.getChildAt(3).performClick();
        ServerTasks.await(new ServerTasks.Condition() {
            public boolean holds() {
                return find(content, TableLayout.class).getChildCount() > 0;
            }
        });
    }

    private static void select(OrderEnterActivity screen, int spinnerId, String text) {
        Spinner spinner = screen.findViewById(spinnerId);
        // The loop has no break, so the last matching entry is the one selected. No match leaves
        // the selection unchanged.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(text))
                spinner.setSelection(i);
        }
        // Idle lets the selection reach the screen's listener before the caller reads any fields.
        Fixture.idle();
    }

    private static String text(OrderEnterActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String lines(OrderEnterActivity screen, String where, String cols) {
        // Orders keep their lines in ORFLINE, keyed by ORDFICHEREF and ordered by LINENO_.
        // Invoices use STLINE with INVOICEREF and INVOICELNNO, and any other document uses STLINE
        // with STFICHEREF and STFICHELNNO.
        String table = screen.doc.equals("ORFICHE") ? "ORFLINE" : "STLINE";
        String link = screen.doc.equals("ORFICHE") ? "ORDFICHEREF" : screen.doc.equals("INVOICE") ? "INVOICEREF" : "STFICHEREF";
        String no = screen.doc.equals("ORFICHE") ? "LINENO_" : screen.doc.equals("INVOICE") ? "INVOICELNNO" : "STFICHELNNO";
        // The where text is spliced in after the link condition, so '1=1' selects every line of
        // the document.
        return db().getStringValue(table, cols, link + "=" + screen.ficheref + " AND " + where + " ORDER BY " + no, null);
    }
}
