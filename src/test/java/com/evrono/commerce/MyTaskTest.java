/*
 * Checks ServerTasks.run, which sends a query to the locally started server and stores the answer
 * in a named local table. An empty answer still leaves that table with the four selected columns.
 * A query the server rejects makes run return false. Each test signs in and starts the server
 * first and stops it afterwards.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class MyTaskTest {

    private Fixture app;

    @Before
    public void setUp() throws Exception {
        app = Fixture.signedIn();
        ServerTasks.startServer();
    }

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    @Test
    public void noRowsLeaveAnEmptyTempTable() throws Exception {
        // DateConvert puts the date in the form the query expects. No rates exist for that day, so
        // the answer is empty.
        assertTrue(ServerTasks.run(app.home, "SELECT LREF, EDATE, CRTYPE, RATES1 FROM L_DAILYEXCHANGES WHERE (EDATE = "
                + Utils.DateConvert("01/01/2000") + ")", "TEMP_L_DAILYEXCHANGES"));
        Cursor c = db().getCursor("SELECT * FROM TEMP_L_DAILYEXCHANGES");
        assertEquals(4, c.getColumnCount());
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void aRejectedQueryReportsFailure() throws Exception {
        assertFalse(ServerTasks.run(app.home, "SELECT NOPE FROM L_DAILYEXCHANGES", "TEMP_L_DAILYEXCHANGES"));
    }
}
