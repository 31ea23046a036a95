/*
 * Robolectric test of WorkActivity's edit-and-save flow for terminal work values. A row is picked
 * by its label, its value appears in the edit box, and saving writes BS_TERMINAL_WORKINFO and
 * updates the row. The row changes only when the database write succeeds. A SQLite trigger that
 * aborts every update on that table forces the failure path, and dropping it lets the same click
 * succeed.
 */
package com.evrono.commerce;

import static com.evrono.commerce.Fixture.db;
import static com.evrono.commerce.Fixture.toast;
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
        // Child 0 is skipped as the header, and the label is matched against column 2 after trim.
        // If no row matches, null is returned, so a wrong label fails at the following
        // performClick.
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
        // One work value is set to NULL before the screen opens, so the list is built with a null
        // among its values.
        db().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE=NULL WHERE MESSAGE_NUM=23");
        shadowOf(f.home).clickMenuItem(R.id.workInfo);
        WorkActivity work = Robolectric.buildActivity(WorkActivity.class, f.nextStarted()).setup().get();

        row(work, "Ziyarette GPS Kontrolü").performClick();
        // Picking this row leaves save disabled. The next row picked enables it.
        assertFalse(work.findViewById(R.id.btWorkSave).isEnabled());

        TableRow days = row(work, "Vade Kontrolü Gün");
        days.performClick();
        EditText value = work.findViewById(R.id.etWorkText);
        assertEquals("0", value.getText().toString());
        assertTrue(work.findViewById(R.id.btWorkSave).isEnabled());
        value.setText("30");
        // RAISE(ABORT) makes any update on the table fail. The save shows a toast starting with
        // "Hata : " and the row keeps 0.
        db().execSQL("CREATE TRIGGER WORK_LOCKED BEFORE UPDATE ON BS_TERMINAL_WORKINFO BEGIN SELECT RAISE(ABORT, 'kilitli'); END");
        work.findViewById(R.id.btWorkSave).performClick();
        assertTrue(toast().startsWith("Hata : "));
        assertEquals("0", ((TextView) days.getChildAt(3)).getText().toString().trim());

        db().execSQL("DROP TRIGGER WORK_LOCKED");
        // With the trigger gone, the same click with the same text succeeds.
        work.findViewById(R.id.btWorkSave).performClick();

        assertEquals("30", db().getWorkValue(53));
        // After a successful save the cell holds the bare value, with no padding to trim.
        assertEquals("30", ((TextView) days.getChildAt(3)).getText().toString());
    }
}
