/*
 * Exercises the item list screen: browsing with prices and stock, search, sort and the filter
 * dialogs, the online stock refresh, multi-select in document mode, paging on scroll, and the
 * price dialog with its rights checks. Screens are opened either by tapping the home grid's menu
 * icon or from an intent carrying document extras, and are built with Robolectric. The static
 * helpers read the list's adapter rather than laid-out rows and drive spinners and dialogs. The
 * document screen tests reuse them too.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.dialog;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.MenuClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import server.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class MaterialsActivityTest {

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    @Test
    public void browseListsItemsWithPricesAndStockUnderSearchFiltersAndSort() {
        MaterialsActivity items = openFromMenu(Fixture.signedIn(), 2);
        assertEquals(12, codes(items).size());
        // The row index comes from codes, so this check holds whatever the current sort. The row
        // text joins the code, price and stock views with single spaces.
        assertEquals("M.001 198.00 TL Stok: 134.00 ADET", row(items, codes(items).indexOf("M.001")));

        SearchView search = (SearchView) shadowOf(items).getOptionsMenu().findItem(R.id.ara).getActionView();
        search.setQuery("deterjan", true);
        // No item code contains the query, so the two hits match on another field. They come in
        // the list's default order, T.002 before T.001.
        assertEquals(Arrays.asList("T.002", "T.001"), codes(items));
        // An empty query brings back the full list, so the sort and filters below start from all
        // items.
        search.setQuery("", true);

        // With sorting by code, the filtered results come out as T.001, T.002, T.003.
        select((Spinner) shadowOf(items).getOptionsMenu().findItem(R.id.menu_spinner1).getActionView(), "Kod");
        AlertDialog filter = openFilter(items);
        select(all(filter.getWindow().getDecorView(), Spinner.class).get(0), "TEMIZLIK");
        apply(filter);
        assertEquals(Arrays.asList("T.001", "T.002", "T.003"), codes(items));

        filter = openFilter(items);
        select(all(filter.getWindow().getDecorView(), Spinner.class).get(1), "DETERJAN");
        // The first button opens a second dialog for a feature and its value. It is applied first
        // and the group dialog after it, and with DETERJAN plus RENK/BEYAZ only T.002 is left.
        all(filter.getWindow().getDecorView(), Button.class).get(0).performClick();
        AlertDialog feature = (AlertDialog) dialog();
        select(all(feature.getWindow().getDecorView(), Spinner.class).get(0), "RENK");
        select(all(feature.getWindow().getDecorView(), Spinner.class).get(1), "BEYAZ");
        apply(feature);
        apply(filter);
        assertEquals(Arrays.asList("T.002"), codes(items));
    }

    @Test
    public void refreshPullsTheStockTotalsWhenOnline() throws Exception {
        Fixture f = Fixture.signedIn();
        final MaterialsActivity items = openFromMenu(f, 2);
        // With the global transfer service forced offline, the refresh stops at the offline toast.
        TransferService.global.setOnline(false);
        items.findViewById(R.id.btnMaterialRefresh).performClick();
        assertEquals("Cihaz Çevrimdışı", toast());

        ServerTasks.startServer();
        // checkOnline must report true here, or the second refresh would stop at the offline check
        // again.
        assertTrue(TransferService.checkOnline());
        // The extra server line moves 4 units of stock reference 1, so once the totals are pulled
        // M.001's stock drops from 134.00 to 130.00.
        ErpServer.database().createStatement().execute("INSERT INTO LG_001_01_STLINE (LOGICALREF, STOCKREF, TRCODE, IOCODE, "
                + "LINETYPE, SOURCEINDEX, AMOUNT, UINFO1, UINFO2) VALUES (9901, 1, 8, 4, 0, 0, 4, 1, 1)");
        items.findViewById(R.id.btnMaterialRefresh).performClick();
        ServerTasks.await(new ServerTasks.Condition() {
            public boolean holds() {
                return "Toplamlar güncellendi ...".equals(toast());
            }
        });
        assertEquals("M.001 198.00 TL Stok: 130.00 ADET", row(items, codes(items).indexOf("M.001")));
    }

    @Test
    public void documentModeOpensLineEntryAndAddsTheCheckedItemsAtOnce() {
        Fixture.signedIn();
        // These are the extras a document screen passes: header and line reference, document table
        // and payment plan id. Together they put the list in document mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialsActivity.class).putExtra("grpCode", "")
                .putExtra("FicheReference", 1).putExtra("LineReference", 0).putExtra("DOC", "ORFICHE").putExtra("BelgeOdemeId", 2);
        MaterialsActivity items = Robolectric.buildActivity(MaterialsActivity.class, intent).setup().get();
        ListView list = items.findViewById(R.id.list);
        List<String> codes = codes(items);
        // In document mode rows are coloured: M.007 gets the highlight colour and M.002 stays
        // transparent.
        assertEquals(Color.rgb(204, 255, 121), background(list, codes.indexOf("M.007")));
        assertEquals(Color.TRANSPARENT, background(list, codes.indexOf("M.002")));

        // A plain tap opens line entry for that one item, carrying its reference (2 for M.002) and
        // the document's reference and type.
        list.performItemClick(null, codes.indexOf("M.002"), 0);
        Intent lineEntry = shadowOf(items).getNextStartedActivity();
        assertEquals(LinesEntryActivity.class.getName(), lineEntry.getComponent().getClassName());
        assertEquals(2, lineEntry.getIntExtra("ITEMSREF", 0));
        assertEquals(1, lineEntry.getIntExtra("FicheReference", 0));
        assertEquals("ORFICHE", lineEntry.getStringExtra("DOC"));

        // A long tap turns on multi-select, which shows the take-over button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(View.VISIBLE, items.findViewById(R.id.btnSelected).getVisibility());
        // Rows are built fresh from the adapter with no recycled view. The taps act on the item
        // behind each row, and the take-over button later collects the checked ones.
        View coffee = list.getAdapter().getView(codes.indexOf("M.002"), null, list);
        coffee.findViewById(R.id.chSelect).performClick();
        coffee.findViewById(R.id.btAdd).performClick();
        coffee.findViewById(R.id.btAdd).performClick();
        list.getAdapter().getView(codes.indexOf("T.003"), null, list).findViewById(R.id.chSelect).performClick();
        items.findViewById(R.id.btnSelected).performClick();
        assertTrue(items.isFinishing());
        assertEquals("3:10:1.0;4:2:2.0", db().getStringValue("ORFLINE", "LINENO_ || ':' || STOCKREF || ':' || AMOUNT",
                "ORDFICHEREF=1 AND LINENO_>2 AND PRICE>0 AND TOTAL=AMOUNT*PRICE ORDER BY LINENO_", null));
    }

    static int background(ListView list, int position) {
        // The cast expects every row background to be a ColorDrawable.
        return ((android.graphics.drawable.ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Fixture f = Fixture.signedIn();
        // A recursive CTE adds items Z.1 to Z.150, making 162 in all. Only the first page of 150
        // is shown at first.
        db().execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 150) "
                + "INSERT INTO ITEMS (CODE, NAME) SELECT 'Z.' || i, 'Zz ' || (1000 + i) FROM n");
        final MaterialsActivity items = openFromMenu(f, 2);
        assertEquals(150, codes(items).size());
        select((Spinner) shadowOf(items).getOptionsMenu().findItem(R.id.menu_spinner1).getActionView(), "Kod");
        // Calls the scroll callback directly. The first visible row 140 plus 11 visible reaches
        // the total of 151 (150 rows plus the footer), the point at which the next page is
        // fetched.
        items.onScroll((ListView) items.findViewById(R.id.list), 140, 11, 151);
        ServerTasks.await(new ServerTasks.Condition() {
            public boolean holds() {
                return codes(items).size() > 150;
            }
        });
        // A set of the codes has 162 members, so the second page adds the last 12 items without
        // repeating any from the first.
        assertEquals(162, new HashSet<String>(codes(items)).size());
        // Under code sort the codes compare as text, so Z.99 sorts after Z.150 and is last, at
        // index 161.
        assertEquals("Z.99", codes(items).get(161));
    }

    @Test
    public void priceDialogShowsDefinedAndLastPrices() throws Exception {
        Fixture f = Fixture.signedIn();
        ServerTasks.startServer();
        final MaterialsActivity items = openFromMenu(f, 2);
        ((SearchView) shadowOf(items).getOptionsMenu().findItem(R.id.ara).getActionView()).setQuery("M.002", true);
        // Lets the search's filtering finish before the first visible row is read with
        // getChildAt(0).
        Fixture.idle();
        View row = ((ListView) items.findViewById(R.id.list)).getChildAt(0);

        row.findViewById(R.id.priceView).performClick();
        Dialog prices = dialog();
        select((Spinner) prices.findViewById(R.id.spFiyatTuru), "Tanımlı Satış Fiyatları");
        select((Spinner) prices.findViewById(R.id.spSonHareketTuru), "Son Satış Fiyatı");
        select((Spinner) prices.findViewById(R.id.spMusteriVeyaTumu), "Tüm Müşteriler");
        prices.findViewById(R.id.btnFiyatSorgula).performClick();
        final TableLayout table = prices.findViewById(R.id.FiyatSonuc);
        // The defined-price query for M.002 lists three price rows. Row 0 is left out of the
        // checks, and rows 1 and 3 are compared cell by cell.
        assertEquals("3 tane satır listelendi", toast());
        assertEquals("1|PESIN |75.0 |Hariç |ADET | | |1 |5 | |", cells(table, 1));
        assertEquals("3| |82.5 |Hariç |ADET | | |0 |7 | |", cells(table, 3));

        prices.findViewById(R.id.btnSonHareket).performClick();
        ServerTasks.await(new ServerTasks.Condition() {
            public boolean holds() {
                // The last-movement query is answered in the background. It replaces the table
                // with a header row and one data row.
                return table.getChildCount() == 2 && cells(table, 0).startsWith("Key |Tarih");
            }
        });
        assertTrue(cells(table, 1).endsWith("|78.75 |78.75 |HARIC |ADET |Demir Gıda San. ve Tic. A.Ş. |1 |"));
        prices.findViewById(R.id.btnClose).performClick();
    }

    @Test
    public void pricesNeedTheirListingRights() {
        Fixture f = Fixture.signedIn();
        // Without user rights 48 and 50, both the defined-price and the last-movement query are
        // refused with the same toast.
        db().execSQL("DELETE FROM BS_USERRIGHTS WHERE RIGHTNO IN (48, 50)");
        MaterialsActivity items = openFromMenu(f, 2);
        ((ListView) items.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.priceView).performClick();
        Dialog prices = dialog();
        select((Spinner) prices.findViewById(R.id.spFiyatTuru), "Tanımlı Satış Fiyatları");
        select((Spinner) prices.findViewById(R.id.spSonHareketTuru), "Son Satış Fiyatı");
        prices.findViewById(R.id.btnFiyatSorgula).performClick();
        assertEquals("Listeleme yetkisiniz bulunmamaktadır !..  ", toast());
        prices.findViewById(R.id.btnSonHareket).performClick();
        assertEquals("Listeleme yetkisiniz bulunmamaktadır !..  ", toast());
        // Neither refused query adds a row to the table.
        assertEquals(0, ((TableLayout) prices.findViewById(R.id.FiyatSonuc)).getChildCount());
    }

    /**
     * The texts of the table row's cells, each followed by "|".
     */
    static String cells(TableLayout table, int index) {
        StringBuilder s = new StringBuilder();
        TableRow row = (TableRow) table.getChildAt(index);
        // Every child of the row is cast to TextView. Each cell, the last included, is followed by
        // the separator, as in "1|PESIN |...| |".
        for (int j = 0; j < row.getChildCount(); j++)
            s.append(((TextView) row.getChildAt(j)).getText()).append("|");
        return s.toString();
    }

    static AlertDialog openFilter(MaterialsActivity items) {
        shadowOf(items).clickMenuItem(R.id.mnFilter);
        return (AlertDialog) dialog();
    }

    static void apply(AlertDialog dialog) {
        // Taps the positive button, then idles so the list is reloaded before the caller reads it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();
    }

    static List<String> codes(MaterialsActivity items) {
        ListView list = items.findViewById(R.id.list);
        List<String> codes = new ArrayList<>();
        // Footer rows are left out of the count, so each item read can be cast to ItemsInfo.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            codes.add(((com.evrono.commerce.Class.ItemsInfo) list.getAdapter().getItem(i)).code);
        return codes;
    }

    /**
     * The code, price and stock texts of the row at position.
     */
    static String row(MaterialsActivity items, int position) {
        ListView list = items.findViewById(R.id.list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.Definition_)).getText() + " " + ((TextView) row.findViewById(R.id.tvPrice)).getText()
                + " " + ((TextView) row.findViewById(R.id.detail)).getText();
    }

    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches the entry's toString exactly, and the first match wins.
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                // The platform reports a selection at the next layout; the dialogs here are not
                // laid out, so the listener is told as the platform would tell it.
                spinner.setSelection(i);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), i, i);
                return;
            }
        }
        // A text not in the spinner fails the test rather than leaving the old selection in place.
        throw new AssertionError(text + " not in spinner");
    }

    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Walks the tree depth first, the view before its children, so indexes such as get(0)
        // follow layout order. The root itself is included when it matches.
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    static MaterialsActivity openFromMenu(Fixture f, int menuId) {
        return Robolectric.buildActivity(MaterialsActivity.class, menu(f, menuId)).setup().get();
    }

    /**
     * Taps the home screen's menu icon and returns the screen it starts.
     */
    static Intent menu(Fixture f, int menuId) {
        GridView grid = f.home.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuClass) grid.getAdapter().getItem(i)).getId() == menuId) {
                // The click carries the menu id as the item id. Only the first matching entry is
                // clicked, and an id not in the grid clicks nothing.
                grid.performItemClick(grid.getChildAt(i), i, menuId);
                break;
            }
        }
        Fixture.idle();
        // After idling, the intent the click started is returned; openFromMenu builds the screen
        // from it.
        return f.nextStarted();
    }
}
