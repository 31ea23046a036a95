/*
 * Drives the order status screen against the ERP test server. The test signs in through the
 * fixture, starts the server, opens the screen from the home icon and sets the query date ten days
 * back. The query helper selects a list kind in the spinner, clears the list's adapter and clicks
 * the query button. It then waits until the screen sets a new adapter and reads each row's order
 * number. The server is stopped after every test, so each test must start it before querying.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class OrderStatusActivityTest {

    @After
    public void tearDown() {
        // Stops the server that ServerTasks.startServer began, so the next test starts it afresh.
        ErpServer.stop();
    }

    /**
     * Picks the kind (0 all, 1 pending, 2 shipped), queries the server and gives the listed order
     * numbers.
     */
    static List<String> query(final OrderStatusActivity screen, int kind) throws InterruptedException {
        ((Spinner) screen.findViewById(R.id.spListTypeFromGlobal)).setSelection(kind);
        // Runs pending main-looper work so the spinner's new selection is handled before the query
        // is sent.
        idle();
        final ListView list = screen.findViewById(R.id.listOrders);
        // Without this reset the wait below could pass at once on the previous query's adapter;
        // only a newly set adapter makes the condition true.
        list.setAdapter(null);
        screen.findViewById(R.id.btnOrdersQuery).performClick();
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        List<String> orders = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter rather than read from the list's children, so no
            // layout pass is needed.
            View row = list.getAdapter().getView(i, null, list);
            orders.add(((TextView) row.findViewById(R.id.tvDocFicheNo)).getText().toString());
        }
        return orders;
    }

    @Test
    public void theSalesmansOrdersSinceADateWithTheirShippedAmounts() throws Exception {
        Fixture app = Fixture.signedIn();
        ServerTasks.startServer();
        app.home.findViewById(R.id.ivOnlineOrder).performClick();
        // Builds the activity from the intent that the home icon's click started.
        final OrderStatusActivity screen = Robolectric.buildActivity(OrderStatusActivity.class, app.nextStarted()).setup().get();
        ((TextView) screen.findViewById(R.id.tvSorguTarih)).setText(
                new SimpleDateFormat("dd/MM/yyyy").format(Utils.DateUtil.addDays(new Date(), -10)));

        // The server's orders of DEMO in the last 10 days, oldest first; SIP000003 is older.
        assertEquals("[Fiş No : SAS000001, Fiş No : SIP000001, Fiş No : SIP000002]", query(screen, 0).toString());
        assertEquals("[Fiş No : SIP000001, Fiş No : SIP000002]", query(screen, 1).toString());
        assertEquals("[Fiş No : SAS000001]", query(screen, 2).toString());

        // SIP000001's lines: coffee not shipped yet, olive oil half shipped.
        query(screen, 1);
        shadowOf((ListView) screen.findViewById(R.id.listOrders)).performItemClick(0);
        // The lines dialog and its row list appear only after the server answers, so both are
        // polled for.
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return Fixture.dialog() != null && Fixture.dialog().findViewById(R.id.lvOrderRows) != null;
            }
        });
        Dialog lines = Fixture.dialog();
        ListView rows = lines.findViewById(R.id.lvOrderRows);
        assertEquals(2, rows.getAdapter().getCount());
        View oil = rows.getAdapter().getView(1, null, rows);
        assertEquals("M.005", ((TextView) oil.findViewById(R.id.tvRowCode)).getText().toString());
        assertEquals("Zeytinyağı 1 Lt", ((TextView) oil.findViewById(R.id.tvRowName)).getText().toString());
        assertEquals("12.00", ((TextView) oil.findViewById(R.id.tvRowAmount)).getText().toString());
        // Shipped 6.00 of an amount of 12.00, the half-shipped olive oil line.
        assertEquals("6.00", ((TextView) oil.findViewById(R.id.tvRowShIppedamount)).getText().toString());
    }
}
