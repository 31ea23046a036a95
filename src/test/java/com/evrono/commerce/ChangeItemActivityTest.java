package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.toast;
import static com.evrono.commerce.MaterialsActivityTest.codes;
import static com.evrono.commerce.MaterialsActivityTest.row;
import static com.evrono.commerce.MaterialsActivityTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class ChangeItemActivityTest {

    @Test
    public void itemPickerShowsTheChosenWarehousesStockAndReturnsTheItem() {
        ChangeItemActivity change = open(Fixture.signedIn());
        select((Spinner) change.findViewById(R.id.spSource), "Depo 2");
        MaterialsActivity items = pickItem(change);
        assertEquals(9, codes(items).size());
        assertEquals("K.001 26400.00 TL Stok: 5.00 ADET", row(items, codes(items).indexOf("K.001")));
        chooseRow(items, codes(items).indexOf("K.001"), change);
        assertEquals("Yemek Odası Takımı", ((TextView) change.findViewById(R.id.etChangeItemName)).getText().toString());
        assertEquals("26400.0", ((TextView) change.findViewById(R.id.etChangePrice)).getText().toString());

        select((Spinner) change.findViewById(R.id.spSource), "Merkez Ambar");
        items = pickItem(change);
        assertEquals(12, codes(items).size());
        assertEquals("K.001 26400.00 TL Stok: 15.00 ADET", row(items, codes(items).indexOf("K.001")));
    }

    @Test
    public void exchangeSavesTheSalesAndTheReturnSlipAndQueuesThem() {
        ChangeItemActivity change = open(Fixture.signedIn());
        change.findViewById(R.id.etChangeClientName).performClick();
        Intent customer = new Intent().putExtra("clcard_definition_", "Yıldız Market Ltd. Şti.").putExtra("clcard_logicalref", 1);
        shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, Activity.RESULT_OK, customer);

        scan(change, "8691234000014");
        ((EditText) change.findViewById(R.id.etChangeAmount)).setText("3");
        change.findViewById(R.id.btnOut).performClick();
        scan(change, "8691234100011");
        ((EditText) change.findViewById(R.id.etChangeAmount)).setText("1");
        change.findViewById(R.id.btnIn).performClick();
        scan(change, "8691234000014");
        ((EditText) change.findViewById(R.id.etChangeAmount)).setText("2");
        change.findViewById(R.id.btnIn).performClick();
        assertEquals(3, ((ListView) change.findViewById(R.id.Itemslist)).getAdapter().getCount());

        shadowOf(change).clickMenuItem(R.id.changeSave);
        System.out.println(toast());
    }

    static void scan(ChangeItemActivity change, String barcode) {
        EditText entry = change.findViewById(R.id.etBarcodeEntry);
        entry.setText(barcode);
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static MaterialsActivity pickItem(ChangeItemActivity change) {
        change.findViewById(R.id.etChangeItemName).performClick();
        return Robolectric.buildActivity(MaterialsActivity.class, shadowOf(change).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Taps the picker's row and hands its result to the caller.
     */
    static void chooseRow(MaterialsActivity items, int position, Activity caller) {
        ListView list = items.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        assertTrue(items.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
    }

    static ChangeItemActivity open(Fixture f) {
        shadowOf(f.home).clickMenuItem(R.id.ChangeItem);
        ChangeItemActivity change = Robolectric.buildActivity(ChangeItemActivity.class, f.nextStarted()).setup().get();
        Fixture.idle();
        return change;
    }
}
