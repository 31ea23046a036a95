package com.evrono.commerce;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Base64;

import com.evrono.commerce.Class.Global;
import com.evrono.commerce.Class.PropertiesCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Background service of the app. Its static members are shared by all screens; the database
 * adapter can be used before the service is started. Its thread runs syncOnce every
 * ONLINE_CHECK_MS: the online check, a full pull when one is asked for, the short messages, the
 * queued documents (BS_TRANSFER STATUS 0) and the queued totals (BS_TOTALGET).
 */
public class TransferService extends Service {

    public static DataBaseAdapter databaseadapter = new DataBaseAdapter();
    public static boolean FullCekimyapilior = false;
    public static boolean alGonder = true;
    public static String m_androidId = "";
    /**
     * The server: INTERNET_ADDRESS is host:port, Prefix the path before "/api/" ("" or e.g.
     * "/evrono"), MAP_API_URL "http://" + INTERNET_ADDRESS + Prefix + "/api/". They come from the
     * settings InternetAddress and Prefix (readSettings).
     */
    public static String MAP_API_URL = "";
    public static String INTERNET_ADDRESS = "";
    public static String Prefix = "";
    public static final String DEFAULT_INTERNET_ADDRESS = "127.0.0.1:8642";
    public static Global global = new Global();
    public static ImageAdapter imageAdapter = new ImageAdapter();
    static final long ONLINE_CHECK_MS = 30000;
    /**
     * The status text while a full pull runs; HomeActivity blocks its buttons while it shows it.
     */
    static final String FULL_GET_TEXT = "Ful çekim yapılıyor";
    /**
     * The server tables a full pull copies (master cards, totals, salesmen, rights and work
     * values), each into the local table of its name without the LG_FFF_, LV_FFF_DD_ or LG_
     * prefix (DataBaseAdapter.localTable).
     */
    static final String[] FULL_GET_TABLES = {
            "LG_FFF_CLCARD", "LG_FFF_SHIPINFO", "L_TRADGRP", "LG_FFF_ITEMS", "LG_FFF_UNITSETF", "LG_FFF_UNITSETL",
            "LG_FFF_ITMUNITA", "LG_FFF_UNITBARCODE", "LG_FFF_VARIANT", "LG_FFF_ITEMSUBS", "LG_FFF_CHARCODE",
            "LG_FFF_CHARVAL", "LG_FFF_CHARASGN", "LG_FFF_PRCLIST", "LG_FFF_PAYPLANS", "L_CAPIWHOUSE", "L_CAPIDIV",
            "L_CAPIDEPT", "L_CURRENCYLIST", "LG_FFF_KSCARD", "LG_FFF_BNCARD", "LG_FFF_BANKACC", "LG_FFF_SRVCARD",
            "LG_FFF_DECARDS", "LG_FFF_ASCOND", "LG_FFF_CAMPAIGN", "LG_FFF_CMPGNLINE", "LG_FFF_SPECODES",
            "LG_FFF_INVDEF", "LG_FFF_ROUTE", "LG_FFF_ROUTETRS", "LG_FFF_FIRMDOC", "BS_QUERYS",
            "LV_FFF_DD_GNTOTST", "LV_FFF_DD_GNTOTCL", "LG_SLSMAN", "BS_USERRIGHTS", "BS_TERMINAL_WORKINFO"};
    private Thread onlineChecker;
    // The online state last broadcast; null: none yet.
    private static Boolean onlineSent;

    static {
        readSettings();
    }

    /**
     * Takes the server address from the settings; SettingActivity calls it after saving.
     */
    public static void readSettings() {
        PropertiesCache settings = PropertiesCache.getInstance();
        String address = settings.getProperty("InternetAddress");
        String prefix = settings.getProperty("Prefix");
        INTERNET_ADDRESS = address == null ? DEFAULT_INTERNET_ADDRESS : address;
        Prefix = prefix == null ? "" : prefix;
        MAP_API_URL = "http://" + INTERNET_ADDRESS + Prefix + "/api/";
    }

