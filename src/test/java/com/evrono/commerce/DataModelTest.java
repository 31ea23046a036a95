package com.evrono.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.Kart;
import com.evrono.commerce.Class.speCodes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The card lists over the demo database, as the screens join them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataModelTest {

    private final DataBaseAdapter db = TransferService.databaseadapter;

    @Before
    public void copyDatabase() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "MobileSales");
        dir.mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Evrono_003_01.zip");
             OutputStream out = new FileOutputStream(new File(dir, "Evrono.Mobile.db"))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        db.reOpen();
    }

    // OrderEnterActivity stores the chosen warehouse as its number (SOURCEINDEX) and preselects the
    // spinner entry whose text is getSourceName(SOURCEINDEX).NAME.
    @Test
    public void warehouseEntryComesBackFromItsNumber() throws Exception {
        List<String> names = new ArrayList<String>();
        for (Kart kart : db.getCard(Global.sec.ambar, 1)) {
            JSONObject branch = db.getBranchFromSource(kart.getID());
            int nr = (Integer) branch.get("NR");
            assertEquals(kart.toString(), db.getSourceName(nr).get("NAME"));
            assertEquals(branch.get("DIVISNR"), db.getBranchFromNr(nr).get("DIVISNR"));
            names.add(kart.toString());
        }
        assertEquals("[Merkez Ambar, Depo 2]", names.toString());
    }

    // RouteActivity selects the first route whose text starts with today's day name: on Sunday
    // "PAZAR" must not pick the Monday route ("PAZARTESİ ...").
    @Test
    public void eachDayFindsItsOwnRoute() {
        String[] days = {"PAZARTESİ", "SALI", "ÇARŞAMBA", "PERŞEMBE", "CUMA", "CUMARTESİ", "PAZAR"};
        List<Kart> routes = db.getRoute(1, null);
        for (String day : days) {
            Kart found = null;
            for (Kart route : routes) {
                if (route.toString().startsWith(day)) {
                    found = route;
                    break;
                }
            }
            assertNotNull(day, found);
            assertEquals(day + " ROTASI", found.toString());
        }
    }

    // CustomerInfoActivity filters balances by the text of getDiv before the comma ("Tümü" = all)
    // and the statement by the getReptDiv text as it is ("-1" = all); the filter spinners start on
    // their "any" entry.
    @Test
    public void filterListsStartWithTheirAnyEntry() {
        List<String> div = db.getDiv();
        assertEquals("[Tümü, 0,Merkez, 1,Ankara Şube]", div.toString());
        assertEquals(3276.0, db.getDoubleValue("GNTOTCL", "SUM(DEBIT)", "CARDREF=2 AND TOTTYP=1 AND BRANCH=" + div.get(2).split(",")[0], null), 0.001);
        assertEquals("[-1, 0, 1]", db.getReptDiv().toString());
        assertEquals("[Tümü, GIDA, ICECEK, TEMIZLIK]", db.getCodes(speCodes.eItem, "GrpCode", null).toString());
        assertEquals("[Tümü, ANK, BRS, IST, IZM]", db.getCodes(speCodes.eCustomer, "SpeCode", (byte) 2).toString());
        assertEquals(0, db.getCharCode().get(0).getID());
    }
}
