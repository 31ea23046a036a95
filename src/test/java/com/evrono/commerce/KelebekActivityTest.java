package com.evrono.commerce;

import static com.evrono.commerce.ChangeItemActivityTest.chooseRow;
import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.dialog;
import static com.evrono.commerce.Fixture.toast;
import static com.evrono.commerce.MaterialsActivityTest.codes;
import static com.evrono.commerce.MaterialsActivityTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KelebekActivityTest {

    /**
     * A packet's GS1 QR code: GTIN (0 + the set's barcode), serial (AI 21), packets in the set
     * (AI 91), this packet's number (AI 92) and further fields, separated by GS.
     */
    static String qr(String barcode, String serial, int packets, int packet) {
        return "010" + barcode + "21" + serial + "\u001d91" + String.format("%02d", packets) + "\u001d92" + String.format("%02d", packet)
                + "\u001d10LOT2025A\u001d240KELEBEK-MOBILYA-SET\u001d90EVRONO-DEMO-KAREKOD\u001d";
    }

    @Test
    public void countListSurvivesARestartAndSavesTheCountSlip() {
        Fixture f = Fixture.signedIn();
        ActivityController<KelebekActivity> controller = open(f);
        KelebekActivity count = controller.get();
        assertEquals("Kayıt mevcut değil !..", toast());
        assertFalse(TransferService.alGonder);

        scan(count, "8691234000014");
        scan(count, qr("8691234000113", "KLB0000000000001", 3, 1));
        scan(count, qr("8691234000113", "KLB0000000000002", 3, 2));
        scan(count, qr("8691234000113", "KLB0000000000002", 3, 2));
        assertEquals("Aynı seri nolu modül daha önce eklenmiş!", toast());
        scan(count, "8690000000000");
        assertEquals("Barkod kayıtlı değil !", toast());
        count.findViewById(R.id.btnItems).performClick();
        MaterialsActivity items = Robolectric.buildActivity(MaterialsActivity.class, shadowOf(count).peekNextStartedActivityForResult().intent).setup().get();
        chooseRow(items, codes(items).indexOf("K.002"), count);
        assertEquals("1 M.001   |2 K.001 3 2 1|3 K.002   |", rows(count));

        controller.pause().stop().destroy();
        assertTrue(TransferService.alGonder);
        count = open(f).get();
        assertEquals("Yükleme işlemi başarılı!", toast());
        assertEquals("1 M.001   |2 K.001 3 2 1|3 K.002   |", rows(count));

        shadowOf(count).clickMenuItem(R.id.docKelebekSave);
        assertEquals("Variant seçili değil!\r\nGardırop 4 Kapaklı\r\n Satır No: 2", toast());
        assertEquals(Integer.valueOf(0), db().getIntValue("STFICHE", "COUNT(*)", "", null));
        ListView list = count.findViewById(R.id.Itemslist);
        list.performItemClick(list.getChildAt(2), 2, 2);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        Fixture.idle();
        AlertDialog variants = (AlertDialog) dialog();
        assertEquals("Ceviz", variants.getListView().getAdapter().getItem(1).toString());
        variants.getListView().performItemClick(null, 1, 1);
        variants.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        select((Spinner) count.findViewById(R.id.spSource), "Depo 2");

        shadowOf(count).clickMenuItem(R.id.docKelebekSave);
        assertEquals("Kayıt Tamam", toast());
        assertTrue(count.isFinishing());
        int ref = db().getIntValue("STFICHE", "LOGICALREF", "TRCODE=61 AND SOURCEINDEX=1 AND BRANCH=1", null);
        assertEquals(Integer.valueOf(0), db().isTransferStatus("STFICHE", ref));
        assertEquals("1:1:198.0:0|2:11:26400.0:0|3:12:35200.0:2202", db().getStringValue("STLINE",
                "STFICHELNNO || ':' || STOCKREF || ':' || PRICE || ':' || VARIANTREF", "STFICHEREF=? AND AMOUNT=1 AND SOURCEINDEX=1 ORDER BY STFICHELNNO",
                new String[]{String.valueOf(ref)}).replace(";", "|"));
        File mobileSales = new File(Environment.getExternalStorageDirectory(), "MobileSales");
        assertFalse(new File(mobileSales, "Temps/KELEBEK.JSON").exists());
        assertEquals(1, new File(mobileSales, "Kelebek").list().length);
    }

    static String rows(KelebekActivity count) {
        ListView list = count.findViewById(R.id.Itemslist);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.tvNumarator)).getText()).append(" ")
                    .append(((TextView) row.findViewById(R.id.code)).getText().toString().trim()).append(" ")
                    .append(((TextView) row.findViewById(R.id.tvPacketCount)).getText()).append(" ")
                    .append(((TextView) row.findViewById(R.id.Okutulan_Miktar)).getText()).append(" ")
                    .append(((TextView) row.findViewById(R.id.Fark_Miktar)).getText()).append("|");
        }
        return s.toString();
    }

    static void scan(KelebekActivity count, String code) {
        EditText entry = count.findViewById(R.id.etBarcodeEntry);
        entry.setText(code);
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static ActivityController<KelebekActivity> open(Fixture f) {
        shadowOf(f.home).clickMenuItem(R.id.KelebekSayim);
        ActivityController<KelebekActivity> controller = Robolectric.buildActivity(KelebekActivity.class, f.nextStarted()).setup();
        Fixture.idle();
        return controller;
    }
}
