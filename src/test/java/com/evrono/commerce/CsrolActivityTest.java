/*
 * Tests the cheque and note roll screen, opened for CSROLL with trcode 1 or 2, where each line is
 * added through an entry dialog and rows are removed through a row menu. add drives that dialog
 * and moves the due date with the date picker when asked. The roll's total shows in the action
 * bar. Saving posts a single customer line and a single payment for the whole roll and queues it.
 */
package com.evrono.commerce;

import static com.evrono.commerce.CashActivityTest.args;
import static com.evrono.commerce.CashActivityTest.credit;
import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

// A phone's height: the default 470dp leaves the list no room under the header.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class CsrolActivityTest {

    /**
     * Opens the entry dialog, fills amount and serial number, picks the due date days from today
     * in the date picker (0 keeps today's date) and taps Kaydet.
     */
    static void add(CsrolActivity roll, String amount, String serial, int days) {
        roll.findViewById(R.id.btCekSenet).performClick();
        Dialog entry = Fixture.dialog();
        ((EditText) entry.findViewById(R.id.etIpOwn)).setText(amount);
        ((EditText) entry.findViewById(R.id.etSeri)).setText(serial);
        // With days at 0 the picker is never opened and the due date stays today. Negative days
        // give a past date, which the note test expects to be refused.
        if (days != 0) {
            entry.findViewById(R.id.btDate).performClick();
            DatePickerDialog picker = (DatePickerDialog) Fixture.dialog();
            // The due date comes from the real calendar, so 30 always means 30 days from today,
            // and Calendar.add rolls over month and year ends.
            Calendar due = Calendar.getInstance();
            due.add(Calendar.DAY_OF_MONTH, days);
            picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
            // The picker's positive button writes the date back to the entry dialog before Kaydet
            // saves the line.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Fixture.idle();
        }
        entry.findViewById(R.id.btKaydet).performClick();
        Fixture.idle();
    }

    @Test
    public void chequeRoll() {
        Fixture f = Fixture.signedIn();
        double before = credit();
        // Trcode 1 opens the cheque roll with its cheque lines header; the note test uses trcode
        // 2.
        ActivityController<CsrolActivity> controller = CashActivityTest.newFor(f, "CSROLL", 1, CsrolActivity.class);
        CsrolActivity roll = controller.get();
        int ref = roll.ficheref;
        ListView list = roll.findViewById(R.id.lvCekSenet);
        assertEquals("Çek Satırları", ((TextView) roll.findViewById(R.id.tvSatirlar)).getText().toString());

        add(roll, "1500", "CK-2001", 30);
        add(roll, "700", "CK-2002", 0);
        add(roll, "300", "CK-2003", 45);
        assertEquals(3, list.getAdapter().getCount());
        // The title carries the roll total: 1500 + 700 + 300 = 2500.
        assertEquals("2500.0 TL", roll.getActionBar().getTitle().toString());

        // A tap on a row opens its menu; Sil deletes the row and the total follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The 100 ms of main-looper time before this lets the posted list work run, so the row
        // view passed to the click exists.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Fixture.idle();
        AlertDialog menu = (AlertDialog) Fixture.dialog();
        // The row menu's first item is "Sil", and clicking item 0 deletes the tapped row.
        assertEquals("Sil", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        Fixture.idle();
        assertEquals("Satır Silindi.", toast());
        // Deleting the middle row, CK-2002 for 700, moves CK-2003 to position 1 and lowers the
        // total to 2500 − 700 = 1800.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Seri No CK-2003", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.order_Definition_)).getText().toString());
        assertEquals("1800.0 TL", roll.getActionBar().getTitle().toString());
        // The delete also removes that line's CSCARD, so only two cards stay linked to this roll
        // through CSTRANS.
        assertEquals(2, (int) db().getIntValue("CSCARD", "COUNT(*)", "LOGICALREF IN (SELECT CSREF FROM CSTRANS WHERE ROLLREF=?)", args(ref)));

        shadowOf(roll).clickMenuItem(R.id.csSave);
        assertTrue(roll.isFinishing());
        controller.pause().stop().destroy();

        // The roll's customer line uses module 6 and trcode 61, and its amount is the total left
        // after the delete.
        assertEquals(1800, db().getDoubleValue("CLFLINE", "AMOUNT", "SOURCEFREF=? AND MODULENR=6 AND SIGN=1 AND TRCODE=61", args(ref)), 0);
        assertEquals(1800, db().getDoubleValue("PAYTRANS", "TOTAL", "FICHEREF=? AND MODULENR=6", args(ref)), 0);
        assertEquals(0, (int) db().isTransferStatus("CSROLL", ref));
        assertEquals(before + 1800, credit(), 0.001);
    }

    @Test
    public void noteRollRefusesAPastDueDate() {
        // Trcode 2 opens the note roll, which has its own lines header.
        CsrolActivity roll = CashActivityTest.newFor(Fixture.signedIn(), "CSROLL", 2, CsrolActivity.class).get();
        ListView list = roll.findViewById(R.id.lvCekSenet);
        assertEquals("Senet Satırları", ((TextView) roll.findViewById(R.id.tvSatirlar)).getText().toString());

        // A due date one day in the past is refused with a toast. No line is listed and no CSTRANS
        // row is written for the roll.
        add(roll, "900", "SN-0001", -1);
        assertEquals("Vade tarihini kontrol ediniz", toast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, (int) db().getIntValue("CSTRANS", "COUNT(*)", "ROLLREF=?", args(roll.ficheref)));

        // A long press on a row, with no tap before it, deletes that row.
        add(roll, "900", "SN-0001", 10);
        add(roll, "400", "SN-0002", 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // showContextMenuForChild opens the row menu as a long press would, without a tap before
        // it. Item 0 removes the second note, leaving SN-0001 and a total of 900.
        list.showContextMenuForChild(list.getChildAt(1));
        Fixture.idle();
        shadowOf((AlertDialog) Fixture.dialog()).clickOnItem(0);
        Fixture.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Seri No SN-0001", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_Definition_)).getText().toString());
        assertEquals("900.0 TL", roll.getActionBar().getTitle().toString());
    }
}
