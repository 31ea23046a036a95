/*
 * Tests the new customer screen, reached from the customer list's add menu with the server
 * running. A save creates the customer on the server and stores it locally as reference 7 with
 * code M.000007. Before that, the screen checks for a name and for a tax or identity number. With
 * work value 71 set to EVET the screen offers the e-invoice registry lookup. Its result fills the
 * e-invoice fields only while the tax number stays as it was looked up.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.ResultSet;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class NewClientActivityTest {

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    private static NewClientActivity open(Fixture f) throws Exception {
        // The server is started first because both the save and the registry lookup go to it.
        ServerTasks.startServer();
        CustomersActivity customers = CustomersActivityTest.open(f);
        shadowOf(customers).clickMenuItem(R.id.addNewCustomer);
        // The menu item only starts an intent; the screen is then built from that intent.
        return Robolectric.buildActivity(NewClientActivity.class, shadowOf(customers).getNextStartedActivity()).setup().get();
    }

    private static void type(NewClientActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aNewCustomerIsCreatedOnTheServerAndStoredLocally() throws Exception {
        final NewClientActivity screen = open(Fixture.signedIn());
        type(screen, R.id.etNewDefinition, "Kaya Gıda Ltd.");
        type(screen, R.id.etNewTaxNr, "5550012345");
        type(screen, R.id.etNewCity, "ANKARA");
        type(screen, R.id.etNewMeal, "info@kayagida.com.tr");

        screen.findViewById(R.id.btnNewClientNew).performClick();
        // The save runs in the background, and the wait ends when the screen finishes after it.
        ServerTasks.await(screen::isFinishing);

        assertEquals("Kayıt tamam", toast());
        // The new customer takes reference 7 locally, with the code M.000007.
        assertEquals("M.000007", db().getStringValue("CLCARD", "CODE", "LOGICALREF=7", null));
        assertEquals("info@kayagida.com.tr", db().getStringValue("CLCARD", "EMAILADDR", "LOGICALREF=7", null));
        // The server row is read straight from the server database under its LG_001_ table name.
        ResultSet rs = ErpServer.database().createStatement().executeQuery("SELECT DEFINITION_, TAXNR FROM LG_001_CLCARD WHERE LOGICALREF=7");
        assertTrue(rs.next());
        assertEquals("Kaya Gıda Ltd.", rs.getString(1));
        assertEquals("5550012345", rs.getString(2));
    }

    @Test
    public void aNameAndATaxOrIdNumberAreNeeded() throws Exception {
        NewClientActivity screen = open(Fixture.signedIn());
        screen.findViewById(R.id.btnNewClientNew).performClick();
        // The name is checked first. Once it is filled, the missing tax or identity number is
        // reported next and the screen stays open.
        assertEquals("Cari Ünvan girilmeli !..", toast());

        type(screen, R.id.etNewDefinition, "Kaya Gıda Ltd.");
        screen.findViewById(R.id.btnNewClientNew).performClick();
        assertEquals("Tc No veya Vergi No dan biri girilmeli !..", toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theEInvoiceRegistryFillsTheEInvoiceFields() throws Exception {
        Fixture f = Fixture.signedIn();
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='EVET' WHERE MESSAGE_NUM=71");
        final NewClientActivity screen = open(f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnGib).getVisibility());
        type(screen, R.id.etNewDefinition, "Demo E-Fatura Ticaret A.Ş.");
        type(screen, R.id.etNewTaxNr, "1234567890");

        screen.findViewById(R.id.btnGib).performClick();
        // The lookup answers in the background; its toast marks the tax number as registered for
        // e-invoices.
        ServerTasks.await(() -> "E-Fatura Müşterisi".equals(toast()));
        assertEquals("E-Fatura Müşterisi", toast());
        screen.findViewById(R.id.btnNewClientNew).performClick();
        ServerTasks.await(screen::isFinishing);

        // The new customer is stored with ACCEPTEINV 1 and the sender label returned by the
        // registry.
        assertEquals(1, (int) db().getIntValue("CLCARD", "ACCEPTEINV", "LOGICALREF=7", null));
        assertEquals("urn:mail:defaultgb@demoefatura.com.tr", db().getStringValue("CLCARD", "SENDERLABELCODE", "LOGICALREF=7", null));
    }

    @Test
    public void aTaxNumberChangedAfterTheLookupTakesNoEInvoiceFields() throws Exception {
        Fixture f = Fixture.signedIn();
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='EVET' WHERE MESSAGE_NUM=71");
        final NewClientActivity screen = open(f);
        type(screen, R.id.etNewDefinition, "Kaya Gıda Ltd.");
        type(screen, R.id.etNewTaxNr, "1234567890");
        screen.findViewById(R.id.btnGib).performClick();
        ServerTasks.await(() -> "E-Fatura Müşterisi".equals(toast()));

        // The tax number is changed after a successful lookup, and the customer is then saved with
        // ACCEPTEINV 0.
        type(screen, R.id.etNewTaxNr, "5550012345");
        screen.findViewById(R.id.btnNewClientNew).performClick();
        ServerTasks.await(screen::isFinishing);

        assertEquals(0, (int) db().getIntValue("CLCARD", "ACCEPTEINV", "LOGICALREF=7", null));
    }
}
