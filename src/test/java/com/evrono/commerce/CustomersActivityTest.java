/*
 * Drives the customer list screen with Robolectric on a signed-in Fixture. open builds the screen
 * from the intent that HomeActivity's customers button queued, and list, row and rows read the
 * ListView's adapter. The tests cover listing, sorting, searching and paging, the balance refresh
 * against a local ErpServer, the rights check on adding a customer, cipher-code filtering, and
 * picking a customer for a new cash document. Rows come from the freshly copied database plus
 * whatever a test writes before calling open.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrono.commerce.Class.ClcardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class CustomersActivityTest {

    /** The customer list as HomeActivity's customers button opens it. */
    static CustomersActivity open(Fixture f) {
        // customersBtn only queues the start, and nextStarted takes that intent off HomeActivity
        // so the screen gets the same extras; idle runs work posted to the main looper before any
        // rows are read.
        f.home.customersBtn(null);
        CustomersActivity list = Robolectric.buildActivity(CustomersActivity.class, f.nextStarted()).setup().get();
        Fixture.idle();
        return list;
    }

    static ListView list(CustomersActivity customers) {
        return customers.findViewById(R.id.list);
    }

    static ClcardInfo row(CustomersActivity customers, int position) {
        return (ClcardInfo) list(customers).getAdapter().getItem(position);
    }

    static int rows(CustomersActivity customers) {
        ListView list = list(customers);
        // The adapter count includes footer views, so they are subtracted to count customer rows
        // only.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void listSearchSortAndPages() throws Exception {
        Fixture f = Fixture.signedIn();
        CustomersActivity customers = open(f);

        assertEquals(6, rows(customers));
        assertEquals("Akın Bakkaliyesi", row(customers, 0).Definition_);
        // getView renders row 0 fresh, so the balance text is checked as the adapter formats it,
        // not from a laid-out child.
        View first = list(customers).getAdapter().getView(0, null, list(customers));
        assertEquals("Bakiye :Ypb 2.868,00 (B)  /  Rd 83,62 (B)", ((TextView) first.findViewById(R.id.tvBakiye)).getText().toString());

        Menu menu = shadowOf(customers).getOptionsMenu();
        ((Spinner) menu.findItem(R.id.menu_Sort).getActionView()).setSelection(1);
        // The spinner's selection callback is delivered through the main looper, so it is idled
        // before searching.
        Fixture.idle();
        SearchView search = (SearchView) menu.findItem(R.id.ara).getActionView();
        // The query filters without being submitted: '120.02' keeps two rows, and clearing it
        // brings back the full list under sort entry 1, with 120.01.001 first.
        search.setQuery("120.02", false);
        assertEquals(2, rows(customers));
        assertEquals("120.02.001", row(customers, 0).Code);
        search.setQuery("", false);
        assertEquals("120.01.001", row(customers, 0).Code);

        // 200 more customers: the first page has 150 rows, scrolling to its end loads the next.
        db().execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i+1 FROM n WHERE i<200) "
                + "INSERT INTO CLCARD (CODE, DEFINITION_) SELECT printf('130.%03d', i), printf('Bayi %03d', i) FROM n");
        // The screen is opened again so it reads all 206 customers, 6 from the copied database and
        // 200 inserted.
        customers = open(f);
        // paged is a final copy for the anonymous Condition, since customers is reassigned.
        final CustomersActivity paged = customers;
        assertEquals(150, rows(customers));
        // A first visible index of 140 plus 11 visible items reaches the 151 total, so the end of
        // the list is in view and the next page is requested; await then polls until 150 + 56 =
        // 206 rows are shown.
        customers.onScroll(list(customers), 140, 11, 151);
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return rows(paged) == 206;
            }
        });
        assertEquals(206, rows(customers));
    }

    @Test
    public void refreshPullsTheBalancesFromTheServer() throws Exception {
        CustomersActivity customers = open(Fixture.signedIn());
        // With the online flag off, refresh stops at the offline toast and contacts no server.
        TransferService.global.setOnline(false);
        customers.findViewById(R.id.btnCustomerRefresh).performClick();
        assertEquals("Cihaz Çevrimdışı", toast());

        try {
            ServerTasks.startServer();
            // Emptying GNTOTCL first means the debit asserted below can only have come from the
            // server's totals.
            db().execSQL("DELETE FROM GNTOTCL");
            TransferService.global.setOnline(true);
            customers.findViewById(R.id.btnCustomerRefresh).performClick();
            // The refresh completes asynchronously, so the test polls for its toast before reading
            // the table.
            ServerTasks.await(() -> "Toplamlar güncellendi ...".equals(toast()));
            assertEquals(3918.72, db().getDoubleValue("GNTOTCL", "DEBIT", "CARDREF=1 AND TOTTYP=1", null), 0.001);
        } finally {
            // The server is stopped even when an assertion fails, so later tests do not find it
            // running.
            ErpServer.stop();
        }
    }

    @Test
    public void newCustomerNeedsRight52() {
        Fixture f = Fixture.signedIn();
        CustomersActivity customers = open(f);
        // With DEMO's rights intact, the add item starts NewClientActivity. getNextStartedActivity
        // also removes that intent, so the null check below sees only starts made after the right
        // is deleted.
        shadowOf(customers).clickMenuItem(R.id.addNewCustomer);
        assertEquals(NewClientActivity.class.getName(), shadowOf(customers).getNextStartedActivity().getComponent().getClassName());

        db().execSQL("DELETE FROM BS_USERRIGHTS WHERE RIGHTNO=52");
        shadowOf(customers).clickMenuItem(R.id.addNewCustomer);
        assertEquals("Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!", toast());
        assertNull(shadowOf(customers).getNextStartedActivity());
    }

    @Test
    public void cypherCodesLimitTheList() {
        Fixture f = Fixture.signedIn();
        // The cipher-code row for right 26 is written before open because the list is queried when
        // the screen is created; with code 'S2', two customers remain.
        db().execSQL("INSERT INTO BS_USERCYPHCODES (USERID, RIGHTNO, CYPHCODE) VALUES (" + HomeActivity.userInfo.userId + ", 26, 'S2')");

        CustomersActivity customers = open(f);

        assertEquals(2, rows(customers));
        assertEquals("Ege Temizlik Ürünleri A.Ş.", row(customers, 0).Definition_);
    }

    @Test
    public void aDocumentEntryCreatesTheDocumentForTheChosenCustomer() {
        Fixture f = Fixture.signedIn();
        // docAdd for KSLINES with type 11 routes through the customer list with menuId 29 instead
        // of straight to a document screen.
        f.home.docAdd("KSLINES", 11);
        Intent intent = f.nextStarted();
        assertEquals(29, intent.getIntExtra("menuId", 0));
        CustomersActivity customers = Robolectric.buildActivity(CustomersActivity.class, intent).setup().get();

        ListView list = list(customers);
        // Clicking position 4 picks the customer with logical reference 1. The click writes a
        // KSLINES record with TRCODE 11 before CashActivity starts, and that record's reference is
        // passed as FicheReference.
        list.performItemClick(null, 4, 4);

        Intent cash = shadowOf(customers).getNextStartedActivity();
        assertEquals(CashActivity.class.getName(), cash.getComponent().getClassName());
        assertEquals(1, cash.getIntExtra("clcard_logicalref", 0));
        assertEquals("Yıldız Market Ltd. Şti.", cash.getStringExtra("clcard_definition_"));
        int ref = cash.getIntExtra("FicheReference", 0);
        assertEquals(11, (int) db().getIntValue("KSLINES", "TRCODE", "LOGICALREF=? AND CLIENTREF=1", new String[]{String.valueOf(ref)}));
    }
}
