/*
 * Edits the server address, path prefix and theme colour, filling the three fields from
 * TransferService and HomeActivity. On save, the colour is checked first. Then all three
 * properties are written, and readSettings is called so MAP_API_URL is rebuilt at once.
 */
package com.evrono.commerce;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evrono.commerce.Class.PropertiesCache;

/**
 * The server's address (TransferService.INTERNET_ADDRESS and Prefix) and the theme colour
 * (appColorCode, which HomeActivity reads on every start). Kaydet stores them and returns.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        final EditText etInternetAddress = (EditText) findViewById(R.id.etInternetAddress);
        final EditText etPrefix = (EditText) findViewById(R.id.etPrefix);
        final EditText etColorCode = (EditText) findViewById(R.id.etColorCode);
        etInternetAddress.setText(TransferService.INTERNET_ADDRESS);
        etPrefix.setText(TransferService.Prefix);
        etColorCode.setText(HomeActivity.themeColor);

        findViewById(R.id.btnSettingSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A colour that Color.parseColor cannot read would stop the login dialog.
                String colorCode = etColorCode.getText().toString().trim();
                try {
                    // The parsed value is discarded because the call only validates. An empty
                    // field fails at charAt and is caught as IndexOutOfBoundsException.
                    Color.parseColor(colorCode);
                } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                    Utils.makeText(SettingActivity.this, "Geçersiz renk kodu");
                    // Returning here writes nothing and keeps the screen open.
                    return;
                }
                PropertiesCache settings = PropertiesCache.getInstance();
                // The address and prefix are only trimmed, not checked.
                settings.setProperty("InternetAddress", etInternetAddress.getText().toString().trim());
                settings.setProperty("Prefix", etPrefix.getText().toString().trim());
                settings.setProperty("appColorCode", colorCode);
                // This must follow the setProperty calls, so the shared address statics take the
                // new values before the screen closes.
                TransferService.readSettings();
                finish();
            }
        });
    }
}
