/*
 * Runs the app's home screen: it prepares local storage and the database file, starts
 * TransferService, signs the user in and shows a grid of menu icons loaded from Menu.xml through
 * IconClass. onCreate registers four receivers whose broadcasts drive the progress bar, the status
 * text, the busy flag and the options-menu icons, and onDestroy removes them. The static
 * themeColor and userInfo are session state shared with other screens, and userInfo.Id 0 means no
 * one is signed in. Most actions pass one guard chain (TransferService.FullCekimyapilior, login,
 * Helper.getActive, then RIGHTS codes) before they start another activity. The grid is edited
 * through a checkbox dialog and by dragging icons onto a delete view, and both paths rewrite
 * Menu.xml.
 */
package com.evrono.commerce;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.evrono.commerce.Class.Filter;
import com.evrono.commerce.Class.GridAdaptor;
import com.evrono.commerce.Class.IconClass;
import com.evrono.commerce.Class.MenuClass;
import com.evrono.commerce.Class.MenuView;
import com.evrono.commerce.Class.MyGridView;
import com.evrono.commerce.Class.PrcList;
import com.evrono.commerce.Class.PropertiesCache;
import com.evrono.commerce.Class.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeActivity extends Activity implements myInterface.myCallback {

    /**
     * Shared by every screen that reads HomeActivity.themeColor. getColorCode overwrites it from
     * the appColorCode property, so this literal only applies until that property has been read
     * successfully.
     */
    public static String themeColor = "#3cb879";
    /**
     * Process-wide session. login replaces the whole object with the result of getSinlgeSlsman, so
     * code must read HomeActivity.userInfo afresh rather than keep an older reference to it.
     */
    public static UserInfo userInfo = new UserInfo();
    public static boolean allMenu = true;
    /**
     * The four receivers are created in onCreate, registered there and unregistered in onDestroy.
     * Each one handles a single broadcast action: response text, progress bar, partner icons or
     * reboot.
     */
    private MyBroadcastReceiver myFullMsg;
    private myReceiver myBarMsg;
    private myReceivePartnet myPartnetMsg;
    private myRebootReceiver myRebootMsg;

    private TextView textViewMsg;
    private ProgressBar progressBar;
    private TextView tvDownRateMsq;
    /**
     * Set in onCreateOptionsMenu and null until then. myReceivePartnet returns early while it is
     * null.
     */
    private Menu OptionMenu;
    final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 0x0;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a color changed elsewhere takes effect when the user comes back
        // here. All tinting sits in one try: a color string that Color.parseColor rejects, or a
        // missing view, stops the remaining tints and is ignored.
        getColorCode();
        try {
            getActionBar().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor(themeColor)));

            ((ImageView) findViewById(R.id.ivCustomer)).setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) findViewById(R.id.ivDocument)).setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) findViewById(R.id.ivReport)).setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) findViewById(R.id.ivOnlineOrder)).setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) findViewById(R.id.ivIconMenu)).setColorFilter(Color.parseColor("#6E6E6E"), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) findViewById(R.id.ivIconAdd)).setColorFilter(Color.parseColor("#6E6E6E"), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) findViewById(R.id.ivIconDel)).setColorFilter(Color.parseColor("#6E6E6E"), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) findViewById(R.id.ivIconSupport)).setColorFilter(Color.parseColor("#6E6E6E"), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) findViewById(R.id.ivIconShutdown)).setColorFilter(Color.parseColor("#6E6E6E"), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {

        }

    }

    /**
     * If reading the property fails for any reason, the exception is swallowed and themeColor
     * keeps its previous value.
     */
    void getColorCode() {
        try {
            HomeActivity.themeColor = PropertiesCache.getInstance().getProperty("appColorCode").toString();
        } catch (Exception e)
        {

        }
    }

    /**
     * Implements myInterface.myCallback, and MenuView is constructed with this activity as its
     * second argument. A menu that has children in getMenusInMaster opens another MenuView level
     * titled with its getExplain text, so nesting can go to any depth. A leaf goes to SelectMenu,
     * and a null argument does nothing.
     */
    @Override
    public void run(Object maiMenu) {
        if (maiMenu != null) {
            List<MenuClass> subMenus = (new IconClass()).getMenusInMaster(((MenuClass) maiMenu).getId());
            if (subMenus.size() != 0)
                (new MenuView(HomeActivity.this, this)).getMenu(subMenus, ((MenuClass) maiMenu).getExplain());
            else
                SelectMenu(((MenuClass) maiMenu));
        }
    }

    /**
     * Maps leaf menu ids to actions. Ids 27, 52 and 53 reuse the button handlers with a null view,
     * so they get those handlers' guards. Ids 2, 50, 51 and 64 open their screens directly with
     * their own checks, and any other id is passed on to IconClass.SelectMenu.
     */
    void SelectMenu(MenuClass iconId) {
        switch (iconId.getId()) {
            case 2:
                // Id 2 opens MaterialsActivity only when Helper.getActive passes and a user is
                // signed in. It passes SelectFor false, an empty grpCode, FicheReference -1 and an
                // empty DOC.
                if (Helper.getActive(HomeActivity.this, HomeActivity.userInfo)) {
                    if (HomeActivity.userInfo.Id != 0) {
                        Intent intentGetMessage = new Intent(getApplicationContext(), MaterialsActivity.class);
                        intentGetMessage.putExtra("SelectFor", false);
                        intentGetMessage.putExtra("grpCode", "");
                        intentGetMessage.putExtra("FicheReference", -1);
                        intentGetMessage.putExtra("DOC", "");
                        startActivity(intentGetMessage);
                    }
                }
                break;
            case 27:
                customersBtn(null);
                break;
            case 50:
                // The route screen needs right 42 for the user's code, the same check that guards
                // ROUTE in docAdd.
                if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 42, 0))
                    startActivity(new Intent(getApplicationContext(), RouteActivity.class));
                else
                    Utils.makeText(HomeActivity.this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");

                break;
            case 51:
                if (Helper.getActive(HomeActivity.this, HomeActivity.userInfo)) {
                    if (HomeActivity.userInfo.Id != 0)
                        startActivity(new Intent(HomeActivity.this, SeePriceActivity.class));
                }
                break;
            case 52:
                reportsBtn(null);
                break;
            case 53:
                orderBtn(null);
                break;
            case 64:
                // Id 64 opens InvoiceCheckActivity without the right-55 check that the
                // ContolItemCheck options item applies.
                startActivity(new Intent(getApplicationContext(), InvoiceCheckActivity.class));
                break;
            default:
                (new IconClass()).SelectMenu(HomeActivity.this, iconId);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        // Colors the bar with the current themeColor; onStart sets it again after re-reading the
        // property.
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(themeColor)));

        // These instances must exist before they are registered below. onDestroy unregisters these
        // same objects, so they are created only here.
        myFullMsg = new MyBroadcastReceiver();
        myBarMsg = new myReceiver();
        myPartnetMsg = new myReceivePartnet();
        myRebootMsg = new myRebootReceiver();

        textViewMsg = (TextView) findViewById(R.id.textViewMsg);
        textViewMsg.setText("");
        tvDownRateMsq = (TextView) findViewById(R.id.tvDownRate);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setProgress(0);
        // A maximum of 100 matches the percentage that myReceiver writes next to the bar.
        progressBar.setMax(100);

        // Intents with this action reach MyBroadcastReceiver. Because CATEGORY_DEFAULT is listed
        // in the filter, intents carrying that category still match.
        IntentFilter intentFilter = new IntentFilter(
                "com.example.androidintentservice.RESPONSE");
        intentFilter
                .addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(myFullMsg, intentFilter);

        // MY_BAR_ACTION feeds the progress percentage to myReceiver, PARTNER carries icon states
        // for myReceivePartnet, and REBOOT_ACTION restarts the app.
        IntentFilter filter = new IntentFilter("MY_BAR_ACTION");
        registerAppReceiver(myBarMsg, filter);

        IntentFilter filterMessage = new IntentFilter("com.example.androidintentservice.PARTNER");
        registerAppReceiver(myPartnetMsg, filterMessage);

        IntentFilter ReBootMessage = new IntentFilter("REBOOT_ACTION");
        registerAppReceiver(myRebootMsg, ReBootMessage);
        // Without the storage permission, setup waits: a request is shown, and
        // onRequestPermissionsResult runs Commands once the user grants it. Commands runs on every
        // onCreate, so a recreated activity repeats the whole setup.
        if (isWriteStoragePermissionGranted())
            Commands();
    }

    /**
     * From API 33 the receivers are registered as not exported, so only broadcasts from this app's
     * own uid reach them. Below 33, which takes no export flag, they require the app's own
     * signature permission, which only apps signed with this app's key hold.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Returns true at once when the permission is granted. Otherwise it fires the permission
     * request as a side effect and returns false, so callers must not start storage work in that
     * case.
     */
    boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                // Request code 0 is the one onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                return false;
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Start-up steps run in a fixed order. The MobileSales folder must exist before copyDB writes
     * the database into it, and both steps precede the service start and login, which use
     * TransferService.databaseadapter. login only shows a dialog, so viewFirmInfo and gridView run
     * right away without waiting for the user to sign in.
     */
    void Commands() {
        (new Object() {
            void createFolderForMobileSales() {
                // mkdir creates a single level under the external storage root. If the folder
                // cannot be made, copyDB's FileOutputStream throws and that method takes its
                // IOException path.
                File f = new File(Environment.getExternalStorageDirectory().getPath() + "/MobileSales");
                if (!f.exists()) {
                    f.mkdir();
                }
            }
        }).createFolderForMobileSales();
        copyDB();
        // Started only when it is not already listed as running, so a running service does not
        // receive another start command from here.
        if (isMyServiceRunning(TransferService.class) == false)
            startService(new Intent(HomeActivity.this, TransferService.class));
        if (HomeActivity.userInfo.Id == 0)
            login();
        viewFirmInfo();
        gridView();
    }

    /**
     * Only the first result is checked, because the request asks for WRITE_EXTERNAL_STORAGE alone.
     * A denial, or the empty arrays of a cancelled request, leaves the screen without folder,
     * database, service or grid until the activity is created again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Commands();

                }
            }
        }
    }

    /**
     * Compares the fully qualified class name against each running service that ActivityManager
     * reports. Integer.MAX_VALUE asks for no upper limit on the length of that list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Copies the bundled demo database to external storage on first run
    public void copyDB() {
        String DB_PATH_FILENAME = Environment.getExternalStorageDirectory().getPath() + "/MobileSales/Evrono.Mobile.db";
        // isFile is the first-run test: once a file exists at this path it is never overwritten,
        // not even by a different asset.
        boolean bb = (new File(DB_PATH_FILENAME)).isFile();
        if (bb == false) {
            InputStream ip = null;
            OutputStream output = null;
            try {
                // The asset is copied as raw bytes, without unpacking, into the .db path.
                ip = getApplicationContext().getAssets()
                        .open("Evrono_003_01.zip");
                output = new FileOutputStream(DB_PATH_FILENAME);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, which ends the loop, and each pass
                // writes only the bytes actually read. For example, a 2500-byte asset is written
                // as 1024, 1024 and 452 bytes.
                while ((length = ip.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
                // Nulling each reference after closing it keeps the finally block from closing the
                // same stream a second time.
                output.close();
                output = null;
                ip.close();
                ip = null;
                // The demo sign-in is shown only after a complete copy, which means only on first
                // run.
                Utils.makeText(HomeActivity.this, "Kullanıcı: DEMO\r\n" +
                        "Şifre    : DEMO");
            } catch (IOException e) {
                Log.e("HomeActivity", "Database copy failed", e);
                // The output is closed before the partial file is deleted. Deleting it makes
                // isFile false again, so the copy is retried on the next start.
                Helper.closeQuietly(output);
                output = null;
                new File(DB_PATH_FILENAME).delete();
            } finally {
                Helper.closeQuietly(ip);
                Helper.closeQuietly(output);
            }
        }

    }

    /**
     * Guard chain shared with customersBtn, docAdd and grid clicks. A running full pull blocks
     * everything, and a missing user or a pending full get opens login instead. Helper.getActive
     * must then pass, and finally right 45 decides between OrdersActivity and a refusal message.
     */
    public void orderBtn(View button) {
        if (TransferService.FullCekimyapilior) {
            Utils.makeText(HomeActivity.this, "Ful çekim yapılıyor");
            return;
        }

        if (userInfo.Id == 0 || TransferService.databaseadapter.getFullGet()) {
            login();
            return;
        }

        if (Helper.getActive(HomeActivity.this, HomeActivity.userInfo)) {
            if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 45, 0))
                startActivity(new Intent(HomeActivity.this, OrdersActivity.class));
            else
                Utils.makeText(HomeActivity.this, "Yetkiniz Bulunmamaktadır. !!!");
        }
    }

    /**
     * Builds a dialog with one row per menu from IconClass.getAllMenu. Each row holds a checkbox
     * as child 0 and an invisible TextView with the menu id as child 1, and the OK handler reads
     * the rows by those two positions. Changing the row layout breaks that lookup.
     */
    public void btnIconAdd(View button) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LinearLayout iconLayout = new LinearLayout(this);
        final TableLayout iconTable = new TableLayout(this);
        final ScrollView s_view = new ScrollView(this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconLayout.setOrientation(LinearLayout.VERTICAL);
        iconLayout.setLayoutParams(parms);
        iconLayout.setGravity(Gravity.CLIP_VERTICAL);
        iconLayout.setPadding(2, 2, 2, 2);

        TextView tv = new TextView(this);
        tv.setText("Menu Seçim");
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        int rowColor = Color.BLACK;
        List<MenuClass> menus = new IconClass().getAllMenu();
        List<MenuClass> xmlFile = new IconClass().getXmlList();
        List<MenuClass> tmpMenus = new ArrayList<>();
        for (int i = 0; i < menus.size(); i++) {
            TableRow row = new TableRow(HomeActivity.this);
            CheckBox cx = new CheckBox(HomeActivity.this);
            cx.setGravity(Gravity.LEFT);
            cx.setText(menus.get(i).getExplain());
            // A checkbox starts checked when its id is already in Menu.xml. Ids are compared with
            // equals, so Integers of equal value match even when they are different objects.
            for (int j = 0; j < xmlFile.size(); j++) {
                if (menus.get(i).getId().equals(xmlFile.get(j).getId())) {
                    cx.setChecked(true);
                    break;
                }
            }

            row.addView(cx);
            if (rowColor == Color.BLACK) {
                rowColor = Color.DKGRAY;
            } else {
                rowColor = Color.BLACK;
            }

            TextView tvId = new TextView(this);
            tvId.setText(String.valueOf(menus.get(i).getId()));
            tvId.setVisibility(View.INVISIBLE);
            row.addView(tvId);
            iconTable.addView(row);
        }
        s_view.addView(iconTable);
        alertDialogBuilder.setView(s_view);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false);
        // Cancel leaves Menu.xml as it was.
        alertDialogBuilder.setNegativeButton("İptal",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        iconTable.removeAllViews();
                        s_view.removeAllViews();
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.setPositiveButton("Tamam",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {

                        // The whole checked set becomes the grid's menu, read in getAllMenu order,
                        // and each checked id is re-fetched with IconClass.getMenu. For example,
                        // with ids 4, 9 and 12 listed and only 4 and 12 checked, writeXml receives
                        // menu 4 and menu 12, and gridView reloads.
                        for (int i = 0; i < iconTable.getChildCount(); i++) {
                            TableRow row = (TableRow) iconTable.getChildAt(i);
                            CheckBox checking = (CheckBox) row.getChildAt(0);
                            TextView tvId = (TextView) row.getChildAt(1);
                            if (checking.isChecked()) {
                                tmpMenus.add(new IconClass().getMenu(Integer.valueOf(tvId.getText().toString())));
                            }
                        }
                        // With nothing checked, nothing is written and the grid stays as it was,
                        // so this dialog never leaves the grid empty.
                        if (tmpMenus.size() > 0) {
                            new IconClass().writeXml(tmpMenus);
                            gridView();
                        }
                        iconTable.removeAllViews();
                        s_view.removeAllViews();
                        dialog.dismiss();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only shows a hint. Icons are actually removed by dropping them on ivIconDel, which the drag
     * listener set in gridView handles.
     */
    public void btnIconDel(View button) {
        Utils.makeText(HomeActivity.this, "Sürükle ve bırak ... ");
    }

    /**
     * Starts a document chosen by tname, with tip as its type code. After the shared guard chain,
     * four names create an STFICHE record directly and five names open CustomersActivity after two
     * rights checks. ROUTE opens RouteActivity, and any other name does nothing.
     */
    public void docAdd(String tname, Integer tip) {

        if (TransferService.FullCekimyapilior) {
            Utils.makeText(HomeActivity.this, "Ful çekim yapılıyor");
            return;
        }

        if (userInfo.Id == 0 || TransferService.databaseadapter.getFullGet()) {
            login();
            return;
        }

        if (Helper.getActive(HomeActivity.this, HomeActivity.userInfo) == false)
            return;

        if (tname == "SAYIM" || tname == "TALEP" || tname == "STFICHE" || tname == "BARCODEPRINT") {
            JSONObject vals = new JSONObject();
            try {
                // TRCODE depends on the name: SAYIM 61, TALEP 64, STFICHE 25, BARCODEPRINT 62.
                // SALESMANREF is the signed-in user's Id. A JSONException is only printed, and
                // defaultCreate still runs with whatever values were put.
                if (tname == "SAYIM")
                    vals.put("TRCODE", 61);
                else if (tname == "TALEP")
                    vals.put("TRCODE", 64);
                else if (tname == "STFICHE")
                    vals.put("TRCODE", 25);
                else if (tname == "BARCODEPRINT")
                    vals.put("TRCODE", 62);

                vals.put("SALESMANREF", userInfo.Id);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A positive reference from defaultCreate opens OrderEnterActivity with customer ref
            // 0, an empty customer name and DOC STFICHE. Zero or less opens nothing.
            Integer ficheref = TransferService.databaseadapter.defaultCreate("STFICHE", vals);
            if (vals != null && ficheref > 0) {
                Intent intent = new Intent(getApplicationContext(), OrderEnterActivity.class);
                intent.putExtra("clcard_logicalref", 0);
                intent.putExtra("clcard_definition_", "");
                intent.putExtra("FicheReference", ficheref);
                intent.putExtra("DOC", "STFICHE");
                startActivity(intent);
            }
            return;
        }

        // Right 45 is checked first, then a right specific to the document: KSLINES 19, CLFICHE
        // 18, ORFICHE 15, INVOICE 12, CSROLL 20. For example, tname INVOICE with right 45 but
        // without right 12 shows the refusal message.
        if (tname.equals("INVOICE") || tname.equals("ORFICHE") || tname.equals("KSLINES") || tname.equals("CLFICHE") || tname.equals("CSROLL")) {
            if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 45, 0)) {
                int yetki = 0;
                if (tname.equals("KSLINES"))
                    yetki = 19;
                else if (tname.equals("CLFICHE"))
                    yetki = 18;
                else if (tname.equals("ORFICHE"))
                    yetki = 15;
                else if (tname.equals("INVOICE"))
                    yetki = 12;
                else if (tname.equals("CSROLL"))
                    yetki = 20;


                if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, yetki, 0)) {
                    Intent intent = new Intent(getApplicationContext(), CustomersActivity.class);
                    intent.putExtra("tablename", tname);
                    intent.putExtra("trcode", tip);
                    // CustomersActivity creates the document of the menu entry given as "menuId".
                    for (MenuClass menu : new IconClass().getAllMenu())
                        if (menu.getTableName().equals(tname) && menu.getTrcode().equals(tip))
                            intent.putExtra("menuId", menu.getId());
                    // When several menus share this table name and trcode, the last one in
                    // getAllMenu order wins, because each putExtra replaces the previous menuId.
                    // With no matching menu, menuId is absent.
                    startActivity(intent);
                } else {
                    Utils.makeText(HomeActivity.this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                }
            } else {
                Utils.makeText(HomeActivity.this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
            }

            return;
        }

        // ROUTE needs right 42, the same check as menu id 50.
        if (tname.equals("ROUTE")) {
            if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 42, 0))
                startActivity(new Intent(getApplicationContext(), RouteActivity.class));
            else
                Utils.makeText(HomeActivity.this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
        }
    }

    /**
     * Here login opens only when no user is signed in; the full-get flag from getFullGet is not
     * read. Right 37 opens Sorgulama.
     */
    public void reportsBtn(View view) {
        if (TransferService.FullCekimyapilior) {
            Utils.makeText(HomeActivity.this, "Ful çekim yapılıyor");
            return;
        }
        if (userInfo.Id == 0) {
            login();
            return;
        }

        if (Helper.getActive(HomeActivity.this, HomeActivity.userInfo)) {

            if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 37, 0))
                startActivity(new Intent(HomeActivity.this, Sorgulama.class));
            else
                Utils.makeText(HomeActivity.this, "Yetkiniz Bulunmamaktadır. !!!");
        }
    }

    /**
     * Opens OrderStatusActivity with no login, Helper.getActive or rights check.
     */
    public void btnOnlineOrder(View V) {
        startActivity(new Intent(getApplicationContext(), OrderStatusActivity.class));
    }

    /**
     * Settings open without any of the guards the other buttons apply.
     */
    public void settingBtn(View V) {
        Intent intentSetting = new Intent(getApplicationContext(), SettingActivity.class);
        startActivity(intentSetting);
    }

    /**
     * Reuses the back handling, so this button also clears the session and asks whether to close.
     */
    public void downBtn(View V) {
        onBackPressed();
    }

    /**
     * Uses the same guards as orderBtn, then rights 45 and 9. fastButton true marks a launch from
     * this button; docAdd instead passes tablename, trcode and menuId.
     */
    public void customersBtn(View V) {
        if (TransferService.FullCekimyapilior) {
            Utils.makeText(HomeActivity.this, "Ful çekim yapılıyor");
            return;
        }

        if (userInfo.Id == 0 || TransferService.databaseadapter.getFullGet()) {
            login();
            return;
        }
        if (Helper.getActive(HomeActivity.this, HomeActivity.userInfo) == false)
            return;

        if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 45, 0)) {

            int yetki = 9;

            if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, yetki, 0)) {
                Intent intent = new Intent(getApplicationContext(), CustomersActivity.class);
                intent.putExtra("fastButton", true);
                startActivity(intent);
            } else {
                Utils.makeText(HomeActivity.this, "Yetkiniz Bulunmamaktadır. !!!");
            }
        } else {
            Utils.makeText(HomeActivity.this, "Yetkiniz Bulunmamaktadır. !!!");
        }
    }

    public void optionBtn(View V) {
        openOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myFullMsg);
        unregisterReceiver(myBarMsg);
        unregisterReceiver(myPartnetMsg);
        unregisterReceiver(myRebootMsg);
    }

    @Override
    public void onBackPressed() {

        // The session is cleared before the question appears, whatever the answer. After choosing
        // No, userInfo.Id is 0 and the next guarded action opens the login dialog. Yes finishes
        // only this activity; TransferService is not stopped here.
        userInfo.Id = 0;
        userInfo.Code = "";

        new AlertDialog.Builder(HomeActivity.this)
                .setMessage("Uygulama Kapatılacak ?")
                .setPositiveButton("Evet",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                HomeActivity.this.finish();
                            }
                        }).setNegativeButton("Hayır", null).show();
    }


    /**
     * Picks one price row for item 90510, price type 2, from databaseadapter.Prices and logs it.
     * Each row is scored by how many criteria it matches. Among the top-scoring rows, the first
     * whose PRIORITY equals the configured Priority is taken; otherwise the first row of the list
     * is used.
     */
    void deneme() {
        Integer Itemref = 90510;
        Byte pType = 2;
        Integer paylanref = 2;
        Integer Uomref = 0;
        Short Priority = null;

        final ArrayList<PrcList> ListPrclist = TransferService.databaseadapter.Prices(Itemref, pType);

        class minPriorityNumber {

            ArrayList<PrcList> SelectedListPrclist;

            minPriorityNumber(ArrayList<PrcList> SelectedListPrclist) {
                this.SelectedListPrclist = (SelectedListPrclist == null ? ListPrclist : SelectedListPrclist);
            }

            public Short getPriority() {
                Short tmpShort = 32767;

                for (PrcList min : Filter.filter(SelectedListPrclist, new Predicate<PrcList>() {
                    @Override
                    public boolean apply(PrcList c) {
                        return c.PRIORITY > 0;
                    }
                })) {
                    if (min.PRIORITY < tmpShort) {
                        tmpShort = min.PRIORITY;
                    }
                }

                if (tmpShort == 32767) {
                    tmpShort = null;
                }
                return tmpShort;
            }

        }

        // Priority comes from work value 27 because pType is 2; value 29 would apply for other
        // types. It stays null when the value is empty or not numeric, and then no row can be
        // picked on priority below.
        String tmpPriorty = TransferService.databaseadapter.getWorkValue(pType == 2 ? 27 : 29);
        if (tmpPriorty.isEmpty() == false && Helper.isNumeric(tmpPriorty)) {
            Priority = Short.valueOf(tmpPriorty);
        }

        // Score each price row by how many of the customer criteria it matches
        for (PrcList tmpPrclist : ListPrclist) {
            // count restarts at 1 for every row and rises after each match, so a row's COUNT ends
            // equal to its number of matched criteria, whatever order getFields returns. For
            // example, a row matching CLIENTCODE and PAYPLANREF gets COUNT 1 and then 2.
            Integer count = 1;

            for (Field FieldName : tmpPrclist.getClass().getFields()) {
                Boolean equality = false;
                String tmpCrude;

                if (FieldName.getName().equals("CLIENTCODE")) {
                    String ss = "0002-001";
                    tmpCrude = tmpPrclist.CLIENTCODE;
                    // A star after the first character turns the stored code into a prefix: 0002*
                    // becomes 0002, which 0002-001 starts with. A code that begins with a star has
                    // indexOf 0, not greater than 0, so it goes to the exact comparison instead.
                    if (tmpCrude.indexOf("*") > 0) {
                        tmpCrude = tmpCrude.replace("*", "");
                        if (tmpCrude.length() > 0 && ss.startsWith(tmpCrude)) {
                            equality = true;
                        }
                    } else {
                        if (ss.isEmpty() == false && ss.equals(tmpPrclist.CLIENTCODE)) {
                            equality = true;
                        }
                    }

                    if (equality) {
                        tmpPrclist.COUNT = count;
                        count++;
                        tmpPrclist.ECLIENTCODE = true;
                    }
                }
                equality = false;
                if (FieldName.getName().equals("CLSPECODE")) {
                    String ss = "";
                    tmpCrude = tmpPrclist.CLSPECODE;
                    if (tmpCrude.indexOf("*") > 0) {
                        tmpCrude = tmpCrude.replace("*", "");
                        if (tmpCrude.length() > 0 && ss.startsWith(tmpCrude)) {
                            equality = true;
                        }
                    } else {
                        if (ss.isEmpty() == false && ss.equals(tmpPrclist.CLSPECODE)) {
                            equality = true;
                        }
                    }

                    if (equality) {
                        tmpPrclist.COUNT = count;
                        count++;
                        tmpPrclist.ECLSPECODE = true;
                    }
                }

                equality = false;
                if (FieldName.getName().equals("CLCYPHCODE")) {
                    String ss = "";
                    tmpCrude = tmpPrclist.CLCYPHCODE;
                    if (tmpCrude.indexOf("*") > 0) {
                        tmpCrude = tmpCrude.replace("*", "");
                        if (tmpCrude.length() > 0 && ss.startsWith(tmpCrude)) {
                            equality = true;
                        }
                    } else {
                        if (ss.isEmpty() == false && ss.equals(tmpPrclist.CLCYPHCODE)) {
                            equality = true;
                        }
                    }
                    if (equality) {
                        tmpPrclist.COUNT = count;
                        count++;
                        tmpPrclist.ECLCYPHCODE = true;
                    }
                }

                equality = false;
                // PAYPLANREF and UOMREF match only by equality. A zero reference on the search
                // side turns that criterion off, as Uomref 0 does here.
                if (FieldName.getName().equals("PAYPLANREF")) {
                    if (paylanref != 0 && paylanref.equals(tmpPrclist.PAYPLANREF)) {
                        equality = true;
                        tmpPrclist.COUNT = count;
                        count++;
                        tmpPrclist.EPAYPLANREF = true;
                    }
                }
                equality = false;
                if (FieldName.getName().equals("UOMREF")) {
                    if (Uomref != 0 && Uomref.equals(tmpPrclist.UOMREF)) {
                        equality = true;
                        tmpPrclist.COUNT = count;
                        count++;
                        tmpPrclist.EUOMREF = true;
                    }
                }
                // Runs once for every public field of the row, so each row is logged as many times
                // as PrcList has public fields.
                Log.e("bb", tmpPrclist.LOGICALREF + " clcode: " + tmpPrclist.ECLIENTCODE + " spedo:" + tmpPrclist.ECLSPECODE + " cyph:" + tmpPrclist.ECLCYPHCODE + " payp:" + tmpPrclist.EPAYPLANREF + " uom" + tmpPrclist.EUOMREF);

            }
        }


        PrcList prcList = null;
        class rowWithTheHighestNumber {
            /**
             * Returns the highest COUNT among rows with at least one match flag set, or 0 when no
             * row matched. For example, matched rows with COUNT 2, 1 and 2 give 2.
             */
            public Integer getMax() {
                Integer Result = 0;
                for (PrcList max : Filter.filter(ListPrclist, new Predicate<PrcList>() {
                    @Override
                    public boolean apply(PrcList p) {
                        return p.ECLSPECODE || p.ECLCYPHCODE || p.ECLIENTCODE || p.EPAYPLANREF || p.EUOMREF;
                    }
                })) {
                    if (max.COUNT > Result) {
                        Result = max.COUNT;
                    }
                }
                ;
                return Result;
            }
        }
        Integer maxRec = new rowWithTheHighestNumber().getMax();

        ArrayList<PrcList> listOfHighestRowsPrclist = new ArrayList<>();
        if (listOfHighestRowsPrclist.size() == 0) {
            // Scans the matched rows in list order and stops at the first one whose COUNT equals
            // maxRec and whose PRIORITY equals Priority. Top-scoring rows with another priority
            // are passed over, so prcList stays null unless both conditions hold.
            for (PrcList tmpPrclist : Filter.filter(ListPrclist, new Predicate<PrcList>() {
                @Override
                public boolean apply(PrcList p) {
                    return p.ECLSPECODE || p.ECLCYPHCODE || p.ECLIENTCODE || p.EPAYPLANREF || p.EUOMREF;
                }
            })) {
                if (tmpPrclist.COUNT.equals(maxRec)) {
                    if (Priority != null && tmpPrclist.PRIORITY == Priority) {
                        prcList = tmpPrclist;

                        break;
                    }

                }
            }
        }

        // Without a picked row, the first row from Prices is the fallback. An empty list leaves
        // prcList null and logs nothing.
        if (prcList != null) {
            Log.e("aa", "Prclist > " + prcList.PRICE + " Cli:" + prcList.CLIENTCODE + " Spec:" + prcList.CLSPECODE + " Cyp:" + prcList.CLCYPHCODE + " Payp:" + prcList.PAYPLANREF + " Prio:" + prcList.PRIORITY);
        } else if (ListPrclist.size() != 0) {
            prcList = ListPrclist.get(0);
            Log.e("aa", "İlk Fiyat > " + prcList.PRICE + " Cli:" + prcList.CLIENTCODE + " Spec:" + prcList.CLSPECODE + " Cyp:" + prcList.CLCYPHCODE + " Payp" + prcList.PAYPLANREF + " Prio" + prcList.PRIORITY + " Ord:" + prcList.ORDERNR);
        }

    }

    /**
     * Polls every 10 seconds, after a one-second delay, for the clock minute stored in work value
     * 57 as HH:mm:ss text, and keeps tmpRun true for the length of that minute. Start may be
     * called again, because it cancels the previous timer first. Timer runs its task on its own
     * background thread, not on the UI thread.
     */
    public class Reminder {
        Timer timer;
        Date tmpDate;
        boolean tmpRun;
        String tmpAutoGetTotals;

        public void Start() {
            tmpRun = false;
            if (timer != null)
                timer.cancel();

            // An empty work value schedules nothing. Text that fails to parse is printed and
            // leaves tmpDate as it was, which is null on the first call.
            tmpAutoGetTotals = TransferService.databaseadapter.getWorkValue(57);
            if (tmpAutoGetTotals.length() > 0) {
                try {
                    tmpDate = (new SimpleDateFormat("HH:mm:ss")).parse(tmpAutoGetTotals);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (tmpDate != null) {
                    timer = new Timer();
                    // The first run comes after 1000 ms and later runs every 10000 ms, so each
                    // clock minute is sampled about six times.
                    timer.schedule(new RemindTask(), 1 * 1000, 10 * 1000);
                }
            }
        }

        public void Stop() {
            if (timer != null)
                timer.cancel();
        }

        class RemindTask extends TimerTask {
            public void run() {
                // Only HH:mm is compared. For a target of 14:30:00, a tick at 14:30:05 sets tmpRun
                // true, later ticks within that minute keep it true, and the first tick at 14:31
                // sets it false again.
                String sysTime = (new SimpleDateFormat("HH:mm:ss")).format(new Date()).substring(0, 5);
                String srvTime = (new SimpleDateFormat("HH:mm:ss")).format(tmpDate).substring(0, 5);
                if (tmpRun == false && sysTime.equals(srvTime))
                    tmpRun = true;

                if (tmpRun && sysTime.equals(srvTime) == false) {
                    tmpRun = (tmpRun ? false : true);
                }
            }
        }

        /**
         * Joins the calendar day of date with the time of day of time by formatting both and
         * parsing the joined yyyy-MM-dd HH:mm:ss text. If that parse fails, the current moment is
         * returned rather than null.
         */
        class myDate {

            public Date dateAndTimeToDateTime(Date date, Date time) {
                String myDate = (new SimpleDateFormat("yyyy-MM-dd")).format(date) + ' ' + (new SimpleDateFormat("HH:mm:ss")).format(time);

                Date utilDate = new Date();
                ;
                try {
                    utilDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(myDate);
                } catch (Exception e) {

                }
                return utilDate;
            }
        }


        /**
         * Reads the tmpDate property written by setDate and parses it as yyyy-MM-dd HH:mm:ss. A
         * missing or unparsable value returns null.
         */
        private Date getDate() {
            Date date = null;
            try {
                String tmpStr = PropertiesCache.getInstance().getProperty("tmpDate").toString();
                date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(tmpStr);
            } catch (Exception e) {

            }
            return date;
        }

        /**
         * Stores the text as given, so callers must use the yyyy-MM-dd HH:mm:ss pattern for
         * getDate to read it back.
         */
        private void setDate(String tmpDate) {
            PropertiesCache.getInstance().setProperty("tmpDate", tmpDate);
        }
    }

    /**
     * Shows the sign-in dialog; the session changes only when the sign-in button is pressed. The
     * user name field is prefilled from the AppUserName property saved on the previous attempt.
     * Both buttons are tinted with themeColor, which getColorCode refreshes first.
     */
    public void login() {
        getColorCode();
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.setContentView(R.layout.signup);
        dialog.setTitle("Giriş Yap");

        final EditText txtUserName = (EditText) dialog.findViewById(R.id.txtUname);
        final EditText txtPassword = (EditText) dialog.findViewById(R.id.txtPwd);

        Button btnSignCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnSignCancel.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_OVER);
        btnSignCancel.setTextColor(Color.WHITE);

        btnSignCancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnSignIn = (Button) dialog.findViewById(R.id.btnLogin);
        btnSignIn.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_OVER);
        btnSignIn.setTextColor(Color.WHITE);

        try {
            txtUserName.setText(PropertiesCache.getInstance().getProperty("AppUserName").toString());
        } catch (Exception e) {

        }

        btnSignIn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // l tracks success and starts false on each press, so the database lookup below
                // runs every time.
                boolean l = false;

                // ADMIN with the fixed password still goes through the database lookup below,
                // which replaces userInfo as a whole.
                if (txtUserName.getText().toString().equals("ADMIN") && txtPassword.getText().toString().equals("YOUR_ADMIN_PASSWORD")) {
                    userInfo.Id = 0;
                    userInfo.userId = 0;
                    userInfo.Code = txtUserName.getText().toString().trim();
                    userInfo.CyphCode = "";
                    userInfo.Position = -1;
                }

                if (!l) {
                    // The progress bar and rate text are hidden while signing in; myReceiver shows
                    // them again on its next nonzero NUMBER.
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    tvDownRateMsq.setVisibility(TextView.INVISIBLE);

                    // The typed password goes through EditToPass before the lookup, and the result
                    // replaces the whole static userInfo; a nonzero Id means success. Every
                    // attempt, failed or not, sets FULLGET to 0 in BS_DEFINITION and saves the
                    // typed name for the next prefill.
                    userInfo = TransferService.databaseadapter.getSinlgeSlsman(txtUserName.getText().toString(), TransferService.databaseadapter.EditToPass(txtPassword.getText().toString()));
                    l = (userInfo.Id != 0);
                    TransferService.databaseadapter.execSQL("UPDATE BS_DEFINITION SET FULLGET=0");
                    PropertiesCache.getInstance().setProperty("AppUserName", txtUserName.getText().toString());

                    try {
                        // The value for message_num1 60 is copied to Numberofpennies only when it
                        // is numeric. A null or non-numeric value, or any exception, including
                        // Byte.valueOf failing above 127, leaves the field as the lookup set it.
                        HashMap<String, Object> h = new HashMap<String, Object>();
                        h.put("message_num1", 60);
                        String tmpnumberpennies = TransferService.databaseadapter.getNumaratorValue(h);
                        if (tmpnumberpennies != null) {
                            if (Helper.isNumeric(tmpnumberpennies)) {
                                userInfo.Numberofpennies = Byte.valueOf(tmpnumberpennies);
                            }
                        }

                    } catch (Exception e1) {

                    }

                }

                // A failed sign-in keeps the dialog open for another try. A successful one
                // refreshes the firm title and closes the dialog.
                if (!l) {
                    Toast.makeText(getApplicationContext(), "Kullanıcı geçersiz",
                            Toast.LENGTH_SHORT).show();
                } else {
                    viewFirmInfo();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sets the action bar title to the trimmed firm number, padded to 3 by Helper.padLeft and
     * wrapped in parentheses, followed by the trimmed firm name. A null or empty map, or any
     * exception such as a missing key, leaves the title unchanged.
     */
    void viewFirmInfo() {
        try {
            HashMap<String, Object> tmpHas = TransferService.databaseadapter.GetFirmInfo();
            if (tmpHas != null && tmpHas.size() != 0) {
                this.getActionBar().setTitle("(" + Helper.padLeft(tmpHas.get("FIRM_NR").toString().trim(), 3) + ") " + tmpHas.get("FIRM_NAME").toString().trim());
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that myReceivePartnet can swap icons on this menu later.
        OptionMenu = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z = true;
        switch (item.getItemId()) {
            // Broadcasting SHORTMESSAGE 0 makes myReceivePartnet switch the icon back to white
            // before ShortActivity opens.
            case R.id.shortMessage:
                Intent iMsg = new Intent("com.example.androidintentservice.PARTNER");
                iMsg.putExtra("SHORTMESSAGE", 0);
                sendBroadcast(iMsg);
                startActivity(new Intent(getApplicationContext(), ShortActivity.class));
                break;
            // Selecting this item does nothing; its icon only shows state, set by myReceivePartnet
            // from the ONLINE extra.
            case R.id.onlineCheck:
                break;
            case R.id.kurlarAl:
                // Fetching rates needs TransferService.global.getOnline to report online. When
                // offline, a toast appears and the event is still consumed.
                if (!TransferService.global.getOnline()) {
                    Toast.makeText(HomeActivity.this, "Cihaz Off-line", Toast.LENGTH_LONG).show();
                    return true;
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                String Date1 = Utils.DateConvert(sdf.format(new Date()));
                // Today's date, formatted as dd/MM/yyyy and converted by Utils.DateConvert, is
                // written straight into the WHERE clause. MyTask receives the query and
                // TEMP_L_DAILYEXCHANGES as the table to fill.
                String sorgu = "SELECT LREF, EDATE, CRTYPE, RATES1 FROM L_DAILYEXCHANGES WHERE (EDATE = " + Date1 + ")";
                MyTask mytask = new MyTask(HomeActivity.this, sorgu, "TEMP_L_DAILYEXCHANGES", true);
                mytask.execute();
                mytask.setMyTaskCompleteListener(new MyTask.OnTaskComplete() {
                    @Override
                    public void setMyTaskComplete(boolean message) {
                        // A false result does nothing. Otherwise each fetched row is upserted into
                        // L_DAILYEXCHANGES by LREF: a nonzero getIntValue result means the row
                        // exists and is updated, and zero means it is inserted. For example, LREF
                        // 7 already present gets the new CRTYPE, RATES1 and EDATE, while an absent
                        // LREF 8 is inserted.
                        if (message) {

                            Cursor tmpDataRow = null;
                            boolean rateUpdated = false;
                            try {
                                tmpDataRow = TransferService.databaseadapter.getCursor("SELECT * FROM TEMP_L_DAILYEXCHANGES");
                                if (tmpDataRow.moveToFirst()) {
                                    do {
                                        Integer tmpLref = TransferService.databaseadapter.getIntValue("L_DAILYEXCHANGES", "LREF", "LREF=?", new String[]{String.valueOf(tmpDataRow.getInt(tmpDataRow.getColumnIndex("LREF")))});
                                        ContentValues valInsUp = new ContentValues();
                                        valInsUp.put("LREF", tmpDataRow.getInt(tmpDataRow.getColumnIndex("LREF")));
                                        valInsUp.put("CRTYPE", tmpDataRow.getShort(tmpDataRow.getColumnIndex("CRTYPE")));
                                        valInsUp.put("RATES1", tmpDataRow.getDouble(tmpDataRow.getColumnIndex("RATES1")));
                                        valInsUp.put("EDATE", tmpDataRow.getString(tmpDataRow.getColumnIndex("EDATE")));

                                        if (tmpLref != 0) {

                                            TransferService.databaseadapter.update("L_DAILYEXCHANGES", valInsUp, "LREF=?", new String[]{String.valueOf(tmpDataRow.getInt(tmpDataRow.getColumnIndex("LREF")))});
                                        } else {
                                            TransferService.databaseadapter.insert("L_DAILYEXCHANGES", null, valInsUp);
                                        }
                                    } while (tmpDataRow.moveToNext());
                                }
                                // Reached only when the whole loop ran without an exception, which
                                // includes an empty temp table. Any exception is logged and skips
                                // the success message, and the cursor is closed either way.
                                rateUpdated = true;
                            } catch (Exception e) {
                                Log.e("HomeActivity", "Rate table update failed", e);
                            } finally {
                                if (tmpDataRow != null) {
                                    tmpDataRow.close();
                                }
                            }

                            if (rateUpdated)
                                Utils.makeText(HomeActivity.this.getApplicationContext(), "Kur tablosu güncellendi ...");
                        }
                    }
                });

                break;
            case R.id.workInfo:
                // Right 24 opens WorkActivity.
                if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 24, 0))
                    startActivity(new Intent(getApplicationContext(), WorkActivity.class));
                else
                    Utils.makeText(HomeActivity.this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");

                break;
            case R.id.alltotal:
                // When online, the two view names are handed to setTotalGets; nothing is fetched
                // in this method.
                if (TransferService.global.getOnline()) {
                    TransferService.databaseadapter.setTotalGets(new String[]{"LV_FFF_DD_GNTOTST", "LV_FFF_DD_GNTOTCL"});
                    Toast.makeText(HomeActivity.this, "Birazdan toplamlar çekilecek !.. ", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(HomeActivity.this, "Cihaz Off-line", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.allSend:
                // Only in manual send mode are BS_TRANSFER rows with STATUS -1 set back to 0. In
                // automatic mode nothing changes, and a message says so.
                if (TransferService.databaseadapter.getSendType() == DataBaseAdapter.sendType.manuel) {
                    ContentValues updatedValues = new ContentValues();
                    updatedValues.put("STATUS", "0");
                    TransferService.databaseadapter.update("BS_TRANSFER", updatedValues, "STATUS=?", new String[]{"-1"});
                    Utils.makeText(HomeActivity.this, "Aktarılmamış iletilecek.");
                } else {
                    Utils.makeText(HomeActivity.this, "Gönderim Şekli Otomatik!");
                }
                break;
            case R.id.ContolItemCheck:
                // Rights 55 and 56 gate the InvoiceCheckActivity and KelebekActivity screens.
                if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 55, 0))
                    startActivity(new Intent(getApplicationContext(), InvoiceCheckActivity.class));
                else
                    Utils.makeText(HomeActivity.this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                break;
            case R.id.KelebekSayim:
                if (TransferService.databaseadapter.RIGHTS(HomeActivity.userInfo.Code, 56, 0))
                    startActivity(new Intent(getApplicationContext(), KelebekActivity.class));
                else
                    Utils.makeText(HomeActivity.this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                break;
            case R.id.ChangeItem:
                // ChangeItemActivity needs only a non-empty user code, with no rights check.
                if (HomeActivity.userInfo.Code != null && HomeActivity.userInfo.Code.isEmpty() == false)
                    startActivity(new Intent(getApplicationContext(), ChangeItemActivity.class));
                break;
            default:
                // Items not handled here fall through to the platform, and its result is returned.
                z = super.onOptionsItemSelected(item);
        }
        return z;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the home grid from Menu.xml, first writing IconClass.getDefaultMenu there if the
     * file is missing, so deleting the file restores the defaults. It is called again after every
     * icon add or drop. Each call sets a new adapter and replaces the listeners rather than adding
     * to them, since each setOn...Listener keeps only one.
     */
    void gridView() {
        String app_path = Environment.getExternalStorageDirectory().getPath() + "/MobileSales/";
        if (new File(app_path + "/Menu.xml").exists() == false) {
            new IconClass().writeXml(new IconClass().getDefaultMenu());
        }
        List<MenuClass> menuclass = new IconClass().getXmlList();
        MyGridView gridView = (MyGridView) findViewById(R.id.gridview);
        gridView.setAdapter(new GridAdaptor(this, menuclass));

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

                // A long press starts a drag whose ClipData holds the menu id as plain text; the
                // drop handler on ivIconDel parses it back with Integer.valueOf. The pressed view
                // is both the drag shadow source and the local state.
                MenuClass i = (MenuClass) parent.getItemAtPosition(position);
                String IdString = String.valueOf(i.getId());
                ClipData.Item item = new ClipData.Item(IdString);
                ClipData dragData = new ClipData(IdString,
                        new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                        item);
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                        view);
                view.startDrag(dragData, shadowBuilder, view, 0);
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MenuClass iconId = (MenuClass) parent.getItemAtPosition(position);

                // Uses the same guards as orderBtn before any menu opens. A parent opens a
                // MenuView and a leaf goes to SelectMenu, as in run.
                if (TransferService.FullCekimyapilior) {
                    Utils.makeText(HomeActivity.this, "Ful çekim yapılıyor");
                    return;
                }

                if (userInfo.Id == 0 || TransferService.databaseadapter.getFullGet()) {
                    login();
                    return;
                }

                if (Helper.getActive(HomeActivity.this, HomeActivity.userInfo) == false)
                    return;

                List<MenuClass> subMenus = (new IconClass()).getMenusInMaster(iconId.getId());
                if (subMenus.size() != 0)
                    (new MenuView(HomeActivity.this, HomeActivity.this)).getMenu(subMenus, iconId.getExplain());
                else
                    SelectMenu(iconId);

            }
        });

        ImageView imgAdd = (ImageView) findViewById(R.id.ivIconAdd);
        // Returning false leaves the touch to the view's normal handling, so its click still
        // fires.
        imgAdd.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent arg1) {
                return false;
            }
        });

        ImageView imgDel = (ImageView) findViewById(R.id.ivIconDel);
        imgDel.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {

                    // This case also reaches the return true at the end. Returning true for
                    // ACTION_DRAG_STARTED is what keeps this view receiving the later events of
                    // that drag.
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // The view turns red while a dragged icon hovers over it, and white again
                        // on exit or when the drag ends.
                        v.setBackgroundColor(Color.RED);
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        v.setBackgroundColor(Color.WHITE);
                        break;
                    case DragEvent.ACTION_DROP:
                        // Dropping a grid icon here removes it from the menu
                        ClipData.Item item = event.getClipData().getItemAt(0);
                        // Dropping the last remaining icon rewrites nothing, because
                        // ChangeWriteXml skips an empty list. The grid is rebuilt in either case.
                        String dragData = (String) item.getText();
                        (new ChangeWriteXml(HomeActivity.this)).Write(Integer.valueOf(dragData));
                        gridView();

                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // DRAG_ENDED falls through into default, which only breaks.
                        v.setBackgroundColor(Color.WHITE);
                    default:
                        break;
                }
                return true;
            }
        });

    }


    /**
     * Restarts the app. An alarm set to the current time fires a PendingIntent for HomeActivity,
     * then System.exit ends this process, so the relaunch starts fresh with all static state,
     * userInfo included, reset.
     */
    class reBootClass {
        void Reboot() {
            Intent mStartActivity = new Intent(HomeActivity.this, HomeActivity.class);
            int mPendingIntentId = 21440037;
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code before
            // the new one is created.
            PendingIntent mPendingIntent = PendingIntent.getActivity(HomeActivity.this, mPendingIntentId,
                    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) HomeActivity.this.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
            System.exit(0);

        }
    }

    class myRebootReceiver extends BroadcastReceiver {
        /**
         * Any REBOOT_ACTION broadcast restarts the app; the intent's extras are not read.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            (new reBootClass()).Reboot();
        }
    }

    class myReceivePartnet extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before onCreateOptionsMenu are dropped, so a state sent that
            // early stays hidden until the next broadcast.
            if (OptionMenu == null)
                return;
            // SHORTMESSAGE and ONLINE are read independently, with -1 meaning absent, so one
            // intent may set both icons. SHORTMESSAGE 1 shows the red icon and plays the default
            // notification sound; any other value shows the white icon.
            int shortMessage = -1;
            shortMessage = intent.getIntExtra("SHORTMESSAGE", shortMessage);
            if (shortMessage != -1) {
                if (shortMessage == 1) {
                    OptionMenu.findItem(R.id.shortMessage).setIcon(
                            getResources().getDrawable(
                                    R.drawable.sms_red_32));

                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        // A sound failure is only printed; the icon has already changed by then.
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    OptionMenu.findItem(R.id.shortMessage).setIcon(
                            getResources().getDrawable(
                                    R.drawable.sms_white_32));
                }
            }

            int online = -1;
            online = intent.getIntExtra("ONLINE", online);
            if (online != -1) {
                // ONLINE 1 shows the white icon and every other value the red one, the reverse of
                // the color meaning used for the message icon.
                if (online == 1) {
                    OptionMenu.findItem(R.id.onlineCheck).setIcon(
                            getResources().getDrawable(
                                    R.drawable.online_white_32));
                } else {
                    OptionMenu.findItem(R.id.onlineCheck).setIcon(
                            getResources().getDrawable(
                                    R.drawable.online_red_32));
                }
            }

        }
    }

    class myReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // NUMBER is the percentage, and 0 or a missing extra hides the bar and the label. For
            // example, NUMBER 45 puts the bar at 45 of 100 and the text at "% 45".
            int ola = 0;
            ola = intent.getIntExtra("NUMBER", ola);
            if (ola != 0) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                tvDownRateMsq.setVisibility(TextView.VISIBLE);
            } else {
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                tvDownRateMsq.setVisibility(TextView.INVISIBLE);
            }
            progressBar.setProgress(ola);
            tvDownRateMsq.setText("% " + String.valueOf(ola));
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The EXTRA_OUT text is shown when it is non-empty and hidden when it is empty.
            String result = intent.getStringExtra("EXTRA_OUT");
            textViewMsg.setText(result);
            if (result.length() != 0) {
                textViewMsg.setVisibility(TextView.VISIBLE);
            } else {
                textViewMsg.setVisibility(TextView.INVISIBLE);
            }

            // The busy flag is derived from this text. While the message contains "Ful çekim
            // yapılıyor", TransferService.FullCekimyapilior is true and the guarded actions refuse
            // to start; any other message clears it.
            TransferService.FullCekimyapilior = (result.contains("Ful çekim yapılıyor") ? true : false);

        }
    }


}
