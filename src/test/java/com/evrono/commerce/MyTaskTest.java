package com.evrono.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class MyTaskTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ServerTasks.emptyLocalDatabase();
        ServerTasks.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    @Test
    public void noRowsLeaveAnEmptyTempTable() throws Exception {
        assertTrue(ServerTasks.run(activity, "SELECT LREF, EDATE, CRTYPE, RATES1 FROM L_DAILYEXCHANGES WHERE (EDATE = CONVERT(DATETIME, '01/01/2000', 103))", "TEMP_L_DAILYEXCHANGES"));
        Cursor c = TransferService.databaseadapter.getCursor("SELECT * FROM TEMP_L_DAILYEXCHANGES");
        assertEquals(4, c.getColumnCount());
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void aRejectedQueryReportsFailure() throws Exception {
        assertFalse(ServerTasks.run(activity, "SELECT NOPE FROM L_DAILYEXCHANGES", "TEMP_L_DAILYEXCHANGES"));
    }
}