    /**
     * Asks the server for MAP_API_URL and sets global's online flag: any HTTP answer within the
     * timeouts means online.
     */
    public static boolean checkOnline() {
        boolean online;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(MAP_API_URL).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            connection.getResponseCode();
            connection.disconnect();
            online = true;
        } catch (IOException e) {
            online = false;
        }
        global.setOnline(online);
        return online;
    }

    /**
     * Pictures stored as Base64 text in the local database.
     */
    public static class ImageAdapter {
        /**
         * The picture in col of the first row that matches where, null when there is none.
         */
        public Bitmap getImageValue(String table, String col, String where, String[] args) {
            Bitmap bitmap = null;
            Cursor c = databaseadapter.rawQuery("SELECT " + col + " FROM " + table
                    + ((where == null || where.length() == 0) ? "" : " WHERE " + where), args);
            if (c.moveToFirst() && !c.isNull(0)) {
                byte[] bytes = Base64.decode(c.getString(0), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            c.close();
            return bitmap;
        }
    }

    /**
     * One run of the service: broadcasts a change of the online state and, while online, runs a
     * full pull when the server or BS_DEFINITION.FULLGET asks for one, stores new short messages,
     * sends the queued documents (unless a screen has set alGonder false) and pulls the queued
     * totals.
     */
    public static synchronized void syncOnce(Context context) {
        boolean online = checkOnline();
        if (onlineSent == null || onlineSent != online) {
            onlineSent = online;
            Intent intent = new Intent("com.example.androidintentservice.PARTNER");
            intent.putExtra("ONLINE", online ? 1 : 0);
            broadcast(context, intent);
        }
        if (!online)
            return;
        try {
            // FULLGET 1: a full pull is asked for; 2: it has run. Either way the user signs in
            // again (getFullGet), and the login sets it back to 0.
            JSONObject fullGet = call("Terminal/FullGet?machine_id=" + encode(m_androidId), null);
            if (fullGet != null && fullGet.optInt("Data") == 1)
                databaseadapter.execSQL("UPDATE BS_DEFINITION SET FULLGET=1");
            if (databaseadapter.getIntValue("BS_DEFINITION", "FULLGET", "", null) == 1)
                fullGet(context);
            getShortMessages(context);
            if (alGonder)
                sendDocuments();
            getTotals();
        } catch (IOException | JSONException | SQLException e) {
            e.printStackTrace();
        }
    }

    private static void broadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void response(Context context, String text) {
        Intent intent = new Intent("com.example.androidintentservice.RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("EXTRA_OUT", text);
        broadcast(context, intent);
    }

    private static void progress(Context context, int percent) {
        Intent intent = new Intent("MY_BAR_ACTION");
        intent.putExtra("NUMBER", percent);
        broadcast(context, intent);
    }

    /**
     * Copies FULL_GET_TABLES from the server; when all have come, FULLGET becomes 2.
     */
    static void fullGet(Context context) throws IOException, JSONException {
        FullCekimyapilior = true;
        response(context, FULL_GET_TEXT);
        try {
            // The document numbers the device has given (work values 101 and up) are its own: the
            // server's copy of the work values doesn't follow them, so the pull keeps them.
            databaseadapter.execSQL("DROP TABLE IF EXISTS TEMP_NUMBERS");
            databaseadapter.execSQL("CREATE TABLE TEMP_NUMBERS AS SELECT * FROM BS_TERMINAL_WORKINFO WHERE MESSAGE_NUM >= 101");
            for (int i = 0; i < FULL_GET_TABLES.length; i++) {
                pull(FULL_GET_TABLES[i]);
                progress(context, (i + 1) * 100 / FULL_GET_TABLES.length);
            }
            databaseadapter.execSQL("DELETE FROM BS_TERMINAL_WORKINFO WHERE MESSAGE_NUM >= 101");
            databaseadapter.execSQL("INSERT INTO BS_TERMINAL_WORKINFO SELECT * FROM TEMP_NUMBERS");
            databaseadapter.execSQL("DROP TABLE TEMP_NUMBERS");
            databaseadapter.execSQL("UPDATE BS_DEFINITION SET FULLGET=2");
        } finally {
            progress(context, 0);
            FullCekimyapilior = false;
            response(context, "");
        }
    }

    /**
     * Replaces the rows of the server table's local table by the server's.
     */
    static void pull(String serverTable) throws IOException, JSONException {
        String temp = "TEMP_" + serverTable;
        JSONObject answer = call("getjsonresult?mykey=YOUR_API_KEY&progrestype=QUERY&machine_id=" + encode(m_androidId)
                + "&Date=" + encode("11/16/1968 00:00:00") + "&extraQuery=" + encode("SELECT * FROM " + serverTable), null);
        if (answer == null || !databaseadapter.createSchema(temp, answer.getJSONObject("Shema")))
            throw new IOException("server refused " + serverTable);
        databaseadapter.BulkInsertFromJSON(temp, answer.getJSONArray("Data"));
        databaseadapter.replaceRows(DataBaseAdapter.localTable(serverTable), temp);
        databaseadapter.execSQL("DROP TABLE " + temp);
    }

    /**
     * Pulls the views that setTotalGets queued.
     */
    static void getTotals() throws IOException, JSONException {
        List<String> views = new ArrayList<String>();
        Cursor c = databaseadapter.getCursor("SELECT VIEWNAME FROM BS_TOTALGET");
        while (c.moveToNext())
            views.add(c.getString(0));
        c.close();
        for (String view : views) {
            pull(view);
            databaseadapter.totalGot(view);
        }
    }

    /**
     * Stores the server's new short messages for this device; a new one is broadcast as
     * SHORTMESSAGE 1.
     */
    static void getShortMessages(Context context) throws IOException, JSONException {
        int lastRef = databaseadapter.getIntValue("BS_SHORTMESSAGE", "MAX(LOGICALREF)", "", null);
        JSONObject answer = call("Terminal/ShortMessages?machine_id=" + encode(m_androidId) + "&LastRef=" + lastRef, null);
        if (answer == null || answer.getJSONArray("Data").length() == 0)
            return;
        databaseadapter.BulkInsertFromJSON("BS_SHORTMESSAGE", answer.getJSONArray("Data"));
        Intent intent = new Intent("com.example.androidintentservice.PARTNER");
        intent.putExtra("SHORTMESSAGE", 1);
        broadcast(context, intent);
    }

    /**
     * Sends each BS_TRANSFER row with STATUS 0 to the server (Transfer/Send) while alGonder holds:
     * STATUS 3 when the server took it, 1 when it refused it, 2 when the document or the answer
     * could not be read. Without an answer the row stays 0.
     */
    static void sendDocuments() throws IOException {
        List<String[]> queued = new ArrayList<String[]>();
        Cursor c = databaseadapter.rawQuery("SELECT TABLENAME, REFERANSNR FROM BS_TRANSFER WHERE STATUS=?", new String[]{"0"});
        while (c.moveToNext())
            queued.add(new String[]{c.getString(0), c.getString(1)});
        c.close();
        for (String[] transfer : queued) {
            if (!alGonder)
                return;
            int status;
            try {
                status = call("Transfer/Send", document(transfer[0], Integer.parseInt(transfer[1]))) == null ? 1 : 3;
            } catch (JSONException | SQLException e) {
                status = 2;
            }
            ContentValues values = new ContentValues();
            values.put("STATUS", status);
            databaseadapter.update("BS_TRANSFER", values, "TABLENAME=? AND REFERANSNR=?", transfer);
        }
    }

    /**
     * The rows that travel with a document: table, where (the document's ref as its argument)
     * and refs (pairs of a column and the document's table its value points to).
     */
    private static final class Lines {
        final String table;
        final String where;
        final String[] refs;

        Lines(String table, String where, String... refs) {
            this.table = table;
            this.where = where;
            this.refs = refs;
        }
    }

    private static Lines[] linesOf(String table) {
        switch (table) {
            case "INVOICE":
                return new Lines[]{new Lines("STLINE", "INVOICEREF=?", "INVOICEREF", "INVOICE"),
                        new Lines("SLTRANS", "STFICHEREF=?", "STFICHEREF", "INVOICE", "STTRANSREF", "STLINE"),
                        new Lines("CLFLINE", "SOURCEFREF=? AND MODULENR=4", "SOURCEFREF", "INVOICE"),
                        new Lines("PAYTRANS", "FICHEREF=? AND MODULENR=4", "FICHEREF", "INVOICE")};
            case "STFICHE":
                return new Lines[]{new Lines("STLINE", "STFICHEREF=?", "STFICHEREF", "STFICHE"),
                        new Lines("SLTRANS", "STFICHEREF=?", "STFICHEREF", "STFICHE", "STTRANSREF", "STLINE")};
            case "ORFICHE":
                return new Lines[]{new Lines("ORFLINE", "ORDFICHEREF=?", "ORDFICHEREF", "ORFICHE")};
            case "KSLINES":
                return new Lines[]{new Lines("CLFLINE", "SOURCEFREF=? AND MODULENR=10", "SOURCEFREF", "KSLINES"),
                        new Lines("PAYTRANS", "FICHEREF=? AND MODULENR=10", "FICHEREF", "KSLINES")};
            case "CLFICHE":
                return new Lines[]{new Lines("CLFLINE", "SOURCEFREF=? AND MODULENR=5", "SOURCEFREF", "CLFICHE"),
                        new Lines("PAYTRANS", "FICHEREF=? AND MODULENR=5", "FICHEREF", "CLFICHE")};
            case "CSROLL":
                return new Lines[]{new Lines("CSCARD", "LOGICALREF IN (SELECT CSREF FROM CSTRANS WHERE ROLLREF=?)"),
                        new Lines("CSTRANS", "ROLLREF=?", "ROLLREF", "CSROLL", "CSREF", "CSCARD"),
                        new Lines("CLFLINE", "SOURCEFREF=? AND MODULENR=6", "SOURCEFREF", "CSROLL"),
                        new Lines("PAYTRANS", "FICHEREF=? AND MODULENR=6", "FICHEREF", "CSROLL")};
            default:
                return new Lines[0];
        }
    }

    /**
     * The document as Transfer/Send takes it: its header and the rows of linesOf, every column.
     */
    static JSONObject document(String table, int ref) throws JSONException {
        String[] args = {String.valueOf(ref)};
        JSONArray header = rows(table, "LOGICALREF=?", args);
        if (header.length() == 0)
            throw new JSONException("no " + table + " " + ref);
        JSONObject document = new JSONObject();
        document.put("machine_id", m_androidId);
        document.put("table", table);
        document.put("header", header.getJSONObject(0));
        JSONArray lines = new JSONArray();
        for (Lines l : linesOf(table)) {
            JSONObject refs = new JSONObject();
            for (int i = 0; i < l.refs.length; i += 2)
                refs.put(l.refs[i], l.refs[i + 1]);
            lines.put(new JSONObject().put("table", l.table).put("refs", refs).put("rows", rows(l.table, l.where, args)));
        }
        document.put("lines", lines);
        return document;
    }

    private static JSONArray rows(String table, String where, String[] args) throws JSONException {
        JSONArray rows = new JSONArray();
        Cursor c = databaseadapter.getRecords(table, where, args);
        while (c.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < c.getColumnCount(); i++) {
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(c.getColumnName(i), c.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(c.getColumnName(i), c.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        row.put(c.getColumnName(i), JSONObject.NULL);
                        break;
                    default:
                        row.put(c.getColumnName(i), c.getString(i));
                }
            }
            rows.put(row);
        }
        c.close();
        return rows;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Calls the server's endpoint (the part after "/api/", with its query string); with a body, as
     * a POST of its JSON. The answer's JSON, or null when the server refused the call (not HTTP
     * 200). IOException: no answer.
     */
    static JSONObject call(String endpoint, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(MAP_API_URL + endpoint).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(30000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                text.write(buf, 0, n);
            in.close();
            return new JSONObject(new String(text.toByteArray(), "UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        onlineSent = null;
        onlineChecker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    syncOnce(TransferService.this);
                    try {
                        Thread.sleep(ONLINE_CHECK_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "transfer");
        onlineChecker.setDaemon(true);
        onlineChecker.start();
    }

    @Override
    public void onDestroy() {
        onlineChecker.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
