/*
 * Exercises HomeActivity from a fresh device onward: the first start that copies the database and
 * menu file, login, the icon grid and its submenus, adding icons and dragging them out, bulk send,
 * rights-guarded menu items, the back button and the salesman check. gridIds reads menu ids in the
 * grid adapter's order, and ids does the same for IconClass's stored list. clickGrid clicks an
 * icon by its menu id, so tests name icons by id, not position. Every test begins with
 * Fixture.start or signedIn, which reset the static user and database state.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.dialog;
import static com.evrono.commerce.Fixture.find;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.Environment;
import android.view.DragEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrono.commerce.Class.IconClass;
import com.evrono.commerce.Class.MenuClass;
import com.evrono.commerce.Class.MyGridView;
import com.evrono.commerce.Class.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void newDeviceCopiesTheDatabaseAndAsksForLogin() throws Exception {
        Fixture f = Fixture.start();

        // Once storage permission is granted, the first start copies the database into MobileSales
        // on external storage, shows the demo credentials as a toast and queues a TransferService
        // start. It also writes Menu.xml, whose default icons are the ten ids checked below.
        assertEquals("Kullanıcı: DEMO\r\nŞifre    : DEMO", toast());
        assertTrue(mobileSales("Evrono.Mobile.db").isFile());
        assertEquals(TransferService.class.getName(),
                shadowOf(f.home.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(new String(Files.readAllBytes(mobileSales("Menu.xml").toPath()), "UTF-8").contains("<Item Id=\"16\""));
        assertEquals(Arrays.asList(1, 2, 8, 16, 26, 50, 51, 52, 53, 64), gridIds(f.home));
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.txtUname) != null);
    }

    @Test
    public void loginChecksThePasswordAndShowsTheFirm() {
        Fixture f = Fixture.start();

        // A wrong password keeps the same dialog showing; the correct one closes it, sets user Id
        // 1 and puts the firm code and name in the action bar.
        f.login("DEMO", "YANLIS");
        assertEquals("Kullanıcı geçersiz", toast());
        assertTrue(dialog().isShowing());

        f.login("DEMO", "DEMO");
        assertFalse(dialog().isShowing());
        assertEquals(1, HomeActivity.userInfo.Id);
        assertEquals("(001) EVRONO DEMO A.Ş.", f.home.getActionBar().getTitle().toString());
    }

    @Test
    public void gridItemWithSubmenuOpensMenuView() {
        Fixture f = Fixture.signedIn();

        // Icon 16 has a submenu, so the click opens an AlertDialog holding a MyGridView with five
        // entries instead of starting a screen.
        clickGrid(f.home, 16);

        AlertDialog menuView = (AlertDialog) dialog();
        assertTrue(menuView.isShowing());
        GridView subMenu = find(menuView.getWindow().getDecorView(), MyGridView.class);
        assertEquals(5, subMenu.getAdapter().getCount());
        assertEquals("Satış Siparişi", ((MenuClass) subMenu.getAdapter().getItem(0)).getExplain());
    }

    @Test
    public void iconAddDialogWritesTheCheckedMenus() {
        Fixture f = Fixture.signedIn();

        f.home.btnIconAdd(null);
        AlertDialog add = (AlertDialog) dialog();
        TableLayout table = find(add.getWindow().getDecorView(), TableLayout.class);
        // Each table row holds a CheckBox in cell 0 and the menu id as text in cell 1; only 17 and
        // 53 are left checked.
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            String id = ((TextView) row.getChildAt(1)).getText().toString();
            ((CheckBox) row.getChildAt(0)).setChecked(id.equals("17") || id.equals("53"));
        }
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();

        assertEquals(Arrays.asList(17, 53), gridIds(f.home));
        // A new IconClass reads the stored menu list, which shows the positive button persisted
        // the choice as well as refilling the grid.
        assertEquals(Arrays.asList(17, 53), ids(new IconClass().getXmlList()));
    }

    @Test
    public void iconDroppedOnTheDeleteIconLeavesTheMenu() {
        Fixture f = Fixture.signedIn();

        GridView grid = f.home.findViewById(R.id.gridview);
        int position = gridIds(f.home).indexOf(8);
        // The long click must return true to start the drag. The drop is then built by hand, with
        // menu id 8 as plain-text clip data, and dispatched to the delete icon.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 8));
        ClipData drag = new ClipData("8", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item("8"));
        f.home.findViewById(R.id.ivIconDel).dispatchDragEvent(
                DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(drag).setClipDescription(drag.getDescription()).build());
        Fixture.idle();

        assertFalse(gridIds(f.home).contains(8));
        assertFalse(ids(new IconClass().getXmlList()).contains(8));
        // Ten default icons less the dropped one leave nine, and the stored list loses id 8 too.
        assertEquals(9, gridIds(f.home).size());
    }

    @Test
    public void allSendQueuesWaitingDocumentsOnlyInManualMode() {
        Fixture f = Fixture.signedIn();
        // insertTransfer queues document 7 of ORFICHE with status -1. Under the default send type,
        // allSend only shows a toast and leaves it at -1; after SENDTYPE=1 it resets the status to
        // 0.
        db().insertTransfer(7, "ORFICHE", -1);

        shadowOf(f.home).clickMenuItem(R.id.allSend);
        assertEquals("Gönderim Şekli Otomatik!", toast());
        assertEquals(Integer.valueOf(-1), db().isTransferStatus("ORFICHE", 7));

        db().execSQL("UPDATE BS_DEFINITION SET SENDTYPE=1");
        shadowOf(f.home).clickMenuItem(R.id.allSend);
        assertEquals("Aktarılmamış iletilecek.", toast());
        assertEquals(Integer.valueOf(0), db().isTransferStatus("ORFICHE", 7));
    }

    @Test
    public void optionScreensNeedTheirRights() {
        Fixture f = Fixture.signedIn();

        shadowOf(f.home).clickMenuItem(R.id.workInfo);
        Intent work = f.nextStarted();
        assertEquals(WorkActivity.class.getName(), work.getComponent().getClassName());
        WorkActivity workActivity = Robolectric.buildActivity(WorkActivity.class, work).setup().get();
        TableLayout values = workActivity.findViewById(R.id.tlWorklist);
        // The third cell of row 16 in the work table is read, which checks that the screen was
        // filled from the definition values.
        assertEquals("Kuruş Hanesi ", ((TextView) ((TableRow) values.getChildAt(16)).getChildAt(2)).getText().toString());
        shadowOf(f.home).clickMenuItem(R.id.ContolItemCheck);
        assertEquals(InvoiceCheckActivity.class.getName(), f.nextStarted().getComponent().getClassName());
        shadowOf(f.home).clickMenuItem(R.id.KelebekSayim);
        assertEquals(KelebekActivity.class.getName(), f.nextStarted().getComponent().getClassName());

        // Deleting rights 24, 55 and 56 blocks all three items with the same message. nextStarted
        // takes each intent off the queue, so null means this click started nothing.
        db().execSQL("DELETE FROM BS_USERRIGHTS WHERE RIGHTNO IN (24, 55, 56)");
        for (int item : new int[]{R.id.workInfo, R.id.ContolItemCheck, R.id.KelebekSayim}) {
            shadowOf(f.home).clickMenuItem(item);
            assertEquals("Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!", toast());
            assertNull(f.nextStarted());
        }
    }

    @Test
    public void documentsNeedRight45AndASignedInUser() {
        Fixture f = Fixture.signedIn();
        db().execSQL("DELETE FROM BS_USERRIGHTS WHERE RIGHTNO=45");
        f.home.orderBtn(null);
        assertEquals("Yetkiniz Bulunmamaktadır. !!!", toast());
        assertNull(f.nextStarted());

        // A fresh UserInfo leaves no user signed in. Even with right 45 still deleted, the button
        // then brings up the login dialog and starts no screen.
        HomeActivity.userInfo = new UserInfo();
        f.home.orderBtn(null);
        Fixture.idle();
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.btnLogin) != null);
        assertNull(f.nextStarted());
    }

    @Test
    public void backAsksToCloseAndSignsOut() {
        Fixture f = Fixture.signedIn();

        // Back signs the user out at once, before the close dialog is answered, so Id is 0 while
        // the dialog is still open; its positive button then finishes HomeActivity.
        f.home.onBackPressed();
        Fixture.idle();

        assertEquals(0, HomeActivity.userInfo.Id);
        AlertDialog close = (AlertDialog) dialog();
        assertEquals("Uygulama Kapatılacak ?", shadowOf(close).getMessage().toString());
        close.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixture.idle();
        assertTrue(f.home.isFinishing());
    }

    @Test
    public void aPassiveSalesmanIsStoppedWithAMessage() {
        Fixture f = Fixture.signedIn();
        // Setting ACTIVE=1 on salesman DEMO makes customersBtn refuse with a toast and start
        // nothing.
        db().execSQL("UPDATE SLSMAN SET ACTIVE=1 WHERE CODE='DEMO'");

        f.home.customersBtn(null);

        assertEquals("Satış elemanı aktif değil, işlem yapılamaz !!!", toast());
        assertNull(f.nextStarted());
    }

    private static File mobileSales(String name) {
        // Files copied by the first start are looked up under MobileSales in external storage.
        return new File(Environment.getExternalStorageDirectory(), "MobileSales/" + name);
    }

    private static List<Integer> gridIds(HomeActivity home) {
        GridView grid = home.findViewById(R.id.gridview);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            ids.add(((MenuClass) grid.getAdapter().getItem(i)).getId());
        return ids;
    }

    private static void clickGrid(HomeActivity home, int menuId) {
        GridView grid = home.findViewById(R.id.gridview);
        int position = gridIds(home).indexOf(menuId);
        // The position is found from the menu id, which is also passed as the row id; an id not in
        // the grid gives position -1. idle runs what the click posted, such as a submenu dialog.
        grid.performItemClick(grid.getChildAt(position), position, menuId);
        Fixture.idle();
    }

    private static List<Integer> ids(List<MenuClass> menus) {
        List<Integer> ids = new ArrayList<>();
        for (MenuClass menu : menus)
            ids.add(menu.getId());
        return ids;
    }
}
