/*
 * Checks the price lookup screen opened for menu 51. A barcode can arrive four ways: typed and
 * confirmed with Enter, unknown, returned by a scanner intent, or chosen from the materials list.
 * Each way sets the name, price and price-list labels.
 */
package com.evrono.commerce;

import static com.evrono.commerce.ChangeItemActivityTest.chooseRow;
import static com.evrono.commerce.Fixture.toast;
import static com.evrono.commerce.MaterialsActivityTest.codes;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeePriceActivityTest {

    @Test
    public void showsTheNameAndPricesOfAScannedTypedOrPickedItem() {
        // Builds the screen from the intent MaterialsActivityTest.menu gives for menu id 51 on a
        // signed-in fixture.
        SeePriceActivity prices = Robolectric.buildActivity(SeePriceActivity.class, MaterialsActivityTest.menu(Fixture.signedIn(), 51)).setup().get();

        type(prices, "8691234100011");
        assertEquals("M.001 Siyah Çay 1 Kg", text(prices, R.id.tvItemName));
        assertEquals("198.00 TL", text(prices, R.id.tvItemPrice));
        // Puts each price row on its own newline-ended line, with fields separated by two spaces.
        assertEquals("PESIN  ADET  180.00 TL\n30GUN  ADET  189.00 TL\nTümü  ADET  198.00 TL\nPESIN  KOLI  2052.00 TL\nTümü  ADET  170.00 TL  (120.01.001)\n",
                text(prices, R.id.tvPrices));

        type(prices, "8690000000000");
        assertEquals("Barkod kayıtlı değil !", toast());
        // An unknown barcode also clears the name left by the previous lookup.
        assertEquals("", text(prices, R.id.tvItemName));

        prices.findViewById(R.id.btnScan).performClick();
        // The scan button starts the scanner's SCAN action for a result, which the test answers
        // with a SCAN_RESULT extra.
        Intent scan = shadowOf(prices).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(prices).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "2700003012508"));
        assertEquals("M.003 Toz Şeker", text(prices, R.id.tvItemName));
        assertEquals("44.00 TL", text(prices, R.id.tvItemPrice));

        prices.findViewById(R.id.btnItems).performClick();
        // Uses peek, which reads the started intent without removing it from the queue.
        MaterialsActivity items = Robolectric.buildActivity(MaterialsActivity.class, shadowOf(prices).peekNextStartedActivityForResult().intent).setup().get();
        chooseRow(items, codes(items).indexOf("K.002"), prices);
        assertEquals("K.002 Gardırop 4 Kapaklı", text(prices, R.id.tvItemName));
        assertEquals("35200.00 TL", text(prices, R.id.tvItemPrice));
    }

    static void type(SeePriceActivity prices, String barcode) {
        EditText entry = prices.findViewById(R.id.etBarcode);
        entry.setText(barcode);
        // Submits a barcode by setting the text and then sending an Enter key-down.
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
