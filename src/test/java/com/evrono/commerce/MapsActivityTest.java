/*
 * Drives the customer map screen under Robolectric. openMap points the maps lookup address at a
 * server started on a local port, opens a customer card, follows the intent its map button starts
 * and waits for the background lookup to settle. The map fragment's view is a TextView holding the
 * centre, the zoom and one line per marker, so each test checks that text. ErpServer is stopped
 * after every test.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evrono.commerce.Class.PropertiesCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class MapsActivityTest {

    @After
    public void tearDown() {
        // JUnit calls this after each test, including failed ones.
        ErpServer.stop();
    }

    /** The map of the customer in the given row of the customer list, from the card's map button. */
    private static TextView openMap(Fixture f, int row) throws Exception {
        int port = ServerTasks.startServer();
        // Set before the map screen exists, so its address lookup goes to the server on the port
        // just started.
        PropertiesCache.getInstance().setProperty("MapsApiAddress", "http://127.0.0.1:" + port);
        CustomerInfoActivity card = CustomerInfoActivityTest.openCard(f, row);
        card.findViewById(R.id.btnMapView).performClick();
        Intent intent = shadowOf(card).getNextStartedActivity();
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        final TextView view = (TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The address is looked up in the background: until a marker or the failure message shows.
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                // Either outcome ends the wait: a line with the marker character in the view's
                // text, or the failure toast. The tests then tell the two cases apart.
                return view.getText().toString().contains("\u25CF") || "Konum bilgisi alınamadı !!! ".equals(Fixture.toast());
            }
        });
        return view;
    }

    @Test
    public void theCustomersAddressIsShownOnTheMap() throws Exception {
        TextView map = openMap(Fixture.signedIn(), 4);

        assertEquals("41.0082, 28.9784 (zoom 8)\n\u25CF Yıldız Market Ltd. Şti.", map.getText().toString());
    }

    @Test
    public void aCustomerWithoutCityAndAddressIsNotPlaced() throws Exception {
        Fixture f = Fixture.signedIn();
        // With both fields of customer 1 cleared, the screen has nothing to look up, and the map
        // keeps its default centre 0,0 at zoom 2.
        db().execSQL("UPDATE CLCARD SET CITY='', ADDR1='' WHERE LOGICALREF=1");

        TextView map = openMap(f, 4);

        assertTrue(ShadowToast.showedToast("Bu bilgiler eksik, [Şehir,Adres] !!! "));
        assertEquals("Konum bilgisi alınamadı !!! ", Fixture.toast());
        assertEquals("0.0000, 0.0000 (zoom 2)", map.getText().toString());
    }
}
