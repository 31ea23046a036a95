/*
 * Robolectric tests of the route screen, opened from the signed-in home screen's menu grid. Each
 * test starts a visit on a customer row, then checks the visit row written to the local database
 * and the tab the screen shows. One test places the emulated GPS position a set distance from a
 * customer to exercise the distance check. Another picks a customer through the customer list's
 * activity result to make an out-of-route visit.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.dialog;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.MenuClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class RouteActivityTest {

    /** The route screen as the home screen's "Rut İşlemleri" icon (menu 50) opens it. */
    private static RouteActivity open(Fixture f) {
        // Clicks every grid entry whose menu id is 50, passing 50 as the item id; the home screen
        // then starts the route screen, and the fixture hands back that intent.
        GridView grid = f.home.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((MenuClass) grid.getAdapter().getItem(i)).getId() == 50)
                grid.performItemClick(grid.getChildAt(i), i, 50);
        // Lets the click's posted work run before the started intent is read.
        Fixture.idle();
        // Builds from the intent the home screen just started, then idles again so work posted
        // during setup finishes before views are read.
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, f.nextStarted()).setup().get();
        Fixture.idle();
        return route;
    }

    private static TableRow row(RouteActivity route, int row) {
        // The table has one more row than the route has customers, as the first test checks, and
        // the tests read customers from index 1.
        return (TableRow) ((TableLayout) route.findViewById(R.id.roueteClcardList)).getChildAt(row);
    }

    private static int ref(TableRow row) {
        // The fourth cell holds the customer's LOGICALREF with padding around it, hence the trim;
        // a non-number there throws NumberFormatException.
        return Integer.parseInt(((TextView) row.getChildAt(3)).getText().toString().trim());
    }

    private static int tab(RouteActivity route) {
        // Tab 0 is the customer list and tab 1 the visit form, as the tests see when a visit
        // starts and ends.
        return ((TabHost) route.findViewById(R.id.tabhost)).getCurrentTab();
    }

    /** Taps the row and confirms "Ziyareti Başlat". */
    private static void start(TableRow row) {
        // Tapping the row opens a confirm dialog; its positive button starts the visit, and idling
        // runs what that click posts.
        row.performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();
    }

    /** The device's GPS fix, metres north of the customer's stored position. */
    private static void standNear(int clientref, double metresNorth) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Grants the fine location permission and enables the GPS provider so the screen can read
        // the position set below.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Takes one degree of latitude as 111000 m, so 200 m north adds 200 / 111000 ≈ 0.0018
        // degrees to the stored latitude.
        fix.setLatitude(Double.parseDouble(db().getStringValue("CLCARD", "LATITUTE", "LOGICALREF=" + clientref, null)) + metresNorth / 111000);
        // Copies the longitude unchanged, so the offset is purely north-south.
        fix.setLongitude(Double.parseDouble(db().getStringValue("CLCARD", "LONGITUDE", "LOGICALREF=" + clientref, null)));
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void aRouteVisitIsSavedAndQueued() {
        Fixture f = Fixture.signedIn();
        RouteActivity route = open(f);

        int routeRef = route.routeId;
        // The route shown is the one whose name starts with the screen's day name.
        assertTrue(db().getStringValue("ROUTE", "DEFINITION_", "LOGICALREF=" + routeRef, null).startsWith(route.getDayName()));
        int customers = db().getIntValue("ROUTETRS", "COUNT(*)", "ROUTEREF=" + routeRef, null);
        // Expects one table row per route customer plus one.
        assertEquals(customers + 1, ((TableLayout) route.findViewById(R.id.roueteClcardList)).getChildCount());

        int clientref = ref(row(route, 1));
        start(row(route, 1));
        assertEquals(1, tab(route));
        assertTrue(((TextView) route.findViewById(R.id.tvClName)).getText().toString()
                .startsWith(db().getStringValue("CLCARD", "DEFINITION_", "LOGICALREF=" + clientref, null)));
        ((EditText) route.findViewById(R.id.etVisitContent)).setText("Yeni ürünler tanıtıldı");
        route.findViewById(R.id.btVisitFinish).performClick();

        assertEquals(0, tab(route));
        int visit = db().getIntValue("BSVISIT", "LOGICALREF", "CLIENTREF=? AND ROUTEREF=? AND NONVISIT=0",
                new String[]{String.valueOf(clientref), String.valueOf(routeRef)});
        assertTrue(visit > 0);
        assertEquals("Yeni ürünler tanıtıldı", db().getStringValue("BSVISIT", "VISITCONTENT", "LOGICALREF=" + visit, null));
        // The saved visit has transfer status 0, which is what this test's name calls queued.
        assertEquals(Integer.valueOf(0), db().isTransferStatus("BSVISIT", visit));
        // The row's first cell turns yellow once its visit is saved.
        assertEquals(Color.YELLOW, ((ColorDrawable) row(route, 1).getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void withTheGpsCheckOnlyANearPositionStartsTheVisit() {
        Fixture f = Fixture.signedIn();
        // Setting message 33 to 'EVET' turns on the distance check this test is about.
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='EVET' WHERE MESSAGE_NUM=33");
        RouteActivity route = open(f);
        int clientref = ref(row(route, 1));

        standNear(clientref, 200);
        start(row(route, 1));
        // At 200 m the position is past the 15 m limit named in the message, so the visit is
        // refused and the list tab stays.
        assertEquals("Kapsam alanı dışındasınız ! (En az 15 Metre)", toast());
        assertEquals(0, tab(route));

        // At 5 m the position is inside 15 m, so the same row now starts the visit.
        standNear(clientref, 5);
        start(row(route, 1));
        assertEquals(1, tab(route));
        assertTrue(route.getActionBar().getTitle().toString().startsWith("Rut İşlemleri ["));
    }

    @Test
    public void anOutOfRouteVisitPicksACustomerFromTheList() {
        Fixture f = Fixture.signedIn();
        RouteActivity route = open(f);

        // This button opens the customer list for a result, with SelectFor set to true.
        route.findViewById(R.id.your_button_id).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(route).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra("SelectFor", false));
        CustomersActivity customers = Robolectric.buildActivity(CustomersActivity.class, pick.intent).setup().get();
        ((ListView) customers.findViewById(R.id.list)).performItemClick(null, 4, 4);
        assertTrue(customers.isFinishing());
        // Hands the picker's result code and intent back to the route screen, which opens the
        // visit form for that customer.
        shadowOf(route).receiveResult(pick.intent, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());

        assertEquals(1, tab(route));
        assertEquals("Yıldız Market Ltd. Şti.", ((TextView) route.findViewById(R.id.tvClName)).getText().toString());
        route.findViewById(R.id.btVisitFinish).performClick();
        // Finishing a visit started this way saves it with NONVISIT=1.
        assertEquals(1, (int) db().getIntValue("BSVISIT", "COUNT(*)", "CLIENTREF=1 AND NONVISIT=1", null));
        assertEquals(Activity.RESULT_OK, shadowOf(customers).getResultCode());
    }
}
