/*
 * Tests the exchange-rate download from HomeActivity's kurlarAl menu item against a local
 * ErpServer, both online and offline, stopping the server after every test.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRatesTest {

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    @Test
    public void kurlarAlAddsTodaysRatesWhenOnline() throws Exception {
        Fixture app = Fixture.signedIn();
        // An older copy of the server's row 1003 is updated, 1004 is added.
        db().execSQL("UPDATE L_DAILYEXCHANGES SET LREF = 1003 WHERE LREF = 1");
        ServerTasks.startServer();
        // The online check runs after the server is up, so the menu item takes its download path.
        TransferService.checkOnline();

        shadowOf(app.home).clickMenuItem(R.id.kurlarAl);
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return "Kur tablosu güncellendi ...".equals(toast());
            }
        });
        // The server has rates for today (1003 USD, 1004 EUR) and for yesterday.
        String today = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date());
        // Only rows dated today are read, in LREF order, so the first is 1003 with currency type 1
        // and rate 34.301.
        Cursor c = db().getCursor("SELECT LREF, CRTYPE, RATES1 FROM L_DAILYEXCHANGES WHERE EDATE = '" + today + "' ORDER BY LREF");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(1003, c.getInt(0));
        assertEquals(1, c.getInt(1));
        assertEquals(34.301, c.getDouble(2), 0);
        c.close();
        // Two rows for today out of three in all leaves exactly one row with another date.
        assertEquals(3, (int) db().getIntValue("L_DAILYEXCHANGES", "COUNT(*)", "", null));
    }

    @Test
    public void kurlarAlSaysOfflineWithoutTheServer() throws Exception {
        Fixture app = Fixture.signedIn();
        ServerTasks.startServer();
        // Starting and then stopping the server before the online check leaves the app offline, so
        // the toast appears at once with no waiting.
        ErpServer.stop();
        TransferService.checkOnline();

        shadowOf(app.home).clickMenuItem(R.id.kurlarAl);
        assertEquals("Cihaz Off-line", toast());
    }
}
