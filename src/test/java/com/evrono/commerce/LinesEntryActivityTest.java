package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.idle;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.IconClass;
import com.evrono.commerce.Class.ItemsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class LinesEntryActivityTest {

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    /**
     * The demo draft order of Yıldız Market (ORFICHE 1) open as the document list opens it.
     */
    static ActivityController<OrderEnterActivity> openOrder(Fixture app) {
        Intent intent = new Intent(app.home, OrderEnterActivity.class);
        intent.putExtra("clcard_logicalref", 1);
        intent.putExtra("clcard_definition_", "Yıldız Market Ltd. Şti.");
        intent.putExtra("FicheReference", 1);
        intent.putExtra("Change", true);
        intent.putExtra("DOC", "ORFICHE");
        return Robolectric.buildActivity(OrderEnterActivity.class, intent).setup();
    }

    /**
     * The document screen's item list (its add button), where the item is tapped: line entry
     * for a new line of it.
     */
    static LinesEntryActivity newLine(Activity document, int itemref) {
        document.findViewById(R.id.btItemAdd).performClick();
        MaterialsActivity items = Robolectric.buildActivity(MaterialsActivity.class,
                shadowOf(document).getNextStartedActivity()).setup().get();
        idle();
        ListView list = items.findViewById(R.id.list);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && ((ItemsInfo) item).logicalref == itemref)
                shadowOf(list).performItemClick(i);
        }
        return Robolectric.buildActivity(LinesEntryActivity.class, shadowOf(items).getNextStartedActivity()).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newLineFromTheItemListIsSavedAndTheOrderTotalled() {
        Fixture app = Fixture.signedIn();
        ActivityController<OrderEnterActivity> order = openOrder(app);
        LinesEntryActivity line = newLine(order.get(), 1);

        // LineEntry's defaults: Yıldız Market's own price of 1 kg tea (PRCLIST), VAT 10, ADET.
        assertEquals("Siyah Çay 1 Kg", text(line, R.id.text_name));
        assertEquals("170.0", text(line, R.id.etPrice));
        assertEquals("10.0", text(line, R.id.etKdvOran));
        Spinner unit = line.findViewById(R.id.spUnit);
        assertEquals("ADET", unit.getSelectedItem().toString());
        assertEquals("1", text(line, R.id.edit_amount));

        // A box (KOLI) holds 12.
        unit.setSelection(1);
        idle();
        assertEquals("2040.0", text(line, R.id.etPrice));
        assertEquals("12.0", text(line, R.id.tvUnit));

        line.findViewById(R.id.button_increase).performClick();
        line.findViewById(R.id.button_increase).performClick();
        line.findViewById(R.id.button_detract).performClick();
        assertEquals("2.0", text(line, R.id.edit_amount));

        shadowOf(line).clickMenuItem(R.id.sec);
        assertTrue(line.isFinishing());
        Cursor c = db().rawQuery("SELECT LINENO_, AMOUNT, PRICE, TOTAL, UOMREF, UINFO2, VAT FROM ORFLINE WHERE ORDFICHEREF=1 AND STOCKREF=1 AND UOMREF=2", null);
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getInt(0));
        assertEquals(2, c.getDouble(1), 0);
        assertEquals(2040, c.getDouble(2), 0);
        assertEquals(4080, c.getDouble(3), 0);
        assertEquals(12, c.getDouble(5), 0);
        assertEquals(10, c.getDouble(6), 0);
        c.close();

        // Back on the order, its totals take the new line in.
        order.pause().stop().restart().start().resume();
        assertEquals(1146.6 + 4080, db().getDoubleValue("ORFICHE", "GROSSTOTAL", "LOGICALREF=1", null), 0.001);
    }

    @Test
    public void anAmountOfZeroIsRefused() {
        Fixture app = Fixture.signedIn();
        LinesEntryActivity line = newLine(openOrder(app).get(), 2);
        setText(line, R.id.edit_amount, "0");
        shadowOf(line).clickMenuItem(R.id.sec);

        assertEquals("Miktar Girilmemiş !!", toast());
        assertFalse(line.isFinishing());
        assertEquals(0, (int) db().getIntValue("ORFLINE", "COUNT(*)", "ORDFICHEREF=1 AND STOCKREF=2", null));
    }

    @Test
    public void aLineEditedFromTheDocumentsLineMenuIsSaved() {
        Fixture app = Fixture.signedIn();
        OrderEnterActivity order = openOrder(app).get();
        ListView lines = order.findViewById(R.id.stLineListView);
        shadowOf(lines).populateItems();
        shadowOf(lines).performItemClick(0);
        idle();
        ListView menu = ((AlertDialog) Fixture.dialog()).getListView();
        assertEquals("Düzelt", menu.getAdapter().getItem(0).toString());
        shadowOf(menu).performItemClick(0);
        idle();
        LinesEntryActivity line = Robolectric.buildActivity(LinesEntryActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();

        // The stored line: 5 x 189 of item 1 in ADET.
        assertEquals("5.0", text(line, R.id.edit_amount));
        assertEquals("189.0", text(line, R.id.etPrice));
        assertEquals("10.0", text(line, R.id.etKdvOran));
        assertEquals("ADET", ((Spinner) line.findViewById(R.id.spUnit)).getSelectedItem().toString());

        setText(line, R.id.edit_amount, "7");
        setText(line, R.id.etLineExp, "Acil");
        shadowOf(line).clickMenuItem(R.id.sec);

        Cursor c = db().rawQuery("SELECT AMOUNT, PRICE, TOTAL, LINEEXP, LINENO_ FROM ORFLINE WHERE LOGICALREF=1", null);
        assertTrue(c.moveToFirst());
        assertEquals(7, c.getDouble(0), 0);
        assertEquals(189, c.getDouble(1), 0);
        assertEquals(1323, c.getDouble(2), 0);
        assertEquals("Acil", c.getString(3));
        assertEquals(1, c.getInt(4));
        c.close();
        assertEquals(2, (int) db().getIntValue("ORFLINE", "COUNT(*)", "ORDFICHEREF=1", null));
    }

    @Test
    public void stockOfTheDocumentsWarehouse() throws Exception {
        Fixture app = Fixture.signedIn();
        LinesEntryActivity line = newLine(openOrder(app).get(), 1);

        // Offline: the local totals of warehouse 0.
        line.findViewById(R.id.btStock).performClick();
        Cursor c = db().rawQuery("SELECT ONHAND, ONHAND+TEMPOUT-TEMPIN-RESERVED FROM GNTOTST WHERE STOCKREF=1 AND INVENNO=0", null);
        assertTrue(c.moveToFirst());
        assertEquals(String.valueOf(c.getDouble(0)), text(line, R.id.tvFiili));
        assertEquals(String.valueOf(c.getDouble(1)), text(line, R.id.tvGercek));
        c.close();

        // Online: the server's view.
        ServerTasks.startServer();
        TransferService.checkOnline();
        setText(line, R.id.tvFiili, "");
        line.findViewById(R.id.btStock).performClick();
        final LinesEntryActivity screen = line;
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return text(screen, R.id.tvFiili).length() > 0;
            }
        });
        // 120 came in with the opening slip, 10 went out with invoice 1.
        assertEquals("110.0", text(line, R.id.tvFiili));
    }

    /**
     * The price rows listed in the price tab; a row's child 2 is its price.
     */
    static TableLayout priceRows(LinesEntryActivity line) {
        return line.findViewById(R.id.FiyatSonuc);
    }

    /**
     * Taps the tab's title (0 Giriş, 2 Fiyat, 3 Seri).
     */
    static void tab(LinesEntryActivity line, int index) {
        ((TabHost) line.findViewById(R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
        idle();
    }

    @Test
    public void definedAndLastPricesAreCopiedIntoTheLine() throws Exception {
        Fixture app = Fixture.signedIn();
        LinesEntryActivity line = newLine(openOrder(app).get(), 1);
        tab(line, 2);

        // Defined sales prices of item 1 (right 50): five, highest priority (the customer's own) first.
        line.findViewById(R.id.btnFiyatSorgula).performClick();
        TableLayout rows = priceRows(line);
        assertEquals(1 + 5, rows.getChildCount());
        assertEquals("170.0 ", ((TextView) ((TableRow) rows.getChildAt(1)).getChildAt(2)).getText().toString());
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertEquals("Fiyat seçildi !..", toast());
        assertEquals(198.0, Double.parseDouble(text(line, R.id.etPrice)), 0);

        // Last sales prices to this customer from the server (right 48): invoice 1, 10 x 189.
        ServerTasks.startServer();
        setText(line, R.id.etPrice, "0");
        line.findViewById(R.id.btnSonHareket).performClick();
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return priceRows(line).getChildCount() > 0 && ((TextView) ((TableRow) priceRows(line).getChildAt(0)).getChildAt(1)).getText().toString().startsWith("Tarih");
            }
        });
        rows = priceRows(line);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertEquals(189.0, Double.parseDouble(text(line, R.id.etPrice)), 0);
    }

    @Test
    public void definedPricesNeedTheirRight() {
        Fixture app = Fixture.signedIn();
        db().execSQL("DELETE FROM BS_USERRIGHTS WHERE RIGHTNO=50");
        LinesEntryActivity line = newLine(openOrder(app).get(), 1);
        tab(line, 2);
        line.findViewById(R.id.btnFiyatSorgula).performClick();

        assertEquals("Listeleme yetkisiniz bulunmamaktadır !..  ", toast());
        assertEquals(0, priceRows(line).getChildCount());
    }

    @Test
    public void aDefinedLineDiscountIsSavedWithTheLine() {
        Fixture app = Fixture.signedIn();
        LinesEntryActivity line = newLine(openOrder(app).get(), 1);
        setText(line, R.id.etPrice, "200");

        shadowOf(line).clickMenuItem(R.id.orderDefDiscount);
        AlertDialog discounts = (AlertDialog) Fixture.dialog();
        TableLayout cards = Fixture.find(discounts.getWindow().getDecorView(), TableLayout.class);
        // ISK5 (P1*0.05) and ISK10 (P1*0.10), shown as percentages.
        assertEquals("ISK10 ", ((TextView) ((TableRow) cards.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals("10.0 ", ((TextView) ((TableRow) cards.getChildAt(1)).getChildAt(2)).getText().toString());
        ((CheckBox) ((TableRow) cards.getChildAt(1)).getChildAt(0)).setChecked(true);
        discounts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("[ 180.0 ]", text(line, R.id.tvnewprice));
        assertEquals("200.0", text(line, R.id.etPrice));
        shadowOf(line).clickMenuItem(R.id.sec);

        int lineRef = db().getIntValue("ORFLINE", "MAX(LOGICALREF)", "LINETYPE=0", null);
        assertEquals(200, db().getDoubleValue("ORFLINE", "PRICE", "LOGICALREF=?", new String[]{String.valueOf(lineRef)}), 0);
        Cursor c = db().rawQuery("SELECT DISCPER, CALCTYPE, STOCKREF FROM ORFLINE WHERE LINETYPE=2 AND PARENTLNREF=?", new String[]{String.valueOf(lineRef)});
        assertTrue(c.moveToFirst());
        assertEquals(10, c.getDouble(0), 0);
        assertEquals(2, c.getInt(1));
        assertEquals(2, c.getInt(2));
        c.close();
    }

    @Test
    public void theCalculatorGivesThePriceAndTheAmount() {
        Fixture app = Fixture.signedIn();
        LinesEntryActivity line = newLine(openOrder(app).get(), 1);

        line.findViewById(R.id.btnCalcPrice).performClick();
        Intent started = shadowOf(line).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(170.0, started.getDoubleExtra("NUMBER_RESULT", -1), 0);
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, started).setup().get();
        assertEquals("170", text(calculator, R.id.tvCalcDisplay));
        calculator.findViewById(R.id.btnCalcMul).performClick();
        calculator.findViewById(R.id.btnCalc2).performClick();
        calculator.findViewById(R.id.btnCalcMinus).performClick();
        calculator.findViewById(R.id.btnCalc5).performClick();
        calculator.findViewById(R.id.btnCalcDot).performClick();
        calculator.findViewById(R.id.btnCalc5).performClick();
        calculator.findViewById(R.id.btnCalcOk).performClick();
        assertTrue(calculator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calculator).getResultCode());
        shadowOf(line).receiveResult(started, Activity.RESULT_OK, shadowOf(calculator).getResultIntent());
        assertEquals("334.5", text(line, R.id.etPrice));

        line.findViewById(R.id.btnCalcAmount).performClick();
        started = shadowOf(line).getNextStartedActivity();
        calculator = Robolectric.buildActivity(CalculatorActivity.class, started).setup().get();
        calculator.findViewById(R.id.btnCalcDiv).performClick();
        calculator.findViewById(R.id.btnCalc4).performClick();
        calculator.findViewById(R.id.btnCalcEquals).performClick();
        assertEquals("0.25", text(calculator, R.id.tvCalcDisplay));
        calculator.findViewById(R.id.btnCalcClear).performClick();
        calculator.findViewById(R.id.btnCalc1).performClick();
        calculator.findViewById(R.id.btnCalc2).performClick();
        calculator.findViewById(R.id.btnCalcOk).performClick();
        shadowOf(line).receiveResult(started, Activity.RESULT_OK, shadowOf(calculator).getResultIntent());
        assertEquals("12.0", text(line, R.id.edit_amount));
    }

    @Test
    public void theCalculatorRefusesAnUnfinishedSumAndCancelGivesNothing() {
        Fixture.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class);
        intent.putExtra("NUMBER_RESULT", 8.0);
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, intent).setup().get();
        calculator.findViewById(R.id.btnCalcPlus).performClick();
        calculator.findViewById(R.id.btnCalcOk).performClick();
        assertEquals("Hatalı işlem", toast());
        assertFalse(calculator.isFinishing());

        calculator.findViewById(R.id.btnCalcCancel).performClick();
        assertTrue(calculator.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(calculator).getResultCode());
        assertEquals(null, shadowOf(calculator).getResultIntent());
    }

    @Test
    public void lotNumbersOfATrackedItemOnAnInvoice() throws Exception {
        Fixture app = Fixture.signedIn();
        ServerTasks.startServer();
        // A wholesale sales invoice for Demir Gıda, as the customer's menu creates it.
        new IconClass().addFiche(app.home, 19, 2);
        Intent invoice = app.nextStarted();
        int ficheref = invoice.getIntExtra("FicheReference", 0);
        OrderEnterActivity document = Robolectric.buildActivity(OrderEnterActivity.class, invoice).setup().get();
        final LinesEntryActivity line = newLine(document, 5);

        // LOT-2501 has 30 left in warehouse 0 on the server: 40 of it is refused, 12 taken.
        setText(line, R.id.etSeriLotYeniMiktar, "40");
        setText(line, R.id.etSeriLotOkut, "LOT-2501");
        line.findViewById(R.id.bnSeriLotSorgula).performClick();
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return line.seriLotMap.size() > 0;
            }
        });
        assertEquals("LOT-2501", line.seriLotMap.get(0).get("SLCODE"));
        assertEquals(0, line.slList.size());

        setText(line, R.id.etSeriLotYeniMiktar, "12");
        setText(line, R.id.etSeriLotOkut, "LOT-2501");
        line.findViewById(R.id.bnSeriLotSorgula).performClick();
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return line.slList.size() > 0;
            }
        });
        assertEquals("12.0", text(line, R.id.edit_amount));
        TableRow row = (TableRow) ((TableLayout) line.findViewById(R.id.tlSeri)).getChildAt(1);
        assertEquals("LOT-2501", ((TextView) row.getChildAt(1)).getText().toString());

        shadowOf(line).clickMenuItem(R.id.sec);
        int lineRef = db().getIntValue("STLINE", "LOGICALREF", "INVOICEREF=?", new String[]{String.valueOf(ficheref)});
        assertEquals(12, db().getDoubleValue("STLINE", "AMOUNT", "LOGICALREF=?", new String[]{String.valueOf(lineRef)}), 0);
        Cursor c = db().rawQuery("SELECT SLREF, AMOUNT, INSLTRANSREF FROM SLTRANS WHERE STFICHEREF=? AND STTRANSREF=?",
                new String[]{String.valueOf(ficheref), String.valueOf(lineRef)});
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(12, c.getDouble(1), 0);
        assertEquals(1, c.getInt(2));
        c.close();
        assertEquals("LOT-2501", db().getStringValue("SERILOTN", "CODE", "LOGICALREF=1", null));

        // Opened again for a change, the line shows its lot.
        assertEquals(1, db().getItemsFromSlLines(ficheref, lineRef).size());
    }
}
