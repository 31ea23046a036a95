package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {

    /** The row of the work value with the given label. */
    private static TableRow row(WorkActivity work, String label) {
        TableLayout table = work.findViewById(R.id.tlWorklist);
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (((TextView) row.getChildAt(2)).getText().toString().trim().equals(label))
                return row;
        }
        return null;
    }

    @Test
    public void aTextValueIsEditedAndSaved() {
        Fixture f = Fixture.signedIn();
        shadowOf(f.home).clickMenuItem(R.id.workInfo);
        WorkActivity work = Robolectric.buildActivity(WorkActivity.class, f.nextStarted()).setup().get();

        row(work, "Ziyarette GPS Kontrolü").performClick();
        assertFalse(work.findViewById(R.id.btWorkSave).isEnabled());

        TableRow days = row(work, "Vade Kontrolü Gün");
        days.performClick();
        EditText value = work.findViewById(R.id.etWorkText);
        assertEquals("0", value.getText().toString());
        assertTrue(work.findViewById(R.id.btWorkSave).isEnabled());
        value.setText("30");
        work.findViewById(R.id.btWorkSave).performClick();

        assertEquals("30", db().getWorkValue(53));
        assertEquals("30", ((TextView) days.getChildAt(3)).getText().toString());
    }
}
