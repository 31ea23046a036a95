package com.evrono.commerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRatesTest {

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    @Test
    public void kurlarAlCopiesTodaysRatesWhenOnline() throws Exception {
        ServerTasks.emptyLocalDatabase();
        TransferService.databaseadapter.execSQL("CREATE TABLE L_DAILYEXCHANGES (LREF INTEGER, EDATE TEXT, CRTYPE INTEGER, RATES1 REAL)");
        TransferService.databaseadapter.execSQL("INSERT INTO L_DAILYEXCHANGES VALUES (1003, '2000-01-01 00:00:00', 1, 1.5)");
        ServerTasks.startServer();
        TransferService.checkOnline();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        shadowOf(home).clickMenuItem(R.id.kurlarAl);
        ServerTasks.await(new ServerTasks.Condition() {
            @Override
            public boolean holds() {
                return "Kur tablosu güncellendi ...".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Cursor c = TransferService.databaseadapter.getCursor("SELECT LREF, CRTYPE, RATES1 FROM L_DAILYEXCHANGES ORDER BY LREF");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(1003, c.getInt(0));
        assertEquals(34.301, c.getDouble(2), 0);
        c.close();
    }

    @Test
    public void kurlarAlSaysOfflineWithoutTheServer() throws Exception {
        ServerTasks.startServer();
        ErpServer.stop();
        TransferService.checkOnline();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        shadowOf(home).clickMenuItem(R.id.kurlarAl);
        assertEquals("Cihaz Off-line", ShadowToast.getTextOfLatestToast());
    }
}
