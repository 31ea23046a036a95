/*
 * Robolectric tests of TransferService against a local ErpServer. They cover documents queued on
 * the device being sent, held, refused or marked missing, and totals, master data and short
 * messages being pulled. Each test signs in through Fixture and starts the server. startService
 * then builds the service from the intent HomeActivity started, and each TransferService.syncOnce
 * call runs one pass. Fixture.idle lets posted UI work run before icons or views are read. The
 * server helpers use JDBC on ErpServer.database(), so server-side state can be set up and compared
 * as plain strings.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.dialog;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class TransferServiceTest {

    /**
     * Set only by startService. It stays null when a test never starts the service, which is why
     * tearDown checks it.
     */
    private ServiceController<TransferService> service;

    @After
    public void tearDown() {
        if (service != null)
            service.destroy();
        ErpServer.stop();
    }

    /**
     * Android runs the service that HomeActivity started, on a device with this ANDROID_ID.
     */
    private void startService(Fixture app) {
        // The id is set before the service is built. Server rows in these tests use the same id as
        // MACHINEID.
        Settings.Secure.putString(app.home.getContentResolver(), Settings.Secure.ANDROID_ID, "demo-device");
        // The service intent that HomeActivity queued when signed in. Robolectric gives null if no
        // service was started.
        Intent intent = shadowOf(app.home.getApplication()).getNextStartedService();
        // create followed by one startCommand, with flags 0 and startId 1.
        service = Robolectric.buildService(TransferService.class, intent).create().startCommand(0, 1);
    }

    /**
     * A cash collection from customer 3 as the cash screen saves it: the KSLINES header, its
     * customer line and payment line (MODULENR 10), queued by the send type.
     */
    private static int cashCollection(Object amount) throws Exception {
        // Returns the local KSLINES ref. The customer line and the payment line point back to it
        // through SOURCEFREF and FICHEREF. amount is an Object so that a test can pass text and
        // make the server refuse the document.
        int ref = db().insertSmart("KSLINES", new JSONObject("{TRCODE: 11, FICHENO: 'NTH0000001', CARDREF: 1, CLIENTREF: 3, SALESMANREF: 1, TRRATE: 1}")
                .put("AMOUNT", amount).put("TRNET", amount));
        db().insertSmart("CLFLINE", new JSONObject("{CLIENTREF: 3, MODULENR: 10, TRCODE: 1, SIGN: 1, TRANNO: 'NTH0000001', TRRATE: 1}")
                .put("SOURCEFREF", ref).put("AMOUNT", amount).put("DATE_", "2025-06-02 10:00:00"));
        db().insertSmart("PAYTRANS", new JSONObject("{CARDREF: 3, MODULENR: 10, SIGN: 1, TRCODE: 1, TRRATE: 1}")
                .put("FICHEREF", ref).put("TOTAL", amount).put("DATE_", "2025-06-02 10:00:00"));
        // Queued with status 0 when the send type is automatic and with -1 otherwise. A pass
        // leaves -1 entries untouched until allSend resets them.
        db().insertTransfer(ref, "KSLINES", db().getSendType() == DataBaseAdapter.sendType.automatic ? 0 : -1);
        return ref;
    }

    /**
     * Flattens a query result: columns are joined by one space and every row ends with ';'. For
     * example, "2 250.0 3;" is one row of three columns, and an empty result gives "". Values come
     * from getString, so a double amount prints as 250.0.
     */
    private static String server(String sql) throws Exception {
        Statement st = ErpServer.database().createStatement();
        ResultSet rs = st.executeQuery(sql);
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            // JDBC columns are numbered from 1.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                rows.append(i == 1 ? "" : " ").append(rs.getString(i));
            rows.append(";");
        }
        // Closing the statement also closes its ResultSet.
        st.close();
        return rows.toString();
    }

    private static void serverUpdate(String sql) throws Exception {
        Statement st = ErpServer.database().createStatement();
        st.executeUpdate(sql);
        st.close();
    }

    /**
     * Reads HomeActivity's private OptionMenu by reflection. Returns the drawable resource the
     * item's icon was created from, so a test can tell which icon is showing.
     */
    private static int icon(Fixture app, int item) {
        Menu menu = ReflectionHelpers.getField(app.home, "OptionMenu");
        return shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void queuedCashCollectionReachesTheServer() throws Exception {
        Fixture app = Fixture.signedIn();
        ServerTasks.startServer();
        int ref = cashCollection(250);
        // 0 means queued and not yet sent.
        assertEquals(0, (int) db().isTransferStatus("KSLINES", ref));

        startService(app);
        TransferService.syncOnce(app.home);

        // 3 marks a document the server has stored.
        assertEquals(3, (int) db().isTransferStatus("KSLINES", ref));
        // The server's next refs: KSLINES 2, its customer line 13 and payment line 13 point to it.
        assertEquals("2 250.0 3;", server("SELECT LOGICALREF, AMOUNT, CLIENTREF FROM LG_001_01_KSLINES WHERE FICHENO = 'NTH0000001'"));
        // Columns are ref, SOURCEFREF, AMOUNT and SIGN. The line points at the server's KSLINES
        // ref 2, not at the device's own ref.
        assertEquals("13 2 250.0 1;", server("SELECT LOGICALREF, SOURCEFREF, AMOUNT, SIGN FROM LG_001_01_CLFLINE WHERE MODULENR = 10 AND CLIENTREF = 3"));
        assertEquals("13 2 250.0;", server("SELECT LOGICALREF, FICHEREF, TOTAL FROM LG_001_01_PAYTRANS WHERE MODULENR = 10 AND CARDREF = 3"));
    }

    @Test
    public void manualCollectionWaitsForAllSendAndForTheServer() throws Exception {
        Fixture app = Fixture.signedIn();
        ServerTasks.startServer();
        // With this send type, cashCollection queues the document as -1, so the pass below must
        // not send it.
        db().execSQL("UPDATE BS_DEFINITION SET SENDTYPE=1");
        int ref = cashCollection(100);
        startService(app);
        TransferService.syncOnce(app.home);
        Fixture.idle();
        // Still held. The white online icon is the one shown while the server answers, as the
        // red-then-white change below confirms.
        assertEquals(-1, (int) db().isTransferStatus("KSLINES", ref));
        assertEquals(R.drawable.online_white_32, icon(app, R.id.onlineCheck));

        // allSend moves held documents back to 0. The server is stopped first, so the next pass
        // has them queued but cannot send them.
        shadowOf(app.home).clickMenuItem(R.id.allSend);
        assertEquals("Aktarılmamış iletilecek.", toast());
        ErpServer.stop();
        TransferService.syncOnce(app.home);
        Fixture.idle();
        // Requeued but unsent: the global online flag is false and the icon turns red.
        assertEquals(0, (int) db().isTransferStatus("KSLINES", ref));
        assertFalse(TransferService.global.getOnline());
        assertEquals(R.drawable.online_red_32, icon(app, R.id.onlineCheck));

        // With the server back, the same queued document is sent on the next pass and the icon
        // turns white again.
        ServerTasks.startServer();
        TransferService.syncOnce(app.home);
        Fixture.idle();
        assertEquals(3, (int) db().isTransferStatus("KSLINES", ref));
        assertEquals(R.drawable.online_white_32, icon(app, R.id.onlineCheck));
    }

    @Test
    public void refusedOrUnreadableDocumentsAreMarked() throws Exception {
        Fixture app = Fixture.signedIn();
        ServerTasks.startServer();
        // The server cannot store a text amount: it refuses the whole document.
        int refused = cashCollection("yüz");
        // A queue entry for an ORFICHE ref that has no local document.
        db().insertTransfer(99, "ORFICHE", 0);
        startService(app);
        TransferService.syncOnce(app.home);

        // 1 marks a refused document. The server keeps only the one KSLINES row it had and no
        // customer line, so none of the three rows was stored.
        assertEquals(1, (int) db().isTransferStatus("KSLINES", refused));
        assertEquals("1;", server("SELECT COUNT(*) FROM LG_001_01_KSLINES"));
        assertEquals("0;", server("SELECT COUNT(*) FROM LG_001_01_CLFLINE WHERE CLIENTREF = 3 AND MODULENR = 10"));
        // An order that is no longer on the device.
        assertEquals(2, (int) db().isTransferStatus("ORFICHE", 99));
    }

    @Test
    public void allTotalFillsTheLocalTotalsFromTheServer() throws Exception {
        Fixture app = Fixture.signedIn();
        ServerTasks.startServer();
        // The first pass runs the service's start-up work. The totals are then cleared, so the
        // asserted values can only come from the pull that the menu item asks for.
        startService(app);
        TransferService.syncOnce(app.home);
        db().execSQL("DELETE FROM GNTOTST");
        db().execSQL("UPDATE GNTOTCL SET DEBIT = 0, CREDIT = 0");

        shadowOf(app.home).clickMenuItem(R.id.alltotal);
        // Only the request is made here; the next pass does the pulling.
        assertEquals("Birazdan toplamlar çekilecek !.. ", toast());
        TransferService.syncOnce(app.home);

        // Doubles are compared with a 1e-9 tolerance.
        assertEquals(28, (int) db().getIntValue("GNTOTST", "COUNT(*)", "", null));
        assertEquals(134, db().getDoubleValue("GNTOTST", "ONHAND", "STOCKREF=1 AND INVENNO=-1", null), 1e-9);
        assertEquals(14, (int) db().getIntValue("GNTOTCL", "COUNT(*)", "", null));
        assertEquals(3918.72, db().getDoubleValue("GNTOTCL", "DEBIT", "CARDREF=1 AND TOTTYP=1 AND BRANCH=0", null), 1e-9);
        assertEquals(1000, db().getDoubleValue("GNTOTCL", "CREDIT", "CARDREF=1 AND TOTTYP=1 AND BRANCH=0", null), 1e-9);
        // An empty BS_TOTALGET shows that the pass consumed the request.
        assertEquals(0, (int) db().getIntValue("BS_TOTALGET", "COUNT(*)", "", null));
    }

    @Test
    public void fullPullReplacesTheMasterDataAndAsksForLogin() throws Exception {
        final Fixture app = Fixture.signedIn();
        ServerTasks.startServer();
        // Server-side changes the pull must bring: a renamed customer, a deleted customer, a new
        // item, and a FULLGET flag for this device's id.
        serverUpdate("UPDATE LG_001_CLCARD SET DEFINITION_ = 'Yıldız Market A.Ş.' WHERE LOGICALREF = 1");
        serverUpdate("DELETE FROM LG_001_CLCARD WHERE LOGICALREF = 6");
        serverUpdate("INSERT INTO LG_001_ITEMS (LOGICALREF, CODE, NAME, UNITSETREF) VALUES (11, 'M.011', 'Yeşil Çay 500 g', 1)");
        serverUpdate("INSERT INTO BS_TERMINALS (MACHINEID, FULLGET) VALUES ('demo-device', 1)");
        // The last cash receipt number the device gave.
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE = 'NTH0000007' WHERE MESSAGE_NUM = 113");
        // What the home screen shows whenever the progress changes.
        final List<String> shown = new ArrayList<String>();
        // Each MY_BAR_ACTION broadcast records the message text plus the rate while the progress
        // bar is visible, or "-" once it is hidden.
        app.home.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                View bar = app.home.findViewById(R.id.progressBar1);
                shown.add(((TextView) app.home.findViewById(R.id.textViewMsg)).getText() + " "
                        + (bar.getVisibility() == View.VISIBLE ? ((TextView) app.home.findViewById(R.id.tvDownRate)).getText() : "-"));
            }
        }, new IntentFilter("MY_BAR_ACTION"), Context.RECEIVER_NOT_EXPORTED);

        startService(app);
        TransferService.syncOnce(app.home);
        Fixture.idle();

        // A halfway report, then 100 as the last report with the bar visible, then a final one
        // with the bar hidden.
        assertTrue(shown.contains("Ful çekim yapılıyor % 50"));
        assertEquals("Ful çekim yapılıyor % 100", shown.get(shown.size() - 2));
        assertEquals("Ful çekim yapılıyor -", shown.get(shown.size() - 1));
        // The message is cleared after the pull.
        assertEquals("", ((TextView) app.home.findViewById(R.id.textViewMsg)).getText().toString());
        // The static FullCekimyapilior is false once the pass is over.
        assertFalse(TransferService.FullCekimyapilior);
        assertEquals("Yıldız Market A.Ş.", db().getStringValue("CLCARD", "DEFINITION_", "LOGICALREF=1", null));
        // The local customers match the server after ref 6 was deleted there.
        assertEquals(5, (int) db().getIntValue("CLCARD", "COUNT(*)", "", null));
        assertEquals("Yeşil Çay 500 g", db().getStringValue("ITEMS", "NAME", "LOGICALREF=11", null));
        // NAME2, not set in the server insert, reads back as "".
        assertEquals("", db().getStringValue("ITEMS", "NAME2", "LOGICALREF=11", null));
        // The pass resets the server's FULLGET flag for the device.
        assertEquals("0;", server("SELECT FULLGET FROM BS_TERMINALS"));
        // The work value set before the pull survives it.
        assertEquals("NTH0000007", db().getWorkValue(113));

        // After a full pull, opening customers shows the login dialog. Logging in sets the user id
        // and clears the local FullGet flag.
        app.home.customersBtn(null);
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.txtUname));
        app.login("DEMO", "DEMO");
        assertEquals(1, HomeActivity.userInfo.Id);
        assertFalse(db().getFullGet());
    }

    @Test
    public void shortMessageReachesShortActivity() throws Exception {
        Fixture app = Fixture.signedIn();
        ServerTasks.startServer();
        serverUpdate("INSERT INTO BS_SHORTMESSAGE (MACHINEID, DATE_, MESSAGE) VALUES ('demo-device', '2025-06-02 09:30:00', 'Yarın depo sayımı var.')");
        // A message for another MACHINEID, which must not reach this device.
        serverUpdate("INSERT INTO BS_SHORTMESSAGE (MACHINEID, MESSAGE) VALUES ('other-device', 'Başka cihaza')");
        startService(app);
        TransferService.syncOnce(app.home);
        Fixture.idle();
        // Red means the message has not been read.
        assertEquals(R.drawable.sms_red_32, icon(app, R.id.shortMessage));

        // Opening the messages turns the icon white and starts ShortActivity.
        shadowOf(app.home).clickMenuItem(R.id.shortMessage);
        Fixture.idle();
        assertEquals(R.drawable.sms_white_32, icon(app, R.id.shortMessage));
        ShortActivity messages = Robolectric.buildActivity(ShortActivity.class, app.nextStarted()).setup().get();
        ListView list = messages.findViewById(R.id.lvShortMessage);
        // Only the message for this device is listed.
        assertEquals(1, list.getAdapter().getCount());
        Map<?, ?> message = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("Yarın depo sayımı var.", message.get("MESSAGE"));
        // The server's date is shown as dd/MM/yyyy HH:mm:ss.
        assertEquals("02/06/2025 09:30:00", message.get("DATE_"));
    }
}
