/*
 * Tests a credit card collection on CrediActivity, opened for CLFICHE trcode 70 through the cash
 * tests' helpers, which also supply the bind arguments and customer 1's credit total. The screen
 * keeps its default bank account, and an amount, document code and approval number are typed in.
 * The save is then checked across CLFICHE, CLFLINE and PAYTRANS, the transfer queue and the credit
 * total.
 */
package com.evrono.commerce;

import static com.evrono.commerce.CashActivityTest.args;
import static com.evrono.commerce.CashActivityTest.credit;
import static com.evrono.commerce.Fixture.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrediActivityTest {

    @Test
    public void creditCardCollection() {
        Fixture f = Fixture.signedIn();
        double before = credit();
        ActivityController<CrediActivity> controller = CashActivityTest.newFor(f, "CLFICHE", 70, CrediActivity.class);
        CrediActivity credi = controller.get();
        int ref = credi.ficheref;

        assertEquals("Kredi Kart Tahsilat", credi.getActionBar().getTitle().toString());
        assertEquals("Garanti POS Kredi Kartı", ((Spinner) credi.findViewById(R.id.spBankAcc)).getSelectedItem().toString());
        ((EditText) credi.findViewById(R.id.edTutar)).setText("480.5");
        ((EditText) credi.findViewById(R.id.etDocode)).setText("POS-1207");
        ((EditText) credi.findViewById(R.id.etApprovenum)).setText("A55120");
        shadowOf(credi).clickMenuItem(R.id.credSave);
        assertTrue(credi.isFinishing());
        controller.pause().stop().destroy();

        // Every row carries bank account ref 2, the one the spinner selects by default. The
        // customer line and payment use module 5, where the cash screen uses 10.
        assertEquals(480.5, db().getDoubleValue("CLFICHE", "CREDIT", "LOGICALREF=? AND BANKACCREF=2 AND CLIENTREF=1", args(ref)), 0);
        assertEquals(480.5, db().getDoubleValue("CLFLINE", "AMOUNT", "SOURCEFREF=? AND MODULENR=5 AND SIGN=1 AND BANKACCREF=2 AND DOCODE='POS-1207' AND APPROVENUM='A55120'", args(ref)), 0);
        assertEquals(480.5, db().getDoubleValue("PAYTRANS", "TOTAL", "FICHEREF=? AND MODULENR=5 AND BANKACCREF=2 AND CARDREF=1", args(ref)), 0);
        assertEquals(0, (int) db().isTransferStatus("CLFICHE", ref));
        assertEquals(before + 480.5, credit(), 0.001);
    }
}
