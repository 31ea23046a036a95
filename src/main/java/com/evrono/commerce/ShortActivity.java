/*
 * Lists every stored short message, newest first by LOGICALREF, in a two-line row: message above,
 * date below. Each date is converted from the def format to the tr format. Rows are copied into
 * maps so the cursor can be closed before the adapter is built.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evrono.commerce.Class.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The short messages the server sent to this device (BS_SHORTMESSAGE, stored by
 * TransferService), the newest first.
 */
public class ShortActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short);
        Utils.actionBarSetup(getActionBar(), "Kısa Mesajlar");

        List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
        // Ordering by LOGICALREF, not DATE_, matches how the service fetches messages, which asks
        // for ones above MAX(LOGICALREF).
        Cursor c = TransferService.databaseadapter.rawQuery("SELECT DATE_, MESSAGE FROM BS_SHORTMESSAGE ORDER BY LOGICALREF DESC", null);
        while (c.moveToNext()) {
            // The keys must match the names in the SimpleAdapter's from array.
            Map<String, String> message = new HashMap<String, String>();
            message.put("DATE_", DataBaseAdapter.getDateFromView(c.getString(0), Global.dateFormat.def, Global.dateFormat.tr));
            message.put("MESSAGE", c.getString(1));
            messages.add(message);
        }
        c.close();
        ((ListView) findViewById(R.id.lvShortMessage)).setAdapter(new SimpleAdapter(this, messages, android.R.layout.simple_list_item_2,
                new String[]{"MESSAGE", "DATE_"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike a plain finish, Up goes to HomeActivity through startActivityAfterCleanup.
            Utils.startActivityAfterCleanup(ShortActivity.this, HomeActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
